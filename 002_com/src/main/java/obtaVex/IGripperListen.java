/*
 * Contract for polling gripper inputs, reading grip flags and converting angles and widths.
 */
package obtaVex;

public interface IGripperListen 
{
    public void analogIn2();
    public void gripDetect();
    public boolean getMasterGrip();
    public boolean getSlaveGrip();
    public double getGripperAngle();
    public double getRawGripperWidth(float angle);
}
