/*
 * Shows one person, passed in the intent extra "name", as a single scrolling list: a name row,
 * then the sessions they chair, then presentations that pass isEnja, then presentations that pass
 * isChosha. Each section has a heading row and date header rows. onCreate runs all database
 * queries once, builds the Item list and hands it to CustomAdapter, whose getView chooses which
 * part of a shared row layout to show from each Item's row type. Tapping a data row opens the
 * session detail screen or, for a presentation, a password check. The header has a memo/tag popup,
 * a bookmark toggle refreshed in onResume, and font size buttons; the size is stored in sys_settei
 * and read back by getView through MyFontSize.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 座長・演者情報画面
 *
 */
public class ZachoEnjaActivity extends AppVerCheckBaseActivity {

	/**
	 * Holds one matching trn_chosha row: the presentation id, the display order as text (parsed to
	 * int before isEnja/isChosha are called) and the stored name.
	 */
	private class Chosha {
        private String fkTrnEndai_ = "";
        private String displayOrder_ = "";
        private String choshaName_ = "";

        public Chosha(String fkTrnEndai, String displayOrder, String choshaName) {
            this.fkTrnEndai_ = fkTrnEndai;
            this.displayOrder_ = displayOrder;
            this.choshaName_ = choshaName;
		}

        public String getFkTrnEndai() {
			return fkTrnEndai_;
		}

        public String getDisplayOrder() {
			return displayOrder_;
		}

        public String getChoshaName() {
			return choshaName_;
		}
    }

	/**
	 * 項目クラス
	 */
	private class Item {
		/**
		 * The row type decides which one of the four sections of zacho_enja_list_row getView makes
		 * visible: name, post (section heading), date header or the clickable data table.
		 */
		public static final int ROWTYPE_NAME = 0;
        public static final int ROWTYPE_POST = 1;
        public static final int ROWTYPE_DATE = 2;
        public static final int ROWTYPE_DATA = 3;
        public static final int IS_SESSION = 0;
        public static final int IS_ENDAI = 1;

        private String key;
        private String title;
        private String date;
        private String dateNaibu;
        private String start;
        private String end;
        private String kaijo;
        /**
         * Stays null unless the eleven-argument constructor is used; only presentation rows set
         * it, and getView reads it only for them.
         */
        private String EndaiNo_ = null;
        private int rowType;
        private Integer sessionOrEndai;
        /**
         * getTime compares this against 99; header rows are built with 0 and never reach getTime.
         */
        private int mFkMstNittei;
        /**
         * isNowOn uses this format to turn dateNaibu plus a start or end time into a Date.
         */
        private final static String DATE_PATTERN = "yyyy/MM/dd HH:mm";

		/**
		 * コンストラクタ
		 */
		public Item( String vkey,
                     String vtitle,
                     String vdate,
                     String vdateNaibu,
                     String vstart,
                     String vend,
                     String vkaijo,
                     int vrowType,
                     Integer vsessionOrEndai,
                     int vFkMstNittei) {
			key = vkey;
			title = vtitle;
			date = vdate;
			dateNaibu = vdateNaibu;
			start = vstart;
			end = vend;
			kaijo = vkaijo;
			rowType = vrowType;
			sessionOrEndai = vsessionOrEndai;
			mFkMstNittei = vFkMstNittei;
		}

		/**
		 * コンストラクタ
		 */
		public Item( String vkey,
                     String vtitle,
                     String vdate,
                     String vdateNaibu,
                     String vstart,
                     String vend,
                     String vkaijo,
                     int vrowType,
                     Integer vsessionOrEndai,
                     String vEndaiNo,
                     int vFkMstNittei) {
			// Delegates every shared field to the first constructor, then adds the presentation
			// number.
			this (vkey, vtitle, vdate, vdateNaibu, vstart, vend, vkaijo, vrowType,
				vsessionOrEndai, vFkMstNittei);
			EndaiNo_ = vEndaiNo;
		}

		/**
		 * key取得
		 */
		public String getKey() {
			return key;
		}

		/**
		 * タイトル取得
		 */
		public String getTitle() {
			// A null or empty title shows as a full-width dash, so the text is never blank.
			if (title == null || title.equals("")) return "－";
			return title;
		}

		/**
		 * 開催日取得
		 */
		public String getDate() {
			return date;
		}

		/**
		 * 時間取得
		 */
		public String getTime() {
			String time = "";
			// When mFkMstNittei is 99 the time is empty and getView shows only the venue;
			// otherwise, for example, start "9:00" and end "10:30" give "9:00 - 10:30".
			if (99 != mFkMstNittei) time = start + " - " + end;
			return time;
		}

		/**
		 * 会場取得
		 */
		public String getKaijo() {
			return kaijo;
		}

