/*
 * Walks a view tree from a root LinearLayout, found by id in an activity or dialog, to restyle it
 * in one of two passes. The colour pass changes each LinearLayout's plain-colour background using
 * source-to-target pairs. It sets a background resource on plain buttons and lets setStyleView
 * claim other leaf views first. The size pass applies a Large, Medium or Small platform text
 * appearance to radio buttons, check boxes, buttons and text views, while keeping their text
 * colour and typeface. The overloads call one another according to each child's runtime type, and
 * each one catches and logs its own exceptions with a code through ArbDbGlobal.addError.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Activities that extend this class get both styling passes; the public entry points take a root
 * view id and either the activity or a Dialog to look it up in.
 */
public class ArbStyleActivity extends ArbLangActivity {

    /**
     * Unlike the other overloads, this one posts the walk through runOnUiThread, which runs it at
     * once on the UI thread and otherwise queues it, so an off-thread caller returns before the
     * recolouring happens.
     */
    private void setColorLayout(final ScrollView scroll, final ArbDbClass.ColorLayout[] colorLayout){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = scroll.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = scroll.getChildAt(i);
                        if (v instanceof LinearLayout) {
                            LinearLayout fl = (LinearLayout) v;
                            ArbStyleActivity.this.setColorLayout(fl, colorLayout);
                        }
                    }
                }catch (Exception ex){
                    // The exception is logged inside the Runnable because, once posted, nothing
                    // thrown here could reach the caller.
                    ArbDbGlobal.addError("DB300",ex);
                }
            }
        });
    }

    private void setColorLayout(TabHost th,ArbDbClass.ColorLayout[] colorLayout){
        try {
            int count = th.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = th.getChildAt(i);
                // TabWidget children of a TabHost go to setElement instead of the color table.
                // Only the FrameLayout content, or the LinearLayout that wraps it, is recolored.
                if(v instanceof TabWidget){
                    setElement((TabWidget)v);
                }
                else if (v instanceof FrameLayout) {
                    setColorLayout((FrameLayout)v,colorLayout);
                }
                else if (v instanceof LinearLayout) {
                    setColorLayout((LinearLayout)v,colorLayout);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB301",ex);
        }
    }

    /**
     * Only FrameLayout children of the tab strip are descended into; any other kind of child is
     * left as it is.
     */
    private void setColorLayout(TabWidget tw,ArbDbClass.ColorLayout[] colorLayout){
        try {
            int count = tw.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = tw.getChildAt(i);
                if (v instanceof FrameLayout) {
                    FrameLayout fl = (FrameLayout)v;
                    setColorLayout(fl,colorLayout);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB302",ex);
        }
    }

    private void setColorLayout(FrameLayout fl,ArbDbClass.ColorLayout[] colorLayout){
        try {
            int count = fl.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = fl.getChildAt(i);
                if(v instanceof LinearLayout){
                    setColorLayout((LinearLayout)v,colorLayout);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB292",ex);
        }
    }

    /**
     * Compares the layout's ColorDrawable colour with each pair's colorSource; a missing or
     * non-ColorDrawable background counts as 0, so it matches a pair whose colorSource is 0.
     */
    private void setColorLayoutValue(LinearLayout ll,ArbDbClass.ColorLayout[] colorLayout){
        try {
            Drawable d = ll.getBackground();
            int color = 0;
            if (d instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) d;
                color = cd.getColor();
            }
            // The loop has no break and always compares against the original colour, so with pairs
            // {A to B, B to C} an A background ends as B, not C, and when sources repeat the last
            // matching pair wins.
            for (int j = 0; j < colorLayout.length; j++) {
                if (colorLayout[j].colorSource == color) {
                    ll.setBackgroundColor(colorLayout[j].colorTarget);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB293",ex);
        }
    }

    /**
     * Recolours this layout, then dispatches each child by type; a nested call catches its own
     * errors, so a failure in one child's subtree does not stop its siblings.
     */
    private void setColorLayout(LinearLayout ll,ArbDbClass.ColorLayout[] colorLayout){
        try {
            setColorLayoutValue(ll,colorLayout);
            int count = ll.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = ll.getChildAt(i);
                // TabHost is a FrameLayout subclass, so it must be tested before the FrameLayout
                // branch, or its TabWidget would not reach setElement.
                if(v instanceof TabHost){
                    setColorLayout((TabHost)v,colorLayout);
                }
                else if (v instanceof FrameLayout) {
                    setColorLayout((FrameLayout)v,colorLayout);
                }
                else if(v instanceof TabWidget){
                    setColorLayout((TabWidget)v,colorLayout);
                }
                else if(v instanceof ScrollView){
                    setColorLayout((ScrollView)v,colorLayout);
                }
                else if (v instanceof LinearLayout) {
                    LinearLayout lll = (LinearLayout) v;
                    setColorLayout(lll,colorLayout);
                } else if (!setStyleView(v)) {
                    // RadioButton and CheckBox both extend Button, so they are filtered out here
                    // and never reach the Button branch.
                    if (v instanceof RadioButton) {
                        // radio buttons keep their background
                    } else if (v instanceof CheckBox) {
                        // check boxes keep their background
                    } else if (v instanceof RadioGroup) {
                        // radio groups keep their background
                    } else if (v instanceof Button) {
                        Button b = (Button) v;
                        try {
                            // The first pair's colorTarget is passed as a resource id; an empty
                            // array throws an index error, which is logged as DB294 while the loop
                            // goes on.
                            b.setBackgroundResource(colorLayout[0].colorTarget);
                        }catch (Exception ex){
                            ArbDbGlobal.addError("DB294",ex);
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Only errors at this level land here, for example a null layout from a failed lookup,
            // and they end the loop over this layout's remaining children.
            ArbDbGlobal.addError("DB295",ex);
        }
    }

    /**
     * A missing id gives null, which is logged as DB293 and then DB295; a view that is not a
     * LinearLayout throws ClassCastException outside any try block, so that reaches the caller.
     */
    public void setColorLayout(ArbLangActivity csa,int ui,ArbDbClass.ColorLayout[] colorLayout){
        LinearLayout ll = (LinearLayout)csa.findViewById(ui);
        setColorLayout(ll,colorLayout);
    }

    /**
     * Same lookup and error behaviour as the activity entry point, but the id is resolved in the
     * dialog's own view tree.
     */
    public void setColorLayout(Dialog dg,int ui,ArbDbClass.ColorLayout[] colorLayout){
        LinearLayout ll = (LinearLayout)dg.findViewById(ui);
        setColorLayout(ll,colorLayout);
    }

    /**
     * Unlike its colour counterpart, this runs synchronously on the calling thread.
     */
    private void setSizeLayout(ScrollView scroll,ArbDbClass.TypeSize typeSize){
        try {
            int count = scroll.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = scroll.getChildAt(i);
                if(v instanceof LinearLayout){
                    LinearLayout fl = (LinearLayout)v;
                    setSizeLayout(fl,typeSize);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB296",ex);
        }
    }

    private void setSizeLayout(TabWidget tw,ArbDbClass.TypeSize typeSize){
        try {
            int count = tw.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = tw.getChildAt(i);
                if(v instanceof FrameLayout){
                    FrameLayout fl = (FrameLayout)v;
                    setSizeLayout(fl,typeSize);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB297",ex);
        }
    }

    private void setSizeLayout(FrameLayout fl,ArbDbClass.TypeSize typeSize){
        try {
            int count = fl.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = fl.getChildAt(i);
                if(v instanceof LinearLayout){
                    LinearLayout ll = (LinearLayout)v;

                    setSizeLayout(ll,typeSize);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB298",ex);
        }
    }

    /**
     * The tab strip goes to setElement instead of the size walk, so tab labels are not resized by
     * this pass.
     */
    private void setSizeLayout(TabHost th,ArbDbClass.TypeSize typeSize){
        try {
            int count = th.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = th.getChildAt(i);
                if(v instanceof TabWidget){
                    setElement((TabWidget)v);
                }
                else
                if (v instanceof FrameLayout) {
                    setSizeLayout((FrameLayout)v,typeSize);
                }
                else if (v instanceof LinearLayout) {
                    setSizeLayout((LinearLayout)v,typeSize);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB299",ex);
        }
    }

    /**
     * Uses the same dispatch order as the colour pass, but never calls setStyleView and leaves
     * backgrounds unchanged.
     */
    private void setSizeLayout(LinearLayout ll,ArbDbClass.TypeSize typeSize){
        try {
            int count = ll.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = ll.getChildAt(i);
                if(v instanceof TabHost){
                    setSizeLayout((TabHost)v,typeSize);
                }
                else if (v instanceof FrameLayout) {
                    setSizeLayout((FrameLayout)v,typeSize);
                }
                else if(v instanceof TabWidget){
                    setSizeLayout((TabWidget)v,typeSize);
                }
                else if(v instanceof ScrollView){
                    setSizeLayout((ScrollView)v,typeSize);
                }
                else if (v instanceof LinearLayout) {
                    LinearLayout lll = (LinearLayout) v;
                    setSizeLayout(lll,typeSize);
                } else if (v instanceof RadioButton) {
                    setSizeRadioButton((RadioButton) v,typeSize);
                } else if (v instanceof CheckBox) {
                    setSizeCheckBox((CheckBox) v,typeSize);
                } else if (v instanceof RadioGroup) {
                    // radio groups are not resized
                } else if (v instanceof Button) {
                    Button b = (Button) v;
                    setSizeButton(b,typeSize);
                }
                else if (v instanceof TextView) {
                    TextView b = (TextView) v;
                    setSizeTextView(b,typeSize);
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("DB303",ex);
        }
    }

    /**
     * setTextAppearance can replace the text colour and typeface with those of the style, so both
     * are saved first and put back afterwards; a TypeSize other than the three listed applies no
     * appearance but still re-sets them.
     */
    public void setSizeRadioButton(RadioButton rb,ArbDbClass.TypeSize typeSize){
        try {
            ColorStateList colorState = rb.getTextColors();
            Typeface tf = rb.getTypeface();
            if(typeSize == ArbDbClass.TypeSize.Large){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            else if(typeSize == ArbDbClass.TypeSize.Medium){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else if(typeSize == ArbDbClass.TypeSize.Small){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            // Restoring the saved ColorStateList keeps pressed and disabled colour states, not
            // just the current colour.
            rb.setTextColor(colorState);
            rb.setTypeface(tf);
        }catch (Exception ex){
            ArbDbGlobal.addError("DB304",ex);
        }
    }

    /**
     * Same save, apply and restore steps as for radio buttons; failures are logged as DB305.
     */
    public void setSizeCheckBox(CheckBox rb,ArbDbClass.TypeSize typeSize){
        try {
            ColorStateList colorState = rb.getTextColors();
            Typeface tf = rb.getTypeface();
            if(typeSize == ArbDbClass.TypeSize.Large){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            else if(typeSize == ArbDbClass.TypeSize.Medium){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else if(typeSize == ArbDbClass.TypeSize.Small){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            rb.setTextColor(colorState);
            rb.setTypeface(tf);
        }catch (Exception ex){
            ArbDbGlobal.addError("DB305",ex);
        }
    }

    /**
     * Same steps for plain buttons, logged as DB306; these run only after radio buttons and check
     * boxes have already been caught by earlier branches.
     */
    public void setSizeButton(Button rb,ArbDbClass.TypeSize typeSize){
        try {
            ColorStateList colorState = rb.getTextColors();
            Typeface tf = rb.getTypeface();
            if(typeSize == ArbDbClass.TypeSize.Large){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            else if(typeSize == ArbDbClass.TypeSize.Medium){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else if(typeSize == ArbDbClass.TypeSize.Small){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            rb.setTextColor(colorState);
            rb.setTypeface(tf);
        }catch (Exception ex){
            ArbDbGlobal.addError("DB306",ex);
        }
    }

    /**
     * Same steps for any remaining TextView; a null view fails at getTextColors and is logged as
     * DB307.
     */
    public void setSizeTextView(TextView rb,ArbDbClass.TypeSize typeSize){
        try {
            ColorStateList colorState = rb.getTextColors();
            Typeface tf = rb.getTypeface();
            if(typeSize == ArbDbClass.TypeSize.Large){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            else if(typeSize == ArbDbClass.TypeSize.Medium){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else if(typeSize == ArbDbClass.TypeSize.Small){
                rb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            rb.setTextColor(colorState);
            rb.setTypeface(tf);
        }catch (Exception ex){
            ArbDbGlobal.addError("DB307",ex);
        }
    }

    /**
     * A missing id passes null down, which is logged as DB303; a wrong view type throws
     * ClassCastException back to the caller.
     */
    public void setSizeLayout(ArbLangActivity csa,int ui,ArbDbClass.TypeSize typeSize){
        LinearLayout ll = (LinearLayout)csa.findViewById(ui);

        setSizeLayout(ll,typeSize);
    }

    /**
     * Dialog variant of the size entry point, with the same null and cast behaviour.
     */
    public void setSizeLayout(Dialog dg,int ui,ArbDbClass.TypeSize typeSize){
        LinearLayout ll = (LinearLayout)dg.findViewById(ui);

        setSizeLayout(ll,typeSize);
    }

    /**
     * Hook for the colour pass only; this default claims no view, and a subclass can override it
     * to style a leaf view itself and return true to skip the built-in button handling.
     */
    public boolean setStyleView(View view){
        return false;
    }

}
