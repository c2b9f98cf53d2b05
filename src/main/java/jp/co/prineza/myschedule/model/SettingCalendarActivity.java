/*
 * Shows SettingCalendarFragment under a header bar. It passes each CalendarDialogFragment click
 * message on to that fragment, which it finds by tag.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.fragment.CalendarDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingCalendarFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class SettingCalendarActivity extends AppVerCheckBaseActivity implements
        CalendarDialogFragment.OnCalendarDialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_base_activity_view);

        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        setHeader();

        // Added only on first creation; after recreation the fragment manager restores it, and
        // adding it again would create a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, SettingCalendarFragment.newInstance(),
                    "setting_calendar_fragment");
            transaction.commit();
        }
    }

    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        ImageView view = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, view);

        // Runs after the language is set, so convertId returns the id for the stored language.
        int resId = ResourceConverter.convertId(R.string.ja_syncSettingToCalendar);
        ((TextView)findViewById(R.id.headertitle)).setText(resId);

        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(String message) {
        // The tag must match the one used when adding; when no fragment is found, the message is
        // dropped.
        SettingCalendarFragment fragment = (SettingCalendarFragment)getSupportFragmentManager()
                .findFragmentByTag("setting_calendar_fragment");
        if (fragment != null) {
            fragment.onClick(message);
        }
    }
}
