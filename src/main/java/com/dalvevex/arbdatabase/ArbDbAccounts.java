/*
 * Flattens the account hierarchy into accTree in depth-first pre-order, so each account comes
 * right before its descendants, with siblings ordered by Code. checkStart sizes the array once, to
 * the Accounts row count on the sync connection. indexAccTree is shared by all calls and never
 * reset, so a second traversal on the same instance appends after the first. getTreeAcccountMaster
 * includes the starting account itself and then walks its subtree through getTreeAcccount.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbAccounts {
    /**
     * Filled from index 0 up to indexAccTree; any slots after that stay null.
     */
    public ArbDbClass.AccTree[] accTree;
    /**
     * Index of the last filled slot; -1 while nothing has been written.
     */
    private int indexAccTree = -1;

    /**
     * The capacity is fixed when the first traversal starts and is not resized later.
     */
    private void checkStart() {
        if (accTree == null) {
            accTree = new ArbDbClass.AccTree[ArbDbGlobal.conSync().getCount("Accounts")];
        }
    }

    /**
     * Returns true when parentGuid has at least one child. Each child gets the level levelParent +
     * 1 and is followed at once by its own subtree. Example from level 0: children "11" and "12",
     * with "111" under "11", come out as 11 (level 1, isParent), 111 (level 2), 12 (level 1).
     */
    public boolean getTreeAcccount(String parentGuid, int levelParent) {
        checkStart();
        boolean result = false;
        String sql = " select GUID, Name, Code, LatinName from Accounts ";
        sql += " where ParentGUID = '" + parentGuid + "' ";
        sql += " order by Code ";
        try {
            ArbDbCursor rec = ArbDbGlobal.conSync().rawQuery(sql);
            try {
                rec.moveToFirst();
                while (!rec.isAfterLast()) {
                    result = true;
                    indexAccTree++;
                    accTree[indexAccTree] = new ArbDbClass.AccTree();
                    accTree[indexAccTree].guid = rec.getGuid("GUID");
                    accTree[indexAccTree].code = rec.getStr("Code");
                    accTree[indexAccTree].name = rec.getStr("Name");
                    accTree[indexAccTree].latin = rec.getStr("LatinName");
                    accTree[indexAccTree].levelParent = levelParent + 1;
                    // The recursion moves indexAccTree, so keep this node's index
                    int currentIndex = indexAccTree;
                    // The recursive call opens its own cursor while this one is still open, so one
                    // cursor is held per level of depth.
                    if (getTreeAcccount(accTree[currentIndex].guid, accTree[currentIndex].levelParent)) {
                        accTree[currentIndex].isParent = true;
                    }
                    rec.moveToNext();
                }
            } finally {
                if (rec != null) {
                    rec.close();
                }
            }
        } catch (Exception ex) {
            // On error, nodes already written stay in accTree, and returning false keeps the
            // caller from marking its node as a parent.
            ArbDbGlobal.addError("DB341", ex);
            result = false;
        }
        return result;
    }

    /**
     * Filters by GUID instead of ParentGUID, so the starting account becomes an entry at
     * levelParent + 1, and its descendants come after it.
     */
    public boolean getTreeAcccountMaster(String parentGuid, int levelParent) {
        checkStart();
        boolean result = false;
        String sql = " select GUID, Name, Code, LatinName from Accounts ";
        sql += " where GUID = '" + parentGuid + "' ";
        sql += " order by Code ";
        try {
            ArbDbCursor rec = ArbDbGlobal.conSync().rawQuery(sql);
            try {
                rec.moveToFirst();
                while (!rec.isAfterLast()) {
                    result = true;
                    indexAccTree++;
                    accTree[indexAccTree] = new ArbDbClass.AccTree();
                    accTree[indexAccTree].guid = rec.getGuid("GUID");
                    accTree[indexAccTree].code = rec.getStr("Code");
                    accTree[indexAccTree].name = rec.getStr("Name");
                    accTree[indexAccTree].latin = rec.getStr("LatinName");
                    accTree[indexAccTree].levelParent = levelParent + 1;
                    // The recursion moves indexAccTree, so keep this node's index
                    int currentIndex = indexAccTree;
                    if (getTreeAcccount(accTree[currentIndex].guid, accTree[currentIndex].levelParent)) {
                        accTree[currentIndex].isParent = true;
                    }
                    rec.moveToNext();
                }
            } finally {
                if (rec != null) {
                    rec.close();
                }
            }
        } catch (Exception ex) {
            // Logged under its own code, DB342, so it can be told apart from failures in
            // getTreeAcccount.
            ArbDbGlobal.addError("DB342", ex);
            result = false;
        }
        return result;
    }
}
