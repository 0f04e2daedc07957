/*
 * Runs the point-of-sale catalogue screen. onCreate loads the inherited POS settings and layout,
 * uses toggleDetailsPanel to choose between the bill details and the material list, and then loads
 * the materials. showInfoMaterial1 builds a new information dialog on the UI thread for one
 * material, filled from the Materials table. The inner listeners reach that dialog only through
 * the shared infoDialog and quantity fields, so they rely on the dialog having been built first.
 * Adding a material goes to posMain when it is set, and otherwise to this screen's own bill.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbDialogImage;

/**
 * Catalogue of the POS materials. A tap shows the material's information, from where it is added
 * with a quantity: to the bill of the POS that opened the catalogue (posMain), or, when the
 * catalogue is a screen of its own, to its own bill, which it only shows (it does not save).
 */
public class PosMenu extends POS {
    /**
     * The POS that opened the catalogue (set by POS.showCatalogue); null otherwise.
     */
    public static POS posMain;
    /**
     * True while the details and totals panels are shown, false while the material list is shown;
     * only toggleDetailsPanel changes it.
     */
    public boolean detailsPanelVisible = true;
    public ImageView favoritesImage;
    /**
     * Read from the TypeMenu intent extra: 1 titles the screen as self service, and any other
     * value titles it as the catalogue.
     */
    public int menuType = 0;
    /**
     * The quantity shown in the information dialog and passed to addMaterial. It is reset to 1 for
     * each dialog and the minus button never takes it below 1.
     */
    public double quantity = 1.0d;
    /**
     * The single information dialog in use. Each showInfoMaterial1 call replaces it, and the
     * dismiss, add and quantity listeners all act on it.
     */
    public ArbDbDialog infoDialog;

    /**
     * setContentView has to run before any findViewById call here, or the lookups find no views.
     * Any failure is logged, which can leave the screen only partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Defaults to 0 when the intent carries no TypeMenu extra.
            menuType = getIntent().getIntExtra("TypeMenu", 0);
            // The screen has no card toolbar: no navigation, adding, saving or deleting.
            isCardOptions = false;
            isTouchPos = true;
            detailsBoxID = R.layout.box_details_menu;
            setContentView(R.layout.pos_menu);
            reloadStartInputTotal();
            reloadSettingPos();
            reloadSettingInputTotal();
            reloadDetails(true);
            titleText = getLang(menuType == 1 ? R.string.self_service : R.string.catalogue);
            reloadTitle();
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            favoritesImage = (ImageView) findViewById(R.id.imageFavorites);
            favoritesImage.setOnClickListener(new ToggleDetailsListener());
            // With a POS behind it the catalogue has no bill of its own to show.
            if (posMain != null) {
                findViewById(R.id.layoutFavorites).setVisibility(View.GONE);
            }
            toggleDetailsPanel();
            loadMaterials();
        } catch (Exception ex) {
            Global.addError("Acc962", ex);
        }
    }

    /**
     * The catalogue's POS link ends with the screen.
     */
    @Override
    public void finish() {
        posMain = null;
        super.finish();
    }

