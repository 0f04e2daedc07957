package acc.app.accapp;

import a.AppState;
import a.BillLines;
import a.DismissDelayedTask;
import a.DismissDialogListener;
import a.ResetCartTitleTask;
import a.SetCartTitleTask;
import a.StartupRefresh;
import a.SystemUiListener;

import acc.db.arbdatabase.AccDialog;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.BillLine;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.FontSize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class PosMenu extends PosTouchBase {
    public int viewModeAlt;
    public int viewModeMain;
    public boolean savedViewFlag;
    public ImageView refreshImage;
    public boolean detailsPanelVisible = true;
    public ImageView favoritesImage;
    public int menuType = 0;
    public boolean addNotes = false;
    public double quantity = 1.0d;
    public AccDialog infoDialog;
    public boolean saveOnFinish = false;
    public static AccBaseActivity customerMenu;
    public int sdkVersion;
    
    @Override
    public void updateTitle() {
        refreshLayout();
        titleText = getLang(menuType == 1 ? R.string.self_service : R.string.catalogue);
        reloadTitle();
        if (AppState.mode == 5) return;
        if (exitOnBack) return;
        runOnUiThread(new StartupRefresh(this));
    }
    
    public void refreshTotal() {
        BillLines lines = billLines;
        double amount = 0.0d;
        try {
            for (int i = 0; i < lines.count; i++) {
                BillLine line = lines.items[i];
                // Only lines for which indexOfParent returns -1 add to the total. The sum is later
                // cut to an int, so quantities 2.5 and 1 show as "3".
                if (line != null && lines.indexOfParent(line.guid) == -1) {
                    amount += lines.items[i].qty;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc721", ex);
        }
        try {
            if (favoritesImage != null) {
                Runnable runnable;
                if (detailsPanelVisible) {
                    runnable = new ResetCartTitleTask(this);
                } else {
                    Bitmap titleImage = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_default);
                    Bitmap qtyImage = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_back);
                    Bitmap qtyCanvas = Bitmap.createBitmap(titleImage.getWidth(), titleImage.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect fullRect = new Rect(0, 0, titleImage.getWidth(), titleImage.getHeight());
                    Canvas canvas = new Canvas(qtyCanvas);
                    canvas.drawBitmap(titleImage, null, fullRect, null);
                    Rect qtyRect = new Rect(fullRect);
                    // qtyRect becomes the top-right quarter of the title image, and fullRect
                    // becomes its top-left quarter, used as the source area in qtyImage. With a
                    // 200x100 title, the badge goes to (100,0,200,50) and is taken from
                    // (0,0,100,50).
                    qtyRect.left = fullRect.right / 2;
                    qtyRect.bottom = fullRect.bottom / 2;
                    fullRect.right /= 2;
                    fullRect.bottom /= 2;
                    canvas.drawBitmap(qtyImage, fullRect, qtyRect, null);
                    drawCartTotal(canvas, qtyRect, Integer.toString((int) amount));
                    runnable = new SetCartTitleTask(this, qtyCanvas);
                }
                runOnUiThread(runnable);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1068", ex);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so they are already set during the base class
        // setup.
        menuType = getExtrasInt("TypeMenu");
        listLayout = AppFeatures.listLayoutMode;
        gridLayout = AppFeatures.gridLayoutMode;
        isTwoPane = AppFeatures.twoPaneMode;
        fromMenu = true;
        super.onCreate(savedInstanceState);
        
        BillSettings bs;
        try {
            findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
            
            if (menuType == 1) {
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
            }
            
            findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            findViewById(R.id.layoutSecurity).setVisibility(View.GONE);
            findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            
            loadDataAsync();
            viewModeMain = AppSettings2.viewModeMain;
            viewModeAlt = AppSettings2.viewModeAlt;
            savedViewFlag = AppSettings2.savedView;
            
            if (viewModeMain != viewModeAlt) {
                findViewById(R.id.layoutRefresh).setVisibility(View.VISIBLE);
                refreshImage = findViewById(R.id.imageRefresh);
                refreshImage.setOnClickListener(new ToggleViewListener());
                updateRefreshIcon();
            }
            
            findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            favoritesImage = findViewById(R.id.imageFavorites);
            favoritesImage.setOnClickListener(new ToggleDetailsListener());
            toggleDetailsPanel();
            
            boolean isReadOnly = AppSettings2.isReadOnly();
            bs = billSettings;
            
            if (isReadOnly) {
                bs.readOnly = true;
                bs.canEdit = true;
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }
            
            // Outside mode 5 the screen only browses. Saving is off, the edit controls and the
            // favorites toggle are hidden, and the edit and delete rules below return Block.
            if (AppState.mode != 5) {
                canSave = false;
                findViewById(R.id.layoutNew).setVisibility(View.GONE);
                findViewById(R.id.layoutAdd).setVisibility(View.GONE);
                findViewById(R.id.layoutModified).setVisibility(View.GONE);
                findViewById(R.id.layoutDelete).setVisibility(View.GONE);
                favoritesImage.setVisibility(View.GONE);
            }
            
            // Self-service menu: no printing of orders, no editing, and no prices or discounts.
            // The bill switches to order view 1.
            if (menuType == 1) {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
                findViewById(R.id.layoutPrint).setVisibility(View.VISIBLE);
                bs.canEdit = false;
                bs.showPrices = false;
                bs.showDiscount = false;
                bs.orderView = 1;
                stateBillSpinner.setSelection(1);
            }
            
            ImageView menuImage = findViewById(R.id.imageMenu);
            menuImage.setImageResource(arb.mhm.arbstandard.R.drawable.arb_db_cancel);
            // In mode 5 a tap collapses the details panel and a long press asks to close.
            // Otherwise the base menu handles taps and finish() is allowed.
            if (AppState.mode == 5) {
                menuImage.setOnClickListener(new ExpandDetailsListener());
                menuImage.setOnLongClickListener(new CloseLongClickListener());
            } else {
                saveOnFinish = true;
                menuImage.setOnClickListener(new BaseActivity.MenuClickListener());
            }
            
            // Without full screen, saveOnFinish is cleared and onCreate returns before the
            // immersive setup, so sdkVersion stays 0.
            if (!AppSettings2.fullScreen) {
                saveOnFinish = false;
                return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc962", ex);
            return;
        }
        
        // Immersive full screen is used only in mode 5.
        if (AppState.mode != 5) return;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
            // immersive sticky full screen: hides the status and navigation bars
            getWindow().getDecorView().setSystemUiVisibility(5894);
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(decorView));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }
    
    @Override
    public void loadDataAsync() {
        new LoadDataTask(this).start();
    }
    
    @Override
    public void setStatusText(String text, boolean isError) {
        try {
            // customerMenu is static. When it is set, status text goes to that screen and this
            // label copies its text.
            if (customerMenu == null) {
                super.setStatusText(text, isError);
                return;
            }
            customerMenu.setStatusText(text, isError);
            statusLabel.setText(customerMenu.statusLabel.getText());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc504", ex);
        }
    }
    
    @Override
    public void onDataChanged(boolean saved) throws Exception {
        super.onDataChanged(saved);
        refreshTotal();
    }
    
    /**
     * When saveOnFinish is false this returns without calling super.finish(), so the screen stays
     * open. It becomes true outside mode 5 in full screen, or through the long-press close.
     */
    @Override
    public void finish() {
        if (!saveOnFinish) return;
        try {
            // The toggle changes only AppSettings2, and the fields keep the values captured in
            // onCreate. If the stored main mode differs from the captured one, these lines write
            // the captured values back, so a view switch lasts only while this screen is open.
            if (viewModeMain != viewModeAlt && viewModeMain != AppSettings2.viewModeMain) {
                AppSettings2.viewModeMain = viewModeMain;
                AppSettings2.viewModeAlt = viewModeAlt;
                AppSettings2.savedView = savedViewFlag;
                AppContext.setViewMode(this, viewModeMain);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc731", ex);
        }
        super.finish();
    }
    
    public void toggleDetailsPanel() {
        try {
            // onCreate calls this once, which flips the initial true to false. The screen
            // therefore opens with the details panel hidden, the right panel shown and the cart
            // badge drawn.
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
            refreshTotal();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc964", ex);
        }
    }
    
    public void updateRefreshIcon() {
        try {
            // The icon shows the mode the toggle will switch to. That is the alternate mode while
            // the stored main mode still equals the captured one, and the captured main mode once
            // it has been switched.
            int mode = AppSettings2.viewModeMain == viewModeMain ? viewModeAlt : viewModeMain;
            if (viewModeMain != AppSettings2.viewModeMain) mode = viewModeMain;
            
            if (mode == 1) {
                refreshImage.setImageResource(R.drawable.arb_lang_ar);
            } else if (mode == 4) {
                refreshImage.setImageResource(R.drawable.arb_lang_tr);
            } else if (mode == 3) {
                refreshImage.setImageResource(R.drawable.arb_lang_de);
            } else {
                refreshImage.setImageResource(R.drawable.arb_lang_en);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc963", ex);
        }
    }
    
    @Override
    public AccessMode resolveEditRule(AccessMode mode) {
        return AppState.mode != 5 ? AccessMode.Block : mode;
    }
    
    @Override
    public AccessMode resolveDeleteRule(AccessMode mode) {
        return AppState.mode != 5 ? AccessMode.Block : mode;
    }
    
    public static void drawCartTotal(Canvas canvas, Rect rect, String text) {
        try {
            Paint paint = new Paint();
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(70.0f);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float cy = rect.centerY();
            float h = bounds.height();
            
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int width = rect.width();
            // The baseline is moved 0.4 of the text height below the rect's centre so the digits
            // sit about centred. With centre 25 and height 50 the baseline is 45. The text size is
            // fixed at 70 px whatever the rect size.
            float y = cy + h * 0.4f;
            int x = rect.left + width / 2;
            canvas.drawText(text, x, y, paint);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc559", ex);
        }
    }
    
    @Override
    public boolean showMaterialInfo(final String materialGuid) {
        // The dialog is built on the UI thread, and true is returned before it is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String guid = materialGuid;
                try {
                    // Any earlier info dialog is cancelled, so only one is open and the listeners
                    // below always act on the current infoDialog.
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.cancel();
                    }
                    infoDialog = new AccDialog(PosMenu.this, R.layout.mat_info, R.string.information, 0);
                    infoDialog.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);
                    ImageView dismissImage = infoDialog.findViewById(R.id.imageMenu);
                    dismissImage.setOnClickListener(new DismissInfoListener());
                    ImageView photoImage = infoDialog.findViewById(R.id.imageView);
                    photoImage.setTag(guid);
                    photoImage.setOnClickListener(new ShowImageListener());
                    ArbDbButton addButton = infoDialog.findViewById(R.id.butAdd);
                    addButton.setIconResource(R.drawable.but_add_cart);
                    addButton.setTag(guid);
                    addButton.setOnClickListener(new AddToCartListener());
                    infoDialog.findViewById(R.id.layoutRefresh).setVisibility(View.VISIBLE);
                    ImageView cartImage = infoDialog.findViewById(R.id.imageRefresh);
                    cartImage.setTag(guid);
                    cartImage.setOnClickListener(new AddToCartListener());
                    cartImage.setImageResource(R.drawable.but_add_cart);
                    ImageView minusImage = infoDialog.findViewById(R.id.imageDecreased);
                    ImageView plusImage = infoDialog.findViewById(R.id.imagePlus);
                    plusImage.setOnClickListener(new IncreaseQtyListener());
                    minusImage.setOnClickListener(new DecreaseQtyListener());
                    LinearLayout notesLayout = infoDialog.findViewById(R.id.layoutAddNotes);
                    notesLayout.setOnClickListener(new ToggleNotesListener());
                    if (AppState.mode != 5) {
                        notesLayout.setVisibility(View.GONE);
                    }
                    // Each time the dialog opens, the quantity starts at 1 and adding notes is
                    // off. Outside mode 5 the notes option is hidden, so addNotes stays false.
                    quantity = 1.0d;
                    addNotes = false;
                    TextView qtyText = infoDialog.findViewById(R.id.textQty);
                    qtyText.setText(AppState.formatQuantity(quantity, false));
                    
                    String query = " select " + AppContext.getNameColumn() + " as Name, " + getPriceColumnName() + " as Price, Size, Notes, CurrencyGUID, CurrencyVal from Materials  where GUID = '" + guid + "'";
                    ArbDbCursor cursor = null;
                    
                    try {
                        cursor = AppContext.getDatabase().rawQuery(query);
                        cursor.moveToFirst();
                        // When no material row matches, the dialog is still shown with the
                        // layout's default texts.
                        if (!cursor.isAfterLast()) {
                            String name = cursor.getStr("Name");
                            double price = cursor.getDouble("Price");
                            String size = cursor.getStr("Size");
                            String notes = cursor.getStr("Notes");
                            
                            if (AppSettings2.multiCurrency) {
                                // With multi-currency on, the price is first converted from the
                                // material's own currency. It is then divided by the current
                                // currency rate and the bill's price rate is applied. For example,
                                // 100 at rate 4 gives 25 before the price rate.
                                price = AppContext.convertCurrency(cursor.getGuid("CurrencyGUID"), price, cursor.getDouble("CurrencyVal"));
                            }
                            
                            price /= getCurrencyRate();
                            price = AppContext.applyPriceRate(billSettings.priceRate, price);
                            infoDialog.setTitle(name);
                            TextView nameText = infoDialog.findViewById(R.id.textName);
                            nameText.setText(name);
                            TextView priceText = infoDialog.findViewById(R.id.textPrice);
                            priceText.setText(AppState.formatPrice(price, false));
                            TextView sizeText = infoDialog.findViewById(R.id.textSize);
                            sizeText.setText(size);
                            
                            // Empty size or notes hide both the value and its label.
                            if (size.equals("")) {
                                infoDialog.findViewById(R.id.textSize2).setVisibility(View.GONE);
                                infoDialog.findViewById(R.id.textSize).setVisibility(View.GONE);
                            }
                            
                            TextView notesText = infoDialog.findViewById(R.id.textNotes);
                            notesText.setText(notes);
                            
                            if (notes.equals("")) {
                                infoDialog.findViewById(R.id.textNotes).setVisibility(View.GONE);
                                infoDialog.findViewById(R.id.textNotes2).setVisibility(View.GONE);
                            }
                            
                            // The cached image is tried first. The image is loaded only on a cache
                            // miss.
                            Bitmap photo = BackupStorage.getCachedImage(guid);
                            if (photo == null) {
                                photo = BackupStorage.loadImage(guid, true);
                            }
                            
                            if (photo != null) {
                                photoImage.setImageBitmap(photo);
                            }
                            
                            TextView headerText = infoDialog.findViewById(R.id.textTitle);
                            headerText.setText(name);
                        }
                    } catch (Throwable error) {
                        // The cursor is closed here on failure before rethrowing, and after the
                        // block on success.
                        if (cursor != null) cursor.close();
                        throw error;
                    }
                    
                    cursor.close();
                    infoDialog.setCanceledOnTouchOutside(true);
                    infoDialog.show();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc503", ex);
                }
            }
        });
        
        return true;
    }
    
    @Override
    public void showOrderNumber(final int orderNumber) {
        try {
            // Self-service menu: the panel is collapsed and a large order number is shown, which
            // closes itself after 5000 ms.
            if (menuType == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int num = orderNumber;
                        
                        try {
                            if (detailsPanelVisible) {
                                toggleDetailsPanel();
                            }
                            
                            AccDialog dialog = new AccDialog(PosMenu.this, R.layout.order_number, R.string.order_number, 0);
                            dialog.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);
                            ImageView menuImage = dialog.findViewById(R.id.imageMenu);
                            menuImage.setOnClickListener(new DismissDialogListener(dialog));
                            TextView numText = dialog.findViewById(R.id.textOrder);
                            numText.setText(Integer.toString(num));
                            TextView mes1Text = dialog.findViewById(R.id.textMes1);
                            TextView mes2Text = dialog.findViewById(R.id.textMes2);
                            
                            // Text sizes grow with the font setting. Any setting other than Small
                            // or Medium gets the largest sizes.
                            if (AppSettings2.fontSize == FontSize.Small) {
                                mes1Text.setTextSize(40.0f);
                                mes2Text.setTextSize(40.0f);
                                numText.setTextSize(150.0f);
                            } else if (AppSettings2.fontSize == FontSize.Medium) {
                                mes1Text.setTextSize(50.0f);
                                mes2Text.setTextSize(50.0f);
                                numText.setTextSize(200.0f);
                            } else {
                                mes1Text.setTextSize(60.0f);
                                mes2Text.setTextSize(60.0f);
                                numText.setTextSize(300.0f);
                            }
                            
                            numText.setTextColor(-15138305);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            new Handler().postDelayed(new DismissDelayedTask(dialog), 5000L);
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc503", ex);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsPanelVisible) {
                            toggleDetailsPanel();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc962", ex);
        }
    }
    
    @Override
    public void ensureDetailsVisible() {
        try {
            // Only for menuType 0. If the details panel is shown, it is toggled so the right panel
            // shows instead.
            if (menuType == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsPanelVisible) {
                            toggleDetailsPanel();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc962", ex);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // sdkVersion is set only when onCreate reached the immersive setup, which needs mode 5
            // and full screen. Otherwise it stays 0 and nothing is re-applied. API 19 is the first
            // level with the immersive flag. The flags are set again each time the window regains
            // focus.
            if (sdkVersion >= 19 && hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }
    
    public final class ToggleViewListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // This uses the same target rule as updateRefreshIcon, so the icon always shows
                // what this click applies.
                int mode = AppSettings2.viewModeMain == viewModeMain ? viewModeAlt : viewModeMain;
                if (viewModeMain != AppSettings2.viewModeMain) mode = viewModeMain;
                
                AppSettings2.viewModeMain = mode;
                AppContext.setViewMode(PosMenu.this, mode);
                AppContext.showLayout(PosMenu.this, R.id.layout_main);
                AppSettings2.savedView = !AppSettings2.savedView;
                
                if (isTwoPane) {
                    setMaterialsView(false);
                    loadGroups("00000000-0000-0000-0000-000000000000");
                } else {
                    // The selected group is read before the groups are reloaded, so the
                    // single-pane view reloads materials for the same group.
                    String groupGuid = groupsAdapter.getSelectedGuid();
                    loadGroups("00000000-0000-0000-0000-000000000000");
                    loadMaterialsAsync(groupGuid);
                }
                
                updateRefreshIcon();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc965", ex);
            }
        }
    }
    
    public final class ToggleDetailsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            toggleDetailsPanel();
        }
    }
    
    public final class ExpandDetailsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (detailsPanelVisible) {
                toggleDetailsPanel();
            }
        }
    }
    
    public final class CloseLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // saveOnFinish is set before the close prompt, so a finish() that follows actually
            // closes the screen.
            try {
                setMaterialsView(false);
                saveOnFinish = true;
                showMessageCloseWindow();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc731", ex);
            }
            return true;
        }
    }
    
    public final class DismissInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                infoDialog.cancel();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc736", ex);
            }
        }
    }
    
    public final class ShowImageListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                String guid = (String) view.getTag();
                Bitmap photo = BackupStorage.getCachedImage(guid);
                if (photo == null) {
                    photo = BackupStorage.loadImage(guid, true);
                }
                if (photo != null) {
                    new ArbDialogImage().Execute(PosMenu.this, photo);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc699", ex);
            }
        }
    }
    
    public final class AddToCartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                String guid = (String) view.getTag();
                // onBillReady(true) runs before the item is added. When customerMenu is set, the
                // item goes to that screen's cart.
                onBillReady(true);
                if (customerMenu == null) {
                    addToCart(null, guid, quantity, true);
                } else {
                    customerMenu.addToCart(PosMenu.this, guid, quantity, true);
                    statusLabel.setText(customerMenu.statusLabel.getText());
                }
                refreshTotal();
                infoDialog.cancel();
                // Notes are offered only when asked for and when visible notes exist for this
                // material or for its material group.
                if (addNotes) {
                    int notesCount = AppContext.getDatabase().getCount("Notes", "IsView = 1 and (MaterialGUID = '" + guid + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + guid + "'))");
                    if (notesCount > 0) {
                        showNotes(false);
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc504", ex);
            }
        }
    }
    
    public final class IncreaseQtyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                quantity += 1.0d;
                TextView qtyText = infoDialog.findViewById(R.id.textQty);
                qtyText.setText(AppState.formatQuantity(quantity, false));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc981", ex);
            }
        }
    }
    
    public final class DecreaseQtyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The quantity never drops below 1. Increasing has no upper limit.
                if (quantity <= 1.0d) return;
                quantity -= 1.0d;
                TextView qtyText = infoDialog.findViewById(R.id.textQty);
                qtyText.setText(AppState.formatQuantity(quantity, false));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc979", ex);
            }
        }
    }
    
    public final class ToggleNotesListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                addNotes = !addNotes;
                ImageView image = infoDialog.findViewById(R.id.imageAddNotes);
                if (addNotes) {
                    image.setImageResource(R.drawable.check_true);
                } else {
                    image.setImageResource(R.drawable.check_false);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc978", ex);
            }
        }
    }
}
