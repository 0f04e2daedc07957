/*
 * Starts the app the way the launcher would, then records its first screen. It builds the activity
 * from the package's launch intent under Robolectric and runs the main looper until idle. It then
 * walks the window's view tree, and any dialog still showing, to collect visible texts, and prints
 * them. It draws the screen, with the dialog centred on top, into a PNG file. The test passes only
 * when some text was found and the file is not empty.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the LAUNCHER activity of the manifest as Android does, prints the
 * texts its first screen shows and saves a picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no LAUNCHER activity, so
        // the next line would then fail with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages that were posted during setup, so views or dialogs that are shown
        // later are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder text = new StringBuilder();
        View screen = act.getWindow().getDecorView();
        texts(screen, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only one that is
        // still showing counts.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (top != null)
            texts(top, text.append("--- dialog ---\n"));
        System.out.println("=== " + launcher.getName() + " ===\n" + text);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        if (top != null) {
            // The dialog's window is separate from the activity's, so it is drawn after the screen
            // and centred on it: a 480x800 screen with a 400x300 dialog shifts it by (40, 250).
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory of the test run.
        File file = new File("target", "start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
        assertTrue(text.length() > 0 && file.length() > 0);
    }

    /** The texts of the visible text views under view, one a line. */
    static void texts(View view, StringBuilder text) {
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), text);
    }
}
