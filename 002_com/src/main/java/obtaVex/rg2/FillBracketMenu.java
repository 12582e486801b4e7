/*
 * Fills a bracket dropdown with translated entries in the order Single, Precision, Dual, unless it
 * already holds two or more items.
 */
package obtaVex.rg2;

import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.util.ArrayList;
import java.util.List;

import obtaVex.IFillBracketMenu;

public class FillBracketMenu implements IFillBracketMenu {

    private LanguageHandler languageHandler;

    @Override
    public void fill(SelectDropDownList dropdown) {
        // A dropdown with exactly one item still passes this check and ends up with four items.
        if (dropdown.getItemCount() < 2) {
            List<String> myList = new ArrayList<>();
            // warning: respect this order while adding an item!
            myList.add(0, languageHandler.getTranslation("single", "Single"));
            myList.add(1, languageHandler.getTranslation("dual", "Dual"));
            // Inserting at index 1 pushes Dual to index 2, so the list reads Single, Precision,
            // Dual, and the dropdown receives them at indices 0, 1 and 2 in that order.
            myList.add(1, languageHandler.getTranslation("precision", "Precision"));
            dropdown.addItem(myList.get(0));
            dropdown.addItem(myList.get(1));
            dropdown.addItem(myList.get(2));
        }
    }

    public void setLanguageHandler(LanguageHandler languageHandler) {
        this.languageHandler = languageHandler;
    }
}
