/*
 * Customer and supplier card screen: it maps seventeen Customers columns to form widgets, then
 * loads, validates and saves them through the overridden card hooks. startSetting wires the
 * widgets and options, clearRow resets the form, getRecordFiled fills it from a cursor, deforeSave
 * and the two isCheckBefore methods adjust and validate input, and addAndModifiedRowFiled binds
 * the values to the statement. Three radio buttons pick a balance type (0 both, 1 customer, 2
 * supplier), which decides the default parent account and the account GUID stored with the record.
 * Widget fields, the fingerprint string and static Setting values are the state these methods
 * share.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.AddyEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.PriceSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

/**
 * Card for one Customers record, with the account-side behaviour inherited from ParentAccount.
 */
public class CardCustomers extends ParentAccount
{
    /**
     * Balance-type selector; getTypeBalance, getParentDef and setParentDef all read which of the
     * three is checked.
     */
    private RadioButton radioCustomerSupplier, radioCustomer, radioSupplier;

    private ArbDBEditText editPassword;
    private ArbDBEditText editPhone;
    private ArbDBEditText editMobile;
    private ArbDBEditText editAddress;
    private ArbDBEditText editAddress2;
    private ArbDBEditText editLatitude;
    private ArbDBEditText editLongitude;

    /**
     * Stored fingerprint text, with no input widget: it is only filled from the cursor, saved as
     * is, or emptied by the fingerprint button.
     */
    private String fingerprint = "";

    private ArbDBEditText editEmail;
    private ArbDBEditText editTaxNumber;

    private PriceSpinner spinnerDefPrice;
    private CostEdit editCost;
    private AddyEdit editAddy;
    private AddyEdit editAddy2;

    /**
     * Shown only while fingerprint is non-empty, so the clear button is visible only when there is
     * something to clear.
     */
    private LinearLayout layoutFingerprint;
    
    /**
     * Both stay bound and saved even when their layouts are hidden in startSetting; clearRow sets
     * both to true for a new record.
     */
    private CheckBox checkIsViewPos, checkIsWeb;

    /// <summary>
    /// تحميل بطاقة العملاء والموردين
    /// </summary>
    @Override
    public void loadCreate()
    {
        // The layout must be set before startSetting, because every findViewById call there would
        // otherwise find nothing.
        setContentView(R.layout.card_customers);
        // المعطيات الإنتدائية
        startSetting();
    }

