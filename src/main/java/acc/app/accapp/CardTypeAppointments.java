package acc.app.accapp;

import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import com.taldavik.account.R;

/**
 * Has no columns of its own: only the title, table name and display flags are set before the base
 * setup.
 */
public class CardTypeAppointments extends BaseCardActivity {
    @Override
    public final void startSetting() {
        String myCardTitle = getLang(R.string.types_appointments);
        ((TextView) findViewById(R.id.textTitle)).setText(myCardTitle);
        tableName = "TypeApp";
        setCardName("card_type_appointments", false, false);
        showLatinName = true;
        showNotes = true;

        super.startSetting();
    }
}
