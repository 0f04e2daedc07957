/*
 * Background thread that prepares the orders screen. If the database connection check passes, it
 * builds a new OrdersAdapter off the UI thread and posts an OrdersUpdater to the UI thread to
 * display it. Otherwise it shows a connection error message.
 */
package acc.app.accapp;

import common.OrdersAdapter;

import acc.db.arbdatabase.AppContext;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public final class OrdersLoader extends Thread {
  public final PosOrder ordersScreen;
  public final boolean withDialog;

  public OrdersLoader(PosOrder ordersScreen, boolean withDialog) {
    this.ordersScreen = ordersScreen;
    this.withDialog = withDialog;
  }

  @Override
  public final void run() {
    boolean withDialog = this.withDialog;
    PosOrder ordersScreen = this.ordersScreen;

    try {
      boolean ok = AppContext.checkConnection(ordersScreen);
      if (ok) {
        ordersScreen.ordersAdapter = new OrdersAdapter(this.ordersScreen);
        ordersScreen.runOnUiThread(new OrdersUpdater(this));
        // Returning here skips the error message, but the finally block still closes the wait
        // dialog when withDialog is set.
        return;
      }

      ordersScreen.showMes(R.string.meg_error_connecting_database);
      if (withDialog)
        ordersScreen.closeDialogWait(null);
    } catch (Exception ex) {
      ArbGlobal.addError("Acc1224", ex);
    } finally {
      if (withDialog)
        ordersScreen.closeDialogWait(null);
    }
  }

}
