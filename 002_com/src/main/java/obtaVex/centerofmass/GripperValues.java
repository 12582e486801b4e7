/*
 * Holds a gripper's mass and three vectors; calcTotal resets total to base plus displace, and
 * getCOM pairs that total with mass, so calcTotal must run first.
 */
package obtaVex.centerofmass;

import javax.vecmath.Vector3f;

import obtaVex.COM;

public class GripperValues {
    public float mass;
    public Vector3f base = new Vector3f();
    public Vector3f displace = new Vector3f();
    public Vector3f total = new Vector3f();

    public void calcTotal() {
        total.set(0, 0, 0);
        total.add(base);
        total.add(displace);
    }

    public COM getCOM() {
        COM returnValue = new COM();
        returnValue.setMass(mass);
        returnValue.setCenter(total);
        return returnValue;
    }

}
