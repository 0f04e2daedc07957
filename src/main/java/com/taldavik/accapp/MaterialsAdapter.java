/*
 * Backs the grid of material boxes on a POS screen and passes taps back to the owning PosBase.
 * execute stores posBase before delegating to the base adapter, startSetting takes its column
 * count from materialCount, and the click overrides all funnel into addMaterial. addMaterial runs
 * addMaterial2 inline, or on a worker thread behind a progress dialog, and addMaterial2 calls
 * PosBase to add the item. loadRow can swap a row's price for a branch price, and getWarehouseQty
 * looks up a quantity among the loaded rows.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsAdapter extends ArbDbBoxAdapter {

    /**
     * Null means clicks add nothing, because addMaterial2 checks it; loadRow calls it without that
     * check.
     */
    public PosBase posBase;

    ///////////////////////////////////////////////////////////
    // Setting Pos
    public int materialCount = Setting.materialCountPos;

    // Use for show progress
    private ProgressDialog dialogWait;

    /**
     * Rows come from the cached materials sync connection, not from the connection passed to
     * execute.
     */
    @Override
    public ArbDbSQL getConnection() {

        // Get sync cache connection
        return Global.conSyncMats();

    }

    public void execute(PosBase posBase, ArbDbStyleActivity act, Dialog dlgTouch, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String nameField, int boxID, boolean isShowImageCard) {
        // Dialog touch in pos base
        // link to reload materials
        this.posBase = posBase;
        // posBase is assigned before super.execute so it is already set for any callback the base
        // adapter makes, such as loadRow or clicks.
        super.execute(act, dlgTouch, con, sql, isShowCode, defPath, nameField, boxID, isShowImageCard);
    }

    @Override
    public void startSetting() {
        super.startSetting();

        // Setting adapter
        columnCount = materialCount;
        // The column count is copied from materialCount when startSetting runs, so changing
        // materialCount afterwards does not change an existing grid.
        imageID = R.drawable.material;

    }

    @Override
    public void clickCell(String guid) {
        // The three click kinds differ only in flags: a normal tap passes (false, false), a long
        // tap asks for a new row, and the add button bypasses the info check.
        super.clickCell(guid);

        // Material add
        addMaterial(guid, false, false);

    }

    @Override
    public void clickLongCell(String guid) {
        super.clickLongCell(guid);

        // Material add
        addMaterial(guid, true, false);

    }

    @Override
    public void clickCellAdd(String guid) {
        super.clickCell(guid);

        // Material add
        addMaterial(guid, false, true);

    }

    ///////////////////////////////////////////////////////
    // Add material thread show process
    private void addMaterial(final String guid, final boolean isNewRow, final boolean isButAdd) {

        // Inline when processes are hidden or sync startup is on. Example: isShowProcesses true
        // and no sync startup gives a dialog plus a worker thread; isShowProcesses false always
        // runs on the calling thread.
        if (!Setting.isShowProcesses || Setting.isSyncStartup()) {

            try {

                // Add material
                addMaterial2(guid, isNewRow, isButAdd);

            }
            catch (Exception ex) {
                Global.addError("Acc254", ex);
            }

            // OK
            return;

        }

        // Show message
        if (Setting.isShowProcesses) {
            dialogWait = ProgressDialog.show(act, "", Global.getLang(R.string.meg_add_please_wait), true);
        }

        // Create thread and send sql command
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // Add material
                    addMaterial2(guid, isNewRow, isButAdd);
                }
                catch (Exception ex) {
                    Global.addError("Acc254", ex);
                }
                finally {
                    // Close message
                    if (Setting.isShowProcesses) {
                       // The dialog is cancelled in finally, so it also closes when adding throws.
                       dialogWait.cancel();
                    }
                }
            }
        };

        // Run thread
        thread.start();
    }

    ///////////////////////////////////////////////////////
    // Add Material
    public void addMaterial2(String guid, boolean isNewRow, final boolean isButAdd) {

        // With the add button, the material is added straight away and the selection is reset to
        // -1. Otherwise showInfoMaterial1 runs first, and only a false result adds the material
        // and clears the selection.
        if (posBase != null) {

            // Click add button
            if (isButAdd) {
                // Add material
                posBase.addMaterial(guid, isNewRow);
                indexSelect = -1;
                return;
            }

            if (!posBase.showInfoMaterial1(guid)) {
                // Add Material
                // Value guid material in click event adapter material base
                posBase.addMaterial(guid, isNewRow);
                indexSelect = -1;
            }

        }
    }

    ///////////////////////////////////////////////////////
    // loadRow
    @Override
    public void loadRow(ArbDbCursor cursor, int i) {

        // Prices are rewritten only when price distribution is on and the user's branch GUID is
        // not the all-zero GUID. The row's loaded price string is converted to a double and passed
        // to Materials.getPriceBranch, and the result is formatted back into row[i].price.
        try {

            // Price distribution
            if (Setting.isUsePriceDistribution) {

                // Not select branch
                if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    // Get PriceFieldID
                    int priceFieldID = posBase.priceFieldID();

                    // Get price branch
                    double priceBranch = Materials.getPriceBranch(row[i].guid, priceFieldID, 0, ArbConvert.StrToDouble(row[i].price));

                    // Format price
                    row[i].price = ArbDbFormat.price(priceBranch);

                }

            }

        }
        catch (Exception ex) {
            Global.addError("Acc254", ex);
        }

    }

    /////////////////////////////////////////////////////////
    // Get information warehouse
    public double getWarehouseQty(String matGUID) {

        // Check show Qty
        if (!isShowQty) {
            // Returns -9999999 both when quantities are hidden and when no loaded row matches the
            // GUID, so callers cannot tell the two cases apart. GUIDs are compared ignoring case
            // and the first match wins.
            return -9999999;
        }

        // Search guid in row
        for (int i = 0; i < row.length; i++){

            // Compare Guid and return value
            if (row[i].guid.toUpperCase().equals(matGUID.toUpperCase())) {
                return ArbConvert.StrToDouble(row[i].qty);
            }

        }

        return -9999999;
    }

    ////////////////////////////////////////////////////
    // Load image
    @Override
    public boolean isLoadImage() {
        return true;
    }
}
