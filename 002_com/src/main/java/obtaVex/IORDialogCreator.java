/*
 * Declares four dialog-creating methods, one for each dialog kind.
 */
package obtaVex;

public interface IORDialogCreator 
{
    public void createAboutDialog();
    public void createHWStatusDialog();
    public void createFirmwareDialog();
    public void createGripperTypeDialog();
}
