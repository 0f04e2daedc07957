package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Cash per user: the net total of the closed POS bills (StateBill 2) not yet migrated, by the
 * user who made them.
 */
public class BalanceAll {

    /**
     * One row per user; an empty array when there is none or the query fails.
     */
    public ArbDbClass.AdminUsers[] getBalanceAll() {
        ArbDbClass.AdminUsers[] admins = new ArbDbClass.AdminUsers[0];
        try {
            String name = "Users." + Global.getFieldName();
            String sql = " select Pos.EditorGUID, Coalesce(" + name + ", '') as UserName, sum(Pos.TotalNet) as TotalNet from Pos "
                    + " left join Users on Users.GUID = Pos.EditorGUID "
                    + " where Pos.IsExport = 0 and Pos.StateBill = 2 "
                    + " group by Pos.EditorGUID, " + name
                    + " order by " + name;
            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(sql);
                admins = new ArbDbClass.AdminUsers[cur.getCountRow()];
                int i = 0;
                for (cur.moveToFirst(); !cur.isAfterLast() && i < admins.length; cur.moveToNext()) {
                    admins[i] = new ArbDbClass.AdminUsers();
                    admins[i].userGUID = cur.getGuid("EditorGUID");
                    admins[i].name = cur.getStr("UserName");
                    admins[i].total = cur.getDouble("TotalNet");
                    i++;
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc527", ex);
        }
        return admins;
    }
}
