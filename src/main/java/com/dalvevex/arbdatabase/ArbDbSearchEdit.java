package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * Lookup field bound to tableName. It holds the GUID of the chosen record and shows its code and
 * name. Typed text is resolved when the field is left or Enter is pressed: an exact code,
 * "code-name", name or searchField value picks the record, anything else opens the search dialog
 * (a list, or the boxes of getBoxAdapter when isShowBox, or when isAutoBox and few rows match).
 * The ⊕ button opens the card that openCard() names; a tap on textViewID offers the card and the
 * reports of the chosen record.
 */
public class ArbDbSearchEdit extends ArbDbEditBut {

    private static final String guidZero = "00000000-0000-0000-0000-000000000000";

    /** Queries made by search fields, shown in the log viewer. */
    public static int indexProcessorSelect = 0;

    public String tableName = "";
    public String codeField = "Code";
    public String nameField = "Name";
    public String latinNameField = "LatinName";
    public String whereField = "";
    public String orderField = "";
    public String searchField1 = "", searchField2 = "", searchField3 = "", searchField4 = "", searchField5 = "";
    public String additionField1 = "", additionField2 = "";
    public String holdField1 = "", holdField2 = "";
    public String notesField = "";
    public boolean isShowCode = true;
    public boolean isShowBox = false;
    public boolean isAutoBox = false;
    /** Set by screens whose cards carry barcodes; a scan result has no way back to this field yet. */
    public boolean isBarcodeSearch = false;
    /** Lets the settings screens store this field's GUID. */
    public boolean isReg = false;
    /** The label of this field. */
    public TextView textViewID;

    private ArbDbStyleActivity activity;
    private ArbDbSQL con;
    private String guid = guidZero, name = "", hold1 = "", hold2 = "";
    private boolean isSetText = false;
    private boolean isChangeText = false;
    private Dialog dialog;
    private OnSetGuid mOnSetGuid;

    public interface OnSetGuid {
        void onSetGuid(String guid, String find);
    }

