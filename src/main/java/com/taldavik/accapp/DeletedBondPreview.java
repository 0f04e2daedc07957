/*
 * Previews deleted journal entries and lets the user restore one. endReloadAdapter turns the debit
 * and credit columns into totals and formatted text and attaches each row's GUID. The custom row
 * action asks for confirmation. On OK, showFieldCustomize2 clears the recycle-bin flag on the
 * first bond and first bill tied to that entry and on the entry itself, then opens an editor. That
 * editor is the bill screen when a bill was found, otherwise a bond screen chosen by pattern type,
 * otherwise the entry screen.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class DeletedBondPreview extends ReportPreview {
    //============================================================================
    @Override
    public void endReloadAdapter(final PreviewAdapter adapter) {
        // The base call fills adapter.Row, which is indexed as [column][row]; the loop takes its
        // row count from column 0.
        super.endReloadAdapter(adapter);
        //-----------------------------------------------------------------------
        double totalDebit = 0, totalCredit = 0, value1, value2;
        //-----------------------------------------------------------------------
        try {
            for (int ix = 0; ix < adapter.Row[0].length; ix++) {
                //----------------------------------------------------------------------------------------
                value1 = ArbConvert.StrToDouble(adapter.Row[4][ix]);
                // Each cell is parsed before it is overwritten with formatted text, so the totals
                // are summed from the raw values.
                value2 = ArbConvert.StrToDouble(adapter.Row[5][ix]);
                //----------------------------------------------------------------------------------------
                totalDebit += value1;
                totalCredit += value2;
                //----------------------------------------------------------------------------------------
                adapter.Row[4][ix] = ArbDbFormat.price(value1);
                adapter.Row[5][ix] = ArbDbFormat.price(value2);
                //----------------------------------------------------------------------------------------
                adapter.sourcePreview[ix].enterGUID = adapter.Row[10][ix];
                // The same column 10 value is stored in both per-row fields of the row's preview
                // source.
                adapter.sourcePreview[ix].fieldCustomizeGUID = adapter.Row[10][ix];
            }
            //-------------------------------------------------------------------------------------------
            setFooter(0, getLang(R.string.total_debit) + ": " + ArbDbFormat.price(totalDebit, true));
            // With two rows whose debit cells hold 100 and 50, the debit footer reads the
            // total_debit label, a colon and 150 formatted as a price.
            setFooter(1, getLang(R.string.total_credit) + ": " + ArbDbFormat.price(totalCredit, true));
            //-------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            // A failure here is logged, and the rows keep whatever was formatted before it.
            Global.addError("Acc472", ex);
        }
    }

    //============================================================================
    @Override
    public String getFieldCustomizeText() {
        // Label for the per-row custom action.
        return getLang(R.string.recover_bond);
    }

    //============================================================================
    @Override
    public void showFieldCustomize(final String entryGUID) {
        // The dialog is non-cancelable, so only its two buttons close it, and only OK restores
        // anything.
        AlertDialog.Builder butonVer = new AlertDialog.Builder(this);
        butonVer.setMessage(getLang(R.string.mes_do_want_recover_bond));
        //-----------------------------------------------------------------------
        butonVer.setCancelable(false);
        //-----------------------------------------------------------------------
        butonVer.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showFieldCustomize2(entryGUID);
            }
        });
        //-----------------------------------------------------------------------
        butonVer.setNegativeButton(getLang(R.string.cancel), new DialogInterface.OnClickListener() {
            // Cancel just closes the dialog with no change.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        //-----------------------------------------------------------------------
        AlertDialog alert = butonVer.create();
        alert.show();
    }

    //============================================================================
    public void showFieldCustomize2(final String entryGUID) {
        // Both cursors are declared outside the try so the finally block can close whichever was
        // opened.
        ArbDbCursor cur = null, cur2 = null;
        try {
            // The inner join means a bond whose pattern row is missing is not found and is treated
            // as if no bond exists.
            String sql = " select Bonds.GUID, Bonds.BondsPatternsGUID, BondsPatterns.Type from Bonds " +
                    " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID" +
                    " where Bonds.EntryGUID = '" + entryGUID + "'";
            //--------------------------------------------------------------------------------------------------------------------------------
            cur = Global.con().rawQuery(sql);
            // Only the first matching row is used; any further bonds with the same EntryGUID are
            // left unchanged.
            cur.moveToFirst();
            //--------------------------------------------------------------------------------------------------------------------------------
            String bondGUID, bondsPatternsGUID;
            int type;
            //--------------------------------------------------------------------------------------------------------------------------------
            if (!cur.isAfterLast()) {
                type = cur.getInt("Type");
                bondsPatternsGUID = cur.getGuid("BondsPatternsGUID");
                bondGUID = cur.getGuid("GUID");
                //Bonds
                ArbDbStatement stat = Global.con().compileStatement(" update Bonds set " +
                        " IsRecycleBin = ?, " +
                        " DeviceSave = ?, " +
                        " ModifiedDate = ?, " +
                        " UserGUID = ? " +
                        " where GUID = ? ");
                // Parameters bind by position 1 to 5 in the order of the placeholders above: flag
                // cleared, device, timestamp, current user and bond GUID.
                stat.bindBool(1, false);
                stat.bindInt(2, Global.getDeviceSave());
                stat.bindDateTime(3, Global.getDateTimeNow());
                stat.bindGuid(4, Global.userGUID);
                stat.bindGuid(5, bondGUID);
                stat.executeUpdate();
                //-----------------------------------------------
            } else {
                // With no bond, both GUIDs take the compared constant and type is 0, so the bond
                // branch further down is skipped.
                bondGUID = "00000000-0000-0000-0000-000000000000";
                bondsPatternsGUID = "00000000-0000-0000-0000-000000000000";
                type = 0;
            }
            //--------------------------------------------------------------------------------------------------------------------------------
            sql = " select GUID, BillsPatternsGUID from Bills where EntryGUID = '" + entryGUID + "'";
            //--------------------------------------------------------------------------------------------------------------------------------
            cur2 = Global.con().rawQuery(sql);
            // As with bonds, only the first bill for this entry is restored.
            cur2.moveToFirst();
            //--------------------------------------------------------------------------------------------------------------------------------
            String billsGUID, billsPatternsGUID;
            //--------------------------------------------------------------------------------------------------------------------------------
            if (!cur2.isAfterLast()) {
                billsPatternsGUID = cur2.getGuid("BillsPatternsGUID");
                billsGUID = cur2.getGuid("GUID");
                //Bills
                ArbDbStatement stat = Global.con().compileStatement(" update Bills set " +
                        " IsRecycleBin = ?, " +
                        " DeviceSave = ?, " +
                        " ModifiedDate = ?, " +
                        " UserGUID = ? " +
                        " where GUID = ? ");
                stat.bindBool(1, false);
                stat.bindInt(2, Global.getDeviceSave());
                stat.bindDateTime(3, Global.getDateTimeNow());
                stat.bindGuid(4, Global.userGUID);
                stat.bindGuid(5, billsGUID);
                stat.executeUpdate();
            } else {
                // With no bill, the bill GUIDs take the compared constant, and the editor choice
                // falls through to bonds or the entry.
                billsGUID = "00000000-0000-0000-0000-000000000000";
                billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
            }
            //--------------------------------------------------------------------------------------------------------------------------------
            ArbDbStatement stat = Global.con().compileStatement(" update EntryBonds set " +
                    " IsRecycleBin = ?, " +
                    " ModifiedDate = ?, " +
                    " UserGUID = ? " +
                    " where GUID = ? ");
            // The entry row is always updated when execution gets this far, whether or not a bond
            // or bill was found. Unlike the two updates above, it sets no DeviceSave.
            stat.bindBool(1, false);
            stat.bindDateTime(2, Global.getDateTimeNow());
            stat.bindGuid(3, Global.userGUID);
            stat.bindGuid(4, entryGUID);
            stat.executeUpdate();
            //--------------------------------------------------------------------------------------------------------------------------------
            if (!billsPatternsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                //-----------------------------------------------
                Intent intent = new Intent(this, Bills.class);
                // The bill check comes first, so when an entry has both a bill and a bond, the
                // bill screen opens.
                intent.putExtra("GUID", billsGUID);
                intent.putExtra("PatternsGUID", billsPatternsGUID);
                startActivity(intent);
                //-----------------------------------------------
            } else if (!bondsPatternsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                //-----------------------------------------------
                if (type == 0) {
                    //-----------------------------------------------
                    Intent intent = new Intent(this, BondsSmart.class);
                    // Pattern type 0 opens BondsSmart, and any other type opens Bonds.
                    intent.putExtra("GUID", bondGUID);
                    intent.putExtra("PatternsGUID", bondsPatternsGUID);
                    startActivity(intent);
                    //-----------------------------------------------
                } else {
                    //-----------------------------------------------
                    Intent intent = new Intent(this, Bonds.class);
                    intent.putExtra("GUID", bondGUID);
                    intent.putExtra("PatternsGUID", bondsPatternsGUID);
                    startActivity(intent);
                    //-----------------------------------------------
                }
            } else {
                //-----------------------------------------------
                Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", entryGUID);
                // The entry screen is used only when neither a bill nor a bond was found, and it
                // receives the entry GUID itself.
                intent.putExtra("type", 0);
                startActivity(intent);
                //-----------------------------------------------
            }
            //--------------------------------------------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            // An exception ends the method here, logged with the same code as endReloadAdapter,
            // and no editor opens.
            Global.addError("Acc472", ex);
        } finally {
            // Both cursors are closed on every path, including the exception path.
            if (cur != null) cur.close();
            if (cur2 != null) cur2.close();
        }
    }

    //============================================================================
}
