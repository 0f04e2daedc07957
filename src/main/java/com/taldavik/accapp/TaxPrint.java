/*
 * Renders a tax-period summary for one TaxID onto an Android bitmap for printing, using drawing
 * helpers inherited from PaperBillPrint. Excute copies the print options onto the instance and
 * sizes the page from the number of sold item rows. It then draws four blocks in order: the
 * heading, the period block from drawBill, the per-group breakdown from drawDetails and the user
 * block. Each draw step takes the current y and returns the y below what it drew. drawDetails
 * queries the groups sold under the TaxID and calls getMaterialsDetails once per group for
 * per-material sums, adding to group and overall totals as it prints.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class TaxPrint extends PaperBillPrint {
    /**
     * Builds the whole tax report for TaxID and returns the bitmap from getPrintFinal, or logs
     * under "Acc144" and returns null if any step throws. A single y cursor passes through every
     * draw call in turn, so reordering the calls changes where each block lands on the page.
     */
    public Bitmap Excute(int TaxID, int PreviewSize, boolean IsBold, boolean IsLatinName, int pageBigSize, int footerPrint) {
        try {

            // Page size is applied first, before the other options and the page height are set.
            setBigSize(pageBigSize);

            // The customer-info flag comes from the global Setting rather than from a parameter.
            isPrintCustInfo = Setting.isPrintCustInfo;
            isBold = IsBold;
            previewSize = PreviewSize;
            isLatinName = IsLatinName;
            this.footerPrint = footerPrint;

            // currencyCode is assigned only when the setting is on; otherwise it keeps whatever
            // value the instance already held.
            if(Setting.isPrintShowCurrency)
                currencyCode = " " + Global.infoDB.CurrencyDefCode;
            int h = 0;

            // The height value is four times the number of PosItems rows belonging to any Pos with
            // this TaxID; for example, 12 item rows give 48.
            h = Global.con().getCount("PosItems", "ParentGUID in (select GUID from Pos where TaxID = " + Integer.toString(TaxID) + " )") * 4;
            setPageHeight(h);

            // The bitmap is filled white so that any undrawn area prints blank.
            Bitmap resultBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            int y = 0;

            //Heading
            y = drawHeading(canvas, y);

            // One empty row separates the heading from the tax block.
            y += pageRowHeight;
            y = drawBill(TaxID, canvas, y);

            y = drawDetails(TaxID, canvas, y);
            // Records where the details end, before the user block is drawn, so getPrintFinal
            // receives both this position and the final y.
            int detailsY = y;

            y = drawUser(canvas, y);

            // drawSpace adds trailing space according to pageBigSize. Its result, the final y and
            // detailsY are passed to getPrintFinal, which produces the bitmap that is returned.
            Bitmap printBitmap = getPrintFinal(resultBitmap, drawSpace(canvas, y, pageBigSize), y, detailsY);

            // The working bitmap is handed to Global.freeBitmap only after getPrintFinal has
            // returned, so it must not be used past this point.
            Global.freeBitmap(resultBitmap);

            return printBitmap;
        } catch (Exception e) {
            Global.addError("Acc144", e);

            return null;
        }
    }

    /**
     * Prints four rows: the tax number, the TaxID, and the earliest and latest Pos timestamps for
     * the TaxID. Returns y advanced by four row heights.
     */
    public int drawBill(int TaxID, Canvas canvas, int y) throws Exception {
        ArbDbCursor rData = null;
        String qryStr = "";

        //Fill data
        qryStr = " select Min(DateTime) as FromDate, Max(DateTime) as ToDate";
        // The aggregate query yields the earliest and latest DateTime across all Pos rows with
        // this TaxID.
        qryStr += " from Pos ";
        qryStr += " where Pos.TaxID = " + Integer.toString(TaxID);

        // Both strings stay empty if the cursor has no row, and the date rows then show only their
        // labels.
        String fromDateTime = "";
        String toDateTime = "";
        try {
            rData = Global.con().rawQuery(qryStr);
            // Date and time are formatted separately and joined with a space.
            for (rData.moveToFirst(); !rData.isAfterLast(); rData.moveToNext()) {
                fromDateTime = ArbDbFormat.date(rData.getDateTime("FromDate")) + " " + ArbDbFormat.time(rData.getDateTime("FromDate"));
                toDateTime = ArbDbFormat.date(rData.getDateTime("ToDate")) + " " + ArbDbFormat.time(rData.getDateTime("ToDate"));
            }
        } finally {
            if (rData != null)
                rData.close();
        }

        // The right-language layout aligns every row to the right edge; the else branch prints the
        // same four rows aligned left.
        if(isUseRightLang()) {
            //Tax Number
            rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.tax_number) + ": " + Setting.taxNumber, false);
            y += pageRowHeight;

            //Tax ID
            rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.tax_id) + ": " + TaxID, false);
            y += pageRowHeight;

            //Date
            rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.from_date) + ": " + fromDateTime, false);
            y += pageRowHeight;
            rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.to_date) + ": " + toDateTime, false);
            y += pageRowHeight;
        }
        else {
            //Tax Number
            rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.tax_number) + ": " + Setting.taxNumber, false);
            y += pageRowHeight;

            //Tax ID
            rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.tax_id) + ": " + TaxID, false);
            y += pageRowHeight;

            //Date
            rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.from_date) + ": " + fromDateTime, false);
            y += pageRowHeight;
            rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.to_date) + ": " + toDateTime, false);
            y += pageRowHeight;

        }

        return y;
    }

    /**
     * Prints one block per group of sold materials for the TaxID. Each block is a bold row with
     * the group total and its VAT, followed by two rows per material. The overall net, VAT and
     * total rows come last. Returns the y below the last row drawn.
     */
    private int drawDetails(int TaxID, Canvas canvas, int y) throws Exception {
        ArbDbCursor rData = null;
        String qryStr = "";

        // The group name column is picked by getFieldName. The group by lists both Name and
        // LatinName, so whichever of the two is selected is a grouped column.
        qryStr = "select Materials.GroupGUID, Groups." + getFieldName() + " as GroupName";
        qryStr += " from Pos ";
        qryStr += " inner join PosItems ";
        qryStr += " on PosItems.ParentGUID = Pos.GUID ";
        qryStr += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
        qryStr += " inner join Groups on Groups.GUID = Materials.GroupGUID ";
        qryStr += " where Pos.TaxID = " + Integer.toString(TaxID);
        qryStr += " group by Materials.GroupGUID, Groups.Name, Groups.LatinName ";

        TaxMaterialsDetails[] matData = null;

        // The group sums are reset for every group, while the net sums accumulate across all
        // groups.
        double netTotalForGroup = 0.0;
        double netVatForGroup = 0.0;
        double netTotal = 0.0;
        double netVat = 0.0;

        try {
            //Line
            drawLineTop(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight));
            //Fill data
            rData = Global.con().rawQuery(qryStr);
            // With no groups, only the top line is drawn and the incoming y is returned, so no
            // totals rows appear.
            if (rData.getCountRow() == 0)
                return y;

            for (rData.moveToFirst(); !rData.isAfterLast(); rData.moveToNext()) {
                //Groups
                netTotalForGroup = 0.0;
                netVatForGroup = 0.0;
                // Runs one query per group for its materials. The loop adds each material's total
                // and VAT to both the group sums and the overall sums.
                matData = getMaterialsDetails(TaxID, rData.getGuid("GroupGUID"));
                for (int i = 0; i < matData.length; i++) {
                    //Group totals
                    netTotalForGroup += matData[i].totalItems;
                    netVatForGroup += matData[i].vatItems;

                    //Overall totals
                    netTotal += matData[i].totalItems;
                    netVat += matData[i].vatItems;
                }

                //Confirm Vat
                double vatForLine = netVatForGroup;
                // Both branches add the signed VAT to the total; only the displayed VAT is made
                // positive. For example, a total of 100 with VAT 15 prints 115 and 15, while a
                // total of 100 with VAT -15 prints 85 and 15.
                if (vatForLine < 0) {
                    vatForLine = vatForLine * -1;
                    netTotalForGroup = netTotalForGroup + netVatForGroup;
                } else {
                    netTotalForGroup = netTotalForGroup + netVatForGroup;
                }

                //Groups
                if (isUseRightLang()) {
                    // In the right-language layout, the label sits at the right edge and the
                    // amount at the left edge of the same row; the else branch mirrors this.
                    rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), rData.getStr("GroupName"), false);
                    rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotalForGroup), false);
                    y += pageRowHeight;

                    rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat), false);
                    rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLine), false);
                    y += pageRowHeight;

                    //Line
                    drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
                } else {
                    rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), rData.getStr("GroupName"), false);
                    rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotalForGroup), false);
                    y += pageRowHeight;

                    rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat), false);
                    rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLine), false);
                    y += pageRowHeight;

                    //Line
                    drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
                }

                // Each material gets two rows. The first shows the name and its total including
                // VAT. The second shows the tax rate from Taxes.Price and the VAT amount made
                // positive.
                for (int i = 0; i < matData.length; i++) {
                    double totalForLine = matData[i].totalItems;
                    double vatForLine2 = matData[i].vatItems;

                    // Same rule as for the group rows: the signed VAT goes into the line total,
                    // and its absolute value is printed.
                    if (vatForLine2 < 0) {
                        vatForLine2 = vatForLine2 * -1;
                        totalForLine = totalForLine + matData[i].vatItems;
                    } else {
                        totalForLine = totalForLine + matData[i].vatItems;
                    }

                    //Materials
                    if (isUseRightLang()) {
                        rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), matData[i].matName, false);
                        rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(totalForLine), false);
                        y += pageRowHeight;

                        rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat_ratio) + ": " + ArbDbFormat.price(matData[i].price), false);
                        rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLine2), false);
                        y += pageRowHeight;

                        //Line
                        drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
                    } else {
                        rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), matData[i].matName, false);
                        rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(totalForLine), false);
                        y += pageRowHeight;

                        rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat_ratio) + ": " + ArbDbFormat.price(matData[i].price), false);
                        rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLine2), false);
                        y += pageRowHeight;

                        //Line
                        drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
                    }
                }
            }

            //Confirm Vat
            double vatForLineNet = netVat;
            // After this step netTotal includes netVat, so the netTotal - netVat printed below
            // gives back the pre-VAT sum. For example, a pre-VAT sum of 200 with VAT 30 prints net
            // 200, VAT 30 and total 230.
            if (vatForLineNet < 0) {
                vatForLineNet = vatForLineNet * -1;
                netTotal = netTotal + netVat;
            } else {
                netTotal = netTotal + netVat;
            }

            //NET
            if (isUseRightLang()) {
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.net), false);
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotal - netVat), false);
                y += pageRowHeight;

                //VAT
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat), false);
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLineNet), false);
                y += pageRowHeight;

                //TOTAL
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.total), false);
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotal), false);
                y += pageRowHeight;

                //Line
                drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
            } else {
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.net), false);
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotal - netVat), false);
                y += pageRowHeight;

                //VAT
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.vat), false);
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(vatForLineNet), false);
                y += pageRowHeight;

                //TOTAL
                rectTextLeftBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.total), false);
                rectTextRightBold(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), ArbDbFormat.price(netTotal), false);
                y += pageRowHeight;

                //Line
                drawLineBottom(canvas, new Rect(0, y - pageRowHeight, canvas.getWidth(), y));
            }
        } finally {
            if (rData != null)
                rData.close();
        }
        return y;
    }

    /**
     * Returns one entry per material of the group sold under the TaxID, holding the summed
     * quantity, total and VAT plus the tax rate. Returns null when the query yields no rows.
     */
    private TaxMaterialsDetails[] getMaterialsDetails(int TaxID, String GroupGUID) throws Exception {
        ArbDbCursor rData = null;
        String qryStr = "";
        TaxMaterialsDetails[] result = null;

        //Fill data
        qryStr = "select Materials." + getFieldName() + " as MatName, ";
        // Each quantity is divided by the material's factor for the unit used: Unity 1 uses
        // Unit2Fact, 2 uses Unit3Fact, 3 uses Unit4Fact, 4 uses Unit5Fact, and any other value
        // uses 1. For example, Qty 24 at Unity 1 with Unit2Fact 12 counts as 2. BonusQty is
        // converted the same way and added.
        qryStr += "    sum( ";
        qryStr += "    PosItems.Qty ";
        qryStr += "    / ";
        qryStr += "    case PosItems.Unity ";
        qryStr += "         When 1 then Materials.Unit2Fact ";
        qryStr += "         When 2 then Materials.Unit3Fact ";
        qryStr += "         When 3 then Materials.Unit4Fact ";
        qryStr += "         When 4 then Materials.Unit5Fact ";
        qryStr += "         else 1 ";
        qryStr += "      end ";
        qryStr += "    + PosItems.BonusQty ";
        qryStr += "    / ";
        qryStr += "    case PosItems.Unity ";
        qryStr += "         When 1 then Materials.Unit2Fact ";
        qryStr += "         When 2 then Materials.Unit3Fact ";
        qryStr += "         When 3 then Materials.Unit4Fact ";
        qryStr += "         When 4 then Materials.Unit5Fact ";
        qryStr += "         else 1 ";
        qryStr += "      end ";
        qryStr += "   ) as QtyItems, ";
        // TotalItems sums, per material, the converted quantity times Price, plus Extra, minus
        // Disc. For example, 2 converted units at price 5 with Extra 0 and Disc 1 give 9. BonusQty
        // does not enter this sum.
        qryStr += "    sum( ";
        qryStr += "    PosItems.Qty ";
        qryStr += "    / ";
        qryStr += "    case PosItems.Unity ";
        qryStr += "         When 1 then Materials.Unit2Fact ";
        qryStr += "         When 2 then Materials.Unit3Fact ";
        qryStr += "         When 3 then Materials.Unit4Fact ";
        qryStr += "         When 4 then Materials.Unit5Fact ";
        qryStr += "         else 1 ";
        qryStr += "      end ";
        qryStr += "    * PosItems.Price ";
        qryStr += "    + PosItems.Extra ";
        qryStr += "    - PosItems.Disc ";
        qryStr += "   ) as TotalItems, ";
        qryStr += "    sum(PosItems.Vat) as VATItems, ";
        qryStr += "   Coalesce(Taxes.Price, 0) as Price ";
        qryStr += "  from Pos ";
        qryStr += "    inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
        qryStr += "      inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
        // The tax row is matched by the item's VatGUID. When VatGUID equals the fixed GUID
        // literal, it is matched by the material's TaxGUID instead. Coalesce turns a missing match
        // into a rate of 0.
        qryStr += "    left join Taxes on (Taxes.GUID = PosItems.VatGUID " + " or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) ";
        qryStr += "    where Pos.TaxID = " + Integer.toString(TaxID);
        // GroupGUID is placed inside single quotes as a string literal in the query.
        qryStr += " " + " and Materials.GroupGUID = '" + GroupGUID + "'  ";
        // Rows are grouped by material and by tax rate, so a material sold at two different rates
        // yields two entries.
        qryStr += "  group by Materials.GUID, Materials.Name, Materials.LatinName, Taxes.Price";

        try {
            rData = Global.con().rawQuery(qryStr);
            if (rData.getCountRow() == 0)
                return null;

            // The array is sized from the row count. j starts at -1 so that the first
            // pre-increment fills index 0.
            result = new TaxMaterialsDetails[rData.getCountRow()];

            int j = -1;
            for (rData.moveToFirst(); !rData.isAfterLast(); rData.moveToNext()) {
                j++;
                result[j] = new TaxMaterialsDetails();
                result[j].matName = rData.getGuid("MatName");
                result[j].qtyItems = rData.getDouble("QtyItems");
                result[j].totalItems = rData.getDouble("TotalItems");
                result[j].vatItems = rData.getDouble("VATItems");
                result[j].price = rData.getDouble("Price");
            }

        } finally {
            if (rData != null) {
                rData.close();
            }
        }
        return result;
    }

    /**
     * Holds one material's aggregated figures filled by getMaterialsDetails; the constructor
     * starts every number at zero and the name as an empty string.
     */
    private class TaxMaterialsDetails {
        public String matName;
        public double qtyItems;
        public double totalItems;
        public double vatItems;
        public double price;

        public TaxMaterialsDetails() {
            matName = "";
            qtyItems = 0.0;
            totalItems = 0.0;
            vatItems = 0.0;
            price = 0.0;
        }
    }
}
