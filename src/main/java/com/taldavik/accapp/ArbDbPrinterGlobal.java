/*
 * Resolves which printer applies to a user or document, loads that printer's settings from the
 * Printers table, renders POS tickets, bills, bonds, fund movements, tax documents, orders,
 * barcodes and reports as bitmaps or text, and sends them to a printer connection. Each public
 * print method starts a background Thread. That thread either queues a job on a print server, when
 * the matching setting is on and the connection is MSSQL, or renders locally and posts the
 * printing step to the activity's UI thread. Open connections are kept in the shared printerBase
 * array, are reused by getPrinterBase, and are dropped by closeAll. holdUserGUID and
 * holdPrinterGUID cache the last user-to-printer lookup, and printFund must store its adapter
 * before its thread renders.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterBixolon;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterEpsonNew;
import com.dalvevex.arbprintgeneral.ArbPrinterEpsonOld;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbPrinterGlobal {

    /**
     * Set by printFund so that getBitmapFund, which runs later on the print thread, can hand it to
     * MovementFundPrint; it holds whatever adapter the most recent printFund call supplied.
     */
    private MovementFundAdapter movementFundAdapter;
    /**
     * Cache of open printer connections, created with 25 slots on first use by getPrinterBase;
     * closeAll disconnects them and sets the field back to null, so the next print allocates a
     * fresh array and reopens connections.
     */
    private ArbPrinterBase[] printerBase;
    /**
     * Last user GUID looked up by getPrinterBillsUser, paired with holdPrinterGUID, the printer
     * GUID read for that user; both start at the all-zero GUID.
     */
    public String holdUserGUID = "00000000-0000-0000-0000-000000000000";
    public String holdPrinterGUID = "00000000-0000-0000-0000-000000000000";
 

    /**
     * In-memory copy of one Printers row, filled by getPrinter; when no row matches or a read
     * throws, the field defaults below stay in effect (General company, Network connection, image
     * printing on, drawer opening on, footer 3).
     */
    public class TPrinter{
        ArbPrinterClass.PrinterCompany company = ArbPrinterClass.PrinterCompany.General;
        ArbPrinterClass.TypeConnection contact = ArbPrinterClass.TypeConnection.Network;
        String guid = "";
        String server = "";
        int model = 0;
        boolean isChinese = false;
        boolean isPrintImage = true;
        /**
         * Zero makes getPrinterBase set 32 characters per line and any other value sets 40; the
         * value is also passed to every bitmap renderer, and getPrinter forces it to -1 for
         * General printers.
         */
        int sizePage=0;
        public boolean isBuzzer = false;
        public boolean isOpenDrawer = true;
        int footer=3;
    }

///////////////////////////////////////////////////////////////////////////////////
public static ArbPrinterClass.PrinterCompany getPrinterName (int printCode){
    if (printCode==1) return ArbPrinterClass.PrinterCompany.Golden;
    else if (printCode==2) return ArbPrinterClass.PrinterCompany.Epson;
    else if (printCode==3) return ArbPrinterClass.PrinterCompany.Bixolon;
    else return ArbPrinterClass.PrinterCompany.General;
}

///////////////////////////////////////////////////////////////////////////////////
public String getPrinterBillsUser(String userGUID, final boolean isLatinName){
    try {
        if (!holdUserGUID.equals(userGUID)) {
            String printerGUID = Global.conSync().getValueGuid("Users", "PrinterGUID",
                    "GUID = '" + userGUID + "'");
            // Both cache fields are written before the check below, so an all-zero result is
            // remembered too, and later calls for the same user go straight to the settings
            // fallback without querying.
            holdUserGUID = userGUID;
            holdPrinterGUID = printerGUID;
            if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")) return printerGUID;
        }
        else
            if (!holdPrinterGUID.equals("00000000-0000-0000-0000-000000000000")) return holdPrinterGUID;
    }
    catch (Exception e){
        // A failed lookup is logged and falls through to the default printer settings, so callers
        // always get a GUID back.
        Global.addError("Acc734", e);
    }

    if (isLatinName) return Setting.printerLatinBillsDef;
    else return Setting.printerBillsDef;

}

