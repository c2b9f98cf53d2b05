/*
 * Shows a crowd-density list of the sessions running on today's event day at a chosen time, which
 * the user moves in 10-minute steps with a page stepper in the footer. onCreate builds the time
 * window in one of two ways: from the database (today's schedule id and the earliest and latest
 * session times, widened to include now), or from the saved Bundle. It may then download
 * congestion JSON before handing the schedule id, the display time and the JSON to
 * KaisaiSessionConDegFragment. The stepper listener turns step positions back into display times
 * through a base position and a base time, and the title shows the display time relative to the
 * moment the screen was initialised. The 現在 button re-runs the initialisation and the download,
 * and mMode tells the download callback which of the two flows started it.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.braretro.capagestepper.CAPageStepperView;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.fragment.KaisaiSessionConDegFragment;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 開催中セッション一覧画面（群衆密度）
 */
public class KaisaiSessionList2Activity extends AppVerCheckBaseActivity
        implements KaisaiSessionConDegFragment.OnErrorListener {

    /**
     * Values of mMode: 1 means onCreate started the download, and the stepper listener still has
     * to be attached; 2 means the 現在 button started it, and only the stepper range is rebuilt.
     */
    private static final int MODE_START = 1;
    private static final int MODE_CURRENT_BTN = 2;

    private MyScheduleApplication mMyApp;
    private MyScheProgressDialog mProgressDialog;
    /**
     * Pending download, kept so onDestroy can cancel it; each new request replaces it.
     */
    private HttpAsync mTask;
    public static final String LT = "congestionTest";
    /**
     * Sentinel stored in mNitteiId when no schedule entry or session times exist for today;
     * onCreate, onCurrentBtnClick, showFragment and the download callback compare against it to
     * choose the out-of-session behaviour.
     */
    private final int NO_KAIKI_DATE_TIME = 50;

    public KaisaiSessionList2Activity() {
        mMode = 0;
    }
    // 通信完了後の処理モード（MODE_START / MODE_CURRENT_BTN）
    private int mMode;

    /**
     * Bundle keys used by onSaveInstanceState and restoreMembers; every saved field except
     * mIsUpdateJSON and mMode has one.
     */
    private final String CC_KEY_NITTEI_ID = "nittei_id";
    private final String CC_KEY_START_TIME = "start_time";
    private final String CC_KEY_END_TIME = "end_time";
    private final String CC_KEY_DISPLAY_TIME = "display_time";
    private final String CC_KEY_BASE_TIME = "base_time";
    private final String CC_KEY_BASE_STEP_POSITION = "base_step_position";
    private final String CC_KEY_BASE_STEP_TIME = "base_step_time";
    private final String CC_KEY_CURRENT_STEP_POSITION = "current_step_position";
    private final String CC_KEY_CONGESTION_JSON = "congestion_json";

    /**
     * One stepper step of 600,000 ms; every position-to-time conversion multiplies or divides by
     * this.
     */
    private final long STEP_TIME_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private int mNitteiId;
    /**
     * Stepper range bounds in epoch milliseconds: the earliest and latest session times, widened
     * so that mBaseTime and any time stepped to outside the sessions stay inside the range.
     */
    private long mStartTimeInOneDay;
    private long mEndTimeInOneDay;
    /**
     * Moment the screen was initialised; the title is relative to it, and the fragment gets
     * isCurrent only when the display time equals it.
     */
    private long mBaseTime;
    /**
     * mBaseStepPosition and mBaseStepTime anchor the position-to-time mapping: time =
     * mBaseStepTime + (position - mBaseStepPosition) * 10 min, so with base position 3 at 10:00,
     * position 5 shows 10:20.
     */
    private int mBaseStepPosition;
    private long mBaseStepTime;
    private long mCurrentDisplayTime;
    private int mCurrentStepPosition;
    /**
     * Last downloaded congestion JSON, or null when nothing was downloaded or the download failed;
     * it is passed to the fragment on every show.
     */
    private String mCongestionJSON;
    /**
     * True only until the first showFragment after a download is requested, which tells the
     * fragment the JSON is new; showFragment resets it.
     */
    private boolean mIsUpdateJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaisai_session_list2_view);
        // The language is applied before the header and footer are built, so their convertId texts
        // use the chosen language.
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        mMyApp = (MyScheduleApplication)getApplication();
        setHeader();
        setFooter();

        if (savedInstanceState == null) {
            // 初期状態
            initMembers();
        } else {
            // Rebuilds the time window from the saved Bundle instead of the database, so the
            // position the user stepped to survives recreation.
            restoreMembers(savedInstanceState);
        }

        boolean isSession = true;

        if (mNitteiId == NO_KAIKI_DATE_TIME) {
            // 現在時刻が開催日時外の場合
            isSession = false;
        }
        // The title and stepper are set up before any download, so the header shows at once;
        // outside a session both stepper buttons are disabled.
        updateTitle(isSession);
        updatePageStepper(isSession);

        // Marks the coming first showFragment as carrying freshly loaded JSON.
        mIsUpdateJSON = true;
        String url = getCongestionUrl(this);

        // 通信する場合は、JSONのダウンロード完了後、リストを表示する
        if(StringUtils.isEmpty(url) || !Common.isConnected(this)) {
            // 通信しない場合
            showFragment();
            // Without a download the listener is attached here at once; otherwise it is attached
            // in onFinishDownCongestionDegree, so no stepper change is handled before the JSON
            // arrives.
            setStepperListener();
            return;
        }

        // Tells the download callback to show the fragment and attach the stepper listener.
        mMode = MODE_START;
        requestCongestionDegree(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // プログレスダイアログがあれば閉じる
        dismissProgressDialog();
        mProgressDialog = null;

        // Cancels a download still in flight when the activity goes away.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = null;
        mMyApp = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the whole time window and the JSON, so a recreated screen shows the same time
        // without re-reading the database; onCreate still repeats the download when a URL and a
        // connection are present.
        if (outState != null) {
            outState.putInt(CC_KEY_NITTEI_ID, mNitteiId);
            outState.putLong(CC_KEY_START_TIME, mStartTimeInOneDay);
            outState.putLong(CC_KEY_END_TIME, mEndTimeInOneDay);
            outState.putLong(CC_KEY_BASE_TIME, mBaseTime);
            outState.putLong(CC_KEY_DISPLAY_TIME, mCurrentDisplayTime);
            outState.putInt(CC_KEY_BASE_STEP_POSITION, mBaseStepPosition);
            outState.putLong(CC_KEY_BASE_STEP_TIME, mBaseStepTime);
            outState.putInt(CC_KEY_CURRENT_STEP_POSITION, mCurrentStepPosition);
            outState.putString(CC_KEY_CONGESTION_JSON, mCongestionJSON);
        }
    }

    // エラー時はページステッパーを非表示にする
    @Override
    public void onError(boolean isUpdateJSON) {
        // The fragment reports whether the error came with freshly loaded JSON, and the stepper is
        // hidden only then.
        if (!isUpdateJSON) {
            return;
        }
        CAPageStepperView stepper = findViewById(R.id.page_stepper_view);
        if (stepper != null) {
            stepper.setVisibility(View.GONE);
        }
    }

    private void setHeader() {

        View header = findViewById(R.id.header);
        ResourceUtils.setTitleBarColor(this, header);

        // 左のボタンの設定
        ImageView btn = findViewById(R.id.headerlefticon);
        if (btn != null) {
            MyResources.setHomeIconClick(this, btn);
        }

        // 右のボタンの設定
        View rightBtn = findViewById(R.id.headerrighticon);
        if (rightBtn != null) {
            // INVISIBLE rather than GONE keeps the right button's layout space.
            rightBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Outside a session both times passed are mBaseTime, which always selects the plain title with
     * the base time.
     */
    private void updateTitle(boolean isSession) {
        TextView title = findViewById(R.id.headertitle);
        if (null != title) {
            String time;
            if (isSession) {
                time = getTitleFromCalendar(getApplicationContext(), mCurrentDisplayTime, mBaseTime);
            } else {
                time = getTitleFromCalendar(getApplicationContext(), mBaseTime, mBaseTime);
            }
            title.setText(time);
        }
    }

    /**
     * Resets the window to now just as onCreate does; initMembers zeroes mCurrentStepPosition, so
     * updatePageStepper places the stepper at the new current time's position.
     */
    private void onCurrentBtnClick() {
        // 現在時刻に戻す対応
        initMembers();

        boolean isSession = true;

        if (mNitteiId == NO_KAIKI_DATE_TIME) {
            // 現在時刻が開催日時外の場合
            isSession = false;
        }
        updateTitle(isSession);

        mIsUpdateJSON = true;
        String url = getCongestionUrl(this);

        // 通信する場合は、JSONのダウンロード完了後、リストを表示する
        if (StringUtils.isEmpty(url) || !Common.isConnected(this)) {
            // JSONダウンロード不要の場合
            updatePageStepper(isSession);
            return;
        }

        // Tells the download callback to show the fragment and rebuild the stepper; the listener
        // is not attached again.
        mMode = MODE_CURRENT_BTN;
        requestCongestionDegree(url);
    }

    private void requestCongestionDegree(String url) {
        // Replaces mTask with a new request; both callbacks close the progress dialog, and only
        // completion goes on to handle the result and refresh the screen.
        mTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onCancelled(HttpResult<String> httpResult, int i) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete(HttpResult<String> result, int i) {
                dismissProgressDialog();
                onFinishDownCongestionDegree(result);
            }
        });

        // get要求を非同期で行う
        int ret = mTask.requestGet(url, mMyApp.executor, mMyApp.mainHandler);
        // The dialog is shown only when requestGet returns 0; any other return value shows none.
        if (ret == 0) {
            showProgressDialog();
        }
    }

    private void setFooter() {
        Button btn = findViewById(R.id.currentBtn);
        if (btn != null) {
            btn.setText(ResourceConverter.convertId(R.string.ja_current));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 「現在」を押した時の処理
                    onCurrentBtnClick();
                }
            });
        }

        CAPageStepperView stepper = findViewById(R.id.page_stepper_view);
        ResourceUtils.setTitleBarColor(this, stepper);

        if (null != stepper) {
            stepper.setPreviousText(ResourceConverter.convertId(R.string.ja_tenMinutesBefore));
            // In Japanese mode the gap between the text and the arrow icon is pulled in by 5
            // converted units.
            if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
                stepper.setTextsCompoundDrawablePadding((int) Common.pixelToDip(-5, getApplicationContext()));
            }
            // The previous arrow sits on the left (drawable index 0) and the next arrow on the
            // right (index 2); setOnTouchAndPad and updateBtnDrawable must use the same sides.
            setOnTouchAndPad(findViewById(R.id.previousBtn), true);

            stepper.setNextText(ResourceConverter.convertId(R.string.ja_tenMinutesAfter));
            setOnTouchAndPad(findViewById(R.id.nextBtn), false);
        }
    }

    private void setOnTouchAndPad(TextView textView, boolean isPrev) {
        // In LANGUAGE_MODE_EN no icon highlight or padding is applied.
        if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN) {
            return;
        }
        final Context ct = getApplicationContext();

        // 前ボタンは左、次ボタンは右のCompoundDrawable
        final int position = isPrev ? 0 : 2;
        // Tints the arrow while it is pressed and clears the tint on release or cancel; only
        // enabled buttons react, and returning false lets the view's own click handling go on.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Drawable[] drawables = ((TextView) v).getCompoundDrawables();
                            int color = ContextCompat.getColor(v.getContext(), R.color.myListBtnTapBackground);
                            MyCompatUtils.setColorFilter(drawables[position], color);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            drawables = ((TextView) v).getCompoundDrawables();
                            drawables[position].clearColorFilter();
                            break;
                    }
                }
                return false;
            }
        });
        // 10 converted units of padding go on the side away from the arrow: right of the previous
        // button, left of the next button.
        int padding = (int) Common.pixelToDip(10, ct);
        if (isPrev) {
            textView.setPadding(0, 0, padding, 0);
        } else {
            textView.setPadding(padding, 0, 0, 0);
        }
    }

    private void setStepperListener() {
        CAPageStepperView stepper = findViewById(R.id.page_stepper_view);
        if (null != stepper) {
            // Each stepper change becomes a new display time; when the display lies before the
            // first session or after the last one, the range is rebuilt around the new time before
            // the contents update.
            stepper.setOnValueChangeListener(new CAPageStepperView.OnValueChangeListener() {
                @Override
                public void onValueChenged(CAPageStepperView stepperView, int newValue) {
                    if (mCurrentStepPosition != newValue) {
                        // 変化あり
                        long curTime = mCurrentDisplayTime + (newValue - mCurrentStepPosition) * STEP_TIME_MILLIS;
                        // Session bounds are re-read from the database on every change; if they
                        // cannot be read, the change is ignored and neither the title nor the list
                        // updates.
                        long[] startAndEndTime = getSessionStartEndMillis(getApplicationContext(), mNitteiId);
                        if (startAndEndTime == null) {
                            return;
                        }

                        // Example: display 8:50, first session 9:00, and a move from 0 to 1 give
                        // curTime 9:00; the start becomes 9:00, updatePageStepper rebuilds the
                        // range with 9:00 at position 0, and the decrement turns newValue into 0,
                        // so onValueChangedUpdateContents shows 9:00.
                        if (mCurrentDisplayTime < startAndEndTime[0]) {
                            // 表示時間が「セッション開始時間」より前の場合
                            if (curTime < startAndEndTime[0]) {
                                // curTimeが「セッション開始時間」より前の場合
                                mStartTimeInOneDay = curTime;
                            } else {
                                // curTimeが「セッション開始時間」以降の場合
                                mStartTimeInOneDay = startAndEndTime[0];
                            }

                            mCurrentDisplayTime = curTime;
                            // Zero here makes updatePageStepper recompute the position from the
                            // new start and re-anchor mBaseStepPosition and mBaseStepTime at
                            // curTime.
                            mCurrentStepPosition = 0;

                            updatePageStepper(true);
                            newValue--;
                        } else if (mCurrentDisplayTime > startAndEndTime[1]) {
                            // 表示時間が「セッション終了時間」より後の場合
                            if (curTime < startAndEndTime[1]) {
                                // curTimeが「セッション終了時間」より前の場合
                                mEndTimeInOneDay = startAndEndTime[1];
                            } else {
                                // curTimeが「セッション終了時間」以降の場合
                                mEndTimeInOneDay = curTime;
                            }

                            // After the last session, the end moves to curTime when curTime is at
                            // or past the session end, and the range is rebuilt with curTime as
                            // the new anchor.
                            mCurrentDisplayTime = curTime;
                            mCurrentStepPosition = 0;
                            updatePageStepper(true);
                        }
                    }
                    // Runs for every call, including an unchanged value, and refreshes the title
                    // and the list.
                    onValueChangedUpdateContents(newValue);


                    // Redraws the arrows so each one matches its button's enabled state after the
                    // change.
                    updateBtnDrawable(stepperView);
                }
            });
        }
    }

    /**
     * Sets the stepper range from mStartTimeInOneDay to mEndTimeInOneDay and re-anchors the
     * mapping at the current display time.
     */
    private void updatePageStepper(boolean isSession) {
        CAPageStepperView stepper = findViewById(R.id.page_stepper_view);
        if (stepper != null) {
            if (isSession) {
                // The 500 ms taken off the end keeps a final step that would land exactly on the
                // end out of the range: start 9:00, end 10:00 and display 9:00 give step1 = 5 and
                // step2 = 0, so positions 0 to 5 cover 9:00 to 9:50.
                long offsetTime = TimeUnit.MILLISECONDS.toMillis(500);
                int step1 = (int) (((mEndTimeInOneDay - offsetTime) - mCurrentDisplayTime) / STEP_TIME_MILLIS);
                int step2 = (int) ((mCurrentDisplayTime - mStartTimeInOneDay) / STEP_TIME_MILLIS);
                mBaseStepPosition = step2;
                mBaseStepTime = mCurrentDisplayTime;
                int stepCount = step1 + step2;

                // A position already set (restored or stepped to) is kept; zero is treated as
                // unset and replaced by the current time's position.
                if (mCurrentStepPosition == 0) {
                    mCurrentStepPosition = step2;
                }
                stepper.setValues(0, stepCount, 1);
                stepper.setValue(mCurrentStepPosition);

                updateBtnDrawable(stepper);
            } else {
                // 現在時刻が開催日時外の場合
                stepper.setPreviousEnabled(false);
                stepper.setNextEnabled(false);

                updateBtnDrawable(stepper);
            }
        }
    }

    /**
     * Maps the position through the anchor: base position 2 at 9:20 and new position 4 give 9:40.
     */
    private void onValueChangedUpdateContents(int newValue) {
        mCurrentStepPosition = newValue;
        long addStartTimeMillis = (newValue - mBaseStepPosition) * STEP_TIME_MILLIS;
        mCurrentDisplayTime = mBaseStepTime + addStartTimeMillis;

        updateTitle(true);
        showFragment();
    }

    /**
     * Builds the time window for now; every early return leaves mNitteiId at the sentinel with
     * start and end at 0, which onCreate and onCurrentBtnClick then treat as outside a session.
     */
    private void initMembers() {
        mCongestionJSON = null;
        mNitteiId = NO_KAIKI_DATE_TIME;
        mStartTimeInOneDay = 0;
        mEndTimeInOneDay = 0;
        mCurrentDisplayTime = 0;
        mBaseStepPosition = 0;
        mCurrentStepPosition = 0;
        mBaseStepTime = 0;

        Calendar cal = Calendar.getInstance();
        mBaseTime = cal.getTimeInMillis();
        mCurrentDisplayTime = mBaseTime;

        Context context = getApplicationContext();
        // Today's date in local time, in the yyyyMMdd form used for the MstNittei lookup.
        String date = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        int nittei_id = MstNittei.getPkMstNittei(context, date);
        if (nittei_id == -1) {
            // DBから取得できなかった場合
            mNitteiId = NO_KAIKI_DATE_TIME;
            return;
        }

        long[] startAndEndTime = getSessionStartEndMillis(context, nittei_id);

        if (startAndEndTime == null) {
            // 日付＆時刻から整数ミリ秒に変換できなかった場合
            mNitteiId = NO_KAIKI_DATE_TIME;
            return;
        }

        mNitteiId = nittei_id;
        // 開始・終了時間は現在時刻を含む範囲にする
        mStartTimeInOneDay = mBaseTime < startAndEndTime[0] ? mBaseTime : startAndEndTime[0];

        mEndTimeInOneDay = mBaseTime > startAndEndTime[1] ? mBaseTime : startAndEndTime[1];
    }

    /**
     * Missing keys fall back to the sentinel, position 0, now, or 0; the current position defaults
     * to the base position, so the stepper returns to its anchor.
     */
    private void restoreMembers(Bundle savedInstanceState) {
        mNitteiId = savedInstanceState.getInt(CC_KEY_NITTEI_ID, NO_KAIKI_DATE_TIME);
        mBaseStepPosition = savedInstanceState.getInt(CC_KEY_BASE_STEP_POSITION, 0);
        mCurrentStepPosition = savedInstanceState.getInt(CC_KEY_CURRENT_STEP_POSITION, mBaseStepPosition);
        mBaseTime = savedInstanceState.getLong(CC_KEY_BASE_TIME, Calendar.getInstance().getTimeInMillis());

        mBaseStepTime = savedInstanceState.getLong(CC_KEY_BASE_STEP_TIME, Calendar.getInstance().getTimeInMillis());
        mCurrentDisplayTime = savedInstanceState.getLong(CC_KEY_DISPLAY_TIME, mBaseTime);
        mStartTimeInOneDay = savedInstanceState.getLong(CC_KEY_START_TIME, 0);
        mEndTimeInOneDay = savedInstanceState.getLong(CC_KEY_END_TIME, 0);
        mCongestionJSON = savedInstanceState.getString(CC_KEY_CONGESTION_JSON);
    }

    /**
     * Builds the header text from the hour-and-minute offset of getTime from baseTime, picking a
     * before, after or equal string resource filled with baseTime as H:mm.
     */
    private static String getTitleFromCalendar(@NonNull Context ct, long getTime, long baseTime) {
        String baseTimeString = getHourMinutesString(baseTime);

        long millisHour = TimeUnit.HOURS.toMillis(1);
        long millisMinutes = TimeUnit.MINUTES.toMillis(1);
        // The difference is in milliseconds; Java's / and % keep its sign, so both parts come out
        // negative when getTime is earlier.
        long diffMinutes = getTime - baseTime;
        int hours = (int) (diffMinutes / millisHour);
        int minutes = (int) (diffMinutes % millisHour / millisMinutes);

        // Example: base 14:05 and getTime 12:45 give -80 minutes, so hours -1 and minutes -20,
        // negated to 1 and 20, which selects the hours-and-minutes-before string.
        if (getTime < baseTime) {
            // 指定された時間に戻った場合
            hours = -hours;
            minutes = -minutes;

            // With zero hours only the minute count is shown; with zero minutes only the hour
            // count, which then passes through convHrsText.
            if (0 == hours) {
                // 指定された時間に分戻った場合
                return ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuMinutesBefore), baseTimeString, minutes);
            } else if (0 == minutes) {
                // 指定された時間に時間戻った場合
                String s = ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuHoursBefore), baseTimeString, hours);
                return convHrsText(s, hours);
            } else {
                // 指定された時間に時間と分戻った場合
                String s = ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuHoursMinutesBefore), baseTimeString, hours, minutes);
                return convHrsText(s, hours);
            }
        } else if (getTime > baseTime) {
            // 指定された時間に進んだ場合
            if (0 == hours) {
                // 指定された時間に分進んだ場合
                return ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuMinutesAfter), baseTimeString, minutes);
            } else if (0 == minutes) {
                // 指定された時間に時間進んだ場合
                String s = ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuHoursAfter), baseTimeString, hours);
                return convHrsText(s, hours);
            } else {
                // 指定された時間に時間と分進んだ場合
                String s = ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuHoursMinutesAfter), baseTimeString, hours, minutes);
                return convHrsText(s, hours);
            }
        } else {
            // 指定された時間0の場合
            return ct.getString(ResourceConverter.convertId(R.string.ja_kaisaichuSession), baseTimeString);
        }
    }

    private static String getHourMinutesString(long baseTimeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(baseTimeMillis);
        // Hours without a leading zero, for example 9:05, in the default time zone.
        return new SimpleDateFormat("H:mm").format(cal.getTime());
    }

    private static String convHrsText(String text, int hours) {
        // Only in LANGUAGE_MODE_EN and for exactly one hour is "hrs" changed to "hr". Only the hour
        // titles pass through here.
        if (hours == 1 && ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN) {
            text = text.replace("hrs", "hr");
        }
        return text;
    }

    /**
     * Adds the list fragment on first use and later updates the instance found by its tag, so
     * after recreation the restored fragment is updated instead of a second one being added.
     */
    private void showFragment() {
        int nitteiId = mNitteiId;
        if (nitteiId == NO_KAIKI_DATE_TIME) {
            // 現在時刻が開催日時外の場合
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mBaseTime);
            String date = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
            Context ct = getApplicationContext();
            // 開催日より前か後かを判定する
            int result = MstNittei.compareKaisaibiSort(ct, date);
            // A negative comparison result passes 51 and a positive one passes 52 to the fragment
            // in place of the sentinel; zero keeps the sentinel.
            if (result < 0) {
                nitteiId = 51;
            } else if (result > 0) {
                nitteiId = 52;
            }
        }
        KaisaiSessionConDegFragment fragment = (KaisaiSessionConDegFragment) getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
        if (fragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            boolean isCurrent = false;
            // isCurrent holds only when the display time is exactly the initialisation moment.
            if(mCurrentDisplayTime == mBaseTime) {
                isCurrent = true;
            }

            fragment = KaisaiSessionConDegFragment.newInstance(nitteiId, getHourMinutesString(mCurrentDisplayTime), isCongestionGakkai(this), isCurrent, mCongestionJSON);
            ft.add(R.id.fragment_container, fragment, "KaisaiSessionFragment");
            ft.commit();
        } else {
            boolean isCurrent = false;
            if(mCurrentDisplayTime == mBaseTime) {
                isCurrent = true;
            }
            fragment.updateList(nitteiId, getHourMinutesString(mCurrentDisplayTime), isCurrent, mCongestionJSON, mIsUpdateJSON);
        }
        // Later updates from the stepper reuse the same JSON and are marked as not new.
        mIsUpdateJSON = false;
    }

    /**
     * 日程ID＋時刻からミリ秒を取得する
     *
     * @param context  コンテキスト
     * @param nitteiId 日程ID
     * @param hhmm     時刻 H:mm形式
     * @return フォーマットに変換されたミリ秒。失敗した場合は-1が返る。
     */
    private static long getNitteiCalendarMillis(@NonNull Context context,
                                                int nitteiId,
                                                CharSequence hhmm) {
        // -1 is the failure value on every path: empty time, missing date, database error or parse
        // error.
        long result = -1;
        if (StringUtils.isEmpty(hhmm)) {
            return result;
        }

        try {
            String yyyyMMdd = MstNittei.getKaisaibiNaibu(context, nitteiId);
            if (StringUtils.isEmpty(yyyyMMdd)) {
                return result;
            }
            final String LONG_FORMAT = "yyyy/M/d H:mm";
            // The stored date is joined with the time and parsed as yyyy/M/d H:mm, so the parse
            // succeeds only if the stored date uses year/month/day with slashes.
            String datetimeString = yyyyMMdd + " " + hhmm;
            DateFormat dateFormat = new SimpleDateFormat(LONG_FORMAT);
            // Parsed in the device's default time zone, the same local time that mBaseTime is
            // compared in.
            Date date = dateFormat.parse(datetimeString);
            return date.getTime();
        } catch (SQLiteException e) {
            return result;
        } catch (ParseException e) {
            return result;
        }
    }

    private void updateBtnDrawable(CAPageStepperView stepper) {
        if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN) {
            return;
        }

        // Gray arrow images mark disabled buttons; the sides match the indexes tinted in
        // setOnTouchAndPad.
        TextView previousBtn = stepper.findViewById(R.id.previousBtn);
        Drawable drawable = previousBtn.isEnabled()
                ? MyResources.getPreferredSizeDrawable(this, R.drawable.btn_prev, 3)
                : MyResources.getPreferredSizeDrawable(this, R.drawable.btn_prev_gray, 3);
        previousBtn.setCompoundDrawables(drawable, null, null, null);

        TextView nextBtn = stepper.findViewById(R.id.nextBtn);
        drawable = nextBtn.isEnabled()
                ? MyResources.getPreferredSizeDrawable(this, R.drawable.btn_next, 3)
                : MyResources.getPreferredSizeDrawable(this, R.drawable.btn_next_gray, 3);
        nextBtn.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 日程ID(DBのPK)からｾｯｼｮﾝ開始・終了時刻ミリ秒値を取得する
     *
     * @param context  コンテキスト
     * @param nitteiId 日程ID(PK)
     * @return 開始・終了時刻ミリ秒値の配列。nullは失敗を意味する。
     */
    @Nullable
    private static long[] getSessionStartEndMillis(@NonNull Context context,
                                                   int nitteiId) {
        // The first entry is taken as the start and the second as the end.
        final String[] hhmms = TrnSession.getMinMaxTime(context, nitteiId);
        if (hhmms == null) return null;

        // NULLと文字数5未満のチェック
        for (String hhmm : hhmms) {
            // Each time must have at least 5 characters, so a four-character value such as 9:00 is
            // rejected and the whole lookup fails.
            if (hhmm == null || hhmm.length() < 5) {
                return null;
            }
        }

        long start = getNitteiCalendarMillis(context, nitteiId, hhmms[0]);
        if (start == -1) return null;

        long end = getNitteiCalendarMillis(context, nitteiId, hhmms[1]);
        if (end == -1) return null;

        return new long[]{start, end};
    }

    private void onFinishDownCongestionDegree(HttpResult<String> result) {
        String errMes = "";
        // A null result, or one with an exception, shows an alert with the error text (an empty
        // message when the result is null) and drops any earlier JSON.
        if (null == result || null != result.mException) {
            // 取得に失敗した場合
            UiUtils.showAlertDialog(this, getString(ResourceConverter.convertId(R.string.ja_cannotGetCongestion)), null != result ? OnePasCommon.getErrMessage(result.mException) : errMes);
            mCongestionJSON = null;
        } else {
            // ダウンロードしたJSON文字列を取得する
            boolean isValid = false;
            // Any non-empty body is kept as the JSON without parsing; an empty body raises the
            // same alert as a failure.
            if(!StringUtils.isEmpty(result.mData)) {
                // ダウンロードした内容がある場合
                String strJson = result.mData;
                isValid = true;
                mCongestionJSON = strJson;
            }

            if(!isValid) {
                UiUtils.showAlertDialog(this, getString(ResourceConverter.convertId(R.string.ja_cannotGetCongestion)), "");
                mCongestionJSON = null;
            }
        }

        // Both modes refresh the list even after a failure, using null JSON; only the start mode
        // attaches the stepper listener, and any other mode rebuilds the stepper instead.
        if(mMode == MODE_START) {
            showFragment();
            setStepperListener();
        } else {
            showFragment();
            updatePageStepper(mNitteiId == NO_KAIKI_DATE_TIME ? false : true);
        }
    }

    // ＜機能＞
    //	プログレスダイヤログを表示する
    //
    private void showProgressDialog() {
        // Non-cancellable dialog; it stays until a download callback dismisses it or the activity
        // is destroyed.
        mProgressDialog = new MyScheProgressDialog(this);

        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    // ＜機能＞
    //	プログレスダイヤログを終了させる
    //
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgressDialog();
        }
    }

    /**
     * Returns an empty string below Lollipop, which turns off congestion downloads and the
     * congestion flag on those versions; otherwise it returns the SysSettei value read with 48.
     */
    public static String getCongestionUrl(Context ct) {
        String strReturn = "";
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            strReturn = SysSettei.getSysSettei(ct, 48);
        }
        return strReturn;
    }

    /**
     * True when a congestion URL is configured for this device's Android version.
     */
    public static boolean isCongestionGakkai(Context ct) {
        String url = getCongestionUrl(ct);
        return !StringUtils.isEmpty(url) ? true : false;
    }

    /**
     * Converts the schedule's stored yyyyMMdd date to yyyy-MM-dd, or returns null when no date is
     * stored.
     */
    public static String getCongestionFormatYMD(Context ct, int nitteiId) {
        String dateSort = MstNittei.getKaisaibiSort(ct, nitteiId);
        if(StringUtils.isEmpty(dateSort)) {
            return null;
        }

        Calendar calendar = CalendarUtils.stringToCalenar(dateSort, "yyyyMMdd");

        return CalendarUtils.calendarToString(calendar, "yyyy-MM-dd");
    }
}
