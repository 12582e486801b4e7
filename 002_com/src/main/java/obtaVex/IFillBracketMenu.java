/*
 * Fills the given drop-down list through its single method.
 */
package obtaVex;

import com.ur.urcap.api.ui.component.SelectDropDownList;

public interface IFillBracketMenu
{
   public void fill(SelectDropDownList dropdown);
}