///////////////////////////////////////////////////////////////////////////////////
public TPrinter getPrinter(String printerGUID){
    TPrinter rec = new TPrinter();
    ArbDbCursor rs = null;
    try {
        final String str = "select GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, " +
                "IsPrintImage, Size, Footer" +
                " from Printers" +
                " where GUID = '" + printerGUID + "'";

        rs = Global.conSync().rawQuery(str);
        // moveToFirst followed by isAfterLast detects an empty result; only the first row is read,
        // even if several rows share the GUID.
        rs.moveToFirst();
        if (!rs.isAfterLast()) {
            rec.guid = rs.getGuid("GUID");
            rec.company = getPrinterName(rs.getInt("Company"));
            rec.model = rs.getInt("Model");
            rec.server = rs.getStr("Server");
            // The stored Contact number is turned into a connection type by the printing library;
            // USB is matched differently from the others in getPrinterBase.
            rec.contact = ArbPrinterClass.getTypeConnection(rs.getInt("Contact"));
            rec.isPrintImage = rs.getBool("IsPrintImage");
            rec.isBuzzer = rs.getBool("IsBuzzer");
            rec.isOpenDrawer = rs.getBool("IsOpenDrawer");
            rec.sizePage = rs.getInt("Size");
            rec.footer = rs.getInt("Footer");
            // A General printer gets sizePage -1 whatever Size holds. Because the bitmap, text,
            // barcode and drawer paths never call getPrinterBase for General printers, the 32/40
            // choice there never sees this -1; the bitmap renderers do receive it.
            if (rec.company == ArbPrinterClass.PrinterCompany.General) rec.sizePage = -1;
        }
        else {
            // Shown on whichever thread called getPrinter, which for the print methods is their
            // background thread.
            Global.showMes(R.string.mes_record_record_print);
        }
    } catch (Exception e) {
        Global.addError("Acc346", e);
    }
    finally {
        // Closing sits in its own try so that a close failure is only logged and the already
        // filled record is still returned.
        try {
            if (rs != null) rs.close();
        }
        catch (Exception e) {
            Global.addError("Acc346", e);
        }
    }
    return rec;
}

///////////////////////////////////////////////////////////////////////////////////
public ArbPrinterClass.PrinterCompany getPrinterCompany (String printerGUID) {
    // Loads the whole printer row just to read its company; an unknown GUID yields General.
    return getPrinter(printerGUID).company;
}
/////////////////////////////////////////////////////////////////
// Reuses an already opened printer connection if one matches, otherwise opens a new one in a free slot
private ArbPrinterBase getPrinterBase(TPrinter printer){

    // Allocated lazily because closeAll sets the field to null.
    if (printerBase==null) printerBase = new ArbPrinterBase[25];
    int SearchPrn = -1;

    // USB printers match on connection type, model and company, ignoring the server field. All
    // others match on server address, model and company. Each loop runs to the end, so when
    // several slots match, the highest index wins.
    if (printer.contact == ArbPrinterClass.TypeConnection.USB) {
        for (int n = 0; n < printerBase.length; n++) {
            if (printerBase[n] != null) {
                if (printerBase[n].typeConnection == ArbPrinterClass.TypeConnection.USB
                    && printerBase[n].modelPrinter == printer.model
                    && printerBase[n].printerCompany == printer.company) SearchPrn = n;
            }
        }
    }
    else {
        for (int n = 0; n < printerBase.length; n++) {
            if (printerBase[n] != null) {
                if (printerBase[n].serverPrinter.equals(printer.server)
                    && printerBase[n].modelPrinter == printer.model
                    && printerBase[n].printerCompany == printer.company) SearchPrn = n;
            }
        }
    }
    // No cached connection matched. Slots are only filled here at the lowest empty index and only
    // cleared all together by closeAll, so the filled slots form a prefix and countPrn stops at
    // the first free one.
    if (SearchPrn == -1) {
        int countPrn = 0;
        while (printerBase[countPrn] != null) countPrn++;
        Global.addMes("--------------------------------CreateBase: " + Integer.toString(countPrn));
        Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
        // Epson uses the old or new driver class depending on Setting.isUsePrinterEpsonOld,
        // Bixolon has its own class, and every other non-General company, Golden included, falls
        // to ArbPrinterGolden.
        if (printer.company == ArbPrinterClass.PrinterCompany.Epson) {
            if (Setting.isUsePrinterEpsonOld) {
                printerBase[countPrn] = new ArbPrinterEpsonOld(Global.act, printer.server, printer.model,
                    printer.contact,printer.company);
            } else {
                printerBase[countPrn] = new ArbPrinterEpsonNew(Global.act, printer.server, printer.model,
                    printer.contact,printer.company);
            }
        }
        else {
            if (printer.company == ArbPrinterClass.PrinterCompany.Bixolon) {
                printerBase[countPrn] = new ArbPrinterBixolon(Global.act, printer.server, printer.model,
                    printer.contact,printer.company);
            }
            else {
                printerBase[countPrn] = new ArbPrinterGolden(Global.act, printer.server, printer.model,
                    printer.contact,printer.company);
            }
        }
        // Drawer, buzzer, footer, width and alignment are copied only when the connection is
        // created. Later edits to the Printers row do not reach a cached connection until closeAll
        // drops it.
        printerBase[countPrn].isAutoOpenDrawer = printer.isOpenDrawer;
        printerBase[countPrn].isBuzzer = printer.isBuzzer;
        printerBase[countPrn].footerPrint = printer.footer;

        // Example: a Printers row with Size 0 gives 32 characters per line; Size 1 or 2 gives 40.
        if (printer.sizePage == 0){
            printerBase[countPrn].countCharacters = 32;
        }
        else {
            printerBase[countPrn].countCharacters = 40;
        }
        if (Setting.isUseRightLang) printerBase[countPrn].alignmentDef = ArbPrinterClass.TAlignment.Right;

        // open is called once, at creation; a connection found in the cache is returned as is,
        // without reopening.
        printerBase[countPrn].open();
        SearchPrn = countPrn;
    }
    return printerBase[SearchPrn];
}
/////////////////////////////////////////////////////////////////////////////

