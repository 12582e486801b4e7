package obtaVex;

import com.ur.urcap.onrobot.impl.BracketType;

/**
 * Builds a combined COM from a bracket type, grip offsets and direction; getTotalCOM returns it.
 */
public interface ICenterOfMass {
    public void calcTotalCOM(BracketType type, int gripX, int gripY, int dir);
    public COM getTotalCOM();
}
