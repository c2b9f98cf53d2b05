/*
 * Shows everything linked to one name passed in the launching intent's extras: a name row, then
 * sessions linked through trn_sikai_shozoku, then endai linked through trn_chosha_shozoku.
 * onCreate runs both queries on one readable database and turns each result row into an Item. Each
 * Item is tagged as a name row, section header, date header or data row, and the flat list goes to
 * CustomAdapter, whose getView picks the layout from that tag. onResume wires the my-list button
 * to add or remove the name as a bookmark. onRestart and the font callback make the adapter redraw
 * every row with current sizes.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class ShozokuActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {
	/** 検索名称 */
	private String name_ = "";
	/** 一覧表示アイテム */
	private List<Item> objects_;
	/** 一覧表示アダプター */
	private CustomAdapter customAdapter_;
	/**セッションフラグ */
	boolean isSession_ = false;
	/**
	 * Checked for null and for showing before dismissal in onPause, so the activity works when no
	 * popup is set.
	 */
	private PopupList Popup_ = null;
	/**
	 * Application context kept from onCreate; onResume uses it for the first bookmark lookup,
	 * while the click handler opens its own database instead.
	 */
	private Context Context_ = null;

	/** 開催状況 */
	private KaisaiStatus mKaisaiStatus_;

	/**
	 * Builds the whole list once: the name row first, then a session section and an endai section.
	 * Each section is added only when its query returned rows, so a name with no matches yields a
	 * list holding just the name row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shozoku_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		Context_ = getApplicationContext();

		ResourceUtils.setTitleBarColor(this,findViewById(R.id.LinearLayout01));
		//フッター
		ResourceUtils.setTitleBarColor(ShozokuActivity.this,findViewById(R.id.footer));
		// title
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		((TextView)findViewById(R.id.textSyozokuTitle)).setText(getString(ResourceConverter.convertId(R.string.ja_syozokuTitle)));

		// 所属名
		Bundle extras = this.getIntent().getExtras();
		// Without extras name_ stays the empty string, and both queries still run with it as the
		// bound argument.
		if (extras != null) {
			name_ = extras.getString("name");
		}
		objects_ = new ArrayList<Item>();
		// Position 0 is always the name row; its title is the display form of name_, and getTitle
		// shows a dash if that is null or empty.
		objects_.add(new Item(null, Common.toDisplayName(name_), null, null, null, null, null, Item.ROWTYPE_NAME, null, 0));

		// One readable connection serves both queries and the endai name lookup, and it is closed
		// only after all of them.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// 紙のみのイベントの場合
		boolean isPaperEvent = EventUtils.isPaperEvent(this);

		// セッション情報取得
		List<Item> sessionDatas = new ArrayList<Item>();
		// The IN subquery matches on the name, so a session linked to it several times still comes
		// back once. Rows arrive ordered by nittei id, then start time, then key, and the date
		// headers below depend on that order.
		String sqlSession = "SELECT pk_trn_session, session_name, kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name, kyosaisha_name, fk_mst_nittei "
		+ " FROM vw_session "
		+ " INNER JOIN mst_nittei ON pk_mst_nittei = fk_mst_nittei "
		+ " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo "
		+ " WHERE pk_trn_session IN (SELECT fk_trn_session FROM trn_sikai_shozoku WHERE shozoku_name = ?) "
		+ " ORDER BY fk_mst_nittei, start_time, pk_trn_session";
		Cursor cursor = db.rawQuery(sqlSession, new String[]{name_});
		String day = "";
		Item item = null;

		while(cursor.moveToNext()) {
			isSession_ = true;
			// A date header is emitted whenever kaisaibi differs from the previous row's, e.g.
			// rows dated A, A, B give header A, two rows, header B, one row. For paper-only events
			// the headers are skipped, but day is still tracked.
			if(!cursor.getString(2).equals(day)) {
				if (!isPaperEvent) {
					sessionDatas.add(new Item(null, null, cursor.getString(2), null, null, null, null, Item.ROWTYPE_DATE, null, 0));
				}
				day = cursor.getString(2);
			}
			String time = "";
			// 日程ID 99 は時間を表示しない
			if(99 != cursor.getInt(8)) {
				// Strips one leading zero from the start time, e.g. start 09:30 and end 10:00 give
				// 9:30 - 10:00; getView later splits this string on the hyphen to build the status
				// icon.
				time = cursor.getString(4).replaceAll("^0", "") + " - " + cursor.getString(5);
			}
			// A data row carries the session key for navigation, the shown date, kaisaibi_naibu
			// for the status icon, and IS_SESSION so a click opens the session screen.
			item = new Item(cursor.getString(0), Common.toSessionNameWithKyosai(getResources(), cursor.getString(1), cursor.getString(7)), cursor.getString(2), cursor.getString(3), time,
					null, cursor.getString(6), Item.ROWTYPE_DATA, Item.IS_SESSION, cursor.getInt(8));
			sessionDatas.add(item);
		}
		cursor.close();

		// The section header is placed in front only when at least one session row exists, so an
		// empty section shows neither header nor rows.
		if (sessionDatas.size() > 0) {
			item = new Item(null, getResources().getString(ResourceConverter.convertId(R.string.ja_syozokuSessionTitle)), null, null, null, null, null, Item.ROWTYPE_POST, null, 0);
			objects_.add(item);
			objects_.addAll(sessionDatas);
		}

		// 演題取得
		List<Item> endaiDatas = new ArrayList<Item>();
		// DISTINCT collapses repeats from the author joins, since one endai can match several
		// trn_chosha or trn_chosha_shozoku rows. The following inner join compares against
		// trn_chosha's key, so an endai without trn_chosha rows is dropped despite the LEFT JOIN.
		String sqlEndai = "SELECT DISTINCT pk_trn_endai, endai_name, kaisaibi, kaisaibi_naibu, start_time, end_time, kaijo_name, fk_mst_nittei"
				+ " FROM trn_endai"
				+ " INNER JOIN vw_session ON vw_session.pk_trn_session = trn_endai.fk_trn_session "
				+ " INNER JOIN mst_nittei ON pk_mst_nittei = fk_mst_nittei "
				+ " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo "
				+ " LEFT JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
				+ " INNER JOIN trn_chosha_shozoku ON trn_chosha_shozoku.fk_trn_endai = trn_chosha.fk_trn_endai "
				+ " WHERE shozoku_name = ?"
				+ " ORDER BY fk_mst_nittei, start_time, pk_trn_endai";
		cursor = db.rawQuery(sqlEndai, new String[]{name_});

		// day is reset so the first endai row always starts a fresh date header, even when it
		// shares the last session row's date.
		day = "";
		while(cursor.moveToNext()) {
			if(!cursor.getString(2).equals(day)) {
				if (!isPaperEvent) {
					endaiDatas.add(new Item(null, null, cursor.getString(2), null, null, null, null, Item.ROWTYPE_DATE, null, 0));
				}
				day = cursor.getString(2);
			}
			// The title goes through addOrReplaceName with the still-open db, which is why the
			// connection is closed only after this loop.
			String endai = ZachoEnjaPostActivity.addOrReplaceName(db, cursor.getInt(0), cursor.getString(1));
			String time = "";
			// 日程ID 99 は時間を表示しない
			if(99 != cursor.getInt(7)) {
				// Here both start and end lose one leading zero, e.g. 09:00 and 09:45 give 9:00 -
				// 9:45. A nittei id of 99 leaves time empty, so the row shows only its venue and
				// gets no status icon.
				time = cursor.getString(4).replaceAll("^0", "")+" - "+cursor.getString(5).replaceAll("^0", "");
			}
			item = new Item(cursor.getString(0), endai, cursor.getString(2), cursor.getString(3), time, null, cursor.getString(6), Item.ROWTYPE_DATA, Item.IS_ENDAI, cursor.getInt(7));
			endaiDatas.add(item);
		}
		cursor.close();

		// The endai section follows the session section, behind its own header.
		if (endaiDatas.size() > 0) {
			objects_.add(new Item(null, getResources().getString(ResourceConverter.convertId(R.string.ja_syozokuEndaiTitle)), null, null, null, null, null, Item.ROWTYPE_POST, null, 0));
			objects_.addAll(endaiDatas);
		}

		db.close();

		// 一覧表示作成
		customAdapter_ = new CustomAdapter(this,0, objects_, EventUtils.isPaperEvent(this));
		ListView listView = findViewById(R.id.contentList);
		listView.setAdapter(customAdapter_);
	}

	/**
	 * Runs on every return to the screen, so the font buttons, button image and click listener are
	 * set again each time; the new listener replaces the old one.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//フォントサイズ変更 初期位置指定
		new FontUtil(this, (ImageView) findViewById(R.id.small), (ImageView) findViewById(R.id.large)).setFontSize(0);
		final View myListBtn = findViewById(R.id.mylistbutton);
		myListBtn.setVisibility(View.VISIBLE);
		MyResources.adjustMylistButtonByScreen(ShozokuActivity.this, (ImageView) findViewById(R.id.mylistdummy1), (ImageView) findViewById(R.id.mylistdummy2));
		// The first image shows whether the display name is already bookmarked, looked up through
		// the application context.
		MyResources.setMyListViewImageText(this, myListBtn, BookmarkShozoku.isBookmarked(Common.toDisplayName(name_), Context_) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
		myListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShozokuActivity activity = ShozokuActivity.this;
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(ShozokuActivity.this.getApplicationContext());
				SQLiteDatabase db = helper.getReadableDatabase();
				// Toggles the bookmark: an existing one is removed and the button turns off,
				// otherwise one is added and it turns on. Both paths call setRefreshForBookmark,
				// then show a toast whose flag is true for added and false for removed.
				if(BookmarkShozoku.isBookmarked(Common.toDisplayName(name_), db)) {
					BookmarkShozoku.resetBookmark(Common.toDisplayName(name_), db);
					Common.setRefreshForBookmark(ShozokuActivity.this);
					MyResources.setMyListViewImageText(ShozokuActivity.this, myListBtn, MyResources.MYLIST_BUTTON_OFF);
					MyResources.showRegDelToast(activity, false);
				} else {
					BookmarkShozoku.setBookmark(Common.toDisplayName(name_), db);
					Common.setRefreshForBookmark(ShozokuActivity.this);
					MyResources.setMyListViewImageText(ShozokuActivity.this, myListBtn, MyResources.MYLIST_BUTTON_ON);
					MyResources.showRegDelToast(activity, true);
				}
				// The connection is opened per click and closed here after the bookmark change.
				db.close();
			}

			// Returns the id-and-order query for session links when isSession is true, else the
			// one for endai links; both bind the name as their only argument.
			private String getIdSqlOfCurrent(boolean isSession) {
				if(isSession) {
					return "SELECT fk_trn_session, display_order FROM trn_sikai_shozoku WHERE shozoku_name = ? ORDER BY fk_trn_session, display_order";
				} else {
					return "SELECT fk_trn_endai, display_order FROM trn_chosha_shozoku WHERE shozoku_name = ? ORDER BY fk_trn_endai, display_order";
				}
			}

			// Query for the name at a given link id and display_order; it binds two arguments, the
			// id first and then the order.
			private String getNameSqlOfAnother(boolean isSession) {
				if(isSession) {
					return "SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session = ? AND display_order = ?";
				} else {
					return "SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai = ? AND  display_order = ?";
				}
			}
		});
	}

	/**
	 * アクティビティ再開処理
	 */
	@Override
	public void onRestart() {
		// On return from another screen the adapter redraws all rows, so font size and status
		// icons are computed again.
		super.onRestart();
		// 一覧表示更新
		customAdapter_.notifyDataSetChanged();
	}

	/*
	 * 一覧アイテムクラス
	 */
	private class Item {
		/**
		 * Row tags decide which of the four layout sections getView shows; the first three mark
		 * header rows and ROWTYPE_DATA marks result rows.
		 */
		public static final int ROWTYPE_NAME = 0;
		public static final int ROWTYPE_POST = 1;
		public static final int ROWTYPE_DATE = 2;
		public static final int ROWTYPE_DATA = 3;
		/**
		 * Values for sessionOrEndai on data rows; header rows keep it null.
		 */
		public static final int IS_SESSION = 0;
		public static final int IS_ENDAI = 1;

		private String key;
		private String title;
		private String date;
		private String dateNaibu;
		private String time;
		private String end;
		private String kaijo;
		private int rowType;
		/**
		 * Boxed so header rows can hold null. isSession and isEndai unbox it, so they must only be
		 * called on data rows, because unboxing a null throws NullPointerException.
		 */
		private Integer sessionOrEndai;
		private int nitteiId;

		public Item(String key
				, String title
				, String date
				, String dateNaibu
				, String time
				, String end
				, String kaijo
				, int rowType
				, Integer sessionOrEndai
				, int nitteiId
		 		) {
			this.key = key;
			this.title = title;
			this.date = date;
			this.dateNaibu = dateNaibu;
			this.time = time;
			this.end = end;
			this.kaijo = kaijo;
			this.rowType = rowType;
			this.sessionOrEndai = sessionOrEndai;
			this.nitteiId = nitteiId;
		}

		public String getKey() {
			return key;
		}

		public String getTitle() {
			// A null or empty title shows a full-width dash rather than a blank row.
			if(title == null || title.equals("")) {
				return "－";
			} else {
				return title;
			}
		}

		public String getDate() {
			return date;
		}

		public String getTime() {
			return time;
		}

		public String getKaijo() {
			return kaijo;
		}

		public int getNitteiId() {
			return nitteiId;
		}

		public String getDateNaibu() {
			return dateNaibu;
		}

		public boolean isName() {
			return (rowType == ROWTYPE_NAME);
		}

		public boolean isPost() {
			return (rowType == ROWTYPE_POST);
		}

		public boolean isDate() {
			return (rowType == ROWTYPE_DATE);
		}

		public boolean isData() {
			return (rowType == ROWTYPE_DATA);
		}

		// 現在開催中にすべきかの判定
		public boolean isNowOn() {
			// Returns false for every row; the now-on image in getView is set through
			// setKaisaiStatusIcon instead.
			return false;
		}

		public boolean isSession() {
			return (sessionOrEndai == IS_SESSION);
		}
		public boolean isEndai() {
			return (sessionOrEndai == IS_ENDAI);
		}
	}

	/**
	 * 一覧表示用アダプターのクラス
	 */
	class CustomAdapter extends ArrayAdapter<Item> {
		//アダプター
		private LayoutInflater inflater;
		// 紙のみのイベントの場合
		private boolean mIsPaper;

		/**
		 * textViewResourceId is passed as 0 because getView inflates its own row layout and never
		 * uses ArrayAdapter's default view.
		 */
		public CustomAdapter(Context context, int textViewResourceId, List<Item> objects, boolean isPaper) {
			super(context, textViewResourceId, objects);
			//アダプター設定
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIsPaper = isPaper;

			// Building the adapter also sets the activity-wide status helper used by every data
			// row's icon; its numeric argument is 16 when the language is Japanese and 32
			// otherwise.
			mKaisaiStatus_ = new KaisaiStatus(context, ResourceConverter.isJa() ? 16 : 32);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView nowOn; //現在開催中
			final Item item = getItem(position);
			View view = convertView;
			// Rows are inflated only when no recycled view is given. Every branch below must
			// therefore set each section's visibility, or a reused view would keep another row
			// type's layout.
			if (view == null) {
				view = inflater.inflate(R.layout.zacho_enja_list_row, null);
				((TextView) view.findViewById(R.id.post)).setText(getString(ResourceConverter.convertId(R.string.ja_zatyo)));
			}
			((LinearLayout) view.findViewById(R.id.endaiNumberLayout)).setVisibility(View.GONE);

			// 所属名
			if (item.isName()) {
				((ImageView) view.findViewById(R.id.nameIcon)).setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(ShozokuActivity.this), "syozoku.png").getPath()));
				// Name row: shows the icon and the name at the current font size.
				TextView textView = view.findViewById(R.id.name);
				textView.setText(item.getTitle());
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// レイアウト表示切替
				LinearLayout nameLayout = view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
				TableLayout tableLayout = view.findViewById(R.id.table);
				nameLayout.setVisibility(View.VISIBLE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.GONE);
				tableLayout.setVisibility(View.GONE);
			} else if (item.isPost()) {
				// Section header row: its title replaces the default text set at inflation.
				TextView textView = view.findViewById(R.id.post);
				textView.setText(item.getTitle());
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// レイアウト表示切替
				LinearLayout nameLayout = view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
				TableLayout tableLayout = view.findViewById(R.id.table);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.VISIBLE);
				dateLayout.setVisibility(View.GONE);
				tableLayout.setVisibility(View.GONE);
			} else if (item.isDate()) {
				// Date header row: shows getDate, not the title.
				TextView textView = view.findViewById(R.id.date);
				textView.setText(item.getDate());
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// レイアウト表示切替
				LinearLayout nameLayout = view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
				TableLayout tableLayout = view.findViewById(R.id.table);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.GONE);
			} else {
				// Data row: the listener is set again on every bind, because a recycled view would
				// otherwise keep the previous item's click target.
				TableLayout layout = view.findViewById(R.id.table);
				layout.setClickable(true);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Sessions open SessionInfoActivity with the session key in the text
						// extra; endai keys go to PasswordChecker, which shows its dialog.
						if (item.isSession()) {
							Intent intent = new Intent(ShozokuActivity.this, SessionInfoActivity.class);
							intent.putExtra("text", item.getKey());
							startActivity(intent);
						} else if (item.isEndai()) {
							new PasswordChecker(ShozokuActivity.this, item.getKey(), null).showPasswordCheckDialog();
						}
					}
				});
				// セッション／演題アイコン
				ImageView iconimg;
				iconimg = view.findViewById(R.id.icon);
				if (item.isSession()) {
					iconimg.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(ShozokuActivity.this), "session.png").getPath()));
				} else if (item.isEndai()) {
					iconimg.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(ShozokuActivity.this), "presen.png").getPath()));
				}

				// Hidden first so a recycled view never keeps an old icon; only the status check
				// below can show it again.
				nowOn = view.findViewById(R.id.nowOn); //現在開催中画像
				nowOn.setVisibility(View.GONE);

				// 開催状況アイコン
				if (EventUtils.isKaisaiStatusIcon(getContext()) && !EventUtils.isPaperEvent(ShozokuActivity.this)) {
					// Splitting 9:30 - 10:00 on the hyphen gives two parts, trimmed into start and
					// end. An empty time splits into one part, so no status icon is set.
					String[] times = item.getTime().split("-");
					if (times.length > 1) {
						KaisaiDateDto date = new KaisaiDateDto(item.getNitteiId(), item.getDateNaibu(), times[0].trim(), times[1].trim());
						ViewUtils.setKaisaiStatusIcon(nowOn, mKaisaiStatus_, date, EventUtils.isAfterCongress(getContext()));
					}
				}

				TextView textView = view.findViewById(R.id.title);
				textView.setText(Common.toPlainText(item.getTitle()));
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView = view.findViewById(R.id.timeAndKaijo);
				// Time and venue are joined with a slash, e.g. 9:30 - 10:00 / Room A; without a
				// time only the venue is shown.
				if(!StringUtils.isEmpty(item.getTime())) {
					textView.setText(item.getTime() + " / " + item.getKaijo());
				} else {
					textView.setText(item.getKaijo());
				}
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				// 紙のみのイベントの場合は時間・会場を非表示
				textView.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);
				iconimg = view.findViewById(R.id.arrow);
				iconimg.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(ShozokuActivity.this), "arrow03.png").getPath()));
				// レイアウト表示切替
				LinearLayout nameLayout = view.findViewById(R.id.nameLayout);
				LinearLayout postLayout = view.findViewById(R.id.postLayout);
				LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
				nameLayout.setVisibility(View.GONE);
				postLayout.setVisibility(View.GONE);
				dateLayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Dismisses a popup that is still showing when the screen goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (Popup_ != null) {
			if(Popup_.isShowing()) {
				Popup_.dismiss();
			}
		}
	}

	/**
	 * Font callback: redraws the rows so getView reads the new MyFontSize. The null check covers
	 * calls made before onCreate has built the adapter.
	 */
	@Override
	public void doToModifyFont() {
		if (customAdapter_ != null) {
			customAdapter_.notifyDataSetChanged();
		}
	}
}
