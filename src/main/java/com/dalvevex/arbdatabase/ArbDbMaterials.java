/*
 * Computes a material's cost price or selling price from bill history and from the material and
 * price tables, using SQL text built per call. getCost is the entry point: it picks one cost
 * method, or getPrice, from an index. The cost queries read only input bill lines that affect cost
 * price, whose bills are posted (or auto-warehouse bills with IsPosted -1) and not in the recycle
 * bin. Several methods fall back to getCostLastPurchase, which in turn falls back to the
 * Materials.Last column. Each failure is logged through ArbDbGlobal.addError with a code and
 * turned into a zero, empty or default return value.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Stateless holder with no fields, so every method can be called independently and in any order.
 */
public class ArbDbMaterials {

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Dispatches on indexCostPrice: 0 and 4 go to getCostMaximum, 1 to getCostMiddle, 2 to
     * getCostLastPurchase, 3 to getCostLastPurchaseDeductions, and 5 and 6 to getCostAverage.
     * Values 7 to 13 read list prices through getPrice with price index 1 to 7 and unity 0, so the
     * base-unit price is returned. For example, 9 becomes getPrice(..., 3, dateTo, true, 0). The
     * price branches use only dateTo, not dateFrom.
     */
    public static double getCost(String matGUID, int indexCostPrice, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        try {
            if (indexCostPrice == 0) {
                return ArbDbMaterials.getCostMaximum(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 1) {
                return ArbDbMaterials.getCostMiddle(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 2) {
                return ArbDbMaterials.getCostLastPurchase(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 3) {
                return ArbDbMaterials.getCostLastPurchaseDeductions(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 4) {
                return ArbDbMaterials.getCostMaximum(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 5) {
                return ArbDbMaterials.getCostAverage(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 6) {
                return ArbDbMaterials.getCostAverage(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            } else if (indexCostPrice == 7) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 1, dateTo, true, 0);
            } else if (indexCostPrice == 8) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 2, dateTo, true, 0);
            } else if (indexCostPrice == 9) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 3, dateTo, true, 0);
            } else if (indexCostPrice == 10) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 4, dateTo, true, 0);
            } else if (indexCostPrice == 11) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 5, dateTo, true, 0);
            } else if (indexCostPrice == 12) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 6, dateTo, true, 0);
            } else if (indexCostPrice == 13) {
                return ArbDbMaterials.getPrice(matGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 1.0, 7, dateTo, true, 0);
            } else {
                // Any other index, including negative values, is treated like index 2.
                return ArbDbMaterials.getCostLastPurchase(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            }
        } catch (Exception ex) {
            // The cost methods handle their own failures, so this catch mainly covers exceptions
            // raised while dispatching. In either case the caller receives 0.0.
            ArbDbGlobal.addError("DB288", ex);
        }
        return 0.0;
    }

    /**
     * Reads up to five unit prices for one material in a single query, then picks one of them by
     * unity. The column family comes from ArbDbGlobal.getPriceField(indexPrice). If no row matches
     * or the query fails, every price stays 0.0, so 0.0 is returned.
     */
    public static double getPrice(String matGUID, String branchGUID, String storeGUID, String costCenterGUID, double curVal, int indexPrice, String dateTo, boolean isIncludeTax, int unity) {
        String desc = "";
        String fields;
        String fieldPrice = ArbDbGlobal.getPriceField(indexPrice);
        // A field name of "0" selects literal zeros for all five prices. Any other name F selects
        // the columns F, F2, F3, F4 and F5 as Price1 to Price5, so those columns must exist in
        // Materials.
        if (fieldPrice.equals("0")) {
            fields = " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                    + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
        } else {
            fields = " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                    + fieldPrice + " as Price1, "
                    + fieldPrice + "2 as Price2, "
                    + fieldPrice + "3 as Price3, "
                    + fieldPrice + "4 as Price4, "
                    + fieldPrice + "5 as Price5 ";
        }
        String sqlAll = fields + " from Materials ";
        String sql;

        sql = sqlAll;
        sql += " where GUID = '" + escapeSql(matGUID) + "' ";

        double rPrice1 = 0.0;
        double rPrice2 = 0.0;
        double rPrice3 = 0.0;
        double rPrice4 = 0.0;
        double rPrice5 = 0.0;

        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.conSync().rawQuery(sql);
            // If no material row is found, the cursor is already past the end, the block is
            // skipped and all prices stay zero.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                rPrice1 = cur.getDouble("Price1");
                rPrice2 = cur.getDouble("Price2");
                rPrice3 = cur.getDouble("Price3");
                rPrice4 = cur.getDouble("Price4");
                rPrice5 = cur.getDouble("Price5");

                double factor1 = cur.getDouble("Unit2Fact");
                double factor2 = cur.getDouble("Unit3Fact");
                double factor3 = cur.getDouble("Unit4Fact");
                double factor4 = cur.getDouble("Unit5Fact");
                ArbDbGlobal.addMes("priceField: " + fieldPrice);
                // The name is compared case-insensitively. For this field the stored prices are
                // replaced: Price1 becomes the last purchase cost with no date bound (desc is
                // empty), and each higher unit price scales it by its unit factor. For example, a
                // cost of 2.5 with Unit2Fact 12 gives Price2 = 30.
                if (fieldPrice.toUpperCase().equals("LAST")) {
                    rPrice1 = ArbDbMaterials.getCostLastPurchase(matGUID, false, false, desc, desc);
                    rPrice2 = rPrice1 * factor1;
                    rPrice3 = rPrice1 * factor2;
                    rPrice4 = rPrice1 * factor3;
                    rPrice5 = rPrice1 * factor4;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB287", ex);
        } finally {
            if (cur != null) {
                // A failure while closing is ignored, so it cannot replace the prices already
                // read.
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }

        // Unity 1 to 4 selects Price2 to Price5. Unity 0 and any other value return the base price
        // Price1.
        if (unity == 1) {
            return rPrice2;
        } else if (unity == 2) {
            return rPrice3;
        } else if (unity == 3) {
            return rPrice4;
        } else if (unity == 4) {
            return rPrice5;
        } else {
            return rPrice1;
        }
    }

    /**
     * Returns the highest per-base-unit purchase amount among the matching bill lines within the
     * optional date range. The VAT for that line may be added, depending on the flags. It returns
     * 0.0 when no line matches or the query fails.
     */
    public static double getCostMaximum(String matGUID, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        try {
            double cost = 0.0;
            double vat = 0.0;

            String cmd = "";
            // Amount is the line price divided by the factor of the line's unit, plus the line's
            // net extra per quantity. For example, price 24 on unity 1 with Unit2Fact 12, extra
            // 10, disc 4 and qty 3 gives 24/12 + 6/3 = 4. VAT is also taken per quantity.
            cmd += " select (BillItems.VAT / BillItems.Qty) as VAT, "
                    + "Max(  BillItems.Price "
                    + " /  Case BillItems.Unity "
                    + "    When 1 then Materials.Unit2Fact "
                    + "    When 2 then Materials.Unit3Fact "
                    + "    When 3 then Materials.Unit4Fact "
                    + "    When 4 then Materials.Unit5Fact "
                    + "    else 1 "
                    + " end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty) "
                    + " ) as Amount "
                    + " from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where BillItems.MaterialGUID = '" + escapeSql(matGUID) + "' "
                    + " and (BillItems.Qty <> 0) "
                    + " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)  "
                    + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))  "
                    + " and (Bills.IsRecycleBin = 0) ";

            // Both date bounds are inclusive string comparisons on Bills.Date. An empty argument
            // leaves that side open.
            if (!dateFrom.equals("")) {
                cmd += " and (Bills.Date >= '" + escapeSql(dateFrom) + "') ";
            }
            if (!dateTo.equals("")) {
                cmd += " and (Bills.Date <= '" + escapeSql(dateTo) + "') ";
            }
            // Grouping by VAT and Qty yields one maximum per distinct pair; the highest comes first
            // and only that row is read.
            cmd += " group by BillItems.VAT, BillItems.Qty ";
            cmd += " order by Amount DESC ";

            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con().rawQuery(cmd);
                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    cost = cursor.getDouble("Amount");
                    // VAT is applied only when amortization is excluded and the cost is positive.
                    // Positive VAT is added only when tax is included, and negative VAT is added
                    // only when tax is excluded. For example, cost 10 with VAT 1.5 gives 11.5 only
                    // if isIncludeTax is true; with VAT -1.5 it gives 8.5 only if isIncludeTax is
                    // false.
                    if (!isIncludeAmortization) {
                        vat = cursor.getDouble("VAT");
                        if (cost > 0 && vat > 0 && isIncludeTax) {
                            cost += vat;
                        }
                        if (cost > 0 && vat < 0 && !isIncludeTax) {
                            cost += vat;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return cost;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB285", ex);
        }
        return 0.0;
    }

    /**
     * Returns the per-base-unit amount of the latest matching purchase line up to dateTo, adjusted
     * for VAT by the same rule as getCostMaximum. When no line matches, it returns the material's
     * stored Last value instead.
     */
    public static double getCostLastPurchase(String matGUID, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        double cost = 0.0;
        double vat = 0.0;

        try {

            String cmd = "";
            // MSSQL limits the result with TOP 1 after select. Other dialects get LIMIT 1 appended
            // after the order by clause.
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " select ";
                cmd += " top 1 ";
            } else {
                cmd += " select ";
            }
            cmd += " (BillItems.VAT / BillItems.Qty) as VAT,"
                    + " BillItems.Price "
                    + " /  Case BillItems.Unity "
                    + "    When 1 then Materials.Unit2Fact "
                    + "    When 2 then Materials.Unit3Fact "
                    + "    When 3 then Materials.Unit4Fact "
                    + "    When 4 then Materials.Unit5Fact "
                    + "    else 1 "
                    + " end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty) "
                    + " as Amount "
                    + " from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where (BillItems.MaterialGUID = '" + escapeSql(matGUID) + "') "
                    + " and (BillItems.Qty <> 0) "
                    + " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)  "
                    + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))  "
                    + " and (Bills.IsRecycleBin = 0) ";

            // Only the upper date bound is applied here, so the latest purchase on or before
            // dateTo wins.
            if (!dateTo.equals("")) {
                cmd += " and (Bills.Date <= '" + escapeSql(dateTo) + "') ";
            }
            // The newest date comes first, and among bills on the same date the higher bill number
            // wins.
            cmd += " order by Bills.Date DESC, Bills.Number DESC ";
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " LIMIT 1 ";
            }

            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con().rawQuery(cmd);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cost = cursor.getDouble("Amount");
                    if (!isIncludeAmortization) {
                        vat = cursor.getDouble("VAT");
                        if (cost > 0 && vat > 0 && isIncludeTax) {
                            cost += vat;
                        }
                        if (cost > 0 && vat < 0 && !isIncludeTax) {
                            cost += vat;
                        }
                    }
                } else {
                    // The fallback reads Materials.Last through conSync() with default 0.0. It
                    // receives no VAT adjustment.
                    cost = ArbDbGlobal.conSync().getValueDouble("Materials", "Last", "GUID = '" + escapeSql(matGUID) + "'", 0.0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return cost;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB284", ex);
        }
        return 0.0;
    }

    /**
     * Takes the same latest purchase line as getCostLastPurchase, then scales its cost by the
     * ratio of the bill's TotalNet to its Total. This spreads bill-level deductions onto the item.
     * With no matching line, cost and billTotal stay 0, so 0.0 is returned and there is no
     * fallback to Materials.Last.
     */
    public static double getCostLastPurchaseDeductions(String matGUID, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        double cost = 0.0;
        double vat = 0.0;
        double billTotal = 0;
        double billTotalNet = 0;
        double ratioDeduction = 0;

        try {

            String cmd = "";
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " select ";
                cmd += " top 1 ";
            } else {
                cmd += " select ";
            }
            cmd += " (BillItems.VAT / BillItems.Qty) as VAT, "
                    + " BillItems.Price "
                    + " /  Case BillItems.Unity "
                    + "    When 1 then Materials.Unit2Fact "
                    + "    When 2 then Materials.Unit3Fact "
                    + "    When 3 then Materials.Unit4Fact "
                    + "    When 4 then Materials.Unit5Fact "
                    + "    else 1 "
                    + " end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty) "
                    + " as Amount, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet "
                    + " from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where BillItems.MaterialGUID = '" + escapeSql(matGUID) + "' "
                    + " and (BillItems.Qty <> 0) "
                    + " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)  "
                    + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))  "
                    + " and (Bills.IsRecycleBin = 0) ";

            if (!dateTo.equals("")) {
                cmd += " and (Bills.Date <= '" + escapeSql(dateTo) + "') ";
            }
            cmd += " order by Bills.Date DESC, Bills.Number DESC ";
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " LIMIT 1 ";
            }

            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con().rawQuery(cmd);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cost = cursor.getDouble("Amount");
                    billTotal = cursor.getDouble("BillTotal");
                    billTotalNet = cursor.getDouble("BillTotalNet");
                    if (!isIncludeAmortization) {
                        vat = cursor.getDouble("VAT");
                        if (cost > 0 && vat > 0 && isIncludeTax) {
                            cost += vat;
                        }
                        if (cost > 0 && vat < 0 && !isIncludeTax) {
                            cost += vat;
                        }
                    }
                }
                // For example, cost 10 on a bill with Total 200 and TotalNet 180 gives a ratio of
                // 90, so the cost becomes 9. A zero Total skips the scaling and keeps the unscaled
                // cost.
                if (billTotal != 0) {
                    ratioDeduction = (billTotalNet * 100) / billTotal;
                    cost = (cost * ratioDeduction) / 100;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return cost;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB280", ex);
        }
        return 0.0;
    }

    /**
     * Computes a quantity-weighted mean purchase cost over all matching lines in the optional date
     * range. All matching lines are summed in one aggregate row, and the summed VAT is applied by
     * the shared rule before dividing by the summed quantity.
     */
    public static double getCostMiddle(String matGUID, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        try {
            double cost = 0.0;
            double qty = 0.0;

            String cmd = "";
            cmd += " select "
                    + " sum(BillItems.VAT) as VAT, "
                    + " sum(BillItems.Qty + BillItems.BonusQty) as Qty, "
                    + " sum( ";
            // Each line contributes its full net value converted by its unit factor, and bonus
            // quantity is counted in Qty but not in the value. For example, lines of 2 x 10 and 3
            // x 12 in unity 0 with 1 bonus give Amount 56 and Qty 6.
            cmd += " (BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc) ";
            cmd += " /"
                    + "Case BillItems.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end "
                    + " ) as Amount "
                    + " from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where BillItems.MaterialGUID = '" + escapeSql(matGUID) + "' "
                    + " and (BillItems.Qty <> 0) "
                    + " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)  "
                    + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))  "
                    + " and (Bills.IsRecycleBin = 0) ";
            if (!dateFrom.equals("")) {
                cmd += " and (Bills.Date >= '" + escapeSql(dateFrom) + "') ";
            }
            if (!dateTo.equals("")) {
                cmd += " and (Bills.Date <= '" + escapeSql(dateTo) + "') ";
            }

            double vat = 0.0;
            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con().rawQuery(cmd);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cost = cursor.getDouble("Amount");
                    if (!isIncludeAmortization) {
                        vat = cursor.getDouble("VAT");
                        if (cost > 0 && vat > 0 && isIncludeTax) {
                            cost += vat;
                        }
                        if (cost > 0 && vat < 0 && !isIncludeTax) {
                            cost += vat;
                        }
                    }
                    qty = cursor.getDouble("Qty");
                    // A zero total quantity would make the division meaningless, so the last
                    // purchase cost is returned instead. Otherwise, in the example above, 56 / 6
                    // gives about 9.33.
                    if (qty == 0) {
                        return ArbDbMaterials.getCostLastPurchase(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
                    } else {
                        return cost / qty;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB286", ex);
        }
        return 0.0;
    }

    /**
     * Replays every posted, non-recycled line of the material in date and number order to build a
     * moving weighted average cost in prevCost. The running stock quantity is kept in prevQty. If
     * the final average is zero, the result falls back to getCostLastPurchase, and a failure
     * returns 0.0.
     */
    public static double getCostAverage(String matGUID, boolean isIncludeTax, boolean isIncludeAmortization, String dateFrom, String dateTo) {
        double price = 0.0;
        double cost = 0.0;
        double prevCost = 0.0;
        double prevQty = 0.0;

        String cmd = "";
        // A zero unit factor is replaced by 1 in every divisor, avoiding division by zero. In the
        // Qty expression, however, the quantity is divided and then multiplied by the factor, so a
        // zero factor yields Qty 0. For example, unity 1 with Unit2Fact 0 gives Qty/1 * 0 = 0, and
        // such a row adds nothing. dateFrom is always applied as a lower bound, while dateTo is
        // optional.
        cmd += " select  "
                + " (BillItems.Price)"
                + "            /"
                + "   case BillItems.Unity   "
                + "     when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end   "
                + "     when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end   "
                + "     when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end   "
                + "     when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end "
                + "  else 1 "
                + "  end as Price "
                + " , "
                + " case BillItems.Unity   "
                + "     when 1 then (BillItems.Qty) / case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end   "
                + "     when 2 then (BillItems.Qty) / case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end   "
                + "     when 3 then (BillItems.Qty) / case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end   "
                + "     when 4 then (BillItems.Qty) / case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end   "
                + " else (BillItems.Qty) "
                + " end  "
                + " *  "
                + " case BillItems.Unity   "
                + "     when 1 then Materials.Unit2Fact   "
                + "     when 2 then Materials.Unit3Fact   "
                + "     when 3 then Materials.Unit4Fact   "
                + "     when 4 then Materials.Unit5Fact "
                + " else 1 "
                + " end as Qty "
                + "     , BillItems.Extra "
                + "     , BillItems.Disc "
                + "     , BillItems.VAT "
                + "     , (Bills.Total) as TotalBill "
                + "     , (Bills.Disc) as TotalDisc "
                + "     , (Bills.Extra) as TotalExtra "
                + "     , IsInput "
                + "     , BillType "
                + "     , IsAffectCostPrice "
                + "     from Bills "
                + "     inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                + "     inner join Materials on BillItems.MaterialGUID = Materials.GUID "
                + "     INNER JOIN BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID "
                + "     where (Bills.Date >= '" + escapeSql(dateFrom) + "'" + ("".equals(dateTo) ? "" : " and Bills.Date <= '" + escapeSql(dateTo) + "'") + ") "
                + "     and (MaterialGUID = '" + escapeSql(matGUID) + "') "
                + "     and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) "
                + "     and (Bills.IsRecycleBin = 0) "
                + "     order by Bills.Date, Bills.Number ";

        double qty = 0.0;
        double vat = 0.0;
        double total = 0.0;
        double extra = 0.0;
        double disc = 0.0;
        double itemDisc = 0.0;
        double itemExtra = 0.0;
        boolean isInput = true;
        boolean isAffectCostPrice = false;
        double givenQty = 0.0;

        int billType = 0;

        ArbDbCursor cursor = null;
        try {
            cursor = ArbDbGlobal.con().rawQuery(cmd);
            cursor.moveToFirst();
            // Every row is read, including outputs and bill types that do not adjust the cost,
            // because each one still moves the running quantity.
            while (!cursor.isAfterLast()) {
                billType = cursor.getInt("BillType");
                price = cursor.getDouble("Price");
                qty = cursor.getDouble("Qty");
                itemExtra = cursor.getDouble("Extra");
                itemDisc = cursor.getDouble("Disc");
                vat = cursor.getDouble("VAT");
                isInput = cursor.getBool("IsInput");
                total = cursor.getDouble("TotalBill");
                extra = cursor.getDouble("TotalExtra");
                disc = cursor.getDouble("TotalDisc");
                isAffectCostPrice = cursor.getBool("IsAffectCostPrice");
                // Only bill types 0, 4 and 2 with a nonzero quantity compute a unit cost. It is
                // the price plus the line's extra, minus the line's discount, plus optional
                // positive VAT, all spread over the quantity.
                if ((billType == 0 || billType == 4 || billType == 2) && qty != 0) {
                    cost = price;

                    if (itemExtra != 0) {
                        cost += itemExtra / qty;
                    }
                    if (itemDisc != 0) {
                        cost -= itemDisc / qty;
                    }
                    if (!isIncludeAmortization) {
                        if (vat > 0 && cost > 0 && isIncludeTax) {
                            cost += vat / qty;
                        }
                    }
                    //invoice Extra
                    if (extra != 0 && total != 0) {
                        // The bill-level extra is shared in proportion to the line's value, which
                        // reduces to price * extra / total. For example, price 10 on a bill with
                        // Total 200 and Extra 20 adds 1.
                        cost += ((price * qty * extra) / total / qty);
                    }
                    //invoice Disc
                    if (disc != 0 && total != 0) {
                        cost -= ((price * qty * disc) / total / qty);
                    }

                    // prevCost holds the running weighted average cost
                    if (isAffectCostPrice) {
                        // For types 0 and 4 the new cost is blended with the stock on hand. For
                        // example, prevCost 8 over 10 units plus 5 units at 11 gives (80 + 55) /
                        // 15 = 9. When prevQty is zero or negative, the average restarts at the
                        // new cost.
                        if ((billType == 0 || billType == 4) && qty != 0) {
                            if (prevQty > 0) {
                                prevCost = ((prevCost * prevQty) + (cost * qty)) / (qty + prevQty);
                            } else {
                                prevCost = cost;
                            }
                        } else if (billType == 2) {
                            // For type 2, the line's value is taken out of the stock value. For
                            // example, prevCost 9 over 15 units minus 5 units at 11 gives (135 -
                            // 55) / 10 = 8. If the remaining quantity is zero, prevCost is left
                            // unchanged.
                            if (prevQty > 0) {
                                givenQty = prevQty - qty;
                                if (givenQty != 0) {
                                    prevCost = ((prevCost * prevQty) - (cost * qty)) / givenQty;
                                }
                            }
                        }
                    }
                }

                // The sign comes from IsInput, not from the bill type. Outputs reduce the running
                // quantity that the next average uses.
                if (!isInput) {
                    qty = qty * -1;
                }
                prevQty = prevQty + qty;
                cursor.moveToNext();
            }

            // A zero average, for example when no row adjusted the cost, falls back to the last
            // purchase cost.
            if (prevCost != 0) {
                return prevCost;
            } else {
                return ArbDbMaterials.getCostLastPurchase(matGUID, isIncludeTax, isIncludeAmortization, dateFrom, dateTo);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB287", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return 0.0;
    }

    /**
     * Returns the price from the highest-numbered sale line of the material that affects customer
     * price, for the exact unity given. The price is not converted by unit factor. The default is
     * 0.0 when no line matches, and 0 is also returned on failure.
     */
    public static double getLastCustSales(String matGUID, int unity, String custGUID) {
        try {
            String cmd = "";
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " select ";
                cmd += " top 1 ";
            } else {
                cmd += " select ";
            }
            cmd += "  BillItems.Price as Price "
                    + " from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where BillItems.MaterialGUID = '" + escapeSql(matGUID) + "' "
                    + " and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1)  "
                    + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))  "
                    + " and (Bills.IsRecycleBin = 0) "
                    + " and (BillItems.Unity = " + Integer.toString(unity) + ") ";
            // A custGUID other than the fixed GUID constant limits the search to that customer's
            // bills. With the constant, all customers are searched.
            if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                cmd += " and (Bills.CustGUID = '" + escapeSql(custGUID) + "') ";
            }
            // Ordering uses only the bill number, not the date.
            cmd += " order by Bills.Number DESC ";
            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " LIMIT 1 ";
            }
            return ArbDbGlobal.con().getDoubleSQL(cmd, "Price", 0.0);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB279", ex);
        }
        return 0;
    }

    /**
     * Looks up the price stored for the current user's branch (ArbDbUser.customize.branchGUID),
     * for the given price list and material. defPrice is returned on failure and is also passed as
     * the default for getDoubleSQL.
     */
    public static double getPriceBranch(String matGUID, int priceID, int unityID, double defPrice) {
        try {
            String cmd = "";
            if (ArbDbGlobal.conSync().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " select ";
                cmd += " top 1 ";
            } else {
                cmd += " select ";
            }
            // The unity is written into the SQL as a number literal, so the case picks a column
            // per call. For example, unityID 2 reads PriceUnit3, and any value outside 1 to 4
            // reads PriceUnit1.
            cmd += " case " + Integer.toString(unityID)
                    + "   When 1 then PriceUnit2 "
                    + "   When 2 then PriceUnit3 "
                    + "   When 3 then PriceUnit4 "
                    + "   When 4 then PriceUnit5 "
                    + "   else PriceUnit1"
                    + " end as Price "
                    + " from PriceBranch "
                    + " where PriceBranch.PriceID = " + Integer.toString(priceID)
                    + " and PriceBranch.BranchGUID = '" + escapeSql(ArbDbUser.customize.branchGUID) + "'"
                    + " and PriceBranch.MaterialGUID = '" + escapeSql(matGUID) + "'";
            if (ArbDbGlobal.conSync().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                cmd += " LIMIT 1 ";
            }
            return ArbDbGlobal.conSync().getDoubleSQL(cmd, "Price", defPrice);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB278", ex);
        }
        return defPrice;
    }

    /**
     * Resolves a barcode registered in BarcodeMat to the barcode the linked material stores for
     * that entry's default unit. It returns "" when the barcode is unknown or the lookup fails.
     */
    public static String funGetBarcodeMat(String barcode) {
        try {
            // A null DefUnit is coalesced to -1, which, like any value outside 0 to 4, yields an
            // empty barcode rather than a null.
            String cmd = "select "
                    + "  case Coalesce(BarcodeMat.DefUnit, -1) "
                    + "   when 0 then Materials.Barcode "
                    + "   when 1 then Materials.Barcode2 "
                    + "   when 2 then Materials.Barcode3 "
                    + "   when 3 then Materials.Barcode4 "
                    + "   when 4 then Materials.Barcode5 "
                    + "   else '' "
                    + "  end as Barcode "
                    + " from BarcodeMat "
                    + "  inner join Materials on Materials.GUID = BarcodeMat.MaterialGUID "
                    + " where BarcodeMat.Barcode = '" + escapeSql(barcode) + "'";
            return ArbDbGlobal.conSync().getValueSQL(cmd, "Barcode", "");
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB278", ex);
        }
        return "";
    }
}
