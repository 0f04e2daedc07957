/*
 * Drives the customer-facing display in one of two modes chosen by Setting.indexCustScreen. In
 * mode 2 it binds to the IWoyouService AIDL service and pushes rendered bitmaps to its LCD. In
 * mode 3 it hands two text lines to another package's service through an explicit intent, and with
 * any other value every send does nothing. For mode 2, startSetting must run first: the binding
 * callback stores the service, shows the idle screen and starts a one-second tick chain. All state
 * is static and shared, so sendText resets the tick counter, and after more than 20 ticks without
 * a send the idle screen is redrawn; onDestroy or a disconnect stops the chain.
 */
package com.taldavik.accapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Every member is static, so the service handle, the last drawn lines and the tick counter are
 * shared by all callers. woyouService is set only in the connection callbacks and is null before
 * binding completes and after a disconnect.
 */
public class CustomerScreen {
    //====================================================================
    private static IWoyouService woyouService;
    //====================================================================
    private static boolean isStartSetting;
    /**
     * Read by each tick; once it is false, the next tick schedules no successor and the chain
     * ends.
     */
    public static boolean isEnableTimer = true;
    /**
     * These are the last two lines actually drawn in mode 2. Both start empty, so a first call
     * with two empty lines counts as a repeat and is not drawn. The following indexOrder counts
     * idle ticks since the last send.
     */
    private static String hold1 = "", hold2 = "";
    //--------------------------------------------------------------------
    private static int indexOrder = 0;
    //--------------------------------------------------------------------
    private static ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag stops the tick chain, so idle redraws stop once the service is
            // gone.
            isEnableTimer = false;
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // asInterface wraps the raw binder in the AIDL proxy that sendText calls.
                woyouService = IWoyouService.Stub.asInterface(service);
                isEnableTimer = true;
                //------------------------------------------------------
                CustomerScreen.startDisplay();
                // Zeroing before the chain starts puts the first idle redraw about 21 seconds
                // after connecting, because ticks 1 to 20 only count and tick 21 is the first to
                // exceed 20.
                indexOrder = 0;
                timerOrder();
                //------------------------------------------------------
            } catch (Exception ex) {
                // A failure while storing the service, drawing the first screen or starting the
                // chain is logged here instead of escaping the binding callback.
                Global.addError("Acc102", ex);
            }
        }
    };
    //--------------------------------------------------------------------
    public static void startSetting() {
        // Binding is needed only in mode 2; mode 3 sends plain intents and needs no connection.
        if (Setting.indexCustScreen != 2)
            return;
        if (isStartSetting)
            return;
        // Only this class touches the flag, and it is set before the bind attempt and never
        // cleared, so only the first call ever tries to bind, even if that attempt fails.
        isStartSetting = true;
        //--------------------------------------------------------
        try {
            Intent intent = new Intent();
            // setPackage makes the intent explicit, which bindService requires for service intents
            // on current Android.
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            // BIND_AUTO_CREATE starts the service if it is not running. The result arrives later
            // through connService on the main thread, not in this call.
            Global.act.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Global.addError("Acc101", ex);
        }
    }
    //--------------------------------------------------------------------
    public static void onDestroy() {
        // The flag is cleared before the mode check, so the tick chain stops whatever the mode.
        isEnableTimer = false;
        //------------------------------------------------------------
        if (Setting.indexCustScreen != 2)
            return;
        //------------------------------------------------------------
        try {
            // unbindService throws if this connection was never registered, for example after a
            // failed bind; that case is logged below.
            Global.act.unbindService(connService);
        } catch (Exception ex) {
            Global.addError("Acc123", ex);
        }
    }
    //--------------------------------------------------------------------
    public static void startDisplay() {
        // Mode 2 shows the information text with an empty second line, and other modes add the
        // translated welcome as line two. Both paths go through sendText, which in mode 2 also
        // resets the idle counter.
        if (Setting.indexCustScreen == 2)
            sendText(Setting.screenInformation(), "", Setting.screenLogoGUID);
        else
            sendText(Setting.screenInformation(), Global.getLang(R.string.welcome), Setting.screenLogoGUID);
    }
    //--------------------------------------------------------------------
    public static void sendText(String line1) {
        // Delegates with an empty second line.
        sendText(line1, "");
    }
    //--------------------------------------------------------------------
    public static void sendText(String line1, String line2) {
        // Supplies a fixed logo GUID, so two-line callers still reach the three-argument path.
        sendText(line1, line2, "00000000-0000-0000-0000-000000000000");
    }
    //--------------------------------------------------------------------
    public static void sendText(String line1, String line2, String logoGUID) {
        // Any mode other than 2 or 3 returns without sending anything.
        if (Setting.indexCustScreen != 2 && Setting.indexCustScreen != 3)
            return;
        try {
            if (Setting.indexCustScreen == 2) {
                // Identical lines are not redrawn, but the idle countdown still restarts. The
                // lines are recorded only after a successful send, so if sendLCDBitmap throws,
                // the same lines sent again are retried.
                if (hold1.equals(line1) && hold2.equals(line2)) {
                    indexOrder = 0;
                    return;
                }
                //----------------------------------------------------
                Bitmap bmp = new CustomerPrint().Excute(line1, line2, logoGUID);
                // If the service is null because it is not yet bound or was disconnected, this
                // call throws. The catch below logs it and hold1 and hold2 keep their old values.
                woyouService.sendLCDBitmap(bmp, null);
                //----------------------------------------------------
                hold1 = line1;
                hold2 = line2;
                //-----------------------------------------------
                Global.freeBitmap(bmp);
                //-----------------------------------------------
                indexOrder = 0;
            } else if (Setting.indexCustScreen == 3) {
                //-----------------------------------------------
                Intent intent = new Intent("com.taldavik.broadcast.vfd");
                // The explicit package routes the intent only to that app's service.
                intent.setPackage("com.taldavik.vfd");
                intent.putExtra("LCD1", line1);
                intent.putExtra("LCD2", line2);
                // This branch has no repeat check and no counter reset, so each call starts the
                // service with the new lines.
                Global.act.startService(intent);
            }
        } catch (Exception ex) {
            // A failure in either mode is logged here and is not passed to the caller.
            Global.addError("Acc940", ex, false);
        }
    }
    //--------------------------------------------------------------------
    private static void timerOrder() {
        // new Handler() binds to the calling thread's looper. Later calls come from runnables
        // posted to that same looper, so every tick runs on the thread that received
        // onServiceConnected.
        final Handler handler = new Handler();
        // Each link in the chain gets a fresh Timer, which has its own background thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside run makes this the timer's last execution and lets its
                // thread end, so each Timer fires once.
                timer.cancel();
                // Posting moves the counter update and any redraw off the timer thread onto the
                // handler's looper.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The counter advances even when the flag is off, but then no new link
                            // is scheduled.
                            indexOrder = indexOrder + 1;
                            if (CustomerScreen.isEnableTimer) {
                                if (indexOrder > 20) {
                                    indexOrder = 0;
                                    startDisplay();
                                }
                                // The chain survives only by rescheduling itself here, one second
                                // at a time, while the flag stays true.
                                timerOrder();
                            }
                        } catch (Exception ex) {
                            Global.addError("Acc692", ex);
                        }
                    }
                });
            }
        };
        // A single run after 1000 ms, not a repeating schedule.
        timer.schedule(task, 1000);
    }
    //--------------------------------------------------------------------
}
