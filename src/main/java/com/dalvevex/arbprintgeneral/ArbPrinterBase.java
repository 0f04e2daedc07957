/*
 * Queues bill bitmaps in a fixed array and prints them on background threads; it also prints
 * formatted text, barcodes and cash-drawer pulses. The device operations (portOpen,
 * beginTransaction, printBmp, cutPaper, printText and the rest) are empty hooks here that return
 * false or do nothing. A public printBill call hands each copy to a thread that stores it in
 * bills, waits while isPrintBillsRun is set, then runs printBills, which calls printBills2.
 * printBills2 calls printBitmap for every pending slot, and printBitmap frees the slot after a
 * successful transaction. A failed pass starts checkAbiderBills retry rounds. The static
 * printerBase table records online or offline status per server string for all instances, and the
 * text and barcode threads take turns through the isPrintBillText flag.
 */
package com.dalvevex.arbprintgeneral;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterBase {
    /**
     * Set only while printBills is running printBills2. The queueing threads and the retry thread
     * poll it until it clears.
     */
    public boolean isPrintBillsRun;
    /**
     * Print queue of 250 slots, created by startSetting. Slots 0..indexBills are in use, and an
     * entry whose isPrint flag is true counts as still pending.
     */
    public ArbPrinterClass.TPrintBill[] bills;
    /**
     * Static, so the count is kept across all instances: one is added per bitmap queued by the
     * private printBill.
     */
    public static int indexBmpPrint;
    /**
     * Static count of bill bitmaps recycled, either by freePrintBill or when the queue is reset.
     */
    public static int indexBmpRecycle;
    /**
     * True while a retry thread from checkAbiderBills is pending. It blocks a second retry thread,
     * and clearing it makes the waiting thread give up.
     */
    public boolean isAbiderBills;
    /**
     * Highest occupied slot in bills; -1 means the queue is empty.
     */
    public int indexBills;
    /**
     * Slot that printBills2 is printing at the moment. After a successful transaction, printBitmap
     * and printBillText0 pass it to freePrintBill, and -1 is ignored there.
     */
    public int isCompleteIndex;
    /**
     * Busy flag shared by printBillText and printBarcode, so only one text or barcode job drives
     * the port at a time.
     */
    public boolean isPrintBillText;
    public boolean isCompletePrint;
    public static boolean isShowMes = true;
    /**
     * Line width in characters used for text layout: separators are this many dashes, and padding
     * is computed against it.
     */
    public int countCharacters = 40;
    public boolean isBuzzer;
    /**
     * Sets how many footer lines printBillText2 adds: it prints footerPrint + 1 lines, so 3 gives
     * four lines of one to four carets.
     */
    public int footerPrint;
    public boolean isAutoOpenDrawer;

    public ArbPrinterClass.TAlignment alignmentDef;
    public ArbPrinterClass.TypeConnection typeConnection;
    public ArbPrinterClass.PrinterCompany printerCompany;
    public String serverPrinterConnect;
    public String targetPrinter;
    /**
     * When true, the port is closed after each job and failures to open are recorded in
     * printerBase. startSetting makes it true only for Network connections.
     */
    public boolean isReconnectionPrinter;
    public String serverPrinter;
    public int modelPrinter;
    public boolean isConnected;
    /**
     * printTested passes half of this value (2500) to ArbGlobal.sleepThread after a test print.
     */
    public final int timeWaiting = 5000;
    /**
     * Static status table shared by all instances, created lazily with 25 slots by addPrinterBase.
     */
    public static PrinterBase[] printerBase;

    /**
     * Sets the same defaults as the single-argument constructor but leaves act unassigned, so act
     * must be set before showMes, loadModel2, isEnableBluetooth failures or printTested are used.
     */
    public ArbPrinterBase(ArbCompatActivity av, String serverPrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection, ArbPrinterClass.PrinterCompany  printerCompany) {
        this.isPrintBillsRun = false;
        this.isPrintBillText = false;
        this.isCompletePrint = true;
        this.isReconnectionPrinter = true;
        this.isAutoOpenDrawer = false;
        this.isConnected = false;
        this.isAbiderBills = false;
        this.typeConnection = ArbPrinterClass.TypeConnection.Network;
        this.serverPrinter = "";
        this.printerCompany = ArbPrinterClass.PrinterCompany.General;
        this.serverPrinterConnect = "";
        this.targetPrinter = "";
        this.modelPrinter = 0;
        this.alignmentDef = ArbPrinterClass.TAlignment.Left;
        this.isBuzzer = false;
        this.footerPrint = 3;
        // -1 in both indexes means no bill is in progress and the queue is empty. bills itself
        // stays null until startSetting runs.
        this.isCompleteIndex = -1;
        this.indexBills = -1;
        this.indexAbiderBills = 0;
    }

    /**
     * Keeps the activity used for string resources, messages and the test-print dialog.
     * startSetting must run before any bill is queued, because bills is still null here.
     */
    public ArbPrinterBase(ArbCompatActivity av) {
        this.isPrintBillsRun = false;
        this.isPrintBillText = false;
        this.isCompletePrint = true;
        this.isReconnectionPrinter = true;
        this.isAutoOpenDrawer = false;
        this.isConnected = false;
        this.isAbiderBills = false;
        this.typeConnection = ArbPrinterClass.TypeConnection.Network;
        this.serverPrinter = "";
        this.printerCompany = ArbPrinterClass.PrinterCompany.General;
        this.serverPrinterConnect = "";
        this.targetPrinter = "";
        this.modelPrinter = 0;
        this.alignmentDef = ArbPrinterClass.TAlignment.Left;
        this.isBuzzer = false;
        this.footerPrint = 3;
        this.isCompleteIndex = -1;
        this.indexBills = -1;
        this.indexAbiderBills = 0;
        this.act = av;
    }

    /**
     * Counts retry rounds. printBill resets it to 0 on each new failure, and checkAbiderBills
     * schedules another round only while it is below 10.
     */
    private int indexAbiderBills = 0;
    /**
     * Starts at most one retry thread. It waits until no print pass is running, then waits 1000
     * sleep steps, and stops early if isAbiderBills is cleared. It then tries printBills again,
     * and on failure schedules another round. Trace: the first call raises the counter to 1, and
     * each failure recurses until a call has raised it to 10, whose failure stops. So there are at
     * most ten rounds per reset.
     */
    public void checkAbiderBills(){
        if(this.isAbiderBills == true) return;
        addMes("---------------checkAbiderBills: " + Integer.toString(this.indexAbiderBills));
        this.indexAbiderBills++;
        // Set before the thread starts, so concurrent callers return at the guard above instead of
        // starting a second retry thread.
        this.isAbiderBills = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (isPrintBillsRun == true) {
                        ArbGlobal.sleepThread(1);
                    }
                    // Each step re-checks the flag, so a successful print from printBill, which
                    // clears isAbiderBills, cancels this round.
                    for (int i = 0; i < 1000; i++) {
                        ArbGlobal.sleepThread(1);
                        if (isAbiderBills == false){
                            return;
                        };
                    }
                    addMes("---------------printAbiderBills: " + Integer.toString(indexAbiderBills));
                    if (printBills() == false) {
                        // The flag is cleared before recursing; otherwise the guard at the top of
                        // checkAbiderBills would return at once and no retry would follow.
                        isAbiderBills = false;
                        if(indexAbiderBills < 10){
                            checkAbiderBills();
                        }
                        return;
                    }
                    isAbiderBills = false;
                }catch (Exception ex){
                    addError("Printer015", ex);
                }
            }
        };
        thread.start();
    }

    /**
     * Records connection status for a server string, where mes is a string resource id. An
     * existing entry with an equal server is updated; otherwise the first empty slot is filled. If
     * all 25 slots hold other servers, nothing is stored.
     */
    public void addPrinterBase(String serverPrinter, boolean isConnect, int mes) {
        try {
            if (printerBase == null) {
                printerBase = new PrinterBase[25];
            }
            //update
            for (int i = 0; i < printerBase.length; i++) {
                if (printerBase[i] != null) {
                    if (printerBase[i].server.equals(serverPrinter) == true) {
                        printerBase[i].isConnect = isConnect;
                        printerBase[i].mes = mes;
                        return;
                    }
                }
            }
            //insert
            for (int i = 0; i < printerBase.length; i++) {
                if (printerBase[i] == null) {
                    printerBase[i] = new PrinterBase();
                    printerBase[i].server = serverPrinter;
                    printerBase[i].isConnect = isConnect;
                    printerBase[i].mes = mes;
                    return;
                }
            }
        } catch (Exception ex) {
            addError("Printer018", ex);
        }
    }

    /**
     * Returns false and shows a message through act when the device has no Bluetooth adapter
     * (getDefaultAdapter returns null) or the adapter is switched off.
     */
    public boolean isEnableBluetooth(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null){
            addMes("Device does not support Bluetooth");
            this.showMes(R.string.device_support_bluetooth);
            return false;
        }else if (!mBluetoothAdapter.isEnabled()) {
            addMes("Bluetooth is not enabled");
            this.showMes(R.string.bluetooth_is_not_enabled);
            return false;
        }
        return true;
    }

    public ArbCompatActivity act;

    /**
     * Spinner entry. ArrayAdapter shows toString, which is the model name, and the constant is the
     * entry's position in the resource array.
     */
    public class SpnModelsItem {
        private String mModelName = "";
        private int mModelConstant = 0;

        SpnModelsItem(String modelName, int modelConstant) {
            mModelName = modelName;
            mModelConstant = modelConstant;
        }

        public int getModelConstant() {
            return mModelConstant;
        }

        @Override
        public String toString() {
            return mModelName;
        }
    }

    /**
     * Fills the spinner from the string-array resource whose id is models. Each item's constant
     * equals its index, so getModelConstant matches the selected position. index must lie within
     * the array.
     */
    public void loadModel2(Spinner mSpnSeries, int models, int index) {
        ArrayAdapter<SpnModelsItem> adapter = new ArrayAdapter<>(this.act,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.clear();

        Resources res = this.act.getResources();
        String[] modelList = res.getStringArray(models);
        for (int i = 0; i < modelList.length; i++) {
            adapter.add(new SpnModelsItem(modelList[i], i));
        }
        mSpnSeries.setAdapter(adapter);
        mSpnSeries.setSelection(index);
    }

    /**
     * Shows the string resource through ArbGlobal on act, then logs its text when isShowMes is on.
     */
    public void showMes(final int mes){
        ArbGlobal.showMes(this.act, mes);
        ArbPrinterBase.addMes("mes: " + this.act.getString(mes));
    }

    /**
     * Resets the queue to 250 empty slots. Reconnection (closing the port after each job) is
     * enabled only for Network printers.
     */
    public void startSetting() {
        this.isReconnectionPrinter = this.typeConnection == ArbPrinterClass.TypeConnection.Network;
        this.isCompleteIndex = -1;
        this.indexBills = -1;
        this.bills = new ArbPrinterClass.TPrintBill[250];
    }

    /**
     * Base version connects nothing and reports success, so printTested goes on to print.
     */
    public boolean open(){
        addMes("Base: open");
        return true;
    }

    /**
     * Scans slots 0..indexBills for an entry still marked isPrint. With indexBills at -1 it
     * returns false without touching bills, and every slot in range must be non-null.
     */
    public boolean isBufferBill(){
        for (int i = 0; i <= this.indexBills; i++) {
            if(this.bills[i].isPrint == true) return true;
        }
        return false;
    }

    /**
     * Queues count copies and always returns true. When count is 1 the caller's bitmap itself is
     * queued. Otherwise each copy is drawn into its own ARGB_8888 bitmap, so every slot owns a
     * bitmap that freePrintBill can recycle on its own. For count 3, three copies are queued and
     * the source is recycled. For count 0 the loop is skipped and the source is still recycled.
     */
    public boolean printBill(final Bitmap bmp, final boolean isOpenDrawer, final int count) {
        try {
            addMes("printBill:****" + Integer.toString(count));
            if(count == 1) {
                return this.printBill(bmp, isOpenDrawer);
            }else{
                for (int i = 0; i < count; i++) {
                    Bitmap newBMP = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                    Canvas canvas = new Canvas(newBMP);
                    canvas.drawBitmap(bmp, rect, rect, null);
                    this.printBill(newBMP, isOpenDrawer);
                }
                // The copies already hold the pixels, so the source bitmap is recycled here.
                bmp.recycle();
            }
            return true;
        }catch (Exception ex){
        }
        return true;
    }

    /**
     * Returns true at once; the queueing and printing happen on a new thread.
     */
    private boolean printBill(final Bitmap bmp, final boolean isOpenDrawer){
        addMes("printBill:00");
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    addMes("printBill:01");
                    // When no slot is pending, the whole queue is cleared: bitmaps are recycled,
                    // slots are nulled and indexBills returns to -1, so the new bill lands in slot
                    // 0.
                    if (isBufferBill() == false) {
                        addMes("printBill:02");
                        indexBills = -1;
                        for (int i = 0; i < bills.length; i++) {
                            if(bills[i] != null) {
                                if(bills[i].bill != null){
                                    if(bills[i].bill.isRecycled() == false) {
                                        indexBmpRecycle++;
                                        bills[i].bill.recycle();
                                        bills[i].bill = null;
                                    }
                                }
                                bills[i] = null;
                            }
                        }
                    }
                    addMes("printBill:03");
                    indexBills++;
                    indexBmpPrint++;
                    // Queue full: indexBills is put back to 249, and the new bill overwrites the
                    // first non-null slot already marked printed. If no such slot exists, the bill
                    // is dropped.
                    if (indexBills >= bills.length) {
                        indexBills--;
                        addMes("----------Full Memory----------");
                        for (int i = 0; i < bills.length; i++) {
                            if (bills[i] == null) continue;
                            if (bills[i].isPrint == false) {
                                bills[i] = new ArbPrinterClass.TPrintBill(bmp, isOpenDrawer);
                                // Starts a pass only when none is running; a running pass already
                                // covers the queue.
                                if (isPrintBillsRun == false) {
                                    printBills();
                                }
                                return;
                            }
                        }
                        return;
                    }
                    addMes("printBill:04");
                    bills[indexBills] = new ArbPrinterClass.TPrintBill(bmp, isOpenDrawer);
                    // Remembers this thread's own slot for the wait loop below.
                    int tIndexBills = indexBills;

                    addMes("printBill:05");
                    while (isPrintBillsRun == true) {
                        ArbGlobal.sleepThread(1);
                        // A newer bill has taken a slot, so this thread quits and leaves printing
                        // to the newer thread, whose pass covers every slot up to the new
                        // indexBills.
                        if(tIndexBills != indexBills){
                            return;
                        }
                    }
                    addMes("printBill:06");
                    boolean isPrinted = printBills();
                    addMes("printBill:07");
                    // On failure the retry counter is reset and retry rounds begin. On success any
                    // pending retry is cancelled by clearing isAbiderBills.
                    if (isPrinted == false) {
                        addMes("printBill:08");
                        indexAbiderBills = 0;
                        checkAbiderBills();
                    }else{
                        isAbiderBills = false;
                    }
                    addMes("printBill:09");
                }catch (Exception ex){
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Marks a slot as printed and recycles its bitmap, so isBufferBill no longer counts it. An
     * index of -1, an index past the end, a null queue or an empty slot is ignored.
     */
    public void freePrintBill(int index){
        if(index == -1) return;
        try {
            if (this.bills == null) return;
            if (index >= this.bills.length) return;
            if (this.bills[index] == null) return;
            this.bills[index].isPrint = false;
            if(this.bills[index].bill != null){
                if(this.bills[index].bill.isRecycled() == false) {
                    indexBmpRecycle++;
                    this.bills[index].bill.recycle();
                    this.bills[index].bill = null;
                }
            }
        }catch (Exception ex){
            addError("Printer018", ex);
        }
    }

    public boolean printBills2(){
        try {
            // indexBills is read once, so bills appended during this pass wait for a later pass.
            int lastIndex = this.indexBills;
            for (int i = 0; i <= lastIndex; i++) {
                if (this.bills[i].isPrint == false) continue;
                // Recorded before printing so that printBitmap frees this slot after a successful
                // transaction.
                this.isCompleteIndex = i;
                if(this.printBitmap(this.bills[i].bill, this.bills[i].isOpenDrawer) == false){
                    // Stops at the first failure, leaving that bill and every later pending one
                    // marked for retry.
                    return false;
                };
            }
            return true;
        }catch (Exception ex){
            addError("Printer025", ex);
        }
        return false;
    }

    /**
     * Returns false when nothing is pending. Returns true without printing when another pass is
     * already running. Otherwise it returns the result of printBills2.
     */
    public boolean printBills(){
        if(this.isBufferBill() == false) return false;
        if(this.isPrintBillsRun == true) {
            return true;
        }
        boolean bo = false;
        this.isPrintBillsRun = true;
        try {
            bo = this.printBills2();
        }catch (Exception ex){
        }finally{
            // Cleared in finally, so an exception in a pass does not block later passes.
            this.isPrintBillsRun = false;
        }
        return bo;
    }

    /**
     * Prints the text lines on a new thread. The check-and-set of isPrintBillText happens inside
     * the monitor, so two jobs cannot both claim the port. A waiting job sleeps while holding the
     * monitor, which keeps other callers blocked until the flag clears.
     */
    public void printBillText(final ArbPrinterClass.PrintText[] tempPrintText){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (ArbPrinterBase.this) {
                        while(isPrintBillText == true){
                            ArbGlobal.sleepThread(1);
                        }
                        isPrintBillText = true;
                    }
                    printBillText0(tempPrintText);
                }catch (Exception ex){
                    addError("Printer036", ex);
                }finally{
                    // Released in finally, so a failed job still lets the next text or barcode job
                    // run.
                    isPrintBillText = false;
                }
            }
        };
        thread.start();
    }

    /**
     * Opens the port, optionally kicks the drawer, prints the text, then cuts and sounds the
     * buzzer. mes2 collects step markers that are passed to ArbGlobal.addError, so a logged
     * failure shows how far the job got. The port is closed on both the normal and the exception
     * path when isReconnectionPrinter is set.
     */
    private void printBillText0(ArbPrinterClass.PrintText[] tempPrintText){
        String mes2 = "";
        try {
            mes2 = mes2 + "\n00";
            try {
                if(this.portOpen() == true){
                    boolean isTransaction = false;
                    this.beginTransaction();
                    try {
                        mes2 = mes2 + "\n01";
                        if(this.isAutoOpenDrawer == true){
                            this.openCashDrawer();
                        }
                        mes2 = mes2 + "\n02";
                        ArbGlobal.sleepThread(10);

                        mes2 = mes2 + "\n03";
                        if(this.printBillText2(tempPrintText) == true){
                            ArbGlobal.sleepThread(10);
                            mes2 = mes2 + "\n04";
                            this.setCompletePrint();
                            isTransaction = true;
                        }
                        mes2 = mes2 + "\n05";
                        ArbGlobal.sleepThread(10);
                    }finally{
                        this.endTransaction();
                        if(isTransaction == true){
                            // Frees whichever queue slot isCompleteIndex currently names, the last
                            // one set by printBills2.
                            this.freePrintBill(this.isCompleteIndex);
                        }
                    }
                }else{
                    mes2 = mes2 + "\n06";
                    if(this.typeConnection == ArbPrinterClass.TypeConnection.Network
                            && this.isReconnectionPrinter == true) {
                        // Only Network printers with reconnection on are recorded as offline in
                        // the shared table.
                        this.addPrinterBase(this.serverPrinter, false, R.string.printer_is_offline);
                    }
                    mes2 = mes2 + "\n07";
                }
            }catch (Throwable ex){
                mes2 = mes2 + "\n08";
                if(this.isReconnectionPrinter == true) {
                    this.portClose();
                }
                mes2 = mes2 + "\n09";
                // Rethrown after closing the port, so the outer handler still logs the failure
                // with the step markers.
                throw ex;
            }
            mes2 = mes2 + "\n08";
            if(this.isReconnectionPrinter == true) {
                this.portClose();
            }
        }catch (Exception ex){
            ArbGlobal.addError("Printer027", ex, mes2);
        }
    }

    /**
     * Lays out each non-null entry by its type, then prints a caret footer. Return values from
     * printText are not checked, so it returns true unless an exception is thrown.
     */
    private boolean printBillText2(final ArbPrinterClass.PrintText[] tempPrintText) throws Exception{
        for (int i = 0; i < tempPrintText.length; i++) {
            if(tempPrintText[i] == null) continue;
            String titleText = tempPrintText[i].title;
            String nameText = tempPrintText[i].name;
            ArbPrinterClass.TypePrintText typePrintText = tempPrintText[i].type;
            boolean isBig = tempPrintText[i].isBig;

            //Line
            if(tempPrintText[i].isLine == true){
                String strLine = "";
                for(int k = 0; k < this.countCharacters; k++){
                    strLine = strLine + "-";
                }
                this.printText(strLine, isBig);
                this.printText("\n", isBig);
            }
            if(typePrintText == ArbPrinterClass.TypePrintText.MatLeft || typePrintText == ArbPrinterClass.TypePrintText.MatRight) {
                String space = " ";
                // Padding fills the width between title and name. With width 40, "Total" and
                // "12.50" give 30 extra spaces on top of the initial one, so the line is 41
                // characters. If the two texts exceed the width, the count is negative and a
                // single space remains.
                int tCountCharacters = this.countCharacters - (titleText.length() + nameText.length());
                for (int k = 0; k < tCountCharacters; k++) {
                    space = space.concat(" ");
                }

                if (typePrintText == ArbPrinterClass.TypePrintText.MatLeft) {
                    this.printText(titleText, isBig);
                    this.printText(space, isBig);
                    this.printText(nameText, isBig);
                }else{
                    this.printText(nameText, isBig);
                    this.printText(space, isBig);
                    this.printText(titleText, isBig);
                }
            }else if(typePrintText == ArbPrinterClass.TypePrintText.Center){
                // Leading padding is measured on "title: name" and halved, which centres the line.
                this.setSpaceText(titleText, nameText, true);
                this.printText(titleText, isBig);
                if(nameText.equals("") == false) {
                    this.printText(":", isBig);
                    this.printText(nameText, isBig);
                }
            }else if(typePrintText == ArbPrinterClass.TypePrintText.Right){
                // Full padding pushes the text to the right edge, and the name is printed before
                // the title.
                this.setSpaceText(titleText, nameText, false);
                if(nameText.equals("") == false) {
                    this.printText(nameText, isBig);
                    this.printText(" :", isBig);
                }
                this.printText(titleText, isBig);
            }else{
                this.printText(titleText, isBig);
                if(nameText.equals("") == false) {
                    this.printText(": ", isBig);
                    this.printText(nameText, isBig);
                }
            }
            this.printText("\n", isBig);
            if(tempPrintText[i].isEnter == true){
                this.printText("\n", isBig);
            }
        }

        // Line i holds i+1 carets and is padded on both sides until it reaches countCharacters -
        // 2. With width 40, "^" grows by two each step from 1 to 39 characters, and "^^" from 2 to
        // 38.
        for(int i = 0; i <= this.footerPrint; i++){
            String foot = "";
            for(int k = 0; k <= i; k++){
                foot = foot + "^";
            }
            while(foot.length() < (this.countCharacters - 2)){
                foot = " " + foot + " ";
            }
            this.printText(foot);
            this.printText("\n");
        }
        return true;
    }

    /**
     * Prints only leading spaces. The measured text is the title, or "title: name" when name is
     * non-empty. When isLeft is true the padding is halved; for "Bill: 7" at width 40 that is 33 /
     * 2 = 16 spaces.
     */
    private void setSpaceText(String title, String name, boolean isLeft) throws Exception{
        String space = "";
        if(name.equals("")) {
        }else{
            title = title + ": " + name;
        }
        int tCount = this.countCharacters - title.length();
        if(isLeft == true) tCount = tCount / 2;
        for (int k = 0; k < tCount; k++) {
            space = space + " ";
        }
        this.printText(space);
    }

    /**
     * A fixed short pause between sending the bitmap and cutting the paper.
     */
    public void waitCompletePrint(){
        try {
            ArbGlobal.sleepThread(10);
        }catch (Exception ex){
            addError("Printer029", ex);
        }
    }

    /**
     * Sends the bitmap through printBmp. On an exception the error is logged, and for Bluetooth
     * isConnected is cleared; false is returned either way.
     */
    public boolean printBitmap22(final Bitmap bmp) {
        try {
            this.printBmp(bmp);
            return true;
        }catch (Exception ex){
            addError("Printer020", ex);
            if(this.typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) {
                addMes("isConnected Bluetooth: False");
                this.isConnected = false;
            }
            return false;
        }
    }

    /**
     * A null or recycled bitmap returns true, so printBills2 treats the slot as done. If the port
     * does not open it returns false, and the printer may be recorded as offline. An exception is
     * logged and returns true, so the pass moves on to the next bill.
     */
    public boolean printBitmap(final Bitmap bmp, boolean isOpenDrawerOther) {
        if (bmp == null) {
            return true;
        }
        try {
            if(bmp.isRecycled() == true) return true;

            try {
                if (this.portOpen() == true) {
                    boolean isTransaction = false;
                    boolean isCompletePrint;
                    this.beginTransaction();
                    try {
                        // The drawer opens only when both isAutoOpenDrawer and the bill's own flag
                        // are set.
                        if(this.isAutoOpenDrawer == true) {
                            this.isCompletePrint = false;
                            if (isOpenDrawerOther == true) {
                                this.openCashDrawer();
                                ArbGlobal.sleepThread(10);
                            }
                        }
                        this.isCompletePrint = false;
                        if (this.printBitmap22(bmp) == true) {
                            this.waitCompletePrint();
                            this.setCompletePrint();
                            isCompletePrint = true;
                            isTransaction = true;
                        }else{
                            isCompletePrint = false;
                        }
                        ArbGlobal.sleepThread(10);
                    } finally {
                        this.endTransaction();
                        // The slot is freed only after a successful print, so a failed bill stays
                        // pending for the retry rounds.
                        if(isTransaction == true) freePrintBill(this.isCompleteIndex);
                    }
                    return isCompletePrint;
                } else {
                    if(this.typeConnection == ArbPrinterClass.TypeConnection.Network
                    && this.isReconnectionPrinter == true) {
                        this.addPrinterBase(this.serverPrinter, false, R.string.printer_is_offline);
                    }
                }
            }finally{
                // Runs after either return path, closing the port when reconnection is on.
                if(this.isReconnectionPrinter == true) {
                    this.portClose();
                }
            }
            // Reached only when the port did not open.
            return false;
        }catch (Exception ex){
            addError("Printer030", ex);
            return true;
        }
    }

    /**
     * Cuts the paper first, then sounds the buzzer if isBuzzer is set.
     */
    public void setCompletePrint() throws Exception{
        this.cutPaper();
        if(this.isBuzzer == true){
            this.sendBuzzer();
        }
    }

    /**
     * On a new thread: a Network printer gets a full open, transaction and close cycle around the
     * drawer pulse. Other connection types call openCashDrawer directly.
     */
    public void openCashDrawerConnected(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if(typeConnection == ArbPrinterClass.TypeConnection.Network){
                        if(portOpen() == true){
                            beginTransaction();
                            try {
                                openCashDrawer();
                            }finally{
                                endTransaction();
                            }
                            if(isReconnectionPrinter == true){
                                portClose();
                            }
                        }
                    }else{
                        openCashDrawer();
                    }
                }catch (Exception ex){
                    addError("Printer034", ex);
                }
            }
        };
        thread.start();
    }

    /**
     * Shares the isPrintBillText turn-taking with printBillText. On Network it opens the port once
     * and prints count copies, cutting after each successful one.
     */
    public void printBarcode(final String barcode, final int barcodeWidth, final int barcodeHeight,
            final ArbPrinterMHMClass.AlignmentPrinter alignment, final int barCodeSystem, final int footerPrint,
            final String title, final int count){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (ArbPrinterBase.this) {
                        while(isPrintBillText == true){
                            ArbGlobal.sleepThread(1);
                        }
                        isPrintBillText = true;
                    }
                    // Non-network connection: print a single copy without opening the port
                    if(typeConnection != ArbPrinterClass.TypeConnection.Network){
                        if(printBarcode(barcode, barcodeWidth, barcodeHeight, alignment, barCodeSystem, footerPrint, title) == true){
                            ArbGlobal.sleepThread(10);
                            setCompletePrint();
                        }
                        return;
                    }
                    try {
                        // If the port does not open, no copy is printed, and the printer is
                        // recorded as offline in the shared table.
                        if(portOpen() == true){
                            ArbGlobal.sleepThread(10);
                            for (int i = 0; i < count; i++) {
                                if(printBarcode(barcode, barcodeWidth, barcodeHeight, alignment, barCodeSystem, footerPrint, title) == true){
                                    ArbGlobal.sleepThread(10);
                                    setCompletePrint();
                                }
                            }
                            ArbGlobal.sleepThread(10);
                        }else{
                            if(typeConnection == ArbPrinterClass.TypeConnection.Network
                                    && isReconnectionPrinter == true) {
                                addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
                            }
                        }
                    }finally{
                        // Closes the port after the copies, or after a failed open, when
                        // reconnection is on.
                        if(isReconnectionPrinter == true) {
                            portClose();
                        }
                    }
                }catch (Exception ex){
                    addError("Printer026", ex);
                }finally{
                    // The busy flag is released even after the early return or an exception.
                    isPrintBillText = false;
                }
            }
        };
        thread.start();
    }

    //**********************************************************************************************
    //**********************************************************************************************
    public boolean portOpen()  throws Exception{ return false; }
    /**
     * These hooks and portOpen above do nothing in this class. Because portOpen returns false,
     * printBitmap, printBillText0 and the network barcode path only record the printer as offline
     * until the hooks are overridden.
     */
    public void beginTransaction() throws Exception{ }
    public void endTransaction() throws Exception{ }
    public boolean portClose()  throws Exception{ return false; }
    public void printBmp(final Bitmap bmp) throws Exception{ }
    public void cutPaper() throws Exception{}
    public void openCashDrawer() throws Exception{}
    public void sendBuzzer() throws Exception{}
    /**
     * Normal-size text; delegates with isBig false.
     */
    public boolean printText(final String text) throws Exception{ return this.printText(text, false);}
    public boolean printText(final String text, final boolean isBig) throws Exception{ return false; }
    public void disconnect() { }
    public String getBillText(final ArbPrinterClass.PrintText[] tempPrintText){ return "";}
    public boolean printBarcode(final String dbcode, final int bbWidth, final int bbHeight, final ArbPrinterMHMClass.AlignmentPrinter alignment, final int bbType, final int numBill, final String nameBill){ return false;}
    /**
     * Creates an indeterminate ProgressDialog on the calling thread, so it must be called from the
     * UI thread. A new thread then opens the printer and prints the bitmap, or the text when the
     * bitmap is null. It waits, disconnects, and dismisses the dialog in finally, even on failure.
     */
    public void printTested(final Bitmap bmpBill, final ArbPrinterClass.PrintText[] tempPrintText){
        try {
            final ProgressDialog progress = ProgressDialog.show(this.act, "", this.act.getString(R.string.tested_please_wait), true);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        ArbGlobal.sleepThread(100);
                        if (open() == true) {
                            if(bmpBill != null) {
                                printBitmap(bmpBill, true);
                            }else{
                                printBillText0(tempPrintText);
                            }
                            // Pause before disconnecting, giving the printer time to finish the
                            // job.
                            ArbGlobal.sleepThread(timeWaiting / 2);
                        }
                        disconnect();
                    }catch (Exception ex){
                        addError("Printer022", ex);
                    }finally{
                        progress.dismiss();
                    }
                }
            };
            thread.start();
        }catch (Exception ex){
            addError("Printer023", ex);
        }
    }
    //**********************************************************************************************
    //**********************************************************************************************

    public static void addMes(String mes) {
        // Logging is switched by the static isShowMes, which affects all instances at once.
        if (isShowMes == true) ArbGlobal.addMes(mes);
    }

    public static void addError(String mes, Exception ex) {
        ArbGlobal.addError(mes, ex);
    }

    /**
     * Entry in the shared status table: server identifies the printer, and mes holds the string
     * resource id of its last status message. A new entry starts out connected with no message.
     */
    public class PrinterBase {
        public String server;
        public boolean isConnect;
        public int mes;

        public PrinterBase() {
            this.server = "";
            this.isConnect = true;
            this.mes = 0;
        }
    }

}
