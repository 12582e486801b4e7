/*
 * Holds one global flag, false at start, that setEnable flips on every call while ignoring its
 * button; isEnabled reads it.
 */
package obtaVex;

import com.ur.urcap.api.ui.component.InputButton;

public class EnableRG{
    
private static boolean set = false;   
    public static void setEnable(InputButton enablebox){
        
        if(set == true){
            set = false;
        }else{
            set = true;
        }
    }
    
    public static boolean isEnabled(){
        return set;
    }
}
