/*
 * Print entry points for a POS activity. Each one either sends the job to a print server through a
 * socket request on Global.act or posts it to the UI thread, where Global.printerGlobal does the
 * printing. Overloads without a POS GUID use the inherited currentGuid, read when the method is
 * called rather than when the posted job runs. Bill, transfer and migrate prints all go through
 * printerGlobal.printBill and differ only in two of its boolean arguments.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbStateActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class ArbDbPrinterActivity extends ArbDbStateActivity {
	// *********************************************************

	@Override
	public void startSetting() {

		super.startSetting();

	}
	// *********************************************************

	public void printPOS (final String posGUID, final String printerDefGUID, boolean isPrintOrder, final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {

	    // In Distribution mode, orders print with the bill only when the POS is set up as a
	    // restaurant.
	    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution && !Setting.isPosRestaurant())
	        isPrintOrder = false;

        try {
            // When bills print on a server, a socket request replaces local printing. That request
            // includes orders only if isPrintOrder and Setting.isPrintingOrdersAutomatically are
            // both true, and it also carries whether the mode is Waiter1. If this step throws, the
            // error is logged and local printing runs instead.
            if (Global.isPrintBlllServer()) {
                Global.act.setPrintPosSocket(posGUID, userGUID,
						isPrintOrder && Setting.isPrintingOrdersAutomatically, TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1);
                return;
            }
        } catch (Exception e) {
            Global.addError("Acc989", e);
        }

        // isPrintOrder may have been reassigned above, so the anonymous Runnable needs a final
        // copy to capture.
        final boolean isPrintOrder2 = isPrintOrder;
    	runOnUiThread(new Runnable() {
    		public void run() {
        		try {
    					Global.printerGlobal.printPOS1(ArbDbPrinterActivity.this, posGUID, printerDefGUID, isPrintOrder2, isLatinName, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
        	   } catch (Exception e) {
        		   Global.addError("Acc988", e );
        	   }
    		}
        });

	}

	// ********************************************************
	// Order ...
	public boolean printOrder (final POS posRest, final boolean isLatinName) {

	    // Returns false when the order goes to an order print server and true when printing is
	    // queued locally; true means queued, not finished.
	    final String posGUID = currentGuid;

        if (Global.isPrintOrdersServer()) {
            try {
                Global.act.setPrintOrderSocket(posGUID);
            } catch (Exception e) {
                Global.addError("Acc990", e);
            }
            return false;
        }

    	runOnUiThread(new Runnable() {
    		public void run() {
        		try {
					Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, posGUID, posRest, isLatinName, Setting.isPrintPreview);
        	   } catch (Exception e) {
        		   Global.addError("Acc991", e );
        	   }
    		}
        });

    	return true;

	}

	/**
	 * Same routing as printOrder, but takes the POS GUID directly and passes null in place of a
	 * POS object to printerGlobal.printOrder.
	 */
	public boolean printOrderGUID (final String posGUID, final boolean isLatinName) {

        if (Global.isPrintOrdersServer()) {
            try {
                Global.act.setPrintOrderSocket(posGUID);
            } catch (Exception e) {
                Global.addError("Acc992", e);
            }
            return false;
        }

        runOnUiThread(new Runnable() {
            public void run() {
				Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, posGUID, null, isLatinName, Setting.isPrintPreview);
            }
        });

        return true;

	}
	// *********************************************************
	// Print Bill ...

	public void printBill (final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {
		printBill(currentGuid, isLatinName, userGUID, isPrintPreview);
	}

	public void printBill (final String posGUID, final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {

    	runOnUiThread(new Runnable() {
    		public void run() {
				// printTransfer and printMigrate make this same call, each with one of the two
				// false flags set to true.
				Global.printerGlobal.printBill(ArbDbPrinterActivity.this, posGUID, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, false, false, isPrintPreview);
        	}
         });

	}

	// ********************************************************
    // Transfer ...

	public void printTransfer (final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {
		printTransfer(currentGuid, isLatinName, userGUID, isPrintPreview);
	}

	public void printTransfer (final String posGUID, final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {

    	runOnUiThread(new Runnable() {
    		public void run() {
				Global.printerGlobal.printBill(ArbDbPrinterActivity.this, posGUID, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, false, true, isPrintPreview);
        	}
        });

	}

	// ********************************************************
	// Migrate ...

	public void printMigrate (final boolean isLatinName, final String userGUID) {

		final String posGUID = currentGuid;

		runOnUiThread(new Runnable() {
			public void run() {
				// Unlike the other bill prints, the preview flag here comes from
				// Setting.isPrintPreview, not from a parameter.
				Global.printerGlobal.printBill(ArbDbPrinterActivity.this, posGUID, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, true, false, Setting.isPrintPreview);
			}
		});

	}

	// *********************************************************
	// Print Bond ...

	public void printBond (final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {

		final String posGUID = currentGuid;

    	runOnUiThread(new Runnable() {
    		public void run() {
				Global.printerGlobal.printBond(ArbDbPrinterActivity.this, posGUID, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, isPrintPreview);
        	}
        });

	}

	public void printBondPos (final boolean isLatinName, final String userGUID, final boolean isPrintPreview) {

		final String posGUID = currentGuid;

		runOnUiThread(new Runnable() {
			public void run() {
				// printBondPos takes no second GUID argument, unlike the printBond call above.
				Global.printerGlobal.printBondPos(ArbDbPrinterActivity.this, posGUID, isLatinName, userGUID, isPrintPreview);
			}
		});

	}

	// *********************************************************

} // end of class
