package com.taldavik.accapp;

import static com.taldavik.accapp.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import escpos.NetworkPrinter;

/** The cards of the home screen and of the lookups' ⊕: records added, found, modified, deleted; their checks. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    static View root(Object screen) {
        return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
    }

    /** Presses the view and waits for the message the program shows. */
    static String press(Object screen, int id) throws Exception {
        ShadowToast.reset();
        ArbDbGlobal.makeTextHold = "";
        root(screen).findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves the card (add or modify) and waits until it is cleared for the next record, as after every save. */
    static void save(Activity card, int id, int message) throws Exception {
        // a printer thread of an earlier screen may show its own message meanwhile
        press(card, id);
        waitFor(() -> ShadowToast.showedToast(card.getString(message)));
        waitFor(() -> ((EditText) card.findViewById(R.id.editName)).getText().length() == 0);
    }

    static EditText type(Object screen, int id, String text) {
        EditText edit = (EditText) root(screen).findViewById(id);
        edit.setText(text);
        return edit;
    }

    /** Types into a lookup field and leaves it (keyboard's Done): the field takes the record named so. */
    static void pick(Object screen, int id, String text) {
        type(screen, id, text).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The ⊕ of a lookup field; the card it opens. */
    static Activity plus(Activity screen, int id) throws Exception {
        View edit = screen.findViewById(id);
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Math.max(edit.getWidth() - 1, 1), 1, 0));
        return startNext(screen);
    }

    /** The card's search: typed text, first row chosen. */
    static void search(Activity card, String name) throws Exception {
        card.findViewById(R.id.imageGrid).performClick();
        type(dialog(), R.id.editArbSearch, name);
        shadowOf((ListView) dialog().findViewById(R.id.listArbSearch)).performItemClick(0);
        waitFor(() -> ((EditText) card.findViewById(R.id.editName)).getText().toString().equals(name));
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The screen as its home button opens it (MainActivity.clickPart). */
    static Activity open(Activity from, Class<?> screen) throws Exception {
        from.startActivity(new Intent(from, screen));
        return startNext(from);
    }

    static int count(String table, String where) {
        return Global.con().getCount(table, where);
    }

    static NetworkPrinter printer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new NetworkPrinter("localhost", 9100);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Each card of the home: a record added, found by the search, modified and deleted. */
    @Test
    public void homeCardsAddFindModifyDelete() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        Object[] cards = {R.string.card_accounts, "Accounts", R.string.card_customers_supplier, "Customers",
                R.string.card_groups, "Groups", R.string.card_materials, "Materials", R.string.card_stores, "Stores",
                R.string.card_taxes, "Taxes", R.string.card_prices, "Prices", R.string.card_branchs, "Branchs",
                R.string.card_printers, "Printers", R.string.card_waiters, "Hosts", R.string.card_tables, "Tables",
                R.string.card_showrooms, "Showrooms", R.string.card_parts, "Parts", R.string.card_notes, "Notes",
                R.string.card_notes_orders, "NotesCancel"};
        for (int i = 0; i < cards.length; i += 2) {
            String table = (String) cards[i + 1], name = "New " + table;
            Activity card = openFromHome(act, act.getString((Integer) cards[i]));
            type(card, R.id.editName, name);
            // lookups typed and saved at once: the save resolves them
            if (table.equals("Materials"))
                type(card, R.id.editGroups, "Drinks");
            if (table.equals("Hosts")) {
                type(card, R.id.editUsers, "Admin");
                type(card, R.id.editPatterns, Global.con().getValue("PosPatterns", "Name", "", ""));
            }
            save(card, R.id.imageAdd, R.string.meg_added_successfully);
            assertEquals(table, 1, count(table, "Name = '" + name + "'"));
            search(card, name);
            type(card, R.id.editName, name + " 2");
            save(card, R.id.imageModified, R.string.meg_update_successfully);
            assertEquals(table, 1, count(table, "Name = '" + name + " 2'"));
            search(card, name + " 2");
            card.findViewById(R.id.imageDelete).performClick();
            confirm();
            waitFor(() -> count(table, "Name like '" + name + "%'") == 0);
        }
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    /** What the cards refuse: empty code or name, a repeated code or name, a record in use, and what demo mode refuses. */
    @Test
    public void cardChecks() throws Exception {
        MainActivity act = home();
        Activity groups = openFromHome(act, act.getString(R.string.card_groups));
        int count = count("Groups", "");
        String code = ((EditText) groups.findViewById(R.id.editCode)).getText().toString();
        assertTrue(press(groups, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_name)));
        type(groups, R.id.editName, "Bakery");
        type(groups, R.id.editCode, "");
        assertTrue(press(groups, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_code)));
        type(groups, R.id.editCode, "10");
        assertTrue(press(groups, R.id.imageAdd).startsWith(act.getString(R.string.repeater_code)));
        type(groups, R.id.editCode, code);
        type(groups, R.id.editName, "Drinks");
        assertTrue(press(groups, R.id.imageAdd).startsWith(act.getString(R.string.repeater_name)));
        assertEquals(count, count("Groups", ""));
        // a group of materials is not deleted
        search(groups, "Drinks");
        assertEquals(act.getString(R.string.meg_card_can_not_delete_used), press(groups, R.id.imageDelete));
        assertFalse(dialog() instanceof AlertDialog);
        assertEquals(1, count("Groups", "Name = 'Drinks'"));

        // notes may repeat their names; a customer's repeated code is replaced by a new one
        Activity notes = openFromHome(act, act.getString(R.string.card_notes));
        type(notes, R.id.editName, "No sugar");
        save(notes, R.id.imageAdd, R.string.meg_added_successfully);
        assertEquals(2, count("Notes", "Name = 'No sugar'"));
        Activity customers = openFromHome(act, act.getString(R.string.card_customers_supplier));
        type(customers, R.id.editName, "Rami");
        type(customers, R.id.editCode, "121101");
        save(customers, R.id.imageAdd, R.string.meg_added_successfully);
        assertEquals(1, count("Customers", "Name = 'Rami' and Code <> '121101'"));

        // materials: a used barcode, a second unit without its factor
        Activity materials = openFromHome(act, act.getString(R.string.card_materials));
        type(materials, R.id.editName, "Tea");
        assertTrue(press(materials, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_group)));
        pick(materials, R.id.editGroups, "Drinks");
        type(materials, R.id.editCode, "9002");
        type(materials, R.id.editBarcode, "2001");
        assertTrue(press(materials, R.id.imageAdd).startsWith(act.getString(R.string.repeater_barcode)));
        type(materials, R.id.editBarcode, "");
        type(materials, R.id.editUnit2, "Box");
        assertTrue(press(materials, R.id.imageAdd).startsWith(act.getString(R.string.meg_make_second_factor)));
        assertEquals(0, count("Materials", "Name = 'Tea'"));

        // a waiter without a user
        Activity waiters = openFromHome(act, act.getString(R.string.card_waiters));
        type(waiters, R.id.editName, "Waiter 3");
        assertTrue(press(waiters, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_user)));

        // demo: no new user; the branch field's ⊕ opens no card
        Activity users = openFromHome(act, act.getString(R.string.card_users));
        type(users, R.id.editName, "Cashier");
        assertTrue(press(users, R.id.imageAdd).startsWith(act.getString(R.string.meg_service_not_supported_limited)));
        assertEquals(0, count("Users", "Name = 'Cashier'"));
        View branch = users.findViewById(R.id.editBranchDef);
        branch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Math.max(branch.getWidth() - 1, 1), 1, 0));
        assertNull(shadowOf(users).getNextStartedActivity());

        // licensed: a new user whose password its confirmation doesn't match is refused
        ArbDbSecurity.buyApp.isFull = true;
        try {
            type(users, R.id.editPassword, "1234");
            type(users, R.id.editConfirmPassword, "4321");
            press(users, R.id.imageAdd);
            // another screen's late message may come first: the save's own ends it
            String[] ends = {act.getString(R.string.meg_check_Password), act.getString(R.string.meg_added_successfully)};
            waitFor(() -> ShadowToast.getTextOfLatestToast().contains(ends[0]) || ShadowToast.getTextOfLatestToast().contains(ends[1]));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(ends[0]));
            assertEquals(0, count("Users", "Name = 'Cashier'"));
            type(users, R.id.editConfirmPassword, "1234");
            save(users, R.id.imageAdd, R.string.meg_added_successfully);
            assertEquals(1, count("Users", "Name = 'Cashier'"));
        } finally {
            ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        }

        // a user bound to this device's fingerprint already taken by another user
        Global.con().execSQL("insert into Users (Number, GUID, Code, Name, LatinName, IsView, Mac) values (2, 'C0A80001-0000-4000-8000-0000000000B1', '2', 'Old', 'Old', 1, 'F1')");
        Global.con().execSQL("update Users set Mac = 'F1' where Name = 'Admin'");
        search(users, "Admin");
        assertTrue(press(users, R.id.imageModified).startsWith(act.getString(R.string.meg_place_device_fingerprint_user)));
    }

    /**
     * A material with units, prices, barcodes and an assembled item; a customer's address by the ⊕; a user's
     * permissions and confidentiality; the parts tree; the inventory count; a barcode label; an offer.
     */
    @Test
    public void detailsListsAndLabels() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        Activity materials = openFromHome(act, act.getString(R.string.card_materials));
        type(materials, R.id.editName, "Juice");
        // the code the group suggests: after its last (101), the next one that no group holds
        pick(materials, R.id.editGroups, "Drinks");
        assertEquals("106", ((EditText) materials.findViewById(R.id.editCode)).getText().toString());
        type(materials, R.id.editUnity, "Bottle");
        type(materials, R.id.editUnit2, "Box");
        type(materials, R.id.editUnit2Fact, "12");
        type(materials, R.id.editConsumer, "2.5");
        type(materials, R.id.editConsumer2, "28");
        type(materials, R.id.editBarcode, "777001");
        type(materials, R.id.editBarcode2, "777012");
        save(materials, R.id.imageAdd, R.string.meg_added_successfully);
        assertEquals(1, count("Materials", "Name = 'Juice' and Code = '106' and Unity = 'Bottle' and Unit2 = 'Box' and Unit2Fact = 12"
                + " and Consumer = 2.5 and Consumer2 = 28 and Barcode = '777001' and Barcode2 = '777012'"));
        search(materials, "Juice");
        materials.findViewById(R.id.imageAddAdapter).performClick();
        pick(dialog(), R.id.editMaterials, "Coffee");
        type(dialog(), R.id.editQty, "2");
        dialog().findViewById(R.id.buttonOK).performClick();
        assertEquals(1, count("AssembleMaterial", "Qty = 2 and ParentGUID = '" + Global.con().getValueGuid("Materials", "GUID", "Name = 'Juice'") + "'"));

        // the address typed in the customer's field, added by its ⊕
        Activity customers = openFromHome(act, act.getString(R.string.card_customers_supplier));
        type(customers, R.id.editAddy, "North");
        Activity addy = plus(customers, R.id.editAddy);
        assertEquals(CardAddy.class, addy.getClass());
        save(addy, R.id.imageAdd, R.string.meg_added_successfully);
        type(customers, R.id.editName, "Rami");
        pick(customers, R.id.editAddy, "North");
        save(customers, R.id.imageAdd, R.string.meg_added_successfully);
        assertEquals(1, count("Customers", "Name = 'Rami' and AddyGUID = '" + Global.con().getValueGuid("Addy", "GUID", "Name = 'North'") + "'"));

        // the admin: no adding of groups, confidentiality high; the fingerprint needs a sensor
        Activity users = openFromHome(act, act.getString(R.string.card_users));
        search(users, "Admin");
        ListView options = (ListView) users.findViewById(R.id.listUserCards);
        options.getAdapter().getView(9, null, options).findViewById(R.id.layoutAdd).performClick();
        users.findViewById(R.id.imageSecurity).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(2); // low, medium, high
        users.findViewById(R.id.imageFingerprint).performClick();
        save(users, R.id.imageModified, R.string.meg_update_successfully);
        String admin = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";
        assertEquals(1, count("UserOptions", "ParentGUID = '" + admin + "' and KeyName = 'card_groups' and IsView = 1 and IsAdd = 0"));
        assertEquals(1, count("Users", "GUID = '" + admin + "' and SecurityID = 2 and Mac = ''"));

        // the parts tree from the parts card
        Activity parts = openFromHome(act, act.getString(R.string.card_parts));
        parts.findViewById(R.id.buttonChartParts).performClick();
        Activity chart = startNext(parts);
        assertEquals(count("Parts", ""), ((ListView) chart.findViewById(R.id.listChart)).getAdapter().getCount());

        // the inventory count: 7 counted of the first row makes the settlement bill
        Activity list = openFromHome(act, act.getString(R.string.inventory_settlement));
        ListView rows = (ListView) list.findViewById(R.id.listTree);
        waitFor(() -> rows.getAdapter() != null);
        // the group field filters the rows; emptied, it filters nothing
        int all = rows.getAdapter().getCount();
        pick(list, R.id.editGroups, "Drinks");
        waitFor(() -> rows.getAdapter().getCount() < all);
        pick(list, R.id.editGroups, "");
        waitFor(() -> rows.getAdapter().getCount() == all);
        shadowOf(rows).performItemClick(0);
        shadowOf(rows).performItemClick(0);
        type(dialog(), R.id.editBalance, "7");
        dialog().findViewById(R.id.buttonOK).performClick();
        waitFor(() -> count("Bills", "BillsPatternsGUID in ('" + Setting.patternsStoreIn + "', '" + Setting.patternsStoreOut + "')") == 1);

        // the inventory list from its preview, then a barcode label, to the network printer
        try (NetworkPrinter device = printer()) {
            Global.con().execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0");
            list.findViewById(R.id.layoutPrintTitle).performClick();
            waitFor(() -> ReportsTest.shown(R.id.imagePdf) != null);
            ReportsTest.shown(R.id.imagePdf).findViewById(R.id.imagePrint).performClick();
            waitFor(() -> device.received().length > 1000);
            Activity labels = openFromHome(act, act.getString(R.string.barcode_printer));
            type(labels, R.id.editBarcode, "777001");
            type(labels, R.id.editTitle, "Juice");
            labels.findViewById(R.id.butPrint).performClick();
            waitFor(() -> new String(device.received(), StandardCharsets.ISO_8859_1).contains("777001"));
        }

        // an offer of two coffees
        Activity offers = openFromHome(act, act.getString(R.string.offers_materials));
        type(offers, R.id.editName, "Two coffees");
        pick(offers, R.id.editMaterialsItems, "Coffee");
        type(offers, R.id.editQtyItems, "2");
        assertEquals(act.getString(R.string.meg_added_successfully), press(offers, R.id.butSave));
        waitFor(() -> count("OffersFormItems", "Qty = 2 and ParentGUID = '" + Global.con().getValueGuid("OffersForm", "GUID", "Name = 'Two coffees'") + "'") == 1);
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    /**
     * The parts demo mode turns off (HR, EMR, appointments, cost centres, currencies): no home button, their
     * switches locked. Their cards as their home buttons open them once the part is on.
     */
    @Test
    public void partsOffInDemo() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        View home = act.findViewById(R.id.layout_parts);
        for (int id : new int[]{R.string.card_employees, R.string.card_patients, R.string.card_appointments, R.string.card_cost, R.string.card_currencies})
            assertEquals(0, find(home, act.getString(id)).size());
        menu(act, act.getString(R.string.settings_tools));
        Activity settings = startNext(act);
        find(root(settings), act.getString(R.string.general_setting)).get(0).performClick();
        Activity general = startNext(settings);
        for (int id : new int[]{R.id.checkPartHR, R.id.checkPartEMR, R.id.checkPartAppointments, R.id.checkPartCostCenter, R.id.checkPartCurrency})
            assertFalse(general.findViewById(id).isEnabled());

        // HR: the employee's part, job and shift by their ⊕; salary systems are only shown
        Activity employees = open(act, CardEmployees.class);
        type(employees, R.id.editName, "Sam");
        assertTrue(press(employees, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_salary_system)));
        for (Object[] c : new Object[][]{{R.id.editParts, "HrParts", "Sales"}, {R.id.editJobs, "Jobs", "Clerk"}, {R.id.editShifts, "Shifts", "Morning"}}) {
            type(employees, (Integer) c[0], (String) c[2]);
            Activity card = plus(employees, (Integer) c[0]);
            save(card, R.id.imageAdd, R.string.meg_added_successfully);
            assertEquals(1, count((String) c[1], "Name = '" + c[2] + "'"));
            pick(employees, (Integer) c[0], (String) c[2]);
        }
        assertEquals(View.GONE, plus(employees, R.id.editSalarySystem).findViewById(R.id.layoutAdd).getVisibility());
        pick(employees, R.id.editSalarySystem, "Monthly");
        save(employees, R.id.imageAdd, R.string.meg_added_successfully);
        Activity permanences = open(act, CardPermanences.class);
        assertTrue(press(permanences, R.id.imageAdd).startsWith(act.getString(R.string.meg_check_employee)));
        pick(permanences, R.id.editEmployees, "Sam");
        save(permanences, R.id.imageAdd, R.string.meg_added_successfully);
        String sam = Global.con().getValueGuid("Employees", "GUID", "Name = 'Sam'");
        assertEquals(1, count("Permanences", "EmployeeGUID = '" + sam + "'"));
        // the attendance file: Sam's line imported, the unknown code skipped and shown
        File file = new File(ArbDbSdcard.getDirectoryExternal(), "attendance.csv");
        Files.write(file.toPath(), (Global.con().getValueStr("Employees", "Code", "Name = 'Sam'", "") + ",2021-05-01 08:00:00\n999,2021-05-01 09:00:00\n").getBytes(StandardCharsets.UTF_8));
        Activity attendance = open(act, EmployeePermanence.class);
        attendance.findViewById(R.id.imageFile).performClick();
        click(dialog(), act.getString(R.string.acc_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(attendance).receiveResult(shadowOf(attendance).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "999\n".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(2, count("Permanences", "EmployeeGUID = '" + sam + "'"));
        assertEquals(0, count("Permanences", "EmployeeGUID = '00000000-0000-0000-0000-000000000000'"));

        // a patient, a type of appointment and an appointment of it; a cost centre in its tree
        for (Object[] c : new Object[][]{{CardPatients.class, "Patients"}, {CardTypeAppointments.class, "TypeApp"}, {CardCost.class, "Cost"}}) {
            Activity card = open(act, (Class<?>) c[0]);
            type(card, R.id.editName, "New " + c[1]);
            save(card, R.id.imageAdd, R.string.meg_added_successfully);
            assertEquals(1, count((String) c[1], "Name = 'New " + c[1] + "'"));
            if (c[0] == CardCost.class) {
                card.findViewById(R.id.buttonChartCost).performClick();
                assertEquals(1, ((ListView) startNext(card).findViewById(R.id.listChart)).getAdapter().getCount());
            }
        }
        Activity appointments = open(act, CardAppointments.class);
        pick(appointments, R.id.editType, "New TypeApp");
        save(appointments, R.id.imageAdd, R.string.meg_added_successfully);
        assertEquals(1, count("Appointments", "TypeGUID = '" + Global.con().getValueGuid("TypeApp", "GUID", "Name = 'New TypeApp'") + "'"));

        // currencies: demo adds and deletes none, the default one is renamed; a rate of another on the bulletin
        Activity currencies = open(act, CardCurrency.class);
        assertEquals(View.GONE, currencies.findViewById(R.id.layoutAdd).getVisibility());
        assertEquals(View.GONE, currencies.findViewById(R.id.layoutDelete).getVisibility());
        String currency = Global.con().getValue("Currency", "Name", "", "");
        search(currencies, currency);
        type(currencies, R.id.editName, "Dinar");
        save(currencies, R.id.imageModified, R.string.meg_update_successfully);
        assertEquals(1, count("Currency", "Name = 'Dinar'"));
        Global.con().execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, IsView, PartName, CurrencyVal, PartPrecision, IsDef) values (2, 'C0A80001-0000-4000-8000-0000000000C1', '2', 'Euro', 'Euro', 1, 'Cent', 1, 100, 0)");
        Activity bulletin = open(act, ExchangeCurrencies.class);
        ListView rates = (ListView) bulletin.findViewById(R.id.listTree);
        waitFor(() -> rates.getAdapter() != null);
        shadowOf(rates).performItemClick(0);
        type(bulletin, R.id.editTie, "1.5");
        bulletin.findViewById(R.id.butSave).performClick();
        assertEquals(1, count("CurrencyBulletin", "CurrencyGUID = 'C0A80001-0000-4000-8000-0000000000C1' and CurrencyVal = 1.5"));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }
}
