package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import com.taldavik.account.R;

public class CardShifts extends BaseCardActivity {
    @Override
    public final void initLayout() {
        // All three flags are cleared before super.initLayout() runs, so the base layout step
        // already sees them as false.
        showCode = false;

        showLatinName = false;
        showNotes = false;
        super.initLayout();
    }

    @Override public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getLangText(R.string.work_shift_card));
        tableName = "Shifts";
        setCardName("card_work_shift", false, false);
        super.startSetting();
    }
}
