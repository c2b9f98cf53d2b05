/*
 * Screen for adding or editing one personal schedule entry. The entry is written to the device
 * calendar through StdCalendar, and also to trn_personal_schedule when its day and times fall
 * inside a mst_nittei row. onCreate reads the intent extras. A recordId of zero starts a new entry
 * at 8:00–9:00 on the master day. Otherwise the stored row and the calendar event are loaded and
 * must agree. Date, hour, minute and reminder pickers are list dialogs that share mDialog and
 * mDialogAdapter and write into start_, end_ and mListItems. saveEvent validates and opens db_,
 * then continueSaveEvent replaces the event, updates or removes the row, closes db_ and finishes.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.TrnPersonalSchedule;
import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class InputEventActivity extends AppVerCheckBaseActivity {
	
	private Calendar start_;			// 開始日時のCalendar
	private Calendar end_;				// 終了日時のCalendar
	/**
	 * Two reminder slots in minutes before the event; Integer.MAX_VALUE in a slot means no
	 * reminder, and continueSaveEvent skips such slots when filling the calendar event.
	 */
	private int alertTime_[] = new int[2]; // リマインダーの時間 (分単位)
	private String title_;				// イベントのタイトル
	private String eventLocation_;		// イベント開催地
	private String description_;		// イベントの説明
	/**
	 * Created in saveEvent and reused by continueSaveEvent to delete the old event and put the new
	 * one, so it is only valid during a save.
	 */
	private StdCalendar stdCal_;
	/**
	 * One-element array so inRange can hand back the matching mst_nittei key; inRange sets it only
	 * when a master row exists for the start day.
	 */
	private int[] nitteiId_;				// 日程マスタのID (範囲内の場合のみ)
	/**
	 * Result of inRange from the last saveEvent; continueSaveEvent reads it to choose between
	 * writing and removing the trn_personal_schedule row.
	 */
	private boolean inRange_;
	/**
	 * Opened writable in saveEvent and closed on every exit of the save flow: no calendar chosen,
	 * the warning dialog's No or cancel, or the end of continueSaveEvent.
	 */
	private SQLiteDatabase db_;
	/**
	 * Zero means a new entry; any other value is the trn_personal_schedule key being edited, which
	 * also makes the delete button appear.
	 */
	private int recordId_;				// 個人日程テーブルのID (編集時のみ)
	/**
	 * A value above zero ties the entry to an exhibitor, which makes saving set fk_trn_exhibitor
	 * and touch the bookmark.
	 */
	private int pkTrnExhibitor_;
	/**
	 * Calendar event id read from the stored row; it is set only on the edit path and is what
	 * continueDeleteEvent removes.
	 */
	private long eventId_;
	/**
	 * The one dialog currently shown by any picker; every picker replaces it, and each item click
	 * dismisses whatever it holds at that moment.
	 */
	private AlertDialog mDialog;
	/**
	 * Item list of the latest picker dialog; the set*Adapter methods read this field when they
	 * run, so a delayed call sees whichever list was built last.
	 */
	private ArrayAdapter<CharSequence> mDialogAdapter;
	private TextView startHourTV_;	// 開始時
	private TextView startMinuteTV_;	// 開始分
	private TextView endHourTV_;		// 終了時
	private TextView endMinuteTV_;	// 終了分
	
	/**
	 * Display names parallel to ALERT_TIMES: list position i shows ALERT_TIMES_NAME[i] and stands
	 * for ALERT_TIMES[i] minutes. Both arrays are reloaded in every onCreate.
	 */
	private static String[] ALERT_TIMES_NAME;	// リマインダーの時間 (表示名)
	private static int[] ALERT_TIMES;	// リマインダーの時間 (分単位)
	
	private ListItems mListItems = new ListItems();
	
	/**
	 * Remembers the list position chosen in each of the two reminder pickers, keyed by the ALERT
	 * or ALERT2 constant passed as viewId.
	 */
	private class ListItems{
		
		static final int ALERT = 1;
		static final int ALERT2 = 2;
		int mAlertPos = 0;
		int mAlert2Pos = 0;
		
		/**
		 * An unknown viewId is ignored, so neither position changes.
		 */
		public void setPosition(int viewId, int pos){
			
			switch(viewId){
				case ALERT :
					mAlertPos = pos;
					break;
					
				case ALERT2 :
					mAlert2Pos = pos;
					break;
			}

		}
		
		/**
		 * Any viewId other than ALERT, including unknown ones, falls through to the second
		 * reminder's position.
		 */
		public int getPosition(int viewId){
			
			int pos = 0;
			switch(viewId){
				
				case ALERT :
					pos = mAlertPos;
					break;
					
				case ALERT2 :
				default :
					pos = mAlert2Pos;
					break;
			}
			return pos;
		}
		
		public void clear(){
			
			mAlertPos = mAlert2Pos = 0;
		}
	}

	// 時・分の選択範囲
	private final int MIN_HOUR = 6;
	private final int MAX_HOUR = 23;
	private final int MIN_MINUTES = 0;
	private final int MAX_MINUTES = 55;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Bundle extras = null;
		
		// レイアウトを表示
		setContentView(R.layout.inputevent);

		// 時間表示の区切りの位置を調整
		MyCompatUtils.adjustTimeBottom(findViewById(R.id.startTimeCollon), 1);
		MyCompatUtils.adjustTimeBottom(findViewById(R.id.endTimeCollon), 1);
		
		// 言語設定があればセット
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		// Runs after setContentView, because initText looks up the views it labels.
		this.initText();

		// タイトルバーの色を設定
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		
		// 通知時間の設定
		ALERT_TIMES_NAME = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_alertTimesName));
		// Loaded before the extras are used, because getAlertListPosition and the reminder views
		// below index into these arrays.
		ALERT_TIMES = getResources().getIntArray(ResourceConverter.convertId(R.array.ja_alertTimes));
		
		// インテントからパラメータを取得
		extras = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing key, so an intent without recordId opens the
		// new-entry path.
		int nitteiId = extras.getInt("nitteiId");
		recordId_ = extras.getInt("recordId");
		String scheduleTitle = extras.getString("scheduleTitle");
		String scheduleLocation = extras.getString("scheduleLocation");
		pkTrnExhibitor_ = extras.getInt("pkTrnExhibitor");
		
		// カレンダの Permission がすでに取得されているかチェック
		if (!PermissionUtils.checkCalendar(InputEventActivity.this)) {
			
			Common.showDialogAndFinish(InputEventActivity.this,
					"",
					getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar))
			);
			return;
		}

		TextView titleView = findViewById(R.id.inputEventTitle);

		// 個人日程を新規登録する場合
		if (recordId_ == 0) {
			
			// New titles start with the app name in brackets followed by a space; a catalog title
			// from the extras is appended after it.
			title_ =
				"[" +
				EventUtils.getEventAppName(InputEventActivity.this) +
				"] ";
			
			if (scheduleTitle == null || "".equals(scheduleTitle)) {
				titleView.setText(getString(ResourceConverter.convertId(R.string.ja_addEventSchedule)));
			}
			else {
				titleView.setText(getString(ResourceConverter.convertId(R.string.ja_addTenjiSchedule)));
				// 展示カタログのタイトルをセット
				title_ += scheduleTitle;
			}
			
			// DBから開催日を取得
			MySQLiteOpenHelper helper =
				new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();
			// Looks up the day of the given master row; moveToNext and getString expect nitteiId
			// to match exactly one row.
			Cursor cur = db.query(
				"mst_nittei",
				new String[] { "kaisaibi_naibu" },
				"pk_mst_nittei=?",
				new String[] { Integer.toString(nitteiId) },
				null,
				null,
				null
			);
			cur.moveToNext();
			String kaisaibi = cur.getString(0);
			cur.close();
			db.close();

			if (
				scheduleLocation == null ||
				"".equals(scheduleLocation)
			) {
				eventLocation_ = "";
			}
			else {
				// 展示カタログの会場をセット
				eventLocation_ = scheduleLocation;
			}
			
			description_ = "";
			
			// The new entry gets the default 8:00 to 9:00 slot on that day; both Calendars come
			// from the same day string, so they share a date.
			start_ = Common.stringToCalendar(
				String.format("%s 8:00", kaisaibi)
			);
			end_ = Common.stringToCalendar(
				String.format("%s 9:00", kaisaibi)
			);
			
			// デフォルトの通知時間
			alertTime_[0] = Integer.MAX_VALUE;
			alertTime_[1] = Integer.MAX_VALUE;
		
		// 個人日程を修正する場合
		} else {
		
			titleView.setText(getString(ResourceConverter.convertId(R.string.ja_editSchedule)));
		
			// DBから取得データを取得
			MySQLiteOpenHelper helper =
				new MySQLiteOpenHelper(getApplicationContext());
			
			SQLiteDatabase db = helper.getReadableDatabase();
			
			// Loads the undeleted row joined with its master day; start and end Calendars are
			// built by joining the day string with each stored time.
			Cursor cur = db.rawQuery(
				"SELECT eventid, title, kaisaibi_naibu, start_time, end_time " +
				"FROM trn_personal_schedule " +
				"INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
				"WHERE pk_trn_personal_schedule=? AND deleted=0",
				new String[] { Integer.toString(recordId_) }
			);
			cur.moveToNext();
			// eventid is stored as text and parsed to a long for the calendar lookup.
			eventId_ = Long.parseLong(cur.getString(0));
			String title = cur.getString(1);
			Calendar start_dbc = Common.stringToCalendar(
				String.format("%s %s", cur.getString(2), cur.getString(3))
			);
			Calendar end_dbc = Common.stringToCalendar(
				String.format("%s %s", cur.getString(2), cur.getString(4))
			);
			cur.close();
			db.close();
			
			// カレンダーからデータを取得
			StdCalendar stdCal = new StdCalendar(
				InputEventActivity.this
			);
			MyCalendarEvent event = new MyCalendarEvent();
			// A result of zero or less means the event could not be read. This is caught by the
			// check below together with a changed title or start.
			int ret = stdCal.get(eventId_, event);
			
			// DBの内容とイベントの内容が一致しなかったらエラー
			if (
				ret <= 0 ||
				!event.title_.equals(title) ||
				event.dtstart_.compareTo(start_dbc) != 0
			) {
				Common.showDialogAndFinish(
					this,
					getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
					getString(ResourceConverter.convertId(R.string.ja_canNotEditBecauseModifiedCalender))
				);
				return;
			}
			
			// Title, place, description and start come from the calendar event, but end comes from
			// the table row.
			title_ = event.title_;
			eventLocation_ = event.eventLocation_;
			description_ = event.description_;
			start_ = event.dtstart_;
			end_ = end_dbc;
			
			for (int i=0; i<2; i++)
				alertTime_[i] = event.alertTimes_[i];
		
		}
	
		// タイトルをセット
		EditText title = findViewById(R.id.title);
		title.setText(title_);
		title.setSelection(title.getText().length());
	
		// イベント開催地をセット
		EditText eventLocation = findViewById(R.id.eventLocation);
		eventLocation.setText(eventLocation_);
	
		// イベントの説明をセット
		EditText description = findViewById(R.id.description);
		description.setText(description_);
	
		// 開催日をセット
		String dateString = CalendarUtils.calendarToString(start_, "yyyy/MM/dd");
		// Tapping the date opens the day picker seeded with the current start day; end_ is given
		// the same day when one is picked.
		TextView dateYearMonthDayTV = findViewById(R.id.event_days);
		if (dateYearMonthDayTV != null) {

			dateYearMonthDayTV.setText(dateString);
			dateYearMonthDayTV.setOnClickListener(new OnClickListener(){

				public void onClick(View arg0) {
					InputEventActivity.this.showDaysDialog(start_);
				}
			});			
		}

		// 開始時間/終了時間のセット
		this.setTimes();

		// 通知時間の早い方を1つ目のリマインダーに表示する
		int nPriority[] = {0, 1};
		// The earlier reminder goes to the first picker, and on a tie slot 0 does. Example:
		// alertTime_ = {30, 10} gives nPriority = {1, 0}, so the first picker shows the 10-minute
		// entry.
		if(alertTime_[0] <= alertTime_[1]){
			nPriority[0] = 0;
			nPriority[1] = 1;
		} else {
			nPriority[0] = 1;
			nPriority[1] = 0;
		}

		// 通知
		TextView alertTV = findViewById(R.id.alert_spinner);
		if(alertTV != null){

			int pos = getAlertListPosition(alertTime_[nPriority[0]]);
			alertTV.setText(ALERT_TIMES_NAME[pos]);
			mListItems.setPosition(ListItems.ALERT, pos);

			// タップ時にポップアップを生成するように設定
			alertTV.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					showAlertDialog(ListItems.ALERT);
				}
			});

			// The tag records which alertTime_ slot this picker came from, and saveEvent writes
			// the chosen value back into that same slot.
			alertTV.setTag(nPriority[0]);
		}
		
		// 2 リマインダーの種類
		TextView alertTV2 = findViewById(R.id.second_alert_spinner);
		if(alertTV2 != null){
			
			int pos = getAlertListPosition(alertTime_[nPriority[1]]);
			alertTV2.setText(ALERT_TIMES_NAME[pos]);
			mListItems.setPosition(ListItems.ALERT2, pos);
			alertTV2.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					showAlertDialog(ListItems.ALERT2);
				}
			});

			alertTV2.setTag(nPriority[1]);
		}

		// 保存ボタン
		Button saveButton = findViewById(R.id.save);

		StateListDrawable createBtnGeneralDrawabel = ResourceUtils.createBtnGeneralDrawabel(this);
		if(createBtnGeneralDrawabel != null && saveButton != null){
			saveButton.setBackground(createBtnGeneralDrawabel);
		}
		
		saveButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// キーボードを非表示にする
				ViewUtils.hideKeyboard(arg0);
				saveEvent();
			}
		});
	
		// キャンセルボタン
		Button cancelButton = findViewById(R.id.cancel);
		
		StateListDrawable createBtnGeneralDrawabel2 = ResourceUtils.createBtnGeneralDrawabel(this);
		if(createBtnGeneralDrawabel2 != null && cancelButton != null){
			cancelButton.setBackground(createBtnGeneralDrawabel2);
		}
		
		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {		
				// キーボードを非表示にする
				ViewUtils.hideKeyboard(arg0);
				InputEventActivity.this.finish();
			}
		});

		// 個人日程を編集時のみ削除ボタンを表示
		if (recordId_ != 0) {
		
			LinearLayout deleteButtonArea =
				findViewById(R.id.deleteButtonArea);
			
			Button deleteButton = new Button(getApplicationContext());
			deleteButton.setText(
				getString(ResourceConverter.convertId(R.string.ja_deleteEvent))
			);
			deleteButton.setAllCaps(false);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// The margin is in pixels, since LayoutParams takes raw values.
			params.topMargin = 10;
			deleteButton.setLayoutParams(params);
			deleteButton.setTextColor(0xffffffff);
			deleteButton.setBackgroundResource(
				ResourceConverter.convertId(R.drawable.shape_button_red)
			);
			deleteButtonArea.addView(deleteButton);
			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {		
					// キーボードを非表示にする
					ViewUtils.hideKeyboard(arg0);
					deleteEvent();
				}
			});
		
		}
	}
	
	// 通知時間に対応するリストの位置を返す
	private int getAlertListPosition(int time){
		
		int i = 0;
		int len = ALERT_TIMES_NAME.length;
		// Item先頭要素は固定しているので、チェック除外 ("無し")
		if(time == Integer.MAX_VALUE) return 0;
		for(i = 0; i < len; ++i){
			if (ALERT_TIMES[i] == time) return i;
		}
		// それ以外はAlertListの初期値
		return 0;
	}

	// 通知時間の選択ダイアログを表示する
	private void showAlertDialog(final int id){

    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        final ListView mListView = new ListView(this);
        
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	mListView.setDivider(null);
        }  
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mDialogAdapter = new ArrayAdapter<CharSequence>(InputEventActivity.this, R.layout.single_checked_textview);
        
        int len = ALERT_TIMES_NAME.length;
        for(int i = 0; i < len; ++i){
        	mDialogAdapter.add(ALERT_TIMES_NAME[i]);
        }

        builder.setView(mListView);
        
        // Outside multi-window mode the adapter is attached before show. In multi-window mode it
        // is attached by a main-looper post 20 ms after show.
        if(!MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
            setAlertDialogAdapter(mListView, id);
        }
        mDialog = builder.create();
        mDialog.show();
        // マルチウィンドウ時は表示後にアダプタを設定する
        if(MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
            final Handler handler = new Handler(Looper.getMainLooper()); 
    		handler.postDelayed(new Runnable() {
    	        @Override
    	        public void run() {
    	            setAlertDialogAdapter(mListView, id);
    	        }
    	    }, 20L);
        } 
	}
	
	/**
	 * Checks the position saved for this picker. A click then shows the picked name in the
	 * matching TextView and stores the position; saveEvent turns it into minutes.
	 */
	private void setAlertDialogAdapter(ListView listView, final int id){
		
		if(listView != null){
			
			listView.setAdapter(mDialogAdapter);
			listView.setItemChecked(mListItems.getPosition(id), true);
			listView.setOnItemClickListener(new OnItemClickListener(){

				// 何かを選んだ時の動作
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					
		        	mDialog.dismiss();
		        	TextView tv = findViewById(
		        		id == ListItems.ALERT ? R.id.alert_spinner : R.id.second_alert_spinner);
		        	
		        	if(tv != null){
		        		
		        		tv.setText(ALERT_TIMES_NAME[position]);
		        	}
		        	
		        	mListItems.setPosition(id, position);

				}
			});
		}
	}
	
    /**
     * Sets labels and hints from ResourceConverter-mapped string ids so the screen follows the
     * chosen language; needs the layout to be set.
     */
    private void initText(){
    
	    ((Button)findViewById(R.id.cancel)).setText(ResourceConverter.convertId(R.string.ja_cancel));		// キャンセル
	    ((Button)findViewById(R.id.save)).setText(ResourceConverter.convertId(R.string.ja_save));			// 保存
	    ((TextView)findViewById(R.id.textTitle)).setText(ResourceConverter.convertId(R.string.ja_title));	// タイトル
	    ((EditText)findViewById(R.id.title)).setHint(ResourceConverter.convertId(R.string.ja_title));		// タイトル
	    ((TextView)findViewById(R.id.textEventLocation)).setText(ResourceConverter.convertId(R.string.ja_eventLocation));	// 会場
	    ((EditText)findViewById(R.id.eventLocation)).setHint(ResourceConverter.convertId(R.string.ja_eventLocation));		// 会場
	    ((TextView)findViewById(R.id.textEventDays)).setText(ResourceConverter.convertId(R.string.ja_eventDays));			// 開催日
	    ((TextView)findViewById(R.id.textStartTime)).setText(ResourceConverter.convertId(R.string.ja_startTime));			// 開始時間
	    ((TextView)findViewById(R.id.textEndTime)).setText(ResourceConverter.convertId(R.string.ja_endTime));				// 終了時間
	    ((TextView)findViewById(R.id.textAlarm)).setText(ResourceConverter.convertId(R.string.ja_alarm));					// リマインダー
	    ((TextView)findViewById(R.id.textSecondAlarm)).setText(ResourceConverter.convertId(R.string.ja_secondAlarm));		// リマインダー
	    ((TextView)findViewById(R.id.textDescription)).setText(ResourceConverter.convertId(R.string.ja_description));		// 説明
	    ((EditText)findViewById(R.id.description)).setHint(ResourceConverter.convertId(R.string.ja_description));			// 説明
    }
	
	/**
	 * 設定された日時が開催期間内かを判定し、該当する日程マスタPKをid[0]にセットする
	 * @param db
	 * @param id 該当する日程マスタPKの格納先
	 * @return 開催期間内であればtrue、期間外であればfalse
	 */
	private boolean inRange(SQLiteDatabase db, int[] id) {
		
		// 現在設定されている時刻
		int start_year = start_.get(Calendar.YEAR);
		int start_month = start_.get(Calendar.MONTH) + 1;
		int start_day = start_.get(Calendar.DAY_OF_MONTH);
		int start_hour = start_.get(Calendar.HOUR_OF_DAY);
		int start_minute = start_.get(Calendar.MINUTE);
		int st_sort =
			start_year*10000 + start_month*100 + start_day;
		int start_s =
			start_hour*100 + start_minute;
		
		int end_year = end_.get(Calendar.YEAR);
		int end_month = end_.get(Calendar.MONTH) + 1;
		int end_day = end_.get(Calendar.DAY_OF_MONTH);
		int end_hour = end_.get(Calendar.HOUR_OF_DAY);
		int end_minute = end_.get(Calendar.MINUTE);
		int end_sort =
			end_year*10000 + end_month*100 + end_day;
		int end_s =
			end_hour*100 + end_minute;

		// 開催期間中の場合はtrue、期間外の場合はfalse
		
		// 日程マスタテーブルから検索
		Cursor cur = db.query(
			"mst_nittei",
			new String[] { "pk_mst_nittei" },
			"kaisaibi_sort=?",
			new String[] {
				String.format("%08d", st_sort)
			},
			null,
			null,
			null
		);
		// Only the first matching row is used; id[0] is filled even if a later check makes the
		// method return false.
		int count = cur.getCount();
		// 該当する日程マスタIDをセット
		if (count > 0) {
			cur.moveToNext();
			id[0] = cur.getInt(0);
		}
			
		cur.close();
			
		// In range needs all of these: start and end on the same day, a master row for that day, a
		// start from 600 (6:00) to 2355 (23:55), and a start no later than the end. Example: 9:00
		// to 8:30 gives 900 > 830, so false.
		if (
			st_sort != end_sort ||
			count <= 0 ||
			600 > start_s ||
			start_s > 2355 ||
			start_s > end_s
		) {
			return false;
		}

		return true;
	}
	
	// 時刻選択ダイアログを表示する
	private void showTimeDialog(
		final int TEXT_VIEW_ID,
		final int FROM,
		final int TO,
		final int INTERVAL,
		final int initSelected
	)
	{		
		// Builds entries FROM, FROM+INTERVAL, … up to TO; values below 10 get a leading zero, so 5
		// becomes "05" and 12 stays "12".
		mDialogAdapter = new ArrayAdapter<CharSequence>(
			InputEventActivity.this,
			R.layout.single_checked_textview
		);
		
		for(int i = FROM; i <= TO; i += INTERVAL){
			String time = i/10 != 0 ? Integer.toString(i) : "0"+Integer.toString(i);
			mDialogAdapter.add(time);
		}
		
		final ListView cListView = new ListView(InputEventActivity.this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			cListView.setDivider(null);
		}
		cListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		cListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		int selected;
		// The current value is padded the same way so getPosition can find it among the entries.
		// Example: 7 → "07".
		String current = initSelected/10 != 0 ? Integer.toString(initSelected) : "0"+Integer.toString(initSelected);
		selected = mDialogAdapter.getPosition(current);
		
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setView(cListView);
		mDialog = builder.create();
		if(!MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
			setTimesAdapter(cListView, selected, TEXT_VIEW_ID);
		}
		mDialog.show();
		// マルチウィンドウ時は表示後にアダプタを設定する
		if(MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
	        final Handler handler = new Handler(Looper.getMainLooper()); 
			handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		            setTimesAdapter(cListView, selected, TEXT_VIEW_ID);
		        }
		    }, 20L);
	    } 

	}

	/**
	 * Pre-checks and scrolls to the current value. A click copies the picked text into the calling
	 * TextView, parses it, and sets the hour or minute of start_ or end_ according to the view id.
	 */
	private void setTimesAdapter(ListView cListView, final int selected, final int TEXT_VIEW_ID){
		
		if(cListView != null){
			cListView.setAdapter(mDialogAdapter);
			cListView.setItemChecked(selected, true);
			cListView.setSelection(selected);

			cListView.setOnItemClickListener( new OnItemClickListener(){
			
				// dialogで時刻を選択時の処理
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					mDialog.dismiss();
					if (parent instanceof ListView) {
					            			                
				    	ListView listView = (ListView) parent;
				    	            
						String selectedTime = (String) listView.getItemAtPosition(position);
		
						// 呼び出し元のテキストビューに選択内容を反映
						TextView tv = findViewById(TEXT_VIEW_ID);
						tv.setText(selectedTime);
		            
						// String → int
						int time = 0;
		            
						try {
							time = Integer.parseInt(selectedTime);
						} catch (NumberFormatException e) {
							// An unparsable entry leaves the Calendars unchanged, although the
							// TextView already shows it.
							return;
						}
		
						// 呼出し元別の処理
						switch(TEXT_VIEW_ID) {
							case R.id.start_hour:	// 開始 (時)
								start_.set(Calendar.HOUR_OF_DAY, time);
								break;
		
							case R.id.start_minute:	// 開始 (分)
								start_.set(Calendar.MINUTE, time);
								break;
			
							case R.id.end_hour:	// 終了 (時)
								end_.set(Calendar.HOUR_OF_DAY, time);
								break;
		
							case R.id.end_minute:	// 終了 (分)
								end_.set(Calendar.MINUTE, time);
								break;
						}
					}
				    
				}// end Click method
			});
		}
	}
	
	// 日付の処理
	private void showDaysDialog(Calendar calendar)
	{
		
		String currentDay;
		if(calendar == null)
			return;
		
		currentDay = CalendarUtils.calendarToString(calendar, "yyyy/MM/dd");
		if(StringUtils.isEmpty(currentDay))
			return;
		
		final ListView dayListView = new ListView(InputEventActivity.this);
		dayListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			dayListView.setDivider(null);
		}
		dayListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mDialogAdapter = new ArrayAdapter<CharSequence>(InputEventActivity.this, R.layout.single_checked_textview);
		
		List<String> mDaysList = MstNittei.getKaisaibiSort(InputEventActivity.this);
		
		if(mDaysList == null || mDaysList.size() == 0) return;
		
		Iterator<String> it = mDaysList.iterator();
		
		while(it.hasNext()){
			Calendar c = CalendarUtils.stringToCalenar(it.next(), "yyyyMMdd");
			if(c == null) continue;
			String dayString = CalendarUtils.calendarToString(c, "yyyy/MM/dd");
			if(StringUtils.isEmpty(dayString)) continue;
			
			mDialogAdapter.add(dayString);
		}
		
		if(!MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
			setDaysAdapter(dayListView, currentDay);
		}
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setView(dayListView);
		mDialog = builder.create();
		mDialog.show();
		// マルチウィンドウ時は表示後にアダプタを設定する
		if(MyCompatUtils.isInMultiWindow(InputEventActivity.this)){
	        final Handler handler = new Handler(Looper.getMainLooper()); 
			handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		            setDaysAdapter(dayListView, currentDay);
		        }
		    }, 20L);
	    } 
	}
	
	/**
	 * The current day is found by its yyyy/MM/dd text. A pick copies year, month and date into
	 * both start_ and end_, keeping their hours and minutes, so the entry always stays on one day.
	 * Any exception during the update is swallowed.
	 */
	private void setDaysAdapter(ListView dayListView, final String currentDay){
		
		if(dayListView != null){
			
			dayListView.setAdapter(mDialogAdapter);
			int pos = mDialogAdapter.getPosition(currentDay);
			dayListView.setItemChecked(pos, true);
			dayListView.setOnItemClickListener(new OnItemClickListener(){

				// 何かを選んだ時の動作
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					
		        	mDialog.dismiss();
		        	TextView tv;
		        
		        	if(parent instanceof ListView){
		        		try{
		        			ListView lv = (ListView)parent;
		        			String daysString = (String) lv.getItemAtPosition(position);
		        			tv = findViewById(R.id.event_days);
			        	
		        			if(tv != null){
		        				tv.setText(daysString);
		        			}
		        			// カレンダーに反映
		        			Calendar cal = CalendarUtils.stringToCalenar(daysString, "yyyy/MM/dd");
		        			if(cal != null){
		        				start_.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		        				start_.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		        				start_.set(Calendar.DATE, cal.get(Calendar.DATE));
		        				end_.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		        				end_.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		        				end_.set(Calendar.DATE, cal.get(Calendar.DATE));
		        			}
		        		}catch(Exception e){
		        		}
		        	}					
				}
			});
		}
	}
	
	// 日付(時・分)のTextViewに値をセットする
	private void setTimeView(
		final TextView TEXT_VIEW,
		final int FROM,
		final int TO,
		final int INTERVAL,
		final int TIME
	)
	{
		if(TEXT_VIEW == null) return;
		// 範囲外の値の場合は何もしない
		if(TIME >= FROM && TIME <= TO){
			
			// Pads single digits: 5 gives 5/10 = 0, so tm is 0 and the text is "05"; 15 gives tm =
			// 15 and text "15"; 0 shows "00".
			int tm = TIME/10 != 0 ? TIME : 0;
			TEXT_VIEW.setText(tm != 0 ? Integer.toString(TIME) : "0"+Integer.toString(TIME));
			TEXT_VIEW.setOnClickListener(new OnClickListener(){

				// 時刻を選択するダイアログの表示処理
				@Override
				public void onClick(View v){
						
					TextView tv = (TextView) v;
					// The current text is read at each tap, so the dialog opens on the last picked
					// value rather than the one set here.
					String time = tv.getText().toString();
					int selected;
					try{
						selected = Integer.parseInt(time);
						showTimeDialog(TEXT_VIEW.getId(), FROM, TO, INTERVAL, selected);
					} catch(NumberFormatException e){
						// テキストから時刻に変換エラー
						// ダイアログは生成しない
					}	

				}
			});
		}
	}
	
	/**
	 * Caches the four time views and fills each from start_ or end_; must run after start_ and
	 * end_ are set in onCreate.
	 */
	private void setTimes(){

		startHourTV_ =
			findViewById(R.id.start_hour);

		if (startHourTV_ != null) {
			final int HOUR = start_.get(Calendar.HOUR_OF_DAY);
			setTimeView(startHourTV_, MIN_HOUR, MAX_HOUR, 1, HOUR);
		}
	
		startMinuteTV_ =
			findViewById(R.id.start_minute);
			
		if (startMinuteTV_ != null) {
			final int MINUTE = start_.get(Calendar.MINUTE);
			setTimeView(startMinuteTV_, MIN_MINUTES, MAX_MINUTES, 5, MINUTE);
		}

		endHourTV_ =
			findViewById(R.id.end_hour);

		if (endHourTV_ != null) {
			final int HOUR = end_.get(Calendar.HOUR_OF_DAY);
			setTimeView(endHourTV_, MIN_HOUR, MAX_HOUR, 1, HOUR);
		}
	
		endMinuteTV_ =
			findViewById(R.id.end_minute);
			
		if (endMinuteTV_ != null) {
			final int MINUTE = end_.get(Calendar.MINUTE);
			setTimeView(endMinuteTV_, MIN_MINUTES, MAX_MINUTES, 5, MINUTE);
		}
	}
	
	/**
	 * CalendarをDBに格納できるようにフォーマットされた時間に変換する。<br>
	 * 例) 17:30<br>
	 */
	private String timeToString(Calendar time) {
		
		return String.format("%02d:%02d",
			time.get(Calendar.HOUR_OF_DAY),
			time.get(Calendar.MINUTE)
		);
	}
	
	// 保存ボタンの処理
	private void saveEvent() {
		
		// 情報を収集
		EditText title = findViewById(R.id.title);
		title_ = title.getText().toString();

		EditText eventLocation = findViewById(R.id.eventLocation);
		eventLocation_ = eventLocation.getText().toString();
	
		EditText description = findViewById(R.id.description);
		description_ = description.getText().toString();

		// 1 リマインダーの種類
		int alert;
		
		TextView alertTV;
		alertTV = findViewById(R.id.alert_spinner);
		if(alertTV != null){
			// The chosen position is turned into minutes; a resource value of -1 is stored as
			// Integer.MAX_VALUE, meaning no reminder.
			alert = ALERT_TIMES[mListItems.getPosition(ListItems.ALERT)];	// 現在選択している通知時間
			// 未使用用データ設定
			int ind = Integer.MAX_VALUE;
			// Writes back to the slot recorded in the tag, so the two pickers map to their
			// original alertTime_ slots.
			int i = (Integer) alertTV.getTag();
			alertTime_[i] = (alert == -1) ? ind : alert;
		}

		// 2 リマインダーの種類
		alertTV = findViewById(R.id.second_alert_spinner);
		if(alertTV != null){
			alert = ALERT_TIMES[mListItems.getPosition(ListItems.ALERT2)];	// 現在選択している通知時間
			// 未使用用データ設定
			int ind = Integer.MAX_VALUE;
			int i2 = (Integer) alertTV.getTag();
			alertTime_[i2] = (alert != -1) ? alert : ind;
		}

		// タイトルが空の場合はエラー
		if (title_.length() == 0) {
			Common.showDialog(
				InputEventActivity.this,
				getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
				getString(ResourceConverter.convertId(R.string.ja_pleaseInputTitle))
			);
			return;
		}

		// 開始日時 > 終了日時の場合はエラー
		if (start_.compareTo(end_) > 0) {
			
			Common.showDialog(
				InputEventActivity.this,
				getString(ResourceConverter.convertId(R.string.ja_canNotSaveTitle)),
				getString(ResourceConverter.convertId(R.string.ja_mustInputLaterThanStartTime))
			);
			return;
		}
	
		// カレンダーの Permission がすでに取得されているかチェック
		if (!PermissionUtils.checkCalendar(InputEventActivity.this)) {
			Common.showDialog(
				InputEventActivity.this,
				"",
				getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar))
			);
			return;
		}

		MySQLiteOpenHelper helper =
			new MySQLiteOpenHelper(getApplicationContext());
		db_ = helper.getWritableDatabase();
		
		// カレンダーを選択しているかチェック
		stdCal_ = new StdCalendar(
			InputEventActivity.this
		);
		// Without a chosen calendar nothing can be saved, so db_ is closed here before returning.
		if (!stdCal_.calendarSelected(db_)) {

			db_.close();

			Common.showDialog(
				InputEventActivity.this,
				getString(ResourceConverter.convertId(R.string.ja_calendarErrorTitle)),
				getString(ResourceConverter.convertId(R.string.ja_noCalendarToSave))
			);
			return;
		
		}
		
		// 登録可能な期間内かチェック
		nitteiId_ = new int[1];
		inRange_ = inRange(
			db_,
			nitteiId_
		);
		
		// 範囲外の場合、開催期間外である事を警告する
		if (!inRange_) {
		
			MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
			dialog.setTitle(getString(ResourceConverter.convertId(R.string.ja_warningTitle)));
			dialog.setMessage(
				getString(ResourceConverter.convertId(R.string.ja_outsideOfPeriod))
			);
			dialog.setPositiveButton(
				getString(ResourceConverter.convertId(R.string.ja_yes)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						continueSaveEvent();
					}
				}
			);
			dialog.setNegativeButton(
				getString(ResourceConverter.convertId(R.string.ja_noOrCancel)),
				// いいえ、キャンセルを押した時の処理
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db_.close();
					}
				}
			);
			dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						db_.close();
					}
				}
			);
			dialog.create();
			dialog.show();
		
		} else {
		
			continueSaveEvent();
		
		}
	}
	
	/**
	 * 個人日程を保存した後処理
	 */
	private void continueSaveEvent() {
		
		// When editing, the old calendar event is deleted by the id read from the row, and a new
		// event is put in its place.
		if (recordId_ != 0) {

			// DBから eventid を取得
			Cursor cur = db_.query(
				"trn_personal_schedule",
				new String[] { "eventid" },
				"pk_trn_personal_schedule=? AND deleted=0",
				new String[] { Integer.toString(recordId_) },
				null,
				null,
				null
			);
			cur.moveToNext();
			String eventId = cur.getString(0);
			cur.close();
			
			// カレンダーのイベントを削除
			stdCal_.delete(Long.parseLong(eventId));
		
		}
		
		// カレンダーに登録
		MyCalendarEvent evt = new MyCalendarEvent();
		evt.title_ = title_;
		evt.eventLocation_ = eventLocation_;
		evt.description_ = description_;
		evt.dtstart_ = start_;
		evt.dtend_ = end_;
		evt.alert_ = 0;
		
		// Compacts reminders into alertTimes_ and sets alert_ when any exists. Example: alertTime_
		// = {MAX_VALUE, 15} gives alertTimes_[0] = 15 and alert_ = 1.
		int j = 0;
		for (int i=0; i<2; i++) {
			if (alertTime_[i] != Integer.MAX_VALUE) {
				evt.alertTimes_[j] = alertTime_[i];
				j++;
				evt.alert_ = 1;	// リマインダーがあり
			}
		}
		
		// The id of the newly put event is what the table row stores as eventid.
		long evtId = stdCal_.put(evt);

		boolean register = false;
		boolean isRegister = false;
		// 登録可能な期間内であれば個人日程として登録
		if (inRange_) {

			// 個人日程テーブルに入れるためのContentValuesを生成
			ContentValues tmpValues = new ContentValues();
			// 日程マスタID
			tmpValues.put("fk_mst_nittei", nitteiId_[0]);
			// 開始時間(16:00)
			tmpValues.put("start_time", timeToString(start_));
			// 終了時間(16:30)
			tmpValues.put("end_time", timeToString(end_));
			// イベントタイトル
			tmpValues.put("title", title_);
			// カレンダのイベントID
			tmpValues.put("eventid", Long.toString(evtId));
			// For an exhibitor entry, calls BookmarkOther.updateBookmark with 1 and the exhibitor
			// key, flags a bookmark refresh and reads back the bookmark state. Below Android R the
			// state is shown as a toast; from R on it is returned as the activity result.
			if (pkTrnExhibitor_ > 0) {
				tmpValues.put("fk_trn_exhibitor", pkTrnExhibitor_);
				// ブックマークに設定
				BookmarkOther.updateBookmark(
					1,
					pkTrnExhibitor_,
					db_
				);
				// ブックマークの更新通知
				Common.setRefreshForBookmark(this);
				// ブックマークしたか判断
				register = true;
				isRegister =
					BookmarkOther.isBookmarked(
						1,
						pkTrnExhibitor_,
						db_
					);
				// 登録・削除し時のtoast表示
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					MyResources.showRegDelToast(this, isRegister);
				}
			}

			// New rows go through setExhibitor or setPersonal depending on the exhibitor link;
			// edits update the row and, when it has an exhibitor key other than -1, its
			// last-modified time.
			if (recordId_ == 0) {
				if (pkTrnExhibitor_ > 0)
					TrnPersonalSchedule.setExhibitor(db_, tmpValues);
				else
					TrnPersonalSchedule.setPersonal(db_, tmpValues);
			} else {
				TrnPersonalSchedule.update(db_, tmpValues, recordId_);
				// 最終更新日を更新
				int pkTrnExhibitor = TrnPersonalSchedule.getFkTrnExhibitor(
					db_,
					recordId_
				);
				if (pkTrnExhibitor != -1) {
					BookmarkOther.updateLastModified(
						db_,
						1,
						pkTrnExhibitor
					);
				}
			}
		}
		
		// An edited entry moved outside the period keeps its calendar event but loses its table
		// row: exhibitor rows are deleted directly, others through deletePersonal.
		if (!inRange_ && recordId_ != 0) {
			// 期間外の場合個人日程テーブルから削除する
			int pkTrnExhibitor = TrnPersonalSchedule.getFkTrnExhibitor(
				db_,
				recordId_
			);
			if (pkTrnExhibitor > 0)
				db_.delete(
					"trn_personal_schedule",
					"pk_trn_personal_schedule=?",
					new String[] { Integer.toString(recordId_) }
				);
			else
				TrnPersonalSchedule.deletePersonal(db_, recordId_);
		}
	
		db_.close();
		// From Android R on, a bookmark change is reported to the caller as RESULT_OK with
		// isRegister instead of a toast.
		if (register && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Intent data = new Intent();
			data.putExtra("isRegister", isRegister);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	// 削除ボタンの処理
	private void deleteEvent() {
		
		final String confirmPersonal =
			getString(ResourceConverter.convertId(R.string.ja_confirmDeletePersonalSchedule));
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		// 展示カタログと紐づいているか確認
		final int pkTrnExhibitor =
			TrnPersonalSchedule.getFkTrnExhibitor(db, recordId_);
		db.close();
		String confirmString ="";
		if (pkTrnExhibitor > 0) {
			confirmString =
				getString(ResourceConverter.convertId(R.string.ja_confirmDeleteTenjiSchedule));
		} else {
			confirmString = confirmPersonal;
			
		}
		MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
		dialog.setTitle(getString(ResourceConverter.convertId(R.string.ja_confirmDelete)));
		dialog.setMessage(confirmString);
		dialog.setPositiveButton(
			getString(ResourceConverter.convertId(R.string.ja_yes)),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					continueDeleteEvent(pkTrnExhibitor);
				}
			}
		);
		dialog.setNegativeButton(
			getString(ResourceConverter.convertId(R.string.ja_noOrCancel)),
			// いいえ、キャンセルを押した時は何もしない
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}
		);
		dialog.create();
		dialog.show();
	}

	/**
	 * 個人日程を削除した後処理
	 */
	private void continueDeleteEvent(int pkTrnExhibitor) {

		boolean register = false;
		boolean isRegister = false;
		MySQLiteOpenHelper helper =
			new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			if (pkTrnExhibitor > 0) {
				BookmarkOther.updateBookmark(
					1,
					pkTrnExhibitor,
					db
				);
				// ブックマークの更新通知
				Common.setRefreshForBookmark(this);
				register = true;
				isRegister =
					BookmarkOther.isBookmarked(
						1,
						pkTrnExhibitor,
						db
					);
				// 登録・削除し時のtoast表示
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					MyResources.showRegDelToast(this, isRegister);
				}
				// Exhibitor rows are removed with a direct delete; others go through
				// TrnPersonalSchedule.deletePersonal.
				db.delete(
					"trn_personal_schedule",
					"pk_trn_personal_schedule=?",
					new String[] { Integer.toString(recordId_) }
				);
			} else
				TrnPersonalSchedule.deletePersonal(db, recordId_);

		} finally {
			if (db != null) db.close();
		}
		// カレンダーのイベントを削除
		StdCalendar stdCal = new StdCalendar(InputEventActivity.this);
		stdCal.delete(eventId_);
		if (register && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Intent data = new Intent();
			data.putExtra("isRegister", isRegister);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
