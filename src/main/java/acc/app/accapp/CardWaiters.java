/*
 * Edits one waiter record for the point-of-sale module. startSetting finds the views, loadFields
 * fills them from a cursor, clearFields resets them, and bindFields writes them back. The
 * parameter order in bindFields follows the column list built by addFields. The password is
 * encrypted on the way out and decrypted on the way in, so the view holds plain text. canSave
 * adjusts two fields and refuses to save without a user and a first pattern. createCard must
 * inflate the layout before startSetting looks up any view.
 */
package acc.app.accapp;

import util.BindHelper;
import util.SpinnerKeys;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaiterTypeSpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardWaiters extends BaseCardActivity {
 
	/**
	 * Its position is stored in the Type column, while canSave reads its number to set the
	 * delivery flag.
	 */
	public WaiterTypeSpinner typeSpinner;
	public ArbDBEditText passwordEdit;
	public UsersEdit userEdit;
	public PosPatternsEdit patternEdit;
	public PosPatternsEdit pattern2Edit;
	public BranchsEdit branchEdit;
	public ArbDBEditText phoneEdit;
	public CheckBox isCloseCheck;
	public CheckBox cancelOrderCheck;
	public CheckBox printCheck;
	public CheckBox editCheck;
	public CheckBox settingCheck;
	public CheckBox deliveryCheck;
	public CheckBox paymentCheck;
	public CheckBox changePriceCheck;
	public CheckBox viewPosCheck;
	
	/**
	 * Values are bound at successive indexes starting at startIndex + 1, in the same column order
	 * as addFields, so a new column has to be inserted in both places at the same position. The
	 * index used for the type is returned to the caller.
	 */
	@Override
	public final int bindFields(ArbDbStatement statement, int startIndex) throws SQLException {
		
		int n = startIndex;
		String pass = passwordEdit.getStr();
		// The text is trimmed before encryption and the encrypted result is trimmed again, so
		// leading or trailing spaces typed into the field do not reach the stored value.
		pass = AppContext.encrypt(pass.trim());
		pass = pass.trim();
		n++;
		statement.bindStr(n, pass);
		
		n++;
		statement.bindGuid(n, userEdit.getGUID());
		
		n++;
		statement.bindGuid(n, patternEdit.getGUID());
		
		n++;
		statement.bindGuid(n, pattern2Edit.getGUID());
		
		n++;
		statement.bindGuid(n, branchEdit.getGUID());
		

		// From here the running index is handed to BindHelper, and each call's return value
		// becomes the index for the next call. The type is bound at the index the last helper
		// returned, without another increment.
		n++;n = BindHelper.bindEdit(phoneEdit, statement, n, n,1);
		n = BindHelper.bindCheck(isCloseCheck, statement, n, n,1);
		n = BindHelper.bindCheck(cancelOrderCheck, statement, n, n,1);
		n = BindHelper.bindCheck(printCheck, statement, n, n,1);
		n = BindHelper.bindCheck(editCheck, statement, n, n,1);
		n = BindHelper.bindCheck(settingCheck, statement, n, n,1);
		n = BindHelper.bindCheck(deliveryCheck, statement, n, n,1);
		n = BindHelper.bindCheck(paymentCheck, statement, n, n,1);
		n = BindHelper.bindCheck(changePriceCheck, statement, n, n,1);
		n = BindHelper.bindCheck(viewPosCheck, statement, n, n,1);
		statement.bindInt(n, typeSpinner.getIndex());
		return n;
	}

	@Override
	public final void startSetting() {  
		// Title, security key, card name and module are set before any view lookup, and the base
		// setup runs last with autoLoad already on.
		cardTitle = AppContext.getResString(R.string.card_waiters);
			 securityKey = "Hosts";
		setCardName("card_waiters",false,false);
		setModule("Pos");
		
		passwordEdit = (ArbDBEditText)findViewById(R.id.editPassword); 
		// Masks the typed characters.
		passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		
		userEdit = (UsersEdit)findViewById(R.id.editUsers);
		userEdit.labelView = (android.widget.TextView)findViewById(R.id.textUsers);
		userEdit.setActivity(this);
		
		patternEdit = (PosPatternsEdit) findViewById(R.id.editPatterns);
		patternEdit.setActivity(this);
		pattern2Edit = (PosPatternsEdit) findViewById(R.id.editPatterns2);
		pattern2Edit.setActivity(this);
		
		branchEdit = (BranchsEdit) findViewById(R.id.editBranch);
		branchEdit.labelView = (android.widget.TextView)findViewById(R.id.textBranch);
		branchEdit.setActivity(this);
		
		phoneEdit = (ArbDBEditText)findViewById(R.id.editPhone); 
		isCloseCheck = (CheckBox)findViewById(R.id.checkIsClose);
		cancelOrderCheck = (CheckBox)findViewById(R.id.checkCancelOrder);
		printCheck = (CheckBox)findViewById(R.id.checkIsPrint);
		editCheck = (CheckBox)findViewById(R.id.checkIsEdit);
		settingCheck = (CheckBox)findViewById(R.id.checkIsSetting);
		deliveryCheck = (CheckBox)findViewById(R.id.checkIsDelivery);
		paymentCheck = (CheckBox)findViewById(R.id.checkIsPayment);
		changePriceCheck = (CheckBox)findViewById(R.id.checkIsChangePrice);
		viewPosCheck = (CheckBox)findViewById(R.id.checkViewPos);
		typeSpinner = (WaiterTypeSpinner)findViewById(R.id.spinnerType); 
		try
		{
			// A failure to fill the type list is logged under its own code, and the rest of the
			// card setup still runs.
			typeSpinner.loadItems(this,null, SpinnerKeys.waiterTypes);
		}
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc229", ex);
		}
		
		
		// Set before the base call so that the base setup sees it.
		autoLoad = true;
		super.startSetting();
	}

	@Override
	public final void clearFields(boolean isCardNew) {
		// The base is always told the card is new, whatever isCardNew holds.
		super.clearFields(true);
		try
		{
			passwordEdit.setText("");
			phoneEdit.setText("");
			isCloseCheck.setChecked(false);
			cancelOrderCheck.setChecked(false);
			printCheck.setChecked(false);
			editCheck.setChecked(false);
			// Of the check boxes, only this one starts checked on a cleared card.
			settingCheck.setChecked(true);
			deliveryCheck.setChecked(false);
			paymentCheck.setChecked(false);
			changePriceCheck.setChecked(false);
			viewPosCheck.setChecked(false);
			branchEdit.setDefault();
			typeSpinner.setIndex(0);
		}
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final void loadFields(ArbDbCursor cursor) throws Exception{
		// Reverses the encryption applied in bindFields.
		passwordEdit.setText(AppContext.decrypt(cursor.getStr("Password")));
		userEdit.setGUID(cursor.getGuid("UserBillGUID"));
		patternEdit.setGUID(cursor.getGuid("PosPatternsGUID"));
		pattern2Edit.setGUID(cursor.getGuid("PosPatterns2GUID"));
		branchEdit.setGUID(cursor.getGuid("BranchGUID"));
		phoneEdit.setText(cursor.getStr("Phone"));
		isCloseCheck.setChecked(cursor.getBool("IsClose"));
		cancelOrderCheck.setChecked(cursor.getBool("IsCancelOrder"));
		printCheck.setChecked(cursor.getBool("IsPrint"));
		editCheck.setChecked(cursor.getBool("IsEdit"));
		settingCheck.setChecked(cursor.getBool("IsSetting"));
		deliveryCheck.setChecked(cursor.getBool("IsDelivery"));
		paymentCheck.setChecked(cursor.getBool("IsPayment"));
		changePriceCheck.setChecked(cursor.getBool("IsChangePrice"));
		viewPosCheck.setChecked(cursor.getBool("IsViewPos"));
		typeSpinner.setIndex(cursor.getInt("Type"));
	}

	@Override 
	public final void createCard() {
		// The layout must be in place before startSetting, because its findViewById lookups need
		// the inflated views.
		setContentView(R.layout.card_waiters);
		startSetting();
	}

	
	@Override
	public final void addFields() {
		addField("Password");
		addField("UserBillGUID");
		addField("PosPatternsGUID");
		addField("PosPatterns2GUID");
		addField("BranchGUID");
		addField("Phone");
		addField("IsClose");
		addField("IsCancelOrder");
		addField("IsPrint");
		addField("IsEdit");
		addField("IsSetting");
		addField("IsDelivery");
		addField("IsPayment");
		addField("IsChangePrice");
		addField("IsViewPos");
		addField("Type");
	}

	@Override
	public final boolean canSave() {
		try
		{
			// This runs before validation, so the delivery box is overwritten even when the save
			// is then refused. For example, a type whose number is 2 ticks it, and any other type
			// clears it.
			deliveryCheck.setChecked(typeSpinner.getNumber() == 2);
			// The two patterns are compared case-insensitively. Picking the same one twice resets
			// the second to the all-zero GUID, the value the checks below treat as missing.
			if (patternEdit.getGUID().toUpperCase().equals(pattern2Edit.getGUID().toUpperCase()))
				pattern2Edit.setGUID("00000000-0000-0000-0000-000000000000");
			
			// A user and a first pattern are required, and the second pattern is optional. Each
			// failed check shows its own message and stops the save.
			if (userEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			{
				AppContext.showMessage(R.string.meg_check_user);
				return false;
			}
			if (patternEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			{
				AppContext.showMessage(R.string.meg_check_pattern);
				return false;
			}
			return super.canSave();
		}
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc742",ex);
		}
		// Reached only after an exception is logged above, so an error always blocks the save.
		return false;
	}
	
	
		 
}
