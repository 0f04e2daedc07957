/*
 * Orders screen built on PosActivity, showing an orders list and a details list. Every load goes
 * through syncOrders, which resets the retry counter, optionally shows a wait message, and starts
 * an OrdersLoader thread. The first load, the refresh icon and reloadOrders all use it. onCreate
 * also schedules an AutoSyncTask with a handler, and finish clears autoSync. The title adds a name
 * from the Parts row matching AppFeatures.partGUID unless it equals the constant checked in
 * onCreate.
 */
package acc.app.accapp;

import common.AutoSyncTask;
import common.OrdersAdapter;
import common.PosActivity;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class PosOrder extends PosActivity {
  public static final int defaultFlags = 0;
  public ListView ordersList;
  public OrdersAdapter ordersAdapter;
  /**
   * Checked once in onCreate before scheduling the task. finish is the only place in this class
   * that changes it.
   */
  public boolean autoSync = true;
  /**
   * Reset to 0 by syncOrders and reloadOrders; nothing in this class increments it.
   */
  public int retryCount = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      setContentView(com.taldavik.account.R.layout.pos_order);

      setLayoutColorAndLang();

      TextView txtTitle = (TextView) findViewById(com.taldavik.account.R.id.textTitle);
      txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
      txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

      ImageView menuButton = (ImageView) findViewById(com.taldavik.account.R.id.imageMenu);
      menuButton.setOnClickListener(new CloseClickListener());
      ImageView imageRefresh = (ImageView) findViewById(com.taldavik.account.R.id.imageRefresh);
      imageRefresh.setOnClickListener(new SyncClickListener());

      ordersList = (ListView) findViewById(com.taldavik.account.R.id.listOrders);

      // Details setup has its own try, so a failure there is logged while the sync, timer and
      // title steps still run.
      try {
        detailsList = (ListView) findViewById(com.taldavik.account.R.id.listDetails);
        detailsList.setAdapter(detailsAdapter);
        Button butEndOrder = (Button) findViewById(com.taldavik.account.R.id.butEndOrder);
        butEndOrder.setOnClickListener(new PosActivity.EndOrderClickListener());
        findViewById(com.taldavik.account.R.id.layoutTotal).setVisibility(View.GONE);
      } catch (Exception ex) {
        ArbGlobal.addError("Acc298", ex);
      }

      syncOrders(true);

      // Periodic refresh, stopped in finish()
      if (autoSync) {
        // Created in onCreate, so the handler is bound to the UI thread's looper. The task
        // receives it along with this activity.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask task = new AutoSyncTask(this, handler);

        // This schedule overload runs the task once, 1000 ms later; any repetition must come from
        // the task itself.
        timer.schedule(task, 1000);
      }

      String strTitle = getLang(com.taldavik.account.R.string.orders_screen);
      if (!AppFeatures.partGUID.equals("00000000-0000-0000-0000-000000000000")) {
        // The part name is read from the Parts row with this GUID, using AppContext.getNameField
        // as the column.
        strTitle = strTitle + " / " + AppContext.getDb().getValueStr("Parts",
            AppContext.getNameField(), "GUID = '" + AppFeatures.partGUID + "'", "");

      }

      txtTitle.setText(strTitle);

    } catch (Exception ex) {
      ArbGlobal.addError("Acc1223", ex);
    }
  }

  @Override
  public final void finish() {
    autoSync = false;
    super.finish();
  }

  public final void syncOrders(boolean withDialog) {
    // Every sync starts with a fresh retry count.
    retryCount = 0;
    if (withDialog)
      showWaitMessage(com.taldavik.account.R.string.sync_please_wait);
    // Each call starts a new loader thread, which later posts OrdersUpdater back to this activity.
    OrdersLoader loader = new OrdersLoader(this, withDialog);
    loader.start();
  }

  public final class CloseClickListener implements
      View.OnClickListener {
    @Override
    public final void onClick(View v) {
      finish();
    }
  }

  public final class SyncClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
      syncOrders(true);
    }
  }

  @Override
  public final void reloadOrders(final boolean withSync) {
    retryCount = 0;
    // Posting through runOnUiThread keeps showWaitMessage and the loader start on the UI thread,
    // whatever thread calls reloadOrders.
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        try {
          syncOrders(withSync);
        } catch (Exception e) {
          ArbGlobal.addError("Acc270", e);
        }
      }
    });
  }

}
