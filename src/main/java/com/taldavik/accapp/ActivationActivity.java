/*
 * Android screen for looking up one row of the remote activates table by ID, editing its customer,
 * user, agent, notes and reference, and writing license keys, blocks and transfers back to that
 * row. getInfoWeb reads the row into an InfoWeb; a full lookup also resets the form and the module
 * check boxes through setTypeActive. activeApplication, clickBlock, setInfo and transferActivation
 * re-read the row, pass it through checkPermissionUser and then run SQL updates on
 * ActivationOptions.conExport. getTypeActive encodes the checked modules as a hex string that goes
 * into the key and the Bills value of isWindows rows. Barcode results with request codes 56 and 57
 * drive password recovery and manual key generation.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GeneralSpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivationActivity extends ArbDbStyleActivity {

    /**
     * Message log for the current action. Click handlers reset it to the action's name, and
     * addMesActive appends one line per message below that.
     */
    private TextView textMessage;
    /**
     * ID of the activates row that lookups and updates target. transferActivation and clickUpdate
     * rewrite it to point getInfoWeb at other rows.
     */
    private ArbDBEditText editID;
    private ArbDBEditText editCustomerText;
    private ArbDBEditText editNotes;
    /**
     * Day count for daily keys. activeApplication caps it at 30 for non-admins, and manual
     * activation treats 0 as 30.
     */
    private ArbDBEditTotal editDay;
    /**
     * Reference number written to the Reference column, where "00000" clears the column.
     * bill_click also uses it to find a bill.
     */
    private ArbDBEditText editNumber;
    private CustomersEdit editCustomers;
    private GeneralSpinner spinnerAgent;
    private TextView textSystem;
    private UsersEdit editUsers;
    /**
     * The module boxes follow the bit order getTypeActive builds. For non-isWindows rows this box
     * is the one shown, and it must be checked before a key is issued.
     */
    private CheckBox checkReadOnly;
    private CheckBox checkAccounting;
    private CheckBox checkPOS;
    private CheckBox checkHR;
    private CheckBox checkManufacture;
    private CheckBox checkDistributions;
    private CheckBox checkSubscriptions;
    private CheckBox checkEMR;
    private CheckBox checkShopping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_main);
        try {
            // The activation panel starts hidden; openConnectionWeb shows it once the security
            // check passes and the export connection exists.
            findViewById(R.id.layoutActive).setVisibility(View.GONE);
            // Without an export connection a non-admin has nothing to work on, so the screen asks
            // for settings and finishes. finish() does not stop this method, so the view setup
            // below still runs.
            if ((ActivationOptions.conExport == null) && (!ActivationOptions.isAdminAll)) {
                errorSettingClose();
            }

            Global.setLayoutLang(ActivationActivity.this, R.id.layout_main);
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new close_click());

            textMessage = (TextView) findViewById(R.id.textMessage);

            editID = (ArbDBEditText) findViewById(R.id.editID);
            editCustomerText = (ArbDBEditText) findViewById(R.id.editCustomerText);
            editNotes = (ArbDBEditText) findViewById(R.id.editNotes);
            editDay = (ArbDBEditTotal) findViewById(R.id.editDay);
            editNumber = (ArbDBEditText) findViewById(R.id.editNumber);
            // Starts empty so that an ID passed in the intent is the one value loaded.
            editID.setText("");
            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            // The customer picker shows its selection in this label.
            editCustomers.textViewID = (TextView) findViewById(R.id.textCustomers);
            editCustomers.execute(this);
            spinnerAgent = (GeneralSpinner) findViewById(R.id.spinnerAgent);
            spinnerAgent.execute(this, ActivationOptions.itemsAgent);
            textSystem = (TextView) findViewById(R.id.textSystem);
            editUsers = (UsersEdit) findViewById(R.id.editUsers);
            editUsers.execute(this);

            checkReadOnly = (CheckBox) findViewById(R.id.checkReadOnly);
            checkAccounting = (CheckBox) findViewById(R.id.checkAccounting);
            checkPOS = (CheckBox) findViewById(R.id.checkPOS);
            checkHR = (CheckBox) findViewById(R.id.checkHR);
            checkManufacture = (CheckBox) findViewById(R.id.checkManufacture);
            checkDistributions = (CheckBox) findViewById(R.id.checkDistributions);
            checkSubscriptions = (CheckBox) findViewById(R.id.checkSubscriptions);
            checkEMR = (CheckBox) findViewById(R.id.checkEMR);
            checkShopping = (CheckBox) findViewById(R.id.checkShopping);


            if (ActivationOptions.isSecurity(ActivationActivity.this)) {
                openConnectionWeb();
            }


            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(ActivationOptions.countryMain + " Version: " + ArbGlobal.getVersionName(this));
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            Global.setColorLayout(this, R.id.layout_main, true);
            gravityTextView(R.id.layoutActive);

            ArbDbButton buttonWritingInfo = (ArbDbButton) findViewById(R.id.buttonWritingInfo);
            // A short press saves the descriptive fields through setInfo. A long press shows the
            // delete panel to admins.
            buttonWritingInfo.setOnClickListener(new button_info());
            buttonWritingInfo.setOnLongClickListener(new button_delete_long());

            ArbDbButton buttonMenual = (ArbDbButton) findViewById(R.id.buttonMenual);
            // A short press scans a barcode with request code 57 for manual activation. A long
            // press opens the manual ID dialog, which is limited to admins.
            buttonMenual.setOnClickListener(new menual_info());
            buttonMenual.setOnLongClickListener(new button_menual_long());

            TextView textNumber = (TextView) findViewById(R.id.textNumber);
            textNumber.setTypeface(textNumber.getTypeface(), Typeface.BOLD);
            // Tapping the number label opens the bill that matches the reference number or the
            // selected customer.
            textNumber.setOnClickListener(new bill_click());

            // Admins get the agent picker and the EMR box. Non-admins outside Turkey cannot edit
            // the reference number.
            if (ActivationOptions.isAdminAll) {
                findViewById(R.id.layoutAgent).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutEMR).setVisibility(View.VISIBLE);
            } else {
                if (!ActivationOptions.countryMain.equals("Turkey")) {
                    editNumber.setReadOnly();
                }
            }

            if (ActivationOptions.isAdminAll ||
                    ActivationOptions.countryMain.equals("Turkey") ||
                    ActivationOptions.countryMain.equals("Saudi Arabia")) {
                findViewById(R.id.buttonPasswordRecovery).setVisibility(View.VISIBLE);
            }


            textSystem.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            textSystem.setGravity(Gravity.CENTER);


        } catch (Exception err) {
            // A failure anywhere in setup is logged and closes the screen, because later handlers
            // rely on these views.
            Global.addError("Acc866", err);
            errorSettingClose();
        }

        try {
            // An "ID" extra greater than zero preloads that row with a full lookup. Errors in this
            // block are swallowed.
            if (getIntent().getExtras() != null) {
                int id = getIntent().getExtras().getInt("ID");
                if (id > 0) {
                    editID.setInt(id);
                    getInfoWeb(true);
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Shows the settings message before closing. Errors are logged, not thrown, so callers in
     * onCreate keep running.
     */
    @Override
    public void errorSettingClose() {
        try {
            Global.showMes(R.string.mes_please_check_the_settings);
            finish();
        } catch (Exception err) {
            Global.addError("Acc866", err);
        }
    }

    private void openConnectionWeb() {
        if (ActivationOptions.conExport != null) {
            findViewById(R.id.layoutActive).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the UI thread, so worker code can call it. The message is shown through showMes,
     * appended to the log in its translated form via getLang, and recorded by Global.addMes.
     */
    public void addMesActive(final String m) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    showMes(m);
                    textMessage.setText(textMessage.getText().toString() + "\n" + getLang(m));
                    Global.addMes(m);
                } catch (Exception err) {
                    Global.addError("Acc866", err);
                }
            }
        });
    }

    /**
     * Loads the activates row for editID into a new InfoWeb. It returns null when the ID is blank
     * or 0, when no row matches, or on any exception. With isInfo false it fills only the editors
     * that are empty, so the operator's edits survive and isFull stays false. With isInfo true it
     * overwrites the form from the row, runs updateCountry, and uses setTypeActive to set the
     * check boxes and isFull.
     */
    public InfoWeb getInfoWeb(boolean isInfo) {
        ArbDbCursor con = null;
        try {
            InfoWeb infoWeb = new InfoWeb();
            if (isInfo) {
                // Clearing these before the read lets the fill-if-empty block below refill them
                // from the row.
                editCustomers.setGUID("00000000-0000-0000-0000-000000000000");
                editCustomerText.setText("");
                editNotes.setText("");
            }
            if (editID.getStr().trim().equals("")) {
                addMesActive("ID: Error");
                return null;
            }
            int id = editID.getInt();
            if (id == 0) {
                addMesActive("ID: Error");
                return null;
            }
            String sql = " select ID, Date, DateKey, IMEI, IMEI2, Bills," +
                    " Agent, Country, Customer, Name, AppID, Reference," +
                    " CustomerGUID, UserGUID, Notes, Address, IsBlock, IsBlockFull, CountryRegister" +
                    " from activates " +
                    " where (ID = " + id + ") ";
            con = ActivationOptions.conExport.rawQuery(sql);
            // A matching row exists when the cursor is not already past its end.
            if (!con.isAfterLast()) {
                addMesActive("Get Info: " + con.getStr("ID"));
                addMesActive("Join Date: " + con.getDate("Date", false));
                addMesActive("Activation date: " + con.getDate("DateKey", false));
                infoWeb.id = con.getInt("ID");
                infoWeb.imei = con.getStr("IMEI");
                infoWeb.imei2 = con.getStr("IMEI2");
                infoWeb.bill = con.getStr("Bills");
                infoWeb.countryWeb = con.getStr("Country");
                infoWeb.countryRegister = con.getStr("CountryRegister");
                infoWeb.agent = con.getStr("Agent");
                infoWeb.appID = con.getStr("AppID");
                infoWeb.ip = con.getStr("Address");
                // Either flag counts as blocked. The update statements elsewhere also require both
                // columns to be 0.
                infoWeb.isBlock = con.getBool("IsBlock") || con.getBool("IsBlockFull");
                infoWeb.reference = con.getStr("Reference");

                String CustomerGUID = con.getGuid("CustomerGUID");
                String UserGUID = con.getGuid("UserGUID");
                infoWeb.isWindows = infoWeb.appID.equals("com.taldavik.windows");
                if (infoWeb.isBlock) {
                    addMesActive("Block: " + Integer.toString(infoWeb.id));
                }
                // Strips the prefixes activeApplication writes. A full isWindows bill
                // "full_V2_b80000" becomes "b80000", and a daily one becomes the hex code followed
                // by the expiry date.
                infoWeb.bill = infoWeb.bill.replace("full_", "");
                infoWeb.bill = infoWeb.bill.replace("V2_", "");

                if (infoWeb.isWindows) {
                    infoWeb.text = getLang(R.string.windows);
                } else {
                    infoWeb.text = ActivationOptions.getAndroidText(infoWeb.appID);
                }

                // Only empty editors are filled here, so values the operator already typed or
                // picked are kept.
                if (editCustomers.isClear()) {
                    editCustomers.setGUID(CustomerGUID);
                }
                if (editUsers.isClear()) {
                    editUsers.setGUID(UserGUID);
                }
                if (editCustomerText.getStr().equals("")) {
                    if (!con.getStr("Customer").equals("")) {
                        editCustomerText.setText(con.getStr("Customer"));
                    } else {
                        editCustomerText.setText(con.getStr("Name"));
                    }
                }
                if (editNotes.getStr().equals("")) {
                    editNotes.setText(con.getStr("Notes"));
                }
                // A blank reference editor takes the stored reference, but an empty stored
                // reference is not copied over.
                if ((editNumber.getStr().equals("")) && (!infoWeb.reference.equals(""))) {
                    editNumber.setText(infoWeb.reference);
                }

                // A full lookup replaces every editor with the row's values, including fields the
                // operator has edited.
                if (isInfo) {
                    editCustomers.setGUID(CustomerGUID);
                    editUsers.setGUID(UserGUID);
                    if (!con.getStr("Customer").equals("")) {
                        editCustomerText.setText(con.getStr("Customer"));
                    } else {
                        editCustomerText.setText(con.getStr("Name"));
                    }
                    // May query a web service and write the result back to the row's Country
                    // column.
                    infoWeb.countryWeb = updateCountry(infoWeb);
                    editNumber.setText(infoWeb.reference);
                    spinnerAgent.setGUID(con.getStr("Agent"));
                    editNotes.setText(con.getStr("Notes"));
                    // Resets the module boxes from the stored bill and reports whether the row
                    // holds a full (non-daily) activation.
                    infoWeb.isFull = setTypeActive(infoWeb);

                    if (ActivationOptions.isAdminAll) {
                        addMesActive(con.getStr("IMEI2"));
                    }
                }
                return infoWeb;
            } else {
                textSystem.setText("Not Found: " + id);
                addMesActive("Not Found");
            }
        } catch (Exception err) {
            Global.addError("Acc866", err);
        }
        return null;
    }

    public void clickGetInfo(View view) {
        textMessage.setText("Get Info");
        getInfoWeb(true);
    }

    /**
     * Asks for confirmation before a full activation, in Arabic when indexLangUser is 1 and in
     * English otherwise. Only the OK button reaches activeApplication(true).
     */
    public void clickFull(View view) {
        textMessage.setText("Full");
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivationActivity.this);
        if (Setting.indexLangUser == 1) {
            builder.setMessage("هل أنت متأكد أنك تريد تنشيط النسخة الكاملة؟");
        } else {
            builder.setMessage("Are you sure you want to activate the full version?");
        }
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.acc_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activeApplication(true);
                    }
                });
        builder.setNegativeButton(
                R.string.acc_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void clickDay(View view) {
        textMessage.setText("Day");
        activeApplication(false);
    }

    /**
     * Issues a full or daily key for the row in editID and returns true when the update statement
     * reports success. The steps run in a fixed order: validate the day count, re-read the row
     * without overwriting edits, encode the boxes, check the customer, check permission, apply the
     * rule on changing the type, build the key, then write it.
     */
    private boolean activeApplication(boolean isFull) {
        try {
            String bill = "";
            String key = "";
            int day = editDay.getInt();

            // Non-admins are capped at 30 days, so an entry of 45 is rewritten to 30. Admins can
            // enter any positive count.
            if (day > 30 && !ActivationOptions.isAdminAll) {
                editDay.setText("30");
                day = 30;
            }
            // The day count matters only for daily keys. A full activation with 0 days passes this
            // check.
            if (day <= 0 && !isFull) {
                addMesActive("Day: Error");
                return false;
            }

            // Uses getInfoWeb(false) so that the customer, notes and boxes the operator set are
            // not replaced by the stored row.
            InfoWeb infoWeb = getInfoWeb(false);
            if (infoWeb == null) {
                addMesActive("ID: Error Server");
                return false;
            }

            // isDay is the opposite of isFull, so daily keys carry the day bit. An empty result
            // means the boxes form an invalid combination.
            String binary = getTypeActive(infoWeb, !isFull);
            if (binary.equals("")) {
                if (Setting.indexLangUser == 1) {
                    addMesActive("يرجى التحقق من مربعات التنشيط");
                } else {
                    addMesActive("Please check the activation boxes");
                }
                return false;
            }

            String customer_guid, user_guid, customer_name, notes;
            customer_guid = editCustomers.getGUID();
            user_guid = editUsers.getGUID();
            // A full key needs a registered customer. A daily key can go ahead with just a typed
            // name.
            if ((isFull) && (customer_guid.equals("00000000-0000-0000-0000-000000000000"))) {
                addMesActive("Customer: Not Register");
                return false;
            }
            // With no user picked, the row is assigned to the logged-in user.
            if ((user_guid.equals("00000000-0000-0000-0000-000000000000"))) {
                user_guid = Global.userGUID;
            }
            customer_name = editCustomerText.getStr().trim();
            notes = editNotes.getStr().trim();
            // With the name box empty, the selected customer's display text is used as the name.
            if ((customer_name.equals("")) && (!customer_guid.equals("00000000-0000-0000-0000-000000000000"))) {
                customer_name = editCustomers.getStr();
            }
            if ((customer_name.equals(""))) {
                addMesActive("Customer: Not Found");
                return false;
            }

            if (!checkPermissionUser(infoWeb)) {
                return false;
            }

            // Non-admins can issue daily keys only to rows whose current bill is google or demo,
            // or contains 2020, 2021 or 2022. Rows with other bills, such as an existing full key,
            // are refused.
            if ((!isFull) &&
                    (!ActivationOptions.isAdminAll) &&
                    (!infoWeb.bill.equals("google")) &&
                    (!infoWeb.bill.equals("demo")) &&
                    (!infoWeb.bill.contains("2020")) &&
                    (!infoWeb.bill.contains("2021")) &&
                    (!infoWeb.bill.contains("2022"))
            ) {
                addMesActive("You do not have permission to change the activation type");
                addMesActive("Type: " + infoWeb.bill);
                return false;
            }

            String billToKey, msgActive;
            // Full isWindows example: with boxes that encode to "b80000", the key is "V2_b80000"
            // followed by getKey of imei plus "V2_b80000", and Bills becomes "full_V2_b80000".
            // Non-isWindows full keys depend on the IMEI alone, and Bills is set to "full".
            if (isFull) {
                if (infoWeb.isWindows) {
                    key = "V2_" + binary + ArbDbSecurity.getKey(infoWeb.imei + "V2_" + binary);
                    bill = "full" + "_" + "V2_" + binary;
                    msgActive = ActivationOptions.getWinActiveText(ActivationOptions.getActiveWin(ActivationOptions.HexToBinary(binary)), false);
                } else {
                    key = ArbDbSecurity.getKey(infoWeb.imei);
                    bill = "full";
                    msgActive = bill;
                }
            } else {
                // Daily keys expire on today's date in yyyy-MM-dd format plus day days. That
                // expiry string is bound into the key and stored as the bill, after the V2_ hex
                // code for isWindows rows.
                Date d = new Date();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                billToKey = format.format(d);
                billToKey = ArbDateTime.incDay(billToKey, day);
                if (infoWeb.isWindows) {
                    key = "V2_" + binary + ArbDbSecurity.getKeyBill(infoWeb.imei + "V2_" + binary, billToKey);
                    bill = "V2_" + binary + billToKey;
                    msgActive = billToKey;
                } else {
                    key = ArbDbSecurity.getKeyBill(infoWeb.imei, billToKey);
                    bill = billToKey;
                    msgActive = bill;
                }
            }
            if (key.equals("")) {
                addMesActive("Key: Error");
                return false;
            }

            // A non-admin stamps the row with their own agent. Admins choose an agent from the
            // spinner.
            String agent = ActivationOptions.agentMain;
            if (ActivationOptions.isAdminAll) {
                agent = spinnerAgent.getGUID();
            }

            String reference = editNumber.getStr().trim();
            String sqlReference = "";
            // A blank reference leaves the column alone, and "00000" writes an empty reference.
            if (!reference.equals("")) {
                if (reference.equals("00000")) {
                    reference = "";
                }
                sqlReference = " Reference = '" + reference.replace("'", "''") + "' , ";
            }

            // Besides the key, this clears the device-change fields and stamps DateKey with the
            // current time. The blocked filters in the where clause leave blocked rows untouched.
            String sql = " update activates set " +
                    " Key1 = '" + key + "' , " +
                    " Bills = '" + bill + "' , " +
                    " Customer = '" + customer_name.replace("'", "''") + "' , " +
                    " Notes = '" + notes.replace("'", "''") + "' , " +
                    " CustomerGUID = '" + customer_guid.replace("'", "''") + "' , " +
                    " UserGUID = '" + user_guid.replace("'", "''") + "' , " +
                    " Agent = '" + agent.replace("'", "''") + "' , " +
                    " Country = '" + infoWeb.countryWeb.replace("'", "''") + "' , " +
                    " IsBlock = 0, " +
                    " ChangeDevice = 0, " +
                    " imei_old = '', " +
                    sqlReference +
                    " DateKey = '" + ArbSQLGlobal.getDateNow() + "' " +
                    " where (ID = " + Integer.toString(infoWeb.id) + ")" +
                    " and (IsBlock = 0) " +
                    " and (IsBlockFull = 0)";
            if (ActivationOptions.conExport.execute(sql)) {
                addMesActive("Active: " + msgActive);
                return true;
            }
        } catch (Exception err) {
            Global.addError("Acc866", err);
        }
        return false;
    }

    /**
     * Sets IsBlock on the row after the permission check. It does not check whether the row is
     * already blocked.
     */
    public void clickBlock(View view) {
        textMessage.setText("Block");
        try {
            InfoWeb infoWeb = getInfoWeb(false);
            if (infoWeb == null) {
                addMesActive("ID: Error Server");
                return;
            }
            if (!checkPermissionUser(infoWeb)) {
                return;
            }

            String id = Integer.toString(infoWeb.id);
            String sql = " update activates set " +
                    " IsBlock = 1 " +
                    " where (ID = " + Integer.toString(infoWeb.id) + ") ";
            if (ActivationOptions.conExport.execute(sql)) {
                addMesActive("Block: OK " + Integer.toString(infoWeb.id));
            }
        } catch (Exception err) {
            Global.addError("Acc646", err);
        }
    }

    public void clickTransferActivation(View view) {
        // A full lookup of the source row loads its modules and customer into the form.
        // transferActivation later reuses them for the target row.
        InfoWeb infoWeb = getInfoWeb(true);
        if (infoWeb == null) {
            addMesActive("Error: ID: Error Server");
            return;
        }
        if (!checkPermissionUser(infoWeb)) {
            return;
        }
        // Only a full, unblocked activation can be moved.
        if (!infoWeb.isFull) {
            addMesActive("Error: Not Full Active");
            return;
        }
        if (infoWeb.isBlock) {
            addMesActive("Error: Block " + infoWeb.id);
            return;
        }


        final InfoWeb infoFinal = infoWeb;
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivationActivity.this);
        alert.setTitle(getLang(R.string.transfer_activation));
        alert.setMessage("ID New");
        alert.setCancelable(false);
        final EditText editText = new EditText(ActivationActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        editText.setLayoutParams(lp);
        editText.setText("");
        alert.setView(editText);
        alert.setPositiveButton(getLang(R.string.arb_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String valueID = editText.getText().toString();
                // transferActivation ignores a target ID of 0.
                transferActivation(infoFinal, ArbConvert.StrToInt(valueID));
            }
        });
        alert.setNegativeButton(getLang(R.string.arb_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * Moves a full activation from infoWebOld to the row newID and then blocks the old row. The
     * target must pass the permission check, share the old row's isWindows flag and appID, and be
     * neither blocked nor already full.
     */
    public void transferActivation(final InfoWeb infoWebOld, int newID) {
        if (infoWebOld.id == 0) {
            return;
        }
        if (newID == 0) {
            return;
        }
        editID.setText(Integer.toString(newID));
        InfoWeb infoWeb = getInfoWeb(true);
        if (infoWeb == null) {
            addMesActive("ID: Error Server");
            return;
        }
        if (!checkPermissionUser(infoWeb)) {
            return;
        }
        // Non-admins are refused only when both the country and the agent differ from the old row.
        // A match on either one is enough.
        if ((!ActivationOptions.isAdminAll) &&
                (!infoWeb.countryWeb.equals(infoWebOld.countryWeb)) &&
                (!infoWeb.agent.equals(infoWebOld.agent))) {
            addMesActive("You do not have permission");
            return;
        }
        if (infoWeb.isWindows != infoWebOld.isWindows) {
            addMesActive("Error: Not Type Windows");
            return;
        }
        if (!infoWeb.appID.equals(infoWebOld.appID)) {
            addMesActive("Error: Not Type: " + infoWeb.appID);
            return;
        }
        if (infoWeb.isBlock) {
            addMesActive("Error: Block " + infoWeb.id);
            return;
        }
        if (infoWeb.isFull) {
            addMesActive("Error: Is Full: " + infoWeb.id);
            return;
        }
        // Reloads the old row in full so the form holds its boxes and customer. It then points at
        // the new row without overwriting, so activeApplication(true) copies the old settings onto
        // the new ID.
        editID.setText(Integer.toString(infoWebOld.id));
        getInfoWeb(true);
        editID.setText(Integer.toString(infoWeb.id));
        getInfoWeb(false);
        // The old row is blocked only after the new key was written. If the block statement fails,
        // both rows stay active.
        if (activeApplication(true)) {
            String sql = " update activates set " +
                    " IsBlock = 1 " +
                    " where (ID = " + Integer.toString(infoWebOld.id) + ") ";
            if (ActivationOptions.conExport.execute(sql)) {
                addMesActive("Active: " + Integer.toString(infoWeb.id));
                addMesActive("Block: " + Integer.toString(infoWebOld.id));
            }
        }
    }

    /**
     * Batch-converts keyed, unblocked rows with version 21.2.x, the isWindows app ID and a legacy
     * bill name to the V2 hex format. Each row's legacy name is mapped back to module boxes and
     * then re-encoded.
     */
    public void clickUpdate(View view) {
        textMessage.setText("Update");
        ArbDbCursor con = null;
        try {
            try {
                String version = "21.2.%";
                String appID = "com.taldavik.windows";
                // Legacy bill names accepted: full, acc, accpos, pos and server. Anything else is
                // left for manual handling.
                String conditions = " and IsBlock = 0 and IsBlockFull = 0 and Key1 <> ''  and (Bills = 'full' or Bills = 'acc' or Bills = 'accpos' or Bills = 'pos' or Bills = 'server') ";
                final String sql = " select ID, Bills, IMEI, Key1 from activates " +
                        " where Version like '" + version + "' " +
                        " and AppID = '" + appID + "' " +
                        conditions;
                con = ActivationOptions.conExport.rawQuery(sql);
                con.moveToFirst();
                while (!con.isAfterLast()) {
                    int id = con.getInt("ID");
                    String bill = con.getStr("Bills");
                    editID.setText(Integer.toString(id));
                    InfoWeb infoWeb = getInfoWeb(true);
                    if (infoWeb != null) {
                        // getInfoWeb(true) has just set the boxes from the stored bill, so they
                        // are cleared here before the legacy mapping below sets them.
                        checkReadOnly.setChecked(false);
                        checkAccounting.setChecked(false);
                        checkPOS.setChecked(false);
                        checkHR.setChecked(false);
                        checkManufacture.setChecked(false);
                        checkDistributions.setChecked(false);
                        checkSubscriptions.setChecked(false);
                        checkEMR.setChecked(false);
                        checkShopping.setChecked(false);
                        addMesActive(bill + ": " + id);
                        // Each mapping checks Accounting or POS, and HR, Manufacture and
                        // Distributions appear only with Accounting, so getTypeActive's isWindows
                        // rules pass. Example: "acc" with only Accounting checked and isDay false
                        // encodes as "900000", and Bills becomes "full_V2_900000".
                        if (bill.equals("full")) {
                            checkAccounting.setChecked(true);
                            checkPOS.setChecked(true);
                            checkHR.setChecked(true);
                            checkManufacture.setChecked(true);
                            checkDistributions.setChecked(true);
                        } else if (bill.equals("pos")) {
                            checkPOS.setChecked(true);
                        } else if (bill.equals("acc")) {
                            checkAccounting.setChecked(true);
                        } else if (bill.equals("accpos")) {
                            checkAccounting.setChecked(true);
                            checkPOS.setChecked(true);
                        } else if (bill.equals("server")) {
                            checkReadOnly.setChecked(true);
                            checkAccounting.setChecked(true);
                            checkPOS.setChecked(true);
                            checkHR.setChecked(true);
                            checkManufacture.setChecked(true);
                            checkDistributions.setChecked(true);
                        }

                        String binary = getTypeActive(infoWeb, false);
                        if (!binary.equals("")) {
                            String key = "V2_" + binary + ArbDbSecurity.getKey(infoWeb.imei + "V2_" + binary);
                            bill = "full" + "_" + "V2_" + binary;
                            if (!key.equals("")) {
                                String sqlUpdate = " update activates set " +
                                        " Key1 = '" + key + "' , " +
                                        "Bills = '" + bill + "' " +
                                        " where (ID = " + Integer.toString(infoWeb.id) + ") " +
                                        " and (IsBlock = 0) " +
                                        " and (IsBlockFull = 0) ";
                                if (ActivationOptions.conExport.execute(sqlUpdate)) {
                                    addMesActive("Active: " + infoWeb.id);
                                }
                            }
                        }
                    }
                    // Runs whether or not this row was converted, so one failed row does not stop
                    // the loop. The finally block closes the cursor even when an exception ends
                    // the loop.
                    con.moveToNext();
                }
            } finally {
                if (con != null) {
                    con.close();
                }
            }
        } catch (Exception err) {
            Global.addError("Acc646", err);
        }
    }

    /**
     * Saves the descriptive fields (user, notes, agent, customer and optional reference) without
     * issuing a key. getInfoWeb(false) keeps the operator's edits.
     */
    private void setInfo() {
        try {
            addMesActive("set Info");
            InfoWeb infoWeb = getInfoWeb(false);
            if (infoWeb == null) {
                addMesActive("ID: Error Server");
                return;
            }

            // The encoded value is not stored here, but an invalid box combination still stops the
            // save.
            String binary = getTypeActive(infoWeb, true);
            if (binary.equals("")) {
                if (Setting.indexLangUser == 1) {
                    addMesActive("يرجى التحقق من مربعات التنشيط");
                } else {
                    addMesActive("Please check the activation boxes");
                }
                return;
            }

            String customer_guid, user_guid, customer_name, notes, reference;
            customer_guid = editCustomers.getGUID();
            user_guid = editUsers.getGUID();
            customer_name = editCustomerText.getStr().trim();
            notes = editNotes.getStr().trim();
            reference = editNumber.getStr().trim();
            if ((customer_name.equals("")) && (!customer_guid.equals("00000000-0000-0000-0000-000000000000"))) {
                customer_name = editCustomers.getStr();
            }
            if ((user_guid.equals("00000000-0000-0000-0000-000000000000"))) {
                user_guid = Global.userGUID;
            }

            if (!checkPermissionUser(infoWeb)) {
                return;
            }

            String agent = ActivationOptions.agentMain;
            if (ActivationOptions.isAdminAll) {
                agent = spinnerAgent.getGUID();
            }

            // With no customer name from either the text box or the picker, nothing is written and
            // no message is shown.
            if (!customer_name.equals("")) {
                String sql = " update activates set " +
                        " UserGUID = '" + user_guid.replace("'", "''") + "' , " +
                        " Notes = '" + notes.replace("'", "''") + "' , " +
                        " Agent = '" + agent.replace("'", "''") + "' , " +
                        " Customer = '" + customer_name.replace("'", "''") + "' , " +
                        " CustomerGUID = '" + customer_guid.replace("'", "''") + "' ";

                if (!reference.equals("")) {
                    if (reference.equals("00000")) {
                        reference = "";
                    }
                    sql += ", Reference = '" + reference.replace("'", "''") + "'";
                }
                sql += " where (ID = " + Integer.toString(infoWeb.id) + ")" +
                        " and (IsBlock = 0) " +
                        " and (IsBlockFull = 0)";

                if (ActivationOptions.conExport.execute(sql)) {
                    addMesActive("Info: Success");
                }
            }
        } catch (Exception err) {
            Global.addError("Acc866", err);
        }
    }

    /**
     * Admins always pass. A non-admin is refused when the row belongs to another non-empty agent
     * or has no country. They are also refused when neither the row's country nor its registration
     * country matches theirs, unless they are the row's agent. Example: with an empty agent and
     * countries that do not match, the row is refused.
     */
    private boolean checkPermissionUser(InfoWeb infoWeb) {
        if (!ActivationOptions.isAdminAll) {
            if ((!ActivationOptions.agentMain.equals(infoWeb.agent)) &&
                    (!infoWeb.agent.equals(""))) {
                addMesActive("You do not have permission");
                addMesActive("Agent: " + infoWeb.agent);
                return false;
            }
            if (infoWeb.countryWeb.equals("")) {
                addMesActive("You do not have permission");
                addMesActive("Country: Not Found");
                return false;
            } else if ((!ActivationOptions.countryMain.equals(infoWeb.countryWeb)) &&
                    (!ActivationOptions.countryMain.equals(infoWeb.countryRegister)) &&
                    (!ActivationOptions.agentMain.equals(infoWeb.agent))) {
                addMesActive("You do not have permission");
                addMesActive("Country: " + infoWeb.countryWeb);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored country unless the row has an IP address, its country is blank or "Not
     * Found", and it does not belong to the operator's agent. In that case the IP is looked up
     * over HTTP, and a non-blank answer is trimmed and saved to the row.
     */
    private String updateCountry(InfoWeb infoWeb) {
        if (infoWeb.ip.equals("")) {
            return infoWeb.countryWeb;
        }
        if (((infoWeb.countryWeb.equals("")) || (infoWeb.countryWeb.equals("Not Found"))) &&
                (!ActivationOptions.agentMain.equals(infoWeb.agent))) {
            final String url = "http://activation-service.example/activates/get_country.php?ip=" + infoWeb.ip;
            String text = ArbInternet.getURL(url, "", 30000, false);
            if (!text.trim().equals("")) {
                infoWeb.countryWeb = text.trim();
                String sql = " update activates set Country = '" + infoWeb.countryWeb.replace("'", "''") + "' where (ID = " + infoWeb.id + ") ";
                if (ActivationOptions.conExport.execute(sql)) {
                    addMesActive("Update Country: " + infoWeb.countryWeb);
                }
            }
        }
        return infoWeb.countryWeb;
    }

    /**
     * Reads the string as base 2 and returns it in lowercase base 16 without leading zeros. A
     * 24-character string that starts with 1 therefore gives six digits, so
     * "100100000000000000000000" becomes "900000". A parse failure returns "", which callers treat
     * as invalid boxes.
     */
    private String BinaryToHex(String binary) {
        try {
            return Integer.toString(Integer.parseInt(binary, 2), 16);
        } catch (Exception err) {
            return "";
        }
    }

    /**
     * Returns "" for invalid box combinations. An isWindows row needs Accounting or POS, and on
     * those rows HR, Manufacture and Distributions each require Accounting. Any other row needs
     * the read-only box, which is its activation box. Otherwise it returns the hex string of the
     * flags.
     */
    private String getTypeActive(InfoWeb infoWeb, boolean isDay) {
        if ((infoWeb.isWindows) && (!checkAccounting.isChecked()) && (!checkPOS.isChecked())) {
            return "";
        }
        if ((!infoWeb.isWindows) && (!checkReadOnly.isChecked())) {
            return "";
        }
        if (infoWeb.isWindows) {
            if ((checkHR.isChecked()) && (!checkAccounting.isChecked())) {
                return "";
            }
            if ((checkManufacture.isChecked()) && (!checkAccounting.isChecked())) {
                return "";
            }
            if ((checkDistributions.isChecked()) && (!checkAccounting.isChecked())) {
                return "";
            }
        }

        // Leading 1, day flag, then one bit per module, padded to 24 bits and sent as hex
        String str;
        str = "1";
        str += ArbConvert.BoolToSql(isDay);
        str += ArbConvert.BoolToSql(checkReadOnly.isChecked());
        str += ArbConvert.BoolToSql(checkAccounting.isChecked());
        str += ArbConvert.BoolToSql(checkPOS.isChecked());
        str += ArbConvert.BoolToSql(checkHR.isChecked());
        str += ArbConvert.BoolToSql(checkManufacture.isChecked());
        str += ArbConvert.BoolToSql(checkDistributions.isChecked());
        str += ArbConvert.BoolToSql(checkSubscriptions.isChecked());
        str += ArbConvert.BoolToSql(checkEMR.isChecked());
        str += ArbConvert.BoolToSql(checkShopping.isChecked());
        // Padding to 24 bits keeps the layout fixed. Example: day bit 0 with read-only, Accounting
        // and POS checked gives 10111 plus 19 zeros, which is "b80000".
        while (str.length() < 24) {
            str += "0";
        }
        return BinaryToHex(str);
    }

    /**
     * Relabels the first box, derives a 24-bit module string from the stored bill, sets the boxes
     * through ActivationOptions.getActiveWin, and shows only the module rows that apply. It
     * returns true only for a non-trial bill whose decoded value has no day flag.
     */
    private boolean setTypeActive(InfoWeb infoWeb) {
        boolean isDay = false;
        boolean isFull = false;

        Global.addMes("setTypeActive: " + infoWeb.bill);

        if (infoWeb.isWindows) {
            checkReadOnly.setText(getLang(R.string.read_only_version));
        } else {
            checkReadOnly.setText(getLang(R.string.active) + " " + infoWeb.text);
        }

        String str;
        // google, demo and empty bills are trials. "10000000" leaves every module box unchecked,
        // and the trial text is shown.
        if (infoWeb.bill.equals("google") ||
                (infoWeb.bill.equals("demo")) ||
                (infoWeb.bill.equals(""))) {
            isDay = true;
            str = "10000000";
        } else {
            if (infoWeb.isWindows) {
                str = ActivationOptions.billToBinary(infoWeb.bill);
            } else {
                // In the bit order getTypeActive builds, "11111100" marks a daily key with the
                // read-only, Accounting, POS and HR bits set. "10111100" is the same set of
                // modules without the day flag.
                if ((infoWeb.bill.contains("2020"))
                        || (infoWeb.bill.contains("2021"))
                        || (infoWeb.bill.contains("2022"))) {
                    str = "11111100";
                } else {
                    str = "10111100";
                }
            }
        }
        while (str.length() < 24) {
            str += "0";
        }
        Global.addMes("binaryStr: " + str);

        ActivationOptions.ActiveWin activeWin = ActivationOptions.getActiveWin(str);
        checkReadOnly.setChecked(activeWin.isReadOnly);
        checkAccounting.setChecked(activeWin.isAccounting);
        checkPOS.setChecked(activeWin.isPOS);
        checkHR.setChecked(activeWin.isHR);
        checkManufacture.setChecked(activeWin.isManufacture);
        checkDistributions.setChecked(activeWin.isDistributions);
        checkSubscriptions.setChecked(activeWin.isSubscriptions);
        checkEMR.setChecked(activeWin.isEMR);
        checkShopping.setChecked(activeWin.isShopping);

        int visibility;
        if (infoWeb.isWindows) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        // Module rows are shown only for isWindows rows. Others see just the single activation
        // box.
        findViewById(R.id.layoutAccounting).setVisibility(visibility);
        findViewById(R.id.layoutPOS).setVisibility(visibility);
        findViewById(R.id.layoutHR).setVisibility(visibility);
        findViewById(R.id.layoutManufacture).setVisibility(visibility);
        findViewById(R.id.layoutDistributions).setVisibility(visibility);
        findViewById(R.id.layoutSubscriptions).setVisibility(visibility);
        findViewById(R.id.layoutShopping).setVisibility(visibility);
        // The EMR row is hidden or shown here only for admins, who are the only users that see it
        // at startup.
        if (ActivationOptions.isAdminAll) {
            findViewById(R.id.layoutEMR).setVisibility(visibility);
        }

        if (isDay) {
            textSystem.setText(infoWeb.text + "\n" + getLang(R.string.trial_version));
        } else {
            if (activeWin.isDay) {
                isFull = false;
                textSystem.setText(infoWeb.text + "\n" + getLang(R.string.daily_activation));
            } else {
                isFull = true;
                textSystem.setText(infoWeb.text + "\n" + getLang(R.string.full_activation));
            }
        }
        return isFull;
    }

    /**
     * Snapshot of one activates row, filled by getInfoWeb. text is the product label, isFull is
     * set only by a full lookup, and bill has had its V2 prefixes stripped.
     */
    public class InfoWeb {
        private String ip = "";
        private String text = "";
        private boolean isFull = false;
        private boolean isBlock = false;
        private int id = 0;
        private String imei = "";
        private String imei2 = "";
        private String bill = "";
        private String countryWeb = "";
        private String countryRegister = "";
        private String agent = "";
        private String appID = "";
        private String reference = "";
        private boolean isWindows = false;

        public InfoWeb() {
            isFull = false;
            isBlock = false;
            ip = "";
            text = "";
        }
    }

    /**
     * Starts the barcode scanner with request code 57. The result reaches manual activation
     * through onActivityResult.
     */
    private class menual_info implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            ArbDbGlobal.openBarcode(ActivationActivity.this, 57);
        }
    }

    /**
     * Opens a bill in the Bills screen. A non-zero reference number selects the bill with that
     * number in the fixed bill pattern. Otherwise the selected customer's bills are listed in the
     * log, and the one with the highest number is kept. Nothing opens when no bill is found.
     */
    private class bill_click implements View.OnClickListener {
        public void onClick(View arg0) {
            try {
                int numberBill = editNumber.getInt();
                String guid = editCustomers.getGUID();

                String bill = "00000000-0000-0000-0000-000000000000";
                if (numberBill != 0) {
                    bill = Global.con().getValueGuid(
                            "Bills",
                            "GUID",
                            "BillsPatternsGUID = '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2'" +
                                    " and Number = " + Integer.toString(numberBill));
                } else if(!guid.equals("00000000-0000-0000-0000-000000000000")){
                    String sql = " select GUID, Number, Date from Bills" +
                            " where BillsPatternsGUID = '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2'" +
                            " and CustGUID = '" + guid.replace("'", "''") + "'" +
                            " order by Number ";
                    ArbDbCursor cursor = null;
                    try {
                        cursor = Global.con().rawQuery(sql);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            bill = cursor.getGuid("GUID");
                            addMesActive("Num " + cursor.getStr("Number") + ": "
                                    + ArbDbFormat.date(cursor.getDate("Date")));
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (!bill.equals("00000000-0000-0000-0000-000000000000")) {
                    // The bill's pattern GUID goes along with it so the Bills screen can load the
                    // right layout.
                    String guidPrent = Global.con().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + bill + "'");
                    Intent intent = new Intent(ActivationActivity.this, Bills.class);
                    intent.putExtra("GUID", bill);
                    intent.putExtra("PatternsGUID", guidPrent);
                    startActivity(intent);
                }
            } catch (Exception err) {
                Global.addError("Acc866", err);
            }
        }
    }

    private class button_info implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            setInfo();
        }
    }

    /**
     * Reveals the delete panel to admins. Returning true marks the long press as consumed, so no
     * short click follows.
     */
    private class button_delete_long implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View arg0) {
            if (ActivationOptions.isAdminAll) {
                findViewById(R.id.layoutDelete).setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request codes 56 and 57 match the openBarcode calls in password recovery and manual
            // activation.
            if (requestCode == 56) {
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();
                    // The scanned text is put in the notes box because clickPasswordRecovery reads
                    // its input from there.
                    if (!contents.trim().equals("")) {
                        editNotes.setText(contents.trim());
                        clickPasswordRecovery(null);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Global.showMes(R.string.cancel_barcode);
                }
            } else if (requestCode == 57) {
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    if (!contents.trim().equals("")) {
                        clickMenual(contents);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Global.showMes(R.string.cancel_barcode);
                }
            }
        } catch (Exception err) {
            Global.addError("Acc347", err);
        }
    }

    /**
     * With empty notes it starts a scan, and the scan result calls back in with the notes filled.
     * The notes are AES-decrypted into "password;user;..." and the password field is decrypted
     * again by Global.decrypt. Username and password are then shown and shared.
     */
    public void clickPasswordRecovery(View view) {
        try {
            if (editNotes.getStr().equals("")) {
                ArbDbGlobal.openBarcode(ActivationActivity.this, 56);
                return;
            }
            int startOf, endOf;
            String text = editNotes.getStr();
            text = new ArbAES().decrypt(text, "RECOVERY_AES_KEY_PLACEHOLDER");
            startOf = 0;
            endOf = text.indexOf(";");
            // An index of -1 or 0 means the field is missing or empty, so the method returns
            // without any message.
            if (endOf <= 0) {
                return;
            }
            String pass = text.substring(startOf, endOf);
            pass = Global.decrypt(pass);

            startOf = endOf + 1;
            text = text.substring(startOf);
            endOf = text.indexOf(";");
            if (endOf <= 0) {
                return;
            }
            String user = text.substring(0, endOf);

            textMessage.setText("");
            addMesActive("Username: " + user);
            addMesActive("Password: " + pass);
            ArbInternet.shareText(ActivationActivity.this, "", textMessage.getText().toString());
        } catch (Exception err) {
            Global.addError("Acc042", err);
        }
        // Reached after a successful share or a caught exception. The early returns above leave
        // the notes in place.
        editNotes.setText("");
    }

    private class button_menual_long implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View arg0) {
            clickMenual();
            return true;
        }
    }

    /**
     * Only admins get the dialog that takes pasted manual-activation text.
     */
    private void clickMenual() {
        if (!ActivationOptions.isAdminAll) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(ActivationActivity.this);
        alert.setTitle(getLang(R.string.manual_activation));
        alert.setMessage("ID");
        alert.setCancelable(false);
        final EditText editText = new EditText(ActivationActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        editText.setLayoutParams(lp);
        editText.setText("");
        alert.setView(editText);
        alert.setPositiveButton(getLang(R.string.arb_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String valueText = editText.getText().toString().trim();
                clickMenual(valueText);
            }
        });
        alert.setNegativeButton(getLang(R.string.arb_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * Expects 32 hex characters of a dashless GUID followed by ciphertext, for example
     * "0123456789abcdef0123456789abcdef" is formatted as "01234567-89AB-CDEF-0123-456789ABCDEF".
     * That GUID completes the AES password. The plaintext must be "imei;user;free;guid;" with a
     * guid matching the prefix, or nothing is produced. Short input or a missing ';' throws and is
     * logged.
     */
    private void clickMenual(String text) {
        try {
            int startOf, endOf;
            String guid1 = text.substring(0, 32).toUpperCase();
            text = text.substring(32);
            guid1 = guid1.substring(0, 8) + "-" + guid1.substring(8, 12)
                    + "-" + guid1.substring(12, 16)
                    + "-" + guid1.substring(16, 20)
                    + "-" + guid1.substring(20);
            String pass = "MANUAL_AES_KEY_PLACEHOLDER_" + guid1;
            text = new ArbAES().decrypt(text, pass);
            startOf = 0;
            endOf = text.indexOf(";");
            String imei = text.substring(startOf, endOf);
            text = text.substring(endOf + 1);

            endOf = text.indexOf(";");
            String user = text.substring(0, endOf);
            text = text.substring(endOf + 1);

            endOf = text.indexOf(";");
            boolean isFree = ArbConvert.StrToBool(text.substring(0, endOf));
            text = text.substring(endOf + 1);

            endOf = text.indexOf(";");
            String guid2 = text.substring(0, endOf).toUpperCase();
            if (!guid2.equals(guid1)) {
                return;
            }

            // A day count of 0 falls back to 30 days from today.
            int day = editDay.getInt();
            if (day == 0) {
                day = 30;
            }
            Date newDate = new Date();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String billDate = format.format(newDate);
            billDate = ArbDateTime.incDay(billDate, day);

            // The reply is "key;newGuid;guid;", with an empty key for free requests. It is
            // encrypted with the same password so the requester can check the echoed GUID.
            String statement = (isFree ? "" : ArbDbSecurity.getKeyBill(imei, billDate)) + ";";
            statement += ArbDbGlobal.newGuid() + ";";
            statement += guid1 + ";";

            pass = new ArbAES().encrypt(statement, pass);
            ArbInternet.shareText(ActivationActivity.this, "", pass);
        } catch (Exception err) {
            Global.addError("Acc042", err);
        }
    }


}