    @Override
    public void startSetting()
    {
        try
        {
            // عنوان البطاقة
            titleText = Global.getLang(R.string.card_customers_supplier);
            // كادس البيانات لتسجيل البيانات فيه
            tableName = "Customers";
            // تفعيل الغاء البطاقة عند إغلاقها
            IsActiveCloseCard = true;
            isChangeCodeAdd = true;

            // The array size must match the highest index passed to addDeleteTable plus one;
            // indexes 0 to 3 fill all four slots.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Pos");
            addDeleteTable(1, "Bills", "CustGUID");
            addDeleteTable(2, "PosPatterns", "DefCustGUID");
            addDeleteTable(3, "OrdersWeb");

            // Phone and mobile are the extra searchable columns besides the base card's own.
            searchField1 = "Phone";
            searchField2 = "Mobile";

            // تحديد إذا كان مسموح للمستخدم بإضافة أو تعديل أو حذف سجلات على هذه البطاقة أم لا
            setAllowUser("card_customers", true);

            // يوجد صورة على الشاشة أم لا
            isImageCard = true;

            radioCustomerSupplier = (RadioButton) this.findViewById(R.id.radioCustomerSupplier);
            radioCustomer = (RadioButton) this.findViewById(R.id.radioCustomer);
            radioSupplier = (RadioButton) this.findViewById(R.id.radioSupplier);

            editPassword = (ArbDBEditText) this.findViewById(R.id.editPassword);
            editPhone = (ArbDBEditText) this.findViewById(R.id.editPhone);
            editMobile = (ArbDBEditText) this.findViewById(R.id.editMobile);
            editAddress = (ArbDBEditText) this.findViewById(R.id.editAddress);
            editAddress2 = (ArbDBEditText) this.findViewById(R.id.editAddress2);
            editLatitude = (ArbDBEditText) this.findViewById(R.id.editLatitude);
            editLongitude = (ArbDBEditText) this.findViewById(R.id.editLongitude);

            editEmail = (ArbDBEditText) this.findViewById(R.id.editEmail);
            editTaxNumber = (ArbDBEditText) this.findViewById(R.id.editTaxNumber);

            checkIsViewPos = (CheckBox) this.findViewById(R.id.checkIsViewPos);
            checkIsWeb = (CheckBox) this.findViewById(R.id.checkIsWeb);

            ((ImageView) this.findViewById(R.id.imageLocation2)).setOnClickListener(new location_click());
            ((ImageView) this.findViewById(R.id.imageWeb)).setOnClickListener(new web_click());

            // Each radio listener fires on both checking and unchecking, so switching type can run
            // changeTypeParent twice; that is harmless because it recomputes from the current
            // radio state each time.
            radioCustomerSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changeTypeParent();
                }
            });

            radioCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changeTypeParent();
                }
            });

            radioSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changeTypeParent();
                }
            });

            findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
            findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            
            // The cost and address pickers get their label TextView before execute is called on
            // them.
            spinnerDefPrice = (PriceSpinner) this.findViewById(R.id.spinnerDefPrice);
            spinnerDefPrice.execute(this, false);

            editCost = (CostEdit) this.findViewById(R.id.editCost);
            editCost.textViewID = (TextView) this.findViewById(R.id.textCost);
            editCost.execute(this);

            editAddy = (AddyEdit) this.findViewById(R.id.editAddy);
            // The address labels are attached only when customer balance printing is on; lines
            // below hide the pickers otherwise.
            if (Setting.isPrintBalanceCust) editAddy.textViewID = (TextView) this.findViewById(R.id.textAddress);
            editAddy.execute(this);

            editAddy2 = (AddyEdit) this.findViewById(R.id.editAddy2);
            if (Setting.isPrintBalanceCust) editAddy2.textViewID = (TextView) this.findViewById(R.id.textAddress2);
            editAddy2.execute(this);

            ((Button) findViewById(R.id.buttontFingerprint)).setOnClickListener(new fingerprint_clicker());
            layoutFingerprint = (LinearLayout) findViewById(R.id.layoutFingerprint);

            // تفعيل تحديث البيانات
            isEnableRefreshData = true;

            if (Setting.isPrintBalanceCust == false) editAddy.setVisibility(View.GONE);
            if (Setting.isPrintBalanceCust == false) editAddy2.setVisibility(View.GONE);

            if (Setting.isPartCost())
                findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
            if (Setting.isShowCodeCust == false)
                findViewById(R.id.layoutCode).setVisibility(View.GONE);

            // In POS mode the form starts on the customer type, which also fires the radio
            // listener and sets the parent.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) radioCustomer.setChecked(true);
            // In Distribution and POS modes with a user customer account other than the all-zero
            // GUID, the account section is hidden, since getParentDef and changeTypeParent supply
            // that account.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
                if (User.customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000") == false)
                    findViewById(R.id.layoutPartAcc).setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Global.addError("Acc175", e);
        }
        // Called outside the try, so base setup runs even when a widget lookup above has thrown.
        super.startSetting();
        // Assigned after super.startSetting, so this value is the one in effect once setup
        // returns.
        isAllowNamesRepeat = Setting.isAllowCustNameRepeat || Setting.isAllowNamesRepeat;
    }

    /**
     * تغيير نوع الشجرة الحسابية
     */
    private void changeTypeParent()
    {
        try
        {
            // First applies the type's default parent; if that leaves the parent edit empty and
            // the user has a customer account, that account is used instead, e.g. supplier chosen
            // with no usable supplier default.
            editParent.setGUID(getParentDef());
            if (User.customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000") == false)
                if (editParent.isClear())
                    editParent.setGUID(User.customize.custAccGUID);
        }
        catch (Exception ex)
        {
            Global.addError("Acc984", ex);
        }        
    }

    /**
     * وضع بنية الحقول
     */
    @Override
    public void setStartFields()
    {
        // Declared order matches the bind order in addAndModifiedRowFiled one to one, seventeen
        // fields from Password to AccountGUID.
        addField("Password", ArbDbCardGeneral.TTypeField.String);
        addField("Phone", ArbDbCardGeneral.TTypeField.String);
        addField("Mobile", ArbDbCardGeneral.TTypeField.String);
        addField("Address", ArbDbCardGeneral.TTypeField.String);
        addField("Address2", ArbDbCardGeneral.TTypeField.String);
        addField("Latitude", ArbDbCardGeneral.TTypeField.String);
        addField("Longitude", ArbDbCardGeneral.TTypeField.String);
        addField("Fingerprint", ArbDbCardGeneral.TTypeField.String);
        addField("Email", ArbDbCardGeneral.TTypeField.String);
        addField("TaxNumber", ArbDbCardGeneral.TTypeField.String);
        addField("DefPrice", ArbDbCardGeneral.TTypeField.Int);
        addField("IsViewPos", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWeb", ArbDbCardGeneral.TTypeField.Boolean);
        addField("CostGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("AddyGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("Addy2GUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("AccountGUID", ArbDbCardGeneral.TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFull)
    {
        // Base fields are cleared first; this override then resets the customer-specific widgets.
        super.clearRow(isFull);

        try
        {
            // Only Distribution and POS modes force a new record back to customer; other modes
            // keep the last radio choice.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            {
                radioCustomerSupplier.setChecked(false);
                radioCustomer.setChecked(true);
                radioSupplier.setChecked(false);
            }

            editPassword.setText("");
            editPhone.setText("");
            editMobile.setText("");
            editAddress.setText("");
            editAddress2.setText("");
            editLatitude.setText("");
            editLongitude.setText("");

            editEmail.setText("");
            editTaxNumber.setText("");
            // A new record takes the user's default cost centre rather than an empty one.
            editCost.setGUID(User.customize.costGUID);
            editAddy.clear();
            editAddy2.clear();
            fingerprint = "";

            checkIsViewPos.setChecked(true);
            checkIsWeb.setChecked(true);

            layoutFingerprint.setVisibility(View.GONE);

            // Index 0 is the first price in the spinner and matches the DefPrice value an unset
            // record would bind.
            spinnerDefPrice.setSelection(0);
        }
        catch (Exception ex)
        {
            Global.addError("Acc176", ex);
        }
    }

    /**
     * وضع بيانات حقول السجل الحالي في حقول النموذج لإظاهرها للمستخدم
     * @param cursor 
     */
    @Override
    public void getRecordFiled(ArbDbCursor cursor)
    {
        super.getRecordFiled(cursor);

        try
        {
            editPassword.setText(cursor.getStr("Password"));
            editPhone.setText(cursor.getStr("Phone"));
            editMobile.setText(cursor.getStr("Mobile"));
            editAddress.setText(cursor.getStr("Address"));
            editAddress2.setText(cursor.getStr("Address2"));
            editLatitude.setText(cursor.getStr("Latitude"));
            editLongitude.setText(cursor.getStr("Longitude"));
            
            fingerprint = cursor.getStr("Fingerprint");
            
            editEmail.setText(cursor.getStr("Email"));
            editTaxNumber.setText(cursor.getStr("TaxNumber"));            
            // DefPrice is stored as the spinner index, the same number addAndModifiedRowFiled
            // writes back.
            spinnerDefPrice.setSelection(cursor.getInt("DefPrice"));
            
            checkIsViewPos.setChecked(cursor.getBool("IsViewPos"));      
            checkIsWeb.setChecked(cursor.getBool("IsWeb"));            
            
            editCost.setGUID(cursor.getGuid("CostGUID"));
            editAddy.setGUID(cursor.getGuid("AddyGUID"));
            editAddy2.setGUID(cursor.getGuid("Addy2GUID"));
            
            // The balance type is not a Customers column; it is read from the linked Accounts
            // row's TypeBalance, defaulting to 0.
            String accGUID = cursor.getGuid("AccountGUID");
            // With the all-zero GUID no account row is queried and the radios keep their previous
            // state.
            if (accGUID.equals("00000000-0000-0000-0000-000000000000") == false)
            {
                int typeBalance = Global.conSync().getValueInt("Accounts", "TypeBalance", "GUID = '" + accGUID + "'", 0);
                // Value 1 checks only customer, 2 only supplier, 0 only both; any other value
                // unchecks all three.
                radioCustomerSupplier.setChecked(typeBalance == 0);
                radioCustomer.setChecked(typeBalance == 1);
                radioSupplier.setChecked(typeBalance == 2);            
            }
            if (fingerprint.equals(""))
                layoutFingerprint.setVisibility(View.GONE);
            else layoutFingerprint.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            Global.addError("Acc177", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement statement, int index)
    {
        // Continues numbering after the base class's bound parameters; with index 5 the first
        // value goes to 6, the last to 22, and 22 is returned.
        int bindIndex = index;

        try
        {
            statement.bindStr(++bindIndex, editPassword.getStr());
            statement.bindStr(++bindIndex, editPhone.getStr());
            statement.bindStr(++bindIndex, editMobile.getStr());
            statement.bindStr(++bindIndex, editAddress.getStr());
            statement.bindStr(++bindIndex, editAddress2.getStr());
            statement.bindStr(++bindIndex, editLatitude.getStr());
            statement.bindStr(++bindIndex, editLongitude.getStr());
            statement.bindStr(++bindIndex, fingerprint);

            statement.bindStr(++bindIndex, editEmail.getStr());
            statement.bindStr(++bindIndex, editTaxNumber.getStr());
            
            statement.bindInt(++bindIndex, spinnerDefPrice.getIndex());
            statement.bindBool(++bindIndex, checkIsViewPos.isChecked());
            statement.bindBool(++bindIndex, checkIsWeb.isChecked());
            
            statement.bindGuid(++bindIndex, editCost.getGUID());
            statement.bindGuid(++bindIndex, editAddy.getGUID());
            statement.bindGuid(++bindIndex, editAddy2.getGUID());
            // The account GUID is chosen from the current balance type, so changing the radio
            // changes the stored account.
            statement.bindGuid(++bindIndex, getAccountGuid(getTypeBalance()));

        }
        catch (Exception ex)
        {
            Global.addError("Acc179", ex);
        }
        // If a bind throws, the index returned is the last one bound before the failure.
        return bindIndex;
    }

    @Override
    public String getCostGUID()
    {
        // Exposes the picked cost centre to the base card.
        return editCost.getGUID();
    }
        
    /**
     * مزامنة بيانات العملاء مع الحسابات
     */
    @Override
    public void refreshData()
    {
        try
        {
            // Customers are synced against Accounts for this history entry only when startup sync
            // is enabled.
            if (Setting.isSyncStartup())
                ArbDbSyncOffline.showSyncOffline2(this, tableName, "Accounts", historyGUID);
        }
        catch (Exception ex)
        {
            Global.addError("Acc179", ex);
        }
    }
    
    /**
     * Encodes the radios as 1 customer, 2 supplier, and 0 for both or for none checked.
     */
    public int getTypeBalance()
    {
        if (radioCustomer.isChecked()) return 1;
        else if (radioSupplier.isChecked()) return 2;
        else return 0;
    }

    @Override
    public String getParentDef()
    {
        // A customer uses the user's own customer account before the global customer default, when
        // that account is not the all-zero GUID.
        if (radioCustomer.isChecked())
        {
            if (User.customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000") == false)
                return User.customize.custAccGUID;
            return Setting.parentCustomerDef;
        }
        else if (radioSupplier.isChecked())
            return Setting.parentSupplierDef;
        else return Setting.parentCustomerSupplierDef;
    }
    
    @Override
    public void setParentDef(String guid)
    {
        // The all-zero GUID is never stored as a default parent.
        if (guid.equals("00000000-0000-0000-0000-000000000000")) return;
        // Stores the chosen parent both in memory and in persisted settings under the key for the
        // current type, so the next record of that type starts there.
        if (radioCustomerSupplier.isChecked())
        {
            Setting.parentCustomerSupplierDef = guid;
            Setting.setGUID("parentCustomerSupplierDef", Setting.parentCustomerSupplierDef);
        }
        else if (radioCustomer.isChecked())
        {
            Setting.parentCustomerDef = guid;
            Setting.setStr("parentCustomerDef", Setting.parentCustomerDef);
        }
        else
        {
            Setting.parentSupplierDef = guid;
            Setting.setStr("parentSupplierDef", Setting.parentSupplierDef);
        }
    }

    @Override
    public void deforeSave()
    {
        super.deforeSave();

        try
        {
            // Empty free-text addresses take the text of the picked address, so the saved Address
            // stays filled when only the picker was used.
            if (editAddress.getStr().equals("") && editAddy.isClear() == false)
                editAddress.setText(editAddy.getStr());

            if (editAddress2.getStr().equals("") && editAddy2.isClear() == false)
                editAddress2.setText(editAddy2.getStr());
            
            String phone, mobile;
            phone = editPhone.getStr().trim();
            mobile = editMobile.getStr().trim();
            // A phone with no mobile is copied into mobile, e.g. phone "0112345678" and empty
            // mobile save both as "0112345678".
            if (phone.equals("") == false)
                if (mobile.equals("") == true)
                    editMobile.setText(phone);                        
        }
        catch (Exception ex)
        {
            Global.addError("Acc742", ex);
        }
    }

    /**
     *  التحقق من إمكانية إضافة السجل
     */
    @Override
    public boolean isCheckBeforeAdd()
    {
        try
        {
            String phone, mobile;
            phone = editPhone.getStr().trim();
            mobile = editMobile.getStr().trim();
            // Mirrors deforeSave's copy on local strings so the checks below see the mobile value
            // that will be saved.
            if (phone.equals("") == false)
                if (mobile.equals("") == true)
                    mobile = phone;

            // Phone and mobile are each checked for repeats in their own column, and only when
            // repeats are disallowed and the value is non-empty.
            if (Setting.isAllowPhoneRepeat == false && phone.equals("") == false)
                if (Global.checkField(tableName, "Phone", phone, whereField) == false)
                {
                    Global.showMes(R.string.repeater_phone);
                    return false;
                }

            if (Setting.isAllowPhoneRepeat == false && mobile.equals("") == false)
                if (Global.checkField(tableName, "Mobile", mobile, whereField) == false)
                {
                    Global.showMes(R.string.repeater_mobile);
                    return false;
                }

            // A length of 0 turns the check off; with 10, "0501234567" passes, "12345" fails, and
            // an empty value always passes.
            if (Setting.phoneLengthDef != 0)
            {
                if (phone.length() != 0 && phone.length() != Setting.phoneLengthDef)
                {
                    Global.showMes(R.string.meg_check_phone);
                    return false;
                }
                if (mobile.length() != 0 && mobile.length() != Setting.phoneLengthDef)
                {
                    Global.showMes(R.string.meg_check_mobile);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc827", ex);
        }
        // Also reached after an exception above, so a failing check falls back to the base class
        // result.
        return super.isCheckBeforeAdd();
    }

    /**
     * التحقق من إمكانية تعديل السجل الحالي
     */
    @Override
    public boolean isCheckBeforeModified()
    {
        try
        {
            String phone, mobile;
            phone = editPhone.getStr().trim();
            mobile = editMobile.getStr().trim();
            if (phone.equals("") == false)
                if (mobile.equals("") == true)
                    mobile = phone;

            // Same checks as on add, except currentGuid is also passed to checkField for the
            // record being edited.
            if (Setting.isAllowPhoneRepeat == false && phone.equals("") == false)
                if (Global.checkField(tableName, "Phone", phone, currentGuid, whereField) == false)
                {
                    Global.showMes(R.string.repeater_phone);
                    return false;
                }

            if (Setting.isAllowPhoneRepeat == false && mobile.equals("") == false)
                if (Global.checkField(tableName, "Mobile", mobile, currentGuid, whereField) == false)
                {
                    Global.showMes(R.string.repeater_mobile);
                    return false;
                }

            if (Setting.phoneLengthDef != 0)
            {
                if (phone.length() != 0 && phone.length() != Setting.phoneLengthDef)
                {
                    Global.showMes(R.string.meg_check_phone);
                    return false;
                }
                if (mobile.length() != 0 && mobile.length() != Setting.phoneLengthDef)
                {
                    Global.showMes(R.string.meg_check_mobile);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc761", ex);
        }
        return super.isCheckBeforeModified();
    }

    /**
     * استقبال المعطيات الإضافية من البطاقات الأخرى عندما يتم فتح هذه البطاقة
     * @param source نص المعطى
     */
    @Override
    public void loadExtrasName(String source)
    {
        try
        {
            // A source that converts to zero goes into the name; one that converts to a nonzero
            // number, such as "0551234567", fills both phone and mobile. "0" therefore goes to the
            // name.
            if (ArbConvert.StrToDouble(source) == 0)
                editName.setText(source);
            else
            {
                editPhone.setText(source);
                editMobile.setText(source);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc746", ex);
        }
    }
    
    /** 
     * جلب موقع الجهاز
     */
    private class location_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // A null location leaves the coordinate fields unchanged.
                ArbClass.ArbTLocation location = new ArbDbLocation().getLocation(CardCustomers.this);
                if (location != null)
                {
                    // Double.toString writes the full value, e.g. 24.7136 becomes "24.7136".
                    editLatitude.setText(Double.toString(location.lat));
                    editLongitude.setText(Double.toString(location.lon));
                }
            }
            catch (Exception ex)
            {
                Global.addError("Acc985", ex);
            }
        }
    }

    /** 
     * إظهار الموقع في جوجل ماب
     */
    private class web_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String url = "http://maps.google.com/maps?q=loc:";
            // Coordinates are appended as typed, separated by a comma; empty fields leave only the
            // comma in the query.
            url += editLatitude.getStr() + "," + editLongitude.getStr();

            ArbInternet.openURL(CardCustomers.this, url);
        }
    }

    /**
     * Clears the stored fingerprint; the change reaches the database only when the record is
     * saved, since addAndModifiedRowFiled binds this field.
     */
    private class fingerprint_clicker implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            fingerprint = "";
            layoutFingerprint.setVisibility(View.GONE);
        }
    }
}
