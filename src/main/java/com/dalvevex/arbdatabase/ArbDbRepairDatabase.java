/*
 * Repairs and normalises the accounting and POS data in the local database, then rebuilds derived
 * figures. execute first runs one transaction of bulk SQL repairs: unset references, orphan
 * deletes, dangling account references, payment and total columns, and a default currency row. It
 * then calls a fixed sequence of repair methods, most of which open their own transaction and
 * catch and log their own errors, so a failed step usually does not stop later ones. Some steps
 * rely on earlier ones: the currency row ensured in the first transaction is the one
 * updateCurrency assigns, and stock figures are rebuilt from scratch from bill and POS lines.
 * Image repair copies bitmaps between system and external storage and runs only when execute is
 * told the database is not starting.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Holds no state; every method works through the shared connection returned by ArbDbGlobal.con()
 * and through settings held in ArbDbSetting.
 */
public class ArbDbRepairDatabase {
    public ArbDbRepairDatabase() {
    }

    /**
     * Returns at once on MSSQL connections, so none of these repairs touch that backend. The first
     * block wraps all bulk SQL in a single transaction: any exception rolls all of it back and is
     * logged as DB250, and the second block still runs. The second block calls the repair steps in
     * a fixed order. An exception that escapes one of them skips the remaining ones, including
     * executeAfter, and is logged as DB250. Passing startDatabase as true skips image repair,
     * which walks every row of five tables.
     */
    public void execute(boolean startDatabase) {
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return;
        ArbDbGlobal.con().transactionBegin();
        try {
            // addMesTime records a labelled checkpoint before each block, with the labels numbered
            // in execution order.
            ArbDbGlobal.addMesTime("RepairDatabase00");
            // Fills an unset store on POS patterns with the GUID of the store numbered 1. If no
            // such store exists, the scalar subquery yields NULL and that becomes the stored
            // value.
            ArbDbGlobal.con().execSQL("update PosPatterns set StoreGUID = (select GUID from Stores where Number = 1 LIMIT 1) where StoreGUID = '00000000-0000-0000-0000-000000000000'");
            // Copies the material's tax GUID onto POS lines that carry a VAT amount but no VAT
            // reference. Lines with VAT 0 are left unset. The next statement does the same for
            // bill lines.
            ArbDbGlobal.con().execute("update PosItems set VatGUID = (select TaxGUID from Materials where Materials.GUID = PosItems.MaterialGUID) where (VatGUID = '00000000-0000-0000-0000-000000000000') and (VAT <> 0)");
            ArbDbGlobal.con().execute("update BillItems set VatGUID = (select TaxGUID from Materials where Materials.GUID = BillItems.MaterialGUID) where (VatGUID = '00000000-0000-0000-0000-000000000000') and (VAT <> 0)");
            // A group whose ParentGUID equals its own GUID is its own parent. Resetting it to the
            // all-zero GUID makes it a top-level row. Parts and Showrooms get the same treatment,
            // and only a row that points directly at itself matches.
            ArbDbGlobal.con().execSQL("update Groups set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            ArbDbGlobal.con().execSQL("update Parts set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            ArbDbGlobal.con().execSQL("update Showrooms set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            // Deletes detail rows whose header no longer exists: entry bond lines, bill lines and
            // POS lines, plus currency bulletin rows whose currency is gone.
            ArbDbGlobal.con().execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
            ArbDbGlobal.con().execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
            ArbDbGlobal.con().execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");
            ArbDbGlobal.con().execSQL("delete from CurrencyBulletin where CurrencyGUID not in (select GUID from Currency)");
            // Each default-account column on bill patterns, and below on POS bond patterns and
            // bond patterns, is reset to the all-zero GUID when it is set but names no row in
            // Accounts. Values that are already all-zero are excluded by the first condition, so
            // they are not rewritten.
            ArbDbGlobal.con().execSQL("update BillsPatterns set DefBillAccGUID = '00000000-0000-0000-0000-000000000000'  where DefBillAccGUID <> '00000000-0000-0000-0000-000000000000' and DefBillAccGUID not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefCashAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefCashAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefCashAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefBankAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefBankAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefBankAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefDiscAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefDiscAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefDiscAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefExtraAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefExtraAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefExtraAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefTaxAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefTaxAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefTaxAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update  PosBondsPatterns  set  DefAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update  PosBondsPatterns  set  DefAccFaceGUID  = '00000000-0000-0000-0000-000000000000' where  DefAccFaceGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccFaceGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update  BondsPatterns  set  DefAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update  BondsPatterns  set  DefAccFaceGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccFaceGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccFaceGUID  not in (select GUID from Accounts)");
            // Recomputes the header total as TotalNet + Payment wherever it differs. For example,
            // TotalNet 90 and Payment 10 give TotalFinal 100. The same rule is applied to Bills
            // next.
            ArbDbGlobal.con().execSQL("update Pos set TotalFinal = TotalNet + Payment where TotalFinal <> TotalNet + Payment");
            ArbDbGlobal.con().execSQL("update Bills set TotalFinal = TotalNet + Payment where TotalFinal <> TotalNet + Payment");

            ArbDbGlobal.addMesTime("RepairDatabase01");
            // For PaymentID 0 and 1, a row with both PayCash and PayBank non-zero is cleared
            // first. The following statements then copy Payment into PayCash for PaymentID 0 or
            // into PayBank for PaymentID 1. For example, PaymentID 0 with Payment 100, PayCash 60
            // and PayBank 40 ends as PayCash 100 and PayBank 0. Other PaymentID values are not
            // touched.
            ArbDbGlobal.con().execSQL("update Bills set PayCash = 0, PayBank = 0 where PayCash <> 0 and PayBank <> 0 and (PaymentID = 0 or PaymentID = 1)");
            ArbDbGlobal.con().execSQL("update Bills set PayCash = Payment where PaymentID = 0 and PayCash <> Payment");
            ArbDbGlobal.con().execSQL("update Bills set PayBank = Payment where PaymentID = 1 and PayBank <> Payment");
            // The same payment rules, applied in the same order, for POS headers.
            ArbDbGlobal.con().execSQL("update Pos set PayCash = 0, PayBank = 0 where PayCash <> 0 and PayBank <> 0 and (PaymentID = 0 or PaymentID = 1)");
            ArbDbGlobal.con().execSQL("update Pos set PayCash = Payment where PaymentID = 0 and PayCash <> Payment");
            ArbDbGlobal.con().execSQL("update Pos set PayBank = Payment where PaymentID = 1 and PayBank <> Payment");

            // Employees without an HR part, salary system, job or shift get the first row the
            // engine returns from the matching table. With no ORDER BY, which row that is is not
            // fixed. When the table is empty, Coalesce keeps the all-zero GUID instead of writing
            // NULL.
            ArbDbGlobal.con().execSQL("update Employees set HrPartGUID = Coalesce((select GUID from HrParts LIMIT 1), '00000000-0000-0000-0000-000000000000') where HrPartGUID = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execSQL("update Employees set SalarySystemGUID = Coalesce((select GUID from SalarySystems LIMIT 1), '00000000-0000-0000-0000-000000000000') where SalarySystemGUID = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execSQL("update Employees set JobGUID = Coalesce((select GUID from Jobs LIMIT 1), '00000000-0000-0000-0000-000000000000') where JobGUID = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execSQL("update Employees set ShiftGUID = Coalesce((select GUID from Shifts LIMIT 1), '00000000-0000-0000-0000-000000000000') where ShiftGUID = '00000000-0000-0000-0000-000000000000'");

            // Bill lines with a NULL or all-zero store inherit the store of their bill. Coalesce
            // lets NULL and the all-zero GUID pass the same test.
            ArbDbGlobal.con().execSQL("update BillItems set StoreGUID = (select StoreGUID from Bills where Bills.GUID = BillItems.ParentGUID) where Coalesce(StoreGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            // Runs only when ArbDbSetting.isPartCost() is true. Bill lines without a cost GUID
            // inherit their bill's CostGUID. The IN clause limits this to bills whose CostGUID is
            // not all-zero.
            if (ArbDbSetting.isPartCost())
                ArbDbGlobal.con().execSQL("update BillItems set CostGUID = (select CostGUID from Bills where Bills.CostGUID <> 0x0 and Bills.GUID = BillItems.ParentGUID) where Coalesce(CostGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and ParentGUID in (select GUID from Bills where Bills.CostGUID <> '00000000-0000-0000-0000-000000000000')");
            ArbDbGlobal.con().execSQL("update BillItems set StoreGUID = (select StoreGUID from Bills where Bills.GUID = BillItems.ParentGUID) where Coalesce(StoreGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            // Inserts the default currency row only when its GUID is absent, so repeated runs do
            // not duplicate it. The row must exist before updateCurrency runs in the second block,
            // because that method assigns this same GUID, at rate 1, to documents that have no
            // currency.
            ArbDbGlobal.addMesTime("RepairDatabase02");
            // Default Currency
            if (ArbDbGlobal.con().getCount("Currency", "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'") == 0)
                ArbDbGlobal.con().execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate) " +
                        " values (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', 'دولار أمريكي', 'Cent', 'سنت', '', 1, 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '2015-10-06 16:21:02')  ");

            ArbDbGlobal.addMesTime("RepairDatabase03");
            // Reached only when every statement above succeeded, so the commit covers the whole
            // block.
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            // A failing statement skips the remaining statements of this block, and the rollback
            // discards those already run, so the block is all or nothing.
            ArbDbGlobal.addError("DB250", e);
            ArbDbGlobal.con().transactionRollback();
        }
        try {
            ArbDbGlobal.addMesTime("RepairDatabase04");
            // Stock quantities are rebuilt from the bill and POS lines left by the block above,
            // before last-purchase costs are refreshed.
            repairMaterialsQty();

            ArbDbGlobal.addMesTime("RepairDatabase05");
            repairMaterialsCost();

            ArbDbGlobal.addMesTime("RepairDatabase06");
            updateCurrency();

            ArbDbGlobal.addMesTime("RepairDatabase07");
            restartSettingRename();

            ArbDbGlobal.addMesTime("RepairDatabase08");
            // If this call throws, the catch below logs DB250 and every later step, including
            // executeAfter, is skipped.
            ArbDbGlobal.activity.uploadFileInfo();

            ArbDbGlobal.addMesTime("RepairDatabase09");
            // Fills TotalFinal on bill lines and then on POS lines. The POS pass is capped per
            // run, so several runs may be needed.
            updateBillItemsTotalFinalRow();

            ArbDbGlobal.addMesTime("RepairDatabase10");
            updatePosItemsTotalFinalRow();

            ArbDbGlobal.addMesTime("RepairDatabase11");
            updateVATCelsiusBill();

            ArbDbGlobal.addMesTime("RepairDatabase12");
            updateVATCelsiusPos();

            ArbDbGlobal.addMesTime("RepairDatabase13");
            convertManufactureToAssemble();

            ArbDbGlobal.addMesTime("RepairDatabase14");
            updateBills0x0("Pos");

            ArbDbGlobal.addMesTime("RepairDatabase15");

            // Image repair is left out when called at database start; executeAfter is public and
            // can be called on its own.
            if (!startDatabase)
                executeAfter();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB250", e);
        }
    }

    // 0. Convert Manufacture To Assemble
    private void convertManufactureToAssemble() {
        // Runs a one-time migration from manufacture forms to assemble records. It is skipped on
        // MSSQL, when isConOffline1 is set, when AssembleMaterial already has rows, or when
        // ManufactureForm is empty. If the script leaves rows in AssembleMaterial, later calls
        // therefore return early. Script execution, pattern price updates and stored setting
        // changes share one transaction, and a failure is logged as DB252.
        ArbDbGlobal.addMes("convertManufactureToAssemble:00");
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return;
        if (ArbDbGlobal.isConOffline1)
            return;

        if ((ArbDbGlobal.con().getCount("AssembleMaterial") != 0) ||
                (ArbDbGlobal.con().getCount("ManufactureForm") == 0))
            return;

        ArbDbGlobal.con().transactionBegin();
        try {
            ArbDbGlobal.addMes("convertManufactureToAssemble:01");
            // The conversion modes name MSSQL as the source dialect, and the target is chosen from
            // the main connection type. For any type other than SQLite2, MySQL or Web, no script
            // runs, but the rest of the method still does.
            if (ArbDbGlobal.typeConnectionMain.type == ArbSQLClass.TypeSQL.SQLite2)
                ArbDbGlobal.con().executeFile(R.raw.convert_manufacture_to_assemble, ArbSQLClass.ConvertFile.MssqlToSqlite);
            else if (ArbDbGlobal.typeConnectionMain.type == ArbSQLClass.TypeSQL.MySQL)
                ArbDbGlobal.con().executeFile(R.raw.convert_manufacture_to_assemble, ArbSQLClass.ConvertFile.MssqlToMySQL);
            else if (ArbDbGlobal.typeConnectionMain.type == ArbSQLClass.TypeSQL.Web)
                ArbDbGlobal.con().executeFile(R.raw.convert_manufacture_to_assemble, ArbSQLClass.ConvertFile.MssqlToMySQL);

            ArbDbGlobal.addMes("convertManufactureToAssemble:02");
            // The block is skipped when indexManufactureCast is -1. Otherwise its value is written
            // as DefCostPrice, with IsPrice true, on both the input and the output bill pattern of
            // the assemble pattern with the fixed GUID. All assemble materials are then flagged
            // with IsPriceFromDetail = 1.
            if (ArbDbSetting.indexManufactureCast != -1) {
                int indexPriceMaterial = ArbDbSetting.indexManufactureCast;
                String sql;

                sql = " update BillsPatterns set" +
                        " DefCostPrice = ?" +       // 1, indexPriceMaterial
                        ", IsPrice = ?" +           // 2, true
                        " where GUID in (select PatternsInGUID from AssemblePatterns where GUID = ?) ";             // 3, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2"
                ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(sql);
                stmt.bindInt(1, indexPriceMaterial);
                stmt.bindBool(2, true);
                // The same fixed assemble-pattern GUID is bound in both statements. The first
                // statement updates its input pattern and the second updates its output pattern.
                stmt.bindGuid(3, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
                stmt.executeUpdate();

                stmt = ArbDbGlobal.con().compileStatement(" update BillsPatterns set" +
                        " DefCostPrice = ?" + // 1, indexPriceMaterial
                        ", IsPrice = ?" + // 2, true
                        " where GUID in (select PatternsOutGUID from AssemblePatterns where GUID = ?) ");         // 3, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2"
                stmt.bindInt(1, indexPriceMaterial);
                stmt.bindBool(2, true);
                stmt.bindGuid(3, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
                stmt.executeUpdate();
                // Update Materials IsPriceFromDetails
                ArbDbGlobal.con().execSQL(" update Materials set" +
                        " IsPriceFromDetail = 1" + // = true
                        " where IsAssemble = 1 ");
            }

            // Turns isPartManufacture off both in the static field, for the running process, and
            // in stored settings under the all-zero GUID. A stored merger_and_send_billing_107
            // flag that is true is moved to merger_and_send_billing_157.
            ArbDbGlobal.addMes("convertManufactureToAssemble:03");
            // Setting
            ArbDbSetting.isPartManufacture = false;
            ArbDbSetting.setBool("isPartManufacture", false, "00000000-0000-0000-0000-000000000000");
            if (ArbDbSetting.getBool("merger_and_send_billing_107", false)) {
                ArbDbSetting.setBool("merger_and_send_billing_107", false);
                ArbDbSetting.setBool("merger_and_send_billing_157", true);
            }

            ArbDbGlobal.addMes("convertManufactureToAssemble:04");
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            // The rollback undoes the script and the database updates. The in-memory
            // isPartManufacture = false assignment, if it was already made, is not undone.
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    // 0. Restart Setting Rename
    private void restartSettingRename() {
        // Moves eight label settings into the Translation table in one transaction. An exception
        // from any setTranslation call rolls back every insert made so far and is logged as DB252.
        ArbDbGlobal.con().transactionBegin();
        try {
            ArbDbSetting.getBool("isUseCustClient", false, "00000000-0000-0000-0000-000000000000");
            setTranslation("nameExtra", "الإضافي");
            setTranslation("nameGift", "هدية");
            setTranslation("nameInternal", "داخلي");
            setTranslation("nameExternal", "خارجي");
            setTranslation("nameHospitality", "ضيافة");
            setTranslation("nameDelivery", "توصيل");
            setTranslation("nameDebit", "مدين");
            setTranslation("nameCredit", "دائن");

            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    // Moves a stored setting value into the Translation table and clears the setting
    private void setTranslation(String keyID, String translation) throws Exception {
        // The value is emptied right after it is read, so a later call finds an empty string and
        // returns, and each value is moved only once.
        String value = ArbDbSetting.getStr(keyID, "", "00000000-0000-0000-0000-000000000000");
        if (value.equals(""))
            return;
        ArbDbSetting.setStr(keyID, "", "00000000-0000-0000-0000-000000000000");
        // Number is the current maximum plus one; for example, a current maximum of 7 gives 8.
        int newRecNumber = ArbDbGlobal.con().getValueMax("Translation", "Number", "") + 1;
        String sql = " insert into Translation " +
                " (Number, GUID, Name, Value,ModifiedDate, UserGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?) ";
        // Name receives the fixed label passed by the caller and Value receives the old setting
        // value. The row is stamped with a new GUID, the current time and the global user GUID.
        ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(sql);
        stmt.bindInt(1, newRecNumber);
        stmt.bindGuid(2, ArbDbGlobal.newGuid());
        stmt.bindStr(3, translation);
        stmt.bindStr(4, value);
        stmt.bindDateTime(5, ArbDbGlobal.getDateTimeNow());
        stmt.bindGuid(6, ArbDbGlobal.userGUID);
        stmt.executeInsert();
    }

    /**
     * Runs image repair separately from execute's own error handling; any exception is logged as
     * DB359.
     */
    public void executeAfter() {
        try {
            repairImages();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB359", e);
        }
    }

    /**
     * Repairs the company and screen logo images first, then the image of every row in five
     * tables, keyed by row GUID. Each repairImages call checks both storage locations, so the cost
     * grows with table size.
     */
    private void repairImages() {
        repairImages(ArbDbSetting.companyGUID);
        repairImages(ArbDbSetting.screenLogoGUID);

        repairImagesTable("Materials");
        repairImagesTable("Groups");
        repairImagesTable("Notes");
        repairImagesTable("Customers");
        repairImagesTable("NotesCancel");
    }

    /*********************************************************************************************
     * ***** Repair, Public
     ********************************************************************************************/
    public void repairVAT(String tableName, String where) throws Exception {
        // Fills VAT on rows of tableName that have VAT 0 and a tax of type 0. The where argument
        // is appended after the built-in conditions, so it must begin with a connective such as
        // and; an empty string adds nothing. Unity picks the unit factor: 1 uses Unit2Fact, 2
        // Unit3Fact, 3 Unit4Fact and 4 Unit5Fact, and any other value uses 1. Rows are walked
        // newest first by ModifiedDate.
        String sql;
        sql = " select " +
                " it.GUID as GUID" +
                ", it.Price as Price" +
                ", it.Qty as Qty" +
                " ,case it.Unity" +
                "    When 1 then Materials.Unit2Fact" +
                "    When 2 then Materials.Unit3Fact" +
                "    When 3 then Materials.Unit4Fact" +
                "    When 4 then Materials.Unit5Fact" +
                "    else 1" +
                "  end as Fact" +
                "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                "  , Coalesce(Taxes.Type, 0) as TaxType" +
                "  from " + tableName + " as it" +
                "  inner join Materials on Materials.GUID = MaterialGUID" +
                "  inner join Taxes on Taxes.GUID = TaxGUID" +
                "  where it.VAT = 0 and Coalesce(Taxes.Type, 0) = 0 ";
        if (!where.equals(""))
            sql += where;
        sql += " order by it.ModifiedDate DESC ";
        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");
                // The base amount is Price × Qty divided by the unit factor, and Extra and Disc
                // are not included. For example, Price 12, Qty 3 and Unity 1 with Unit2Fact 6 give
                // 6, which getTax1 turns into VAT using the tax's Price and Type.
                double valVAT = ArbDbGlobal.getTax1(cur.getDouble("Price") * cur.getDouble("Qty") / cur.getDouble("Fact"),
                        cur.getDouble("TaxPrice"), cur.getInt("TaxType"));
                if (valVAT != 0) {
                    // Only a non-zero result is written back, as Double.toString text keyed by the
                    // row GUID; rows whose computed VAT is 0 stay at 0.
                    sql = "update " + tableName + " set VAT = " + Double.toString(valVAT) + " where GUID = '" + guid + "'";
                    ArbDbGlobal.con().execSQL(sql);
                }
                cur.moveToNext();
            }
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /*********************************************************************************************
     * ***** Repair, Private
     ********************************************************************************************/
    private void repairMaterialsQty() {
        // Rebuilds stock figures from scratch inside one transaction. Materials.Qty and QtyPos are
        // zeroed, and StoresInventory and StoresPos are emptied, before being refilled. A material
        // with no qualifying lines therefore ends at 0, and a failure rolls everything back to the
        // old figures and logs DB252.
        ArbDbGlobal.con().transactionBegin();
        try {
            String sql;
            ArbDbCursor cur = null;

            ArbDbGlobal.con().execSQL(" update Materials set" +
                    " Qty = 0" +
                    ", QtyPos = 0 ");
            // Both store tables are emptied rather than updated, so the inserts below do not meet
            // existing rows for the same material and store.
            ArbDbGlobal.con().execSQL(" delete from StoresInventory ");
            ArbDbGlobal.con().execSQL(" delete from StoresPos ");

            try {
                sql = " select ";
                // Input patterns add quantity and other patterns subtract it, with bonus quantity
                // counted like normal quantity. For example, a purchase of 10 plus 2 bonus and a
                // sale of 5 give 12 - 5 = 7.
                sql += " MaterialGUID, " +
                        " sum(  Case BillsPatterns.IsInput" +
                        "    When 0 then (BillItems.Qty + BillItems.BonusQty) * -1" +
                        "    else BillItems.Qty + BillItems.BonusQty" +
                        "  end) as Qty";
                sql += " from BillItems" +
                        " inner join Bills on Bills.Guid = BillItems.ParentGUID" +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                // Only bills outside the recycle bin count. A bill counts when IsPosted is 1, or,
                // for patterns with IsAutoWarehouses = 1, when IsPosted is -1.
                sql += " where (Bills.IsRecycleBin = 0) " +
                        " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
                sql += " group by MaterialGUID ";
                // Each result row updates one material; materials with no such lines keep the 0
                // set above.
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String materialGUID = cur.getGuid("MaterialGUID");
                    sql = " update Materials set" +
                            " Qty = " + Double.toString(cur.getDouble("Qty")) +
                            " where GUID = '" + materialGUID + "'";
                    ArbDbGlobal.con().execSQL(sql);
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            try {
                sql = " select ";
                sql += " MaterialGUID, " +
                        " sum((PosItems.Qty + PosItems.BonusQty) * -1) as Qty";
                sql += " from PosItems" +
                        " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
                // POS lines always reduce stock and go into QtyPos, kept apart from Qty. Lines of
                // exported headers and of headers with StateBill 3 are excluded.
                sql += " where (IsExport = 0) and StateBill <> " + Integer.toString(3);
                sql += " group by MaterialGUID ";
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String materialGUID = cur.getGuid("MaterialGUID");
                    sql = " update Materials set" +
                            " QtyPos = " + Double.toString(cur.getDouble("Qty")) +
                            " where GUID = '" + materialGUID + "'";
                    ArbDbGlobal.con().execSQL(sql);
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            try {
                //Bill
                sql = " select ";
                // Applies the same signed totals as the Qty pass, split by the store on each bill
                // line. Each material and store pair becomes one StoresInventory row.
                sql += " MaterialGUID, " +
                        " BillItems.StoreGUID, " +
                        " sum(  Case BillsPatterns.IsInput" +
                        "    When 0 then (BillItems.Qty + BillItems.BonusQty) * -1" +
                        "    else BillItems.Qty + BillItems.BonusQty" +
                        " end) as Qty ";
                sql += " from BillItems" +
                        " inner join Bills on Bills.Guid = BillItems.ParentGUID" +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql += " where (Bills.IsRecycleBin = 0) " +
                        " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
                sql += " group by MaterialGUID, BillItems.StoreGUID ";
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String materialGUID = cur.getGuid("MaterialGUID");
                    String storeGUID = cur.getGuid("StoreGUID");
                    double qty = cur.getDouble("Qty");

                    String sqlIns = " insert into StoresInventory " +
                            " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                            " values " +
                            " (?, ?, ?, ?, ?) ";
                    // The insert is compiled again for every row, and each row gets a fresh GUID
                    // and the current time.
                    ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(sqlIns);
                    stmt.bindGuid(1, ArbDbGlobal.newGuid());
                    stmt.bindGuid(2, materialGUID);
                    stmt.bindGuid(3, storeGUID);
                    stmt.bindDouble(4, qty);
                    stmt.bindDateTime(5, ArbDbGlobal.getDateTimeNow());
                    stmt.executeInsert();
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            try {
                //Pos
                sql = " select ";
                // The store of a POS line is the editing user's store, or the POS pattern's store
                // when the user's store is the all-zero GUID. Grouping is by both raw store
                // columns. Two groups that resolve to the same store therefore produce two
                // StoresPos rows for that material and store.
                sql += " PosItems.MaterialGUID, " +
                        " case Users.StoreGUID" +
                        "    when '00000000-0000-0000-0000-000000000000' then PosPatterns.StoreGUID" +
                        "    else Users.StoreGUID" +
                        "  end as StoreGUID, " +
                        " sum((PosItems.Qty + PosItems.BonusQty) * -1) as Qty";
                sql += " from PosItems" +
                        " inner join Pos on Pos.Guid = PosItems.ParentGUID" +
                        " inner join PosPatterns on PosPatterns.Guid = PosPatternsGUID" +
                        " inner join Users on Users.GUID = Pos.EditorGUID";
                sql += " where (IsExport = 0) and StateBill <> " + Integer.toString(3);
                sql += " group by PosItems.MaterialGUID, PosPatterns.StoreGUID, Users.StoreGUID ";
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String materialGUID = cur.getGuid("MaterialGUID");
                    String storeGUID = cur.getGuid("StoreGUID");
                    double qtyPos = cur.getDouble("Qty");

                    String sqlIns = " insert into StoresPos " +
                            " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                            " values " +
                            " (?, ?, ?, ?, ?) ";
                    ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(sqlIns);
                    stmt.bindGuid(1, ArbDbGlobal.newGuid());
                    stmt.bindGuid(2, materialGUID);
                    stmt.bindGuid(3, storeGUID);
                    stmt.bindDouble(4, qtyPos);
                    stmt.bindDateTime(5, ArbDbGlobal.getDateTimeNow());
                    stmt.executeInsert();
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * For each material with a non-zero last purchase cost, stores that cost as Last and
     * multiplies it by each unit factor for Last2 to Last5. For example, cost 2 with Unit2Fact 12
     * gives Last2 = 24. Materials whose cost is 0 keep their old values. All updates share one
     * transaction, and a failure is logged as DB252.
     */
    private void repairMaterialsCost() {
        ArbDbGlobal.con().transactionBegin();
        try {
            ArbDbCursor cur = null;
            try {
                String sql = " select GUID, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials ";
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String materialGUID = cur.getGuid("GUID");
                    double costLast = ArbDbMaterials.getCostLastPurchase(materialGUID, false, false, "", "");
                    if (costLast != 0) {
                        double unit2Fact = cur.getDouble("Unit2Fact");
                        double unit3Fact = cur.getDouble("Unit3Fact");
                        double unit4Fact = cur.getDouble("Unit4Fact");
                        double unit5Fact = cur.getDouble("Unit5Fact");
                        sql = " update Materials set" +
                                "   Last = " + Double.toString(costLast) +
                                " ,Last2 = " + Double.toString(costLast * unit2Fact) +
                                " ,Last3 = " + Double.toString(costLast * unit3Fact) +
                                " ,Last4 = " + Double.toString(costLast * unit4Fact) +
                                " ,Last5 = " + Double.toString(costLast * unit5Fact) +
                                " where GUID = '" + materialGUID + "'";
                        ArbDbGlobal.con().execSQL(sql);
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Static and run without a transaction of its own, so statements that succeed before a failure
     * stay applied. Entry bonds, bills and bonds with a NULL or all-zero currency get the default
     * currency GUID at rate 1.
     */
    public static void updateCurrency() {
        // Currency
        try {
            ArbDbGlobal.con().execute("update EntryBonds set " +
                    " CurrencyVal = 1," +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execute("update Bills set " +
                    " CurrencyVal = 1," +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execute("update Bonds set " +
                    " CurrencyVal = 1," +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            // A rate of 0 becomes 1 in each listed table, and rows that already have a non-zero
            // rate are left alone.
            ArbDbGlobal.con().execute("update Currency set CurrencyVal = 1 where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update Bills set CurrencyVal = 1 where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update Bonds set CurrencyVal = 1 where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update EntryBonds set CurrencyVal = 1 where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update EntryBondsItems set CurrencyVal = 1 where CurrencyVal = 0");
            // Entry bond lines without a currency inherit it from their header. Lines whose header
            // has the default currency at rate 1 are set in this single statement. The cursor
            // below handles the rest one row at a time, copying the header's CurrencyGUID and
            // CurrencyVal.
            ArbDbGlobal.con().execute("update EntryBondsItems set" +
                    "   CurrencyVal = 1" +
                    " ,CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'" +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' " +
                    " and ParentGUID in (select GUID from EntryBonds where CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' and CurrencyVal = 1) ");
            ArbDbCursor cur = ArbDbGlobal.con().rawQuery(
                    "select EntryBondsItems.GUID" +
                            ", EntryBonds.CurrencyGUID" +
                            ", EntryBonds.CurrencyVal" +
                            " from EntryBondsItems" +
                            " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " where Coalesce(EntryBondsItems.CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // A failure on one line is logged as DB251 and the loop moves on, so one bad row
                // does not stop the others.
                try {
                    String sql = "update EntryBondsItems set" +
                            "   CurrencyVal = " + cur.getStr("CurrencyVal") +
                            " , CurrencyGUID = '" + cur.getGuid("CurrencyGUID") + "'" +
                            " where GUID = '" + cur.getGuid("GUID") + "'";
                    ArbDbGlobal.con().execute(sql);
                } catch (Exception ex) {
                    ArbDbGlobal.addError("DB251", ex);
                }
                cur.moveToNext();
            }
            if (cur != null)
                cur.close();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /****************************************************************************************************************************
     * ********** Repair Misc
     ****************************************************************************************************************************/
    private boolean repairImagesTable(String tableName) {
        // Returns true when every row of tableName was visited. It returns false after the first
        // cursor error, which is logged as DB252, and rows already processed keep their repaired
        // images.
        try {
            ArbDbGlobal.addMes("repairImages: " + tableName);
            ArbDbCursor cur = null;
            try {
                String sql = "select GUID from " + tableName;
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String guid1 = cur.getGuid("GUID");
                    repairImages(guid1);
                    cur.moveToNext();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("DB252", e);
                return false;
            } finally {
                if (cur != null)
                    cur.close();
            }
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB252", e);
            return false;
        }
    }

    /**
     * Keeps one image, keyed by guid, in step across two stores. First, an external copy is saved
     * to system storage when no system copy exists, and an existing system copy is never
     * overwritten. The reverse copy runs only when external storage is writable and the app mode
     * is Account, Business1, Simplified or POS. Each loaded bitmap is freed after the check. An
     * error in either direction is logged as DB252 and does not stop the other.
     */
    public void repairImages(String guid) {
        try {
            // Copy Save External to Save System
            {
                Bitmap bitmap1 = ArbDbSdcard.loadImageExternal(guid);
                if (bitmap1 != null) {
                    Bitmap bitmap2 = ArbDbSdcard.loadImageSystem(guid, false);
                    if (bitmap2 == null)
                        ArbDbSdcard.saveImageSystem(bitmap1, guid);
                    else
                        ArbDbGlobal.freeBitmap(bitmap2);
                    ArbDbGlobal.freeBitmap(bitmap1);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB252", e);
        }
        // Nothing is copied outward when external storage cannot be written.
        if (!ArbDbSdcard.canWriteExternal())
            return;
        if ((ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) &&
                (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1) &&
                (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) &&
                (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS))
            return;
        // Copy Save System to Save External
        try {
            {
                Bitmap bitmap1 = ArbDbSdcard.loadImageSystem(guid, false);
                if (bitmap1 != null) {
                    Bitmap bitmap2 = ArbDbSdcard.loadImageExternal(guid);
                    if (bitmap2 == null)
                        ArbDbSdcard.saveImageExternal(bitmap1, guid);
                    else
                        ArbDbGlobal.freeBitmap(bitmap2);
                    ArbDbGlobal.freeBitmap(bitmap1);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Covers bill lines of patterns with IsCalVAT = 1 that have VAT but a VATCelsius of 0, from
     * bills that are not imports. It recomputes VAT from the line amount and the line's tax. When
     * the result matches the stored VAT, the tax's Price is written as VATCelsius. Lines that do
     * not match stay at 0, and all updates share one transaction.
     */
    public void updateVATCelsiusBill() {
        ArbDbGlobal.con().transactionBegin();
        ArbDbCursor cur = null;
        try {
            try {
                cur = ArbDbGlobal.con().rawQuery(
                        " select " +
                                "BillItems.GUID, " +
                                "Taxes.Type," +
                                "Taxes.Price," +
                                "BillItems.VAT," +
                                " BillItems.Price * BillItems.Qty / " +
                                "         Case BillItems.Unity" +
                                "                 When 4 then Materials.Unit5Fact" +
                                "                 When 3 then Materials.Unit4Fact" +
                                "                 When 2 then Materials.Unit3Fact" +
                                "                 When 1 then Materials.Unit2Fact" +
                                "                 else 1" +
                                "            end" +
                                "           + BillItems.Extra - BillItems.Disc as CalcPrice," +
                                " Taxes.Price as CalcRatio," +
                                " Taxes.Type as CalcType" +
                                "     from Bills" +
                                "     inner join BillItems on BillItems.ParentGUID = Bills.GUID " +
                                "      inner join Materials on BillItems.MaterialGUID = Materials.GUID " +
                                "      inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID" +
                                "     inner join Taxes on Taxes.GUID = BillItems.VatGUID" +
                                "     where (IsCalVAT = 1) and (VAT <> 0) and (VATCelsius = 0) and (Bills.IsImport = 0) ");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String billItemsGUID = cur.getGuid("GUID");
                    int valType = cur.getInt("Type");
                    double valPrice = cur.getDouble("Price");
                    double valVAT = cur.getDouble("VAT");
                    // calc
                    double valRatio = cur.getDouble("CalcRatio");
                    int valTypeCalc = cur.getInt("CalcType");
                    // CalcPrice is Price × Qty divided by the unit factor, plus Extra minus Disc.
                    // For example, Price 20, Qty 4 and Unity 2 with Unit3Fact 8, Extra 1 and Disc
                    // 2 give 20 × 4 / 8 + 1 - 2 = 9.
                    double valCalcPrice = cur.getDouble("CalcPrice");
                    double valVATCalc = ArbDbGlobal.getTax1(valCalcPrice, valRatio, valTypeCalc);
                    // Both values are multiplied by 100 before the difference goes to
                    // isBalanceZero, so the check works in hundredths. For example, a stored 1.35
                    // and a computed 1.35 give 135 - 135 = 0.
                    boolean isEq = ArbDbGlobal.isBalanceZero(valVATCalc * 100 - valVAT * 100);
                    if (isEq) {
                        // Type and Price come from the same Taxes row as CalcType and CalcRatio.
                        // For tax type 0 the rate is stored negated, so Price 15 gives VATCelsius
                        // -15.
                        if (valType == 0)
                            ArbDbGlobal.con().execSQL("update BillItems set VATCelsius = " + valPrice + " *-1 where GUID = '" + billItemsGUID + "'");
                        else
                            ArbDbGlobal.con().execSQL("update BillItems set VATCelsius = " + valPrice + " where GUID = '" + billItemsGUID + "'");
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Applies the same VATCelsius back-fill to POS lines of patterns with IsCalVAT = 1, with no
     * import filter.
     */
    public void updateVATCelsiusPos() {
        ArbDbGlobal.con().transactionBegin();
        ArbDbCursor cur = null;
        try {
            try {
                cur = ArbDbGlobal.con().rawQuery(
                        " select " +
                                "PosItems.GUID, " +
                                "Taxes.Type," +
                                "Taxes.Price," +
                                "PosItems.VAT," +
                                " PosItems.Price * PosItems.Qty / " +
                                "         Case PosItems.Unity" +
                                "                 When 4 then Materials.Unit5Fact" +
                                "                 When 3 then Materials.Unit4Fact" +
                                "                 When 2 then Materials.Unit3Fact" +
                                "                 When 1 then Materials.Unit2Fact" +
                                "                 else 1" +
                                "            end" +
                                "           + PosItems.Extra - PosItems.Disc as CalcPrice, " +
                                "Taxes.Price as CalcRatio," +
                                "Taxes.Type as CalcType" +
                                "    from Pos" +
                                "     inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                                "     inner join Materials on PosItems.MaterialGUID = Materials.GUID " +
                                "     inner join PosPatterns on PosPatterns.GUID = PosPatternsGUID" +
                                "    inner join Taxes on Taxes.GUID = PosItems.VatGUID" +
                                "    where (IsCalVAT = 1) and (VAT <> 0) and (VATCelsius = 0) ");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String posItemsGUID = cur.getGuid("GUID");
                    int valType = cur.getInt("Type");
                    double valPrice = cur.getDouble("Price");
                    double valVAT = cur.getDouble("VAT");
                    // calc
                    double valRatio = cur.getDouble("CalcRatio");
                    int valTypeCalc = cur.getInt("CalcType");
                    double valCalcPrice = cur.getDouble("CalcPrice");
                    double valVATCalc = ArbDbGlobal.getTax1(valCalcPrice, valRatio, valTypeCalc);
                    boolean isEq = ArbDbGlobal.isBalanceZero(valVATCalc * 100 - valVAT * 100);
                    if (isEq) {
                        if (valType == 0)
                            ArbDbGlobal.con().execSQL("update PosItems set VATCelsius = " + valPrice + " *-1 where GUID = '" + posItemsGUID + "'");
                        else
                            ArbDbGlobal.con().execSQL("update PosItems set VATCelsius = " + valPrice + " where GUID = '" + posItemsGUID + "'");
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Fills TotalFinal for bill lines that have a price but a TotalFinal of 0, one line at a time
     * and all in one transaction. A computed total of 0 leaves the line unchanged, so it is
     * selected again on the next run.
     */
    private void updateBillItemsTotalFinalRow() {
        ArbDbGlobal.con().transactionBegin();
        ArbDbCursor cur = null;
        try {
            try {
                cur = ArbDbGlobal.con().rawQuery(" select GUID from BillItems where TotalFinal = 0 and Price <> 0");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String guid = cur.getGuid("GUID");
                    double totalFinal = funBillItemsTotalFinalRow(guid);
                    if (totalFinal != 0) {
                        ArbDbGlobal.con().execSQL("update BillItems set TotalFinal = " + totalFinal + " where GUID = '" + guid + "'");
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Computes Price × Qty divided by the unit factor, plus Extra minus Disc, and adds VAT only
     * when it is positive. For example, Price 10, Qty 6 and Unity 1 with Unit2Fact 12, Extra 1,
     * Disc 0.5 and VAT 0.55 give 5 + 1 - 0.5 + 0.55 = 6.05. It returns 0 when the inner join finds
     * no line with its material, and on any error, which is logged as DB359.
     */
    private double funBillItemsTotalFinalRow(String billItemsGUID) {
        try {
            ArbDbCursor cur = null;
            String sql;
            sql = " select " +
                    " (" +
                    "     BillItems.Price * " +
                    "     BillItems.Qty " +
                    "       / " +
                    "     case BillItems.Unity" +
                    "           When 1 then Materials.Unit2Fact" +
                    "           When 2 then Materials.Unit3Fact" +
                    "           When 3 then Materials.Unit4Fact" +
                    "           When 4 then Materials.Unit5Fact" +
                    "           else 1" +
                    "       end" +
                    "     + BillItems.Extra - BillItems.Disc" +
                    " ) as Total, " +
                    " (BillItems.VAT) as VAT" +
                    "    from BillItems" +
                    "     inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
                    "    where BillItems.GUID = '" + billItemsGUID + "'";
            double retVal = 0;
            try {
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    retVal = cur.getDouble("Total");
                    double vat = cur.getDouble("VAT");
                    if (vat > 0)
                        retVal += vat;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            return retVal;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB359", e);
            return 0;
        }
    }

    /**
     * Applies the same back-fill to POS lines, but reads at most 10000 lines per run. Lines
     * updated with a non-zero total no longer match the filter, so later runs continue with the
     * rest.
     */
    private void updatePosItemsTotalFinalRow() {
        ArbDbGlobal.con().transactionBegin();
        ArbDbCursor cur = null;
        try {
            try {
                cur = ArbDbGlobal.con().rawQuery(" select GUID from PosItems where TotalFinal = 0 and Price <> 0 LIMIT 10000 ");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String guid = cur.getGuid("GUID");
                    double totalFinal = funPosItemsTotalFinalRow(guid);
                    if (totalFinal != 0) {
                        ArbDbGlobal.con().execSQL("update PosItems set TotalFinal = " + totalFinal + " where GUID = '" + guid + "'");
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            ArbDbGlobal.con().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.con().transactionRollback();
            ArbDbGlobal.addError("DB252", e);
        }
    }

    /**
     * Uses the same formula and the same positive-VAT rule as the bill-line version, reading from
     * PosItems. It returns 0 when no row is found or on error, which is logged as DB359.
     */
    private double funPosItemsTotalFinalRow(String posItemsGUID) {
        try {

            ArbDbCursor cur = null;
            String sql;
            sql = " select " +
                    " (" +
                    "     PosItems.Price * " +
                    "     PosItems.Qty " +
                    "       / " +
                    "     case PosItems.Unity" +
                    "           When 1 then Materials.Unit2Fact" +
                    "           When 2 then Materials.Unit3Fact" +
                    "           When 3 then Materials.Unit4Fact" +
                    "           When 4 then Materials.Unit5Fact" +
                    "           else 1" +
                    "       end" +
                    "     + PosItems.Extra - PosItems.Disc" +
                    " ) as Total" +
                    ", (PosItems.VAT) as VAT" +
                    "    from PosItems" +
                    "     inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                    "    where PosItems.GUID = '" + posItemsGUID + "'";
            double retVal = 0;
            try {
                cur = ArbDbGlobal.con().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    retVal = cur.getDouble("Total");
                    double vat = cur.getDouble("VAT");
                    if (vat > 0)
                        retVal += vat;
                }

            } finally {
                if (cur != null)
                    cur.close();
            }
            return retVal;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB359", e);
            return 0;
        }
    }

    private boolean updateBills0x0(String tableName) {
        return true;
    }
}
