/*
 * Hosts KaisaiSessionFragment for a schedule id and a start and end time passed through the
 * intent, under a header titled from ja_sameTimePeriodSession. createIntent pads both times with
 * CalendarUtils.convertTimeToZeroAdded and returns null when either is empty, so callers must
 * check the result. onCreate adds the fragment only on a fresh start and leaves it to the fragment
 * manager to restore it after recreation.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.fragment.KaisaiSessionFragment;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TimePeriodSessionActivity extends AppVerCheckBaseActivity {

    private final static String INTENT_NITTEI_ID = "nittei_id";
    private final static String INTENT_START_TIME = "start_time";
    private final static String INTENT_END_TIME = "end_time";

    public static Intent createIntent(Context context, int nitteiId,
            CharSequence startTime, CharSequence endTime) {
        // Empty or null times produce no intent, so callers get null.
        if (StringUtils.isEmpty(startTime) ||
            StringUtils.isEmpty(endTime)){
            return null;
        }

        Intent intent = new Intent(context, TimePeriodSessionActivity.class);
        // Times are stored as Strings and read back with getCharSequenceExtra, which works because
        // String is a CharSequence.
        String zeroAddedStartTime = CalendarUtils.convertTimeToZeroAdded(startTime).toString();
        String zeroAddedEndTime = CalendarUtils.convertTimeToZeroAdded(endTime).toString();
        intent.putExtra(INTENT_START_TIME, zeroAddedStartTime);
        intent.putExtra(INTENT_END_TIME, zeroAddedEndTime);
        intent.putExtra(INTENT_NITTEI_ID, nitteiId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_period_kaisai_session_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        setHeader();

        Intent intent = getIntent();
        // A missing id defaults to 1.
        int nitteiId = intent.getIntExtra(INTENT_NITTEI_ID, 1);
        CharSequence startTime = intent.getCharSequenceExtra(INTENT_START_TIME);
        CharSequence endTime = intent.getCharSequenceExtra(INTENT_END_TIME);

        // Without both times no fragment is added, and only the header shows.
        if((!StringUtils.isEmpty(startTime)) && (!StringUtils.isEmpty(endTime))) {
            // A non-null saved state means the fragment was already restored, and adding it again
            // would duplicate it.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                Fragment fragKaisai = KaisaiSessionFragment.newInstance(nitteiId, startTime, endTime);
                transaction.add(R.id.fragment_container, fragKaisai, "KaisaiSessionFragment");
                transaction.commit();
            }
        }
    }

    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // 戻るボタン
        ImageView lefticon = (ImageView) findViewById(R.id.headerlefticon);
        // Null checks let layouts without these header views still work.
        if (lefticon != null) {
            MyResources.setHomeIconClick(this, lefticon);
        }

        TextView headertitle = (TextView) findViewById(R.id.headertitle);
        if (headertitle != null) {
            headertitle.setText(ResourceConverter.convertId(R.string.ja_sameTimePeriodSession));
        }

        View v = findViewById(R.id.headerrighticon);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }
}