private void printBitmapNew(final ArbDbStyleActivity a, final Bitmap bmp,
    final TPrinter printer,
    final boolean isOpenDrawerOther, final int count){
    if (bmp == null) return;

    try{
        // The recycled check runs on the calling thread, while the bitmap itself is used later
        // when the UI thread runs the Runnable.
        if (bmp.isRecycled()) return;
        a.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    if (printer.company == ArbPrinterClass.PrinterCompany.General){
                        ArbPrinterGlobal arbPrinterGlobal = new ArbPrinterGlobal(a);
                        arbPrinterGlobal.printPageA4("Page", bmp, count);
                    }
                    else{
                        getPrinterBase(printer).printBill(bmp, isOpenDrawerOther, count);
                    }
                }
                catch (Exception e){
                    // Errors inside the Runnable happen later on the UI thread and cannot reach
                    // the outer catch, so they are logged here under their own tag.
                    Global.addError("Acc345", e);
                }
            }
        });
    }
    catch (Exception e){
        Global.addError("Acc346", e);
    }
}
//////////////////////////////////
private void printBarcode(final ArbDbStyleActivity a, final String barocde, final int barcodeWidth,
    final int barcodeHeight,
    final TPrinter printer, final ArbPrinterMHMClass.AlignmentPrinter alignment,
    final int barCodeSystem, final int footer, final String title, final int countCode){
    try{
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (printer.company != ArbPrinterClass.PrinterCompany.General){
                        getPrinterBase(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, alignment, barCodeSystem,
                            footer, title, countCode);
                    }
                }
                catch (Exception e){
                    Global.addError("Acc345", e);
                }
            }
        });
    }
    catch (Exception e){
        Global.addError("Acc346", e);
    }
}
//////////////////////////////////
private void printTextNew(final ArbDbStyleActivity a, final ArbPrinterClass.PrintText[] billText,
    final TPrinter printer){
    if (billText == null) return;

    try{
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (printer.company != ArbPrinterClass.PrinterCompany.General){
                        getPrinterBase(printer).printBillText(billText);
                    }
                }
                catch (Exception e){
                    Global.addError("Acc345", e);
                }
            }
        });
    }
    catch (Exception e){
        Global.addError("Acc346", e);
    }
}
/////////////////////////////////////////////////////////////////////////////
private void openCashDrawerNew(final ArbDbStyleActivity a, final TPrinter printer){
    try{
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (printer.company != ArbPrinterClass.PrinterCompany.General){
                        getPrinterBase(printer).openCashDrawerConnected();
                    }
                }
                catch (Exception e){
                    Global.addError("Acc345", e);
                }
            }
        });
    }
    catch (Exception e){
        Global.addError("Acc346", e);
    }
}

/////////////////////////////////////////////////////////////////////////////////
private Bitmap getOrderBitmap(String posGUID, String conditionPartGUID, String partName,
                        boolean isLatinName, int sizePage, int footerPrint, String[] printOrderGUID){

    OrderPrint orderPrint = new OrderPrint();
    return orderPrint.Excute(posGUID, conditionPartGUID, partName,
            Setting.sizeFontPrintOrder, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint, printOrderGUID);
}

/**
 * Prints the master order ticket on Setting.printerOrdersDef. It returns early when that setting
 * is the all-zero GUID or when no PosItems row of this POS has Printer = 0. The bitmap is rendered
 * before the output path is chosen, so the text path frees it afterwards.
 */
