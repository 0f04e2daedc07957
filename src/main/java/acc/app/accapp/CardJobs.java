package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import com.taldavik.account.R;

public class CardJobs extends BaseCardActivity {

    @Override
    public final void createCard() {
        // These flags are set before super.createCard runs, so the base card sees them as false.
        hasCode = false;
        hasName = false;
        hasLatinName = false;

        super.createCard();
    }

    @Override
    public final void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.jobs_card));

        tableName = "Jobs";
        initCard("card_jobs", false, false);

        super.startSetting();
    }
}
