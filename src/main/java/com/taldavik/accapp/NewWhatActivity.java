/*
 * Shows a "what's new" text screen. onCreate inflates the layout, applies language direction and
 * colors, and wires the menu image and title listeners. It then calls execute, which copies a raw
 * text resource chosen by layout direction into the text view.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewWhatActivity extends ArbDbStyleActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.new_what);

			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(getLang(R.string.what_new));
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());

			execute();
		} catch(Exception e) {
			Global.addError("Acc508", e);
		}
	}

	/**
	 * Reads the resource line by line and adds "\n" after each line, so the text ends with a
	 * newline. Any open or read error is logged and the view keeps its previous text.
	 */
	public void execute() {
		try {
			TextView textNew =(TextView) findViewById(R.id.textNew);

			String newText = "";
			InputStream is = null;

			// Right layouts get right gravity and the new_ar resource. All other layouts get left
			// gravity and new_en.
			if(Global.isRightLayout()) {
				textNew.setGravity(Gravity.RIGHT);
				is = this.getResources().openRawResource(R.raw.new_ar);
			} else {
				textNew.setGravity(Gravity.LEFT);
				is = this.getResources().openRawResource(R.raw.new_en);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while((line = reader.readLine()) != null) {
				newText += line;
				newText += "\n";
			}

			reader.close();
			is.close();
			textNew.setText(newText);
		} catch(Exception e) {
			Global.addError("Acc609", e);
		}
	}
}
