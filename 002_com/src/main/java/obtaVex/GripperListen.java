/*
 * Turns raw tool readings into grip states and a gripper angle. analogIn2 and gripDetect poll
 * GripperIO and store the results. The getters then return those stored values without reading the
 * hardware again. getGripperAngle needs an attachment model and getRawGripperWidth needs a gripper
 * model, each set beforehand through its setter.
 */
package obtaVex;

import com.valrovio.model.GripperModel;
import com.valrovio.model.gripperattachment.RobotToolConnectorGripperAttachmentModel;

public class GripperListen implements IGripperListen
{
    /**
     * These fields are static, so every instance shares the last width and grip readings.
     */
    private static double width;
    private static boolean masterGrip;
    private static boolean slaveGrip;
    private GripperModel gripperModel; 
    private RobotToolConnectorGripperAttachmentModel gripperAttachmentModel;
    private double rg6Offset;
    
    @Override
    public void analogIn2()
    {
        setWidth(GripperIO.getToolAn2());
    }
    
    @Override
    public void gripDetect()
    {
        // The slave grip is true when the analog voltage is above 0.5; the master grip comes
        // straight from digital input 8.
        slaveGrip = GripperIO.getToolAn3() > 0.5;
        masterGrip = GripperIO.getToolIn8();
    }
    
    private void setWidth(double value)
    {
        //from channel 2
        //min width value: 0.026
        width = value;
    }
    
    private double getWidth()
    {
        return width;
    }
    
    @Override
    public boolean getMasterGrip()
    {
        return masterGrip;
    }
    
    @Override
    public boolean getSlaveGrip()
    {
        return slaveGrip;
    }
    
    @Override
    public double getGripperAngle()
    {
        
        // The width is measured from 0.026 and divided by the attachment's voltage scale, then
        // scaled to 90 degrees; the model must be set before this is called.
        double value = (getWidth() - 0.026D) / gripperAttachmentModel.getVoltageScale();
        value *= 90;
        value = -5 - rg6Offset + value;
        // Clamps the angle from below; with offset 0, width 0.026 gives -5, which is raised to
        // -2.6 degrees (about -0.0454 rad).
        if(value < -2.6 - rg6Offset)
            value = -2.6 - rg6Offset;
        
        //degrees to radians
        return value * Math.PI * 2 / 360;
    }
    
    @Override
    public double getRawGripperWidth(float angle)
    {
        // Delegates to the gripper model, which must be set first.
        return gripperModel.angleToWidth(angle);
    }

    public void setGripperModel(GripperModel gripperModel) {
        this.gripperModel = gripperModel;
    }

    public void setGripperAttachmentModel(RobotToolConnectorGripperAttachmentModel robotToolConnectorGripperAttachmentModel) {
        this.gripperAttachmentModel = robotToolConnectorGripperAttachmentModel;
    }
    
    public void setRg6Offset(double rg6Offset) {
        this.rg6Offset = rg6Offset;
    }
}
