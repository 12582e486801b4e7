package obtaVex;

import com.ur.urcap.onrobot.impl.BracketType;

/**
 * Builds a combined COM from a bracket type and the bracket, master and slave rotations in degrees;
 * getTotalCOM returns it.
 */
public interface ICenterOfMass {
    public void calcTotalCOM(BracketType type, int bracketRotation, int masterRotation, int slaveRotation);
    public COM getTotalCOM();
}
