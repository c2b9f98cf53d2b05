/*
 * Shows endai search results as one list grouped by session. getSql turns the intent extras into a
 * SQLite query, loadObjects turns its rows into a flat list of section rows and data rows, and
 * CustomAdapter draws each row by querying the database again for its details. onCreate runs in a
 * set order: font size from settings, layout, loadObjects, then the adapter and header text,
 * because the adapter and the count both read objects_. Tapping a section row opens session
 * details; tapping an endai row opens a password check carrying every endai ID of that session.
 * Subclasses change the screen by overriding getSql, setLayout, setInitialTexts,
 * setSectionHeaderBackground and addAlertButton.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class EndaiListActivity extends AppVerCheckBaseActivity {
	/** 検索件数の上限なし */
	protected static final int NO_SEARCH_RESULT_MAX = -1;

	/**
	 * Extra key: when present, its string replaces the result count shown in resultCount.
	 */
	public static final String INTENT_TITLE = "title";

	/**
	 * Last tapped position; after a return, onResume checks this row again and scrolls to it.
	 */
	private int position_ = 0; // 選択行

	/**
	 * Flat rows in display order: each section row (type 1) is followed by its session's data rows
	 * (type 2). The adapter uses this same list as its backing data.
	 */
	protected List<CustomData> objects_;
	protected CustomAdapter customAdapater_;

	/**
	 * Stays true until the first onResume, which comes right after onCreate has filled the
	 * adapter, so the refresh is skipped only that once.
	 */
	private boolean IsFirstCreate_ = true;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 表記設定 */
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		/* システム設定からフォントサイズを取得 */
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
		// Font size comes from the sys_settei row with key 3. It is stored before setLayout and
		// the adapter exist, because row views call MyFontSize.getFontSize while they are built.
		Cursor cursor = db.query("sys_settei",
				new String[] { "font_size" }, "pk_sys_settei=3", null, null, null, null);
		cursor.moveToNext();
		MyFontSize.saveFontSize(getApplicationContext(), cursor.getInt(0));
		cursor.close();
		db.close();

		/* 画面生成 */
		setLayout();

		/* 行選択イベントの定義 */
		mListView = findViewById(R.id.contentList);
		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EndaiListActivity.this.onListItemClick(position);
			}
		});

		// Created before loadObjects, which only appends to it.
		objects_ = new ArrayList<CustomData>();

		/* DB検索 */
		loadObjects();

		TextView emptyView = findViewById(R.id.emptyText);
		// AlertShowActivity 以外では「該当なし」を表示する
		if (!(this instanceof AlertShowActivity)) {
		    if (emptyView != null) {
		        emptyView.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));
		    }

		} else {
            setInitialTexts();
		}

		/* アダプター生成 */
		customAdapater_ = new CustomAdapter(EndaiListActivity.this, 0, objects_, EventUtils.isPaperEvent(this));

		// The adapter wraps objects_ itself, so later changes to that list show up after
		// notifyDataSetChanged. EventUtils.isPaperEvent decides whether section headers leave out
		// the status icon, venue and time.
		if (mListView != null) {
		    mListView.setAdapter(customAdapater_);
		}

		TextView resultCount = findViewById(R.id.resultCount);
		if (resultCount != null) {
		    Bundle bundle = getIntent().getExtras();
		    if (bundle != null) {
		        // The title extra wins. Otherwise the count format gets only the number of data
		        // rows: 3 endai in 2 sessions gives 3, not 5. With no extras at all, the text
		        // stays as the layout defines it.
		        String title = bundle.getString(INTENT_TITLE);        // 表示タイトル
		        if (title != null) {
		            resultCount.setText(title);
		        } else {
                    resultCount.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_resultCount)), getEndaiCount()));
		        }
		    }
		}

		// Swaps the list and the empty text depending on whether loadObjects found any row.
		if (objects_ == null || objects_.isEmpty()) {
		    mListView.setVisibility(View.GONE);
		    emptyView.setVisibility(View.VISIBLE);
		} else {
		    mListView.setVisibility(View.VISIBLE);
		    emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Later resumes redraw every row from the database and restore the last tapped row as
		// checked and visible.
		if (IsFirstCreate_) {
			IsFirstCreate_ = false;
		} else {
			customAdapater_.notifyDataSetChanged();
			mListView.setItemChecked(position_, true);
			mListView.setSelection(position_);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 該当なし表示を消去する
		TextView emptyView = findViewById(R.id.emptyText);
		// Releases the list data and the adapter; customAdapater_ becomes null, so updateListView
		// must not be called after this.
		emptyView.setText("");

		// 一覧データ、アダプターを解放する
		if (objects_ != null)  objects_.clear();
		if (mListView != null)  mListView.setAdapter(null);
		if (customAdapater_ != null) {
			customAdapater_.clear();
			customAdapater_ = null;
		}

		super.onDestroy();
	}

	/***********************************************************
	 * リストが選択されたときの処理 引数: position = リストのポジション 返値: なし
	 ************************************************************/
	private void onListItemClick(int position) {
		// 選択されたアイテムのポジション取得
		position_ = position;

		// 行別取得
		String text = Integer.toString(objects_.get(position).getRecordId());
		// text is the record ID as a string: the session ID for a section row, the endai ID for a
		// data row.
		int rowType = objects_.get(position).getRowType();

		// Scans outward from the tapped row over neighbours of the same row type. In the rows
		// loadObjects builds, one session's data rows sit between section rows. Tapping E7 in
		// [S10, E5, E7, S11, E8] collects 5 going backward, stops at S10 and at S11, then adds 7
		// itself, giving [5, 7]. A tapped section row collects only its own ID.
		int nowPosition = position + 1;
		List<Integer> sessionIdList = new ArrayList<>();

		// 選択行の前後に続く、同じ行種別の行のIDを取得
		for (int listCount = position - 1; listCount >= 0 && rowType == objects_.get(listCount).getRowType(); listCount--) {
			sessionIdList.add(objects_.get(listCount).getRecordId());
		}

		while (objects_.size() > nowPosition && rowType == objects_.get(nowPosition).getRowType()) {
			sessionIdList.add(objects_.get(nowPosition).getRecordId());
			nowPosition++;
		}

		sessionIdList.add(objects_.get(position).getRecordId());
		// Sorted ascending, so the list text handed on is in ID order, e.g. [5, 7].
		Collections.sort(sessionIdList);

		// 2画面目起動
		startSecondActivity(rowType, text, sessionIdList);
	}

	/** 演題件数取得 */
	private int getEndaiCount() {
	    // Counts only data rows (type 2), so section rows do not add to the shown number.
	    int count = 0;
	    for (CustomData data : objects_) {
	        if (data.getRowType() == 2) {
	            count++;
	        }
	    }
	    return count;
	}

	protected void setLayout() {
		// onCreate and onDestroy look up contentList and emptyText in whatever layout this method
		// sets, so an override must supply layouts that contain them.
		setContentView(R.layout.endai_list_view);

		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		// タイトルバーの色をセットする
		View tmpView = findViewById(R.id.LinearLayout01);
		ResourceUtils.setTitleBarColor(this, tmpView);
	}

	/***********************************************************
	 * 一覧データをロードする 引数: なし 返値: なし
	 ************************************************************/
	protected void loadObjects() {
		// The first row always opens a section, because its session ID differs from this starting
		// value.
		int lastSessionId = 0;
		CustomData row;

		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
		// getSql may be overridden, but the loop below needs column 0 to be the session ID and
		// column 1 the endai ID, ordered by session. If the rows are not grouped this way, one
		// session gets several section rows.
		String sql = getSql();

		Cursor cursor = db.rawQuery(sql, null);
		// Example: rows (10,5), (10,7), (11,8) give S10, E5, E7, S11, E8.
		while (cursor.moveToNext()) {
			// セッションIDが変わった時
			if (cursor.getInt(0) != lastSessionId) {
				// セクション行

				row = new CustomData();
				row.setRowType(1); // セクション行
				row.setRecordId(cursor.getInt(0)); // セッションID
				row.setSessionId(cursor.getInt(0)); // セッションID
				objects_.add(row);
			}

			// データ行
			row = new CustomData();
			row.setRowType(2); // データ行
			row.setRecordId(cursor.getInt(1)); // 演題ID
			row.setSessionId(cursor.getInt(0)); // セッションID
			objects_.add(row);

			lastSessionId = cursor.getInt(0);
		}

		cursor.close();
		db.close();
	}

	protected String getSql() {
		String keisikiId, nitteiId, kaijoId, bunyaId, gakkaiId, endaiNo, sessionName, enjaName, endaiName, shozokuName, shoroku, readStatusId, othersId;
		String keywords = null;
		String sql;
		Bundle bundle = getIntent().getExtras();
		// Without extras every filter is empty or null, so the query is the base join with nothing
		// beyond WHERE 1.
		if (bundle == null) {
			othersId = readStatusId = null;
			keywords = endaiNo = sessionName = enjaName = endaiName = shozokuName = shoroku = keisikiId = nitteiId = kaijoId = bunyaId = gakkaiId = "";
		} else {
			// 詳細検索の場合
			keisikiId = bundle.getString("keisikiId");
			nitteiId = bundle.getString("nitteiId");
			kaijoId = bundle.getString("kaijoId");
			bunyaId = bundle.getString("bunyaId");
			gakkaiId = bundle.getString("gakkaiId");

			// 追加項目
			readStatusId = bundle.getString("readStatusId");
			othersId = bundle.getString("othersId");

			// Free-text values pass through Common.getEscapeSqlValueForLike before they are placed
			// between the % wildcards below.
			endaiNo = Common.getEscapeSqlValueForLike(bundle
					.getString("endaiNo")); // 演題番号
			sessionName = Common.getEscapeSqlValueForLike(bundle
					.getString("sessionName")); // セッション名(共催者名を含む)
			enjaName = Common.getEscapeSqlValueForLike(bundle
					.getString("enjaName")); // 演者
			endaiName = Common.getEscapeSqlValueForLike(bundle
					.getString("endaiName")); // 演題名
			shozokuName = Common.getEscapeSqlValueForLike(bundle
					.getString("shozokuName")); // 所属
			shoroku = Common.getEscapeSqlValueForLike(bundle
					.getString("shoroku")); // 抄録
			keywords = Common.getEscapeSqlValueForLike(bundle
					.getString("endaiKeywords")); // キーワード
		}

		// DISTINCT is needed because the joins to trn_chosha, trn_sikai and the affiliation tables
		// repeat an endai once for each matching combination. WHERE 1 lets every filter below
		// begin with AND.
		sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai FROM trn_endai "
				+ "INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
				+ "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
				+ "INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai "
				+ "LEFT OUTER JOIN trn_sikai_shozoku ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai "
				+ "WHERE 1";

		// 形式
		if (keisikiId != null && !keisikiId.equals("0")) {
			// A form filter rebuilds the whole base string with its condition added. It must stay
			// the first filter, or it would overwrite any condition appended before it.
			sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai FROM trn_endai "
					+ "INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
					+ "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
					+ "INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session "
					+ "LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai "
					+ "LEFT OUTER JOIN trn_sikai_shozoku ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session "
					+ "LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai "
					+ "WHERE 1 AND fk_mst_keisiki=" + toSqlInteger(keisikiId);
		}

		// 日程
		if (nitteiId != null && !nitteiId.equals("0")) {
			// Sessions with fk_mst_nittei 99 match every date filter; setSectionHeader shows those
			// sessions with the date text only, without times.
			sql += String
					.format(" AND (fk_mst_nittei=%s OR fk_mst_nittei=%s) ",
							toSqlInteger(nitteiId), Integer
									.toString(99));
		}

		// 会場
		if (kaijoId != null && !kaijoId.equals("0")) {
			sql += " AND fk_mst_kaijo=" + toSqlInteger(kaijoId);
		}

		// 分野
		if (bunyaId != null && !bunyaId.equals("0")) {
			sql += " AND fk_mst_bunya=" + toSqlInteger(bunyaId);
		}

		// 学会
		if (gakkaiId != null && !gakkaiId.equals("0")) {
			sql += " AND fk_mst_gakkai=" + toSqlInteger(gakkaiId);
		}

		// 演者
		if (enjaName != null && !enjaName.equals("")) {
			// Half-width and full-width spaces are removed from the four stored name columns, not
			// from the input. %% in the format yields a single %, so input X becomes LIKE '%X%' on
			// each column.
			sql += String
					.format(" AND (replace(replace(chosha_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_chosha.furigana, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.sikai_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.furigana, ' ', ''), '　', '') LIKE '%%%s%%')",
							enjaName, enjaName, enjaName, enjaName);
		}

		// 演題番号
		if (endaiNo != null && !endaiNo.equals("")) {
			sql += " AND (endai_number LIKE '%" + endaiNo + "%')";
		}

		// セッション名(共催者名を含む)
		if (sessionName != null && !sessionName.equals("")) {
			// Matches either the session name or the kyosaisha_name column.
			sql += " AND (session_name LIKE '%" + sessionName
					+ "%' OR kyosaisha_name LIKE '%" + sessionName + "%')";
		}

		// 演題名
		if (endaiName != null && !endaiName.equals("")) {
			sql += " AND endai_name LIKE '%" + endaiName + "%'";
		}

		// 所属
		if (shozokuName != null && !shozokuName.equals("")) {
			// Matches either a presenter affiliation or a chair affiliation, which is why both
			// affiliation tables are LEFT OUTER JOINed above.
			sql += " AND (trn_chosha_shozoku.shozoku_name LIKE '%"
					+ shozokuName
					+ "%' OR trn_sikai_shozoku.shozoku_name LIKE '%"
					+ shozokuName + "%')";
		}

		// 抄録
		if (shoroku != null && !shoroku.equals("")) {
			sql += " AND shoroku LIKE '%" + shoroku + "%'";
		}

		if (!StringUtils.isEmpty(keywords)) {
			sql += " AND keywords LIKE '%" + keywords + "%'";
		}

		// 既読未読検索
		if (readStatusId != null && !readStatusId.equals("")) {
			// readStatusId must be numeric, or parseInt throws. 0 also matches endai that have no
			// trn_endai_read row at all; 1 to 3 match that status exactly; any other number adds
			// no condition.
			int readStatus = Integer.parseInt(readStatusId);
			switch (readStatus) {
			case 0:
				sql += " AND (trn_endai_read.status=" + readStatus + " OR NOT EXISTS(SELECT * FROM trn_endai_read WHERE trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai))";
				break;
			case 1:
			case 2:
			case 3:
				sql += " AND trn_endai_read.status=" + readStatus;
			}
		}

		// その他の追加項目
		if (othersId != null && !othersId.equals("0")) {
			// Keeps only endai whose session carries the chosen attribute in
			// trn_session_attribute.
			sql += " AND trn_endai.fk_trn_session IN (SELECT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name="
					+ toSqlInteger(othersId) + ")";
		}

		// loadObjects relies on this order to put one section row above each session's endai.
		sql += " ORDER BY trn_endai.fk_trn_session, trn_endai.pk_trn_endai";

		return sql;
	}

	/** ID文字列をSQLに埋め込む整数表記に変換する */
	private static String toSqlInteger(String value) {
		// Trims the value and parses it as a long: " 12 " becomes "12", and a non-numeric value
		// throws NumberFormatException. Only digits and an optional minus sign reach the SQL text.
		return Long.toString(Long.parseLong(value.trim()));
	}

	/***********************************************************
	 * 2画面目起動処理 引数: rowType = 行種別, argument = 2画面目に渡す引数 (セッションID、演題ID) 返値: なし
	 ************************************************************/
	protected void startSecondActivity(int rowType, String argument, List<Integer> list) {
		// セッション詳細
		if (rowType == 1) {
			// Session rows open SessionInfoActivity with the session ID under the extra key text.
			Intent intent = new Intent(EndaiListActivity.this, SessionInfoActivity.class);
			intent.putExtra("text", argument);
			startActivity(intent);
		} else {
			// 演題の場合はパスワードチェック
			PasswordChecker chk = new PasswordChecker(this, argument, list.toString());
			// Endai rows go through PasswordChecker with the endai ID and the sorted ID list of
			// the session as text, such as [5, 7].
			chk.showPasswordCheckDialog();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Redraws rows when the activity returns from the stopped state; onResume then redraws
		// once more and restores the selection.
		updateListView();
	}

	/***********************************************************
	 * リストを更新する
	 ************************************************************/
	protected void updateListView() {
		customAdapater_.notifyDataSetChanged();
	}


	class CustomAdapter extends ArrayAdapter<CustomData> {
		private final String COMMA = ",";
        private final String NONE = "";
        private LayoutInflater layoutInflater_;
		/**
		 * When true, section headers skip the status icon and the venue and date/time lines.
		 */
		private boolean mIsPaper;  // 紙開催かどうか

		/**
		 * Built once per adapter and passed to ViewUtils.setKaisaiStatusIcon for every section
		 * header.
		 */
		private KaisaiStatus mKaisaiStatus;  // 共通メソッドに渡す開催ステータス


        private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            // Defaults to the non-paper display.
            this(context, textViewResourceId, objects, false);
        }

		private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects, boolean paper) {
	        super(context, textViewResourceId, objects);
	        layoutInflater_ = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
	        mIsPaper = paper;

	        // The second argument is 16 when the display is Japanese and 32 otherwise.
	        mKaisaiStatus = new KaisaiStatus(context, ResourceConverter.isJa() ? 16 : 32);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImage;
			LinearLayout mLayout;
			View view = convertView;
			CustomData item = getItem(position);
			String key;

			// A recycled view may have held either row kind, so its inner layout is emptied and
			// rebuilt from scratch. New views are inflated without a parent.
			if (convertView == null) {
				// セクション行、データ行に共通する、1つのLinearLayoutを作成
				view = layoutInflater_.inflate(R.layout.endai_list_row, null);
	            mLayout = view.findViewById(R.id.LinearLayoutEndaiListRow);
			} else {
				mLayout = convertView.findViewById(R.id.LinearLayoutEndaiListRow);
				mLayout.removeAllViews();
			}

			// データベースオブジェクト生成
			MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
			// Each call opens its own readable database, passes it to the section header and
			// bookmark helpers, and closes it before returning.
			SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();

			// セクション行
			if (item.getRowType() == 1) {
				setSectionHeader(mLayout, db, item.getRecordId(), mIsPaper, mKaisaiStatus);
			} else {
				// 再利用された行のセクション行の背景をクリアする
				mLayout.setBackground(null);

				// A recycled section view keeps its header background, so the line above clears it
				// first. The endai cursor then stays open until the name line has been built.
				key = Integer.toString(item.getRecordId());
				Cursor cursor = db.rawQuery("SELECT endai_number, endai_name FROM trn_endai WHERE pk_trn_endai=?",
						new String[] { key });
				cursor.moveToNext();

				// 演題No 演題名
				LinearLayout layout2 = new LinearLayout(getApplicationContext());
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.addView(layout2);

				TextView textView = new TextView(getContext());
				textView.setText(cursor.getString(0));
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightEndaiListTextColor));
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				layout2.addView(textView);

				// ブックマークの場合、アイコンを追加する
				addBookmarkIcon(db, layout2, item.getRecordId());

				// Column 1 is endai_name; its line with the presen icon appears only when
				// StringUtils.isValidData accepts the value.
				key = cursor.getString(1);
				if (StringUtils.isValidData(key)) {
					layout2 = new LinearLayout(getApplicationContext());
					layout2.setOrientation(LinearLayout.HORIZONTAL);
					mLayout.addView(layout2);

					mImage = new ImageView(getApplicationContext());
					mImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.presen)));
					Common.adjustIcon(getApplicationContext(), mImage);
					layout2.addView(mImage);

					textView = new TextView(getContext());
					textView.setText(Common.toPlainText(key));
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
					layout2.addView(textView);
				}
				cursor.close();

				layout2 = new LinearLayout(getApplicationContext());
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.addView(layout2);

				// 演者(発表者、演者、共同演者、所属番号)
				cursor = db.rawQuery(
						"SELECT post, chosha_name, shozoku_list FROM trn_chosha INNER JOIN trn_endai ON trn_chosha.fk_trn_endai=trn_endai.pk_trn_endai "
							+ "WHERE fk_trn_endai=? AND (trn_chosha.display_order = 1 OR trn_endai.kyodo_clear = 1) ORDER BY display_order",
						new String[] { Integer.toString(item.getRecordId()) });

				// Only the presenter with display_order 1 is listed, unless the endai has
				// kyodo_clear = 1; then every presenter is listed, in display order.
				String name = "";
				String post = "";
				StringBuilder numbers = null;
				String separator = "";
				String shozokuCommaText = "";
				// For presenters shown as A with numbers 1,2 and B with 2, this builds name
				// A:1,2、B:2 and numbers 1,2,2. A non-empty post is put in front as post）name.
				while (cursor.moveToNext()) {
					shozokuCommaText = cursor.getString(2);
					post = Common.toDisplayName(cursor.getString(1));

					if (cursor.getString(0) != null
							&& !cursor.getString(0).equals("")) {
						post = cursor.getString(0) + "）" + post;
					}

					if (shozokuCommaText != null && !shozokuCommaText.equals("")) {
						name += String.format("%s%s:%s", separator, Common.toPlainText(post), shozokuCommaText);
						if (numbers == null) {
							numbers = new StringBuilder(shozokuCommaText);
						} else {
							numbers.append(COMMA);
							numbers.append(shozokuCommaText);
						}
					} else {
						name += String.format("%s%s", separator, Common.toPlainText(post));
					}
					separator = "、";
				}

				String shozokuString = ""; // 所属取得用
				if (numbers != null) {
					// Repeated numbers are removed, so the affiliation query asks for each number
					// once. shozokuString stays empty when no listed presenter has numbers.
					shozokuString = getDistinctShozokuNumbers(numbers.toString());
				}

				cursor.close();

				// 演者がいなかったり、”-”だったときは、出さない
				textView = new TextView(getContext());
				// The presenter line and its user icon are left out when nothing was built or the
				// text is a single half-width or full-width dash.
				if (name != null && !NONE.equals(name) && !"-".equals(name) && !"－".equals(name)) {
					// 人アイコン
					mImage = new ImageView(getApplicationContext());
					mImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.user)));
					Common.adjustIcon(getApplicationContext(), mImage);
					layout2.addView(mImage);

					textView.setText(name);
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightEndaiListTextColor));
					layout2.addView(textView);
				}

				// 所属
				cursor = db.rawQuery(String.format("SELECT display_order, shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=? AND display_order IN (%s) ORDER BY display_order", shozokuString),
						new String[] { Integer.toString(item.getRecordId()) });
				// Affiliations are limited to the numbers cited by the presenters shown above and
				// joined as number:name with 、, e.g. 1:X、2:Y.
				name = "";
				separator = "";
				while (cursor.moveToNext()) {
					name += String.format("%s%d:%s", separator, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
					separator = "、";
				}
				cursor.close();

				if (!name.equals("")) {
					layout2 = new LinearLayout(getApplicationContext());
					layout2.setOrientation(LinearLayout.HORIZONTAL);
					mLayout.addView(layout2);

					// 所属アイコンのセット
					mImage = new ImageView(getApplicationContext());
					mImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building)));
					Common.adjustIcon(getApplicationContext(), mImage);
					layout2.addView(mImage);

					textView = new TextView(getContext());
					textView.setText(name);
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightEndaiListTextColor));
					layout2.addView(textView);
				}
			}

			// Closes the database opened at the start of this call; every cursor has been closed
			// before this point.
			db.close();
			return view;
		}

        /**
         * Splits on commas, sorts as strings, then skips empty pieces and repeats, which sit next
         * to each other after sorting. 3,1,3,10 becomes 1,10,3: 10 comes before 3 because the
         * order is textual.
         */
        private String getDistinctShozokuNumbers(String count) {
            if (count == null || count.length() == 0) {
                return "";
            } else {
                String[] arrayNumber = count.split(COMMA);
                Arrays.sort(arrayNumber);
                StringBuilder sbNumber = null;
                String tmp = null;

                for (String st : arrayNumber) {
                    if (st.equals("")) {
                        continue;
                    }
                    if (st.equals(tmp)) {
                        continue;
                    }
                    tmp = st;

                    if (sbNumber == null) {
                        sbNumber = new StringBuilder(st);
                    } else {
                        sbNumber.append(COMMA);
                        sbNumber.append(st);
                    }
                }
                return sbNumber.toString();
            }
        }
    }

	/**
	 * One list row; rowType decides how getView draws it and what a tap opens.
	 */
	class CustomData {
		// 行型ID種別 1: セクション行、2: データ行
		private int rowType_;

		// レコードID 行がデータ行の場合、trn_endaiのレコードIDであり、セクション行の場合、trn_sessionのレコードID
		private int recordId_;

		// セッションID
		private int sessionId_;

		private void setRowType(int rowType) {
			this.rowType_ = rowType;
		}

		private void setRecordId(int recordId) {
			this.recordId_ = recordId;
		}

		private void setSessionId(int sessionId) {
            this.sessionId_ = sessionId;
        }

		private int getRowType() {
            return rowType_;
        }

		private int getRecordId() {
			return recordId_;
		}

		private int getSessionId() {
            return sessionId_;
        }
	}

    protected void addBookmarkIcon(SQLiteDatabase db, LinearLayout layout, int endaiId) {
		// Adds the bookmark icon at the end of the endai number line, only for bookmarked endai,
		// using the database the adapter opened.
		if (Bookmark.isEndaiBookmarked(endaiId, db)) {
			Context context = getApplicationContext();
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.bookmark);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Common.adjustBookMarkIcon(context, this, imageView);
			layout.addView(imageView);
		}
	}

	/**
	 * セクション行の背景を設定
	 */
	protected void setSectionHeaderBackground(LinearLayout layout) {
		// Overridable; getView clears this background again when the view is reused for a data
		// row.
		layout.setBackgroundResource(ResourceConverter.convertId(R.drawable.detail_search_result_color));
	}

	/**
	 * セクション行を表示する
	 * 
	 * @param mLayout
	 * @param db
	 * @param sessId
	 */
	private void setSectionHeader(LinearLayout mLayout, SQLiteDatabase db, int sessId,
			boolean isPaper, KaisaiStatus status) {
        // Called from getView with the adapter's open database. It builds the lines in this order:
        // status icon, form name, session name, venue and date/time, chairs, session affiliations,
        // then the alert hook.
        setSectionHeaderBackground(mLayout);

        Cursor cursor = db.rawQuery("SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name, mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time, trn_session.kyosaisha_name, mst_nittei.kaisaibi_naibu, fk_mst_nittei "
                + "FROM trn_session "
                + "INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki "
                + "INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
                + "INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo "
                + "WHERE pk_trn_session=?", new String[] { Integer.toString(sessId) });
        // Column 7 (kaisaibi_naibu), together with the start and end times in columns 4 and 5,
        // feeds both the ongoing check and the status DTO. Column 8 is fk_mst_nittei.
        cursor.moveToNext();

        String start = cursor.getString(4);
        String end = cursor.getString(5);
        String datetime = cursor.getString(7);

        // 開催中なら開催中アイコン、それ以外は開催ステータスアイコン（紙開催の場合は表示しない）
        if (Common.isNowOn(cursor.getString(7), cursor.getString(4), cursor.getString(5))) {
            // The ongoing icon is shown even for paper events; the status icon branch runs only
            // when isNowOn is false.
            ImageView mImage = new ImageView(getApplicationContext());
            mImage.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));

            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.LEFT);
            layout.addView(mImage);
            mLayout.addView(layout);

        } else if (EventUtils.isKaisaiStatusIcon(this) && !isPaper) {
            ImageView statusIcon = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.kaisaiStatusIconWidth),
                    getResources().getDimensionPixelOffset(R.dimen.kaisaiStatusIconHeight));
            // The status icon gets fixed dimensions and pixel margins of 15 above and 5 below. It
            // is added only if setKaisaiStatusIcon left it visible.
            layoutParams.setMargins(0, 15, 0, 5);
            statusIcon.setLayoutParams(layoutParams);
            ViewUtils.setKaisaiStatusIcon(statusIcon, status, new KaisaiDateDto(cursor.getInt(8), datetime, start, end), EventUtils.isAfterCongress(this));
            if (statusIcon.getVisibility() == View.VISIBLE) {
                mLayout.addView(statusIcon);
            }
        }

        // 形式
        TextView nameStr = new TextView(this);
        nameStr.setText(cursor.getString(0));
        nameStr.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        nameStr.setTextColor(ContextCompat.getColor(this, R.color.dayNightEndaiListTextColor));
        mLayout.addView(nameStr);

        // セッション名
        String sessionName = Common.toSessionNameWithKyosai(getResources(), cursor.getString(1), cursor.getString(6));


        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.addView(layout);

        Bitmap bMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.session));
        ImageView mImage = new ImageView(getApplicationContext());
        mImage.setImageBitmap(bMap);
        Common.adjustIcon(getApplicationContext(), mImage);
        layout.addView(mImage);

        nameStr = new TextView(this);

        nameStr.setText(Common.toPlainText(sessionName));
        nameStr.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        nameStr.setTextColor(ContextCompat.getColor(this, R.color.dayNightTextColor));
        nameStr.setTypeface(Typeface.DEFAULT_BOLD);					// 太字
        layout.addView(nameStr);

        // 紙開催の場合、開催情報の場所、日時は表示しない
        if (!isPaper) {
            //////////////////   会　場   //////////////////

            // 会場
            layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.addView(layout);

            bMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.kaijou));
            mImage = new ImageView(getApplicationContext());
            mImage.setImageBitmap(bMap);
            Common.adjustIcon(getApplicationContext(), mImage);
            layout.addView(mImage);

            nameStr = new TextView(getApplicationContext());
            nameStr.setText(cursor.getString(2));
            nameStr.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
            nameStr.setTextColor(ContextCompat.getColor(this, R.color.dayNightEndaiListTextColor));
            layout.addView(nameStr);

            /////////////////   日　時   //////////////////

            // 日程日付 時間
            layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.addView(layout);

            bMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.time));
            mImage = new ImageView(getApplicationContext());
            mImage.setImageBitmap(bMap);
            Common.adjustIcon(getApplicationContext(), mImage);
            layout.addView(mImage);

            nameStr = new TextView(getApplicationContext());

			// fk_mst_nittei 99 shows only the date column; any other value also shows the start
			// and end times, e.g. D 10:00 - 11:30.
			if (99 != cursor.getInt(8)) {
				nameStr.setText(String.format("%s %s - %s", cursor.getString(3),
						cursor.getString(4), cursor.getString(5)));
			} else {
                nameStr.setText(cursor.getString(3));
			}
			nameStr.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
			nameStr.setTextColor(ContextCompat.getColor(this, R.color.dayNightEndaiListTextColor));
			layout.addView(nameStr);
		}

		/////////////////  責任世話人  //////////////////

		/** 司会者取得 */
		String sikaiNames = Common.getSikaishaList(db, sessId);
		// The chair line appears only when Common.getSikaishaList returns text that
		// StringUtils.isValidData accepts.
		if (StringUtils.isValidData(sikaiNames)) {
			// 司会者
			layout = new LinearLayout(getApplicationContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			mLayout.addView(layout);
			
			// 座長アイコン
			bMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.zacho));
			mImage = new ImageView(getApplicationContext());
			mImage.setImageBitmap(bMap);
			Common.adjustIcon(getApplicationContext(), mImage);
			layout.addView(mImage);
			
			// セッション責任世話人
			TextView zachoTextView = new TextView(getApplicationContext());
			zachoTextView.setText(sikaiNames);
			zachoTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
			zachoTextView.setTextColor(ContextCompat.getColor(this, R.color.dayNightEndaiListTextColor));
			layout.addView(zachoTextView);
		}


        // The session cursor is closed only after the chair lookup; by now every column it holds
        // has been read.
        cursor.close();

        ////////////// セッション所属  //////////////////

        if (Common.hasShozoku(db, sessId)) {

			// セッションに所属があれば、表示

			cursor = db.rawQuery("SELECT display_order, shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? ORDER BY display_order",
					new String[] { Integer.toString(sessId) });

			String shozoku = "";
			String separator = "";
			// Session affiliations use the same number:name、 format as presenter affiliations, but
			// list every trn_sikai_shozoku row of the session.
			while (cursor.moveToNext()) {
				shozoku += String.format("%s%d:%s", separator, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
				separator = "、";
			}
			cursor.close();

			// セッション所属
			if (!shozoku.equals("")) {

				layout = new LinearLayout(getApplicationContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.addView(layout);

				bMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building_chair));
				mImage = new ImageView(getApplicationContext());
				mImage.setImageBitmap(bMap);
				Common.adjustIcon(getApplicationContext(), mImage);
				layout.addView(mImage);

				nameStr = new TextView(getApplicationContext());
				nameStr.setText(shozoku);
				nameStr.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				nameStr.setTextColor(ContextCompat.getColor(this, R.color.dayNightEndaiListTextColor));
				layout.addView(nameStr);
			}
		}


		// セッション別アラート追加のため、共通処理
		// セクションヘッダ内の、必ず最後に呼び出すこと
		addAlertButton(sessId, mLayout, db);
	}

	/** 検索件数制限値の設定 */
	protected int getMaxCountOfSearchResult() {
		// The base screen has no result limit; subclasses override this to set one.
		return NO_SEARCH_RESULT_MAX;
	}

	/** 初期表示の表示文言を設定する */
	protected void setInitialTexts() {
	    // 文言設定は各画面で実装
	}

    /**
     * アラート追加
     * 必要な画面でオーバーライドすること
     * @param sessId セッションID
     * @param mLayout セクションレイアウト
     * @param db mysqliteDatabaseインスタンス
     */
    protected void addAlertButton(int sessId, LinearLayout mLayout, SQLiteDatabase db) {
    }
}
