/*
 * Provides an activity base that searches one database table in a dialog and hands the chosen
 * row's number and GUID to getRecord. dialogSearch builds the dialog and calls setAdapterSearch,
 * which takes SQL from getSqlAdapter, whose column list comes from getField, and binds the result
 * to listSearch. Each text change in the search box and each barcode scan result reruns that same
 * path. Column names, filters and flags are public fields set before the dialog opens, and
 * getwhereAdapter, getColorField and getRecord are empty here, so overrides supply extra filters,
 * columns and the pick action. dialogSearch and listSearch are shared by these methods and their
 * listeners.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbSearchActivity extends ArbDbChangeActivity {
    /**
     * Entries are written by addDeleteTable; the array starts null, so it has to be allocated with
     * enough slots beforehand.
     */
    public DeleteTables[] deleteTable;
    /**
     * Switches the dialog to box mode: the search box is hidden and results use ArbDbBoxAdapter
     * instead of ArbDbSearchAdapter.
     */
    public boolean isSearchButton = false;
    public String tableName = "";
    /**
     * Column names read by getField; an empty name makes that column a '' literal under the same
     * alias.
     */
    public String numberField = "Number";
    public String guidField = "GUID";
    public String codeField = "Code";
    public String nameField = "Name";
    public String latinNameField = "LatinName";
    public String holdField = "";
    /**
     * Extra raw SQL condition ANDed after the search clause when non-empty.
     */
    public String whereField = "";
    public String whereNumberField = "";
    /**
     * Optional extra columns compared for exact equality with the search text.
     */
    public String searchField1 = "";
    public String searchField2 = "";
    public String searchField3 = "";
    public String searchField4 = "";
    public String searchField5 = "";
    /**
     * With isBarcodeSearch the scan icon shows only when QR or barcode invoice printing is on;
     * isBarcodeSearchCard shows it regardless.
     */
    public boolean isBarcodeSearch = false;
    public boolean isBarcodeSearchCard = false;
    private ArbDbDialog dialogSearch;
    private ListView listSearch;

    public class DeleteTables {
        String tableName = "";
        String fieldName = "";
    }

    public void addDeleteTable(int Index, String tableName) {
        addDeleteTable(Index, tableName, "");
    }

    public void addDeleteTable(int Index, String tableName, String field) {
        // Overwrites any entry already stored at Index.
        this.deleteTable[Index] = new ArbDbSearchActivity.DeleteTables();
        this.deleteTable[Index].tableName = tableName;
        this.deleteTable[Index].fieldName = field;
    }

    /**
     * Builds the select list with the fixed aliases Number, Code, Name, GUID and Hold, in that
     * order. Example with the defaults: Number as Number , Code as Code , Name as Name  , GUID as
     * GUID  , '' as Hold, followed by getColorField().
     */
    private String getField() {
        String result = "";

        try {

            if (!numberField.equals(""))
                result += numberField + " as Number";
            else
                result += "'' as Number";

            if (!codeField.equals("")) {

                if (!result.equals("")) result += " , ";

                result += codeField + " as Code";
            } else {
                if (!result.equals("")) result += " , ";
                result += "'' as Code";
            }

            // The Latin name column replaces the name column only when the setting is on and
            // latinNameField is set; otherwise nameField is used, or '' when that is empty too.
            if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")) {
                if (!result.equals("")) result += " , ";
                result += latinNameField + " as Name ";
            } else if (!nameField.equals("")) {
                if (!result.equals("")) result += " , ";
                result += nameField + " as Name ";
            } else {
                if (!result.equals("")) result += " , ";
                result += "'' as Name";
            }

            if (!guidField.equals("")) {

                if (!result.equals("")) result += " , ";
                result += guidField + " as GUID ";
            } else {
                if (!result.equals("")) result += " , ";
                result += "'' as GUID";
            }

            if (!holdField.equals("")) {
                if (!result.equals("")) result += " , ";

                result += holdField + " as Hold ";
            } else {
                if (!result.equals("")) result += " , ";
                result += "'' as Hold";
            }

            // Appended with no separator, so a non-empty override must start with its own comma.
            result += getColorField();
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB023", ex);
        }
        return result;
    }


    public void closeDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing())
            dialogSearch.dismiss();
    }

    public boolean dialogSearch(String Find) {
        try {
            // A dialog already on screen is left as is and false is returned, so repeated calls
            // don't stack dialogs.
            if (dialogSearch != null && dialogSearch.isShowing())
                return false;

            dialogSearch = new ArbDbDialog(this, R.layout.arb_db_search_table, 0);

            if (isSearchButton) {
                dialogSearch.hideKeyboard();
                dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
            }

            if (isBarcodeSearchCard || (isBarcodeSearch && (ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice))) {
                ImageView imageSearchBarcode = ((ImageView) dialogSearch.findViewById(R.id.imageBarcode));
                imageSearchBarcode.setVisibility(View.VISIBLE);
                imageSearchBarcode.setOnClickListener(new barcode_click());
            }

            final ArbDBEditText editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
            // The initial text is set before the TextWatcher is attached, so it triggers no
            // search; the explicit setAdapterSearch call below runs the first one.
            editSearch.setText(Find);
            // listSearch must be assigned before any setAdapterSearch call, which uses it
            // directly.
            listSearch = (ListView) dialogSearch.findViewById(R.id.listArbSearch);

            editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit reruns the full query with the new text.
                    String find = editSearch.getStr();
                    setAdapterSearch(find);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            dialogSearch.setCanceledOnTouchOutside(true);

            // With no rows the dialog is dismissed and cleared so the next call builds a fresh
            // one; true is still returned because the search ran.
            int count = setAdapterSearch(Find);
            if (count > 0) {
                dialogSearch.show();
                hideKeyboard();
            } else {
                ArbDbGlobal.showMes(R.string.meg_no_details);
                dialogSearch.dismiss();
                dialogSearch = null;
            }
            return true;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB024", ex);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 6 matches the one barcode_click passes to ArbDbGlobal.openBarcode.
        if (requestCode == 6) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Results arriving after the dialog was cleared are dropped.
                    if (dialogSearch == null) return;
                    ArbDBEditText editText = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
                    String find = data.getStringExtra("SCAN_RESULT").trim();
                    // A nine-character scan is turned into an integer when that gives a non-zero
                    // value, dropping leading zeros: 000012345 becomes 12345. Other lengths, or a
                    // zero result, go in as the trimmed text. Setting the text fires the
                    // TextWatcher, which reruns the search.
                    if (find.length() == 9) {
                        int number = ArbConvert.StrToInt(find);
                        if (number != 0) {
                            editText.setText(Integer.toString(number));
                        } else {
                            editText.setText(find.trim());
                        }
                    } else {
                        editText.setText(find.trim());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ArbDbGlobal.showMes(R.string.cancel_barcode);
                }
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB154", ex);
            }
        }
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                ArbDbGlobal.openBarcode(ArbDbSearchActivity.this, 6);
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB200", ex);
            }
        }
    }

    /**
     * Extra filter; a non-empty result is ANDed after whereField.
     */
    public String getwhereAdapter() {
        return "";
    }

    public String getSqlAdapter(String Find) {
        try {

            // escape quotes so the search text stays inside the SQL literals
            if (Find != null) Find = Find.replace("'", "''");

            String nameField = this.nameField;
            // Matching and ordering use the Latin name column when the setting is on and latinNameField is non-empty.
            if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")) nameField = this.latinNameField;

            // Example with Find = ab and the default fields: (Name LIKE '%ab%') or (Code LIKE
            // '%ab%') or (the connection's code '-' name expression = 'ab'), so name and code
            // match as substrings while the search fields below need an exact match.
            String whereAdapter = " (" + nameField + " LIKE '%" + Find + "%') ";

            if (!codeField.equals("")) {

                whereAdapter = whereAdapter + " or (" + codeField + " LIKE '%" + Find + "%') ";
                whereAdapter = whereAdapter + " or (" + ArbDbGlobal.con().sumFieldString(codeField, "'-'", nameField) + " = '" + Find + "') ";
            }

            if (!searchField1.equals(""))
                whereAdapter = whereAdapter + " or (" + searchField1 + " = '" + Find + "')";


            if (!searchField2.equals(""))
                whereAdapter = whereAdapter + " or (" + searchField2 + " = '" + Find + "')";

            if (!searchField3.equals(""))
                whereAdapter = whereAdapter + " or (" + searchField3 + " = '" + Find + "')";

            if (!searchField4.equals(""))
                whereAdapter = whereAdapter + " or (" + searchField4 + " = '" + Find + "')";

            if (!searchField5.equals(""))
                whereAdapter = whereAdapter + " or (" + searchField5 + " = '" + Find + "')";

            // The OR terms are wrapped in one group so whereField and getwhereAdapter are ANDed
            // with the whole search, not just its last term.
            whereAdapter = " where ( " + whereAdapter + " ) ";

            if (!whereField.equals(""))
                whereAdapter += " and " + whereField;

            String result = " select " + getField() + " from " + tableName;
            result += " " + whereAdapter;

            String where = getwhereAdapter();
            if (!where.equals("")) result += " and " + where;

            // Ordering uses the same name column chosen for matching.
            result += " order by " + nameField;
            return result;

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB175", ex);
        }

        // An empty string comes back only when building the SQL threw.
        return "";
    }

    public void clickGetRecord(int Number, String GUID) {
        getRecord(Number, GUID);
    }

    private int setAdapterSearch(String Find) {
        try {

            String sqlString = getSqlAdapter(Find);

            // List mode binds an item click that loads the row and closes the dialog; rows the
            // adapter left null are ignored.
            if (!isSearchButton) {
                ArbDbSearchAdapter sa = getDBSearchAdapter(null, dialogSearch, sqlString);

                listSearch.setAdapter(sa);
                listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View v, int id,
                                            long rawid) {
                        if (sa.row[id] != null) {

                            clickGetRecord(sa.row[id].number, sa.row[id].guid);
                            dialogSearch.dismiss();
                        }
                    }
                });

                // The returned row count decides in dialogSearch whether the dialog is shown.
                return sa.rowCount;
            }

            ArbDbBoxAdapter bValues = getDBBoxAdapter(null, dialogSearch, sqlString);
            listSearch.setAdapter(bValues);

            return bValues.rowCount;

        } catch (Exception ex) {
            // Errors are shown as a toast and logged, and 0 is returned so dialogSearch reports no
            // details.
            Toast.makeText(ArbDbSearchActivity.this, " Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            ArbDbGlobal.addError("DB025", ex);
        }

        return 0;
    }

    public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity activity, Dialog dialog, String sqlString) {
        // The activity argument is passed through as given; setAdapterSearch passes null.
        return new ArbDbSearchAdapter(activity, dialog, ArbDbGlobal.con(), sqlString);
    }

    public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity activity, Dialog dialog, String sqlString) {
        ArbDbBoxAdapter bValues = new ArbDbBoxAdapter();
        // The raw nameField is passed here, not the Latin name column that getSqlAdapter may
        // choose.
        bValues.execute(activity, dialog, ArbDbGlobal.con(), sqlString, ArbDbSetting.isShowCode, ArbDbConst.defPath, nameField, -1, ArbDbSetting.isShowImageCard);

        // Picking a box row loads it through clickGetRecord and closes the dialog, mirroring the
        // list-mode item click.
        bValues.setOnSetRow(new ArbDbAdapter.OnSetRow() {
            @Override
            public void onSetRow(ArbDbClass.ArRow row) {
                clickGetRecord(row.number, row.guid);
                dialogSearch.dismiss();
            }
        });

        return bValues;
    }

    public String getColorField() {
        return "";
    }

    /**
     * Empty here, so picking a row has no effect unless this is overridden.
     */
    public void getRecord(int Number, String GUID) {
    }

}
