/*
 * Shows or hides the print controls of the menu screen held by a LoadDataTask, using two flags
 * fixed when the task is built. When visible and withWaiter are both set, the waiter-print and
 * open-drawer layouts are shown. When visible is set, the print-title layout is also shown and
 * given a click listener, unless the bill settings hide the print title. Otherwise only the
 * print-title layout is hidden. Any exception is logged under an error code and not rethrown.
 */
package acc.app.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public final class PrintLayoutTask implements Runnable {
    public final boolean visible;
    public final boolean withWaiter;
    public final LoadDataTask menu;

    public PrintLayoutTask(LoadDataTask menu, boolean visible, boolean withWaiter) {
        this.menu = menu;
        this.visible = visible;
        this.withWaiter = withWaiter;
    }

    @Override
    public void run() {
        LoadDataTask self = this.menu;
        try {
            if (this.visible && this.withWaiter) {
                self.menu.findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
                self.menu.findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
            }
            if (this.visible) {
                PosMenu posMenu = self.menu;
                if (!posMenu.billSettings.hidePrintTitle) {
                    LinearLayout layout = (LinearLayout) posMenu.findViewById(R.id.layoutPrintTitle);
                    layout.setVisibility(View.VISIBLE);
                    layout.setOnClickListener(self.menu.new PrintTitleListener());
                    ArbGlobal.addMes("layoutPrintTitle");
                }
            } else {
                // Only the title layout is hidden here; the waiter and drawer layouts keep
                // whatever visibility they had before.
                self.menu.findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc693", ex);
        }
    }
}
