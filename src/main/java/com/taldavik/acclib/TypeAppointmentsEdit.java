/*
 * Search-edit control for appointment types, backed by the TypeApp table. execute sets the table
 * and name fields and loads through Global.con. openCard limits the CardTypeAppointments screen,
 * and getCardText gives its caption. No box adapter is overridden, so the inherited getBoxAdapter
 * applies.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTypeAppointments;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class TypeAppointmentsEdit extends ArbDbSearchEdit {

    //**************************************************************************************************************
    public TypeAppointmentsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TypeAppointmentsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeAppointmentsEdit(Context context) {
        super(context);
    }

    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
        tableName = "TypeApp";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        // No orderField or whereField is set here, so rows are not filtered on IsView by this
        // code. Loading uses Global.con rather than the sync connection.
        execute(a, Global.con(), 0);
    }

    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null for sync apps, in Distribution mode, or without view rights on
        // card_type_appointments; otherwise it returns CardTypeAppointments.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_type_appointments"))
                return null;
            else
                return CardTypeAppointments.class;
        else
            return null;
    }

    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.types_appointments);
    }

    //**************************************************************************************************************
    //**************************************************************************************************************
}
