/*
 * The scroll is driven by the move Runnable, which reposts itself every timeMove ms while running
 * is true. restart resets the position and reschedules the Runnable, and onDraw works out the
 * visible window from step alone.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

// LCD strip: text runs through a window of rowCount characters, one step every timeMove ms
// (from the left to the right when isRight), lit in lightOn on lightOff.
public class ArbViewLCD extends View {
    public String text = "";
    public int timeMove = 100;
    public int rowCount = 16;
    public boolean running = false;
    public boolean isRight = false;
    public int lightOff = 0xFF000000;
    public int lightOn = 0xFF00FF00;
    private int step = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable move = new Runnable() {
        public void run() {
            if (!running) return;
            step++;
            invalidate();
            postDelayed(this, timeMove);
        }
    };

    public ArbViewLCD(Context context) {
        super(context);
    }

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void restart() {
        step = 0;
        removeCallbacks(move);
        // Removing first keeps two chains of move from running at once; running must already be
        // true here, or nothing is scheduled.
        if (running) postDelayed(move, timeMove);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(lightOff);
        String blank = String.format("%" + rowCount + "s", "");
        String strip = blank + text;
        int offset = step % strip.length();
        if (isRight) offset = (strip.length() - offset) % strip.length();
        // With rowCount 4 and text "AB" the strip is "    AB" (6 chars); step 7 gives offset 1 and
        // "   A", or offset 5 and "B   " when isRight; doubling the strip lets the window wrap
        // past its end.
        String shown = (strip + strip).substring(offset, offset + rowCount);
        paint.setColor(lightOn);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(getHeight() * 0.7f);
        canvas.drawText(shown, 0, getHeight() * 0.75f, paint);
    }
}
