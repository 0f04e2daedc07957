/*
 * Shows a screen listing orders and keeps it current by polling. onCreate builds the views, does a
 * first load with a wait dialog, then starts a one-second tick. On each tick, unless refresh is
 * held, indexRefresh counts up; once it passes Setting.updateTime, reloadDetails2 reloads quietly
 * and resets the count. Each load builds an OrderPartAdapter on a worker thread, attaches it on
 * the UI thread, and plays a sound when the adapter reports new orders. finish clears
 * isEnableOrder so the tick chain stops rescheduling.
 */
package com.taldavik.accapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PosOrder extends OrderDetails {
    private OrderPartAdapter adapter;
    private ListView listOrders;

    /**
     * Gate for the polling loop: checkOrderTime neither starts nor reschedules while it is false,
     * and finish sets it false.
     */
    public boolean isEnableOrder = true;
    /**
     * When true, ticks still reschedule but do not advance indexRefresh, so automatic reloads
     * pause without stopping the loop.
     */
    public boolean isHoldRefresh = false;

    /**
     * Seconds elapsed since the last reload, advanced once per tick and reset to zero by every
     * reload call.
     */
    private int indexRefresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_order);
            //Language
            Global.setLayoutLang(this, R.id.layout_main);
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.orders_screen));
            textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
            textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            // Looked up before the first load because the UI-thread part of reloadDetails sets the
            // new adapter on this list.
            listOrders = (ListView) findViewById(R.id.listOrders);

            //Color
            Global.setColorLayout(this, R.id.layout_main, true);

            startOrderDetails();

            reloadDetails(true);

            // Starts the tick chain after the first load has been launched; ticks then run on this
            // activity's main thread.
            checkOrderTime();
        } catch (Exception ex) {
            Global.addError("Acc271", ex);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Funcation">
    private void reloadDetails(final boolean isShow) {
        // Restarting the count on every load, manual or automatic, means the next automatic reload
        // comes a full interval after this one.
        indexRefresh = 0;
        if (isShow) {
            showDialogWait(R.string.print_please_wait);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // Without a connection the thread ends here; the finally block still closes
                    // the dialog when one was shown.
                    if (!Global.isCheckConnect(PosOrder.this)) {
                        return;
                    }

                    // The adapter is built off the UI thread, then attached to the list inside
                    // runOnUiThread, because views may only be touched on that thread.
                    adapter = new OrderPartAdapter(PosOrder.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listOrders.setAdapter(adapter);

                                // A first or manual load (isShow true) reloads the start details;
                                // a timed load reloads the hold details.
                                if (isShow) {
                                    adapter.reloadStartDetails();
                                } else {
                                    adapter.reloadHoldDetails();
                                }

                                if (adapter.isNew) {
                                    // Plays a notification only when the adapter flags new orders;
                                    // each player releases itself when playback completes, so
                                    // repeated alerts do not keep players alive.
                                    MediaPlayer player = MediaPlayer.create(PosOrder.this, R.raw.sms);
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    player.start();
                                }
                            } catch (Exception e) {
                                Global.addError("Acc270", e);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Global.addError("Acc271", ex);
                } finally {
                    // This runs on the worker thread as soon as the UI work has been posted, so
                    // the dialog can close before the list is filled.
                    if (isShow) {
                        closeDialogWait();
                    }
                }
            }
        }.start();
    }

    /**
     * Posts to the UI thread before calling reloadDetails, so a reload can be requested from any
     * thread; the counter is also cleared at once.
     */
    @Override
    public void reloadDetails2(final boolean isShow) {
        indexRefresh = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadDetails(isShow);
                } catch (Exception e) {
                    Global.addError("Acc270", e);
                }
            }
        });
    }

    private void checkOrderTime() {
        if (!isEnableOrder) {
            return;
        }
        // Created on the thread calling checkOrderTime, which is the main thread both from
        // onCreate and from the posted tick, so the tick work runs there.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Each Timer serves one tick and is cancelled when it fires; the chain continues
                // only because the posted work calls checkOrderTime again.
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (isEnableOrder) {
                                if (!isHoldRefresh) {
                                    //زيادة زمن عدد المرات المستنفذة
                                    indexRefresh++;
                                    //اقارن عدد المرات مع زمن التحديث
                                    if (indexRefresh > Setting.updateTime) {
                                        // With Setting.updateTime of 30, the count reaches 31 on
                                        // the thirty-first tick, about 31 seconds after the last
                                        // load, and this reload resets it to zero.
                                        reloadDetails2(false);
                                    }
                                }
                                //اعادة ضبط الوقت
                                checkOrderTime();
                            }
                        } catch (Exception e) {
                            Global.addError("Acc270", e);
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, (long) 1 * 1000);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Events">
    @Override
    public void finish() {
        // Cleared before finishing so that a tick already scheduled does no reload and does not
        // reschedule.
        isEnableOrder = false;
        super.finish();
    }

    private class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class refresh_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            reloadDetails(true);
        }
    }
    //</editor-fold>
}
