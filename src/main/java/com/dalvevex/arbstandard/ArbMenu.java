/*
 * Rebuilds the menu on every execute call: it empties the row lists, lets the subclass's startMenu
 * refill the title and rows, then shows them as an AlertDialog list or as a PopupMenu anchored at
 * the view. In both modes a tap is turned back into the id given to addRow, so subclasses work
 * only with ids and never with positions.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

// Base of the app's menus: startMenu fills the title (menu) and the rows (addRow), and a chosen row
// calls clickMenu with its id. Shown as a list dialog, or with isListMenu false as a popup at the view.
public class ArbMenu {
    public String menu = "";
    public boolean isListMenu = true;
    /**
     * ids and names are parallel lists: addRow appends to both, so index i of one matches index i
     * of the other, and the dialog's click handler relies on that.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    public void startMenu() {
    }

    public void clickMenu(int id) {
    }

    public void setSizeTextView(TextView textView) {
    }

    // Icon of the row at index, 0 for none.
    public int getIcon(int index) {
        return 0;
    }

    public void addRow(int id, String name) {
        ids.add(id);
        names.add(name);
    }

    public void execute(Activity act, View view) {
        // Clearing first stops rows from an earlier execute from piling up, because startMenu adds
        // them all again each time.
        ids.clear();
        names.clear();
        startMenu();
        if (isListMenu) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, names) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView text = (TextView) super.getView(position, convertView, parent);
                    setSizeTextView(text);
                    // When getIcon returns 0 the row gets no drawable; any other value is used as
                    // the resource id of the left drawable.
                    text.setCompoundDrawablesWithIntrinsicBounds(getIcon(position), 0, 0, 0);
                    return text;
                }
            };
            new AlertDialog.Builder(act)
                    .setTitle(menu)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the list position, so it is mapped back through ids; for
                            // rows added as (5, "A") and (9, "B"), tapping B calls clickMenu(9).
                            clickMenu(ids.get(which));
                        }
                    })
                    .setNegativeButton(act.getString(R.string.arb_cancel), null)
                    .show();
        } else {
            PopupMenu popup = new PopupMenu(act, view);
            for (int i = 0; i < ids.size(); i++) {
                // The row id becomes the item id and i its order, so clickMenu gets the same id
                // here as in list mode.
                popup.getMenu().add(0, ids.get(i), i, names.get(i));
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    clickMenu(item.getItemId());
                    return true;
                }
            });
            popup.show();
        }
    }
}
