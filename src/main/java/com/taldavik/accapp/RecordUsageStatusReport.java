/*
 * Report screen for the user activity log: it collects filters for operation, date range, user,
 * and either a document number or a card GUID. It builds a SQL query over UserStatus joined to
 * Pos, PosBonds, Bills and Bonds and their patterns, then hands the query text to
 * RecordUsageStatusPreview through an Intent. It works by overriding hooks of GeneralReport; the
 * column list declared in reloadColumn uses the same aliases that the query in clickOK produces.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.OperationSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;

public class RecordUsageStatusReport extends GeneralReport {

    private OperationSpinner spinnerOperation;
    private ArbDBEditText editBillNum;

    public int getTitleID(){
        return R.string.record_usage_status;
    }

    public int getLayoutID(){
        // Besides returning the layout, this sets optionSaveGUID to the key "record_usage_status"
        // as a side effect.
        optionSaveGUID = "record_usage_status";
        return R.layout.record_usage_status_report;
    }

    public void startReport(View convertView){
        super.startReport(convertView);

        editStartDate.startMonth();

        spinnerOperation = (OperationSpinner) convertView.findViewById(R.id.spinnerOperation);
        // The spinner's selected index is read in clickOK and turned into a state filter.
        spinnerOperation.execute(this);

        editBillNum = (ArbDBEditText) convertView.findViewById(R.id.editBillNum);
    }

    public void setEndHistory(){
        super.setEndHistory();

        // When billHoldGUID differs from the all-zero GUID it is placed in the bill-number field,
        // where clickOK treats a 36-character value as a card GUID.
        if (!billHoldGUID.equals("00000000-0000-0000-0000-000000000000")){
            editBillNum.setText(billHoldGUID);
        }
    }

    public void reloadColumn(){
        super.reloadColumn();

        // Declares 23 columns, matching the 7 visible columns and 16 addColumnGuid fields below;
        // Notes gets twice the width of the others.
        startColumn(23);
        addColumnStr(1.0, "Number", R.string.number);
	    addColumnStr(1.0, "TableID", R.string.operation);
        addColumnDate(1.0, "Date", R.string.acc_date);
        addColumnTime(1.0, "Time", R.string.time);
        addColumnStr(1.0, "StateName", R.string.state_bill);
	    addColumnStr(2.0, "Notes", R.string.notes);
        addColumnStr(1.0, "UserName", R.string.user);
        // These sixteen are added with a field name only; each name must match an alias in the
        // select built by clickOK.
        addColumnGuid("CardGUID");
	    addColumnGuid("UserGUID");
	    addColumnGuid("GUID");
	    addColumnGuid("State");
        addColumnGuid("PosNumber");
        addColumnGuid("PosName");
        addColumnGuid("PosBondsNumber");
        addColumnGuid("PosBondsName");
        addColumnGuid("BillNumber");
        addColumnGuid("BillName");
        addColumnGuid("BondsNumber");
        addColumnGuid("BondsName");
	    addColumnGuid("PosGUID");
	    addColumnGuid("PosBondsGUID");
	    addColumnGuid("BillGUID");
	    addColumnGuid("BondsGUID");
    }

    public void clickOK(boolean isLatin){
        super.clickOK(isLatin);

        try{
            String fieldName = Global.getFieldName();
            if (isLatin){
                fieldName = Global.getFieldLatinName();
            }

            // Index 0 gives -1, which skips the state filter; index 1, 2 and 3 give states 0, 1
            // and 2, labelled add, modified and delete in the Case below.
            int state = spinnerOperation.getIndex() - 1;
            int billNum = editBillNum.getInt();
            String dateStart = editStartDate.getDate();
            String dateEnd = editEndDate.getDateEnd();
            String userGUID = editUsers.getGUID();
            // The number and the card GUID are both read from the same edit field.
            String cardGUID = editBillNum.getStr();

            // a 36-character entry is a card GUID rather than a bill number
            if (cardGUID.length() != 36){
                cardGUID = "";
            } else {
                // A GUID entry clears billNum, so only the GUID filter applies; single quotes are
                // doubled before being embedded in the SQL text.
                billNum = 0;
                cardGUID = cardGUID.replace("'", "''");
            }

            String sql = "";
            sql += " select ";
            // ModifiedDate is aliased as both Date and Time so the date column and the time column
            // each format the same timestamp; Number is always empty text.
            sql += " '' as Number, UserStatus.Notes as Notes, UserStatus.State, UserStatus.TableID, UserStatus.CardGUID, UserStatus.UserGUID, UserStatus.ModifiedDate as Date, UserStatus.ModifiedDate, UserStatus.ModifiedDate as Time, UserStatus.GUID ";

            sql += " , Case State ";

            sql += "     When " + Integer.toString(0) + " then '" + Global.getLang(R.string.add) + "'";
            sql += "     When " + Integer.toString(1) + " then '" + Global.getLang(R.string.modified) + "'";
            sql += "     When " + Integer.toString(2) + " then '" + Global.getLang(R.string.delete) + "'";
            sql += "     else '' ";
            sql += "   end as StateName ";

            sql += " , Users." + fieldName + " as UserName ";

            sql += " , Coalesce(Pos.Number, 0) as PosNumber  ";
            sql += " , Coalesce(PosPatterns.Name, '') as PosName  ";

            sql += " , Coalesce(PosBonds.Number, 0) as PosBondsNumber  ";
            sql += " , Coalesce(PosBondsPatterns.Name, '') as PosBondsName  ";

            sql += " , Coalesce(Bills.Number , 0) as BillNumber  ";
            sql += " , Coalesce(BillsPatterns.Name, '') as BillName  ";

            sql += " , Coalesce(Bonds.Number, 0) as BondsNumber  ";
            sql += " , Coalesce(BondsPatterns.Name, '') as BondsName  ";

		    sql += " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID  ";
		    sql += " , Coalesce(PosBonds.Guid, '00000000-0000-0000-0000-000000000000') as PosBondsGUID  ";
		    sql += " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID  ";
		    sql += " , Coalesce(Bonds.Guid, '00000000-0000-0000-0000-000000000000') as BondsGUID ";

            sql += " from UserStatus ";

            sql += " inner join Users on Users.Guid = UserStatus.UserGUID ";

            // CardGUID is matched against four tables; for whichever one matches, its number,
            // pattern name and GUID fill the row, and the others coalesce to 0, '' or the all-zero
            // GUID.
            sql += " left join Pos on Pos.Guid = UserStatus.CardGUID ";
            sql += " left join PosBonds on PosBonds.Guid = UserStatus.CardGUID ";
            sql += " left join Bills on Bills.Guid = UserStatus.CardGUID ";
            sql += " left join Bonds on Bonds.Guid = UserStatus.CardGUID ";

            sql += " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
            sql += " left join PosBondsPatterns on PosBondsPatterns.Guid = PosBonds.BondsPatternsGUID ";
            sql += " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
            sql += " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ";

            // Both bounds are inclusive; the upper bound comes from getDateEnd on the end-date
            // field.
            String where = " where UserStatus.ModifiedDate >= '" + dateStart + "' ";
            where += " and UserStatus.ModifiedDate <= '" + dateEnd + "' ";
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
                where += " and UserStatus.UserGUID = '" + userGUID + "' ";
            }

            if (state != -1){
                where += " and UserStatus.State = " + Integer.toString(state) + " ";
            }
                
            // Matches the number against any of the four document kinds, so number 15 matches a
            // Pos, PosBonds, Bonds or Bills record numbered 15.
            if (billNum != 0){
                where += " and ((Coalesce(Pos.Number, 0) = " + Integer.toString(billNum)
                        + ") or (Coalesce(PosBonds.Number, 0) = " + Integer.toString(billNum)
                        + ") or (Coalesce(Bonds.Number, 0) = " + Integer.toString(billNum)
                        + ") or (Coalesce(Bills.Number, 0) = " + Integer.toString(billNum) + ")) ";
            }
            if (!cardGUID.equals("")){
                where += " and ((Pos.GUID = '" + cardGUID + "') or (PosBonds.GUID = '" + cardGUID + "') or (Bonds.GUID = '" + cardGUID + "') or (Bills.GUID = '" + cardGUID + "')) ";
            }

            sql += where;

            sql += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";

            // The query is not run here; the preview receives it as the "sql" extra along with the
            // title, a formatted date range and an empty currency.
            Intent myIntent = new Intent(RecordUsageStatusReport.this, RecordUsageStatusPreview.class);
            myIntent.putExtra("title", Global.getLang(R.string.record_usage_status));
            myIntent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
            myIntent.putExtra("currency", "");
            myIntent.putExtra("sql", sql);
            startActivity(myIntent);
        } catch(Exception e){
            Global.addError("Acc296", e);
        }
    }

    public void clickCancel(View v){
        finish();
    }
}
