/*
 * Base activity that adds shared screen behaviour to ArbStyleActivity. In onCreate it requests an
 * orientation and keeps the screen on when the settings ask for it. It also offers helpers that
 * walk LinearLayout trees to set text gravity when ArbDbSetting.isUseRightAutoLang is on, and
 * click listeners for common actions. The favourites listener loads the user's Fav rows on a
 * background thread, builds a button array, and hands it to AppMenuFav on the UI thread. The
 * favourites delete listener clears those rows after the user confirms.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbStyleActivity extends ArbStyleActivity {

	public enum OrientationScreen {
		LANDSCAPE, PORTRAIT
	}

	/**
	 * With auto-rotate off every activity is locked to sensor landscape. Otherwise only a non-main
	 * activity is locked, to whichever orientation its current display dimensions give, and a main
	 * activity is left free to rotate.
	 */
	public void reloadOrientation() {
		try {
			if ( !ArbDbSetting.isAutoRotate ) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				return;
			}

			if ( !isMainActivity ) {
				if ( getOrientation() == OrientationScreen.LANDSCAPE ) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB104", e);
		}
	}

	public OrientationScreen getOrientation() {

		if ( !ArbDbSetting.isAutoRotate ) {
			return OrientationScreen.LANDSCAPE;
		}

		// Compares raw pixel dimensions; a square display counts as portrait.
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		if ( width > height ) {
			return OrientationScreen.LANDSCAPE;
		} else {
			return OrientationScreen.PORTRAIT;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs right after super.onCreate, so isMainActivity must already be set by then for the
		// orientation and date checks to see it.
		reloadOrientation();

		try {
			if ( ArbDbSetting.isKeepScreen ) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB104", e);
		}

		hideKeyboardStart();

		if ( !isMainActivity ) {
			checkCorrectDate();
		}

	}

	/**
	 * Read in onCreate and reloadOrientation; false by default.
	 */
	public boolean isMainActivity = false;

	public void setHidePortrait(final int id) {
		// Runs on the UI thread. The view is hidden only on a non-tablet in portrait, and an id
		// with no matching view is ignored.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if ( !ArbDbGlobal.isTab(ArbDbStyleActivity.this) ) {
						if ( getOrientation() == OrientationScreen.PORTRAIT ) {
							if ( findViewById(id) != null ) {
								findViewById(id).setVisibility(View.GONE);
							}
						}
					}
				} catch (final Exception e) {
					ArbDbGlobal.addError("DB343", e);
				}
			}

		});
	}

	private void checkCorrectDate() {
	}

	public boolean quit() {
		return false;

	}

	/**
	 * Returns true only when the setting was on and the layout was walked; an exception is logged
	 * and gives false.
	 */
	public boolean gravityTextView(final Dialog dialog, final int res) {
		try {
			return gravityTextView(dialog, res, ArbDbSetting.isUseRightAutoLang);
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB326", e);
		}
		return false;
	}

	public boolean gravityTextView(final Dialog dialog, final int res, final boolean isUseRightAutoLang) {
		try {
			if ( isUseRightAutoLang ) {
				final LinearLayout layout = (LinearLayout) dialog.findViewById(res);
				gravityTextView(layout);
				return true;
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB321", e);
		}
		return false;
	}

	public boolean gravityTextView(final int res) {
		try {
			if ( ArbDbSetting.isUseRightAutoLang ) {
				final LinearLayout layout = (LinearLayout) findViewById(res);
				gravityTextView(layout);
				return true;
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB322", e);
		}
		return false;
	}

	/**
	 * Recurses into nested LinearLayouts only; children of other view groups are not visited.
	 * RadioButton and CheckBox are aligned right and centred vertically, and any other TextView
	 * that is not a Button or EditText is aligned left. Errors are swallowed silently.
	 */
	public void gravityTextView(final LinearLayout layout) {
		try {
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View v = layout.getChildAt(i);

				if ( v instanceof LinearLayout ) {
					gravityTextView((LinearLayout) v);
				} else if ( v instanceof RadioButton ) {
					((RadioButton) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else if ( v instanceof CheckBox ) {
					((CheckBox) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else if ( !(v instanceof Button) && !(v instanceof EditText) && v instanceof TextView ) {
					((TextView) v).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
		} catch (final Exception e) {
		}
	}

	public void setEndHistory() {
	}

	/**
	 * Sets the root layout and each direct LinearLayout child to left gravity and aligns their
	 * text views. Direct children that are not LinearLayouts are left unchanged.
	 */
	public boolean gravityLayoutView(final int layoutID) {
		try {
			if ( ArbDbSetting.isUseRightAutoLang ) {

				final LinearLayout layout = (LinearLayout) findViewById(layoutID);
				layout.setGravity(Gravity.LEFT);

				gravityLayoutView(layout);
				return true;
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB327", e);
		}
		return false;
	}

	public void gravityLayoutView(final LinearLayout layout) {
		try {
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View v = layout.getChildAt(i);
				if ( v instanceof LinearLayout ) {
					final LinearLayout layout1 = (LinearLayout) v;
					layout1.setGravity(Gravity.LEFT);
					gravityTextView(layout1);
				}
			}
		} catch (final Exception e) {
		}
	}

	public void showProcessorMes() {
		try {
			final Intent intent = new Intent(ArbDbStyleActivity.this, ArbDbProcessorActivity.class);
			startActivity(intent);

		} catch (final Exception e) {
			ArbDbGlobal.addError("DB074", e);
		}
	}

	/**
	 * Consumes the long click by returning true, so no normal click follows.
	 */
	public class processor_click implements View.OnLongClickListener {
		public boolean onLongClick(final View v) {
			showProcessorMes();
			return true;
		}
	}

	public void quitFinish() {
		super.finish();
	}

	public void errorSettingClose() {
		try {
			ArbDbGlobal.showMes(R.string.mes_please_check_the_settings);
			quit();
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB162", e);
		}
	}

	public class clear_mes_click implements View.OnClickListener {
		public void onClick(final View v) {
			ArbDbProcessorActivity.clearMes();
		}
	}

	public class close_click implements View.OnClickListener {
		public void onClick(final View v) {
			try {
				ArbDbStyleActivity.this.finish();
			} catch (final Exception e) {
				ArbDbGlobal.addError("DB239", e);
			}
		}
	}

	public void removeAfterFav() {

	}

	public class fav_delete_clicker implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(final View v) {
			try {
				// The dialog cannot be dismissed by back or an outside touch. OK deletes all of
				// the user's Fav rows and then calls removeAfterFav; Cancel does nothing.
				final AlertDialog.Builder dialog = new AlertDialog.Builder(ArbDbStyleActivity.this);

				dialog.setMessage(ArbDbStyleActivity.this.getLang(R.string.mes_want_delete_all_favorites));
				dialog.setCancelable(false);
				dialog.setPositiveButton(ArbDbStyleActivity.this.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						try {

							ArbDbGlobal.con().execute("delete from Fav where UserGUID = '" + ArbDbGlobal.userGUID + "'");

							removeAfterFav();

						} catch (final Exception e) {
							ArbDbGlobal.addError("DB102", e);
						}
					}
				});
				dialog.setNeutralButton(ArbDbStyleActivity.this.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
					}
				});

				final AlertDialog alert = dialog.create();

				alert.show();

			} catch (final Exception e) {
				ArbDbGlobal.addError("DB117", e);
			}

			return true;
		}
	}

	public class fav_clicker implements View.OnClickListener {

		@Override
		public void onClick(final View v) {

			// Queries on a worker thread; the menu is built on the UI thread through
			// runOnUiThread.
			new Thread() {

				@Override
				public void run() {

					ArbDbCursor res = null;
					int name_nub = -1;
					ArbDbClass.TButton[] button;
					try {
						final String sql = " select Number, ButGUID, Name from Fav where UserGUID = '" + ArbDbGlobal.userGUID + "' order by Number";

						res = ArbDbGlobal.con().rawQuery(sql);

						// Extra slots are reserved for the settings and sync entries, which take
						// the first indices ahead of the favourites. Sync is offered only when
						// syncing at startup and the main database type is not SQLite2.
						if ( res.getCountRow() > 0 ) {
							boolean isSyncShow = false;

							if ( ArbDbGlobal.isSyncStartup ) {
								if ( ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 ) {
									isSyncShow = true;
								}
							}

							final boolean isSetting = ArbDbUser.isView("setting");

							ArbDbGlobal.addMes("isSync: " + isSyncShow);

							int countRow = res.getCountRow();

							if ( isSetting == true ) {
								countRow++;
							}

							if ( isSyncShow ) {
								countRow++;
							}

							button = new ArbDbClass.TButton[countRow];

							if ( isSetting ) {
								name_nub++;
								button[name_nub] = new ArbDbClass.TButton();
								button[name_nub].num = 0;
								button[name_nub].name = getLang(R.string.acc_setting);
								button[name_nub].guid = "setting";
							}

							if ( isSyncShow ) {
								name_nub++;
								button[name_nub] = new ArbDbClass.TButton();
								button[name_nub].num = 0;
								button[name_nub].name = getLang(R.string.sync);
								button[name_nub].guid = "sync";
							}
						} else {
							// With no rows the array is empty, the loop below does not run, and
							// name_nub stays -1.
							button = new ArbDbClass.TButton[res.getCountRow()];
							name_nub = -1;
						}

						res.moveToFirst();

						while (!res.isAfterLast()) {
							// Favourites the user may not view are skipped, so the array can end
							// in null slots. For example, 3 rows with settings shown and 1 row
							// hidden give length 4, indices 0 to 2 filled and 3 null.
							if ( ArbDbUser.isView(res.getGuid("ButGUID")) ) {
								name_nub++;
								button[name_nub] = new ArbDbClass.TButton();
								button[name_nub].num = res.getInt("Number");
								button[name_nub].name = res.getStr("Name");
								button[name_nub].guid = res.getGuid("ButGUID");
							}

							res.moveToNext();
						}

					} catch (final Exception e) {
						ArbDbGlobal.addError("DB117", e);
						// On a query or close error nothing is shown; the user only gets the
						// logged error.
						return;
					} finally {
						try {
							if ( res != null ) {
								res.close();
							}
						} catch (final Exception e) {
							ArbDbGlobal.addError("DB117", e);
							return;
						}
					}

					try {

						// -1 means no entry was filled, so the user is told to add favourites
						// instead of getting an empty menu.
						if ( name_nub == -1 ) {
							showMes(R.string.mes_add_favorites_buttons_main_screen);
						} else {
							// A final copy is needed so the anonymous Runnable can capture the
							// array.
							final ArbDbClass.TButton[] f_button = button;

							runOnUiThread(new Runnable() {
								public void run() {

									AppMenuFav mainMenu = new AppMenuFav();
									mainMenu.button = f_button;
									mainMenu.execute(ArbDbStyleActivity.this, v);
								}
							});
						}
					} catch (final Exception e) {
						ArbDbGlobal.addError("DB117", e);
					}
				}
			}.start();

		}
	}
}
