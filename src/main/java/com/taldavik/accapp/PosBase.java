package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbUser;

/**
 * Base of the POS screens (POS, OrderDetails). Holds the hooks that the material grid
 * (MaterialsAdapter) and the bill lines (PosAdapter) call; the POS screens fill them in.
 */
public class PosBase extends ArbDbPrinterActivity {
    /**
     * True on the touch screens; passed on to the bill lines.
     */
    public boolean isTouchPos = false;

    public void addMaterial(String guid) {
    }

    public void addMaterial(String guid, boolean isNewRow) {
    }

    /**
     * Returns true when the unit choice was shown, so the caller stops there.
     */
    public boolean changeUnity(String guid, boolean isAdd) {
        return false;
    }

    /**
     * Returns true when the material's information was shown instead of adding it.
     */
    public boolean showInfoMaterial1(String guid) {
        return false;
    }

    public void setOffersMaterials() {
    }

    public boolean isReturnedSale() {
        return false;
    }

    /**
     * The number typed on the screen's calculator; 0 when there is none.
     */
    public double getNumberCal() {
        return 0;
    }

    public void reloadMats(String catGUID) {
    }

    public void showNotesCancel(String matGUID) {
    }

    public boolean reloadTotal() {
        return false;
    }

    /**
     * The store the bill lines take their quantities from: the user's store.
     */
    public String getStoreGuidMain() {
        return ArbDbUser.customize.storeGUID;
    }

    /**
     * Index of the price field shown in the material grid; -1 when there is none.
     */
    public int getPriceFieldID() {
        return -1;
    }

    public int priceFieldID() {
        return getPriceFieldID();
    }
}
