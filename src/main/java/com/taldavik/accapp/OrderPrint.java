/*
 * Renders the order ticket for one POS bill as a bitmap. Excute runs one query that joins the bill
 * header to each of its items not yet marked printed, sizes the page from the row count, and then
 * draws on one canvas in a fixed order: header (drawBill), item rows and optional total
 * (drawDetails), user line, bottom space. Each step takes the running y offset x and returns the
 * next one, and the result is cropped to the final offset. One cursor is shared and rewound by
 * each drawing step. drawDetails also appends each item GUID it reads to printOrderGUID[0] for the
 * caller.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrint extends PaperBillPrint{
    public OrderPrint()
    {

    }

    /**
     * Returns null when no unprinted item matches or when anything throws. printOrderGUID is used
     * as an out-parameter: its first element must be a non-null string, and drawDetails extends
     * it.
     */
    public Bitmap Excute(String guidPos, String guidParts, String namePart, int topMargin,boolean isBold,boolean isLatinName,int sizeTextBottomAll,int isPrintFoot,String[] printOrderGUID)
    {
        Bitmap ret = null;
        try
        {
            // The options are stored in inherited fields and setBigSize is applied before any
            // query or drawing, so every later step sees the same settings.
            this.isBold = isBold;
            this.previewSize = topMargin;
            this.isLatinName = isLatinName;
            this.footerPrint = isPrintFoot;
            setBigSize(sizeTextBottomAll);

            // The header columns repeat on every item row. drawBill reads them from the first row
            // only. getFieldName picks which name column is read from Customers, Tables, Hosts and
            // Materials.
            String strSql = " select" +
                    " PosPatterns.Code as PatternsCode, Pos.NumberDay, Pos.DateTime, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, Pos.TypeBill, Pos.Notes as NotesMain ";

            strSql += " , PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, PosItems.Qty, PosItems.BonusQty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes ";

            // A Unity value of 1 to 4 maps to Unit2 to Unit5. Any other value gives the base
            // Materials.Unity only when isPrintUnityBill is set, and an empty string otherwise.
            // drawDetails shows a unit column only if some row has a non-empty UnityName.
            strSql += " , PosItems.Unity as UnityID " +
                    " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else ";
            if (isPrintUnityBill)
                strSql += " Materials.Unity ";
            else
                strSql += " '' ";
            strSql += " end as UnityName ";

            // Fact is the conversion factor of the chosen unit, 1 for the base unit. drawDetails
            // divides the stored quantities by it: Qty 24 with Fact 12 prints as 2.
            strSql += " ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact ";

            // The inner joins drop any item whose material, part or pattern row is missing. The
            // left joins keep bills that have no customer, table or host, and coalesce turns those
            // names into ''.
            strSql += " , Materials.PartGUID as PartGUID , Parts.IsMaster ";
            strSql += " from Pos " +
                    " inner join PosItems on PosItems.ParentGUID = Pos.GUID" +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                    " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID" +
                    " inner join Parts on Parts.GUID = Materials.PartGUID" +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID" +
                    " left join Tables on Tables.GUID = Pos.TableGUID" +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID";
            strSql += " where PosItems.ParentGUID = '" + guidPos + "'";
            // For a specific part, rows are limited to that part only when
            // isPrintOrdersDepartments is off. When it is on, every unprinted item of the bill is
            // fetched and drawDetails decides which rows to draw. When guidParts is the all-zero
            // GUID, rows are limited to parts flagged IsMaster.
            if (!guidParts.equals("00000000-0000-0000-0000-000000000000"))//في حالة طلب من قسم معين وليس الماستر نأخذ الاصناف التابعة للقسم فقط
            {
                if (!Setting.isPrintOrdersDepartments)//طباعة الطلبات على فواتير منفصلة
                    strSql += " and Materials.PartGUID = '" + guidParts + "' ";
            }
            else//إذا كان القسم المطلوب الطباعة له هو الماستر
            {
                strSql += " and Parts.IsMaster = 1 ";
            }
            // Only items whose Printer flag is still 0 are selected, so items already sent are not
            // printed again.
            strSql += " and PosItems.Printer = 0 ";
            // With departments on, rows of the requested part get key 2 and sort first under desc,
            // and the rest follow. Both groups are then ordered by item Number. Example: items 1
            // (other part), 2 (this part) and 3 (this part) come out as 2, 3, 1.
            if (Setting.isPrintOrdersDepartments)
                strSql += " order by case Materials.PartGUID when '" + guidParts + "' then 2 else 1 end desc, PosItems.Number";
            else
                strSql += " order by PosItems.Number ";
            ArbDbCursor objData = null;
            try
            {
                objData = Global.con().rawQuery(strSql);
                objData.moveToFirst();
                // An empty result returns null, so no blank ticket is produced. The finally block
                // still closes the cursor.
                if (objData.isAfterLast())
                {
                    return null;
                }
                // The height is derived from the row count before drawing, because the bitmap size
                // cannot change afterwards. The unused bottom is cut off at the crop step.
                setPageHeight(objData.getCountRow());

                Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                Canvas ca = new Canvas(bitmap);
                ca.drawColor(Color.WHITE);
                // The call order matters. Each helper starts at the y offset returned by the
                // previous one, and the last one gives the height to keep.
                int x = drawBill(ca, objData,namePart);
                x = drawDetails(ca, objData, guidParts, x,printOrderGUID);
                x = drawUser(ca, x);
                x = drawSpace(ca, x, sizeTextBottomAll);

                // Crops the bitmap to the drawn height x. A height of 0, or one larger than
                // pageHeight, makes createBitmap throw, and the catch below then returns null.
                ret = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), x);
                // The full-size source is released once the cropped copy exists.
                Global.freeBitmap(bitmap);
            }
            finally
            {
                if (objData != null)
                    objData.close();
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc603",ex);
            return null;
        }
        return ret;
    }

    /**
     * Draws the header from the first row, starting at y 0, and returns the y below it. Returns 0
     * if anything throws.
     */
    public int drawBill(Canvas ca,ArbDbCursor objData,String namePart)
    {
        int x = 0;
        try
        {
            objData.moveToFirst();
            String patternsCode = "";
            String numberDay = "";
            String date = "";
            String time = "";
            String customerName = "";
            String tableName = "";
            String hostName = "";
            String billType = "";
            String notes = "";
            // If there are no rows, every field stays empty and the lines are still drawn.
            if (!objData.isAfterLast())
            {
                patternsCode = objData.getStr("PatternsCode");
                numberDay = Global.converNumberDay(objData.getInt("NumberDay"));
                // Date and time are taken from the current clock, so they show the print time.
                date = ArbDbFormat.date(Global.getDateNow());
                time = ArbDbFormat.time(Global.getDateTimeNow());
                customerName = objData.getStr("CustomerName");
                tableName = objData.getStr("TableName");
                hostName = objData.getStr("HostName");
                // TypeBill indexes Const.itemsTypeBill. A value outside the array throws, which
                // the catch handles by returning 0.
                billType = getLangName(Const.itemsTypeBill[objData.getInt("TypeBill")]);
                notes = objData.getStr("NotesMain");
            }
            // The offline prefix is applied before the pattern prefix. A day number "12" printed
            // offline with pattern code "A" becomes "A_F12".
            if (Global.isConOffline1)
                numberDay = "F" + numberDay;

            if(Setting.isPatternsCodePrint)
                numberDay = patternsCode + "_" + numberDay;

            // In right-to-left layout, the table or customer goes in the left half and the bill
            // number in the right half of the same row. The left-to-right branch swaps the halves.
            if (isUseRightLang())
            {
                String str;

                //اسم القسم الذي سحب الطلبية منه
                str = namePart + ": " + billType;
                rectTextCenter(ca, new Rect(0, x, ca.getWidth(), x + getPageRowHeightBig()), str, false, 2.0f);
                x = x + getPageRowHeightBig();

                //طاولة او زبون
                if (!tableName.equals(""))
                {
                    str = getLangName(R.string.table) + ": " + tableName;
                    rectTextRight(ca, new Rect(0, x, ca.getWidth() / 2, x + pageRowHeight), str, false, true);
                }
                else if (!customerName.equals("") && Setting.isShowCustomerOrdersPrint)
                {
                    str = getLangName(R.string.customer) + ": " + customerName;
                    rectTextRight(ca, new Rect(0, x, ca.getWidth() / 2, x + pageRowHeight), str, false, true);
                }

                //رقم الفاتورة
                str = getLangName(R.string.no_daily) + ": " + numberDay;
                rectTextRight(ca, new Rect(ca.getWidth() / 2, x, ca.getWidth(), x + pageRowHeight), str, false, true, false, 1.5);
                // One advance covers both halves of the row.
                x = x + pageRowHeight;


                //تاريخ الفاتورة
                str = getLangName(R.string.acc_date) + ": " + date + "   " + time;
                rectTextRight(ca, new Rect(0, x, ca.getWidth(), x + pageRowHeight), str, false);
                x = x + pageRowHeight;

                //النادل
                if (!hostName.equals(""))
                {
                    str = getLangName(R.string.waiter) + ": " + hostName;
                    rectTextRight(ca, new Rect(0, x, ca.getWidth(), x + pageRowHeight), str, false);
                    x = x + pageRowHeight;
                }

                //ملاحظات
                if (!notes.equals(""))
                {
                    str = notes;
                    rectTextRight(ca, new Rect(0, x, ca.getWidth(), x + getPageRowHeightBig()), str, true, true);
                    x = x + getPageRowHeightBig();
                }

            }
            else
            {
                String str;

                //اسم القسم الذي سحب الطلبية منه
                str = namePart + ": " + billType;
                rectTextCenter(ca, new Rect(0, x, ca.getWidth(), x + getPageRowHeightBig()), str, false, 2.0f);
                x = x + getPageRowHeightBig();

                //رقم الفاتورة
                str = getLangName(R.string.no_daily) + ": " + numberDay;
                rectTextLeft(ca, new Rect(0, x, ca.getWidth() / 2, x + pageRowHeight), str, false, true, false, 1.5);

                //طاولة او زبون
                if (!tableName.equals(""))
                {
                    str = getLangName(R.string.table) + ": " + tableName;
                    rectTextLeft(ca, new Rect(ca.getWidth() / 2, x, ca.getWidth(), x + pageRowHeight), str, false, true);
                }
                else if (!customerName.equals("") && Setting.isShowCustomerOrdersPrint)
                {
                    str = getLangName(R.string.customer) + ": " + customerName;
                    rectTextLeft(ca, new Rect(ca.getWidth() / 2, x, ca.getWidth(), x + pageRowHeight), str, false, true);
                }
                x = x + pageRowHeight;

                //تاريخ الفاتورة
                str = getLangName(R.string.acc_date) + ": " + date + "   " + time;
                rectTextLeft(ca, new Rect(0, x, ca.getWidth(), x + pageRowHeight), str, false);
                x = x + pageRowHeight;

                //النادل
                if (!hostName.equals(""))
                {
                    str = getLangName(R.string.waiter) + ": " + hostName;
                    rectTextLeft(ca, new Rect(0, x, ca.getWidth(), x + pageRowHeight), str, false);
                    x = x + pageRowHeight;
                }

                //ملاحظات
                if (!notes.equals(""))
                {
                    str = notes;
                    rectTextLeft(ca, new Rect(0, x, ca.getWidth(), x + getPageRowHeightBig()), str, true, true);
                    x = x + getPageRowHeightBig();
                }

            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc060",ex);
            return 0;
        }
        return x;
    }

    /**
     * Makes two passes over the cursor. The first decides whether the unit and notes columns
     * appear at all, so the caption and every item row share one column layout. The second draws
     * the rows and sums the total. The base-class row overload returns the height it used, which
     * is added to x.
     */
    public int drawDetails(Canvas ca,ArbDbCursor objData,String guidParts,int x,String[] printOrderGUID)
    {
        try
        {
            boolean isEnableUnity = false;
            objData.moveToFirst();
            boolean isEnableNotes = false;
            while (!objData.isAfterLast())
            {
                if (!objData.getStr("Notes").equals(""))
                    isEnableNotes = true;

                String unity = objData.getStr("UnityName");
                if(!unity.equals(""))
                    isEnableUnity = true;

                objData.moveToNext();
            }
            if(isEnableUnity)
                Global.addMes("isEnableUnity:TRUE");
            else
                Global.addMes("isEnableUnity:FALSE");

            // The caption row passes the same column flags as the item rows so the headings line
            // up with the values.
            x = x + drawDetails(ca, x, true, getLangName(R.string.acc_name), "", getLangName(R.string.qty), "", getLangName(R.string.price), "", getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes), isEnableUnity, false, isEnableNotes, false, true,Setting.isPriceOrder,true,false);
            objData.moveToFirst();
            double total = 0;
            while (!objData.isAfterLast())
            {
                String gPartsMaterial = objData.getGuid("PartGUID");
                String posItemGUID = objData.getGuid("GUID");
                String name = objData.getStr("MaterialName");
                String nameLatin = objData.getStr("MaterialLatinName");
                double fact = objData.getDouble("Fact");

                // isPrintIt is true only when a specific part is requested, departments printing
                // is on, and the item belongs to a different part. For the all-zero GUID it stays
                // false.
                boolean isPrintIt = false;
                if (guidParts.equals("00000000-0000-0000-0000-000000000000"))//إذا طلب الماستر نطبع جميع الأصناف سواء كانت متنوعة أو مطبوخة.
                    isPrintIt = false;
                else
                {
                    if (Setting.isPrintOrdersDepartments)
                        isPrintIt = !gPartsMaterial.equals(guidParts);
                    else
                        isPrintIt = false;
                }

                // A zero factor is replaced by 1, which keeps the divisions below from producing
                // Infinity or NaN.
                if (fact == 0)
                    fact = 1;

                double qty = objData.getDouble("Qty") / fact;
                // The bonus quantity is converted by the same factor as Qty.
                double qtyTax = objData.getDouble("BonusQty") / fact;
                double price = objData.getDouble("Price");
                String notes = objData.getStr("Notes");
                String unity = objData.getStr("UnityName");
                boolean isMaster = objData.getBool("IsMaster");
                // The total includes every fetched row, even rows skipped below. For example, a
                // skipped row with price 5 and qty 2 still adds 10.
                double t = price * qty;
                total += t;

                if(!Setting.isPrintShowLatinOrder) {
                    nameLatin = "";
                }

                // A row is drawn when it is from the requested part, or when its part is master.
                // Master rows from other parts receive isPrintIt as the last argument.
                if (!isPrintIt || isMaster)//نطبع الصنف إذا كان من الماستر أو من قسم الطلب فقط.
                {
                    x = x + drawDetails(ca, x, true, name, nameLatin, qty, qtyTax, price, 0, t, "", unity, "", notes, isEnableUnity, false, isEnableNotes, false,true,Setting.isPriceOrder,true,isPrintIt);
                }
                // The cursor advances only after all columns have been read. posItemGUID is
                // already captured for the append below.
                objData.moveToNext();

                //تحديث حالة الطباعة للصنف
                if(printOrderGUID[0].equals(""))
                    printOrderGUID[0] += " '" + posItemGUID + "' " ;
                else
                    printOrderGUID[0] += ", '" + posItemGUID + "' " ;
            }
            // The total line follows a quarter-row gap.
            if(Setting.isTotalOrder) {
                x = x + pageRowHeight / 4;
                x = drawTotal(ca, x, 0, 0, 0, 0, 0, 0, 0, 0, 0, total);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc061",ex);
            // On error, the returned offset is one row below the last good position, so later
            // steps still advance.
            return x + pageRowHeight;
        }
        return x;
    }

}
