/*
 * Translates the visible text of a view tree by walking its containers recursively. Each `Button`
 * or `TextView` gets its current text replaced with the result of `ArbDbGlobal.getLang` for that
 * text used as a key. `setLayoutLang` posts the walk to the UI thread. The `setElement` overloads
 * call one another as they meet nested containers, and each logs its own error code. An exception
 * therefore stops only the rest of the container where it happened. Running the walk twice looks
 * up already translated text as keys.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class ArbLangActivity extends ArbDbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Posted with `runOnUiThread` because Android views may only be changed on the UI thread.
     */
    public void setLayoutLang(final LinearLayout linear) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setElement(linear);
            }
        });
    }

    /**
     * On error the key itself is returned, so the widget keeps its original text.
     */
    public String getLang(String key) {
        try {
            return ArbDbGlobal.getLang(key);
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB289", e);

            return key;
        }
    }

    /**
     * Falls back to the plain Android string resource for the id.
     */
    public String getLang(int id) {
        try {
            return ArbDbGlobal.getLang(id);
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB259", e);
            return getString(id);
        }
    }

    /**
     * Only `LinearLayout` children are followed; other direct children of the scroll view are left
     * untouched.
     */
    public void setElement(ScrollView scroll) {
        try {
            for (int i = 0; i < scroll.getChildCount(); i++) {
                View view = scroll.getChildAt(i);

                if (view instanceof LinearLayout) {
                    setElement((LinearLayout) view);
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB257", e);
        }
    }

    public void setElement(TabHost tab) {
        try {
            for (int i = 0; i < tab.getChildCount(); i++) {
                View view = tab.getChildAt(i);

                if (view instanceof TabWidget) {
                    setElement((TabWidget) view);
                }
                else if (view instanceof FrameLayout) {
                    setElement((FrameLayout) view);
                }
                else if (view instanceof LinearLayout) {
                    setElement((LinearLayout) view);
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB256", e);
        }
    }

    /**
     * Only `FrameLayout` children are visited; tab indicators of any other type keep their text.
     */
    public void setElement(TabWidget tab) {
        try {
            for (int i = 0; i < tab.getChildCount(); i++) {
                View view = tab.getChildAt(i);

                if (view instanceof FrameLayout) {
                    setElement((FrameLayout) view);
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB255", e);
        }
    }

    public void setElement(FrameLayout frame) {
        try {
            for (int i = 0; i < frame.getChildCount(); i++) {
                View view = frame.getChildAt(i);

                if (view instanceof LinearLayout) {
                    setElement((LinearLayout) view);
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB253", e);
        }
    }

    /**
     * The test order matters. `TabHost` and `ScrollView` extend `FrameLayout`, and `TabWidget`
     * extends `LinearLayout`, so each is tested before its parent type. `Button` is checked before
     * `TextView`, though both get the same treatment, and subclasses such as `EditText` are
     * translated too. Views of any other type, such as `RelativeLayout`, are skipped along with
     * their children.
     */
    public void setElement(LinearLayout linear) {
        try {
            for (int i = 0; i < linear.getChildCount(); i++) {
                View view = linear.getChildAt(i);

                if (view instanceof TabHost) {
                    setElement((TabHost) view);
                }
                else if (view instanceof ScrollView) {
                    setElement((ScrollView) view);
                }
                else if (view instanceof FrameLayout) {
                    setElement((FrameLayout) view);
                }
                else if (view instanceof TabWidget) {
                    setElement((TabWidget) view);
                }
                else if (view instanceof LinearLayout) {
                    setElement((LinearLayout) view);
                }
                else if (view instanceof Button) {
                    Button etxt = (Button) view;
                    etxt.setText(getLang(etxt.getText().toString()));
                }
                else if (view instanceof TextView) {
                    TextView etxt = (TextView) view;
                    etxt.setText(getLang(etxt.getText().toString()));
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB254", e);
        }
    }
}
