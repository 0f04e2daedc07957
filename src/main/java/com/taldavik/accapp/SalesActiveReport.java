/*
 * Builds the activation report from the activates table. startReport binds a bill-number editor, a
 * customer editor and four check boxes, and closes the screen with a settings message when
 * ActivationOptions.conExport is null. reloadColumn declares 22 columns whose names match the
 * aliases of both SELECT statements in clickOK. clickOK reads the filters, sets column visibility
 * for grouped or detailed mode, builds the SQL and passes it, with a second query and a title, to
 * SalesActivePreview through Intent extras. getCustomerAll supplies a quoted list of every
 * customer GUID when the customer editor returns the all-zero GUID.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;

//*************************************************
public class SalesActiveReport extends GeneralReport
{
   /**
    * Bill number filter; clickOK compares a nonzero value with Reference as decimal text.
    */
   private ArbDbBarcodeEdit editBillNum;
   /**
    * Customer filter: its GUID feeds the CustomerGUID IN clause, and its name, when not empty, is
    * appended to the preview title.
    */
   private CustomersEdit editCustomers;

   /**
    * Unchecked, rows are grouped and counted into Qty. Checked, one row is listed per activation.
    */
   private CheckBox checkDetailsBill;
   /**
    * Adds the Key1, IsBlock and Bills conditions and hides the State column in both modes.
    */
   private CheckBox checkFullOnly;
   /**
    * When checked, only rows whose Reference is empty are kept.
    */
   private CheckBox checkUndocumented;
   private CheckBox checkIsBlock;

   //*********************
   public SalesActiveReport()
   {
   }

   //*********************
   @Override
   public int getTitleID()
   {
      return R.string.activation_report;
   }

   //*********************
   @Override
   public int getLayoutID()
   {
      optionSaveGUID = "activation_report";

      return R.layout.sales_active_report;
   }

   //*********************
   @Override
   public void startReport(View view)
   {
      // The base class starts first. Each editor is then looked up in the same view and attached
      // to this activity with execute.
      super.startReport(view);

      editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
      editBillNum.execute(this);

      editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
      editCustomers.execute(this);

      checkDetailsBill  = (CheckBox) view.findViewById(R.id.checkDetailsBill);
      checkFullOnly     = (CheckBox) view.findViewById(R.id.checkFullOnly);
      checkUndocumented = (CheckBox) view.findViewById(R.id.checkUndocumented);
      checkIsBlock      = (CheckBox) view.findViewById(R.id.checkIsBlock);

      // A null export connection ends the screen right after setup, through errorSettingClose.
      if (ActivationOptions.conExport == null)
         errorSettingClose();
   }

   //***************************************
   @Override
   public void errorSettingClose()
   {
      // Any exception from showing the message or from finish is logged under Acc866 and does not
      // propagate.
      try
      {
         Global.showMes(R.string.mes_please_check_the_settings);

         this.finish();
      }
      catch (Exception e)
      {
         Global.addError("Acc866", e);
      }
   }

   //*********************
   @Override
   public void reloadColumn()
   {
      super.reloadColumn();

      // 22 equals the columns added below: 16 named columns, five added with addColumnGuid, and
      // DateKey.
      this.startColumn(22);
      // getColumn looks columns up by these names, and each name matches an alias in both queries
      // in clickOK.
      this.addColumnStr(1.5, "Customer" , R.string.customer) ;
      this.addColumnStr(1.0, "ID" , R.string.number) ;
      this.addColumnDate(1.0, "Date", R.string.acc_date).isView = false;
      this.addColumnDate(1.0, "Modify"   , R.string.last_updated).isView = false;
      this.addColumnDate(1.0, "Version"  , R.string.version).isView = false;
      this.addColumnStr(1.0, "Reference", R.string.bill_number);
      this.addColumnStr(1.5, "Name" , R.string.acc_name).isView = false;
      this.addColumnStr(1.0, "Qty"  , R.string.qty).isView = false;
      this.addColumnStr(1.0, "System", R.string.system);
      this.addColumnStr(2.5, "Type"  , R.string.acc_type);
      this.addColumnStr(1.0, "State" , R.string.active);
      this.addColumnStr(1.0, "User"  , R.string.user).isView = false;
      this.addColumnStr(1.0, "Phone" , R.string.phone).isView = false;
      this.addColumnStr(1.0, "Email" , R.string.email).isView = false;
      this.addColumnStr(1.0, "Notes", R.string.notes).isView = false;
      this.addColumnStr(1.0, "Country", R.string.country).isView = false;
      // These five are added with addColumnGuid rather than as text columns. Both queries select
      // AppID, Bills, CustomerGUID and IsBlock as real fields.
      this.addColumnGuid("AppID");
      this.addColumnGuid("Bills");
      this.addColumnGuid("CustomerGUID");
      this.addColumnGuid("UserGUID");
      this.addColumnGuid("IsBlock");
      this.addColumnDate(1.0, "DateKey", R.string.activate_date).isView = false;
   }

   //*********************
   @Override
   public void clickOK(boolean isLatin, String barcode)
   {
      String customerGUID = this.editCustomers.getGUID();
      customerGUID.equals("00000000-0000-0000-0000-000000000000");

      super.clickOK(isLatin, barcode);

      try
      {
         String startDate     = this.editStartDate.getDate();
         String endDate       = this.editEndDate.getDateEnd();
         boolean isDetailsBill = this.checkDetailsBill.isChecked();
         boolean isFullOnly    = this.checkFullOnly.isChecked();
         boolean isUndocumented = this.checkUndocumented.isChecked();
         boolean isBlock = this.checkIsBlock.isChecked();
         int    numberBill     = this.editBillNum.getInt();
         String userGUID       = this.editUsers.getGUID();

         String sql;
         String sql2 = "";

         // Grouped mode hides the per-activation columns, which the grouped query returns as empty
         // strings, and shows Qty, the count per group.
         if (!isDetailsBill)
         {
            this.getColumn("State").isView = ! isFullOnly;
            this.getColumn("ID").isView = false;
            this.getColumn("Date").isView = false;
            this.getColumn("Name").isView = false;
            this.getColumn("Qty").isView = true;
            this.getColumn("Modify").isView = false;
            this.getColumn("Version").isView = false;
            this.getColumn("Phone").isView = false;
            this.getColumn("Email").isView = false;
            this.getColumn("Notes").isView = false;
            this.getColumn("Country").isView = false;
            this.getColumn("DateKey").isView = false;

            // The changed visibility is pushed to ReportPreview before the preview activity
            // starts.
            ReportPreview.setColumn(this.colReport);
         }
         else
         {
            // Detailed mode hides Qty, because the detailed query fixes it at 1 for every row.
            this.getColumn("State").isView = ! isFullOnly;
            this.getColumn("Qty").isView = false;
            ReportPreview.setColumn(this.colReport);
         }

         // For the all-zero GUID, the IN list becomes every customer from getCustomerAll, and an
         // empty or all-zero result stops with a message and no preview. Any other GUID is wrapped
         // in quotes, so both cases fit the IN clause below.
         if (customerGUID.equals("00000000-0000-0000-0000-000000000000"))
         {
            customerGUID = this.getCustomerAll();

            if (customerGUID.equals("00000000-0000-0000-0000-000000000000") || customerGUID.equals(""))
            {
               Global.showMes(R.string.meg_check_customer);
               return;
            }
         }
         else
            customerGUID = "'" + customerGUID + "'";

         // Grouped query: count(*) gives Qty for each AppID, Bills, Reference, CustomerGUID and
         // IsBlock group. Constant empty strings keep the column list aligned with reloadColumn.
         if (!isDetailsBill)
         {
            sql = " select '' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version"
            + ", Reference, '' as Name, count(*) as Qty, '' as System, '' as Type, '' as State"
            + ", '' as User, '' as Phone, '' as Email, '' as Notes, '' as Country, AppID, Bills, CustomerGUID, '' as UserGUID, IsBlock, '' as DateKey "
            + " from activates ";
         }
         else
         {
            // Detailed query: one row per activation, with Qty fixed at 1 and the table's Customer
            // field shown under the Name alias.
            sql = " select '' as Customer, ID, Date, Modify, Version, Reference, Customer as Name, 1 as Qty, '' as System, '' as Type"
            + ", '' as State, '' as User, Phone, Email, Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey "
            + " from activates ";
         }

         // customerGUID is already quoted here, e.g. 'G1', 'G2' from getCustomerAll or 'G1' for a
         // single customer.
         sql += " where CustomerGUID in (" + customerGUID + ") ";

         if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            sql += " and UserGUID = '" + userGUID + "' ";

         if (isUndocumented)
            sql += " and Reference = '' ";

         // The number is compared as text, so 125 becomes Reference = '125'.
         if (numberBill != 0)
            sql += " and Reference = '" + Integer.toString(numberBill) +"'";

         // This condition is added in every mode, so rows with IsBlockFull other than 0 never
         // appear.
         sql += " and (IsBlockFull = 0) ";

         // Full-only keeps rows with a nonempty Key1 and IsBlock 0 whose Bills value is like
         // 'full_%' or equals one of the listed names.
         if (isFullOnly)
            sql += " and (Key1 <> '') and (IsBlock = 0) and (Bills like 'full_%' or Bills = 'full' or Bills = 'pos' or Bills = 'acc' or Bills = 'accpos' or Bills = 'server') ";

         // The GROUP BY list equals the non-aggregated real fields of the grouped query.
         if (!isDetailsBill)
            sql += " group by AppID, Bills, Reference, CustomerGUID, IsBlock ";

         // Detailed mode adds ID as the last sort key, ordering the rows inside each CustomerGUID,
         // Reference, AppID, Bills run.
         if (!isDetailsBill)
            sql += " order by CustomerGUID, Reference, AppID, Bills ";
         else
            sql += " order by CustomerGUID, Reference, AppID, Bills, ID ";

         Intent intentEdit = new Intent(this, SalesActivePreview.class);

         // The title gets ": " and the customer name only when the editor returns a name.
         if (this.editCustomers.getName().equals(""))
            intentEdit.putExtra("title", Global.getLang(R.string.activation_report));
         else
            intentEdit.putExtra("title", Global.getLang(R.string.activation_report) + ": " + this.editCustomers.getName());

         intentEdit.putExtra("date", Global.getDateReport(startDate, endDate));
         intentEdit.putExtra("currency" , "");
         intentEdit.putExtra("sql" , sql);

         // Passed unchanged as sql2. It selects Number and GUID of the bills that have one fixed
         // BillsPatternsGUID.
         sql2 = " select Number, GUID from Bills where BillsPatternsGUID = '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2' ";
         intentEdit.putExtra("sql2" , sql2);

         // Sent so the preview receives the mode that chose the query shape.
         intentEdit.putExtra("isDetailsBill" , isDetailsBill);

         this.startActivity(intentEdit);
      }
      catch (Exception e)
      {
         // A failure while building the query or starting the preview is logged as Acc307, and no
         // preview opens.
         Global.addError("Acc307", e);
      }
   }
   //***************************************************
   private String getCustomerAll()
   {
      // Returns a comma-separated list of quoted GUIDs, e.g. 'G1', 'G2'. It stays empty when
      // Customers has no rows or the query throws.
      String result = "";
      ArbDbCursor cursor = null;

      try
      {
         String sql;

         sql = "select GUID from Customers";

         cursor = Global.conSync().rawQuery(sql);
         cursor.moveToFirst();

         while (!cursor.isAfterLast())
         {
           String GUID = cursor.getGuid("GUID");

           // The separator goes before every GUID except the first.
           if (!result.equals(""))
             result += ", ";

           result += "'" + GUID + "'";

           cursor.moveToNext();
         }
      }
      catch (Exception e)
      {
         Global.addError("Acc027", e);
      }
      finally
      {
        // close has its own try, so a close failure is logged under the same code and the
        // collected list is still returned.
        try
        {
          if (cursor != null)
            cursor.close();
        }
        catch (Exception e)
        {
          Global.addError("Acc027", e);
        }
      }

      return result;
   }
}
//*************************************************
