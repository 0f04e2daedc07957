/*
 * Edits one row of the Hosts table: a waiter record linking a user and a POS pattern, with a
 * password, a phone number and seven permission flags. startSetting wires the widgets and then
 * runs the base setup. getRecordFiled fills the widgets from a cursor and decrypts the password on
 * the way in. addAndModifiedRowFiled binds the widgets back in the column order declared by
 * setStartFields and encrypts the password. isCheckBeforeAddModified requires both a user and a
 * pattern before saving.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

 public class CardWaiters  extends  ArbDbCardGeneral {

    private UsersEdit editUsers;
    private   PosPatternsEdit    editPatterns;
     private    ArbDBEditText editPassword,editPhone;
     private CheckBox  checkIsClose  ,checkIsPrint  ,checkIsEdit,checkIsSetting,checkIsDelivery,checkIsPayment,checkViewPos;



     @Override
      public  void loadCreate()  {setContentView(R.layout.card_waiters);  startSetting();}
    @Override
     public   void startSetting(){
        try {
            titleText= Global.getLang(R.string.card_waiters);
            tableName="Hosts";
            setAllowUser("card_waiters");
            // Sized for the two entries registered at indexes 0 and 1 (Parts and Pos). A third
            // table needs a larger array.
            deleteTable=new  ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0,"Parts");
            addDeleteTable(1,"Pos");


            editPassword=(ArbDBEditText)findViewById(R.id.editPassword);
            // Combines the text class with the password variation, so typed characters are masked
            // in the field.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    |InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editUsers= (UsersEdit)findViewById(R.id.editUsers);
            editUsers .textViewID=(TextView)findViewById(R.id.textUsers);
            editUsers .execute(this);
            editPatterns=(PosPatternsEdit) findViewById(R.id.editPatterns);
            editPatterns.execute(this);

            editPhone=(ArbDBEditText)findViewById(R.id.editPhone);

            checkIsClose=(CheckBox)findViewById(R.id.checkIsClose);
            checkIsPrint=(CheckBox)findViewById(R.id.checkIsPrint);
            checkIsEdit=(CheckBox)findViewById(R.id.checkIsEdit);
            checkIsSetting=(CheckBox)findViewById(R.id.checkIsSetting);
            checkIsDelivery=(CheckBox)findViewById(R.id.checkIsDelivery);
            checkIsPayment=(CheckBox)findViewById(R.id.checkIsPayment);
            checkViewPos=(CheckBox)findViewById(R.id.checkViewPos);


            isEnableRefreshData = true;
         }catch (Exception e){ Global.addError("Acc181",e);}


        super.startSetting();
    } //startSetting
    /**
     * Declares 11 columns in the order addAndModifiedRowFiled binds them: password, user GUID,
     * pattern GUID, phone, then the seven flags.
     */
    @Override public  void setStartFields(){
       addField("Password",TTypeField.String);
        addField("UserBillGUID",TTypeField.Guid);
        addField("PosPatternsGUID",TTypeField.Guid);
        addField("Phone",TTypeField.String);

        addField("IsClose",TTypeField.Boolean);
        addField("IsPrint",TTypeField.Boolean);
        addField("IsEdit",TTypeField.Boolean);
        addField("IsSetting",TTypeField.Boolean);
        addField("IsDelivery",TTypeField.Boolean);
        addField("IsPayment",TTypeField.Boolean);
        addField("IsViewPos",TTypeField.Boolean);

    }


    @Override  public void clearRow(boolean isAddNew){super.clearRow(isAddNew);
        try{
            editPassword.setText("");
            editPhone.setText("");

            checkIsClose.setChecked(false);
            checkIsPrint.setChecked(false);
            checkIsEdit.setChecked(false);
            // A cleared row starts with Setting ticked while the other six flags start unticked.
            checkIsSetting.setChecked(true);
            checkIsDelivery.setChecked(false);
            checkIsPayment.setChecked(false);
            checkViewPos.setChecked(false);
        }catch (Exception e){ Global.addError("Acc183",e);}
    }
    @Override public void getRecordFiled(ArbDbCursor cr){
        try{
            // The stored password is run through Global.decrypt, which pairs with the
            // Global.encrypt used when saving. Changing one side requires changing the other.
            editPassword.setText(Global.decrypt(cr.getStr("Password")));

            editUsers.setGUID(cr.getGuid("UserBillGUID"));
            editPatterns.setGUID(cr.getGuid("PosPatternsGUID"));
            editPhone.setText(cr.getStr("Phone"));

            checkIsClose.setChecked(cr.getBool("IsClose"));
            checkIsPrint.setChecked(cr.getBool("IsPrint"));
            checkIsEdit.setChecked(cr.getBool("IsEdit"));
            checkIsSetting.setChecked(cr.getBool("IsSetting"));
            checkIsDelivery.setChecked(cr.getBool("IsDelivery"));
            checkIsPayment.setChecked(cr.getBool("IsPayment"));
            checkViewPos.setChecked(cr.getBool("IsViewPos"));
         }catch (Exception e){ Global.addError("Acc1048",e);}
     }

     /**
      * Binds 11 values after the incoming position. For example, called with 3 it fills positions
      * 4 through 14 and returns 14.
      */
     @Override  public int addAndModifiedRowFiled(ArbDbStatement stat,int  bindPosition){

        try{
            // The typed password is trimmed before encryption and the result is trimmed again, so
            // leading or trailing spaces are not saved.
            stat.bindStr(++bindPosition, Global.encrypt(editPassword.getStr().trim()).trim());
            stat.bindGuid(++bindPosition, editUsers.getGUID() );
            stat.bindGuid(++bindPosition, editPatterns.getGUID() );
            stat.bindStr(++bindPosition, editPhone.getStr());

            stat.bindBool(++bindPosition, checkIsClose.isChecked());
            stat.bindBool(++bindPosition, checkIsPrint.isChecked());
            stat.bindBool(++bindPosition, checkIsEdit.isChecked());
            stat.bindBool(++bindPosition, checkIsSetting.isChecked());
            stat.bindBool(++bindPosition, checkIsDelivery.isChecked());
            stat.bindBool(++bindPosition, checkIsPayment.isChecked());
            stat.bindBool(++bindPosition, checkViewPos.isChecked());

        }catch (Exception e){ Global.addError("Acc580",e);}
        return bindPosition;
    } //addAndModifiedRowFiled
    /**
     * Refuses to save when the user picker or the pattern picker holds the all-zero GUID, showing
     * the matching message. An exception is logged as Acc850 and the method returns true.
     */
    @Override public boolean isCheckBeforeAddModified(){
        try {
            if(editUsers.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                Global.showMes(R.string.meg_check_user);
                return false;}

            if(editPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")){ Global.showMes(R.string.meg_check_pattern);return false;}

        }catch (Exception e){ Global.addError("Acc850",e);}
        return true;}


    }