		/**
		 * 開催中か
		 */
		public boolean isNowOn() {
			Date now = new Date();
			// The leading zero removed in onCreate does not stop parsing, because SimpleDateFormat
			// accepts a one-digit hour for HH when parsing, e.g. " 9:00".
			String presentKaijokoku = dateNaibu + " " + start;
			String presentKaijoend = dateNaibu + " " + end;

			DateFormat df = new SimpleDateFormat(DATE_PATTERN);
			Date dateNow = null;
			try {
				dateNow = df.parse(presentKaijokoku);
			} catch (ParseException e) {
				Log.w("MICEnavi", e.getMessage());
				// A malformed date or time makes the row count as not running, so one bad row does
				// not stop the list from showing.
				return false;
			}
			Date dateEnd = null;
			try {
				dateEnd = df.parse(presentKaijoend);
			} catch (ParseException e) {
				Log.w("MICEnavi", e.getMessage());
				return false;
			}

			// Both bounds are exclusive: at exactly the start or end minute the row is not marked
			// as running.
			if (now.after(dateNow) && now.before(dateEnd)) {
				return true;
			}

			return false;
		}

		/**
		 * 行種別が氏名か
		 */
		public boolean isName() {
			return rowType == ROWTYPE_NAME;
		}

		/**
		 * 行種別が役職か
		 */
		public boolean isPost() {
			return rowType == ROWTYPE_POST;
		}

		/**
		 * 行種別が日付か
		 */
		public boolean isDate() {
			return rowType == ROWTYPE_DATE;
		}

		/**
		 * 行種別がデータか
		 */
		public boolean isData() {
			return rowType == ROWTYPE_DATA;
		}

		/**
		 * セッションか
		 */
		public boolean isSession() {
			// The Integer field is unboxed for the comparison, so this is only valid on data rows,
			// the only rows built with a non-null value; getView calls it only in its data-row
			// branch.
			return sessionOrEndai == IS_SESSION;
		}

		/**
		 * 演題か
		 */
		public boolean isEndai() {
			return sessionOrEndai == IS_ENDAI;
		}

		/**
		 * 演題番号を返す
		 * @return 演題番号
		 */
		public String getEndaiNo() {
			return EndaiNo_;
		}
	}

	/**
	 * カスタムアダプタ
	 *
	 */
	class CustomAdapter extends ArrayAdapter<Item> {

