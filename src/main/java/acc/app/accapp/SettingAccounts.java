/*
 * Lets the user choose the box, bank, expenses and revenue accounts, two goods accounts, and
 * whether balances are shown quickly. onCreate wires the shared header, finds and initialises each
 * AccountsEdit, and then calls loadSettings to copy the stored values into the widgets.
 * saveSettings copies them back the other way. The first four GUIDs and the checkbox go to
 * inherited fields, while the two goods GUIDs go to static AppSettings2 fields.
 */
package acc.app.accapp;

import core.AppState;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingAccounts extends AppFeatures {
	/**
	 * The four general pickers are set up with initAccount, and the two goods pickers with
	 * initGoodsAccount.
	 */
	public AccountsEdit accountBox, accountBank, accountExpenses, accountRevenue,
            accGoodsLast,accGoodsAnother;
    public CheckBox showBalancesQuick;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.setting_accounts);

        try {
            ImageView menuIcon = (ImageView) findViewById(R.id.imageMenu);

            menuIcon.setOnClickListener(new MenuClickListener());

            TextView txtTitle= (TextView) findViewById(R.id.textTitle);
            txtTitle.setText(R.string.accounts_setting);
            txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();


            showBalancesQuick = (CheckBox) findViewById(R.id.checkShowBalancesQuick);

            accountBox = (AccountsEdit) findViewById(R.id.editAccountBox);
            accountBox.initAccount(this);

            accountBank = (AccountsEdit) findViewById(R.id.editAccountBank);
            accountBank.initAccount(this);

            accountExpenses = (AccountsEdit) findViewById(R.id.editAccountExpenses);
            accountExpenses.initAccount(this);

            accountRevenue = (AccountsEdit) findViewById(R.id.editAccountRevenue);
            accountRevenue.initAccount(this);

            accGoodsLast = (AccountsEdit) findViewById(R.id.editAccGoodsLast);
            accGoodsLast.initGoodsAccount(this);

            accGoodsAnother = (AccountsEdit) findViewById(R.id.editAccGoodsAnother);
            accGoodsAnother.initGoodsAccount(this);

            // Only the two goods pickers are locked when settings are not editable; the other four
            // pickers and the checkbox stay editable.
            if (!AppState.settingsEditable) {
                accGoodsLast.setEnabled(false);
                accGoodsAnother.setEnabled(false);
            }

            // Must run after every picker above has been found and initialised, because
            // loadSettings writes into all of them.
            loadSettings();

        } catch (Exception ex) {
            // Any failure while building the screen is logged under Acc330, and errorSettingClose
            // is called.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
	}
	



	/**
	 * If a getter throws, the error is logged and the assignments after it are skipped, while
	 * earlier ones are kept. For example, a failure at accountBank leaves accountBoxGuid already
	 * updated.
	 */
	@Override
	public final void saveSettings() {

        try {
            showBalancesQuickSetting = showBalancesQuick.isChecked();

            accountBoxGuid = accountBox.getGUID();
            // Save logs the box GUID here, and loadSettings logs it with a GET prefix, so the two
            // values can be compared in the log.
            ArbGlobal.addMes("Set AccBox: " + accountBoxGuid);
            accountBankGuid = accountBank.getGUID();
            accountExpensesGuid = accountExpenses.getGUID();
            accountRevenueGuid = accountRevenue.getGUID();

            AppSettings2.accGoodsLastGuid = accGoodsLast.getGUID();
            AppSettings2.accGoodsAnotherGuid = accGoodsAnother.getGUID();

        }
        catch (Exception ex) {
			ArbGlobal.addError("Acc330", ex);

		}
	}
	

	
	/**
	 * Reverses saveSettings field for field. It has no try block, so an exception reaches the
	 * caller, which in onCreate is the Acc330 handler.
	 */
	public final void loadSettings(){
		showBalancesQuick.setChecked(showBalancesQuickSetting);
        ArbGlobal.addMes("GET AccBox: " + accountBoxGuid);
        accountBox.setGUID(accountBoxGuid);
        accountBank.setGUID(accountBankGuid);
        accountExpenses.setGUID(accountExpensesGuid);
        accountRevenue.setGUID(accountRevenueGuid);

        accGoodsLast.setGUID(AppSettings2.accGoodsLastGuid);
        accGoodsAnother.setGUID(AppSettings2.accGoodsAnotherGuid);
    }
	
}
