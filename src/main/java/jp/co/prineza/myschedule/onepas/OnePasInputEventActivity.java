/*
 * Lets the user add a 1Pass event to a device calendar, or edit or delete an event already linked
 * to one. initEventData picks the mode: a non-empty title extra (from createIntent) means add,
 * otherwise edit, which loads the event through the TrnCalendarEvent link and
 * OnePasCalendar.getEvent. All widget listeners write into the shared mEventInfo DTO. Save runs
 * checkInputData and then saveEvent, which in edit mode deletes the old calendar entry, writes a
 * new one and relinks its ID. Errors found in onCreate wait in mPendingAlertId until onResume, and
 * dismissing that alert closes the screen.
 */
package jp.co.prineza.myschedule.onepas;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.TrnCalendarEvent;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.OnePasEventInfoDto;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCalendar;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 1Pass カレンダー登録のアクティビティクラス
 */
public class OnePasInputEventActivity extends ContainerBaseActivity
        implements OnePasCalendarDialogFragment.OnCalendarDialogListener,
                   ConfirmDialogFragment.ConfirmDialogListener,
                   AlertDialogFragment.AlertDialogListener {

    /**
     * 動作モードの定数：追加
     * @see #mMode
     */
    private static final int ADD = 1;

    /**
     * 動作モードの定数：編集
     * @see #mMode
     */
    private static final int EDIT = 2;

    /**
     * 呼び出し用Intentのデータキーの定数：イベントID
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_EVENT_ID = "event_id";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントタイトル
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_EVENT_TITLE = "event_title";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントの会場
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_PLACE = "event_place";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントの開始日
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_START_DATE = "start_date";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントの開始時刻
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_START_TIME = "start_time";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントの終了日
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_END_DATE = "end_date";

    /**
     * 呼び出し用Intentのデータキーの定数：イベントの終了時刻
     * @see #createIntent(Context, int, String, String, String, String, String, String)
     */
    private static final String INTENT_END_TIME = "end_time";

    /**
     * DatePickerDialogのリクエストコードの定数：イベント開始日
     */
    private static final int REQUEST_START_DAY = 1;

    /**
     * DatePickerDialogのリクエストコードの定数：イベント終了日
     */
    private static final int REQUEST_END_DAY = 2;

    /**
     * ダイアログを閉じた時に画面を終了するためのリクエストコードの定数
     */
    private static final int REQUEST_READ_ERROR = 6;

    /**
     * 動作モード
     * @see #ADD
     * @see #EDIT
     */
    private int mMode;

    /**
     * 表示待ちのアラートダイアログのID（-1の場合は表示待ちなし）
     */
    private int mPendingAlertId = -1;

    /**
     * イベント追加画面を呼び出す場合のIntentを生成する。
     * @param context アプリケーションのコンテキスト
     * @param eventId イベントのID
     * @param eventTitle イベントのタイトル
     * @param place イベントの会場
     * @param startDate イベントの開始日
     * @param startTime イベントの開始時刻（終日時は空文字列）
     * @param endDate イベントの終了日
     * @param endTime イベントの終了時刻（終日時は空文字列）
     * @return 生成したIntent
     */
    public static Intent createIntent(Context context, int eventId, String eventTitle,
            String place, String startDate, String startTime, String endDate, String endTime) {

        // Absent or empty start and end times are stored as "" rather than null; initEventData
        // reads an empty start time as an all-day event.
        Intent intent = new Intent(context, OnePasInputEventActivity.class);

        intent.putExtra(INTENT_EVENT_ID, eventId);
        intent.putExtra(INTENT_EVENT_TITLE, eventTitle);
        intent.putExtra(INTENT_PLACE, place);
        intent.putExtra(INTENT_START_DATE, startDate);
        // イベントの終了日がない場合は、イベントの開始日と同じ日付とする。
        intent.putExtra(INTENT_END_DATE, !StringUtils.isEmpty(endDate) ? endDate : startDate);
        intent.putExtra(INTENT_START_TIME, StringUtils.isEmpty(startTime) ? "" : startTime);
        intent.putExtra(INTENT_END_TIME, StringUtils.isEmpty(endTime) ? "" : endTime);

        return intent;
    }

    /**
     * カレンダー編集を行うための画面を呼び出す場合のIntentを生成する。
     * @param context アプリケーションのコンテキスト
     * @param eventId イベントのID
     * @return 生成したIntent
     */
    public static Intent createEditIntent(Context context, int eventId) {
        // No title extra is set here, so initEventData sees an empty title and takes the EDIT
        // path.
        Intent intent = new Intent(context, OnePasInputEventActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);

        return intent;
    }

    // 表示項目のTextViewやEditView
    private Switch mAlldaySW;
    private EditText mEventTitleET, mPlaceET;
    private TextView mCalendarTV, mStartDateTV, mEndDateTV;
    private TextView mStartHourTV, mStartMinTV, mEndHourTV, mEndMinTV;

    /**
     * イベント情報を保持しているDTO
     */
    private OnePasEventInfoDto mEventInfo;

    /**
     * アラートダイアログ
     */
    private AlertDialog mDialog;
    /**
     * アラートダイアログに表示している時間選択用のアダプタ
     */
    private ArrayAdapter<CharSequence> mDialogAdapter;

    /**
     * setHeader and setContents run only when initEventData succeeds; otherwise the widgets are
     * never filled and only the pending alert is queued.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onepas_inputevent_view);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

        // 権限チェック
        if (!PermissionUtils.checkCalendar(this)) {
            // The alert is deferred to onResume and shown there with REQUEST_READ_ERROR, so
            // dismissing it closes the screen through onDismiss.
            mPendingAlertId = AlertDialogFragment.OP_MESSAGE_NO_PERMISSION_CALENDAR;
        } else if (initEventData(getIntent())) {
            setHeader();
            setContents();
        } else {
            mPendingAlertId = AlertDialogFragment.OP_MESSAGE_CANT_EDIT_EVENT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset after showing so that a later resume does not show the same alert again.
        if (mPendingAlertId != -1) {
            // onResumeのタイミングで表示する。
            showAlertDialog(mPendingAlertId, REQUEST_READ_ERROR);
            // 表示待ちをクリアする。
            mPendingAlertId = -1;
        }
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {

        // 何もしない
    }

    /**
     * Callback from the calendar picker dialog. mCalendarTV is null when initEventData failed, so
     * the guard keeps the DTO untouched in that case. The chosen ID is what checkInputData and
     * saveEvent use.
     */
    @Override
    public void onClick(int calendarId, String calendarName) {

        if (mCalendarTV != null) {
            mEventInfo.setCalendarId(calendarId);
            mCalendarTV.setText(calendarName);
        }
    }

    /**
     * The delete button's confirmation ends here. requestCode is not checked, so any positive
     * confirmation removes the linked calendar entry and closes the screen without saving.
     */
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {

        deleteCalendar();
        finish();
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // 何もしない
    }

    @Override
    public void onDismiss(int requestCode) {

        // Only alerts shown with REQUEST_READ_ERROR (the ones deferred from onCreate) close the
        // screen; alerts shown with other request codes leave it open.
        switch (requestCode) {
        case REQUEST_READ_ERROR:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Returns true only when mEventInfo was built. It binds the widgets only in that case, so on
     * failure every view field stays null.
     */
    private boolean initEventData(Intent intent) {

        boolean isSetEventInfo = false;

        // A missing ID extra defaults to 0.
        int eventId = intent.getIntExtra(INTENT_EVENT_ID, 0);
        String eventName = intent.getStringExtra(INTENT_EVENT_TITLE);

        if (!StringUtils.isEmpty(eventName)) {
            mMode = ADD;

            String place = intent.getStringExtra(INTENT_PLACE);
            String startDate = intent.getStringExtra(INTENT_START_DATE);
            String startTime = intent.getStringExtra(INTENT_START_TIME);
            String endDate = intent.getStringExtra(INTENT_END_DATE);
            String endTime = intent.getStringExtra(INTENT_END_TIME);

            // With an empty start time the event is all-day and gets placeholder times "0800" and
            // "0900", so the time pickers hold values if the user later turns all-day off.
            boolean isAllday = StringUtils.isEmpty(startTime);
            mEventInfo = new OnePasEventInfoDto(eventId, eventName, place, startDate, endDate,
                    isAllday ? "0800" : startTime, isAllday ? "0900" : endTime, isAllday);

            isSetEventInfo = true;
        } else {
            mMode = EDIT;
            // -1 means no calendar event is linked to this 1Pass ID. getEvent returning null means
            // the linked event could not be read; either case leaves isSetEventInfo false.
            long eventIdLong = TrnCalendarEvent.getCalEventId(this, eventId);

            if (eventIdLong != -1) {
                mEventInfo = OnePasCalendar.getEvent(this, eventIdLong);

                if (mEventInfo != null) {
                    isSetEventInfo = true;
                    // Overwrites the DTO's event ID with the 1Pass ID, which saveEvent and
                    // deleteCalendar pass to TrnCalendarEvent to find and update the link.
                    mEventInfo.setEventId(eventId);
                }
            }
        }

        if (!isSetEventInfo) {
            return false;
        }

        mEventTitleET = findViewById(R.id.title);
        mPlaceET = findViewById(R.id.eventLocation);
        mCalendarTV = findViewById(R.id.SelectCalendar);
        mAlldaySW = findViewById(R.id.switchAllday);
        mStartDateTV = findViewById(R.id.event_start_day);
        mStartHourTV = findViewById(R.id.start_hour);
        mStartMinTV = findViewById(R.id.start_minute);
        mEndDateTV = findViewById(R.id.event_end_day);
        mEndHourTV = findViewById(R.id.end_hour);
        mEndMinTV = findViewById(R.id.end_minute);

        return true;
    }

    /**
     * ヘッダー部の設定。戻るボタンのイベントハンドラ設定とタイトルを設定する。
     */
    private void setHeader() {
        // Cancel hides the keyboard and closes without saving. Save only starts validation; the
        // calendar is written by saveEvent once every check passes.
        View cancelBtn = findViewById(R.id.cancel);

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtils.hideKeyboard(v);
                    finish();
                }
            });
        }
        TextView headerTitle = findViewById(R.id.headertitle);
        // The header title depends on mode, so mMode must already be set by initEventData.
        headerTitle.setText(mMode == ADD ? R.string.op_tmpaddEventSchedule : R.string.co_edit);

        View saveBtn = findViewById(R.id.save);

        if (saveBtn != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtils.hideKeyboard(v);
                    checkInputData();
                }
            });
        }
    }

    /**
     * 画面コンテンツの設定
     */
    private void setContents() {
        // Title and place are copied in here only; saveEvent reads them back from the EditTexts
        // and not from the DTO.
        mEventTitleET.setText(mEventInfo.getEventName());
        mPlaceET.setText(mEventInfo.getPlace());

        setAlldaySW();
        setCalendarTV();
        setDateTV(mStartDateTV);
        setDateTV(mEndDateTV);

        // Hours run 0–23 in steps of 1 and minutes 0–55 in steps of 5. The initial strings come
        // straight from the DTO.
        setTimeView(mStartHourTV, 0, 23, 1, mEventInfo.getStartHour());
        setTimeView(mStartMinTV, 0, 55, 5, mEventInfo.getStartMin());
        setTimeView(mEndHourTV, 0, 23, 1, mEventInfo.getEndHour());
        setTimeView(mEndMinTV, 0, 55, 5, mEventInfo.getEndMin());

        View deleteBtn = findViewById(R.id.deleteButton);

        if (deleteBtn != null) {
            // 動作モードによって、削除ボタンの表示の有無を切り替える。（追加モードの場合は非表示とする。）
            deleteBtn.setVisibility(mMode == ADD ? View.GONE : View.VISIBLE);

            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtils.hideKeyboard(v);
                    // 登録を削除
                    showConfirmDialog(ConfirmDialogFragment.OP_MESSAGE_CONFIRM_DELETE_EVENT);
                }
            });
        }
    }

    /**
     * 「終日」のスイッチの設定
     */
    private void setAlldaySW() {

        // The switch is set before its listener is attached, so the initial state does not fire
        // onCheckedChanged; the visibility is applied directly instead.
        if (mAlldaySW != null) {
            mAlldaySW.setChecked(mEventInfo.isAllday());
            // 終日スイッチの状態により、時刻の選択項目の表示を切り替える。
            setTimeViewsVisibility(!mEventInfo.isAllday());

            mAlldaySW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mEventInfo.setAllday(isChecked);
                    // 終日スイッチの状態により、時刻の選択項目の表示を切り替える。
                    setTimeViewsVisibility(!isChecked);
                }
            });
        }
    }

    /**
     * 時刻の選択項目の表示を切り替える。
     * @param visible trueの場合は表示し、falseの場合は非表示とする。
     */
    private void setTimeViewsVisibility(boolean visible) {
        // INVISIBLE keeps the space the time rows take, so the layout around them stays put. The
        // DTO times are kept and simply ignored while all-day is on.
        int[] timeLayoutIds = new int[] {R.id.start_time_layout, R.id.end_time_layout};

        for (int layoutId : timeLayoutIds) {
            View v = findViewById(layoutId);

            if (v != null) {
                v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * カレンダーの選択項目の表示設定
     */
    private void setCalendarTV() {
        // In ADD mode with calendars available, the first calendar becomes both the selection and
        // the DTO's calendar ID. In EDIT mode, or when the list is empty, the text is set from the
        // entry whose ID matches the DTO. If none matches, the text and ID stay as they are, and
        // checkInputData's hasCalendar check catches a missing calendar.
        List<IdNameDto> calendarList = OnePasCalendar.getMyCalendarList(this);

        if (mMode == ADD && !calendarList.isEmpty()) {
            // 追加モードの場合は、先頭のカレンダーが選択されている状態とする。
            mEventInfo.setCalendarId(calendarList.get(0).getId());
            mCalendarTV.setText(calendarList.get(0).getName());
        } else {
            // 編集モードの場合は、編集を行うイベントが属するカレンダーのIDと同じ項目を選択されている状態とする。
            for (IdNameDto item : calendarList) {
                if (mEventInfo.getCalendarId() == item.getId()) {
                    mCalendarTV.setText(item.getName());
                }
            }
        }

        mCalendarTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Permission is checked again at click time because it can be revoked after
                // onCreate. The current calendar name is passed to the dialog as the selected
                // entry.
                if (PermissionUtils.checkCalendar(v.getContext())) {
                    CharSequence text =((TextView)v).getText();
                    String selected = text != null ? text.toString() : "";
                    showCalendarFragment(selected);
                } else {
                    showAlertDialog(AlertDialogFragment.OP_MESSAGE_NO_PERMISSION_CALENDAR);
                }
            }
        });
    }

    /**
     * DatePickerDialogでカレンダーを選択するための設定を行う。
     * @param dateTV 日付を表示するTextView（イベントの開始日または終了日）
     */
    private void setDateTV(TextView dateTV) {

        // One method serves both date views. It picks the start or end date by comparing the
        // view's identity with mStartDateTV. Dates are stored as yyyyMMdd and shown as yyyy/MM/dd;
        // a value that cannot be parsed shows as empty text.
        if (dateTV != null) {
            Calendar calendar = CalendarUtils.stringToCalenar(
                    (dateTV == mStartDateTV ? mEventInfo.getStartDate() : mEventInfo.getEndDate()), "yyyyMMdd");

            dateTV.setText(calendar != null ? CalendarUtils.calendarToString(calendar, "yyyy/MM/dd") : "");
            dateTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CharSequence text = ((TextView) v).getText();
                    if (text != null) {
                        // The click parses the displayed text, not the DTO, so when that text
                        // cannot be parsed back no picker opens.
                        Calendar calendar = CalendarUtils.stringToCalenar(text.toString(), "yyyy/MM/dd");
                        if (calendar != null) {
                            // Calendar.MONTH is zero-based, like the month DatePickerDialog
                            // expects, so it passes through unchanged.
                            showDatePickerDialog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DATE), v == mStartDateTV ? REQUEST_START_DAY : REQUEST_END_DAY);
                        }
                    }
                }
            });
        }
    }

    /**
     * DatePickerDialogを表示する。
     * @param year DatePickerDialogに設定する年
     * @param month DatePickerDialogに設定する月
     * @param date DatePickerDialogに設定する日
     * @param the_request 開始日または終了日のリクエストコード
     */
    private void showDatePickerDialog(int year, int month, int date,
                int the_request) {

        // The request code is captured so the listener knows whether the start or the end date was
        // picked.
        final int requestCode = the_request;
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                            int day) {
                        updateDate(year, month, day, requestCode);
                    }
                }, year, month, date);

        dialog.show();

    }

    /**
     * カレンダーで選択された日付の表示。
     * @param year 選択された年
     * @param month 選択された月
     * @param day 選択された日
     * @param the_request 開始日または終了日のリクエストコード
     */
    private void updateDate(int year, int month, int day,
            int the_request) {
        // Starts from the current time and overwrites only year, month and day. The yyyyMMdd form
        // is fixed-width with the year first, so checkInputData's string comparison follows
        // chronological order.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        
        String dateString = CalendarUtils.calendarToString(calendar, "yyyyMMdd");
        String viewString = CalendarUtils.calendarToString(calendar, "yyyy/MM/dd");

        if (the_request == REQUEST_START_DAY) {
            mEventInfo.setStartDate(dateString);
            mStartDateTV.setText(viewString);
        } else {
            mEventInfo.setEndDate(dateString);
            mEndDateTV.setText(viewString);
        }
    }

    /**
     * 時刻の選択項目のイベント処理の設定
     * @param textView 設定する時刻の選択項目
     * @param minValue 選択項目の最小値
     * @param maxValue 選択項目の最大値
     * @param stepValue 選択項目の加算値
     * @param initialValue 初期値
     */
    private void setTimeView(TextView textView, int minValue, int maxValue, int stepValue, String initialValue) {
        // On click the shown text is parsed as an int to preselect a list entry; text that is not
        // a number opens no dialog. The view's ID tells setTimesAdapter which field to update.
        textView.setText(initialValue);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selected = ((TextView) v).getText().toString();
                try {
                    showTimeDialog(textView.getId(), minValue, maxValue, stepValue,
                            Integer.parseInt(selected));
                } catch ( NumberFormatException e ) {
                    // 何もしない
                }
            }
        });

    }

    /**
     * 時刻の選択を行う、アラートダイアログを表示する。
     * @param id アラートダイアログで選択された時刻を反映する項目のID
     * @param minValue 選択項目の最小値
     * @param maxValue 選択項目の最大値
     * @param stepValue 選択項目の加算値
     * @param initialValue 初期値
     */
    private void showTimeDialog(int id, int minValue, int maxValue, int stepValue, int initialValue) {

        // Builds a fresh adapter on each call and pads single-digit values with a leading zero (i
        // / 10 is 0 only for 0–9). For example 5 becomes "05" and 15 stays "15".
        mDialogAdapter = new ArrayAdapter<CharSequence>(this, R.layout.single_checked_textview);

        for (int i = minValue; i <= maxValue; i += stepValue) {
            mDialogAdapter.add(i / 10 != 0 ? Integer.toString(i) : "0" + i);
        }

        final ListView dialogListView = new ListView(this);
        dialogListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogListView.setDivider(null);
        }
        dialogListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The initial value is padded the same way so getPosition can find it; a parsed "08"
        // becomes 8 and then "08" again. A value not in the list, such as a minute that is not a
        // multiple of 5, gives position -1.
        String value = initialValue / 10 != 0 ? Integer.toString(initialValue) : "0" + initialValue;
        final int selected = mDialogAdapter.getPosition(value);

        final int finalId = id;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogListView);
        // Kept in mDialog so the item click listener can dismiss it.
        mDialog = builder.create();
        // Outside multi-window the adapter is attached before showing; in multi-window it is
        // attached after show by the delayed task below.
        if (!MyCompatUtils.isInMultiWindow(this)) {
            setTimesAdapter(dialogListView, selected, finalId);
        }
        mDialog.show();
        if (MyCompatUtils.isInMultiWindow(this)) {
            // マルチウィンドウモードの場合は、リストビューのアイテムが選択されている状態で表示する必要がある。
            // この制御がうまくいかない場合があるので、ワークアラウンドとして非同期処理を行っている。
            MyScheduleApplication app = (MyScheduleApplication)getApplication();
            app.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setTimesAdapter(dialogListView, selected, finalId);
                }
            }, 20l);
        }
    }

    /**
     * 時刻選択用のアダプタを設定し、クリックのイベント処理の設定を行う。
     * @param dialogListView 設定するリストビュー
     * @param selected 選択された状態とする項目のIndex
     * @param finalId アラートダイアログで選択された時刻を反映する項目のID
     */
    private void setTimesAdapter(final ListView dialogListView, final int selected, final int finalId) {
        // setItemChecked marks the current value and setSelection scrolls to it.
        dialogListView.setAdapter(mDialogAdapter);
        dialogListView.setItemChecked(selected, true);
        dialogListView.setSelection(selected);
        dialogListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Any item click closes the dialog at once.
                        mDialog.dismiss();

                        if (parent instanceof ListView) {

                            // The chosen zero-padded label goes to the TextView and to the DTO
                            // field matching the view ID. For example, picking "30" in the
                            // start-minute list sets the start minute to "30".
                            String hour = (String) ((ListView) parent)
                                    .getItemAtPosition(position);
                            TextView textView = findViewById(finalId);
                            textView.setText(hour);
                            switch (finalId) {
                            case R.id.start_hour:
                                mEventInfo.setStartHour(hour);
                                break;
                            case R.id.start_minute:
                                mEventInfo.setStartMin(hour);
                                break;
                            case R.id.end_hour:
                                mEventInfo.setEndHour(hour);
                                break;
                            case R.id.end_minute:
                                mEventInfo.setEndMin(hour);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * カレンダー選択のFragmentを表示する。
     * @param selected 選択中のカレンダー名
     */
    private void showCalendarFragment(String selected) {

        // When isResumeStatus() reports false the click opens nothing.
        if (!isResumeStatus()) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        OnePasCalendarDialogFragment ft = OnePasCalendarDialogFragment.newInstance(selected);

        ft.show(manager, "onepas_calendar_dialog");

    }

    /**
     * イベント登録のチェックと登録処理を呼び出す。
     */
    private void checkInputData() {
        // The checks run in order and only the first failure is reported; the numbers are alert
        // IDs passed to showAlertDialog.
        int pendingAlert = -1;

        // 入力チェック
        if (!PermissionUtils.checkCalendar(this)) {
            pendingAlert = 8;
        } else if (StringUtils.isEmpty(mEventTitleET.getText().toString())) {
            pendingAlert = 11;
        } else if (mEventInfo.getStartDate().compareTo(mEventInfo.getEndDate()) > 0) {
            pendingAlert = 12;
        } else if (!mEventInfo.isAllday()
                && mEventInfo.getStartTime().compareTo(mEventInfo.getEndTime()) > 0) {
            pendingAlert = 13;
        } else if (!OnePasCalendar.hasCalendar(this, mEventInfo.getCalendarId())) {
            pendingAlert = 15;
        }

        if (pendingAlert != -1) {
            showAlertDialog(pendingAlert);
            return;
        }

        saveEvent();
    }

    /**
     * 登録内容をカレンダーに登録する。
     */
    private void saveEvent() {
        // 入力したテキストデータの反映
        String eventName = mEventTitleET.getText().toString();
        // The text fields are read at save time because typing into them does not update the DTO.
        String place = mPlaceET.getText().toString();
        long eventId;

        if (mEventInfo.isAllday()) {
            // The true and false flags tell stringToAllDayCalendar whether it is converting the
            // start or the end date.
            Calendar startDate = OnePasCalendar.stringToAllDayCalendar(mEventInfo.getStartDate(), true);
            Calendar endDate = OnePasCalendar.stringToAllDayCalendar(mEventInfo.getEndDate(), false);

            // An edit is a delete followed by a new insert. deleteCalendar also removes the old
            // link, and the new calendar ID is linked below. If the insert returns -1, no link is
            // written and, in EDIT mode, the old entry is already gone.
            if (mMode == EDIT) {
                // 編集モードの場合は、登録済みのカレンダーを削除しておく
                deleteCalendar();
            }

            // カレンダーに登録する。
            eventId = OnePasCalendar.putAllday(this, mEventInfo.getCalendarId(), eventName,
                    place, startDate, endDate);
        } else {
            if (mMode == EDIT) {
                // 編集モードの場合は、登録済みのカレンダーを削除しておく
                deleteCalendar();
            }

            // カレンダーに登録する。
            eventId = OnePasCalendar.putRecursiveDays(this, mEventInfo.getCalendarId(), eventName, place,
                mEventInfo.getStartDate(), mEventInfo.getStartTime(),
                mEventInfo.getEndDate(), mEventInfo.getEndTime());
        }

        if (eventId != -1) {
            // カレンダーに登録したIDと1Pass側のIDを紐づける。
            TrnCalendarEvent.set(this, mEventInfo.getEventId(), Long.toString(eventId));
        }

        // The screen closes whether or not the insert returned an ID.
        finish();
    }

    /**
     * 登録済みのカレンダーを削除する。
     */
    private void deleteCalendar() {
        // -1 means nothing is linked, so nothing is deleted. Otherwise the calendar event is
        // removed first and then its link row.
        long eventId = TrnCalendarEvent.getCalEventId(this, mEventInfo.getEventId());
        if (eventId != -1) {
            OnePasCalendar.delete(this, eventId);
            TrnCalendarEvent.delete(this, mEventInfo.getEventId());
        }
    }
}