private void printOrderMaster(final ArbDbStyleActivity a, final String posGUID, final boolean isLatinName,
                      final String[] printOrderGUID, boolean isPrintPreview) {
    try {
        if (Setting.printerOrdersDef.equals("00000000-0000-0000-0000-000000000000")) return;
        if (Global.con().getCount("PosItems", "ParentGUID = '" + posGUID + "' and Printer = 0") == 0)
            return;
        final String masterPrinterGUID = Setting.printerOrdersDef;
        final String partName = Global.getLang(R.string.master);
        TPrinter printer = getPrinter(masterPrinterGUID);
        final Bitmap bmpOrder = getOrderBitmap(posGUID, "00000000-0000-0000-0000-000000000000",
                partName, isLatinName, printer.sizePage, printer.footer, printOrderGUID);

        // Preview shows the bitmap in GeneralPreview on the UI thread with the order title and
        // countPrintOrder; nothing is sent to the printer.
        if (isPrintPreview){
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GeneralPreview.execute(a, masterPrinterGUID, bmpOrder, null,
                                false, Setting.countPrintOrder,
                                Global.getLang(R.string.order));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if (!printer.isPrintImage && printer.company != ArbPrinterClass.PrinterCompany.General) {
            OrderPrintText orderPrintText = new OrderPrintText();
            final ArbPrinterClass.PrintText[] billText = orderPrintText.Excute(posGUID,
                    "00000000-0000-0000-0000-000000000000", partName, null, printOrderGUID);
            printTextNew(a, billText, printer);
            Global.freeBitmap(bmpOrder);
        }
        else {
            // Bitmap printing passes true for the drawer flag and Setting.countPrintOrder copies.
            printBitmapNew(a, bmpOrder, printer, true, Setting.countPrintOrder);
        }
    } catch (Exception e) {
        Global.addError("Acc311", e);
    }
}
////////////
private void printOrderNew(final ArbDbStyleActivity a, final String posGUID, final POS posRest,
                   boolean isLatinName, boolean isPrintPreview){
    try{
        if (Setting.isPrintOrdersServer && Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL){
            Global.addPrintServer("order", posGUID,
                    "00000000-0000-0000-0000-000000000000", isLatinName);
            return;
        }
        // Example: a caller passing false with Setting.isPrintLatinOrderDef on ends up with true,
        // so part names come from the Latin field and the renderers get true. The flip comes after
        // the server branch, so queued jobs keep the caller's flag.
        if (Setting.isPrintLatinOrderDef) isLatinName = !isLatinName;
        // A one-element array shared by the master call and every part call, so the renderers can
        // add to one value; its text is later placed inside the IN (...) list of the update.
        final String[] printOrderGUID = {""};
        printOrderMaster(a, posGUID, isLatinName, printOrderGUID, isPrintPreview);

        ArbDbCursor rs;
        String table;
        String fieldName = Global.getFieldName();
        if (isLatinName) fieldName = Global.getFieldLatinName();

        // Joins unprinted items to their material and part and groups by part, so each part
        // appears once however many unprinted items it has.
        String str = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + fieldName + " as PartName" +
                " from PosItems " +
                " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                " inner join Parts on Parts.GUID = Materials.PartGUID ";

        str = str + " where PosItems.ParentGUID = '" + posGUID + "'";
        str = str + " and PosItems.Printer = 0 ";
        str = str + " group by Parts.GUID, Parts.PrinterGUID, Parts." + fieldName;
        rs = Global.con().rawQuery(str);
        try{
            rs.moveToFirst();
            while (!rs.isAfterLast()){
                final String partGUID = rs.getGuid("PartGUID");
                final String partName = rs.getStr("PartName");
                final String printerGUID = rs.getGuid("PrinterGUID");
                // A part with child parts first prints its own ticket when it has a printer, and
                // then prints one ticket per child.
                if (Global.conSync().getCount("Parts", "ParentGUID = '" + partGUID + "'") > 0){
                    if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")){
                        printPartOne(a, posGUID, posRest, isLatinName, partGUID, partName, printerGUID, printOrderGUID, isPrintPreview);
                    }

                    table = " select GUID as PartGUID, PrinterGUID, BranchGUID, " + fieldName + " as PartName" +
                            " from Parts ";
                    table = table + " where ParentGUID = '" + partGUID + "'";
                    ArbDbCursor rsTemp = Global.conSync().rawQuery(table);
                    try {
                        rsTemp.getCountRow();
                        rsTemp.moveToFirst();
                        int iRow = 0;
                        while (!rsTemp.isAfterLast()){
                            iRow++;
                            rsTemp.getGuid("PartGUID");
                            final String partName2 = rsTemp.getStr("PartName");
                            final String printerGUID2 = rsTemp.getGuid("PrinterGUID");
                            final String branchGUID = rsTemp.getGuid("BranchGUID");
                            // Sub parts print on their own printer when they belong to the current branch
                            if (Setting.branchDef.equals(branchGUID) || Setting.branchDef.equals("00000000-0000-0000-0000-000000000000")) {
                                // The parent partGUID is passed with the child's name and printer,
                                // so the ticket content is still selected by the parent part; only
                                // the destination printer and title come from the child.
                                printPartOne(a, posGUID, posRest, isLatinName, partGUID, partName2, printerGUID2, printOrderGUID, isPrintPreview);
                            }
                            rsTemp.moveToNext();
                        }
                    }
                    finally {
                        // The inner cursor is closed in finally, so an exception from one part
                        // does not leave it open before the outer catch logs it.
                        if (rsTemp != null) rsTemp.close();
                    }
                }
                else {
                    // A part without children prints only when its own printer GUID is not
                    // all-zero.
                    if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")){
                        printPartOne(a, posGUID, posRest, isLatinName, partGUID, partName, printerGUID, printOrderGUID, isPrintPreview);
                    }
                }
                rs.moveToNext();
            }
        }
        finally {
            if (rs != null) rs.close();
        }
        // The update runs only when the renderers have written into printOrderGUID[0]. Each listed
        // item's Printer count goes up by one, so a later run, which selects Printer = 0, skips
        // them.
        if (!printOrderGUID[0].equals("")){
            str = " update PosItems set " +
                    " Printer = Printer + 1 " +
                    " where GUID in (" + printOrderGUID[0] + ")";
            Global.con().execute(str);
        }
        // printPOS1 passes null here, so only callers that pass a POS get its history reloaded.
        if (posRest != null) {
            posRest.getRecordHistory();
        }
    }
    catch (Exception e){
        Global.addError("Acc116", e);
    }
}
//////////////////////////////////////////////////////////////////////////////////////////
private void printPartOne(final ArbDbStyleActivity a, final String posGUID, final POS posRest,
                          final boolean isLatinName, final String partGUID, final String partName,
                          final String printerGUID, String[] printOrderGUID, boolean isPrintPreview){
    try {
        TPrinter printer = getPrinter(printerGUID);
        final Bitmap bmpOrder = getOrderBitmap(posGUID, partGUID, partName, isLatinName,
                printer.sizePage, printer.footer, printOrderGUID);

        if (isPrintPreview){
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GeneralPreview.execute(a, printerGUID, bmpOrder, null,
                                false, Setting.countPrintOrder,
                                Global.getLang(R.string.part));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if (!printer.isPrintImage && printer.company != ArbPrinterClass.PrinterCompany.General) {
            OrderPrintText orderPrintText = new OrderPrintText();
            final ArbPrinterClass.PrintText[] billText = orderPrintText.Excute(posGUID,
                    partGUID, partName, posRest, printOrderGUID);
            printTextNew(a, billText, printer);
            Global.freeBitmap(bmpOrder);
        }
        else {
            printBitmapNew(a, bmpOrder, printer, true, Setting.countPrintOrder);
        }
    } catch (Exception e) {
        Global.addError("Acc116", e);
    }
}
/////////////////////////////////////////////////////////////////////////////////
public Bitmap getBitmapPos(String posGUID, boolean isLatinName, int sizePage, int footerPrint){

    PosPrint pos = new PosPrint();
    return pos.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill,
            isLatinName, sizePage, footerPrint);
}
public Bitmap getBitmapCancel(String posGUID, boolean isLatinName, int sizePage, int footerPrint){

    CancelPrint cancel = new CancelPrint();
    return cancel.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill,
            isLatinName, sizePage, footerPrint);
}
public Bitmap getBitmapBill(String billGUID, boolean isLatinName, int sizePage, int footerPrint,
                            boolean isMarge, boolean isTransfer){

    BillPrint bill = new BillPrint();
    return bill.Excute(billGUID, Setting.sizeFontPrintBill,
            Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint, isMarge, isTransfer);
}
private Bitmap getBitmapBond(String bondGUID, boolean isLatinName, int sizePage, int footerPrint){

    BondPrint bill = new BondPrint();
    return bill.Excute(bondGUID, Setting.sizeFontPrintBill,
            Setting.isPrintBoldFontBill,
            isLatinName, sizePage, footerPrint);
}
/**
 * The tax document travels through the GUID parameter as text, because printTaxID converts its int
 * with Integer.toString; this converts it back to a number.
 */
