/*
 * Shows the calendar-export settings: a switch that stores whether bookmarks are exported to the
 * device calendar, and a label naming the chosen calendar that opens a calendar picker when
 * tapped. The static checks let other code decide whether the user should be sent to pick a
 * calendar. Labels are set once in onViewCreated, the switch and name are refreshed from SysSettei
 * on every onStart, and onPause closes any calendar dialog when calendar permission is missing.
 * onClick writes a given calendar name into the label.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class SettingCalendarFragment extends Fragment {
    public static final String TAG = "setting_calendar_fragment";

    public static SettingCalendarFragment newInstance() {
        SettingCalendarFragment fragment = new SettingCalendarFragment();
        return fragment;
    }

    // カレンダーを選ばせるべきか（true：選ばせるべき，false：選ばせない）
    public static boolean shouldChooseCalendar(Activity activity){
        if (EventUtils.isPaperEvent(activity)) {
            return false;
        }
        // OSのカレンダーへのパーミッション
        if (!PermissionUtils.checkCalendar(activity)) {
            return false;
        }

        if (!StdCalendar.hasCalendar(activity)) {
            return false;
        }

        IdNameDto calRenkeiAndName = SysSettei.getCalRenkeiAndName(activity);
        if (calRenkeiAndName == null) {
            return false;
        }

        String calendarName = calRenkeiAndName.getName();
        if (StringUtils.isEmpty(calendarName)) {
            // 設定されていない
            return true;
        } else {
            // カレンダーが存在するか
            StdCalendar calendar = new StdCalendar(activity);
            // For example, a saved name that matches no calendar on the device gives true, so the
            // user is asked to pick again.
            return !calendar.isCalendarName(calendarName);
        }
    }

    // カレンダー登録はON/カレンダーが存在しない場合
    public static boolean shouldChooseCalendarIfON(Activity activity){
        // OSのカレンダーへのパーミッション
        if (!PermissionUtils.checkCalendar(activity)) {
            return false;
        }

        if (!StdCalendar.hasCalendar(activity)) {
            return false;
        }

        IdNameDto calRenkeiAndName = SysSettei.getCalRenkeiAndName(activity);
        if (calRenkeiAndName == null) {
            return false;
        }

        // カレンダー登録はONか
        if (calRenkeiAndName.getId() == 1) {
            String calendarName = calRenkeiAndName.getName();
            if (StringUtils.isEmpty(calendarName)) {
                // 設定されていない
                return true;
            } else {
                // カレンダーが存在するか
                StdCalendar calendar = new StdCalendar(activity);
                return !calendar.isCalendarName(calendarName);
            }
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_calendar_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setBodyLabels();

        // Runs only on first creation, so recreating the fragment, for example after rotation,
        // does not repeat the permission alert.
        if (savedInstanceState == null) {
            showPermissionDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the switch and label reflect setting or permission changes made
        // while the fragment was stopped.
        setCalendarSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A ClassCastException from these calls is caught and ignored, leaving the dialog as it
        // is.
        try {
            FragmentActivity activity = getActivity();
            if (!PermissionUtils.checkCalendar(activity)) {
                UiUtils.dismissCalendarDialog(activity);
            }
        } catch (ClassCastException e) {
        }

    }

    /**
     * Puts calName into the SelectCalendar label, or the no-calendar text when calName is null or
     * empty; it does nothing before the view exists.
     */
    public void onClick(String calName) {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView text = view.findViewById(R.id.SelectCalendar);
        if (!StringUtils.isEmpty(calName)) {
            text.setText(calName);
        } else {
            text.setText(ResourceConverter.convertId(R.string.ja_noCalendar));
        }
    }

    private void setBodyLabels() {
        View view = getView();
        if (view == null) {
            return;
        }

        // カレンダー登録の説明
        TextView text1 = view.findViewById(R.id.textExportBookmarkToCalendarExplain);
        text1.setText(ResourceConverter.convertId(R.string.ja_exportBookmarkToCalendarComment));

        // カレンダー選択のラベル
        TextView text2 = view.findViewById(R.id.textSelectCalendar);
        text2.setText(ResourceConverter.convertId(R.string.ja_selectCalendar));
    }

    private void setCalendarSettings() {
        final Activity activity = getActivity();

        IdNameDto calRenkeiAndName = SysSettei.getCalRenkeiAndName(activity);
        // Without a stored setting, the switch and label stay as inflated.
        if (calRenkeiAndName == null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        Switch swi = view.findViewById(R.id.RegisterCalendar);
        swi.setText(ResourceConverter.convertId(R.string.ja_exportBookmarkToCalendar));
        // Any non-zero id shows as on. setChecked runs before this call's listener is attached, so
        // restoring the stored state does not pass through it.
        swi.setChecked(calRenkeiAndName.getId() != 0);
        swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SysSettei.setCalRenkei(activity, isChecked);
            }
        });

        String calendarName = calRenkeiAndName.getName();
        // パーミッションがない場合は「カレンダーなし」と表示する
        boolean isExistCal = false;
        // Without calendar permission isExistCal stays false, so the label shows the no-calendar
        // text even when a name is saved; a name that matches no calendar gives the same text.
        if (PermissionUtils.checkCalendar(activity)) {
            StdCalendar calendar = new StdCalendar(activity);
            isExistCal = calendar.isCalendarName(calendarName);
        }
        if (!isExistCal) {
            calendarName =
                    getString(ResourceConverter.convertId(R.string.ja_noCalendar));
        }
        TextView text = view.findViewById(R.id.SelectCalendar);
        text.setText(calendarName);

        text.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    // If the activity is not a FragmentActivity, the cast throws and the tap does
                    // nothing.
                    UiUtils.showCalendarDialog((FragmentActivity) activity, 1);
                } catch (ClassCastException e) {
                }
            }
        });
    }

    private void showPermissionDialog() {// パーミッションのダイアログ
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        // Shows an alert with an empty title, and only when calendar permission is missing.
        if(!PermissionUtils.checkCalendar(activity)){
            Common.showAlertDialog(
                    activity, "", getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
        }
    }
}