    /**
     * Switches between two view sets: the details and total panels together, or the right-hand
     * panel alone. All three visibilities are set on every call, so the two sets never show at the
     * same time.
     */
    public void toggleDetailsPanel() {
        try {
            // onCreate calls this once, which flips the initial true to false. The screen
            // therefore opens with the details panel hidden and the materials shown.
            detailsPanelVisible = !detailsPanelVisible;
            if (detailsPanelVisible) {
                findViewById(R.id.layoutDetailsPos).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
                findViewById(R.id.layoutTotalPos).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutDetailsPos).setVisibility(View.GONE);
                findViewById(R.id.layoutRightPos).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Global.addError("Acc964", ex);
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. It returns true
     * at once, before the dialog exists, and a failure inside is only logged.
     */
    @Override
    public boolean showInfoMaterial1(final String materialGuid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String guid = materialGuid;
                try {
                    // An open dialog is cancelled before the field is replaced, because the
                    // listeners reach the dialog only through infoDialog.
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.cancel();
                    }
                    infoDialog = new ArbDbDialog(PosMenu.this, R.layout.mat_info, R.string.information);
                    ImageView dismissImage = (ImageView) infoDialog.findViewById(R.id.imageMenu);
                    dismissImage.setOnClickListener(new DismissInfoListener());
                    ImageView photoImage = (ImageView) infoDialog.findViewById(R.id.imageView);
                    // The GUID is stored in the view tags so the image and add listeners know
                    // which material was tapped.
                    photoImage.setTag(guid);
                    photoImage.setOnClickListener(new ShowImageListener());
                    ArbDbButton addButton = (ArbDbButton) infoDialog.findViewById(R.id.butAdd);
                    addButton.setTag(guid);
                    addButton.setOnClickListener(new AddToCartListener());
                    ImageView minusImage = (ImageView) infoDialog.findViewById(R.id.imageDecreased);
                    ImageView plusImage = (ImageView) infoDialog.findViewById(R.id.imagePlus);
                    plusImage.setOnClickListener(new IncreaseQtyListener());
                    minusImage.setOnClickListener(new DecreaseQtyListener());
                    // Each time the dialog opens, the quantity starts at 1.
                    quantity = 1.0d;
                    TextView qtyText = (TextView) infoDialog.findViewById(R.id.textQty);
                    qtyText.setText(ArbDbFormat.qty(quantity));

                    // Single quotes in the GUID are doubled, so ab'c becomes ab''c and cannot
                    // close the SQL string literal early.
                    String query = " select " + Global.getFieldName() + " as Name, " + getPriceField() + " as Price, Size, Notes from Materials  where GUID = '" + guid.replace("'", "''") + "'";
                    ArbDbCursor cursor = null;

                    try {
                        cursor = Global.conSyncMats().rawQuery(query);
                        // When no row matches, the cursor is already past the end, the texts keep
                        // their layout defaults, and the dialog still opens.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            String name = cursor.getStr("Name");
                            double price = cursor.getDouble("Price");
                            String size = cursor.getStr("Size");
                            String notes = cursor.getStr("Notes");

                            TextView nameText = (TextView) infoDialog.findViewById(R.id.textName);
                            nameText.setText(name);
                            TextView priceText = (TextView) infoDialog.findViewById(R.id.textPrice);
                            priceText.setText(ArbDbFormat.price(price));
                            TextView sizeText = (TextView) infoDialog.findViewById(R.id.textSize);
                            sizeText.setText(size);

                            // An empty size hides both the value and its label; notes below are
                            // handled the same way.
                            if (size.equals("")) {
                                infoDialog.findViewById(R.id.textSize2).setVisibility(View.GONE);
                                infoDialog.findViewById(R.id.textSize).setVisibility(View.GONE);
                            }

                            TextView notesText = (TextView) infoDialog.findViewById(R.id.textNotes);
                            notesText.setText(notes);

                            if (notes.equals("")) {
                                infoDialog.findViewById(R.id.textNotes).setVisibility(View.GONE);
                                infoDialog.findViewById(R.id.textNotes2).setVisibility(View.GONE);
                            }

                            // When no image is stored for the GUID, the layout's default picture
                            // stays in place.
                            Bitmap photo = ArbDbSdcard.loadImageSystem(guid);
                            if (photo != null) {
                                photoImage.setImageBitmap(photo);
                            }

                            TextView headerText = (TextView) infoDialog.findViewById(R.id.textTitle);
                            headerText.setText(name);
                        }
                    } finally {
                        // The cursor is closed even when reading a column throws. That exception
                        // then reaches the outer catch, and the dialog is not shown.
                        if (cursor != null) cursor.close();
                    }

                    // A tap outside the dialog cancels it, the same as the menu image.
                    infoDialog.setCanceledOnTouchOutside(true);
                    infoDialog.show();
                } catch (Exception ex) {
                    Global.addError("Acc503", ex);
                }
            }
        });

        return true;
    }

    public final class ToggleDetailsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            toggleDetailsPanel();
        }
    }

    public final class DismissInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                infoDialog.cancel();
            } catch (Exception ex) {
                Global.addError("Acc736", ex);
            }
        }
    }

    /**
     * Reloads the bitmap from the GUID in the tapped view's tag and opens it in an image dialog;
     * nothing opens when no image exists.
     */
    public final class ShowImageListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                String guid = (String) view.getTag();
                Bitmap photo = ArbDbSdcard.loadImageSystem(guid);
                if (photo != null) {
                    new ArbDialogImage().Execute(PosMenu.this, photo);
                }
            } catch (Exception ex) {
                Global.addError("Acc699", ex);
            }
        }
    }

    /**
     * Adds the material with the dialog's current quantity and then closes the dialog, so one tap
     * on add adds it only once.
     */
    public final class AddToCartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                String guid = (String) view.getTag();
                // When posMain is set, the item goes to that screen's bill.
                if (posMain == null) {
                    addMaterial(guid, quantity, true);
                } else {
                    posMain.addMaterial(guid, quantity, true);
                }
                infoDialog.cancel();
            } catch (Exception ex) {
                Global.addError("Acc504", ex);
            }
        }
    }

    /**
     * There is no upper bound: each tap adds 1 and redisplays the value, for example 1, then 2,
     * then 3.
     */
    public final class IncreaseQtyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                quantity += 1.0d;
                TextView qtyText = (TextView) infoDialog.findViewById(R.id.textQty);
                qtyText.setText(ArbDbFormat.qty(quantity));
            } catch (Exception ex) {
                Global.addError("Acc981", ex);
            }
        }
    }

    public final class DecreaseQtyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The floor is 1. At 1 a tap returns without any change, so the quantity never
                // reaches 0; starting from 3, two taps give 1.
                if (quantity <= 1.0d) return;
                quantity -= 1.0d;
                TextView qtyText = (TextView) infoDialog.findViewById(R.id.textQty);
                qtyText.setText(ArbDbFormat.qty(quantity));
            } catch (Exception ex) {
                Global.addError("Acc979", ex);
            }
        }
    }
}
