/*
 * Exercises, under Robolectric, the lookup field ArbDbSearchEdit and the box adapter
 * ArbDbBoxAdapter against the Accounts table of the database that ArbDbLoginTest.start opens. Rows
 * are inserted with plain SQL through account(), which returns each new GUID so the assertions can
 * compare against it. The first test sets the field's table and filter and loads it with execute.
 * It then sets text or GUIDs and checks the resulting GUID, display string and name, and whether
 * the OnSetGuid listener fired. The second test runs a query through the adapter and checks its
 * counts, the price column and the row that setBox chooses.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArbDbSearchEditTest {
    static final String ZERO = ArbDbLoginTest.ZERO;

    /**
     * The insert is built by concatenation, so code and name must hold no single quote. The name
     * also fills LatinName, and IsView is 1 so the '(IsView = 1)' filter below keeps the row.
     */
    static String account(int number, String code, String name) {
        String guid = ArbDbGlobal.newGuid();
        ArbDbGlobal.con().execute("insert into Accounts (Number, GUID, Code, Name, LatinName, IsView) values ("
                + number + ", '" + guid + "', '" + code + "', '" + name + "', '" + name + "', 1)");
        return guid;
    }

    @Test
    public void typedTextResolvesToItsGuid() {
        ArbDbMainActivity act = ArbDbLoginTest.start();
        String box = account(11, "T11", "Box one");
        String bank = account(12, "T12", "Bank two");
        account(13, "T13", "Twin");
        account(14, "T14", "Twin");
        ArbDbSearchEdit edit = new ArbDbSearchEdit(act);
        edit.tableName = "Accounts";
        edit.whereField = "(IsView = 1)";
        edit.execute(act, ArbDbGlobal.con(), 0);
        final ArrayList<String> events = new ArrayList<String>();
        edit.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
            public void onSetGuid(String guid, String find) {
                events.add(guid);
            }
        });

        // A code alone resolves to its row; getStr then joins code and name with a dash, as
        // 'T11-Box one', and getName gives the name alone.
        edit.setText("T11");
        assertEquals(box, edit.getGUID());
        assertEquals("T11-Box one", edit.getStr());
        assertEquals("Box one", edit.getName());
        // The joined 'code-name' form also resolves, and below so does the name alone when only
        // one row carries it.
        edit.setText("T12-Bank two");
        assertEquals(bank, edit.getGUID());
        edit.setText("Box one");
        assertEquals(box, edit.getGUID());
        // ambiguous, partial and unknown text choose nothing
        edit.setText("Twin");
        assertEquals(ZERO, edit.getGUID());
        edit.setText("Box");
        assertEquals(ZERO, edit.getGUID());
        edit.setText("nothing");
        assertEquals(ZERO, edit.getGUID());
        // None of the six setText calls fired OnSetGuid, resolved or not.
        assertEquals(0, events.size());

        // setGUID, unlike setText, fires the listener once. setGUIDNotEvent then changes the GUID
        // with no second event, so the count stays at 1.
        edit.setGUID(bank);
        assertEquals("T12-Bank two", edit.getStr());
        assertEquals(bank, events.get(0));
        edit.setGUIDNotEvent(box);
        assertEquals(box, edit.getGUID());
        assertEquals(1, events.size());
        edit.clear();
        assertEquals(ZERO, edit.getGUID());
    }

    @Test
    public void boxAdapterLaysRowsOutInLines() {
        ArbDbLoginTest.start();
        String[] guid = {account(11, "T11", "A"), account(12, "T12", "B"), account(13, "T13", "C"), account(14, "T14", "D")};
        ArbDbBoxAdapter adapter = new ArbDbBoxAdapter();
        adapter.execute(null, null, ArbDbGlobal.con(), " select GUID, Number, Code, Name, 2.5 as Price from Accounts"
                + " where Code like 'T%' order by Code", true, "", "Name", -1, false);
        // rowCountFull counts all four matching rows while getCount reports 2: four rows laid out
        // in lines come to two lines here.
        assertEquals(4, adapter.rowCountFull);
        assertEquals(2, adapter.getCount());
        assertEquals(2.5, Double.parseDouble(adapter.row[0].price), 0);
        final ArrayList<String> chosen = new ArrayList<String>();
        adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
            public void onSetRow(ArbDbClass.ArRow row) {
                chosen.add(row.guid);
            }
        });
        // Index 3 is the fourth row overall, counted across the lines. setBox reports it through
        // OnSetRow and stores it in indexSelect.
        adapter.setBox(3);
        assertEquals(guid[3], chosen.get(0));
        assertEquals(3, adapter.indexSelect);
    }
}
