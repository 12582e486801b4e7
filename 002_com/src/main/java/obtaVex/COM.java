/*
 * Accumulates a total mass and a mass-weighted center from successive parts and renders them as a
 * set_payload script command. add merges another COM through a copy taken with getCOM, so the
 * argument is left unchanged. printScript formats a scaled copy of the center, so the stored
 * center is not changed either.
 */
package obtaVex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.vecmath.Vector3f;

public class COM
{
    private float mass;
    private Vector3f center = new Vector3f();

   public COM()//command:set_payload(mass, [x_pos, y_pos, z_pos]) 
   {
       
   }

   public void setCenter(Vector3f center){
       this.center = center;
   }
   
   public Vector3f getCenter(){
       return center;
   }
   
   
   //add new shape to already calculated values
   public void add(COM input)
   {
       // Works on a copy so that scaling its center does not alter the caller's object.
       COM tmpInput = input.getCOM();
       
       //calculate weighted center position
       //general formula: C = ((w_1*c_1)+(w_2*c_2)+...(w_n*c_n)) / (w_1+w_2+...+w_n)
       
       center.scale(mass);
       tmpInput.getCenter().scale(tmpInput.getMass());
       center.add(tmpInput.getCenter());
       mass += tmpInput.getMass();
       // Divides by the new total, which must be nonzero; e.g. mass 2 at z 10 plus mass 1 at z 40
       // gives (20+40)/3 = z 20.
       center.scale((float)1/mass);
   }
    
   public String printScript()
   {
       // English symbols with '.' keep the script's decimal point fixed whatever the default
       // locale is.
       DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
       otherSymbols.setDecimalSeparator('.');
       
       DecimalFormat dF = new DecimalFormat("#.#####", otherSymbols);
       Vector3f cog = new Vector3f();
       cog.set(center);
     
       // The center is divided by 1000 and printed with up to five decimals, so mass 3 at z 20
       // gives set_payload(3,[0,0,0.02]).
       cog.scale(1/1000f);
       
       return new String("set_payload(" + dF.format(mass) + ",[" + dF.format(cog.x) + "," + dF.format(cog.y) + "," + dF.format(cog.z) + "])");
   }
   
   public COM getCOM()
   {
       COM returnValue = new COM();
       returnValue.mass = mass;
       returnValue.center.x = center.x;
       returnValue.center.y = center.y;
       returnValue.center.z = center.z;
       return returnValue;
   }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }
}
