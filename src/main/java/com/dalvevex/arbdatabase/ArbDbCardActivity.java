/*
 * Runs a one-record "card" screen over a database table: it binds toolbar images to first, prior,
 * next, last, new, add, modify, delete and search, and shows or hides them by app mode, sync state
 * and user rights. The record in view is tracked by currentNumber and currentGuid. Navigation
 * builds SQL that selects the number and GUID columns, runs it behind a wait dialog on a worker
 * thread, and loads the first row through getRecord; stateButton then counts rows before and after
 * it to enable the arrows. Saves call addOrModified inside a transaction on a worker thread, and
 * the current GUID decides between add and modify. The add, modify and after-save methods here
 * only run checks or are empty hooks, while the class also handles an optional card image and
 * color, a confidentiality level, and a close flow that offers to save changes.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbColorPickerDialog;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Works with inherited members such as tableName, numberField, guidField, whereField,
 * whereNumberField, codeField, deleteTable, dialogWait and isModifiedHold. startSetting reads
 * tableName and the card flags below, so they need values before it runs.
 */
public class ArbDbCardActivity extends ArbDbSearchActivity {
    /**
     * Tag values put on each toolbar ImageView in startSetting; card_click reads the tag back as
     * an Integer and dispatches on it, so every value must stay distinct.
     */
    private final int addID = 1;
    private final int gridID = 2;
    private final int lastID = 3;
    private final int nextID = 4;
    private final int priorID = 5;
    private final int firstID = 6;
    private final int deleteID = 7;
    private final int modifiedID = 8;
    private final int newID = 9;
    private final int securityID = 10;
    /**
     * Title applied by reloadTitle; a null value makes it return after wiring the title listeners,
     * and an empty string leaves the layout's own title text in place.
     */
    public String titleText = "";
    /**
     * When true, opening a record or name through intent extras sets isCloseAfterExtras, so the
     * next successful add or modify closes the screen or refreshes synced data through
     * checkCloseAfter.
     */
    public boolean IsActiveCloseCard = false;
    /**
     * When true, clearRow fills editCode with the next code from ArbDbGlobal.getCode for
     * tableName, codeField and whereField; when false the code box is blanked on each clear.
     */
    public boolean isAutoCode = true;
    private ImageView imageAdd;
    private ImageView imageLast;
    private ImageView imageNext;
    private ImageView imagePrior;
    private ImageView imageFirst;
    private ImageView imageModified;
    private ImageView imageNew;
    private ImageView imageDelete;
    public ImageView imageSecurity;
    public ImageView imageGrid;
    /**
     * Enable states worked out by stateButton; the navigation ones are computed where stateButton
     * is called (often a worker thread) and then applied to the images on the UI thread.
     */
    private boolean addButton = true;
    private boolean modifiedButton = true;
    private boolean deleteButton = true;
    private boolean firstButton = true;
    private boolean priorButton = true;
    private boolean nextButton = true;
    private boolean lastButton = true;
    /**
     * Permission flags lowered by setAllowUser, by the sync and app-mode rules in startSetting,
     * and used to hide layouts. addOrModified treats a disallowed add or modify as a successful
     * no-op, and the image and color handlers ignore taps unless add or modify is allowed.
     */
    public boolean isNew = true;
    public boolean isAdd = true;
    public boolean isModified = true;
    public boolean isDelete = true;
    public ArbDBEditText editCode;
    public ArbDBEditText editName;
    public ArbDBEditText editLatinName;
    /**
     * Passed by clickSave as the show argument of addOrModifiedTransaction.
     */
    public boolean isNewSave = true;
    public ArbDBEditTotal editNumber;
    public ArbDBEditText editOrder;
    public ArbDBEditText editField;
    public CheckBox checkIsView;
    @SuppressWarnings("FieldCanBeLocal")
    private ImageView imageFavorites;
    /**
     * Set by addRow and modifiedRow once their checks pass; finish and checkCloseAfter then call
     * refreshData instead of closing, but only when isEnableRefreshData is also true.
     */
    public boolean isRefreshData = false;
    /**
     * Quoted, comma-separated GUID list built by addHistoryGUID and handed to
     * ArbDbSyncOffline.showSyncOffline2 by refreshData.
     */
    public String historyGUID = "";
    //---------------------------------------------------------------------
    private ImageView imageCard;
    private Bitmap bmpCard;
    /**
     * Tags for the card image and its delete button, read by image_click, which is attached to
     * just those two views.
     */
    private final int addImageID = 0;
    private final int deleteImageID = 1;
    /**
     * Set when the user removes the image, so saveImage deletes the stored file for the GUID
     * instead of writing bmpCard; loadImage and a newly picked picture clear it.
     */
    private boolean isDeleteImage = false;
    /**
     * Cleared at the start of getRecordMaster and getSql, so moving to another record stops the
     * screen from closing after the next save.
     */
    private boolean isCloseAfterExtras = false;
    //---------------------------------------------------------------------
    public boolean IsSecurity = true;
    /**
     * Set by getRecordSecurity when a non-admin opens a level-2 record owned by another user;
     * clearRow resets it.
     */
    public boolean isConfidentialityHigh = false;
    /**
     * Filled from the IsRecycleBin column only when isDeleteFinal is false; checkSecurity refuses
     * to save while it is true.
     */
    public boolean f_IsRecycleBin = false;
    /**
     * Chooses the wording of the delete confirmation in clickDeleteRow and whether
     * getRecordSecurity reads IsRecycleBin.
     */
    public boolean isDeleteFinal = true;
    /**
     * f_SecurityID follows the level shown on imageSecurity and changes through setSecurity, while
     * the Basic copies keep the level, owner and date as read from the cursor; checkSecurity
     * judges only the Basic values.
     */
    public int f_SecurityID = 0;
    public int f_SecurityBasicID = 0;
    public String f_UserGUID = "";
    public String f_UserBasicGUID = "";
    public String f_ModifiedDate = "";
    public String f_ModifiedDateBasic = "";
    /**
     * Second gate for refreshData in finish and checkCloseAfter, next to isRefreshData.
     */
    public boolean isEnableRefreshData = false;
    //---------------------------------------------------------------------
    public int currentNumber = -1;
    /**
     * The all-zero GUID marks a card with no stored record, and currentNumber is -1 in the same
     * state; addOrModified, addOrModifiedTransaction, checkSecurity and checkChangesSaveAll branch
     * on this GUID.
     */
    public String currentGuid = "00000000-0000-0000-0000-000000000000";
    public String lastSaveGuid = "00000000-0000-0000-0000-000000000000";
    public ArbDBEditText editNotes = null;
    private boolean isCheckGUID = false;
    /**
     * Card feature flags read by startSetting: isImageCard binds the picture views, isColorCard
     * shows the color row, and isLatinCard or isShowCodeCard let the global settings hide the
     * Latin name or code rows.
     */
    public boolean isImageCard = false;
    public boolean isColorCard = false;
    public boolean isLatinCard = true;
    public boolean isShowCodeCard = true;
    /**
     * When true, checkChangesSaveAll offers to save even if the user lacks the add or modify right
     * for the current card.
     */
    public boolean isCheckSyncClose = false;
    /**
     * Stored color in the form returned by ArbDbGlobal.getColorDB, and also the starting color of
     * the picker.
     */
    public int colorCard = 0xFFFFFF;
    /**
     * ANDed into the delete button's enable state in stateButton.
     */
    public boolean isDeleteHold = true;
    /**
     * When false, startSetting binds none of the toolbar, fields or image; imageFirst then stays
     * null and stateButton returns at once.
     */
    public boolean isCardOptions = true;
    private Button buttontColor;
    /**
     * Content URI created by image_long_clicker for the camera to write into; activityResultCamera
     * reads the bitmap back from it.
     */
    private Uri imageUri;

//    --------------------------------------------------------------------------------------------//
//    ------------------------------------Override Methods----------------------------------------//
//    --------------------------------------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: language and colors first, then view binding and visibility rules, then
     * clearRow for a blank card, then the title, and loadExtras last so a record or name passed in
     * the intent replaces the blank card.
     */
    @Override
    public void startSetting() {
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(this, R.id.layout_main);
        setChangeLayout(this, R.id.layout_main);
        try {
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new close_click());
            // A tap on the menu image goes to close_click, and a long press opens AppMenuBill
            // through card_latin_clicker.
            imageMenu.setOnLongClickListener(new card_latin_clicker());
            if (isCardOptions) {
                imageGrid = (ImageView) findViewById(R.id.imageGrid);
                imageGrid.setTag(gridID);
                imageGrid.setOnClickListener(new card_click());
                imageAdd = (ImageView) findViewById(R.id.imageAdd);
                imageAdd.setTag(addID);
                imageAdd.setOnClickListener(new card_click());
                imageDelete = (ImageView) findViewById(R.id.imageDelete);
                imageDelete.setTag(deleteID);
                imageDelete.setOnClickListener(new card_click());
                imageNew = (ImageView) findViewById(R.id.imageNew);
                imageNew.setTag(newID);
                imageNew.setOnClickListener(new card_click());
                imageModified = (ImageView) findViewById(R.id.imageModified);
                imageModified.setTag(modifiedID);
                imageModified.setOnClickListener(new card_click());
                editCode = (ArbDBEditText) findViewById(R.id.editCode);
                editName = (ArbDBEditText) findViewById(R.id.editName);
                editLatinName = (ArbDBEditText) findViewById(R.id.editLatinName);
                editNotes = (ArbDBEditText) findViewById(R.id.editNotes);
                editOrder = (ArbDBEditText) findViewById(R.id.editOrder);
                editField = (ArbDBEditText) findViewById(R.id.editField);
                checkIsView = (CheckBox) findViewById(R.id.checkIsView);
                imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
                imageFavorites.setOnClickListener(new fav_clicker());
                imageFavorites.setOnLongClickListener(new fav_delete_clicker());
                // The favorites row is shown only in Account, Business1 and POS modes; the
                // security row below is hidden in every other mode.
                if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                    findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
                }
                //---------------------------------------------------------------------
                imageLast = (ImageView) findViewById(R.id.imageLast);
                imageLast.setTag(lastID);
                imageLast.setOnClickListener(new card_click());
                imageNext = (ImageView) findViewById(R.id.imageNext);
                imageNext.setTag(nextID);
                imageNext.setOnClickListener(new card_click());
                editNumber = (ArbDBEditTotal) findViewById(R.id.editNumber);
                imagePrior = (ImageView) findViewById(R.id.imagePrior);
                imagePrior.setTag(priorID);
                imagePrior.setOnClickListener(new card_click());
                imageFirst = (ImageView) findViewById(R.id.imageFirst);
                imageFirst.setTag(firstID);
                imageFirst.setOnClickListener(new card_click());
                //---------------------------------------------------------------------
                imageSecurity = (ImageView) findViewById(R.id.imageSecurity);
                imageSecurity.setTag(securityID);
                imageSecurity.setOnClickListener(new card_click());
                if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                    findViewById(R.id.layoutSecurity).setVisibility(View.GONE);
                }
                //---------------------------------------------------------------------
                if (isImageCard) {
                    imageCard = (ImageView) findViewById(R.id.imageCard);
                    imageCard.setTag(addImageID);
                    ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
                    imageDeleteImage.setTag(deleteImageID);
                    loadImage("00000000-0000-0000-0000-000000000000");
                    TextView textCardImage = (TextView) findViewById(R.id.textCardImage);
                    // Size hint for the user; saveImage resizes to 400 by 400 for tables other
                    // than Gallery when auto-size is on.
                    textCardImage.setText("400*400");
                    if (ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 || ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.MySQL) {
                        imageCard.setOnClickListener(new image_click());
                        imageCard.setOnLongClickListener(new image_long_clicker());
                        imageDeleteImage.setOnClickListener(new image_click());
                    } else {
                        imageDeleteImage.setVisibility(View.GONE);
                    }
                }
                //---------------------------------------------------------------------
                if (isColorCard) {
                    findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);
                    buttontColor = (Button) findViewById(R.id.buttontColor);
                    buttontColor.setOnClickListener(new color_clicker());
                    // Sets both colorCard and the button background, so an unchanged new card
                    // saves white.
                    setColor(Color.WHITE);
                }
                //---------------------------------------------------------------------
                if (ArbDbGlobal.isAppSync() && !tableName.equals("Pos") && !tableName.equals("Printers") && !tableName.equals("Customers")) {
                    isAdd = false;
                    isModified = false;
                    isDelete = false;
                }
                // For Pos under sync, the add and modify layouts are hidden here while the first
                // block left isAdd and isModified true, so a save through clickSave is still
                // allowed.
                if (ArbDbGlobal.isAppSync() && !tableName.equals("Printers") && !tableName.equals("Customers")) {
                    findViewById(R.id.layoutAdd).setVisibility(View.GONE);
                    findViewById(R.id.layoutModified).setVisibility(View.GONE);
                }
                if (ArbDbGlobal.isAppSync()) {
                    isDelete = false;
                }
                if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
                    isAdd = false;
                    isModified = false;
                    isDelete = false;
                }
                if ((tableName.equals("Printers") || tableName.equals("Customers")) && (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)) {
                    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }
                    findViewById(R.id.layoutGrid).setVisibility(View.GONE);
                    findViewById(R.id.layoutNew).setVisibility(View.GONE);
                    findViewById(R.id.layoutArrowMain).setVisibility(View.GONE);
                    isModified = true;
                }
                if (!isNew) {
                    findViewById(R.id.layoutNew).setVisibility(View.GONE);
                }
                if (!isAdd) {
                    findViewById(R.id.layoutAdd).setVisibility(View.GONE);
                }
                if (!isModified) {
                    findViewById(R.id.layoutModified).setVisibility(View.GONE);
                }
                // INVISIBLE keeps the space of the three layouts that the GONE calls above would
                // have collapsed, so the remaining toolbar items keep their positions.
                if (!isNew && !isAdd && !isModified) {
                    findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
                }

                if (!isDelete) {
                    findViewById(R.id.layoutDelete).setVisibility(View.GONE);
                }
            }
            setHidePortrait(R.id.layoutArrowMain);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB001", e);
        }
        //---------------------------------------------------------------------------//
        try {
            // A separate try, so a layout without these rows only logs a message; each row is
            // hidden only when the global setting is off and the card flag is true.
            if (!ArbDbSetting.isShowLatinName && isLatinCard) {
                findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
            }
            if (!ArbDbSetting.isShowCodeCard && isShowCodeCard) {
                findViewById(R.id.layoutCode).setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addMes("Not ShowLatinName" + e1.getMessage());
        }
        clearRow();
        startChangeCard();
        reloadTitle();
        try {
            gravityTextView(R.id.layoutCards);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB323", e);
        }


        // Runs after clearRow, because getRecordMaster, which loadExtras may start, clears
        // isCloseAfterExtras before loadExtras sets it.
        loadExtras();
    }

    /**
     * Rights for functionID come from ArbDbUser; an offline connection (unless isRunOffline) or a
     * locked fiscal year removes all three. startSetting hides layouts from these flags, so a call
     * after it changes what saving allows but not which buttons show.
     */
    public void setAllowUser(String functionID) {
        setAllowUser(functionID, false);
    }

    public void setAllowUser(String functionID, boolean isRunOffline) {
        isAdd = ArbDbUser.isAdd(functionID);
        isModified = ArbDbUser.isModified(functionID);
        isDelete = ArbDbUser.isDelete(functionID);
        if (ArbDbGlobal.isConOffline1 && !isRunOffline) {
            isAdd = false;
            isModified = false;
            isDelete = false;
        }
        if (ArbDbSetting.isLockFiscalYear) {
            isAdd = false;
            isModified = false;
            isDelete = false;
        }
    }

    /**
     * Example: after calls with A and then B, historyGUID holds 'A', 'B' with each GUID quoted.
     */
    public void addHistoryGUID(String guid) {
        if (historyGUID.equals("")) {
            historyGUID = "'" + guid + "'";
        } else {
            historyGUID += ", '" + guid + "'";
        }
    }

    /**
     * A value of -1 shows an empty box; red marks the predicted number of an unsaved card
     * (clearRow passes true) and black a loaded record. Nothing happens when the toolbar was not
     * bound.
     */
    public void setEditNumber(int value, boolean isnew) {
        try {
            if (editNumber != null) {
                if (value == -1) {
                    editNumber.setText("");
                } else {
                    editNumber.setText(Integer.toString(value));
                }
                if (isnew) {
                    editNumber.setTextColor(Color.RED);
                } else {
                    editNumber.setTextColor(Color.BLACK);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB324", e);
        }

    }


    /**
     * A GUID extra wins over a Name extra and is used only if non-empty, not the all-zero GUID,
     * and made of hex digits and hyphens. Otherwise a non-empty Name is trimmed into editName. Any
     * exception here is swallowed.
     */
    public void loadExtras() {
        try {
            if (getIntent().getExtras() != null) {
                String guid = getIntent().getExtras().getString("GUID");
                if (guid != null && !guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000") && isGuidFormat(guid)) {
                    ArbDbGlobal.addMes("loadExtras guid:" + guid);
                    getRecordMaster(guid, true);
                    // Must come after getRecordMaster, which resets isCloseAfterExtras when it
                    // starts.
                    isCloseAfterExtras = IsActiveCloseCard;
                    return;
                } else {
                    if (editName != null) {
                        String name = getIntent().getExtras().getString("Name");
                        if (name != null && !name.equals("")) {
                            ArbDbGlobal.addMes("loadExtras name:" + name);
                            loadExtrasName(name.trim());
                            isCloseAfterExtras = IsActiveCloseCard;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Accepts only hex digits and hyphens, without checking length or hyphen places: "0A1b-2C"
     * passes, while a value in braces fails.
     */
    private static boolean isGuidFormat(String value) {
        return value.matches("[0-9A-Fa-f-]+");
    }

    /**
     * Base behaviour only fills the name box; loadExtras calls it only when editName is bound.
     */
    public void loadExtrasName(String name) {
        editName.setText(name);
    }

    public void reloadTitle() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            // Listeners are set before the null check, so the title reacts to taps even when
            // titleText is null.
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            if (titleText == null) {
                return;
            }
            if (!titleText.equals("")) {
                // Red title text flags an offline connection.
                if (ArbDbGlobal.isConOffline1) {
                    textTitle.setTextColor(Color.RED);
                }
                textTitle.setText(titleText);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB036", e1);
        }
    }

//    --------------------------------------------------------------------------------------------//
//    ------------------------------------Actions Methods-----------------------------------------//
//    --------------------------------------------------------------------------------------------//

    public void clickSecurity(View v) {
        // Opens AppMenuSecurity only if the user may view "confidentiality"; otherwise the tap
        // does nothing.
        if (ArbDbUser.isView("confidentiality")) {
            new AppMenuSecurity().execute(this, v);
        }
    }

    /**
     * card_click routes delete, new and grid through these wrappers, so overriding one changes
     * that toolbar action.
     */
    public void clickDeleteBill() {
        clickDeleteRow();
    }

    public void clickNewRow() {
        newRow();
    }

    public void clickDialogSearch() {
        dialogSearch("");
    }


    /**
     * Blocks deletion if any dependent table still references currentGuid. An empty fieldName
     * defaults to tableName minus its last character plus "GUID"; for example "Customers" gives
     * "CustomerGUID". If a count throws, the error is logged and the method returns false.
     */
    public boolean isCheckBeforeDelete() {
        try {
            if (deleteTable != null) {
                // Stops at the first dependent table with a nonzero count; a null deleteTable
                // skips the check and allows the delete.
                for (int i = 0; i < deleteTable.length; i++) {
                    String field = deleteTable[i].fieldName;
                    if (field.equals("")) {
                        field = tableName.substring(0, tableName.length() - 1) + "GUID";
                    }
                    int count = ArbDbGlobal.con().getCount(deleteTable[i].tableName, field + " = '" + currentGuid + "'");
                    ArbDbGlobal.addMes(deleteTable[i].tableName + ":" + Integer.toString(count));
                    if (count > 0) {
                        ArbDbGlobal.showMes(R.string.meg_card_can_not_delete_used);
                        return false;
                    }
                }
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB117", e1);
            return false;
        }
        return true;
    }

    public void clickDeleteRow() {
        try {
            // The usage check runs before the dialog, so a record in use is refused without
            // asking; OK starts deleteRowMaster on a worker thread, and the dialog cannot be
            // dismissed without a choice.
            if (!isCheckBeforeDelete()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (isDeleteFinal) {
                builder.setMessage(getLang(R.string.meg_delete_record));
            } else {
                builder.setMessage(getLang(R.string.meg_want_transfer_record_recycle_bin));
            }
            builder.setCancelable(false).setPositiveButton(getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteRowMaster();
                        }
                    }).setNegativeButton(getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB029", e1);
        }
    }


    public void clearRow() {
        clearRow(true);
    }

    /**
     * Posts clearRow to the UI thread for callers on worker threads, such as code run inside a
     * save.
     */
    public void clearRowOnThread() {
        //noinspection UnnecessaryLocalVariable
        final Runnable runnable = new Runnable() {
            public void run() {
                clearRow();
            }
        };
        this.runOnUiThread(runnable);
    }

    /**
     * Resets fields, stamps the audit fields with now and the current user, drops security to
     * level 0, sets currentNumber to -1 and the all-zero GUID, shows the next number in red and
     * resets the image. A second try still updates buttons, focus and change tracking if the first
     * part failed.
     */
    public void clearRow(boolean isClear) {
        try {
            isConfidentialityHigh = false;
            if (editCode != null) {
                if (isAutoCode) {
                    editCode.setText(ArbDbGlobal.getCode(tableName, codeField, whereField));
                } else {
                    editCode.setText("");
                }
            }
            if (editName != null) {
                editName.clearTextSecurity();
            }
            if (editLatinName != null) {
                editLatinName.clearTextSecurity();
            }
            if (editNotes != null) {
                editNotes.clearTextSecurity();
            }
            if (editOrder != null) {
                editOrder.setText("");
            }
            if (editField != null) {
                editField.setText("");
            }
            if (checkIsView != null) {
                checkIsView.setChecked(true);
            }

            // A new card starts owned by the current user at the current time.
            f_ModifiedDate = ArbDbGlobal.getDateTimeNow();
            f_UserGUID = ArbDbGlobal.userGUID;

            f_SecurityID = 0;
            f_IsRecycleBin = false;

            f_SecurityBasicID = 0;

            if (imageSecurity != null) {
                // Guarded because setSecurity writes to imageSecurity, which is bound only when
                // isCardOptions is true.
                setSecurity(0);
            }


            currentNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            // getNewNumber may throw; the error is logged with the table name and the image reset
            // below is skipped.
            setEditNumber(getNewNumber(), true);
            if (this.isImageCard) {
                loadImage("00000000-0000-0000-0000-000000000000");
            }
        } catch (Exception e) {
            ArbDbGlobal.addErrorCheck("DB347", e, tableName);
        }
        try {
            stateButton();
            if (editName != null) {
                editName.requestFocus();
            }
            startChangeCard();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB033", e1);
        }
    }

    /**
     * deforeSave runs on the calling thread before the wait dialog, and addRow runs inside a
     * transaction on a worker thread. A false result still reaches transactionSuccess; only an
     * exception rolls back. On success afterAdd runs on this worker thread, then the dialog
     * closes, and checkCloseAfter may close the screen.
     */
    public void addRowMaster(final View v, final boolean show, final boolean clear) {
        deforeSave();
        showDialogWait(v, R.string.meg_add_please_wait);
        Thread t = new Thread() {
            public void run() {

                boolean is = false;
                try {
                    ArbDbGlobal.con().transactionBegin();
                    is = addRow(show, clear);
                    ArbDbGlobal.con().transactionSuccess();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB205", e);
                    ArbDbGlobal.con().transactionRollback();
                    ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
                } finally {
                    if (is) {
                        afterAdd(show, clear);
                    } else {
                        ArbDbGlobal.showMes(R.string.meg_error_saving);
                    }
                    closeDialogWait(v);
                }
                if (is) {
                    checkCloseAfter();
                }
            }
        };
        t.start();
    }

    /**
     * Acts only for a card opened from extras with IsActiveCloseCard set; on the UI thread it
     * refreshes synced data when sync at startup is on and a refresh is pending and enabled,
     * otherwise it quits.
     */
    private void checkCloseAfter() {
        ArbDbGlobal.addMes("checkCloseAfter:00");
        if (!isCloseAfterExtras) {
            return;
        }
        ArbDbGlobal.addMes("checkCloseAfter:01");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (ArbDbSetting.isSyncStartup() && isRefreshData && isEnableRefreshData) {
                        isRefreshData = false;
                        refreshData();
                    } else {
                        quit();
                    }
                } catch (Exception e1) {
                    ArbDbGlobal.addError("DB031", e1);
                }
            }
        });
    }

    /**
     * Closing goes through refreshData or checkChangesSave instead of the platform finish, so
     * every finish call, supportedSettingClose included, may prompt first. isRefreshData is
     * cleared afterwards, so a second finish goes to the save check.
     */
    @Override
    public void finish() {
        if (isRefreshData && isEnableRefreshData) {
            refreshData();
            isRefreshData = false;
        } else {
            checkChangesSave();
        }
    }

    /**
     * Runs only when sync at startup is on and passes the table and collected GUIDs to the offline
     * sync view.
     */
    public void refreshData() {
        try {
            if (ArbDbSetting.isSyncStartup()) {
                ArbDbSyncOffline.showSyncOffline2(this, tableName, historyGUID);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB157", e1);
        }
    }


    //Modified
    public void modifiedRowMaster(final View view, final boolean show, final boolean clear) {
        // Same flow as addRowMaster, but show is passed as show && isNew; for example show true
        // with isNew false reaches modifiedRow and afterModified with false.
        deforeSave();
        showDialogWait(view, R.string.meg_modified_please_wait);
        Thread t = new Thread() {
            public void run() {

                boolean is = false;
                try {
                    ArbDbGlobal.con().transactionBegin();
                    is = modifiedRow(show && isNew, clear);
                    ArbDbGlobal.con().transactionSuccess();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB206", e);
                    ArbDbGlobal.con().transactionRollback();
                    ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
                } finally {
                    if (is) {
                        afterModified(show && isNew, clear);
                    } else {
                        ArbDbGlobal.showMes(R.string.meg_error_saving);
                    }
                    closeDialogWait(view);
                }
                if (is) {
                    checkCloseAfter();
                }
            }
        };
        t.start();
    }

    //Delete
    public void deleteRowMaster() {
        // No result is checked: a thrown error rolls back, is logged and triggers a connection
        // check, and the wait dialog is closed in every case.
        showDialogWait(R.string.meg_delete_please_wait);
        Thread t = new Thread() {
            public void run() {
                try {
                    ArbDbGlobal.con().transactionBegin();
                    deleteRow();
                    ArbDbGlobal.con().transactionSuccess();
                } catch (Exception e) {
                    ArbDbGlobal.con().transactionRollback();
                    ArbDbGlobal.addError("DB207", e);
                    ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
                } finally {
                    closeDialogWait();
                }
            }
        };
        t.start();
    }

    //Add
    public boolean addRow(boolean show, boolean clear) throws Exception {
        // Writes nothing here; it runs the shared save checks and marks data for refresh, and the
        // result decides success for addRowMaster and addOrModified.
        if (!isCheckBeforeAdd()) {
            return false;
        }
        this.isRefreshData = true;
        return true;
    }

    //Modified
    public boolean modifiedRow(boolean show, boolean clear) throws Exception {
        // Like addRow: only the checks and the refresh flag, with no write.
        if (!isCheckBeforeModified()) {
            return false;
        }
        isRefreshData = true;
        return true;
    }

    /**
     * The all-zero GUID means add, otherwise modify. A disallowed case returns true without
     * saving, so callers report success; for example, a new card with isAdd false closes the wait
     * dialog with no error.
     */
    public boolean addOrModified(boolean show, boolean clear) throws Exception {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.addMes("isAdd: " + Boolean.toString(isAdd));
            if (!isAdd) {
                return true;
            }
            return addRow(show, clear);
        } else {
            ArbDbGlobal.addMes("isModified: " + Boolean.toString(isModified));
            if (!isModified) {
                return true;
            }
            return modifiedRow(show, clear);
        }
    }

    /**
     * Defaults to a full load through getRecordMaster, with its own thread and wait dialog.
     */
    @Override
    public void getRecord(final int number, String guid) {
        getRecord(number, guid, true);
    }

    /**
     * super.getRecord runs first. A zero GUID loads nothing and leaves currentNumber and
     * currentGuid unchanged; otherwise they are set, the number is shown in black, and the record
     * loads either through getRecordMaster or inline. stateButton runs here only for the inline
     * path, since getRecordMaster calls it itself.
     */
    public void getRecord(final int number, String guid, boolean isloadCard) {
        super.getRecord(number, guid);
        try {
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } else {
                currentNumber = number;
                currentGuid = guid;
                runOnUiThread(new Runnable() {
                    public void run() {
                        setEditNumber(number, false);
                    }
                });
                if (isloadCard) {
                    getRecordMaster(guid, true);
                } else {
                    getRecord(guid);
                }
            }
            if (!isloadCard) {
                stateButton();
            }
            startChangeCard();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB003", e1);
        }
    }

    public void getRecordMaster(final String guid, final boolean isState) {
        getRecordMaster(guid, isState, true);
    }

    /**
     * isCloseAfterExtras is cleared on the calling thread before the worker starts.
     * isActiveChangeCard is held false while the record loads and set back in finally even on
     * error. numText records progress for the error log; a failure inside stateButton logs
     * "00-01-02-03-04".
     */
    public void getRecordMaster(final String guid, final boolean isState, final boolean closeDialog) {
        isCloseAfterExtras = false;
        if (closeDialog) {
            showDialogWait(R.string.meg_get_please_wait);
        }
        Thread t = new Thread() {
            public void run() {
                String numText = "00";
                try {
                    numText += "-01";
                    isActiveChangeCard = false;
                    numText += "-02";
                    getRecord(guid);
                    numText += "-03";
                    if (isState) {
                        numText += "-04";
                        stateButton();
                        numText += "-05";
                        startChangeCard();
                    }
                } catch (Exception e1) {
                    ArbDbGlobal.addError("DB310_" + tableName, e1, numText);
                } finally {
                    isActiveChangeCard = true;
                    if (isState) {
                        // Runs again once isActiveChangeCard is restored, after the run inside the
                        // try.
                        startChangeCard();
                    }
                    if (closeDialog) {
                        closeDialogWait();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Largest number among rows matching whereNumberField when it is set, else whereField, plus
     * one; a maximum of 41 gives 42. Errors go to the caller, and clearRow logs them.
     */
    public int getNewNumber() throws Exception {
        int max;
        if (!whereNumberField.equals("")) {
            max = ArbDbGlobal.getMaxNumber(tableName, whereNumberField);
        } else {
            max = ArbDbGlobal.getMaxNumber(tableName, whereField);
        }
        max++;
        return max;
    }

    /**
     * Called from worker threads by getRecordMaster and getSql; the number is read with a default
     * of -1, so a missing row shows an empty number box. Screen updates are posted to the UI
     * thread.
     */
    public void getRecord(final String guid) {
        try {
            currentGuid = guid;
            currentNumber = ArbDbGlobal.con().getValueInt(tableName, numberField, guidField + " = '" + guid + "'", -1);
            runOnUiThread(new Runnable() {
                public void run() {
                    setEditNumber(currentNumber, false);
                    if (isImageCard) {
                        loadImage(guid);
                    }
                }
            });
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB004", e1);
        }
    }

    /**
     * Runs getRecord, including its database lookup, on the UI thread.
     */
    public void getRecordOnThread(final String guid) {
        //noinspection UnnecessaryLocalVariable
        final Runnable runnable = new Runnable() {
            public void run() {
                getRecord(guid);
            }
        };
        this.runOnUiThread(runnable);
    }

    /**
     * Runs the query on a worker thread behind the wait dialog; getSql gets isloadCard false, so
     * the record loads on that same worker instead of starting another thread.
     */
    public void getSqlMaster(final String sql) {
        showDialogWait(R.string.meg_get_please_wait);
        Thread t = new Thread() {
            public void run() {
                try {
                    getSql(sql, false);
                } catch (Exception e1) {
                    ArbDbGlobal.addError("DB209", e1);
                } finally {
                    closeDialogWait();
                }
            }
        };
        t.start();
    }

    /**
     * Reads only the first row. An empty result keeps -1 and the zero GUID, and getRecord then
     * leaves the current record in place, so moving past either end keeps the card as it is. An
     * empty GUID value is mapped to the zero GUID, and the cursor is closed in finally.
     */
    public void getSql(String sql, boolean isloadCard) {
        try {
            isCloseAfterExtras = false;
            ArbDbCursor cInfo = null;
            int number = -1;
            String guid = "00000000-0000-0000-0000-000000000000";
            try {
                cInfo = ArbDbGlobal.con().rawQuery(sql);
                cInfo.moveToFirst();
                if (!cInfo.isAfterLast()) {
                    if (!numberField.equals("")) {
                        number = cInfo.getInt(numberField);
                    }
                    if (!guidField.equals("")) {
                        guid = cInfo.getGuid(guidField);
                        if (guid.equals("")) {
                            guid = "00000000-0000-0000-0000-000000000000";
                        }
                    }
                }
            } finally {
                if (cInfo != null) {
                    cInfo.close();
                }

            }
            getRecord(number, guid, isloadCard);
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB010", e1);
        }
    }

    /**
     * Example: "Select Number from Items" with whereField "Type = 1" becomes "Select Number from
     * Items where Type = 1"; a query that already holds WHERE after its first character gets " and
     * Type = 1" instead.
     */
    private String addWhereSql(String sql) {
        if (!whereField.equals("")) {
            if (sql.toUpperCase().indexOf("WHERE") > 0) {
                sql += " and " + whereField;
            } else {
                sql += " where " + whereField;
            }
        }
        return sql;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean checkPriorGUID() {
        try {
            String sqlExec = " select count(*) as Num from " + tableName + " ";
            sqlExec += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + currentGuid + "') ";
            sqlExec = addWhereSql(sqlExec);
            int row = ArbDbGlobal.con().getIntSQL(sqlExec, "Num", 0);
            if (row > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB235", e1);
            return false;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean checkNextGUID() {
        try {
            String sqlExec = " select count(*) as Num from " + tableName + " ";
            sqlExec += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + currentGuid + "') ";
            sqlExec = addWhereSql(sqlExec);
            int row = ArbDbGlobal.con().getIntSQL(sqlExec, "Num", 0);
            if (row > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB007", e1);
            return false;
        }
    }

    /**
     * For MySQL with Number, GUID, table Items and no whereField, this builds "Select  Number,
     * GUID from Items order by Number limit 1 "; MSSQL puts top 1 after Select instead of limit.
     * isloadCard false runs the query on the calling thread, as reloadCardAll needs.
     */
    public void first(boolean isloadCard) {
        try {
            String sqlExec;
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec = "Select  top 1 ";
            } else {
                sqlExec = "Select ";
            }
            sqlExec += " " + numberField;
            if (!guidField.equals("")) {
                sqlExec += ", " + guidField;
            }
            sqlExec += " from " + tableName;
            sqlExec = addWhereSql(sqlExec);
            sqlExec += " order by " + numberField;
            if (isCheckGUID) {
                sqlExec += " , " + guidField;
            }
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec += " limit 1 ";
            }
            if (isloadCard) {
                getSqlMaster(sqlExec);
            } else {
                getSql(sqlExec, false);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB348", e1);
        }
    }

    /**
     * clearRow resets the card, and getRecord with the zero GUID loads nothing but still runs
     * super.getRecord and startChangeCard.
     */
    public boolean newRow() {
        try {
            currentNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            clearRow();
            getRecord(currentNumber, currentGuid);
            startChangeCard();
            return true;
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB009", e1);
            return false;
        }
    }

    //Delete
    public void deleteRow() throws Exception {
        // Deletes by the literal column GUID rather than guidField.
        String sqlExec = "delete from " + tableName + " where GUID = '" + currentGuid + "'";
        deleteRow(sqlExec);
    }

    //Delete
    public void deleteRow(String sqlExec) throws Exception {
        // An empty statement skips the database call but still clears the card. Called inside
        // deleteRowMaster's transaction on a worker thread, and the UI reset is queued before that
        // transaction is committed.
        if (!sqlExec.equals("")) {
            ArbDbGlobal.con().execSQL(sqlExec);
        }
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    clearRow();
                    startChangeCard();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB009", e);
                }
            }
        });
    }

    /**
     * Mirror of first with descending order, always run through getSqlMaster.
     */
    public void last() {
        try {
            String sqlExec;
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec = "Select  top 1 ";
            } else {
                sqlExec = "Select ";
            }
            sqlExec += " " + numberField;
            if (!guidField.equals("")) {
                sqlExec += ", " + guidField;
            }
            sqlExec += " from " + tableName;
            sqlExec = addWhereSql(sqlExec);
            sqlExec += " order by " + numberField + " DESC";
            if (isCheckGUID) {
                sqlExec += " , " + guidField + " DESC";
            }
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec += " limit 1 ";
            }
            getSqlMaster(sqlExec);
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB011", e1);
        }
    }

    /**
     * With no record loaded it falls back to first. Otherwise it takes the largest smaller number:
     * with current 10 and rows 3, 7 and 12 it loads 7.
     */
    public void prior() {
        if (currentNumber == -1) {
            first(true);
            return;
        }
        try {
            String sqlExec;
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec = "Select  top 1 ";
            } else {
                sqlExec = "Select ";
            }
            sqlExec += " " + numberField;
            if (!guidField.equals("")) {
                sqlExec += ", " + guidField;
            }
            sqlExec += " from " + tableName;
            boolean priorguid = false;
            if (isCheckGUID) {
                priorguid = checkPriorGUID();
            }
            if (priorguid) {
                sqlExec += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + currentGuid + "') ";
            } else {
                sqlExec += " Where " + numberField + " < " + Integer.toString(currentNumber);
            }
            sqlExec = addWhereSql(sqlExec);
            sqlExec += " order by " + numberField + " DESC";
            if (priorguid) {
                sqlExec += " , " + guidField + " DESC";
            }
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec += " limit 1 ";
            }
            getSqlMaster(sqlExec);
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB012", e1);
        }
    }

    /**
     * Picks the smallest number above the current one: with current 7 and rows 3, 7 and 12 it
     * loads 12. From an unsaved card (-1) it finds the lowest number of zero or more.
     */
    public void next(boolean isloadCard) {
        try {
            String sqlExec;
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec = "Select  top 1 ";
            } else {
                sqlExec = "Select ";
            }
            sqlExec += " " + numberField;
            if (!guidField.equals("")) {
                sqlExec += ", " + guidField;
            }
            sqlExec += " from " + tableName;
            boolean nextguid = false;
            if (isCheckGUID) {
                nextguid = checkNextGUID();
            }
            if (nextguid) {
                sqlExec += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + currentGuid + "') ";
            } else {
                sqlExec += " Where " + numberField + " > " + Integer.toString(currentNumber);
            }
            sqlExec = addWhereSql(sqlExec);
            sqlExec += " order by " + numberField;
            if (nextguid) {
                sqlExec += " , " + guidField;
            }
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sqlExec += " limit 1 ";
            }
            if (isloadCard) {
                getSqlMaster(sqlExec);
            } else {
                getSql(sqlExec, false);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB013", e1);
        }
    }

    /**
     * Returns early when the toolbar is not bound. Counts run on the calling thread: for an
     * unsaved card, navigation is on only if rows exist for whereField; for a loaded record, first
     * and prior need a row before it, and next and last need a row after it.
     */
    public void stateButton() {
        if (imageFirst == null) {
            return;
        }
        try {
            addButton = true;
            modifiedButton = true;
            deleteButton = true;
            firstButton = true;
            priorButton = true;
            nextButton = true;
            lastButton = true;
            if (currentNumber == -1) {
                int row = ArbDbGlobal.con().getCount(tableName, whereField);
                if (row == 0) {
                    firstButton = false;
                    priorButton = false;
                    nextButton = false;
                    lastButton = false;
                }
            } else {
                //First - Prior
                boolean priorguid = false;
                if (isCheckGUID) {
                    priorguid = checkPriorGUID();
                }
                String whereExec;
                if (priorguid) {
                    whereExec = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + currentGuid + "') ";
                } else {
                    whereExec = " " + numberField + " < " + Integer.toString(currentNumber);

                }
                if (!whereField.equals("")) {
                    whereExec += " and " + whereField;
                }
                int priorCount = ArbDbGlobal.con().getCount(tableName, whereExec);
                boolean isLeft = (priorCount != 0);
                firstButton = isLeft;
                priorButton = isLeft;
                //Last - Next
                boolean nextguid = false;
                if (isCheckGUID) {
                    nextguid = checkNextGUID();
                }
                if (nextguid) {
                    whereExec = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + currentGuid + "') ";
                } else {
                    whereExec = " " + numberField + " > " + Integer.toString(currentNumber);
                }
                if (!whereField.equals("")) {
                    whereExec += " and " + whereField;
                }
                int nextCount = ArbDbGlobal.con().getCount(tableName, whereExec);
                isLeft = (nextCount != 0);
                lastButton = isLeft;
                nextButton = isLeft;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Recomputed on the UI thread from currentNumber: an unsaved card enables
                        // only add, while a loaded record enables modify and delete, limited by
                        // isModifiedHold and isDeleteHold. The earlier true values for these three
                        // are overwritten here.
                        addButton = (currentNumber < 0);
                        modifiedButton = !addButton;
                        deleteButton = !addButton;

                        imageFirst.setEnabled(firstButton);
                        imagePrior.setEnabled(priorButton);
                        imageLast.setEnabled(lastButton);
                        imageNext.setEnabled(nextButton);
                        imageAdd.setEnabled(addButton);

                        imageModified.setEnabled(modifiedButton && isModifiedHold);

                        imageDelete.setEnabled(deleteButton && isDeleteHold);

                        // Search stays enabled whenever any navigation direction is.
                        imageGrid.setEnabled(firstButton || priorButton || lastButton || nextButton);
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB014", e);
                    }
                }
            });
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB014", e1);
        }
        // On phones in portrait, outside Account mode, the arrows and number are hidden on every
        // call.
        if (!ArbGlobal.isTab(this)) {
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT) {
                if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.layoutLast).setVisibility(View.GONE);
                                findViewById(R.id.layoutNext).setVisibility(View.GONE);
                                findViewById(R.id.layoutNumber).setVisibility(View.GONE);
                                findViewById(R.id.layoutPrior).setVisibility(View.GONE);
                                findViewById(R.id.layoutFirst).setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e1) {
                        ArbDbGlobal.addError("DB149", e1);
                    }
                }
            }
        }
    }

    // Request 5: picture from storage, request 13: picture from camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bmpImage = null;
        try {
            if (requestCode == 5 && resultCode == RESULT_OK) {
                bmpImage = activityResultSD(data);
            }
            if (requestCode == 13 && resultCode == RESULT_OK) {
                bmpImage = activityResultCamera();
            }
            // A new picture clears the delete mark, becomes the pending bitmap for saveImage and
            // marks the card changed; a cancelled or failed pick only logs.
            if (bmpImage != null) {
                isDeleteImage = false;
                bmpCard = bmpImage;
                imageCard.setImageBitmap(bmpImage);
                findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                setChangeCard(true);
            } else {
                ArbDbGlobal.addMes("bmpCard: Null");
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB018", e1);
        }
    }

    /**
     * With no bound image view it only drops the pending bitmap. It shows the stored image for the
     * GUID or a placeholder, toggles the delete row, and discards any pending bitmap or delete
     * mark, so an unsaved picture is lost.
     */
    public void loadImage(String guid) {
        try {
            if (imageCard == null) {
                bmpCard = null;
                return;
            }
            Bitmap bmpImage = ArbDbSdcard.loadImageSystem(guid);
            if (bmpImage == null) {
                imageCard.setImageResource(R.drawable.arb_db_image_card);
                findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
            } else {
                imageCard.setImageBitmap(bmpImage);
                findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
            }
            bmpCard = null;
            isDeleteImage = false;
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB018", e1);
        }
    }

    private void deleteImage(String guid) {
        try {
            ArbDbSdcard.deleteImage(guid);
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB035", e1);
        }
    }

    /**
     * Posted to the UI thread. A delete mark wins; otherwise the full bitmap goes to
     * saveLogoExternal, then (when auto-size is on) is resized to 800 by 400 for Gallery or 400 by
     * 400 for other tables before saveImageSystem, the store that loadImage reads.
     */
    public void saveImage(final String guidSave) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isDeleteImage) {
                        deleteImage(guidSave);
                    } else {
                        if (bmpCard != null) {
                            try {
                                ArbDbSdcard.saveLogoExternal(bmpCard, guidSave);
                                if (ArbDbSetting.isAutoSizeImage) {

                                    // The comparison ignores case, so a table named "gallery" also
                                    // gets the wide size.
                                    if (tableName.toLowerCase().equals("Gallery".toLowerCase())) {
                                        bmpCard = ArbImage.getResizedBitmap(bmpCard, 800, 400);
                                    } else {
                                        bmpCard = ArbImage.getResizedBitmap(bmpCard, 400, 400);
                                    }
                                }
                                ArbDbSdcard.saveImageSystem(bmpCard, guidSave);
                            } catch (Exception e1) {
                                ArbDbGlobal.addError("DB019", e1);
                            }
                        }
                    }
                }
            });
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB019", e1);
        }
    }

    /**
     * Asks for camera permission, inserts an empty MediaStore entry to get a URI for the camera to
     * write into, and starts capture with request 13. Returning true keeps the long press from
     * also firing the tap handler.
     */
    public class image_long_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            try {
                ArbDbGlobal.activity.permissionCAMERA();
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(cameraIntent, 13);
            } catch (Exception e1) {
                ArbDbGlobal.addError("DB117", e1);
            }
            return true;
        }
    }

    /**
     * Returns null when the pick fails or yields no bitmap; the error is logged.
     */
    private Bitmap activityResultSD(Intent data) {
        try {
            isDeleteImage = false;
            Bitmap bmpImage = ArbImage.getBitmapSdcard(this, data);
            if (bmpImage != null) {
                return bmpImage;
            }

        } catch (Exception e1) {
            ArbDbGlobal.addError("DB117", e1);
        }
        return null;
    }

    /**
     * Reads the photo back from imageUri, which image_long_clicker set before starting the camera.
     */
    private Bitmap activityResultCamera() {
        try {
            Bitmap bmpImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            if (bmpImage != null) {
                return bmpImage;
            }

        } catch (Exception e1) {
            ArbDbGlobal.addError("DB117", e1);
        }
        return null;
    }

    /**
     * Acts only when add or modify is allowed. A tap on the image previews the stored picture of a
     * saved record not marked for deletion, and otherwise opens the file picker. The delete button
     * shows the placeholder and then sets the delete mark; it must come after loadImage, which
     * clears it.
     */
    private class image_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                if (isAdd || isModified) {
                    int value = (Integer) v.getTag();
                    if (value == addImageID) {
                        try {
                            Bitmap bmpImage = null;
                            if (!"00000000-0000-0000-0000-000000000000".equals(currentGuid) && !isDeleteImage) {
                                bmpImage = ArbDbSdcard.loadImageSystem(currentGuid);
                            }
                            if (bmpImage != null) {
                                new ArbDialogImage().Execute(ArbDbCardActivity.this, bmpImage);
                            } else {
                                ArbDbGlobal.openFileManger(ArbDbCardActivity.this);
                            }
                        } catch (Exception e2) {
                            ArbDbGlobal.addError("DB028", e2);
                        }
                    } else if (value == deleteImageID) {
                        loadImage("00000000-0000-0000-0000-000000000000");
                        isDeleteImage = true;
                        setChangeCard(true);
                    }
                }
            } catch (Exception e1) {
                ArbDbGlobal.addError("DB120", e1);
            }
        }
    }

    /**
     * The picker starts at colorCard; a choice marks the card changed and then stores the color.
     */
    private class color_clicker implements View.OnClickListener {
        public void onClick(View v) {

            try {
                if (isAdd || isModified) {
                    ArbColorPickerDialog dialog = new ArbColorPickerDialog(ArbDbCardActivity.this, colorCard, new ArbColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            setChangeCard(true);
                            setColor(color);
                        }
                    });
                    dialog.setTitle(getLang(R.string.pick_color));
                    dialog.show();
                }
            } catch (Exception e1) {
                ArbDbGlobal.addError("DB037", e1);
            }
        }
    }

    /**
     * colorCard keeps the database form from getColorDB, while the button is painted with
     * getColorHex of the value passed in; the button exists only when isColorCard is true.
     */
    public void setColor(int color) {
        try {

            colorCard = ArbDbGlobal.getColorDB(color);

            if (isColorCard) {
                buttontColor.setBackgroundColor(ArbDbGlobal.getColorHex(color));
            }


        } catch (Exception e1) {
            ArbDbGlobal.addError("DB037", e1);
        }
    }

    /**
     * Both add and modify return the result of isCheckBeforeAddModified.
     */
    public boolean isCheckBeforeAdd() {
        if (!isCheckBeforeAddModified()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isCheckBeforeModified() {
        if (!isCheckBeforeAddModified()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An exception from checkSecurity counts as a failed check.
     */
    public boolean isCheckBeforeAddModified() {
        try {
            if (!checkSecurity()) {
                return false;
            }
            return true;
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB117", e1);
            return false;
        }
    }

    /**
     * Saves with show taken from isNewSave and clear set to true, without closing afterwards.
     */
    public void clickSave(View view) {
        addOrModifiedTransaction(isNewSave, true, view);
    }

    public void addOrModifiedTransaction(final boolean show, final boolean clear, final View view) {
        addOrModifiedTransaction(show, clear, view, false);
    }

    /**
     * Empty hook run on the calling thread by addRowMaster and modifiedRowMaster before their wait
     * dialog; addOrModifiedTransaction does not call it.
     */
    public void deforeSave() {

    }

    /**
     * The local isAdd hides the permission field and is taken from the GUID before saving, so the
     * choice of after-hook does not depend on changes made during the save. The dialog closes in
     * finally before quit or the hooks run; quit true, used by checkChangesSaveAll, closes the
     * screen after a good save.
     */
    public void addOrModifiedTransaction(final boolean show, final boolean clear, final View view, final boolean quit) {
        showDialogWait(view, R.string.save_please_wait);
        Thread t = new Thread() {
            public void run() {
                boolean isAdd = currentGuid.equals("00000000-0000-0000-0000-000000000000");
                boolean is = false;
                try {
                    ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
                    ArbDbGlobal.con().transactionBegin();
                    is = addOrModified(show, clear);
                    ArbDbGlobal.con().transactionSuccess();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB317", e, tableName);
                    ArbDbGlobal.con().transactionRollback();
                    ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
                } finally {
                    closeDialogWait(view);
                }
                if (is) {
                    if (quit) {
                        quit();
                    } else {
                        afterAddOrModified(show, clear, isAdd);
                    }
                } else {
                    ArbDbGlobal.showMes(R.string.meg_error_saving);
                }
            }
        };
        t.start();
    }

    /**
     * Runs afterAdd or afterModified on yet another worker thread, so either hook must post any
     * view work to the UI thread.
     */
    public void afterAddOrModified(final boolean show, final boolean clear, final boolean isAdd) {
        Thread t = new Thread() {
            public void run() {
                try {
                    if (isAdd) {
                        afterAdd(show, clear);
                    } else {
                        afterModified(show, clear);
                    }
                } catch (Exception e1) {
                    ArbDbGlobal.addError("DB272", e1);
                }
            }
        };
        t.start();
    }

    /**
     * Empty hooks that run on worker threads from the save flows.
     */
    public void afterAdd(final boolean show, final boolean clear) {

    }

    public void afterModified(final boolean show, final boolean clear) {

    }

    @Override
    public void checkChangesSave() {
        // When process display is on and the wait dialog is showing, a close request only
        // dismisses that dialog.
        try{
            if(isShowProcesses){
                if(dialogWait != null){
                    if(dialogWait.isShowing()){
                        dialogWait.dismiss();
                        return;
                    }
                }
            }
        } catch (Exception e1){
            ArbDbGlobal.addError("DB150", e1);
        }
        if (ArbDbGlobal.isAppSync()) {
            checkChangesSaveSync();
        } else {
            checkChangesSaveAll();
        }
    }


    /**
     * Sync apps do not save from here: OK only asks the user to press save, Cancel stays, and No
     * quits; with no changes it quits at once.
     */
    public void checkChangesSaveSync() {
        try {
            if (!getChangeCard()) {
                quit();
                return;
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.meg_want_save_changes));
            builder.setCancelable(false).setPositiveButton(getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showMes(R.string.mes_please_click_save_manually);
                        }
                    }).setNeutralButton(getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setNegativeButton(getLang(R.string.acc_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            quit();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB162", e1);
        }
    }


    /**
     * Quits without asking when nothing changed, when isModifiedHold is false, or when the user
     * lacks the right for this card (unless isCheckSyncClose). For example, a loaded record with
     * isModified false quits silently. OK saves with quit true, Cancel stays, and No quits without
     * saving.
     */
    public void checkChangesSaveAll() {
        try {
            if (!isChangeCard || !isModifiedHold) {
                quit();
                return;
            }
            if (!getChangeCard()) {
                quit();
                return;
            }
            if (!isCheckSyncClose) {
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!isAdd) {
                        quit();
                        return;
                    }
                } else {
                    if (!isModified) {
                        quit();
                        return;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.meg_want_save_changes));
            builder.setCancelable(false).setPositiveButton(getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            addOrModifiedTransaction(false, false, null, true);
                        }
                    }).setNeutralButton(getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setNegativeButton(getLang(R.string.acc_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            quit();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB162", e1);
        }
    }

    /**
     * Walks the table inline with no dialogs: first, then modifiedRow and next until currentNumber
     * stops changing. With rows 1, 2 and 3 it handles 1, 2 and 3; next from 3 finds no row, getSql
     * keeps 3, and the loop ends. finally returns to the first record.
     */
    public void reloadCardAll() {
        try {
            first(false);
            for (; ; ) {
                int oldNumber = currentNumber;
                ArbDbGlobal.addMes("currentNumber00:" + Integer.toString(currentNumber));
                modifiedRow(false, false);
                next(false);
                ArbDbGlobal.addMes("currentNumber01:" + Integer.toString(currentNumber));
                if (oldNumber == currentNumber) {
                    break;
                }
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB162", e1);
        } finally {
            first(false);
        }
    }

    /**
     * finish is overridden here, so this close still goes through the refresh or save prompt.
     */
    public void supportedSettingClose() {
        try {
            ArbDbGlobal.showMes(R.string.mes_there_features_supported_android_version);
            finish();
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB162", e1);
        }
    }

    /**
     * Long press on the menu image opens AppMenuBill; true marks the press as handled.
     */
    public class card_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            try {
                new AppMenuBill().execute(ArbDbCardActivity.this, v);
            } catch (Exception e1) {
                ArbDbGlobal.addError("DB117", e1);
            }

            return true;
        }
    }

    /**
     * add and modify are called with a null view and show and clear set to true; a view whose tag
     * is not an Integer throws, and the error is logged.
     */
    private class card_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int value = (Integer) v.getTag();
                if (value == addID) {
                    addRowMaster(null, true, true);
                } else if (value == gridID) {
                    clickDialogSearch();
                } else if (value == firstID) {
                    first(true);
                } else if (value == priorID) {
                    prior();
                } else if (value == nextID) {
                    next(true);
                } else if (value == lastID) {
                    last();
                } else if (value == newID) {
                    clickNewRow();
                } else if (value == modifiedID) {
                    modifiedRowMaster(null, true, true);
                } else if (value == deleteID) {
                    clickDeleteBill();
                } else if (value == securityID) {
                    clickSecurity(v);
                }
            } catch (Exception e1) {
                ArbDbGlobal.addError("DB117", e1);
            }
        }
    }

    /**
     * 2 shows the high icon, 1 medium, and any other value low. Only f_SecurityID changes, not the
     * Basic copy, and imageSecurity must be bound.
     */
    public void setSecurity(int securityID) {
        f_SecurityID = securityID;
        if (securityID == 2) {
            imageSecurity.setImageResource(R.drawable.confidentiality_high);
        } else if (securityID == 1) {
            imageSecurity.setImageResource(R.drawable.confidentiality_medium);
        } else {
            imageSecurity.setImageResource(R.drawable.confidentiality_low);
        }
    }


    /**
     * A record in the recycle bin is refused. For a stored record, a non-admin is refused when the
     * loaded level is 1 or 2 and the loaded owner differs, with GUIDs compared ignoring case; for
     * example, level 1 owned by another user is refused and level 0 passes. New cards and admins
     * pass this check.
     */
    private boolean checkSecurity() {
        if (f_IsRecycleBin) {
            showMes(R.string.mes_invoice_cannot_modified_recycle_bin);
            return false;
        }
        if (IsSecurity && !currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (!ArbDbUser.isAdmin) {
                if (f_SecurityBasicID == 1 || f_SecurityBasicID == 2) {
                    if (!f_UserBasicGUID.toUpperCase().equals(ArbDbGlobal.userGUID.toUpperCase())) {
                        showMes(R.string.mes_you_have_power_modify);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The cursor must hold SecurityID, UserGUID and ModifiedDate, and IsRecycleBin when
     * isDeleteFinal is false; each value fills both the working and the Basic copy. The icon
     * update is posted to the UI thread.
     */
    public void getRecordSecurity(ArbDbCursor c) throws Exception {
        isConfidentialityHigh = false;
        if (!isDeleteFinal) {
            f_IsRecycleBin = c.getBool("IsRecycleBin");
        }
        f_SecurityID = c.getInt("SecurityID");

        f_SecurityBasicID = c.getInt("SecurityID");
        f_UserGUID = c.getGuid("UserGUID");
        f_UserBasicGUID = c.getGuid("UserGUID");
        f_ModifiedDate = c.getDateTime("ModifiedDate");
        f_ModifiedDateBasic = c.getDateTime("ModifiedDate");

        if (!ArbDbUser.isAdmin) {
            if (f_SecurityID == 2) {
                if (!f_UserGUID.toUpperCase().equals(ArbDbGlobal.userGUID.toUpperCase())) {
                    isConfidentialityHigh = true;
                }
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    setSecurity(f_SecurityID);
                } catch (Exception e1) {
                    ArbDbGlobal.addError("DB189", e1);
                }
            }
        });

    }

    /**
     * Strips a midnight time and the hyphens so the date and the fiscal bounds compare as
     * integers, inclusive at both ends; an out-of-range date shows a message and returns false.
     * Any exception is logged and returns true, so a bad value does not block the save.
     */
    public boolean checkDateSave(String date1) {
        boolean check;
        try {
            date1 = date1.replace(" 00:00:00", "");
            date1 = date1.replace("-", "");
            int date = ArbConvert.StrToInt(date1);
            String start = ArbDbSetting.beginningDate.replace("-", "");
            int beginningDate = ArbConvert.StrToInt(start);
            String closing = ArbDbSetting.closingDate.replace("-", "");
            int closingDate = ArbConvert.StrToInt(closing);
            check = false;
            if (beginningDate <= date) {
                if (closingDate >= date) {
                    check = true;
                }
            }
            if (!check) {
                showMes(R.string.mes_date_outside_fiscal_year_period);
            }
        } catch (Exception e1) {
            ArbDbGlobal.addError("DB189", e1);
            return true;
        }
        return check;
    }

    /**
     * Adds the Color column to the select list when isColorCard is true; the result of
     * super.getColorField is ignored.
     */
    @Override
    public String getColorField() {
        super.getColorField();
        if (isColorCard) {
            return " , Color as Color ";
        }
        return "";
    }
}