    public ArbDbSearchEdit(Context context) {
        super(context);
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSetGuid(OnSetGuid listener) {
        mOnSetGuid = listener;
    }

    /**
     * Binds the field to its connection once the subclass has set the table and fields.
     */
    public void execute(ArbDbStyleActivity activity, ArbDbSQL con, int imageID) {
        this.activity = activity;
        this.con = con;
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchText();
                return false;
            }
        });
        if (textViewID != null)
            textViewID.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showMenu();
                }
            });
    }

    //region overridden by the fields of each table
    public Class<?> openCard() {
        return null;
    }

    public Class<?> openReport() {
        return null;
    }

    public Class<?> openReport2() {
        return null;
    }

    public Class<?> openReport3() {
        return null;
    }

    public String getCardText() {
        return "";
    }

    public String getReportText() {
        return "";
    }

    public String getReport2Text() {
        return "";
    }

    public String getReport3Text() {
        return "";
    }

    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con, String sql) {
        ArbDbBoxAdapter adapter = new ArbDbBoxAdapter();
        adapter.execute(activity, dialog, con, sql, isShowCode, ArbDbConst.defPath, nameField, -1, ArbDbSetting.isShowImageCard);
        return adapter;
    }

    /**
     * The select and from part of the search; the where and order parts are added to it.
     */
    public String getSearchSQL(String find) {
        String sql = " select GUID, Number, " + (codeField.equals("") ? "''" : codeField) + " as Code, " + nameField + " as Name";
        if (!nameField.equals("Name"))
            sql += ", " + nameField;
        if (!additionField1.equals(""))
            sql += ", " + additionField1 + " as Addition1";
        if (!additionField2.equals(""))
            sql += ", " + additionField2 + " as Addition2";
        if (!holdField1.equals(""))
            sql += ", " + holdField1 + " as Hold1";
        if (!holdField2.equals(""))
            sql += ", " + holdField2 + " as Hold2";
        if (!notesField.equals(""))
            sql += ", " + notesField + " as Notes";
        return sql + " from " + tableName;
    }
    //endregion

    //region GUID
    public String getGUID() {
        if (isChangeText)
            findText(getStr().trim());
        return guid;
    }

    public boolean isClear() {
        return getGUID().equals(guidZero);
    }

    public String getName() {
        getGUID();
        return name;
    }

    public String getHold1() {
        getGUID();
        return hold1;
    }

    public String getHold2() {
        getGUID();
        return hold2;
    }

    public void setGUID(String guid) {
        setGUIDNotEvent(guid);
        setEvent("");
    }

    /**
     * Shows the record of guid without telling the OnSetGuid listener.
     */
    public void setGUIDNotEvent(String guid) {
        setRecord(guidZero, "", "", "", "");
        if (guid == null || guid.equals("") || guid.equals(guidZero))
            return;
        ArbDbCursor cursor = null;
        try {
            cursor = query(getBaseSQL() + " where GUID = '" + guid.replace("'", "''") + "'");
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                setRecord(cursor);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB363", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void clear() {
        setRecord(guidZero, "", "", "", "");
    }

    public void setColorUsers() {
        setTextColor(Color.BLUE);
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
    //endregion

    //region text
    @Override
    public void reloadImage() {
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.but_add);
    }

    @Override
    public void clickAfterText() {
        if (!isSetText)
            isChangeText = true;
    }

    @Override
    public void clickFocus(boolean hasFocus) {
        if (!hasFocus)
            searchText();
    }

    /**
     * ⊕: the card of the chosen record, or a new card named after the typed text.
     */
    @Override
    public void clickButton() {
        try {
            Class<?> card = openCard();
            if (card == null)
                return;
            Intent intent = new Intent(getContext(), card);
            if (!getGUID().equals(guidZero))
                intent.putExtra("GUID", guid);
            else
                intent.putExtra("Name", getStr().trim());
            getContext().startActivity(intent);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB364", e);
        }
    }

    /**
     * Resolves what the user typed: empty clears the field, a unique exact match is taken, and
     * anything else opens the search dialog on the text.
     */
    public void searchText() {
        if (!isChangeText)
            return;
        String text = getStr().trim();
        // findText first: it clears the choice, so an emptied field tells its event that none is chosen
        if (findText(text) || text.equals("")) {
            setEvent(text);
            return;
        }
        showDialog(text);
    }

    /**
     * Takes the record whose code, "code-name", name or search field equals text; false when none
     * or more than one does.
     */
    public boolean findText(String text) {
        isChangeText = false;
        guid = guidZero;
        name = hold1 = hold2 = "";
        if (text.equals(""))
            return false;
        ArbDbCursor cursor = null;
        try {
            cursor = query(getSearchSQL(text) + getWhereSQL(text, true));
            if (cursor.getCountRow() != 1)
                return false;
            cursor.moveToFirst();
            setRecord(cursor);
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB365", e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private String getBaseSQL() {
        String sql = " select GUID, " + (codeField.equals("") ? "''" : codeField) + " as Code, " + nameField + " as Name";
        if (!holdField1.equals(""))
            sql += ", " + holdField1 + " as Hold1";
        if (!holdField2.equals(""))
            sql += ", " + holdField2 + " as Hold2";
        return sql + " from " + tableName;
    }

    private String getWhereSQL(String find, boolean isExact) {
        String where = whereField.trim();
        if (!find.equals("")) {
            String f = find.replace("'", "''");
            String field = ArbDbSetting.isUseLatinName && !latinNameField.equals("") ? latinNameField : nameField;
            String cond;
            if (isExact) {
                cond = "(" + field + " = '" + f + "')";
                if (!codeField.equals(""))
                    cond += " or (" + codeField + " = '" + f + "') or ("
                            + getConnection().sumFieldString(codeField, "'-'", field) + " = '" + f + "')";
            } else {
                cond = "(" + nameField + " LIKE '%" + f + "%')" + (latinNameField.equals("") ? "" : " or (" + latinNameField + " LIKE '%" + f + "%')");
                if (!codeField.equals(""))
                    cond += " or (" + codeField + " LIKE '%" + f + "%')";
            }
            for (String search : new String[]{searchField1, searchField2, searchField3, searchField4, searchField5})
                if (!search.equals(""))
                    cond += " or (" + search + " = '" + f + "')";
            where = where.equals("") ? "(" + cond + ")" : "(" + where + ") and (" + cond + ")";
        }
        return where.equals("") ? "" : " where " + where;
    }

    private String getOrderSQL() {
        return " order by " + (orderField.equals("") ? nameField : orderField);
    }

    private ArbDbSQL getConnection() {
        return con != null ? con : ArbDbGlobal.con();
    }

    private ArbDbCursor query(String sql) throws Exception {
        indexProcessorSelect++;
        return getConnection().rawQuery(sql);
    }

    private void setRecord(ArbDbCursor cursor) throws Exception {
        String code = isShowCode ? cursor.getStr("Code") : "";
        setRecord(cursor.getGuid("GUID"), code, cursor.getStr("Name"),
                holdField1.equals("") ? "" : cursor.getStr("Hold1"), holdField2.equals("") ? "" : cursor.getStr("Hold2"));
    }

    private void setRecord(ArbDbClass.ArRow row) {
        setRecord(row.guid, isShowCode ? row.code : "", row.name, row.hold1, row.hold2);
    }

    private void setRecord(String guid, String code, String name, String hold1, String hold2) {
        this.guid = guid;
        this.name = name;
        this.hold1 = hold1;
        this.hold2 = hold2;
        isChangeText = false;
        final String text = code.equals("") ? name : code + "-" + name;
        // a save thread may resolve the typed text (getGUID): the field shows it on the UI thread
        Runnable show = new Runnable() {
            public void run() {
                isSetText = true;
                setText(text);
                isSetText = false;
                isChangeText = false;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            post(show);
    }

    private void setEvent(String find) {
        if (mOnSetGuid != null)
            mOnSetGuid.onSetGuid(guid, find);
    }
    //endregion

    //region dialog
    /**
     * The search dialog over the rows like text. A chosen row is taken into the field.
     */
    public void showDialog(String text) {
        try {
            closeDialog();
            final Context context = activity != null ? activity : getContext();
            dialog = new ArbDbDialog(context, R.layout.arb_db_search_table, 0);
            dialog.setCanceledOnTouchOutside(true);
            final ArbDBEditText editSearch = (ArbDBEditText) dialog.findViewById(R.id.editArbSearch);
            final ListView list = (ListView) dialog.findViewById(R.id.listArbSearch);
            editSearch.setText(text);
            if (setAdapter(list, text) == 0) {
                ArbDbGlobal.showMes(R.string.meg_no_details);
                setEvent(text);
                return;
            }
            editSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    setAdapter(list, editSearch.getStr().trim());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB366", e);
        }
    }

    private int setAdapter(ListView list, String text) {
        String sql = getSearchSQL(text) + getWhereSQL(text, false) + getOrderSQL();
        indexProcessorSelect++;
        ArbDbAdapter adapter = new ArbDbEditAdapter(dialog, getConnection(), sql, isShowCode, ArbDbSetting.isUseRightLang);
        int count = adapter.rowCount;
        if (isShowBox || (isAutoBox && count <= ArbDbSetting.numberMaxBox)) {
            ArbDbBoxAdapter box = getBoxAdapter(dialog, getConnection(), sql);
            adapter = box;
            count = box.rowCountFull;
        }
        adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
            public void onSetRow(ArbDbClass.ArRow row) {
                setRecord(row);
                closeDialog();
                setEvent(row.code);
            }
        });
        list.setAdapter(adapter);
        return count;
    }

    /**
     * The card and reports that the field's table offers for the chosen record.
     */
    public void showMenu() {
        final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        ArrayList<String> texts = new ArrayList<String>();
        Class<?>[] open = new Class<?>[]{openCard(), openReport(), openReport2(), openReport3()};
        String[] text = new String[]{getCardText(), getReportText(), getReport2Text(), getReport3Text()};
        for (int i = 0; i < open.length; i++)
            if (open[i] != null) {
                classes.add(open[i]);
                texts.add(text[i]);
            }
        if (classes.isEmpty())
            return;
        new AlertDialog.Builder(activity != null ? activity : getContext())
                .setItems(texts.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(getContext(), classes.get(which));
                        intent.putExtra("GUID", getGUID());
                        getContext().startActivity(intent);
                    }
                }).show();
    }
    //endregion
}