private Bitmap getBitmapTaxID(String taxID, boolean isLatinName, int sizePage, int footerPrint){

    TaxPrint bill = new TaxPrint();
    return bill.Excute(ArbConvert.StrToInt(taxID), Setting.sizeFontPrintBill,
            Setting.isPrintBoldFontBill,
            isLatinName, sizePage, footerPrint);
}

private Bitmap getBitmapBondPos(String bondGUID, boolean isLatinName, int sizePage, int footerPrint){

    BondPosPrint bill = new BondPosPrint();
    return bill.Excute(bondGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill,
            isLatinName, sizePage, footerPrint);
}
/**
 * Uses the adapter stored by the last printFund call.
 */
private Bitmap getBitmapFund(String fundGUID, boolean isLatinName, int sizePage, int footerPrint){

    MovementFundPrint fund = new MovementFundPrint();
    return fund.Excute(movementFundAdapter, fundGUID,
        Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
}
/**
 * The remote-system ticket takes no Latin-name flag, unlike the other renderers.
 */
private Bitmap getBitmapRemote(String posGUID, int sizePage, int footerPrint){

    RemoteSystemPrint remote = new RemoteSystemPrint();
    return remote.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill,
            sizePage, footerPrint);
}

/**
 * Text-line version of the POS ticket, used by printBillNew2 when a non-General printer has image
 * printing off.
 */
public ArbPrinterClass.PrintText[] getBillTextPos(String posGUID){
    PosPrintText billText = new PosPrintText();
    return billText.Excute(posGUID);
}

