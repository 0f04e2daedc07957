/*
 * Edits one row of the TransferPatterns table. Each record pairs a From side and a To side, and
 * each side has six default accounts, a default store and a bill pattern; the record also holds a
 * default price index and six option flags. startSetting wires the picker widgets before the base
 * card setup runs. getRecordFiled copies a cursor row into the widgets, addAndModifiedRowFiled
 * binds the widgets back into a statement, and isCheckBeforeAddModified decides whether saving may
 * go ahead. setStartFields and addAndModifiedRowFiled list the columns in the same order (From
 * block, To block, price, flags), and the two lists must stay aligned.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTransferPatterns   extends   ArbDbCardGeneral {

    /**
     * Twelve account pickers, one From and one To per role: bill, cash, bank, discount, extra and
     * tax. In startSetting only the From pickers get a caption TextView.
     */
    private  AccountsEdit editDefBillAccFrom,editDefCashAccFrom,editDefBankAccFrom,editDefDiscAccFrom,editDefExtraAccFrom,editDefTaxAccFrom,  editDefBillAccTo,editDefCashAccTo,editDefBankAccTo,editDefDiscAccTo,editDefExtraAccTo,editDefTaxAccTo;
    private   StoresEdit editDefStoreFrom, editDefStoreTo;
    private    BillsPatternsEdit editBillsPatternsFrom,editBillsPatternsTo;

    private CheckBox  checkAutoEntry   ,checkUnity  , checkPrice  , checkVAT,  checkCustomer ,checkNotes;
    private    PriceSpinner spinnerDefPrice;

    // <editor-fold defaultstate="collapsed" desc="General">

    @Override
    public  void loadCreate()  {setContentView(R.layout.card_patternstransfers);  startSetting();}
    /**
     * Sets the table, the delete list and the permission key, binds every widget, then calls
     * super.startSetting. The widget setup sits in its own try block, so a failure there is logged
     * and the base setup still runs.
     */
    @Override
    public   void startSetting(){
        try {
            String    titleText= Global.getLang(R.string.transfers_type);
            ((TextView)findViewById(R.id.textTitle)).setText(titleText);
           tableName="TransferPatterns";
            // The array has room for exactly the one entry registered next, so adding another
            // table means enlarging it first or the index will be out of bounds.
            deleteTable=new  ArbDbSearchActivity.DeleteTables[1];
           // Registers TransferOperation as entry 0 of the delete list, linked through its
           // TransferPatternsGUID column.
           addDeleteTable(0,"TransferOperation","TransferPatternsGUID");
            setAllowUser("bills_patterns");
            isOrderCard=true;

            editDefBillAccFrom= (AccountsEdit)findViewById(R.id.editDefBillAccFrom);
            // Each From picker gets the shared caption view for its role, while its To counterpart
            // is only executed against this card.
            editDefBillAccFrom .textViewID=(TextView)findViewById(R.id.textDefBillAcc);
            editDefBillAccFrom .execute(this);
            editDefBillAccTo= (AccountsEdit)findViewById(R.id.editDefBillAccTo);
            editDefBillAccTo .execute(this);


            editDefCashAccFrom= (AccountsEdit)findViewById(R.id.editDefCashAccFrom);
            editDefCashAccFrom .textViewID=(TextView)findViewById(R.id.textDefCashAcc);
            editDefCashAccFrom .execute(this);

            editDefCashAccTo= (AccountsEdit)findViewById(R.id.editDefCashAccTo);
            editDefCashAccTo .execute(this);

            editDefBankAccFrom= (AccountsEdit)findViewById(R.id.editDefBankAccFrom);
            editDefBankAccFrom .textViewID=(TextView)findViewById(R.id.textDefBankAcc);
            editDefBankAccFrom .execute(this);

            editDefBankAccTo= (AccountsEdit)findViewById(R.id.editDefBankAccTo);
            editDefBankAccTo .execute(this);

            editDefDiscAccFrom= (AccountsEdit)findViewById(R.id.editDefDiscAccFrom);
            editDefDiscAccFrom .textViewID=(TextView)findViewById(R.id.textDefDiscAcc);
            editDefDiscAccFrom .execute(this);

            editDefDiscAccTo= (AccountsEdit)findViewById(R.id.editDefDiscAccTo);
            editDefDiscAccTo .execute(this);


            editDefExtraAccFrom= (AccountsEdit)findViewById(R.id.editDefExtraAccFrom);
            editDefExtraAccFrom .textViewID=(TextView)findViewById(R.id.textDefExtraAcc);
            editDefExtraAccFrom .execute(this);

            editDefExtraAccTo= (AccountsEdit)findViewById(R.id.editDefExtraAccTo);
            editDefExtraAccTo .execute(this);


            editDefTaxAccFrom= (AccountsEdit)findViewById(R.id.editDefTaxAccFrom);
            editDefTaxAccFrom .textViewID=(TextView)findViewById(R.id.textDefTaxAcc);
            editDefTaxAccFrom.execute(this);


            editDefTaxAccTo= (AccountsEdit)findViewById(R.id.editDefTaxAccTo);
            editDefTaxAccTo.execute(this);


            // The stores follow the same pattern: only the From picker gets the textDefStore
            // caption.
            editDefStoreFrom=(StoresEdit)findViewById(R.id.editDefStoreFrom);
            editDefStoreFrom .textViewID=(TextView)findViewById(R.id.textDefStore);
            editDefStoreFrom.execute(this);

            editDefStoreTo=(StoresEdit)findViewById(R.id.editDefStoreTo);
            editDefStoreTo.execute(this);


            editBillsPatternsFrom=(BillsPatternsEdit)findViewById(R.id.editBillsPatternsFrom);
            editBillsPatternsFrom.execute(this);

            editBillsPatternsTo=(BillsPatternsEdit)findViewById(R.id.editBillsPatternsTo);
            editBillsPatternsTo.execute(this);

            spinnerDefPrice=(PriceSpinner)findViewById(R.id.spinnerDefPrice);
            spinnerDefPrice.execute(this,false);


            // The six checkboxes map one to one, in this order, onto the six Is* flag columns.
            checkAutoEntry=(CheckBox)findViewById(R.id.checkAutoEntry);
            checkUnity=(CheckBox)findViewById(R.id.checkUnity);
            checkPrice=(CheckBox)findViewById(R.id.checkPrice);
            checkVAT=(CheckBox)findViewById(R.id.checkVAT);
            checkCustomer=(CheckBox)findViewById(R.id.checkCustomer);
            checkNotes=(CheckBox)findViewById(R.id.checkNotes);

            isEnableRefreshData = true;
        }catch (Exception e){ Global.addError("Acc591",e);}


        // This call runs even if the block above threw, because that exception is caught and
        // logged under Acc591.
        super.startSetting();
        // Centering textOut and textIn happens only after the base setup and reuses the Acc591 log
        // code on failure.
        try {
            TextView textOut = (TextView) findViewById(R.id.textOut);
            TextView textIn = (TextView) findViewById(R.id.textIn);

            textOut.setGravity(Gravity.CENTER);
            textIn.setGravity(Gravity.CENTER);
        }catch(Exception e){Global.addError("Acc591",e);}

    } //startSetting
    // </editor-fold>



    @Override
    public void setStartFields() {
        // Declares 23 columns in the exact order addAndModifiedRowFiled binds them: eight From
        // GUIDs, eight To GUIDs, DefPrice, then six flags.
        addField("DefBillAccFromGUID",TTypeField.Guid);
        addField("DefCashAccFromGUID",TTypeField.Guid);
        addField("DefBankAccFromGUID",TTypeField.Guid);
        addField("DefDiscAccFromGUID",TTypeField.Guid);
        addField("DefExtraAccFromGUID",TTypeField.Guid);
        addField("DefTaxAccFromGUID",TTypeField.Guid);
        addField("DefStoreFromGUID",TTypeField.Guid);
        addField("PatternsFromGUID",TTypeField.Guid);

        addField("DefBillAccToGUID",TTypeField.Guid);
        addField("DefCashAccToGUID",TTypeField.Guid);
        addField("DefBankAccToGUID",TTypeField.Guid);
        addField("DefDiscAccToGUID",TTypeField.Guid);
        addField("DefExtraAccToGUID",TTypeField.Guid);
        addField("DefTaxAccToGUID",TTypeField.Guid);
        addField("DefStoreToGUID",TTypeField.Guid);
        addField("PatternsToGUID",TTypeField.Guid);

        // DefPrice holds the price spinner's position index: it is read back with setSelection and
        // written with getIndex.
        addField("DefPrice",TTypeField.Int);


        addField("IsAutoEntry",TTypeField.Boolean);
        addField("IsUnity",TTypeField.Boolean);
        addField("IsPrice",TTypeField.Boolean);
        addField("IsVAT",TTypeField.Boolean);
        addField("IsCustomer",TTypeField.Boolean);
        addField("IsNotes",TTypeField.Boolean);
    }


    /**
     * After the base clearRow, this method resets only the two pattern pickers and the customer
     * checkbox. Errors are logged as Acc172.
     */
    @Override  public void clearRow(boolean isAddNew){super.clearRow(isAddNew);
        try{

            editBillsPatternsFrom.clear();
            editBillsPatternsTo.clear();

            checkCustomer.setChecked(false);
        }catch (Exception e){ Global.addError("Acc172",e);}
    }
    /**
     * Reads each column by name, so the order here does not matter. If any read throws, the
     * widgets that follow keep their previous values and the error is logged as Acc171.
     */
    @Override public void getRecordFiled(ArbDbCursor cr){
        try{

            editDefBillAccFrom.setGUID(cr.getGuid("DefBillAccFromGUID"));
            editDefCashAccFrom.setGUID(cr.getGuid("DefCashAccFromGUID"));
            editDefBankAccFrom.setGUID(cr.getGuid("DefBankAccFromGUID"));
            editDefDiscAccFrom.setGUID(cr.getGuid("DefDiscAccFromGUID"));
            editDefExtraAccFrom.setGUID(cr.getGuid("DefExtraAccFromGUID"));
            editDefTaxAccFrom.setGUID(cr.getGuid("DefTaxAccFromGUID"));
            editDefStoreFrom.setGUID(cr.getGuid("DefStoreFromGUID"));
            editBillsPatternsFrom.setGUID(cr.getGuid("PatternsFromGUID"));

            editDefBillAccTo.setGUID(cr.getGuid("DefBillAccToGUID"));
            editDefCashAccTo.setGUID(cr.getGuid("DefCashAccToGUID"));
            editDefBankAccTo.setGUID(cr.getGuid("DefBankAccToGUID"));
            editDefDiscAccTo.setGUID(cr.getGuid("DefDiscAccToGUID"));
            editDefExtraAccTo.setGUID(cr.getGuid("DefExtraAccToGUID"));
            editDefTaxAccTo.setGUID(cr.getGuid("DefTaxAccToGUID"));
            editDefStoreTo.setGUID(cr.getGuid("DefStoreToGUID"));
            editBillsPatternsTo.setGUID(cr.getGuid("PatternsToGUID"));


            spinnerDefPrice.setSelection(cr.getInt("DefPrice"));



            checkAutoEntry.setChecked(cr.getBool("IsAutoEntry"));
            checkUnity.setChecked(cr.getBool("IsUnity"));
            checkPrice.setChecked(cr.getBool("IsPrice"));
            checkVAT.setChecked(cr.getBool("IsVAT"));
            checkCustomer.setChecked(cr.getBool("IsCustomer"));
            checkNotes.setChecked(cr.getBool("IsNotes"));
        }catch (Exception e){ Global.addError("Acc171",e);}
    }

    /**
     * Binds 23 values starting just after the incoming position. For example, called with 5 it
     * fills positions 6 through 28 and returns 28.
     */
    @Override  public int addAndModifiedRowFiled(ArbDbStatement stat,int  bindPosition){

        try{
            stat.bindGuid(++bindPosition, editDefBillAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefCashAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefBankAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefDiscAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefExtraAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefTaxAccFrom.getGUID() );
            stat.bindGuid(++bindPosition, editDefStoreFrom.getGUID() );
            stat.bindGuid(++bindPosition, editBillsPatternsFrom.getGUID() );

            stat.bindGuid(++bindPosition, editDefBillAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefCashAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefBankAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefDiscAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefExtraAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefTaxAccTo.getGUID() );
            stat.bindGuid(++bindPosition, editDefStoreTo.getGUID() );
            stat.bindGuid(++bindPosition, editBillsPatternsTo.getGUID() );

            // The int bound here is the spinner index, matching how getRecordFiled restores it
            // with setSelection.
            stat.bindInt(++bindPosition, spinnerDefPrice.getIndex());
            stat.bindBool(++bindPosition, checkAutoEntry.isChecked());
            stat.bindBool(++bindPosition, checkUnity.isChecked());
            stat.bindBool(++bindPosition, checkPrice.isChecked());
            stat.bindBool(++bindPosition, checkVAT.isChecked());
            stat.bindBool(++bindPosition, checkCustomer.isChecked());
            stat.bindBool(++bindPosition, checkNotes.isChecked());


        }catch (Exception e){ Global.addError("Acc174",e);}
        // If an exception interrupts the binding, the returned position counts only the values
        // bound before it, which leaves the statement short.
        return bindPosition;
    } //addAndModifiedRowFiled
             /**
              * The base check runs first. After it, both pattern pickers must hold a GUID other
              * than the all-zero one. When auto entry is ticked, the From bill and From cash
              * accounts must also be set. An exception is logged as Acc206 and the method returns
              * true.
              */
             @Override public boolean isCheckBeforeAddModified(){ if (!super.isCheckBeforeAddModified()) return false;


                 try {
                     if  (editBillsPatternsFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                         Global.showMes(R.string.meg_check_bill);
                         return false;
                     }
                     if  (editBillsPatternsTo.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                         Global.showMes(R.string.meg_check_bill);
                         return false;
                     }

                     // Example: auto entry is ticked and a bill account is chosen, but the From
                     // cash picker holds the all-zero GUID, so the cash account message is shown
                     // and the method returns false. The To accounts are not checked here.
                     if(checkAutoEntry.isChecked()) {

                         if (editDefBillAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                             Global.showMes(R.string.meg_check_materials_account);
                             return false;
                         }

                         if (editDefCashAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                             Global.showMes(R.string.meg_check_cash_account);
                             return false;
                         }

                     }
                 }catch (Exception e){ Global.addError("Acc206",e);}
                 return true; }





}
