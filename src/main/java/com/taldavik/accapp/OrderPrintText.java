/*
 * Builds the order ticket as text-printer entries instead of a bitmap. Excute fills a 1000-slot
 * array starting at index -1. drawBill adds header entries from its own query on Pos. drawDetails
 * adds a caption and a separator, then two or three entries for each unprinted item from a second
 * query. Each step returns the index of the last filled slot, and the array is trimmed to that
 * many entries. drawDetails also appends every item GUID to printOrderGUID[0]. When posRest is
 * given, it marks each item there and refreshes that screen.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrintText extends PaperBillPrintText{
    public OrderPrintText()
    {

    }
    /**
     * Starting at -1 makes the first entry land at index 0. If an item list goes past slot 999,
     * drawDetails returns 1000, the copy loop then throws, and Excute returns null.
     */
    public ArbPrinterClass.PrintText[] Excute(String guidPos,String guidParts,String namePart, POS posRest, String[] printOrderGUID)
    {
        try
        {
            ArbPrinterClass.PrintText[] billText = new ArbPrinterClass.PrintText[1000];
            int i = drawBill(billText,guidPos,namePart, -1);
            i=drawDetails(billText, guidPos, guidParts, i,posRest,printOrderGUID);

            // The copy keeps slots 0 to i, so the result has no trailing null entries.
            ArbPrinterClass.PrintText[] billText2 = new ArbPrinterClass.PrintText[i + 1];
            for (int x = 0; x <= i; x++)
                billText2[x] = billText[x];

            return billText2;
        }
        catch (Exception ex)
        {
            Global.addError("Acc604",ex);
            return null;
        }

    }

    /**
     * If the bill row is missing, the fields stay empty, but the part, number, date and time lines
     * are still emitted. Returns the index of the last entry, also on error.
     */
    public int drawBill(ArbPrinterClass.PrintText[] billText,String guidPos,String namePart,int i)
    {
        ArbDbCursor objData=null;
        String date = "";
        String time = "";
        String numberDay = "";
        String customerName = "";
        String tableName = "";
        String hostName = "";
        String billType = "";
        String notes = "";
        try
        {

            // The header is read here by bill GUID, separately from the item query, so the header
            // lines still appear when the bill has no unprinted items.
            String strSql = " where Pos.GUID = '" + guidPos + "' ";
            String strSqlSelect = " select Pos.NumberDay, Pos.DateTime, coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName, coalesce(Tables." + Global.getFieldName() + ", '') as TableName, coalesce(Hosts." + Global.getFieldName() + ", '') as HostName, TypeBill, Pos.Notes from Pos ";
            strSqlSelect += " left join Customers on Customers.GUID = Pos.CustomerGUID ";
            strSqlSelect += " left join Tables on Tables.GUID = Pos.TableGUID ";
            strSqlSelect += " left join Hosts on Hosts.GUID = Pos.HostGUID ";
            strSql = strSqlSelect + strSql;
            try
            {

                objData = Global.con().rawQuery(strSql);
                objData.moveToFirst();
                if (!objData.isAfterLast())
                {
                    numberDay = objData.getStr(objData.getColumnIndex("NumberDay"));
                    // Date and time come from the current clock, not from the bill.
                    date = ArbDbFormat.date(Global.getDateNow());
                    time = ArbDbFormat.time(Global.getDateTimeNow());
                    customerName = objData.getStr("CustomerName");
                    tableName = objData.getStr(objData.getColumnIndex("TableName"));
                    hostName = objData.getStr("HostName");
                    // An out-of-range TypeBill throws. The catch then returns the index unchanged
                    // at -1.
                    billType = getLangName(Const.itemsTypeBill[objData.getInt("TypeBill")]);
                    notes = objData.getStr("Notes");
                }
            }
            finally
            {
                if (objData != null)
                    objData.close();
            }

            //اسم القسم الذي سحب الطلبية منه
            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            // In right-to-left layout the title and name are swapped, so the part name and bill
            // type appear in the reading order. The entry is centred, large, and ends the line.
            if(Setting.isUseRightLang) {
                billText[i].title = billType;
                billText[i].name = namePart;
            }
            else {
                billText[i].title = namePart;
                billText[i].name = billType;
            }
            billText[i].type = ArbPrinterClass.TypePrintText.Center;
            billText[i].isBig = true;
            billText[i].isEnter = true;

            //رقم الفاتورة
            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            // The number, date and time entries are added even when their values are empty.
            // Customer, table, waiter and notes are each added only when non-empty.
            billText[i].title = Global.getLang(R.string.no_daily);
            billText[i].name = numberDay;
            billText[i].type = alignment();
            //تاريخ الفاتورة
            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            billText[i].title = Global.getLang(R.string.acc_date);
            billText[i].name = date;
            billText[i].type = alignment();
            //الوقت
            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            billText[i].title = Global.getLang(R.string.time);
            billText[i].name = time;
            billText[i].type = alignment();

            //زبون
            if (!customerName.equals(""))
            {
                i = i + 1;
                billText[i] = new ArbPrinterClass.PrintText();
                billText[i].title = Global.getLang(R.string.customer);
                billText[i].name = customerName;
                billText[i].type = alignment();
            }

            //طاولة
            if (!tableName.equals(""))
            {
                i = i + 1;
                billText[i] = new ArbPrinterClass.PrintText();
                billText[i].title = Global.getLang(R.string.table);
                billText[i].name = tableName;
                billText[i].type = alignment();
            }

            //النادل
            if (!hostName.equals(""))
            {
                i = i + 1;
                billText[i] = new ArbPrinterClass.PrintText();
                billText[i].title = Global.getLang(R.string.waiter);
                billText[i].name = hostName;
                billText[i].type = alignment();
            }

            //ملاحظات
            if (!notes.equals(""))
            {
                i = i + 1;
                billText[i] = new ArbPrinterClass.PrintText();
                billText[i].title = Global.getLang(R.string.notes);
                billText[i].name = notes;
                billText[i].type = alignment();
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc063",ex);
            return i;
        }
        return i;
    }

    /**
     * Adds a caption entry and a separator entry, then the item entries. Returns the last filled
     * index, including when an exception stops the loop partway.
     */
    public int drawDetails(ArbPrinterClass.PrintText[] billText,String guidPos,String guidParts,int i,POS posRest,String[] printOrderGUID)
    {
        try
        {
            //شريط الأصناف TOTAL ACC-NAME
            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            billText[i].title = Global.getLang(R.string.acc_name);
            billText[i].name = Global.getLang(R.string.total);
            billText[i].type = alignmentMat();
            billText[i].isLine = true;

            i = i + 1;
            billText[i] = new ArbPrinterClass.PrintText();
            billText[i].isLine = true;

            // There is no join to Parts here, so the all-zero GUID applies no part filter and
            // fetches all unprinted items of the bill. With no ORDER BY, item order is left to the
            // database.
            String strSql = " select PosItems.GUID as GUID, Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes ";
            strSql += " ,PosItems.Unity as UnityID " +
                    " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else '' " +
                    " end as UnityName ";

            strSql += " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact ";

            strSql += " from PosItems  ";
            strSql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID";

            strSql += " where PosItems.ParentGUID = '" + guidPos + "'";
            if (!guidParts.equals("00000000-0000-0000-0000-000000000000"))//في حالة طلب من قسم معين وليس الماستر نأخذ الاصناف التابعة للقسم فقط
            {
                if (!Setting.isPrintOrdersDepartments)//طباعة الطلبات على فواتير منفصلة
                    strSql += " and Materials.PartGUID = '" + guidParts + "' ";
            }
            strSql += " and PosItems.Printer = 0 ";

            ArbDbCursor objData = null;
            try
            {
                objData = Global.con().rawQuery(strSql);
                objData.moveToFirst();
                while (!objData.isAfterLast())
                {
                    String posItemGUID = objData.getGuid(objData.getColumnIndex("GUID"));
                    String materialName = objData.getStr(objData.getColumnIndex("MaterialName"));
                    double fact = objData.getDouble(objData.getColumnIndex("Fact"));
                    // A zero factor is treated as 1 to avoid dividing by zero.
                    if(fact == 0)
                        fact = 1;
                    double qty = objData.getDouble(objData.getColumnIndex("Qty")) / fact;
                    double price = objData.getDouble(objData.getColumnIndex("Price"));
                    String notes = objData.getStr(objData.getColumnIndex("Notes"));
                    String unityName = objData.getStr(objData.getColumnIndex("UnityName"));
                    // A unit name is folded into the notes line. Unit "Box" with empty notes gives
                    // the unity label followed by ": Box". With notes "no salt" it gives "Box / no
                    // salt".
                    if(!unityName.equals("")) {
                        if(notes.equals(""))
                            notes = Global.getLang(R.string.unity) + ": " + unityName;
                        else
                            notes = unityName + " / " + notes;
                    }

                    //اسم الصنف
                    i = i + 1;
                    billText[i] = new ArbPrinterClass.PrintText();
                    billText[i].title = materialName;
                    // The line total uses the converted quantity. Qty 24, Fact 12 and Price 5 give
                    // qty 2, a total of 10, and "2 X 5" on the next entry.
                    billText[i].name = ArbDbFormat.price(price * qty);
                    billText[i].type = alignmentMat();

                    //السعر * الكمية
                    i = i + 1;
                    billText[i] = new ArbPrinterClass.PrintText();
                    billText[i].title = ArbDbFormat.qty(qty) + " X " + ArbDbFormat.price(price);
                    billText[i].type = alignmentMat();

                    //ملاحظات
                    if (!notes.equals(""))
                    {
                        i = i + 1;
                        billText[i] = new ArbPrinterClass.PrintText();
                        billText[i].title = notes;
                    }

                    objData.moveToNext();

                    //تحديث حالة الطباعة للصنف
                    if(printOrderGUID[0].equals(""))
                        printOrderGUID[0] += " '" + posItemGUID + "' " ;
                    else
                        printOrderGUID[0] += ", '" + posItemGUID + "' " ;
                    // Each item is marked on the POS screen as soon as it is emitted, so an item
                    // marked before an exception stays marked.
                    if(posRest != null)
                        posRest.setOrderPrinter(posItemGUID);
                }
            }
            finally
            {
                if (objData != null)
                {
                    objData.close();
                }
            }
            // The screen is refreshed once, after the cursor is closed, and only when posRest was
            // given. An exception earlier skips this step.
            if(posRest != null) {
                posRest.refreshDetails();
                posRest.startChangeCard();
            }
        }
        catch (Exception ex)
        {
            // The exception is logged, and the entries added so far are kept in the returned
            // index.
            Global.addError("Acc064",ex);
        }
        return i;
    }
}
