/*
 * Static readers for the tool inputs and outputs, each fetched fresh from the URCap API on every
 * call. Every method asks for the tool-filtered IO collection, converts it to an array and picks
 * one entry by position. The results therefore depend on the order of that collection and on each
 * entry being of the type it is cast to.
 */
package obtaVex;

import com.ur.urcap.api.domain.io.AnalogIO;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOFilterFactory;
import com.ur.urcap.onrobot.impl.URCapAPIHolder;

public class GripperIO 
{
    public static double getToolAn2()
    {
        // Index 0 is taken as analog input 2 and index 1 as analog input 3; a different order or a
        // digital entry there makes the cast fail.
        AnalogIO toolAnalogIn2 = (AnalogIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[0];
        return toolAnalogIn2.getValue();
    }
    
    public static double getToolAn3()
    {
        AnalogIO toolAnalogIn3 = (AnalogIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[1];
        return toolAnalogIn3.getValue();
    }
    
    public static boolean getToolIn8()
    {
        // Indices 2 to 5 are cast to DigitalIO and read as inputs 8 and 9, then outputs 8 and 9.
        DigitalIO toolIn8 = (DigitalIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[2];
        return toolIn8.getValue();
    }
    
    public static boolean getToolIn9()
    {
        DigitalIO toolIn9 = (DigitalIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[3];
        return toolIn9.getValue();
    }
    
    public static boolean getToolOut8()
    {
        DigitalIO toolOut8 = (DigitalIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[4];
        return toolOut8.getValue();
    }
    
    public static boolean getToolOut9()
    {
        DigitalIO toolOut9 = (DigitalIO)URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[5];
        return toolOut9.getValue();
    }
}
