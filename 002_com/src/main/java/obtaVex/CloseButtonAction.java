/*
 * Hides the shared dialog held in ORDialogCreator.dialogToBeShown whenever its action fires.
 */
package obtaVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonAction implements ActionListener
{
    @Override
    public void actionPerformed(ActionEvent e)
    {
        ORDialogCreator.dialogToBeShown.setVisible(false);
    }
}
