/*
 * Builds the bills report and its deleted-bills variant. The Intent extra "type", read in
 * getTitleID, picks the title and the IsRecycleBin filter, with 1 meaning deleted bills.
 * startReport binds editors for bill number, customer, cost center, payment type and store, plus a
 * daily check box, and loads a bills-pattern option list. reloadColumn declares 22 columns whose
 * names match the query aliases. clickOK reads the filters and builds either a per-bill query or a
 * per-day summary. A scanned barcode replaces the filters with a single-GUID condition. The SQL
 * and the amount-column visibility flags are then sent to SalesBillPreview.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

//*************************************************
public class SalesBillReport extends GeneralReport
{
   /**
    * Bill number filter, matched against both Number and NumberRegester.
    */
   private ArbDbBarcodeEdit editBillNum;
   private CustomersEdit editCustomers;
   /**
    * Cost center filter. Its GUID is expanded through Global.getParentCost before it is used in
    * the query.
    */
   private CostEdit editCost;
   /**
    * Payment filter: index 0 adds no condition, and higher indexes map to a PayType one lower.
    */
   private PaymentSpinner spinnerPayment;
   /**
    * Asks for the per-day summary, which clickOK overrides whenever the VAT column is visible.
    */
   private CheckBox checkShowDaily;

   /**
    * Store filter, expanded through Global.getParentStore in clickOK.
    */
   private StoresEdit editStores;

   /**
    * 1 selects the deleted-bills report. Any other value gives the ordinary report. It is only set
    * in getTitleID, so clickOK sees 0 unless getTitleID has run.
    */
   private int typeApp = 0;

   //*********************
   public SalesBillReport()
   {
   }

   //*********************
   @Override
   public int getTitleID()
   {
      // Bundle.getInt returns 0 for a missing "type" key, which gives the ordinary bills report.
      Bundle extras = this.getIntent().getExtras();

      this.typeApp = extras.getInt("type");

      if (this.typeApp == 1)
        return R.string.deleted_bills_report;
      else
        return R.string.bills_report;
   }

   //*********************
   @Override
   public int getLayoutID()
   {
      optionSaveGUID = "sales_bill_report";

      return R.layout.sales_bill_report;
   }

   //*********************
   @Override
   public void startReport(View view)
   {
      // The base class starts first. Every editor below comes from the same view and is attached
      // to this activity with execute.
      super.startReport(view);

      editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
      editBillNum.execute(this);

      editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
      editCustomers.execute(this);

      editCost = (CostEdit) view.findViewById(R.id.editCost);
      editCost.execute(this);

      spinnerPayment = (PaymentSpinner) view.findViewById(R.id.spinnerPayment);
      spinnerPayment.execute(this, true, true);

      editStores = (StoresEdit) view.findViewById(R.id.editStores);
      editStores.execute(this);

      checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
      
      // The cost layout is shown only when Setting.isPartCost() is true. reloadColumn makes the
      // same test for CostName.
      if (Setting.isPartCost())
         view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

      // The option list holds patterns with IsView 1 and IsNotPostWarehouses 0, named in the
      // current language field. clickOK reads the selection back through getOption.
      String sql = " select GUID, " +  Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 and IsNotPostWarehouses = 0 ";

      // Simplified mode narrows the list to Type 1 patterns plus Type 2 patterns numbered 3 or 4.
      if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
        sql +=  " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";

      sql += " order by Type, Ord, " +  Global.getFieldName();;

      this.startOption(Global.conSync(), sql, R.string.bills_patterns);
   }

   //*********************
   @Override
   public void reloadColumn()
   {
      super.reloadColumn();

      // 22 matches the columns added below: CostName and BillGUID are added in every case.
      this.startColumn(22);
      this.addColumnStr(1.0, "Number" , R.string.number) ;
      this.addColumnStr(1.0, "NumRegester", R.string.reference_number).isView = false;
      this.addColumnDate(2.0, "Date", R.string.acc_date);
      this.addColumnTime(2.0, "ModifiedDate", R.string.time).isView = false;
      this.addColumnStr(1.5, "TypeBill", R.string.type_bill);
      this.addColumnStr(2.0, "CustomerName", R.string.customer);
      this.addColumnPrice(1.0, "Total", R.string.total).isView = false;
      this.addColumnPrice(1.0, "Disc", R.string.discount).isView = false;
      this.addColumnPrice(1.0, "Extra", R.string.acc_extra).isView = false;
      this.addColumnPrice(1.0, "Tax", R.string.tax).isView = false;
      this.addColumnPrice(1.0, "VAT", R.string.vat).isView = false;
      this.addColumnPrice(1.0, "TotalFinal", R.string.total_final).isView = false;
      this.addColumnPrice(1.0, "PayCash", R.string.cash_payment).isView = false;
      this.addColumnPrice(1.0, "PayBank", R.string.bank_payment).isView = false;
      this.addColumnPrice(1.0, "TotalNet", R.string.net);
      this.addColumnStr(1.0, "Notes", R.string.notes).isView = false;
      this.addColumnStr(1.0, "PayType", R.string.payment);
      this.addColumnGuid("IsInput");
      this.addColumnStr(1.0, "StoreName", R.string.store).isView = false;
      // CostName is added in every case, so getColumn("CostName") in clickOK always finds it. It
      // is a text column only when cost centers are enabled.
      if (Setting.isPartCost())
         this.addColumnStr(1.0, "CostName", R.string.cost_center).isView = false;
      else
         this.addColumnGuid("CostName");

      this.addColumnStr(1.0, "UserName", R.string.user).isView = false;
      this.addColumnGuid("BillGUID");
   }

   //*********************
   @Override
   public void clickOK(boolean isLatin, String barcode)
   {
      super.clickOK(isLatin, barcode);

      try
      {
         boolean isDaily          = this.checkShowDaily.isChecked();
         int    typeBill        = this.spinnerPayment.getIndex();
         String storeGUID       = this.editStores.getReportGUID();

         // A visible VAT column forces per-bill mode, since only the per-bill query computes VAT
         // from BillItems. The daily query returns 0.
         boolean isVisibleVAT = getColumn("VAT").isView;

         if (isVisibleVAT)
           isDaily = false;

         // Daily mode hides per-bill columns, which the daily query returns as empty strings, and
         // pushes the new visibility to ReportPreview.
         if (isDaily)
         {
            this.getColumn("Number").isView = false;
            this.getColumn("CustomerName").isView = false;
            this.getColumn("ModifiedDate").isView = false;
            this.getColumn("Notes").isView = false;
            this.getColumn("PayType").isView = false;
            this.getColumn("CostName").isView = false;
            this.getColumn("UserName").isView = false;

            ReportPreview.setColumn(this.colReport);
         }

         String field = Global.getFieldName();

         // With isLatin, every name column in the query reads the Latin-name field.
         if (isLatin)
           field = Global.getFieldLatinName();

         int    numberBill     = this.editBillNum.getInt();
         String startDate      = this.editStartDate.getDate();
         String endDate        = this.editEndDate.getDateEnd();
         String customersGUID  = this.editCustomers.getGUID();
         String costGUID       = this.editCost.getReportGUID();
         String userGUID       = this.editUsers.getGUID();

         // Becomes ": Name" for the title suffix, or stays empty when the customer GUID is
         // all-zero or the name is empty.
         String txtCustomers = "";

         if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
            txtCustomers = this.editCustomers.getName();

         if (!txtCustomers.equals(""))
           txtCustomers = ": " + txtCustomers;

         String sql;

         if (isDaily)
         {
            // Daily query: amounts are summed per date and pattern, and Coalesce turns null
            // amounts into 0 before summing. Constant columns keep the alias list equal to the
            // per-bill query.
            sql = " select "
                  + " '' as Number, '' as NumRegester, Bills.Date"
                  + ", '' as ModifiedDate, '' as CustomerName "
                  + ", BillsPatterns." + field + " as TypeBill "
                  + "," + " sum(Coalesce(Bills.Total, 0)) as Total"
                  + ", sum(Coalesce(Bills.Disc, 0)) as Disc"
                  + ", sum(Coalesce(Bills.Extra, 0)) as Extra"
                  + ", sum(Coalesce(Bills.Tax, 0)) as Tax"
                  + ", sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal"
                  + ", sum(Coalesce(Bills.PayCash, 0)) as PayCash"
                  + ", sum(Coalesce(Bills.PayBank, 0)) as PayBank"
                  + ", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet"
                  + ", '' as Notes, '' as PayType"
                  + ", BillsPatterns.IsInput as IsInput"
                  + ", '' as StoreName"
                  + ", '' as CostName"
                  + ", '' as UserName"
                  + ", '00000000-0000-0000-0000-000000000000' as BillGUID"
                  + ", 0 as VAT "
                  + " from Bills "
                  + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                  + " inner join Stores on Stores.Guid = Bills.StoreGUID "
                  + " left join Customers on Customers.Guid = Bills.CustGUID "
                  + " left join Users on Users.Guid = Bills.UserGUID ";
         }
         else
         {
            // Per-bill query. PayType codes 1 to 3 map to localized names from Const.itemsPayment,
            // and any other code maps to entry 0.
            sql = " select Bills.Number, Bills.NumberRegester as NumRegester, Bills.Date"
               + ", Bills.ModifiedDate,  Coalesce(Customers." + field + ", '') as CustomerName "
               + ", BillsPatterns." + field + " as TypeBill "
               + "," + " Coalesce(Bills.Total, 0) as Total"
               + ", Coalesce(Bills.Disc, 0) as Disc"
               + ", Coalesce(Bills.Extra, 0) as Extra"
               + ", Coalesce(Bills.Tax, 0) as Tax"
               + ", Coalesce(Bills.TotalFinal, 0) as TotalFinal"
               + ", Coalesce(Bills.PayCash, 0) as PayCash"
               + ", Coalesce(Bills.PayBank, 0) as PayBank"
               + ", Coalesce(Bills.TotalNet, 0) as TotalNet"
               + ", Bills.Notes"
               + ", Case Bills.PayType "
               + "    When 1 then '" + getLang(Const.itemsPayment[1]) + "'"
               + "    When 2 then '" + getLang(Const.itemsPayment[2]) + "'"
               + "    When 3 then '" + getLang(Const.itemsPayment[3]) + "'"
               + "    else '" + getLang(Const.itemsPayment[0]) + "'"
               + "  end as PayType"
               + ", BillsPatterns.IsInput as IsInput"
               + ", Stores." + field + " as StoreName"
               + ", Coalesce(Cost." + field + " ,'') as CostName"
               + ", Coalesce(Users." + field + ", '') as UserName"
               + ", Bills.GUID as BillGUID";

            // The VAT subquery sums BillItems.VAT over the bill's items, but only when the VAT
            // column is visible.
            if (isVisibleVAT)
              sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
            else
              sql += ", 0 as VAT ";

            // Inner joins drop bills with no matching pattern or store. Customer, user and cost
            // are left joins, so missing names become ''.
            sql += " from Bills "
               + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
               + " inner join Stores on Stores.Guid = Bills.StoreGUID "
               + " left join Customers on Customers.Guid = Bills.CustGUID "
               + " left join Users on Users.Guid = Bills.UserGUID "
               + " left join Cost on Cost.GUID = Bills.CostGUID ";
         }

         String sqlWhere = "";

         // The date range includes both ends. endDate comes from getDateEnd.
         sqlWhere +=  " where Bills.Date >= '" + startDate + "' ";
         sqlWhere +=  " and Bills.Date <= '" + endDate + "'";

         // Keeps posted bills, plus bills with IsPosted -1 whose pattern has IsAutoWarehouses 1.
         sqlWhere += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";

         // typeApp 1 lists only recycle-bin bills. Any other value excludes them.
         if (this.typeApp == 1)
           sqlWhere += " and (Bills.IsRecycleBin = 1) ";
         else
           sqlWhere += " and (Bills.IsRecycleBin = 0) ";

         if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
            sqlWhere += " and Bills.CustGUID = '" + customersGUID + "' ";

         if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
         {
            // The string returned by Global.getParentCost is inserted as-is between the IN
            // parentheses.
            String guidAll = Global.getParentCost(costGUID);
            sqlWhere += " and (Bills.CostGUID in (" + guidAll + ")) ";
         }

         // The index is shifted down by one, e.g. spinner index 2 selects PayType 1.
         if (typeBill > 0)
         {
            typeBill--;
            sqlWhere += " and Bills.PayType = " + Integer.toString(typeBill);
         }

         if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            sqlWhere += " and Bills.UserGUID = '" + userGUID + "' ";

         // 57 gives Number = 57 or NumberRegester = '57'.
         if (numberBill != 0)
            sqlWhere += " and (Bills.Number = " + Integer.toString(numberBill) + " or Bills.NumberRegester = '" + Integer.toString(numberBill) +"')";

         if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
         {
            // Same expansion as the cost filter, using the list from Global.getParentStore.
            String guidAll = Global.getParentStore(storeGUID);
            sqlWhere += " and (Bills.StoreGUID in (" + guidAll + ")) ";
         }

         // A scanned barcode selects a single bill by its GUID
         if (!barcode.equals(""))
         {
            // This condition replaces every other filter, including the date range, posting,
            // recycle-bin state and pattern option. Doubling quotes keeps the barcode a single SQL
            // string literal.
            sqlWhere = " where Bills.GUID = '" + barcode.replace("'", "''") + "'";
            sql += sqlWhere ;
         }
         else
         {
            sql += sqlWhere ;

            // An empty pattern selection adds no pattern condition.
            String billsPatternsGUID = this.getOption();

            if (!billsPatternsGUID.equals(""))
            {
               sql += " and BillsPatternsGUID in (" + billsPatternsGUID + ")";
            }
         }

         // The GROUP BY fields equal the non-aggregated real fields of the daily query.
         if (isDaily)
            sql += " group by Bills.Date , BillsPatterns.IsInput, BillsPatterns." + field;

         if (isDaily)
            sql += " order by Bills.Date , BillsPatterns." + field;
         else
            sql += " order by Bills.Number, Bills.Date, BillsPatterns." + field;

         Intent intentEdit = new Intent(this, SalesBillPreview.class);

         // The deleted report keeps its own title. Otherwise the sales_preview string is used.
         // Both get the customer suffix.
         if (this.typeApp == 1)
           intentEdit.putExtra("title", this.getLang(R.string.deleted_bills_report) + txtCustomers);
         else
           intentEdit.putExtra("title", this.getLang(R.string.sales_preview) + txtCustomers);

         intentEdit.putExtra("date", Global.getDateReport(startDate, endDate));
         intentEdit.putExtra("currency" , "");
         intentEdit.putExtra("sql" , sql);
         // Each amount column's visibility is sent to the preview. VAT uses the value read before
         // daily mode was decided.
         intentEdit.putExtra("isShowTotal" , this.getColumn("Total").isView);
         intentEdit.putExtra("isShowDisc" , this.getColumn("Disc").isView);
         intentEdit.putExtra("isShowExtra" , this.getColumn("Extra").isView);
         intentEdit.putExtra("isShowTax" , this.getColumn("Tax").isView);
         intentEdit.putExtra("isShowVAT" , isVisibleVAT);
         intentEdit.putExtra("isShowTotalFinal" , this.getColumn("TotalFinal").isView);
         intentEdit.putExtra("isShowPayCash" , this.getColumn("PayCash").isView);
         intentEdit.putExtra("isShowPayBank" , this.getColumn("PayBank").isView);
         intentEdit.putExtra("isShowTotalNet" , this.getColumn("TotalNet").isView);

         this.startActivity(intentEdit);
      }
      catch (Exception e)
      {
         // A failure while building the query or starting the preview is logged as Acc307, and no
         // preview opens.
         Global.addError("Acc307", e);
      }
   }
}
//*************************************************
