/*
 * Holds one process-wide offset that set parses from text and clamps, and that get returns.
 */
package obtaVex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Offset{

	private static double offset = 0.0;
	
	public Offset()
	{
	}
	/**
	 * A comma becomes a dot, so "12,5" parses as 12.5. Unparsable text keeps the old value, and
	 * anything above 55.0 becomes 55.0, so "60" returns "55.0".
	 */
	public static String set(String offset_text)
	{
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat dF = new DecimalFormat("#.#", otherSymbols);
		try {
			offset = dF.parse(offset_text.replace(',','.')).doubleValue();
		} catch (Exception e) {
		}
		if(offset>55.0)
			offset = 55.0;
		System.out.println(offset+" set");
		dF = new DecimalFormat("0.0", otherSymbols);
		return dF.format(offset);
	}
	public static double get() {
		return offset;
	}	
}
