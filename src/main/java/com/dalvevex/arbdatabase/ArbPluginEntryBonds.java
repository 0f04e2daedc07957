/*
 * Writes the lines of an accounting entry into the EntryBondsItems table, optionally first
 * splitting lines across cost centers. createItems decides whether to split, then inserts one row
 * per line with a running Number. setCostCreateItems builds the expanded line array, calling
 * getCostDistributive for each line's sub-centers and their rates. The expanded array's last index
 * comes back through the indexItemsHold field, which createItems reads right after the call, so
 * the two must run in that order on one instance.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Arrays;

public class ArbPluginEntryBonds {
    /**
     * Last valid index of the array most recently returned by setCostCreateItems; every return
     * path of that method sets it.
     */
    private int indexItemsHold = 0;

    // كل قيد يتصل بأي نوع تكلفة ثانوية (نوع 2) يقوم بتوزيع تكاليفه على جميع مراكز هذا النوع حسب نسبة التوزيع.
    // القيود الأخرى تبقى بدون تغيير.


    public void createItems(ArbDbClass.EntryItems[] holdItems, int indexItems, String entryGUID,
                            String userGUID,  boolean isOrder, boolean isCostDistributive) throws Exception {
        ArbDbGlobal.addMes("createItems: " + indexItems);

        ArbDbClass.EntryItems[] items;

        // توزيع التكاليف
        if (isCostDistributive && ArbDbSetting.isPartCostCenter) {
            // indexItems is an inclusive last index, not a count; after splitting it is replaced
            // by the new array's last index, since the split array can be longer than the input.
            items = setCostCreateItems(holdItems, indexItems);
            indexItems = indexItemsHold;
        } else {
            items = holdItems;
        }




        String sql;
        String guid;
        int number = 0;

        // With isOrder the items are walked twice: pass 0 writes only lines with a positive debit,
        // pass 1 only lines with a positive credit, so debits get lower Numbers than credits; a
        // line with neither is not written in that mode.
        int n = isOrder ? 1 : 0;

        for (int order = 0; order <= n; order++) {
            for (int x = 0; x <= indexItems; x++) {
                // Lines whose account GUID is the all-zero GUID are not inserted and do not
                // advance Number.
                if (items[x].accGUID.equals("00000000-0000-0000-0000-000000000000"))  continue;
                if (isOrder) {
                    if (!(items[x].debit > 0 && order == 0) && !(items[x].credit > 0 && order == 1))
                        continue;
                }

                guid = items[x].guid;
                // A line with the all-zero GUID gets a new one, stored back into the array being
                // inserted so later code sees the GUID that was written.
                if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                    guid = ArbDbGlobal.newGuid();
                    items[x].guid = guid;
                }

                // Number counts only rows actually inserted, across both passes, starting at 1.
                number++;

                sql = " insert into EntryBondsItems ";
                sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, " +
                        " CurrencyVal, Notes, ParentVatGUID, ParentGUID, ModifiedDate, UserGUID) ";

                sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                ArbDbStatement s = ArbDbGlobal.con().compileStatement(sql);
                s.bindInt(1, number);
                s.bindGuid(2, guid);
                s.bindGuid(3, items[x].accGUID);
                s.bindGuid(4, items[x].contraGUID);
                s.bindDouble(5, items[x].debit);
                s.bindDouble(6, items[x].credit);
                s.bindGuid(7, items[x].costGUID);
                s.bindGuid(8, items[x].currencyGUID);
                s.bindDouble(9, items[x].currencyVal);
                s.bindStr(10, items[x].notes);
                s.bindGuid(11, items[x].parentVatGUID);
                // Every row links to the entry through ParentGUID and carries the current time as
                // ModifiedDate.
                s.bindGuid(12, entryGUID);
                s.bindDateTime(13, ArbDbGlobal.getDateTimeNow());
                s.bindGuid(14, userGUID);
                s.executeInsert();
            }
        }
    }


    // توزيع التكاليف
    private ArbDbClass.EntryItems[] setCostCreateItems(ArbDbClass.EntryItems[] holdItems, int indexItems) throws Exception {

        // كل قيد يتصل بأي نوع تكلفة ثانوية (نوع 2) يقوم بتوزيع تكاليفه على جميع مراكز هذا النوع حسب نسبة التوزيع.
        // القيود الأخرى تبقى بدون تغيير.

        ArbDbClass.EntryItems[] items;

        // Builds a quoted, comma-separated list of the lines' cost GUIDs for one count query;
        // single quotes are doubled inside each literal.
        String sqRstCost = "";
        for (int x = 0; x <= indexItems; x++) {
            if (holdItems[x].costGUID.equals("00000000-0000-0000-0000-000000000000")) continue;
            if (!sqRstCost.equals("")) sqRstCost += ", ";
            sqRstCost += "'" + holdItems[x].costGUID.replace("'", "''") + "'";
        }
        if (sqRstCost.equals("")) {
            indexItemsHold = indexItems;
            return holdItems;
        }

        // يوجد مراكز تكلفة في القيد تحتاج إلى توزيع

        String costRest = "Type = 2 and GUID in (" + sqRstCost + ")";
        // Only Type 2 cost records among those GUIDs trigger splitting; if none match, the input
        // array is returned unchanged.
        int costCount = ArbDbGlobal.conSync().getCount("Cost", costRest);
        if (costCount == 0) {
            indexItemsHold = indexItems;
            return holdItems;
        }

        // Starts with room for ten rows per input line; the array doubles whenever num reaches its
        // length.
        items = new ArbDbClass.EntryItems[((indexItems + 1) * 10)];

        int num = -1, k, j;

        for (k = 0; k <= indexItems; k++) {
            // A line with a parent is copied once for every already-built row whose orginalGUID
            // matches its parentVatGUID, ignoring case, using that row's ratio; a 15 line under a
            // parent split 0.6/0.4 becomes 9 and 6. Only rows already placed are searched, so the
            // parent must come earlier in holdItems.
            if (!holdItems[k].parentVatGUID.equals("00000000-0000-0000-0000-000000000000")) {

                // القيد تابع لقيد أصلي فيتبع توزيع القيد الأصلي بنفس النسب


                for (j = 0; j <= num; j++) {
                    if (items[j].orginalGUID.toUpperCase().equals(holdItems[k].parentVatGUID.toUpperCase())) {
                        num++;
                        if (num >= items.length) items = Arrays.copyOf(items, items.length * 2);
                        items[num] = new ArbDbClass.EntryItems();
                        // The copy paired with the split row that kept the parent's GUID keeps the
                        // child's own GUID; other copies get new ones, and parentVatGUID points at
                        // the matching split parent row.
                        if (items[j].guid.equals(items[j].orginalGUID))
                            items[num].guid = holdItems[k].guid;
                        else
                            items[num].guid = ArbDbGlobal.newGuid();

                        items[num].accGUID = holdItems[k].accGUID;
                        items[num].contraGUID = holdItems[k].contraGUID;
                        items[num].debit = holdItems[k].debit * items[j].ratio;
                        items[num].credit = holdItems[k].credit * items[j].ratio;
                        items[num].costGUID = holdItems[k].costGUID;
                        items[num].currencyGUID = holdItems[k].currencyGUID;
                        items[num].currencyVal = holdItems[k].currencyVal;
                        items[num].notes = holdItems[k].notes;
                        items[num].parentVatGUID = items[j].guid;
                        items[num].orginalGUID = holdItems[k].guid;
                        items[num].ratio = items[j].ratio;
                    }
                }

            } else {

                // يحتاج الأمر إلى توزيع على مراكز مراكز التكلفة

                ArbDbClass.CostItems[] costItems = getCostDistributive(holdItems[k].costGUID);

                for (j = 0; j < costItems.length; j++) {
                    num++;
                    if (num >= items.length) items = Arrays.copyOf(items, items.length * 2);
                    items[num] = new ArbDbClass.EntryItems();
                    // The first split row keeps the line's GUID; debit 100 with rates 60 and 40
                    // gives 60 under the original GUID and 40 under a new GUID.
                    if (j == 0)
                        items[num].guid = holdItems[k].guid;
                    else
                        items[num].guid = ArbDbGlobal.newGuid();

                    items[num].accGUID = holdItems[k].accGUID;
                    items[num].contraGUID = holdItems[k].contraGUID;
                    items[num].debit = holdItems[k].debit * costItems[j].ratio;
                    items[num].credit = holdItems[k].credit * costItems[j].ratio;
                    items[num].costGUID = costItems[j].guid;
                    items[num].currencyGUID = holdItems[k].currencyGUID;
                    items[num].currencyVal = holdItems[k].currencyVal;
                    items[num].notes = holdItems[k].notes;
                    items[num].parentVatGUID = holdItems[k].parentVatGUID;
                    // orginalGUID records the source line so later child lines can find every
                    // split of it.
                    items[num].orginalGUID = holdItems[k].guid;
                    items[num].ratio = costItems[j].ratio;
                }
            }
        }

        indexItemsHold = num;
        return items;

    }

    /**
     * Returns the sub-centers a cost splits into, each with its fraction of the amount.
     */
    private ArbDbClass.CostItems[] getCostDistributive(String costGUID) throws Exception {

        // The all-zero GUID yields one entry with ratio 1.0 without querying.
        if (costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbClass.CostItems[] costItems = new ArbDbClass.CostItems[1];
            costItems[0] = new ArbDbClass.CostItems();
            costItems[0].guid = costGUID;
            costItems[0].ratio = 1.0;
            return costItems;
        }

        String sql = "select CostItems.CostGUID, CostItems.Rate from Cost ";
        sql += " inner join CostItems on CostItems.ParentGUID = Cost.GUID ";
        sql += " where Type = 2 and Cost.GUID = '" + costGUID.replace("'", "''") + "' ";
        // Ordered by CostItems.Number, so the lowest-numbered sub-center is the row that keeps the
        // line's GUID.
        sql += " order by CostItems.Number ";

        ArbDbCursor c = ArbDbGlobal.conSync().rawQuery(sql);
        c.moveToFirst();
        ArbDbClass.CostItems[] items;

        // A cost that is not Type 2, or has no items, maps to itself with ratio 1.0.
        if (c.getCountRow() == 0) {
            items = new ArbDbClass.CostItems[1];
            items[0] = new ArbDbClass.CostItems();
            items[0].guid = costGUID;
            items[0].ratio = 1.0;
            c.close();
            return items;
        }

        items = new ArbDbClass.CostItems[c.getCountRow()];
        int num = -1;
        while (!c.isAfterLast()) {
            num++;
            items[num] = new ArbDbClass.CostItems();
            items[num].guid = c.getGuid("CostGUID");
            // Rate is stored as a percentage, so 25 becomes 0.25.
            items[num].ratio = c.getDouble("Rate") / 100;
            c.moveToNext();
        }
        c.close();

        return items;

    }

}
