/*
 * Runs on the UI thread once OrdersLoader has built a new adapter. It binds that adapter to the
 * orders list, then queues a reload task after a sync that showed a wait dialog, or an update task
 * otherwise. It may also play a notification sound. Exceptions are logged, not thrown.
 */
package acc.app.accapp;

import common.OrdersReloadTask;
import common.OrdersUpdateTask;

import android.media.MediaPlayer;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public final class OrdersUpdater implements Runnable {
  private final OrdersLoader loader;

  public OrdersUpdater(OrdersLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void run() {
    OrdersLoader loader = this.loader;
    try {
      loader.ordersScreen.ordersList.setAdapter(loader.ordersScreen.ordersAdapter);

      if (loader.withDialog) {
        loader.ordersScreen.ordersAdapter.activity.runOnUiThread(
            new OrdersReloadTask(loader.ordersScreen.ordersAdapter));
      } else {
        // Without a dialog, the update task is queued only for a non-zero adapter count.
        if (loader.ordersScreen.ordersAdapter.count != 0)
          loader.ordersScreen.ordersAdapter.activity.runOnUiThread(
              new OrdersUpdateTask(loader.ordersScreen.ordersAdapter));
      }

      // Sound alert when the adapter asks for it
      if (loader.ordersScreen.ordersAdapter.playAlert) {
        MediaPlayer mp = MediaPlayer.create(
            loader.ordersScreen,
            R.raw.sms);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer player) {
            // The player is released when playback completes, because no other reference to it is
            // kept.
            player.release();
          }
        });
        mp.start();
      }

    } catch (Exception ex) {
      ArbGlobal.addError("Acc270", ex);
    }
  }
}
