/*
 * Shows the restaurant table map. A list of showrooms sits above a list of tables, and each table
 * row carries the open bill joined to it, if any. reloadShowrooms fills the showroom list on the
 * UI thread. Tapping a showroom runs reloadTablesThread, which queries and builds the table
 * adapter on a background thread and then posts it to the UI thread. The same method also runs on
 * resume, on refresh and after printing. lastGUID is shared by all these paths: reloadTables
 * writes it and the no-argument reloadTablesThread reads it, so a refresh repeats the last
 * showroom's query. Tapping a table opens a POS screen through open, and long-pressing prints the
 * bill or reloads the list.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.ShowroomsAdapter;
import com.taldavik.acclib.StateTablesAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class MapTable extends ArbDbStyleActivity {

    ///////////////////////////////////////////////////////////////
    // Create Layout

    // Group
    private ListView listShowrooms;

    // List Table
    private ListView listTable;
    /**
     * Assigned in loadFontTotal before reloadShowrooms can start a table load. That matters
     * because the UI-thread part of reloadTables writes the bill total into this view.
     */
    private TextView textTitle;

    // Last selected showroom, for refresh reloaded tables
    private String lastGUID = "00000000-0000-0000-0000-000000000000";

    // Tables adapter
    private StateTablesAdapter adapter;

    /**
     * The order of steps matters. Both list views and textTitle must be found before
     * reloadShowrooms runs, because it may go straight into reloadTablesThread, whose UI-thread
     * step uses listTable and textTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main layout
        setContentView(R.layout.state_table);

        try {

            // Setting Layout
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            // Create Button
            // Button close
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new close_click());

            // Creat refresh button
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            // Favorites
            ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new fav_clicker());
            imageFavorites.setOnLongClickListener(new fav_delete_clicker());


            // Visibility Layout Favorites
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {

                // The favorites row is made visible only in Account and Business1 modes; in every
                // other mode it keeps the visibility the layout gives it.
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            }

            // Create table
            listTable = (ListView) findViewById(R.id.listTable);

            // Create group
            listShowrooms = (ListView) findViewById(R.id.listShowrooms);

            // Load font and text label
            loadFontTotal();

            // Genreate and show rowShowrooms
            reloadShowrooms();

            // Link textTitle to processGlobal
            // Show proc if long click
            textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

        }
        catch (Exception ex) {
            // Any failure during setup is only logged with its code and not rethrown, so the
            // activity stays open with whatever was set up before the exception.
            Global.addError("Acc960", ex);
        }
    }

    ////////////////////////////////////////////////////////////////
    // Load Font total and text Label
    public void loadFontTotal() {
        // The asset font is loaded first. The text colors are then captured before
        // setTextAppearance, because applying an appearance replaces the color. The colors are
        // restored afterwards, and the typeface is set last so the appearance does not undo it.
        try {

            // Load Font
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");

            // Load Color
            // Fix color reset when set font
            textTitle = (TextView) findViewById(R.id.textTitle);
            // Small size maps to the Medium text appearance and any other size maps to Large.
            ColorStateList clrText = textTitle.getTextColors();

            // Fix Size
            if (Setting.typeSize == ArbDbClass.TypeSize.Small) {
                // Small
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                // Large
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }

            // Fix color reset when set font
            textTitle.setTextColor(clrText);

            // Set font
            textTitle.setTypeface(font);
            // The title starts as the state-tables label; in most modes reloadTables later
            // overwrites it with the formatted bill total.
            textTitle.setText(Global.getLang(R.string.state_tables));

        }
        catch (Exception ex) {
            Global.addError("Acc961", ex);
        }
    }

    ///////////////////////////////////////////////////////////////
    // reloadShowrooms
    private void reloadShowrooms() {
        // When a default showroom is set, its visible child showrooms are counted first. With
        // none, the showroom list is hidden and that showroom's tables load directly. Otherwise
        // the list shows the visible showrooms ordered by Ord: the default's children, or all
        // visible showrooms when the default is the all-zero GUID.
        try {

            // Group Def
            if (!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {

                // Count showrooms
                int count = Global.conSync().getCount("Showrooms",
                        "(IsView = 1) and ParentGUID = '" + Setting.showroomsDef + "'"
                );

                // If count = 0 , load tables
                if (count == 0) {

                    // Example: the default is showroom X and X has no visible children. The list
                    // is hidden, lastGUID becomes X, and the tables of X load at once. onResume
                    // then loads X again through lastGUID.
                    listShowrooms.setVisibility(View.GONE);
                    lastGUID = Setting.showroomsDef;
                    reloadTablesThread(Setting.showroomsDef);
                    return;

                }

            }

            // Genreate cursor
            String sql = " select Number, GUID, '' as Code, " + Global.getFieldName() + " as Name, Color as Color from Showrooms ";

            // Add Is View
            sql += " where IsView = 1 ";

            // Add Default
            if (!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {

                // Filter
                // Showrooms
                sql += " and ParentGUID = '" + Setting.showroomsDef + "'";

            }

            // Groups
            sql += " order by Ord ";

            // Create adapter and show
            final ShowroomsAdapter adapterShowrooms = new ShowroomsAdapter();
            // Showrooms are read through the sync connection, with codes hidden (isShowCode
            // false).
            adapterShowrooms.execute(this, null, Global.conSync(), sql,
                    false,
                    Const.defPath, "Name", -1, Setting.isShowImageCard
            );

            // Add event set showrooms
            adapterShowrooms.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                // Tapping a showroom loads its tables; reloadTables records that GUID in lastGUID
                // for later refreshes.
                @Override
                public void onSetRow(ArbDbClass.ArRow arRow) {

                    // Generate and show tables
                    reloadTablesThread(arRow.guid);

                }
            });

            // Run in UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This method is called from onCreate, which is already on the UI thread, so
                    // runOnUiThread runs this block immediately.
                    try {

                        // Load adapter
                        listShowrooms.setAdapter(adapterShowrooms);

                        // Remove box
                        if (adapterShowrooms.rowCount == 0) {
                            // With no showroom rows, the empty list is hidden instead of taking
                            // space above the tables.
                            listShowrooms.setVisibility(View.GONE);
                        } else {
                            // Add box
                            adapterShowrooms.setBox(0);
                        }

                    }
                    catch (Exception ex) {
                        Global.addError("Acc464", ex);
                    }
                }
            });
        }
        catch (Exception ex) {
            Global.addError("Acc464", ex);
        }
    }

    ///////////////////////////////////////////////////////////////
    // reloadTablesThread
    private void reloadTablesThread() {

        // Load this
        reloadTablesThread(lastGUID);
    }

    // reloadTablesThread
    private void reloadTablesThread(final String showroomsGUID) {
        // An indeterminate progress dialog blocks the screen while the query runs on a new thread.
        // Every caller goes through here, so table loading never runs on the UI thread.
        try {

            // Create progress dialog
            final ProgressDialog dialog = ProgressDialog.show(this,
                    "", ArbDbGlobal.getLang(R.string.loading_please_wait), true
            );

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {

                        reloadTables(showroomsGUID);

                    }
                    catch (Exception ex) {
                        Global.addError("Acc526", ex);
                    }
                    finally {
                        // The dialog is cancelled in finally, so it also closes when reloadTables
                        // throws.
                        dialog.cancel();
                    }
                }
            };

            // Run thread
            thread.start();
        }
        catch (Exception ex) {
            Global.addError("Acc621", ex);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Reload table
    private void reloadTables(String showroomsGUID) {
        // This runs on the worker thread. It builds the query and adapter here, and only attaching
        // the adapter and setting the title are posted to the UI thread. lastGUID is saved first,
        // so a refresh reuses this showroom even if the load later fails.
        try {

            // Save lastGUID last select group
            // Use for refresh
            lastGUID = showroomsGUID;

            // Total Waiter
            String totalTxt = "";

            // The total is skipped in Waiter1, Delivery and Catalogue modes.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1
                    && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery &&
                    TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {

                // Total waiter
                String totalSql = " select sum(Pos.TotalNet) as Total from Pos where ";
                // Sums TotalNet over bills that have a table GUID other than the all-zero GUID and
                // whose StateBill is below 2, which is the same bill filter the table join uses
                // below. getValueSQL falls back to "0".
                totalSql += " TableGUID <> '00000000-0000-0000-0000-000000000000' and ";
                totalSql += " StateBill < ";
                totalSql += Integer.toString(2);

                // Get total value sql
                totalTxt = Global.con().getValueSQL(totalSql, "Total", "0");
            }

            // Genreate cursor
            String sql = " select Tables.Number, Tables.GUID, coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Hold, ";
            // Name and host columns use the field name from Global.getFieldName, so the displayed
            // text follows the active language field.
            sql += "  Tables." + Global.getFieldName() + " as Name, ";
            sql += " coalesce(Hosts." + Global.getFieldName() + ", '') as Code, ";
            sql += " coalesce(Pos.DateTime, '') as Time, ";

            // Catalogue no show price
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                // In Catalogue mode every row's price is 0 regardless of any bill.
                sql += " 0 as Price, ";
            }
            else {
                sql += " coalesce(Pos.TotalNet, 0) as Price, ";
            }

            // PosGUID in extra0GUID, PosPatternsGUID in extra1GUID
            sql += " coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, ";
            // When no bill matches, coalesce puts the all-zero GUID in Extra0GUID and Extra1GUID.
            // The click handlers branch on that value to tell a free table from one holding a
            // bill.
            sql += " coalesce(Pos.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as Extra1GUID ";
            sql += " from Tables ";
            // Only bills with StateBill below 2 are joined. A table with several such bills gives
            // one row per bill, and a table with none gives a single row with null bill columns.
            sql += " left join Pos on Pos.TableGUID = Tables.GUID and StateBill < " + Integer.toString(2) + " ";
            sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";

            // Add filter
            sql += " where Tables.IsView = 1 ";

            // If not default
            if (!showroomsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // Where Guid = Not default Tables or ParentGuid Tables in Group
                sql += " and (";
                // With showroom S, a table is kept if its ShowroomGUID is S, is the all-zero GUID,
                // or is a direct child of S. The subquery goes one level deep, so grandchildren of
                // S are not included.
                sql += " ShowroomGUID = '" + showroomsGUID + "'";
                sql += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";

                sql += " or ShowroomGUID in (select sh.GUID from Showrooms as sh";
                sql += " where sh.ParentGUID = '" + showroomsGUID + "')";

                sql += " )";
            }

            // Add Hosts
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {

                // In Waiter1, Delivery and Catalogue modes, only tables whose host is the all-zero
                // GUID or the current Global.hostGUID are shown.
                sql += " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '" + Global.hostGUID + "'))";

            }

            // Order field
            sql += " order by Tables.Ord ";

            // Create adapter and show
            adapter = new StateTablesAdapter();
            // Table data uses Global.con(), not the sync connection used for showrooms. The
            // adapter is executed here on the worker thread before being handed to the list view
            // on the UI thread.
            adapter.execute(this, null, Global.con(), sql,
                    true,
                    Const.defPath, "Name", -1, Setting.isShowImageCard
             );

            // Tmp total
            final String total = totalTxt;

            // Run in UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title shows the total only outside Waiter1 and Delivery modes; in those
                    // modes it keeps the label set by loadFontTotal.
                    try {

                        // Load adapter
                        listTable.setAdapter(adapter);

                        // Show total
                        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1
                                && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery) {

                            // Show total number
                            textTitle.setText(ArbDbFormat.price(total));

                        }


                    }
                    catch (Exception ex) {
                        Global.addError("Acc464", ex);
                    }
                }
            });

            // Set event
            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbClass.ArRow arRow) {
                    // A tap passes the bill GUID, pattern GUID and table GUID to open, which
                    // decides between a new bill and an existing one.
                    try {

                        // Open and Hold
                        // Extra0GUID posGUID
                        // Extra1GUID posPatternsGUID
                        open(arRow.extra0GUID, arRow.extra1GUID, arRow.guid);

                    }
                    catch (Exception ex) {
                        Global.addError("Acc481", ex);
                    }
                }
            });

            // Set long event
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1) {

                // No long-press handler is attached in Admin1 mode.
                adapter.setOnSetLongRow(new ArbDbAdapter.OnSetLongRow() {
                    @Override
                    public void onSetLongRow(ArbDbClass.ArRow arRow) {
                        // Long-pressing a free table (Extra0GUID equal to the all-zero GUID) only
                        // reloads the list; long-pressing a table with a bill prints that bill.
                        try {

                           // Hold
                            if (arRow.extra0GUID.equals("00000000-0000-0000-0000-000000000000")) {

                                // Reload Table
                                reloadTablesThread();
                            }
                            else {
                                // Print
                                print(arRow.extra0GUID, arRow.extra1GUID);
                            }
                        }
                        catch (Exception ex) {
                            Global.addError("Acc464", ex);
                        }
                    }
                });
            }

        }
        catch (Exception ex) {
            Global.addError("Acc464", ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // open
    private void open(String posGUID, String patternsGUID, String tableGUID) {
        // The target screen depends on the mode, and the extras depend on whether the table
        // already has a bill.
        try {

            // Start activity pos
            Intent pos;

            // Catalogue
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                // Catalogue mode opens PosMenu, Waiter1 and Delivery open PosWaiter, and all other
                // modes open POS.
                pos = new Intent(this, PosMenu.class);
            }
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
                pos = new Intent(this, PosWaiter.class);
            }
            else {
                // For a free table, the new bill gets its pattern from Global.posPatternsGUID in
                // Waiter1, Delivery or Catalogue mode and from Setting.posPatternsDef otherwise,
                // plus the table's GUID. For a table with a bill, the bill's GUID and its own
                // pattern are passed instead.
                pos = new Intent(this, POS.class);
            }

            // Check exists pos
            if (posGUID.equals("00000000-0000-0000-0000-000000000000")) {

                // Waiter or delivery or catalogue
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {

                    // Waiter and Catalogue and Delivery
                    pos.putExtra("PatternsGUID", Global.posPatternsGUID);

                }
                else {

                    // Get default guid Pos Patterns
                    pos.putExtra("PatternsGUID", Setting.posPatternsDef);

                }

                // Save guid table
                pos.putExtra("TableGUID", tableGUID);

            }
            else {

                // Save guid pos
                pos.putExtra("GUID", posGUID);

                // Save guid Pos Patterns
                pos.putExtra("PatternsGUID", patternsGUID);

            }

            // Start activity
            startActivity(pos);

        }
        catch (Exception ex) {
            // A failure while building or starting the intent is logged and the table list stays
            // as it was.
            Global.addError("Acc465", ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Print
    private void print(String guid, String patternsGUID) {
        // Printing does nothing in Waiter1, Delivery and Admin1 modes. Otherwise it reads the bill
        // pattern's IsCloseAfterPrint flag, registers the bill for printing, sends it to the
        // printer and reloads the tables.
        try {

            // Waiter, delivery and admin no print
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {

                return;
            }

            // Get IsCloseAfterPrint
            boolean isCloseAfterPrint = false;

            // The flag comes from the bill's own pattern. If no PosPatterns row matches,
            // isCloseAfterPrint stays false.
            String sql = " select IsCloseAfterPrint from PosPatterns  where GUID = '" + patternsGUID + "' ";

            // Genreate cursor
            ArbDbCursor cursor = null;

            try {

                // Get cursor
                cursor = Global.conSync().rawQuery(sql);

                cursor.moveToFirst();
                // Only the first row is read. isAfterLast right after moveToFirst means the query
                // returned nothing.
                if (!cursor.isAfterLast()) {

                    // Get
                    isCloseAfterPrint = cursor.getBool("IsCloseAfterPrint");

                }

            }
            finally {
                // The cursor is closed even when reading the flag throws. The exception then goes
                // on to the outer catch, so nothing is printed.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Set print
            Global.setPrintPos(guid, isCloseAfterPrint);

            // Send to printer
            Global.printerGlobal.printPOS1(this, guid, "00000000-0000-0000-0000-000000000000", Setting.isPriceOrder, false, Global.userGUID, Setting.isPrintRemoteSystem, Setting.isPrintPreview);

            // Reload Table
            reloadTablesThread();

        }
        catch (Exception ex) {
            Global.addError("Acc466", ex);
        }
    }

    /////////////////////////////////////////////////////////////
    // Simple event
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        // Also runs after onCreate on first start. At that point lastGUID is still all-zero, which
        // adds no showroom filter, so all visible tables load, unless the default showroom has no
        // child showrooms, in which case lastGUID already holds it.
        super.onResume();

        // Reload table
        reloadTablesThread();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    //////////////////////////////////////////////////////////////
    // Event button
    // Refresh
    public class refresh_click implements View.OnClickListener {
        /**
         * Refresh repeats the query for lastGUID, the showroom most recently loaded.
         */
        public void onClick(View v) {

            // Generate and show tables
            reloadTablesThread();

        }
    }
}