		/**
		 * Obtained once from the context's system service and reused for every newly inflated row.
		 */
		private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super( context, textViewResourceId, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /* (非 Javadoc)
         * 行を作成
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// データを取得
        	final Item item = getItem(position);

            // 行インフレーター
        	if(convertView == null){
        		// A row is inflated only when the ListView has no view to recycle; a recycled view
        		// keeps the visibility and content left by its previous item, which is why each
        		// branch below sets all four sections.
        		convertView = inflater.inflate(R.layout.zacho_enja_list_row, null);
            }

        	// 座長・演者情報画面の場合は演題番号を使用しない
        	LinearLayout endaiNumberLayout = (LinearLayout)convertView.findViewById(R.id.endaiNumberLayout);
        	// Hidden first on every bind so that a recycled presentation row does not leave the
        	// number showing on a session or header row; the presentation branch turns it back on.
        	endaiNumberLayout.setVisibility(View.GONE);

        	if (item.isName()) {
        		ImageView imageNameIcon = (ImageView)convertView.findViewById(R.id.nameIcon);
                Bitmap bmpName = BitmapFactory.decodeFile(
                        new File(MyResources.getImgPath(ZachoEnjaActivity.this), "person.png").getPath());
                imageNameIcon.setImageBitmap(bmpName);

                TextView name = (TextView)convertView.findViewById(R.id.name);
                name.setText(item.getTitle());
                // Text sizes are read from MyFontSize on every bind, so calling
                // notifyDataSetChanged after a font change resizes every row.
                name.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                LinearLayout nameLayout = (LinearLayout)convertView.findViewById(R.id.nameLayout);
                LinearLayout postLayout = (LinearLayout)convertView.findViewById(R.id.postLayout);
                LinearLayout dateLayout = (LinearLayout)convertView.findViewById(R.id.dateLayout);
                TableLayout table = (TableLayout)convertView.findViewById(R.id.table);
            	nameLayout.setVisibility(View.VISIBLE);
            	postLayout.setVisibility(View.GONE);
            	dateLayout.setVisibility(View.GONE);
            	table.setVisibility(View.GONE);
            } else if (item.isPost()) {
            	TextView post = (TextView)convertView.findViewById(R.id.post);
            	post.setText(item.getTitle());
            	post.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

            	LinearLayout nameLayout = (LinearLayout)convertView.findViewById(R.id.nameLayout);
                LinearLayout postLayout = (LinearLayout)convertView.findViewById(R.id.postLayout);
                LinearLayout dateLayout = (LinearLayout)convertView.findViewById(R.id.dateLayout);
                TableLayout table = (TableLayout)convertView.findViewById(R.id.table);
            	nameLayout.setVisibility(View.GONE);
            	postLayout.setVisibility(View.VISIBLE);
            	dateLayout.setVisibility(View.GONE);
            	table.setVisibility(View.GONE);
            } else if (item.isDate()) {
            	TextView date = (TextView)convertView.findViewById(R.id.date);
            	date.setText(item.getDate());
            	date.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

            	LinearLayout nameLayout = (LinearLayout)convertView.findViewById(R.id.nameLayout);
                LinearLayout postLayout = (LinearLayout)convertView.findViewById(R.id.postLayout);
                LinearLayout dateLayout = (LinearLayout)convertView.findViewById(R.id.dateLayout);
                TableLayout table = (TableLayout)convertView.findViewById(R.id.table);
            	nameLayout.setVisibility(View.GONE);
            	postLayout.setVisibility(View.GONE);
            	dateLayout.setVisibility(View.VISIBLE);
            	table.setVisibility(View.GONE);
            } else {
                TableLayout table = (TableLayout)convertView.findViewById(R.id.table);
                // The listener is replaced on every bind so that it captures the item now at this
                // position, not the item a recycled view showed before.
                table.setClickable(true);
                table.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
						// 遷移先をセッション詳細画面と演題情報画面で分ける
						if(item.isSession()){
				            Intent intent = new Intent(ZachoEnjaActivity.this, SessionInfoActivity.class);

				            // セッションIDのみをセット
				            intent.putExtra("text", item.getKey());
				            startActivity(intent);
				        }else if (item.isEndai()) {
				        	// A presentation row opens no screen directly; its id is handed to
				        	// PasswordChecker, whose dialog decides what follows.
				        	PasswordChecker checker = new PasswordChecker(ZachoEnjaActivity.this, item.getKey(), null);
					    	checker.showPasswordCheckDialog();
				        }
					}
                });

                ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

                // セッションの場合
                if(item.isSession()){
                    Bitmap bmpSession =
                        BitmapFactory.decodeFile(new File(MyResources.getImgPath(ZachoEnjaActivity.this), "session.png").getPath());
                    icon.setImageBitmap(bmpSession);

                }else if (item.isEndai()) {
                	// 演題の場合
                	endaiNumberLayout.setVisibility(View.VISIBLE);

                	TextView endaiNumber = (TextView)convertView.findViewById(R.id.endaiNumber);
                	endaiNumber.setText(item.getEndaiNo());
                	endaiNumber.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                	// Presentation keys come from pk_trn_endai, so they parse as integers for the
                	// read-status lookup.
                	int key = Integer.parseInt(item.getKey());
                	int readStatus = ReadStatus.getEndaiReadStatus(getContext(), key);

                	ImageView readstatus = (ImageView)convertView.findViewById(R.id.readstatus);
                	readstatus.setImageResource(MyResources.getReadStatusResource(readStatus));

                    Bitmap bmpPresen =
                            BitmapFactory.decodeFile(new File(MyResources.getImgPath(ZachoEnjaActivity.this), "presen.png").getPath());
                        icon.setImageBitmap(bmpPresen);
                }

                // 開催中かを取得
                if(item.isNowOn()){
                	ImageView nowOn = (ImageView)convertView.findViewById(R.id.nowOn);
                	nowOn.setImageResource((ResourceConverter.convertId(R.drawable.ongoing_ja)));
                	nowOn.setVisibility(View.VISIBLE);
                }else{
                	ImageView nowOn = (ImageView)convertView.findViewById(R.id.nowOn);
                	nowOn.setVisibility(View.GONE);
                }

                // タイトルのセット
                TextView title = (TextView)convertView.findViewById(R.id.title);
                title.setText(Common.toPlainText(item.getTitle()));
                title.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                    // 開催時間のセット
                TextView timeAndKaijo = (TextView)convertView.findViewById(R.id.timeAndKaijo);
                // For example, time "9:00 - 10:30" and venue "Room A" give "9:00 - 10:30 / Room
                // A"; an empty time leaves just the venue.
                if(!StringUtils.isEmpty(item.getTime())) {
                	timeAndKaijo.setText(item.getTime() + " / " + item.getKaijo());
                }else{
                	// セミナーの場合は時間を表示しない
                	timeAndKaijo.setText(item.getKaijo());
                }
                timeAndKaijo.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);
                Bitmap bmpNext = BitmapFactory.decodeFile(
                        new File(MyResources.getImgPath(ZachoEnjaActivity.this), "arrow03.png").getPath());
                arrow.setImageBitmap(bmpNext);

                LinearLayout nameLayout = (LinearLayout)convertView.findViewById(R.id.nameLayout);
                LinearLayout postLayout = (LinearLayout)convertView.findViewById(R.id.postLayout);
                LinearLayout dateLayout = (LinearLayout)convertView.findViewById(R.id.dateLayout);
            	nameLayout.setVisibility(View.GONE);
            	postLayout.setVisibility(View.GONE);
            	dateLayout.setVisibility(View.GONE);
            	table.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
	}
	
	/**
	 * The name from the intent extra "name". It is matched in SQL with its spaces removed, and
	 * passed through Common.toDisplayName for display, bookmarks and memo titles.
	 */
	private String name_ = null;
	private ImageView smallBtn_;
	private ImageView largeBtn_;
	/**
	 * Built once in onCreate and never rebuilt; a font change only redraws the rows.
	 */
	private List<Item> objects_;
	private CustomAdapter customAdapter_;
	/**
	 * Kept so that onPause can dismiss a popup that is still open.
	 */
	private PopupList Popup_ = null;
	/**
	 * The application context, taken in onCreate; onResume and the tag popup use it, so onCreate
	 * must run first.
	 */
	private Context Context_ = null;
    /**
     * Receives the results of the memo and tag screens started through startActivityByLaunch and
     * shows the register/delete toast.
     */
    private ActivityResultLauncher<Intent> mToastResultLauncher;

	/* (非 Javadoc)
	 * 座長・演者情報画面の表示
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zacho_enja_view);

        // 選択した言語(String)を設定
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// コンテキストを取得
		Context_ = getApplicationContext();

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

        // タイトル設定
        TextView txtTitle = (TextView)findViewById(R.id.textZatyoAndEnjaTitle);
		txtTitle.setText(getString(ResourceConverter.convertId(R.string.ja_zatyoAndEnjaTitle)));

		// 渡された座長・演者の名前を取得
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	name_ = extras.getString("name");
        }


        // Registered in onCreate because the Activity Result API requires registration before the
        // activity reaches the started state.
        mToastResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A toast appears only when the launched screen returns RESULT_OK with an
                    // "isRegister" extra; that extra's value chooses the register or the delete
                    // message.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.hasExtra("isRegister")) {
                            boolean isRegister = data.getBooleanExtra("isRegister", false);
                            MyResources.showRegDelToast(ZachoEnjaActivity.this, isRegister);
                        }
                    }
                });

        //-----------------
        // リストビュー作成
        //-----------------
    	// アイテム作成
    	objects_ = new ArrayList<Item>();

		//-----------------------------
    	// 座長・演者の名前を表示
		//-----------------------------
    	objects_.add(
    			new Item(
    					null,
    					Common.toDisplayName(name_),
    					null,
    					null,
    					null,
    					null,
    					null,
    					Item.ROWTYPE_NAME,
    					null,
                        0)

    	);

    	// This one readable connection serves the session query, the trn_chosha lookup and both
    	// presentation passes.
    	SQLiteDatabase db = null;
    	MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    	db = helper.getReadableDatabase();

    	// リストデータ（セッションに参加する座長リスト）
    	List<Item> sessionList = new ArrayList<Item>();

    	//-----------------------------
    	// 座長としてのセッションを取得
		//-----------------------------
    	String sql =
                "SELECT DISTINCT " +
                        "pk_trn_session, " + // 0
                        "session_name, " + // 1
                        "kaisaibi, " + // 2
                        "kaisaibi_naibu, " + // 3
                        "start_time, " + // 4
                        "end_time, " + // 5
                        "kaijo_name, " + // 6
                        "kyosaisha_name, " + // 7
                        "sikai_name, " + // 8
                        "fk_mst_nittei " + // 9
                "FROM vw_session " +
                "INNER JOIN mst_nittei " +
                "ON pk_mst_nittei = fk_mst_nittei " +
                "INNER JOIN mst_kaijo " +
                "ON pk_mst_kaijo = fk_mst_kaijo " +
                "INNER JOIN trn_sikai " +
                "ON trn_sikai.fk_trn_session = vw_session.pk_trn_session " +
                "WHERE pk_trn_session IN ( " +
                "SELECT trn_endai.fk_trn_session " +
                "FROM trn_endai " +
                "INNER JOIN trn_sikai " +
                "ON trn_sikai.fk_trn_session = trn_endai.fk_trn_session " +
                "WHERE replace(replace(sikai_name,' ',''),'　','') = '" + name_.replaceAll("　| ", "").replaceAll("'", "''") + "') " +
                "ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo " ;
    	// Selects sessions that have presentations and whose chair names match the person's name
    	// with half-width and full-width spaces removed; single quotes in the name are doubled to
    	// keep the SQL literal intact. The join on trn_sikai returns one row per chair of each
    	// such session, sorted by schedule day, start time and venue.
    	Cursor q = db.rawQuery( sql, null );

    	// 抽出データに基づいて、表示用データを編集
    	String nextKaisaibi = "";
    	// nextKaisaibi is updated only for rows kept by the filter, so a date header comes before
    	// the first kept session of each new date. For example, kept rows dated X, X, Y give
    	// header X, two sessions, header Y, one session.
    	while (q.moveToNext()) {
			// 座長のみデータを取得
			if(!Common.toDisplayName(name_).equals(Common.toDisplayName(q.getString( 8 )))) {
				continue;
			}
    		if (!q.getString( 2 ).equals(nextKaisaibi)) {
    			sessionList.add(
    					new Item(
    							null,
    							null,
    							q.getString( 2 ),
    							null,
    							null,
    							null,
    							null,
    							Item.ROWTYPE_DATE,
    							null,
                                0)
    			);
    			nextKaisaibi = q.getString( 2 );
    		}
    		// The start and end times each lose one leading zero here.
    		sessionList.add(
    				new Item(
    						q.getString(0),
    						Common.toSessionNameWithKyosai(getResources(), q.getString( 1 ), q.getString( 7 )),
    						q.getString(2),
    						q.getString(3),
                            q.getString(4).replaceAll("^0", ""),
                            q.getString(5).replaceAll("^0", ""),
                            q.getString(6),
    						Item.ROWTYPE_DATA,
    						Item.IS_SESSION,
    						q.getInt(9))
    		);
    	}
    	q.close();

    	// データがあれば、座長カテゴリ追加
    	if (sessionList.size() > 0) {
    		// セッションのカテゴリ名
    		objects_.add(
    				new Item(
    						null,
    						getResources().getString(ResourceConverter.convertId(R.string.ja_zatyo)),
    						null,
    						null,
    						null,
    						null,
    						null,
    						Item.ROWTYPE_POST,
    						null,
                            0));

    		// リストデータ追加
    		objects_.addAll(sessionList);
    	}


    	// リストデータ（演題に参加する演者・座長リスト）
		// 演題・情報コメント・座長リストのSTring
		final int[] issueStrResArray = {	ResourceConverter.convertId(R.string.ja_enja), ResourceConverter.convertId(R.string.ja_chosha) };

		// 演題インデックス
		final int issueIndex = 0;

		// ページ内での座長・演者の演題リストを取得
		sql = "SELECT fk_trn_endai, display_order, chosha_name " +
				"FROM trn_chosha " +
				"WHERE replace(replace(chosha_name,' ',''),'　','')=?";

		// The name is a bound parameter here, and both sides drop half-width and full-width
		// spaces, so differently spaced spellings of the same name match.
		Cursor choshaCursor = db.rawQuery(sql, new String[] { name_.replaceAll("　| ", "") });

		// One entry per matching trn_chosha row; the same presentation id can appear more than
		// once if the name is listed at several display orders.
		List<Chosha> choshaList = new ArrayList<Chosha>();
		StringBuffer sb = new StringBuffer();

		// 対象座長リスト作成
		String delimiter = "";

		// Builds a comma-separated id list for the IN clauses below. For example, ids 12 and 40
		// give "12,40", because the delimiter becomes a comma only after the first id.
		while(choshaCursor.moveToNext()) {
			sb.append(delimiter);
			sb.append(choshaCursor.getString(0));
			delimiter = ",";

			choshaList.add(
					new Chosha(
							choshaCursor.getString(0),
                            choshaCursor.getString(1),
							choshaCursor.getString(2)
					)
			);
		}

		choshaCursor.close();

    	// Two passes: i 0 builds the section headed by ja_enja using isEnja, and i 1 builds the
    	// section headed by ja_chosha using isChosha. nextKaisaibi is reset in each pass, so each
    	// section starts its own date headers.
    	for (int i = issueIndex; i < issueStrResArray.length; i++) {

    		// リストデータ（演題に参加する演者・座長リスト）
    		List<Item> issueList = new ArrayList<Item>();

    		//-----------------------------
    		// 座長・演者としてのセッションを取得
    		//-----------------------------

    		// issueListの中身が演者の場合
    		if(i == issueIndex){
    			// Both branches build the same query over the collected ids; the two sections
    			// differ only in the isEnja/isChosha filter applied to each row.
    			sql = "SELECT DISTINCT " +
		                        "pk_trn_endai, " + // 0
		                        "endai_name, " + // 1
		                        "kaisaibi, " + // 2
		                        "kaisaibi_naibu, " + // 3
		                        "start_time, " + // 4
		                        "end_time, " + // 5
		                        "kaijo_name, " + // 6
		                        "kyodo_clear, " + // 7
		                        "endai_number, " + // 8
		                        "fk_mst_nittei " + // 9
		    			"FROM trn_endai " +
		    			"INNER JOIN vw_session " +
		    			"ON vw_session.pk_trn_session = trn_endai.fk_trn_session " +
		    			"INNER JOIN mst_nittei " +
		    			"ON pk_mst_nittei = fk_mst_nittei " +
		    			"INNER JOIN mst_kaijo " +
		    			"ON pk_mst_kaijo = fk_mst_kaijo " +
		    			"WHERE pk_trn_endai IN ( " + sb.toString() +") " +
		    			"ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo";

    		}else{ // 座長の場合
    			sql = "SELECT DISTINCT " +
		                        "pk_trn_endai, " + // 0
		                        "endai_name, " + // 1
		                        "kaisaibi, " + // 2
		                        "kaisaibi_naibu, " + // 3
		                        "start_time, " + // 4
		                        "end_time, " + // 5
		                        "kaijo_name, " + // 6
		                        "kyodo_clear, " + // 7
		                        "endai_number, " + // 8
		                        "fk_mst_nittei " + // 9
	            		"FROM trn_endai " +
	            		"INNER JOIN vw_session " +
	            		"ON vw_session.pk_trn_session = trn_endai.fk_trn_session " +
	    				"INNER JOIN mst_nittei " +
	    				"ON pk_mst_nittei = fk_mst_nittei " +
	    				"INNER JOIN mst_kaijo " +
	    				"ON pk_mst_kaijo = fk_mst_kaijo " +
	    				"WHERE pk_trn_endai IN ( " + sb.toString() +") " +
	    				"ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo";
    		}

        	q = db.rawQuery( sql, null );

        	// 抽出データに基づいて、表示用データを編集
        	nextKaisaibi = "";
        	// For each presentation row, every choshaList entry with that id is checked, so one
        	// list row is added for each matching entry that passes this pass's filter.
        	while (q.moveToNext()) {

        		for (Chosha chosha : choshaList) {
        			// 演題IDと座長が参加している場合のみ取得対象
        			if (q.getString(0).equals(chosha.getFkTrnEndai())){

        				// 演者の場合：漢演か共演かを判定する
        				if (i == 0 && !isEnja(Integer.parseInt(chosha.getDisplayOrder()), q.getString(7))){
            				continue;
            			}

        				// 座長の場合：演者・共演以外を判定する
	        			if(i == 1 && !isChosha(Integer.parseInt(chosha.getDisplayOrder()), q.getString(7))){
            				continue;
            			}

	        			// As with sessions, a date header is added when this kept row's date
	        			// differs from the last kept row's date in this pass.
	        			if (!q.getString(2).equals(nextKaisaibi)) {
	        				issueList.add(
	        						new Item(
	        								null,
	        								null,
	        								q.getString(2),
	        								null,
	        								null,
	        								null,
	        								null,
	        								Item.ROWTYPE_DATE,
	        								null,
                                            0));
	        				nextKaisaibi = q.getString(2);
	        			}

                        String roundName = "";
                        // The displayed title is whatever ZachoEnjaPostActivity.addOrReplaceName
                        // returns for this presentation id and name, so db must still be open at
                        // this point.
                        roundName = ZachoEnjaPostActivity.addOrReplaceName(db, q.getInt(0), q.getString(1));
	        			issueList.add(
	        					new Item(
	        							q.getString(0),
                                        roundName,
	        							q.getString(2),
	        							q.getString(3),
	        							q.getString(4).replaceAll("^0", ""),
	        							q.getString(5).replaceAll("^0", ""),
	        							q.getString(6),
	        							Item.ROWTYPE_DATA,
	        							Item.IS_ENDAI,
	        							q.getString(8),     //演題番号
	        							q.getInt(9)));
	        		} // if-end
	        	}// for-end
        	} // while-end
        	q.close();

    		// データがあれば、演題カテゴリ追加
    		if (issueList.size() > 0) {
    			// 演題のカテゴリ名
    			objects_.add(
    					new Item(
    							null,
    							getResources().getString(issueStrResArray[i]),
    							null,
    							null,
    							null,
    							null,
    							null,
    							Item.ROWTYPE_POST,
    							null,
    							0));
    			// リストデータ追加
	    		objects_.addAll(issueList);
    		}
    	} // for-end

    	// Closed only after both passes, because addOrReplaceName inside them still uses this
    	// connection.
    	db.close();

        //-----------
        // アダプタ設定
        //-----------
        customAdapter_ = new CustomAdapter(this, 0, objects_);
        // The adapter is bound after the full list is built; getView reads the font size itself,
        // so no size is passed in.
        ListView listView = (ListView)findViewById(R.id.contentList);
        listView.setAdapter(customAdapter_);

        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.home));

        smallBtn_ = (ImageView)findViewById(R.id.small);
        largeBtn_ = (ImageView)findViewById(R.id.large);
        final ImageView popBtn = (ImageView)findViewById(R.id.headerrighticon);

        // ヘッダーの画像をボタン画像に差し替え
        MyResources.adjustMylistButtonByScreen(this, (ImageView)findViewById(R.id.mylistdummy1), (ImageView)findViewById(R.id.mylistdummy2));

		// The normal and pressed images for the popup button are resolved once; the touch listener
		// swaps between them.
		final int imageId = ResourceConverter.convertId(R.drawable.icon_plus);
		popBtn.setImageResource(imageId);

		final int tapId = ResourceConverter.convertId(R.drawable.icon_plus_tap);
        // ボタン押した時の処理
		OnTouchListener equipmentFunc = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


		        // Shows the pressed image on ACTION_DOWN and restores the normal image on any
		        // other action; returning false lets the click listener still fire.
		        if (event.getAction() != MotionEvent.ACTION_DOWN) {
		    		popBtn.setImageResource(imageId);
		    	}
		    	else {
		    		popBtn.setImageResource(tapId);
		    	}
		        return false;
			}
		};


        popBtn.setVisibility(View.VISIBLE);
		popBtn.setOnTouchListener(equipmentFunc);
		popBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The clicked view's context is used both for the database helper and for the
				// popup.
				Context applicationContext = v.getContext();
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(applicationContext);

				try {

					SQLiteDatabase db = helper.getReadableDatabase();

		            // メモ・タグの有無を確認
		            boolean isExistMemo = Memo.hasPersonMemo(applicationContext, name_);
		            boolean isExistTag = Tag.isExistPersonTag(applicationContext, name_);

					// Key 1 marks an existing memo and key 2 an existing tag, with value 1 or 0;
					// these keys match the vIdx values handled by getPopupListListener.
					SparseIntArray hasIconArray = new SparseIntArray();
					hasIconArray.append(1, isExistMemo ? 1 : 0);
					hasIconArray.append(2, isExistTag ? 1 : 0);

					db.close();

					Popup_ = new PopupList(applicationContext, popBtn, hasIconArray);
					Popup_.setClickListener(getPopupListListener());
					Popup_.show();
				}
				finally {
					// The helper is closed in finally, so a failure while reading memo or tag
					// state does not leave it open.
					helper.close();
				}
			}
		});
    }

    //------------------------------------------------------------
	// PopupListのリスナ
	//------------------------------------------------------------
	private PopupListOnItemClickListener getPopupListListener()
	{
		// vIdx 1 opens MemoActivity for the person's memo and vIdx 2 opens the tag check list; any
		// other value does nothing.
		return new PopupListOnItemClickListener() {

			@Override
			public void onItemClick(int vIdx, int vPosition)
			{
				// 1:メモ、2:タグ
				if (vIdx == 1) {
					Intent intent;

					intent = new Intent(ZachoEnjaActivity.this, MemoActivity.class);
					// The memo id is looked up from the raw name and passed as a string, together
					// with the PERSON type and the display name as the title.
					intent.putExtra("memoId", Integer.toString(Memo.getPersonId(getApplicationContext(), name_)));
					intent.putExtra("type", Integer.toString(MemoActivity.PERSON));
		            intent.putExtra("title", Common.toDisplayName(name_));
		            startActivityByLaunch(intent);
				} else if (vIdx == 2) {
					// The arguments 0 and 3 are passed through to
					// TagCheckListActivity.createIntent as they stand.
					Intent intent = TagCheckListActivity.createIntent(Context_, 0, 3, name_);
					startActivityByLaunch(intent);
				}
			}
		};
	}

    /**
     * Starts the screen through the result launcher so that its result reaches the toast callback;
     * a null intent, or a launcher that is not yet registered, is ignored.
     */
    private void startActivityByLaunch(Intent intent) {
        if (intent != null && mToastResultLauncher != null) {
            mToastResultLauncher.launch(intent);
        }
    }


    /**
     * 漢演判定
     * @param dispOrder 表示順
     * @param str 共演区分
     * @return true：漢演、false：漢演ではない
     */
    private boolean isEnja(int dispOrder, String str){

    	// 表示順が1か、共演区分が共演のもののみを対象にする
    	if ( dispOrder == 1
    			|| ("1").equals(str) && dispOrder > 1) {
    		// && binds tighter than ||, so this is reached for order 1, or for order above 1 with
    		// kyodo_clear "1". For example, (1, null) and (2, "1") are true, while (2, "0") and
    		// (0, "1") are false.
    		return true;
    	}
    	return false;
    }

    /**
     * 座長判定
     * @param dispOrder 表示順
     * @param str 共演区分
     * @return true：座長、false：座長ではない
     */
    private boolean isChosha(int dispOrder, String str){

    	// 表示順が2以上で、共演区分が共演以外のものを対象にする
    	if ( dispOrder > 1
    			&& !("1").equals(str)) {
    		// Reached for order above 1 with kyodo_clear not "1". Together with isEnja, every
    		// order of 1 or more falls into exactly one of the two sections, while order 0 or
    		// below falls into neither.
    		return true;
    	}

    	return false;
    }


    @Override
    public void onResume() {
		super.onResume();

		// ヘッダーの画像をボタン画像に差し替え
        View view = findViewById(R.id.mylistbutton);

        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);

    	// The bookmark state is read on every resume, so the button reflects changes made on other
    	// screens.
    	db = helper.getReadableDatabase();

    	// 画像を差し替え
        MyResources.setMyListViewImageText(this, view, BookmarkPerson.isBookmarked(Common.toDisplayName(name_), db) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
        view.setVisibility(View.VISIBLE);

        db.close();

        // Each tap re-reads the bookmark state and flips it. A bookmarked person is removed and
        // the button turned off; otherwise the person is added and the button turned on.
        // Common.setRefreshForBookmark runs in both cases, a toast reports which change was made,
        // and bookmarks are keyed by the display name.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ZachoEnjaActivity activity = ZachoEnjaActivity.this;
				final View view = findViewById(R.id.mylistbutton);

				SQLiteDatabase db = null;
		        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);

		    	db = helper.getReadableDatabase();

		    	// 既に登録済みの場合は解除
		    	if (BookmarkPerson.isBookmarked(Common.toDisplayName(name_), db)) {
		    		BookmarkPerson.resetBookmark(Common.toDisplayName(name_), db);
		    		Common.setRefreshForBookmark(ZachoEnjaActivity.this);
	    			MyResources.setMyListViewImageText(ZachoEnjaActivity.this, view, MyResources.MYLIST_BUTTON_OFF);
		    		MyResources.showRegDelToast(activity, false);
		    	}
		    	// 登録していない場合は登録
		    	else {
		    		BookmarkPerson.setBookmark(Common.toDisplayName(name_), db);
		    		Common.setRefreshForBookmark(ZachoEnjaActivity.this);
	    			MyResources.setMyListViewImageText(ZachoEnjaActivity.this, view, MyResources.MYLIST_BUTTON_ON);
		    		MyResources.showRegDelToast(activity, true);
		    	}

		        db.close();
			}
		});

        // A delta of 0 re-reads the stored size, sets both button states and redraws the list
        // without changing the size.
        setFontSize(0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// ポップアップを消す
		if (Popup_ != null && Popup_.isShowing()) {
			// Dismissed so that the popup does not stay on screen after the activity leaves the
			// foreground.
			Popup_.dismiss();
		}
	}

	/**
	 * フォントサイズ設定
	 * @param type 現在のサイズに加える増減値
	 */
	private void setFontSize(int type) {

    	SQLiteDatabase db = null;
    	MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());

    	// データベース接続
    	db = helper.getReadableDatabase();

		// フォントサイズ取得
		String query =
				"SELECT font_size " +
				"FROM sys_settei " +
				"WHERE pk_sys_settei = 3";

		// The font size lives in the sys_settei row with pk_sys_settei 3; this code expects that
		// row to exist.
		Cursor cursor = db.rawQuery(query, new String[0]);

		// 取得した場合はデータを移動
		cursor.moveToFirst();

		Integer currentFontSize = cursor.getInt(0);

		// カーソルクローズ
		cursor.close();

		// type is the change: onResume passes 0, and the shrink and enlarge buttons pass -2 and
		// +2.
		Integer fontSize = currentFontSize + type;

		// 12ポイントより大きい場合
		if (fontSize > 12) {
			// Shrink is enabled only above 12 and enlarge only below 20. Each click handler calls
			// this method again with -2 or +2, which re-evaluates both buttons. For example,
			// stored 18 plus enlarge gives 20, so enlarge turns gray and shrink stays active.
			smallBtn_.setEnabled(true);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			smallBtn_.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			    	}
			    	else {
			    		smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
			    	}
			        return false;
				}
			});
			smallBtn_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					setFontSize(-2);
				}
			});
		}
		else {
			smallBtn_.setEnabled(false);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}

		// 20ポイント未満の場合
		if (fontSize < 20) {
			largeBtn_.setEnabled(true);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			largeBtn_.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			    	}
			    	else {
			    		largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
			    	}
			        return false;
				}
			});
			largeBtn_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					setFontSize(2);
				}
			});
		}
		else {
			largeBtn_.setEnabled(false);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}

		ContentValues values = new ContentValues();
		values.put("font_size", fontSize);

		// 12未満、20より大きい場合、何もせず終了
		if ((fontSize < 12) || (fontSize > 20)){
			// Reached only when the change would leave the 12 to 20 range, e.g. 20 plus 2; nothing
			// is stored and the list is not redrawn, although the button states above have already
			// been set.
			db.close();
			return;
		}

		// Writes to the same row read above.
		db.update("sys_settei", values, "pk_sys_settei=3", null);

		// システム設定から取得したサイズ設定をSharedPreferenceに保存
		MyFontSize.saveFontSize(getApplicationContext(), fontSize);

		// Must follow saveFontSize, because getView reads the size through MyFontSize.getFontSize
		// when the rows are redrawn.
		customAdapter_.notifyDataSetChanged();

		db.close();

	}

}