////////////////////////////////////////////////////////////////////////
private void savePrintBill(final Bitmap bmp, final String table, final String GUID){
    try {
        if (Setting.isSavePrint && ArbDbSdcard.getDirectoryExternal().canWrite()) {
            int ID = Global.con().getValueInt(table, "Number",
                    "GUID = '" + GUID + "'", 0);
            final String fileName = table + "_" + Integer.toString(ID) + ".jpg";
            ArbDbSdcard.savePrintExternal(bmp, fileName);
        }
    }
    catch (Exception e){
        Global.addError("Acc369", e);
    }
}
////////////////////////////////////////////////////////////////////////
public boolean isBluetoothOrUsbPrinter(final String userGUID) {
    // Uses the non-Latin bills printer for the user, which also refreshes the lookup cache. A
    // missing Printers row leaves the Network default, so the result is false.
    final String printerGUID = getPrinterBillsUser(userGUID, false);
    TPrinter printer = getPrinter(printerGUID);
    return (printer.contact == ArbPrinterClass.TypeConnection.Bluetooth ||
            printer.contact == ArbPrinterClass.TypeConnection.USB);
}
////////////////////////////////////////////////////////////////////////
private void printBillNew(final ArbDbStyleActivity a, final String GUID, String printerGUID,
                          final TypeBillPrint typeBillPrint,
                          final boolean isLatinName, final String userGUID, final boolean isPrintRemoteSystem,
                          boolean isPrintPreview){

    if (printerGUID.equals("00000000-0000-0000-0000-000000000000")){
        printerGUID = getPrinterBillsUser(userGUID, isLatinName);
    }
    final String printGUID = printerGUID;

    if (Setting.isPrintBillServer  && Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL){
        if (typeBillPrint == TypeBillPrint.POS) {
            // Chooses between the combined POS and remote job and the plain POS job by
            // Setting.isPrintRemoteSystem, not by the isPrintRemoteSystem parameter.
            if (Setting.isPrintRemoteSystem){
                Global.addPrintServer("pos_and_remote", GUID, printGUID, isLatinName);
            }
            else Global.addPrintServer("pos", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.Bill){
            Global.addPrintServer("bill", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.Marge){
            Global.addPrintServer("marge", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.Bond){
            Global.addPrintServer("bond", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.BondPos){
            Global.addPrintServer("bondpos", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.Fund){
            Global.addPrintServer("fund", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.Transfer){
            Global.addPrintServer("transfer", GUID, printGUID, isLatinName);
        }
        else if (typeBillPrint == TypeBillPrint.TaxID) {
            Global.addPrintServer("taxID", GUID, printGUID, isLatinName);
        }
    }
    else{
        printBillNew2(a, GUID, typeBillPrint, isLatinName, printGUID, isPrintRemoteSystem, isPrintPreview);
    }

}
///////////////////////////////////////////////////////////////////////////////////////
public void printBillNew2(final ArbDbStyleActivity a, final String GUID, final TypeBillPrint typeBillPrint,
                     final boolean isLatinName, final String printerGUID, final boolean isPrintRemoteSystem,
                     boolean isPrintPreview){

    try{
        final TPrinter printer = getPrinter(printerGUID);
        if (isPrintPreview){
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    Bitmap bmp;
                    // Picks the renderer by document type; Bill, Marge and Transfer all use
                    // getBitmapBill with two flags. The last else can only be Fund, since every
                    // other TypeBillPrint value is handled above it. Cancel and Fund images are
                    // not saved to storage.
                    if (typeBillPrint == TypeBillPrint.POS){
                        bmp = getBitmapPos(GUID, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "Pos", GUID);
                    }
                    else if (typeBillPrint == TypeBillPrint.Cancel) {
                        bmp = getBitmapCancel(GUID, isLatinName, printer.sizePage, printer.footer);
                    }
                    else if (typeBillPrint == TypeBillPrint.Bill || typeBillPrint == TypeBillPrint.Marge ||
                            typeBillPrint == TypeBillPrint.Transfer) {
                        bmp = getBitmapBill(GUID, isLatinName, printer.sizePage, printer.footer,
                                typeBillPrint == TypeBillPrint.Marge, typeBillPrint == TypeBillPrint.Transfer);
                        savePrintBill(bmp, "Bills", GUID);
                    }
                    else if (typeBillPrint == TypeBillPrint.Bond) {
                        bmp = getBitmapBond(GUID, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "Bonds", GUID);
                    }
                    else if (typeBillPrint == TypeBillPrint.TaxID) {
                        bmp = getBitmapTaxID(GUID, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "Taxes", GUID);
                    }
                    else if (typeBillPrint == TypeBillPrint.BondPos) {
                        bmp = getBitmapBondPos(GUID, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "PosBonds", GUID);
                    }
                    else {
                        bmp = getBitmapFund(GUID, isLatinName, printer.sizePage, printer.footer);
                    }
                    // The title starts as the preview text and is replaced for Bill, POS, Bond and
                    // BondPos; BondPos shares the bond title.
                    String strTitle = Global.getLang(R.string.preview);
                    if (typeBillPrint == TypeBillPrint.Bill) {
                        strTitle = Global.getLang(R.string.bill);
                    }
                    else if (typeBillPrint == TypeBillPrint.POS){
                        strTitle = Global.getLang(R.string.pos);
                    }
                    else if (typeBillPrint == TypeBillPrint.Bond){
                        strTitle = Global.getLang(R.string.bond);
                    }
                    else if (typeBillPrint == TypeBillPrint.BondPos){
                        strTitle = Global.getLang(R.string.bond);
                    }

                    // Preview gets Setting.printerBillsDef as its printer argument and
                    // Setting.countPrintBill copies.
                    GeneralPreview.execute(a, Setting.printerBillsDef, bmp, null,
                                false, Setting.countPrintBill, strTitle);

                    // For POS with the remote flag, a second preview of the remote-system ticket
                    // follows, with one copy and the same title.
                    if (typeBillPrint == TypeBillPrint.POS && isPrintRemoteSystem) {
                        bmp = getBitmapRemote(GUID, printer.sizePage, printer.footer);
                        GeneralPreview.execute(a, Setting.printerBillsDef, bmp, null,
                                    false, 1, strTitle);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            });
        }
        else if (Setting.isPrintBillPos){
            // Text output is only for POS tickets on non-General printers with image printing off;
            // every other document type is always printed as a bitmap.
            if (typeBillPrint == TypeBillPrint.POS && !printer.isPrintImage &&
                printer.company != ArbPrinterClass.PrinterCompany.General){
                final ArbPrinterClass.PrintText[] billText = getBillTextPos(GUID);
                printTextNew(a, billText, printer);
            } else {
                Bitmap bmp;
                if (typeBillPrint == TypeBillPrint.POS){
                    bmp = getBitmapPos(GUID, isLatinName, printer.sizePage, printer.footer);
                    savePrintBill(bmp, "Pos", GUID);
                }
                else if (typeBillPrint == TypeBillPrint.Cancel) {
                    bmp = getBitmapCancel(GUID, isLatinName, printer.sizePage, printer.footer);
                }
                else if (typeBillPrint == TypeBillPrint.Bill || typeBillPrint == TypeBillPrint.Marge ||
                        typeBillPrint == TypeBillPrint.Transfer) {
                    bmp = getBitmapBill(GUID, isLatinName, printer.sizePage, printer.footer,
                            typeBillPrint == TypeBillPrint.Marge, typeBillPrint == TypeBillPrint.Transfer);
                    savePrintBill(bmp, "Bills", GUID);
                }
                else if (typeBillPrint == TypeBillPrint.TaxID) {
                    bmp = getBitmapTaxID(GUID, isLatinName, printer.sizePage, printer.footer);
                    savePrintBill(bmp, "Taxes", GUID);
                }
                else if (typeBillPrint == TypeBillPrint.Bond) {
                    bmp = getBitmapBond(GUID, isLatinName, printer.sizePage, printer.footer);
                    savePrintBill(bmp, "Bonds", GUID);
                }
                else if (typeBillPrint == TypeBillPrint.BondPos) {
                    bmp = getBitmapBondPos(GUID, isLatinName, printer.sizePage, printer.footer);
                    savePrintBill(bmp, "PosBonds", GUID);
                }
                else {
                    bmp = getBitmapFund(GUID, isLatinName, printer.sizePage, printer.footer);
                }
                // The main document is printed with the drawer flag set and Setting.countPrintBill
                // copies.
                printBitmapNew(a, bmp, printer, true, Setting.countPrintBill);

                // The remote-system ticket goes to the same printer afterwards as one copy with
                // the drawer flag off.
                if (typeBillPrint == TypeBillPrint.POS && isPrintRemoteSystem){
                    bmp = getBitmapRemote(GUID, printer.sizePage, printer.footer);
                    printBitmapNew(a, bmp, printer, false, 1);
                }

            }
        }
    }
    catch (Exception e){
        Global.addError("Acc365", e);
    }
}
////////////////////////////////////////////////////////////////////////////////////
public void printOrder(final ArbDbStyleActivity a, final String posGUID, final POS posRest,
                           final boolean isLatinName, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printOrderNew(a, posGUID, posRest, isLatinName, isPrintPreview);
                } catch (Exception e) {
                    Global.addError("Acc470", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc879", e);
    }
}
////////////////////////////////////////
public void printPOS1(final ArbDbStyleActivity a, final String posGUID, final String printerGUID,
                        final boolean isPrintOrder, final boolean isLatinName, final String userGUID,
                        final boolean isPrintRemoteSystem,
                        final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, posGUID, printerGUID, TypeBillPrint.POS, isLatinName, userGUID,
                            isPrintRemoteSystem, isPrintPreview);
                    if (isPrintOrder){
                        if (Setting.isPrintingOrdersAutomatically && Setting.isPosRestaurant()){
                            if (Global.isPrintOrdersServer()) Global.act.setPrintOrderSocket(posGUID);
                            else printOrderNew(a, posGUID, null, isLatinName, isPrintPreview);
                        }
                    }
                } catch (Exception e) {
                    Global.addError("Acc495", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc886", e);
    }
}

///////////////////////////////////////////////
public void printCancel(final ArbDbStyleActivity a, final String posGUID, final String printerGUID,
                        final boolean isLatinName, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, posGUID, printerGUID, TypeBillPrint.Cancel,
                            isLatinName, Global.userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
                } catch (Exception e) {
                    Global.addError("Acc492", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc885", e);
    }
}
///////////////////////////////////////////////
public void printBill(final ArbDbStyleActivity a, final String billGUID, final String printerGUID,
                      final boolean isLatinName, final String userGUID, final boolean isMarge,
                      final boolean isTransfer, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    String str = " update Bills set " +
                            " IsPrinted = 1 " +
                            " where GUID = '" + billGUID + "'";
                    Global.con().execSQL(str);
                    if (isMarge) printBillNew(a, billGUID, printerGUID, TypeBillPrint.Marge, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);
                    else if (isTransfer) printBillNew(a, billGUID, printerGUID, TypeBillPrint.Transfer, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);
                    else printBillNew(a, billGUID, printerGUID, TypeBillPrint.Bill, isLatinName, userGUID,
                                Setting.isPrintRemoteSystem, isPrintPreview);

                } catch (Exception e) {
                    Global.addError("Acc512", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc890", e);
    }
}

///////////////////////////////////////////////
public void printTaxID(final ArbDbStyleActivity a, final int taxID, final String printerGUID,
                      final boolean isLatinName, final String userGUID, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, Integer.toString(taxID), printerGUID, TypeBillPrint.TaxID, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);

                } catch (Exception e) {
                    Global.addError("Acc512", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc890", e);
    }
}

///////////////////////////////////////////////
public void printBond(final ArbDbStyleActivity a, final String bondGUID, final String printerGUID,
                      final boolean isLatinName, final String userGUID, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, bondGUID, printerGUID, TypeBillPrint.Bond, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);
                } catch (Exception e) {
                    Global.addError("Acc255", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc884", e);
    }
}
///////////////////////////////////////////////
public void printBondPos(final ArbDbStyleActivity a, final String bondGUID,
    final boolean isLatinName, final String userGUID, final boolean isPrintPreview){
    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, bondGUID, "00000000-0000-0000-0000-000000000000",
                        TypeBillPrint.BondPos, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);
                } catch (Exception e) {
                    Global.addError("Acc263", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc891", e);
    }}
///////////////////////////////////////////////
public void printFund(final ArbDbStyleActivity a, final MovementFundAdapter movFund, final String fundGUID,
                          final boolean isLatinName, final String userGUID, final boolean isPrintPreview){

    movementFundAdapter = movFund;

    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    printBillNew(a, fundGUID, "00000000-0000-0000-0000-000000000000",
                            TypeBillPrint.Fund, isLatinName, userGUID,
                            Setting.isPrintRemoteSystem, isPrintPreview);
                } catch (Exception e) {
                    Global.addError("Acc633", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc881", e);
    }
}
///////////////////////////////////////////////
public void printBarcode(final ArbDbStyleActivity a, final String printerGUID, final String data,
                          final int barcodeWidth, final int barcodeHeight,
                          final ArbPrinterMHMClass.AlignmentPrinter alignment,
                          final int barCodeSystem, final int footer, final String title, final int count){

    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    final TPrinter printer = getPrinter(printerGUID);
                    printBarcode(a, data, barcodeWidth, barcodeHeight,
                        printer, alignment, barCodeSystem, footer, title, count);
                } catch (Exception e) {
                    Global.addError("Acc612", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc882", e);
    }
}
///////////////////////////////////////////////
public void printReport(final ArbDbStyleActivity a, final Bitmap bmp, final String printerGUID){

    try {

        Thread printThread = new Thread() {
            public void run() {
                try {
                    TPrinter printer = getPrinter(printerGUID);
                    if (Setting.isSavePrint) {
                        final String strName = "report_" + Global.getTimeBackup() + ".jpg";
                        ArbDbSdcard.savePrintExternal(bmp, strName);
                    }
                    printBitmapNew(a, bmp, printer, false, 1);
                } catch (Exception e) {
                    Global.addError("Acc596", e);
                }
            }
        };
        printThread.start();
    }
    catch (Exception e){
        Global.addError("Acc892", e);
    }
}
//////////////////////////////////////////////////////////////////
public void openCashDrawer (final ArbDbStyleActivity a, String userGUID){
    try {
        final String printerGUID = getPrinterBillsUser(userGUID, false);
        if (Setting.isPrintBillServer && Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
            Global.addPrintServer("cash_drawer", printerGUID, printerGUID, false);
        }
        else {
            TPrinter printer = getPrinter(printerGUID);
            openCashDrawerNew(a, printer);
        }
    }
    catch (Exception e){
        Global.addError("Acc883", e);
    }
}
//////////////////////////////////////////////////////
public void closeAll(){
    try {
        Global.addMes("closeAll Printer");
        if (printerBase != null) {
            for (int n = 0; n < printerBase.length; n++) {
                if (printerBase[n] != null) {
                    printerBase[n].disconnect();

                }
            }
            printerBase = null;
        }
    }
    catch (Exception e){
        Global.addError("Acc893", e);
    }
}
/////////////////////////////////////////////////
public enum TypeBillPrint {POS, Bill, Bond, Fund, Marge, Cancel, BondPos, Transfer, TaxID}
}
