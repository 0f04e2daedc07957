/*
 * Activity showing the admin balance list. Each load shows a progress dialog and starts an
 * AdminLoader thread, passing it this activity and the dialog. onCreate lays out the screen, runs
 * startSetting, loads the list, and wires the title and menu listeners. startSetting sets the
 * title text, hides payment sections whose settings flags are off, and wires the refresh icon to
 * reload the list.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class PosAdmin extends BaseActivity {

  public static final int defaultFlags = 0;

  public final void loadAdmins() {
    try {
      // The dialog is handed to AdminLoader together with this activity; this method never
      // dismisses it.
      ProgressDialog dialog = ProgressDialog.show(this, "",
          getLang(R.string.loading_please_wait), true);
      AdminLoader loader = new AdminLoader(this, dialog);
      loader.start();
    } catch (Exception ex) {
      ArbGlobal.addError("Acc1211", ex);
    }

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.pos_admin);

      startSetting();
      setLayoutColorAndLang();

      loadAdmins();

      TextView txtTitle = (TextView) findViewById(R.id.textTitle);
      txtTitle.setOnClickListener(new TitleClickListener());
      txtTitle.setOnLongClickListener(new TitleLongClickListener());

      ImageView menuButton = (ImageView) findViewById(R.id.imageMenu);
      menuButton.setOnClickListener(new MenuClickListener());
    } catch (Exception ex) {
      ArbGlobal.addError("Acc334", ex);
      // Any failure while building the screen is logged and then handed to errorSettingClose.
      errorSettingClose();
    }
  }

  @Override
  public final void startSetting() {
    super.startSetting();

    TextView textTitle = (TextView) findViewById(R.id.textTitle);
    textTitle.setText(AppContext.getLang(R.string.balance));

    // Hide the payment sections that are not enabled
    if (!AppSettings2.isCardPOS)
      findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);

    if (!AppSettings2.isGiftPOS)
      findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);

    if (!AppSettings2.isPaypalPOS)
      findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);

    ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
    imageRefresh.setOnClickListener(new RefreshClickListener());

    // Every call to startSetting, including the one from onCreate, starts a new load with its own
    // progress dialog.
    loadAdmins();
  }

  public final class RefreshClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
      // A refresh tap goes through the same path as the first load and shows another progress
      // dialog.
      loadAdmins();
    }

  }
}
