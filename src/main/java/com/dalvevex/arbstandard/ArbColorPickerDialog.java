/*
 * The constructor builds the whole layout: a vertical LinearLayout of rows with four cells each,
 * where every cell is a square View that is coloured and clickable. A click first dismisses the
 * dialog and then passes that cell's colour to the listener.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

// Colour picker: a grid of colours, the current one first; a tap hands the colour to the listener.
public class ArbColorPickerDialog extends Dialog {
    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    private static final int[] colors = {0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF000000,
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF008000, 0xFF00FFFF, 0xFF0000FF,
            0xFF000080, 0xFFFF00FF, 0xFF800080, 0xFF804000};

    public ArbColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        // Converts 48 density-independent pixels to pixels, so the cells keep their size on
        // screens of different density.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        // The loop runs one step past the table because place 0 holds initialColor; with 15 table
        // colours that makes 16 cells in four full rows.
        for (int i = 0; i <= colors.length; i++) {
            final int color = i == 0 ? initialColor : colors[i - 1];
            // A new row starts at cells 0, 4, 8 and 12.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            View cell = new View(context);
            cell.setBackgroundColor(color);
            cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    listener.colorSelected(color);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            row.addView(cell, lp);
        }
        setContentView(grid);
    }
}
