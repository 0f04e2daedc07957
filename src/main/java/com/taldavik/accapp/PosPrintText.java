/*
 * Builds the lines of a printed sale receipt for one Pos record, identified by GUID, as an array
 * of ArbPrinterClass.PrintText. Excute fills a fixed buffer by calling the section methods in
 * order: top information, bill header, item lines, totals, then bottom information. Each section
 * method takes the index of the last filled slot, increments it before writing each line, and
 * returns the new last index. Sections therefore append without gaps, and a section that fails
 * keeps the lines written before it. The result is copied into an array sized to the lines
 * written.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PosPrintText extends PaperBillPrintText {
    //<editor-fold defaultstate="collapsed" desc="Funcation">
    public int drawBill(String guid, ArbPrinterClass.PrintText[] bills, int index) {
        // Reads one Pos row with its customer, table and host names, taken from the column chosen
        // by Global.getFieldName, and appends a header block; if no row matches, index comes back
        // unchanged.
        try {
            String where = " where Pos.GUID = '" + guid + "'";
            // The left joins keep the Pos row when a customer, table or host is not set, and
            // coalesce turns the missing names into empty strings, which the checks below use to
            // skip those lines.
            String sqlPosition =
                    " select Pos.Number, Pos.NumberDay, " +
                            " coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName, " +
                            " coalesce(Tables." + Global.getFieldName() + ", '') as TableName, " +
                            " coalesce(Hosts." + Global.getFieldName() + ", '') as HostName, " +
                            " Pos.Date, Pos.Notes " +
                            " from Pos " +
                            " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                            " left join Tables on Tables.GUID = Pos.TableGUID " +
                            " left join Hosts on Hosts.GUID = Pos.HostGUID ";
            sqlPosition += where;
            ArbDbCursor proCursor = null;
            try {
                proCursor = Global.con().rawQuery(sqlPosition);
                proCursor.moveToFirst();
                if (!proCursor.isAfterLast()) {
                    String number = proCursor.getStr(proCursor.getColumnIndex("Number"));
                    String numberDay = proCursor.getStr(proCursor.getColumnIndex("NumberDay"));
                    // Keeps only the first ten characters of the formatted date, so a value that
                    // carries a time prints just its leading part.
                    String date = proCursor.getDate(proCursor.getColumnIndex("Date")).substring(0, 10);
                    String CustomerName = proCursor.getStr(proCursor.getColumnIndex("CustomerName"));
                    String HostName = proCursor.getStr(proCursor.getColumnIndex("HostName"));
                    String TableName = proCursor.getStr(proCursor.getColumnIndex("TableName"));
                    String Notes = proCursor.getStr(proCursor.getColumnIndex("Notes"));

                    index++;
                    bills[index] = new ArbPrinterClass.PrintText();
                    // The centered, enlarged heading swaps which field holds the bill label and
                    // which holds the number, depending on Setting.isUseRightLang.
                    if (Setting.isUseRightLang) {
                        bills[index].title = number;
                        bills[index].name = Global.getLang(R.string.bill);
                    } else {
                        bills[index].title = Global.getLang(R.string.bill);
                        bills[index].name = number;
                    }
                    bills[index].type = ArbPrinterClass.TypePrintText.Center;
                    bills[index].isBig = true;
                    bills[index].isEnter = true;

                    // The daily number line is always added; the table, date, waiter, customer and
                    // notes lines follow only when their value is non-empty.
                    index++;
                    bills[index] = new ArbPrinterClass.PrintText();
                    bills[index].title = Global.getLang(R.string.no_daily);
                    bills[index].name = numberDay;
                    bills[index].type = alignment();

                    if (!TableName.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Global.getLang(R.string.table);
                        bills[index].name = TableName;
                        bills[index].type = alignment();
                    }

                    if (!date.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Global.getLang(R.string.acc_date);
                        bills[index].name = date;
                        bills[index].type = alignment();
                    }

                    if (!HostName.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Global.getLang(R.string.waiter);
                        bills[index].name = HostName;
                        bills[index].type = alignment();
                    }

                    if (!CustomerName.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Global.getLang(R.string.customer);
                        bills[index].name = CustomerName;
                        bills[index].type = alignment();
                    }
                    if (!Notes.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Global.getLang(R.string.notes);
                        bills[index].name = Notes;
                        bills[index].type = alignment();
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a column throws partway
                // through.
                if (proCursor != null) {
                    proCursor.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc610", ex);
        }
        return index;
    }

    public int drawTotal(String guid, ArbPrinterClass.PrintText[] bills, int index) {
        // These defaults stand when the query finds no row: zero amounts with Disc and Tax of "0",
        // so only the net label and a zero net line are added.
        double Extra = 0;
        double Total = 0;
        double TotalNet = 0;
        String Disc = "0";
        String Tax = "0";
        try {
            String where = " where Pos.GUID = '" + guid + "'";
            // Disc and Tax come back as text. When the percentage column is nonzero, the value is
            // that percentage with '%' appended; otherwise it is the fixed amount. The string
            // comparisons with "0" below depend on this.
            String sqlTotal =
                    " select Coalesce(Extra, 0) as Extra " +
                            " , Coalesce(Total, 0) as Total " +
                            " , Case Coalesce(Pos.DiscCelsius, 0) " +
                            "    When 0 then Coalesce(Pos.Disc, 0) " +
                            "    else Coalesce(Pos.DiscCelsius, 0) || '%' " +
                            "   end as Disc " +
                            " , Case Coalesce(Pos.TaxCelsius, 0) " +
                            "    When 0 then Coalesce(Pos.Tax, 0) " +
                            "    else Coalesce(Pos.TaxCelsius, 0) || '%' " +
                            "   end as Tax " +
                            " , sum(Coalesce(TotalNet, 0)) as TotalNet " +
                            " from Pos ";
            sqlTotal += where;
            ArbDbCursor proCursor = null;
            try {
                proCursor = Global.con().rawQuery(sqlTotal);
                proCursor.moveToFirst();
                if (!proCursor.isAfterLast()) {
                    Disc = proCursor.getStr(proCursor.getColumnIndex("Disc"));
                    Extra = proCursor.getDouble(proCursor.getColumnIndex("Extra"));
                    Tax = proCursor.getStr(proCursor.getColumnIndex("Tax"));
                    Total = proCursor.getDouble(proCursor.getColumnIndex("Total"));
                    TotalNet = proCursor.getDouble(proCursor.getColumnIndex("TotalNet"));
                }
            } finally {
                if (proCursor != null) {
                    proCursor.close();
                }
            }
        } catch (Exception ex) {
            // A failed query returns index unchanged, so no total lines are added.
            Global.addError("Acc068", ex);
            return index;
        }
        try {
            // The gross total line appears only when at least one discount, extra or tax line will
            // follow it.
            if (!Disc.equals("0") || Extra != 0 ||
                    !Tax.equals("0")) {

                index++;
                bills[index] = new ArbPrinterClass.PrintText();
                bills[index].title = Global.getLang(R.string.total);
                bills[index].name = ArbDbFormat.price(Total);
                bills[index].type = alignment();
            }

            if (!Disc.equals("0")) {
                index++;
                bills[index] = new ArbPrinterClass.PrintText();
                bills[index].title = Global.getLang(R.string.discount1);
                bills[index].name = ArbDbFormat.price(Disc);
                bills[index].type = alignment();
            }

            if (Extra != 0) {
                index++;
                bills[index] = new ArbPrinterClass.PrintText();
                bills[index].title = Global.getLang(R.string.acc_extra);
                bills[index].name = ArbDbFormat.price(Extra);
                bills[index].type = alignment();
            }

            if (!Tax.equals("0")) {
                index++;
                bills[index] = new ArbPrinterClass.PrintText();
                bills[index].title = Global.getLang(R.string.tax);
                bills[index].name = ArbDbFormat.price(Tax);
                bills[index].type = alignment();
            }

            // The net label and the enlarged net amount are always appended as two centered lines.
            index++;
            bills[index] = new ArbPrinterClass.PrintText();
            bills[index].title = Global.getLang(R.string.net);
            bills[index].type = ArbPrinterClass.TypePrintText.Center;

            index++;
            bills[index] = new ArbPrinterClass.PrintText();
            bills[index].title = ArbDbFormat.price(TotalNet);
            bills[index].type = ArbPrinterClass.TypePrintText.Center;
            bills[index].isBig = true;
            bills[index].isEnter = true;
        } catch (Exception ex) {
            Global.addError("Acc068", ex);
            return 0;
        }
        return index;
    }

    public int drawDetails(String guid, ArbPrinterClass.PrintText[] bills, int index) {

        try {
            // A column heading row and a separator line open the item section before any items are
            // read.
            index++;
            bills[index] = new ArbPrinterClass.PrintText();
            bills[index].title = Global.getLang(R.string.acc_name);
            bills[index].name = Global.getLang(R.string.total);
            bills[index].type = alignmentMat();
            bills[index].isLine = true;

            index++;
            bills[index] = new ArbPrinterClass.PrintText();
            bills[index].isLine = true;

            String where = " where PosItems.ParentGUID = '" + guid + "'";
            // Unity selects the alternate unit the item was sold in: values 1 to 4 map to Unit2 to
            // Unit5 with their factors, and any other value gives no unit name and a factor of 1.
            String sqlPosItems =
                    " select Materials." + Global.getFieldName() + " as MaterialName " +
                            " , PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
                            " ,PosItems.Unity as UnityID " +
                            " ,case PosItems.Unity " +
                            "    When 1 then Materials.Unit2 " +
                            "    When 2 then Materials.Unit3 " +
                            "    When 3 then Materials.Unit4 " +
                            "    When 4 then Materials.Unit5 " +
                            "    else '' " +
                            "  end as UnityName " +
                            " ,case PosItems.Unity " +
                            "    When 1 then Materials.Unit2Fact " +
                            "    When 2 then Materials.Unit3Fact " +
                            "    When 3 then Materials.Unit4Fact " +
                            "    When 4 then Materials.Unit5Fact " +
                            "    else 1 " +
                            "  end as Fact " +
                            " from PosItems " +
                            " left join Materials on Materials.GUID = PosItems.MaterialGUID ";
            sqlPosItems += where;
            ArbDbCursor proCursor = null;

            try {
                proCursor = Global.con().rawQuery(sqlPosItems);
                proCursor.moveToFirst();
                while (!proCursor.isAfterLast()) {
                    double Fact;
                    double Qty;

                    String materialName = proCursor.getStr(proCursor.getColumnIndex("MaterialName"));
                    Fact = proCursor.getDouble(proCursor.getColumnIndex("Fact"));
                    // A zero factor would make the division below divide by zero, so it is treated
                    // as 1.
                    if (Fact == 0) {
                        Fact = 1;
                    }

                    Qty = proCursor.getDouble(proCursor.getColumnIndex("Qty"));
                    // Quantity is converted into the sold unit. For example, Qty 24 with Fact 12
                    // gives 2, so a Price of 5 yields a line amount of 10 and a second line
                    // showing quantity X price.
                    Qty = Qty / Fact;
                    double amountOfPrice = proCursor.getDouble(proCursor.getColumnIndex("Price"));
                    String Notes = proCursor.getStr(proCursor.getColumnIndex("Notes"));
                    String UnityName = proCursor.getStr(proCursor.getColumnIndex("UnityName"));
                    // The unit name is merged into the notes: on its own it prints as the
                    // localized unit label followed by the name, otherwise as name / notes.
                    if (!UnityName.equals("")) {
                        if (Notes.equals("")) {
                            Notes = Global.getLang(R.string.unity) + ": " + UnityName;
                        } else {
                            Notes = UnityName + " / " + Notes;
                        }
                    }

                    index++;
                    bills[index] = new ArbPrinterClass.PrintText();
                    bills[index].title = materialName;
                    bills[index].name = ArbDbFormat.price(amountOfPrice * Qty);
                    bills[index].type = alignmentMat();

                    index++;
                    bills[index] = new ArbPrinterClass.PrintText();
                    bills[index].title = ArbDbFormat.qty(Qty) + " X " + ArbDbFormat.price(amountOfPrice);
                    bills[index].name = " ";
                    bills[index].type = alignmentMat();

                    // Notes, when present, get a third line that has a title only, with no name or
                    // alignment set.
                    if (!Notes.equals("")) {
                        index++;
                        bills[index] = new ArbPrinterClass.PrintText();
                        bills[index].title = Notes;
                    }
                    proCursor.moveToNext();
                }
                // The closing separator is added even when the order has no items.
                index++;
                bills[index] = new ArbPrinterClass.PrintText();
                bills[index].isLine = true;
            } finally {
                if (proCursor != null) {
                    proCursor.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc070", ex);
        }
        return index;
    }

    //</editor-fold>

    public ArbPrinterClass.PrintText[] Excute(String guid) {
        try {
            // Ten thousand slots bound the receipt length; index starts at -1 so that the first
            // increment writes slot 0.
            ArbPrinterClass.PrintText[] bills = new ArbPrinterClass.PrintText[10000];
            int index = -1;
            index = drawInformationTop(bills, index);
            index = drawBill(guid, bills, index);
            index = drawDetails(guid, bills, index);
            index = drawTotal(guid, bills, index);
            index = drawInformationBottom(bills, index);
            // Copies slots 0 through index, so the returned length equals the number of lines
            // written; an exception reaching this level returns null instead.
            ArbPrinterClass.PrintText[] arrayText = new ArbPrinterClass.PrintText[index + 1];
            for (int i = 0; i <= index; i++) {
                arrayText[i] = bills[i];
            }
            return arrayText;
        } catch (Exception ex) {
            Global.addError("Acc611", ex);
        }
        return null;
    }

}
