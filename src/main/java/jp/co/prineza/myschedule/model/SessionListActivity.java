/*
 * Shows the sessions that match the search values passed in the launching intent as a list, and
 * taps open SessionInfoActivity for the chosen session. onCreate runs the query from getSql once
 * and keeps only the session ids in objects_. It also returns the hit count to the caller through
 * setResult. The adapter's getView opens the database again for each row it binds and reads that
 * session's details, its trn_sikai rows, its trn_sikai_shozoku rows and its bookmark status.
 * Because rows are read fresh on each bind, onRestart only has to call notifyDataSetChanged to
 * refresh them. getSql, getLayout and setHeader are protected so a subclass can change the query,
 * layout or header.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class SessionListActivity extends AppVerCheckBaseActivity {
	/**
	 * Holds only the session id of a row; every text shown for the row is queried in getView.
	 */
	class CustomData {
		private void setSessionId(int sessionId) {sessionId_ = sessionId;}
		private int getSessionId() {return sessionId_;}
		private int sessionId_;
	}

	class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;
		private Context Context_ = null;
		/**
		 * Fixed when the adapter is built from EventUtils.isPaperEvent; when true, getView hides
		 * the venue and date rows.
		 */
		private boolean mIsPaper;

        private CustomAdapter(Context context, int resource, List<CustomData> objects, boolean isPaper) {
            super(context, resource, objects);
			layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Context_ = context;
			mIsPaper = isPaper;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
        	final CustomData item = getItem(position);

        	// 特定の行(position)のViewを取得
            View view = convertView;
            // Rows are recycled, so the sikai, shozoku and bookmark views below get their
            // visibility set on every branch; otherwise a reused view would keep the previous
            // session's state.
            if (view == null) {
                view = layoutInflater_.inflate(R.layout.session_list_row, null);
            }

    		// A fresh helper and database are opened on each bind and closed after the bookmark
    		// lookup; the icon adjustments after that do not touch the database.
    		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
    		SQLiteDatabase db = helper.getReadableDatabase();
    		String sql;

/* セッション行設定 */
    		// SQL文生成
    		sql = "SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name, mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time, trn_session.kyosaisha_name"
    		    + " FROM trn_session"
    			+ " INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki"
    			+ " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
    			+ " INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
    	    	+ " WHERE trn_session.pk_trn_session=?";

    		String[] params = new String[]{Integer.toString(item.getSessionId())};

    		// クエリーの実行
    		Cursor cursor = db.rawQuery(sql, params);

    		// 行の取り出し・View設定
    		cursor.moveToNext();

	        // 形式設定
        	TextView keisiki = view.findViewById(R.id.TextViewKeisiki);
			// Column indexes follow the SELECT order: 0 keisiki_name, 1 session_name, 2
			// kaijo_name, 3 kaisaibi, 4 start_time, 5 end_time, 6 kyosaisha_name.
			keisiki.setText(cursor.getString(0));
			// Read once and reused for the four text views of the first query.
			float fontMin = MyFontSize.getFontSize(Context_);
			keisiki.setTextSize(fontMin);

	        // セッション名設定
        	TextView sessionname = view.findViewById(R.id.TextViewSessionName);
        	String name = cursor.getString(1);
			String kyosaisha = cursor.getString(6);
        	String message = Common.toSessionNameWithKyosai(getResources(), name, kyosaisha);
			sessionname.setText(Common.toPlainText(message));
			sessionname.setTypeface(Typeface.DEFAULT_BOLD);
			sessionname.setTextSize(fontMin);
        	// 会場設定
        	TextView kaijo = view.findViewById(R.id.TextViewKaijo);
        	kaijo.setText(cursor.getString(2));
			kaijo.setTextSize(fontMin);
        	// 日時設定
        	TextView nitiji = view.findViewById(R.id.TextViewNitiji);
        	// For example, a kaisaibi value K with start 09:00 and end 10:30 gives "K 09:00 -
        	// 10:30".
        	String value = String.format("%s %s - %s", cursor.getString(3), cursor.getString(4), cursor.getString(5));
        	nitiji.setText(value);
			nitiji.setTextSize(fontMin);

			// 紙媒体の場合は必要な項目だけ表示
			if(mIsPaper) {
        	    // Only hidden, never set back to visible; this holds because mIsPaper is the same
        	    // for every row of one adapter.
        	    view.findViewById(R.id.LayoutKaijo).setVisibility(View.GONE);
        	    view.findViewById(R.id.LayoutNitiji).setVisibility(View.GONE);
			}

    		// Closed before the variable is reused for the next query.
    		cursor.close();

/* セッション責任者設定 */
            // SQL文字列設定
     		sql = "SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";

     		params = new String[]{Integer.toString(item.getSessionId())};

     		cursor = db.rawQuery(sql, params);

     		// Joins the trn_sikai rows in display_order; SEPARATOR is empty for the first entry
     		// and "、" after it, so there is no leading separator.
     		String str = "";
     		String SEPARATOR = "";
     		while (cursor.moveToNext()) {
     			// A null result from toDisplayName becomes "" so the concatenations below never
     			// produce the text "null".
     			name = Common.toDisplayName(cursor.getString(1));
     			if (name == null) {
     				name = "";
     			}
     			String post = cursor.getString(0);
     			if (post != null && !post.equals("")) {
     				// With post P and name N this gives "P）N"; a null or empty post leaves the
     				// name alone.
     				name = cursor.getString(0) + "）" + name; // 書式：post）司会名
     			}
     			String shozokuList = cursor.getString(2);
     			// Two rows, one without shozoku_list and one with shozoku_list S, give "A、B:S".
     			if (shozokuList == null || shozokuList.equals("")) { // 所属リストが空欄の場合、”氏名”の書式でセット
					str += String.format("%s%s", SEPARATOR, Common.toPlainText(Common.toDisplayName(name)));
				} else { // 書式：氏名:所属リスト
					str += String.format("%s%s:%s", SEPARATOR, Common.toPlainText(Common.toDisplayName(name)), Common.toPlainText(shozokuList));
				}
     			SEPARATOR = "、";
			}
     		cursor.close();

     		// No trn_sikai rows leave str empty, and StringUtils.isValidData decides whether the
     		// block is shown.
     		if (StringUtils.isValidData(str)) {
     			view.findViewById(R.id.sikaiLayout).setVisibility(View.VISIBLE);
     			TextView textView = view.findViewById(R.id.TextViewSikai);
                textView.setText(str);
     			textView.setTextSize(MyFontSize.getFontSize(Context_));
     		} else {
     		    view.findViewById(R.id.sikaiLayout).setVisibility(View.GONE);
			}

			/* 所属設定 */
			if(Common.hasShozoku(db, item.getSessionId())) {
				// Each entry is display_order:shozoku_name, e.g. rows (1, X) and (2, Y) give
				// "1:X、2:Y".
				sql = "SELECT display_order, shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? ORDER BY display_order";
				params = new String[]{Integer.toString(item.getSessionId())};
				cursor = db.rawQuery(sql, params);

				str = "";
				SEPARATOR = "";
				while (cursor.moveToNext()) {
					str += String.format("%s%d:%s", SEPARATOR, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
					SEPARATOR = "、";
				}

				cursor.close();

				// An empty result hides the block even when hasShozoku reported true.
				if (!str.equals("")) {
					((LinearLayout)view.findViewById(R.id.shozoku)).setVisibility(View.VISIBLE);
					TextView textView = view.findViewById(R.id.TextViewShozoku);
					textView.setText(str);
					textView.setTextSize(MyFontSize.getFontSize(Context_));
				} else {
					((LinearLayout)view.findViewById(R.id.shozoku)).setVisibility(View.GONE);
				}
			} else {
				((LinearLayout)view.findViewById(R.id.shozoku)).setVisibility(View.GONE);
			}
			/* ブックマークアイコン設定 */
        	// セッションブックマークアイコン表示設定
			ImageView bookmarkIcon = view.findViewById(R.id.ImageViewBookmarkIcon);
			// Status 0 hides the icon with INVISIBLE, so its space is kept; 1 shows the partial
			// icon; any other value shows the full icon.
			switch (Bookmark.bookmarkStatus(item.getSessionId(), db)) {
			case 0: // ブックマーク無し
				bookmarkIcon.setVisibility(View.INVISIBLE);
				break;
			case 1: // 一部ブックマーク有り
				bookmarkIcon.setImageResource(R.drawable.bookmark_part);
				bookmarkIcon.setVisibility(View.VISIBLE);
				break;
			default: // ブックマーク有り
				bookmarkIcon.setImageResource(R.drawable.bookmark);
				bookmarkIcon.setVisibility(View.VISIBLE);
				break;
			}

            // データベースクローズ
    		db.close();

            // セッションアイコン
            ImageView sessionIcon = view.findViewById(R.id.ImageViewSessionIcon);
			// Runs on every bind because a recycled view may come from a different configuration.
			Common.adjustIcon(Context_, sessionIcon);
            // 会場アイコン
            ImageView kaijoIcon = view.findViewById(R.id.ImageViewKaijoIcon);
			Common.adjustIcon(Context_, kaijoIcon);
            // 日時アイコン
            ImageView nitijiIcon = view.findViewById(R.id.ImageViewNitijiIcon);
			Common.adjustIcon(Context_, nitijiIcon);
            // 司会者アイコン
            ImageView sikaiIcon = view.findViewById(R.id.ImageViewSikaiIcon);
			Common.adjustIcon(Context_, sikaiIcon);
            // 所属アイコン
            ImageView shozokuIcon = view.findViewById(R.id.ImageViewShozokuIcon);
			Common.adjustIcon(Context_, shozokuIcon);

            return view;
        }

    }

    /**
     * Filled once in onCreate; a list position indexes straight into it in onListItemClick.
     */
    protected List<CustomData> objects_;
    protected CustomAdapter customAdapater_;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout from getLayout must contain emptyText, contentList and the header views that
        // are looked up below.
        setContentView(getLayout());

		// 言語設定
		ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

        // 該当データなしテキストビュー
        TextView textView = this.findViewById(R.id.emptyText);
        // Comes after setLanguageFromPreferences, so convertId returns the string id for the
        // stored language.
        textView.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));

        // ヘッダ
        this.setHeader();

		// クエリ実行
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		// Column 0 of getSql's result is read as the session id, so an override must keep the id
		// first.
		Cursor cursor = db.rawQuery(this.getSql(), null);

		// リスト設定
	    objects_ = new ArrayList<CustomData>();
		while (cursor.moveToNext()) {
		    CustomData data = new CustomData();
		    data.setSessionId(cursor.getInt(0));

		    objects_.add(data);
		}

		// データベースクローズ
		cursor.close();
		db.close();

		// Resource 0 is passed because getView inflates session_list_row itself.
		customAdapater_ = new CustomAdapter(this, 0, objects_,
				EventUtils.isPaperEvent(this));
		ListView listView = this.findViewById(R.id.contentList);
		listView.setAdapter(customAdapater_);

		// リストアイテムタップイベント
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps one to one onto objects_ because the adapter was built from
				// that list.
				SessionListActivity.this.onListItemClick(position);
			}

		});

		// 該当データなしテキストビュー表示設定
		TextView emptyText = this.findViewById(R.id.emptyText);
		// An empty result shows emptyText in place of the list.
		if(!objects_.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}

		// データ件数返却
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The count is returned under "count" with RESULT_OK even when it is zero, so the caller
		// can act on no hits.
		bundle.putInt("count", objects_.size());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
    }

    /**
     * Builds the search SQL from the intent extras. A missing bundle or extra leaves that value
     * null or empty. An id that is null or "0", or a text that is null or "", adds no condition.
     */
    protected String getSql() {
        String sql = "";

        // 画面値取得
        Bundle bundle = this.getIntent().getExtras();
        String keisikiId = "";
        String nitteiId = "";
        String kaijoId = "";
        String sessionName = "";
        String sikaiName = "";
        String endaiName = "";
        String choshaName = "";
        String shozokuName = "";
        String shoroku = "";
        String kaisaibi = "";

        if (bundle != null) {
            keisikiId   = bundle.getString("keisikiId");
            nitteiId    = bundle.getString("nitteiId");
            kaijoId     = bundle.getString("kaijoId");
            sessionName = bundle.getString("sessionName");
            sikaiName = bundle.getString("sikaiName");
            endaiName = bundle.getString("endaiName");
            choshaName = bundle.getString("choshaName");
            shozokuName = bundle.getString("shozokuName");
            shoroku = bundle.getString("shoroku");
            kaisaibi = bundle.getString("kaisaibi");
        }

		// The inner joins keep only sessions that have an endai with a chosha and at least one
		// trn_sikai row. The left join keeps endai without shozoku, DISTINCT folds the join
		// duplicates, and "WHERE 1" lets every filter start with AND.
		sql = "SELECT DISTINCT trn_session.pk_trn_session"
				+ " FROM trn_endai"
				+ " INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai"
				+ " INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session"
				+ " INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session"
				+ " LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai"
				+ " WHERE 1";

        // 形式
        if (keisikiId == null || keisikiId.equals("0")) {
            // 全て
        } else { // 選択時
            // The trimmed id is parsed as a number before it goes into the SQL; a non-numeric
            // value throws NumberFormatException.
            sql += " AND fk_mst_keisiki="+Long.parseLong(keisikiId.trim());
        }
        // 日程
        if (nitteiId == null || nitteiId.equals("0")) {
            // 全て
        } else { // 選択時
            sql += " AND fk_mst_nittei="+Long.parseLong(nitteiId.trim());
        }
        // 会場
        if (kaijoId == null || kaijoId.equals("0")) {
            // 全て
        } else { // 選択時
            sql += " AND fk_mst_kaijo="+Long.parseLong(kaijoId.trim());
        }
        // 著者
        if (choshaName != null && !choshaName.equals("")) { // 空欄ではない場合
			sql += " AND replace(replace(chosha_name,' ',''),'　','') LIKE '%"+choshaName.replaceAll("　| ", "").replace("'", "''")+"%'";
		}
        // セッション名
        if (sessionName != null && !sessionName.equals("")) { // 空欄ではない場合
			// The % on both sides makes this a substring match; a % or _ typed by the user also
			// acts as a LIKE wildcard.
			sql += " AND session_name LIKE '%"+sessionName.replace("'", "''")+"%'";
		}
        // 演題名
        if (endaiName != null && !endaiName.equals("")) { // 空欄ではない場合
			sql += " AND endai_name LIKE '%"+endaiName.replace("'", "''")+"%'";
		}
        // 所属名
        if (shozokuName != null && !shozokuName.equals("")) {
        	sql += " AND shozoku_name LIKE '%"+shozokuName.replace("'", "''")+"%'";
        }
        // 抄録
        if (shoroku != null && !shoroku.equals("")) {
            sql += " AND shoroku LIKE '%"+shoroku.replace("'", "''")+"%'";
        }
        // 司会者
		if (sikaiName != null && !sikaiName.equals("")) { // 空欄ではない場合
			sql += " AND replace(replace(trn_sikai.sikai_name,' ',''),'　','') LIKE '%"
					+ sikaiName.replaceAll("　| ", "").replace("'", "''") + "%'";
		}

		// kaisaibi is never used as a filter; its presence only switches ordering to start_time
		// with the id as a tie-breaker.
		if(kaisaibi == null || kaisaibi.equals("")) {
			sql += " ORDER BY trn_session.pk_trn_session";
		} else {
			sql += " ORDER BY trn_session.start_time, trn_session.pk_trn_session";
		}
		return sql;
    }

    protected void onListItemClick(int position) {
        CustomData item = objects_.get(position);
        // The id is sent as a string extra under "text".
        startSecondActivity(Integer.toString(item.getSessionId()));
    }

    protected void startSecondActivity(String sessionId) {
		Intent intent = new Intent(this,SessionInfoActivity.class);
		intent.putExtra("text", sessionId);
		startActivity(intent); // 各セッション詳細へ移行
	}

	/**
	 * 画面の再表示
	 */
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Rebinding reruns getView's queries, so bookmark changes made in SessionInfoActivity show
    	// up; the id list itself is not queried again.
    	customAdapater_.notifyDataSetChanged(); // 画面再描画
    }

	// ヘッダ設定
    protected void setHeader() {
		ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.header));

        // ホームアイコン
        ImageView homeIcon = this.findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, homeIcon);

		// タイトル
        int resId = ResourceConverter.convertId(R.string.ja_sessionList);
		TextView textView = this.findViewById(R.id.headertitle);
        textView.setText(resId);

        // その他
        ImageView other = this.findViewById(R.id.headerrighticon);
        // INVISIBLE keeps the icon's space so the title stays in place.
        other.setVisibility(View.INVISIBLE);
    }

	protected int getLayout() {return R.layout.session_list_view;}

}
