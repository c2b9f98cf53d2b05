/*
 * Shows, for one category whose pk arrives in the intent, the dates it falls on, each with a
 * count, and expands a date on tap into its talks with authors, affiliations, time and hall.
 * onResume starts kaisaibiThread_, which fills bunyaKaisaibi_ off the UI thread; kaisaibiHandler_
 * then rebuilds the date headers on the main looper. A header tap sets bunyaIdx_ and runs
 * bunyasThread_, which fills bunyas_; bunyasHandler_ then adds BunyaAdapter rows under that header
 * and closes the progress dialog. Tapping a row sets isFirst_ to false and saves scrollY_, so the
 * next resume reopens the same date and scroll position. Font size changes are queued in fonts_
 * and applied to the built views in small batches by fontThread.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.BunyaEndaiListItem;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 分野別一覧
 */
public class BunyaListActivity extends AppVerCheckBaseActivity
		implements FontCallbackInterface {

	/**
	 * 分野pk用のIntentキー
	 */
	public static final String INTENT_PK_MST_BUNYA = "pkMstBunya";


	/**
	 * 分野マスタpk
	 */
	private int pkMstBunya_ = 0;

	/**
	 * 一覧データ
	 */
	private List<BunyaEndaiListItem> bunyaKaisaibi_;
	/**
	 * 一覧データ
	 */
	private List<BunyaEndaiListItem> bunyas_;

	/**
	 * 開催日リスト作成完了フラグ
	 */
	private boolean isFirst_ = true;

	/**
	 * 一覧画面スクロールY座標
	 */
	private int scrollY_ = 0;

	/**
	 * 選択された開催日のインデックス
	 */
	private int bunyaIdx_;

	/** プログレスダイアログ */
	private MyProgressDialog progressDialog_;

	/**
	 * フォントサイズ変更用のLayout走査間隔
	 */
	private static final int MODIFY_FONT_INTERVAL = 10;

	/**
	 * フォントサイズ変更での内容の処理位置インデックス
	 */
	private int contentPosition_ = 0;

	/**
	 * フォントサイズ変更での分野の処理位置インデックス
	 */
	private int bunyaPosition_ = 0;

	/**
	 * フォントサイズキュー
	 */
	private Queue<Integer> fonts_ = new LinkedList<>();

	/** ポップアップ */
	private PopupList Popup_ = null;

	/** コンテキスト */
	private Context Context_ = null;

	/**
	 * インテントを生成する。
	 *
	 * @param context
	 *            コンテキスト情報
	 * @param pkMstBunya
	 *            分野マスタpk
	 * @return Intent
	 */
	public static Intent createIntent(Context context,int pkMstBunya) {
		// A null context gives a null intent rather than an exception, so callers must check the
		// result.
		if (context == null) {
			return null;
		}
		// ペーパーレス学会の場合は、フラット表示用のページに遷移
		Class<?> intentCls = BunyaListActivity.class;
		// Paperless events open BunyaFlatListActivity with the same extra instead of this screen.
		if (EventUtils.isPaperEvent(context)) {
			intentCls = BunyaFlatListActivity.class;
		}
		Intent intent = new Intent(context, intentCls);
		// onCreate reads this back with a default of 0, and that value then goes into every query
		// as the category pk.
		intent.putExtra(INTENT_PK_MST_BUNYA, pkMstBunya);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bunya_list_view);

		ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());
		// コンテキスト
		Context_ = this.getApplicationContext();

		// A missing extra leaves pk 0, which is passed unchanged to the name lookup and to both
		// searches.
		pkMstBunya_ = getIntent().getIntExtra(INTENT_PK_MST_BUNYA, 0);
		String name = MstBunya.getBunyaName(this,pkMstBunya_);
		setHeader(this, name);

		MyResources.adjustMylistButtonByScreen(
				this,
				(ImageView) findViewById(R.id.mylistdummy1),
				(ImageView) findViewById(R.id.mylistdummy2));

		// 着色：フッタパーツ
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));
	}

	@Override
	public void onResume() {
		// Everything below runs on every resume, so the bookmark label and the date list are
		// rebuilt each time the screen comes back.
		super.onResume();

		// フォントサイズ変更ボタン
		ImageView small = findViewById(R.id.small);
		ImageView large = findViewById(R.id.large);
		// FontUtil is given the two size buttons; font changes reach this screen through
		// doToModifyFont.
		FontUtil fontUtil = new FontUtil(this,small,large);
		fontUtil.setFontSize(0);

		// マイリストに登録
		final View mylist = findViewById(R.id.mylistbutton);
		// マイリスト登録の有無で表示文言切り替え
		MyResources.setMyListViewImageText(
				this, mylist, BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA, pkMstBunya_, Context_) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
		// クリックアクション
		mylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// このアクティビティ
				final Activity activity = BunyaListActivity.this;
				// DBコネクションを生成する
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(BunyaListActivity.this);
				// Each click opens its own readable connection, shares it between the check and
				// the update, and closes it at the end.
				SQLiteDatabase db = helper.getReadableDatabase();

				// The label is chosen from the state before the update: a bookmarked category
				// shows the OFF label and the removal toast, and only then is updateBookmark
				// called.
				if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA, pkMstBunya_, db)) {
					// 登録済み→削除
					MyResources.setMyListViewImageText(BunyaListActivity.this, mylist, MyResources.MYLIST_BUTTON_OFF);
					MyResources.showRegDelToast(activity, false);
				} else {
					// 未登録→登録
					MyResources.setMyListViewImageText(BunyaListActivity.this, mylist, MyResources.MYLIST_BUTTON_ON);
					MyResources.showRegDelToast(activity, true);
				}

				// マイリスト更新
				BookmarkOther.updateBookmark(BookmarkOther.TYPE_BUNYA, pkMstBunya_, db);
				// マイリスト更新フラグ
				Common.setRefreshForBookmark(activity);

				db.close();
			}
		});

		// 開催日／Sessionのリストを検索し表示
		searchKaisaibi();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// ポップアップを閉じる
		if (Popup_ != null && Popup_.isShowing()) {
			Popup_.dismiss();
		}
	}

	@Override
	public void doToModifyFont() {
		// フォントサイズの変更
		fonts_.offer(MyFontSize.getFontSize(this.getApplicationContext()));
		if (fonts_.size() == 1) {
			modifyFont();
		}
	}

	/**
	 * フォントサイズ変更処理
	 */
	private void modifyFont() {
		// The handler is bound to the main looper, so fontThread touches views on the UI thread,
		// 10 ms after being posted.
		Handler thread = new Handler(Looper.getMainLooper());
		thread.postDelayed(fontThread, MODIFY_FONT_INTERVAL);
	}

	/**
	 * フォントサイズ変更用スレッド本体
	 */
	private Runnable fontThread = new Runnable() {
		@Override
		public void run() {
			// ================ 開催日
			LinearLayout kaisaibiParent = findViewById(R.id.bunyaContent);
			int kaisaibiCount = kaisaibiParent.getChildCount();
			int kaisaibiPosition = 0;
			// 今回処理した分野の件数
			int processedCount = 0;
			// The loop resumes at the group and row where the previous batch stopped, as held in
			// contentPosition_ and bunyaPosition_.
			for (kaisaibiPosition = contentPosition_; kaisaibiPosition < kaisaibiCount; kaisaibiPosition++) {
				contentPosition_ = kaisaibiPosition;
				LinearLayout kaisaibiChild = (LinearLayout) ((LinearLayout)findViewById(R.id.bunyaContent))
						.getChildAt(kaisaibiPosition);
				// ----------------- 文字
				TextView kaisaibi = (TextView) ((LinearLayout)kaisaibiChild.getChildAt(0)).getChildAt(1);
				// peek rather than poll keeps the same size at the head of the queue until the
				// whole pass ends.
				kaisaibi.setTextSize(fonts_.peek());

				// ================ 分野リスト
				LinearLayout bunyaParent = (LinearLayout) kaisaibiChild.getChildAt(1);
				for (int bunyaPosition = bunyaPosition_; bunyaPosition < bunyaParent.getChildCount(); bunyaPosition++) {
					bunyaPosition_ = bunyaPosition;
					// ----------------- Session
					LinearLayout bunyaChild = (LinearLayout) bunyaParent
							.getChildAt(bunyaPosition);
					// ----------------- Session（Endaiの前）
					if (TextView.class.getName().equals(bunyaChild.getChildAt(0).getClass().getName())) {
						// ----------------- 文字
						TextView bunya = (TextView) bunyaChild.getChildAt(0);
						bunya.setTextSize(fonts_.peek());
					}
					// ----------------- Endai
					else {
						// ----------------- Endai（テーブル）
						TableLayout endaiTable = (TableLayout) bunyaChild
								.getChildAt(0);
						// ----------------- Endai（行）
						TableRow endaiTableRow = (TableRow) endaiTable.getChildAt(0);
						// ----------------- Endai（行のテーブル列）
						LinearLayout endaiTitleLine = (LinearLayout) endaiTableRow
								.getChildAt(1);
						// ----------------- 文字
						TextView title = (TextView) endaiTitleLine.getChildAt(1);
						title.setTextSize(fonts_.peek());
						// ----------------- Chosha
						LinearLayout choshashozoku = (LinearLayout) endaiTitleLine
								.getChildAt(2);
						// The author list holds name and affiliation TextViews mixed together, and
						// every one of them is resized.
						int choshaCount = choshashozoku.getChildCount();
						// ----------------- Chosha
						for (int choshaPosition = 0; choshaPosition < choshaCount; choshaPosition++) {
							// ----------------- 文字
							TextView textView = (TextView) choshashozoku
									.getChildAt(choshaPosition);
							textView.setTextSize(fonts_.peek());
						}
						// ----------------- Time and kaijoname
						TextView timeKaijo = (TextView) endaiTitleLine
								.getChildAt(3);
						timeKaijo.setTextSize(fonts_.peek());
					}

					// After a group's last row the saved position moves to the next group's first
					// row; otherwise it moves to the next row, ready for the next batch.
					if (bunyaPosition == bunyaParent.getChildCount() - 1) {
						bunyaPosition_ = 0;
						contentPosition_++;
					}
					else {
						bunyaPosition_++;
					}

					processedCount++;
					// A batch stops after 11 rows and reposts itself. For example, one group of 25
					// rows is done in three runs of 11, 11 and 3 rows.
					if (processedCount > MODIFY_FONT_INTERVAL) {
						modifyFont();
						return;
					}
				}
			}

			// A full pass is done, so the cursors are reset, the applied size is dropped, and a
			// pass for any queued size is started.
			contentPosition_ = 0;
			bunyaPosition_ = 0;
			fonts_.poll();
			if (fonts_.size() > 0) {
				modifyFont();
			}
		}
	};


	/**
	* 開催日リストを検索するスレッド
	*/
	private Runnable kaisaibiThread_ = new Runnable(){
		@Override
		public void run() {
			// DBコネクションを生成する
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();

			// A new list is assigned on the worker thread, and the main-thread handler reads it
			// only after the message arrives.
			bunyaKaisaibi_ = new ArrayList<BunyaEndaiListItem>();

			Cursor kaisaibi = null;
			// セッションとEndaiを開催日で集計して検索する
			try {
				// This gives one row per date on which the category has talks: column 0 is the
				// date pk, column 1 the date text and column 2 the number of talks, shown in
				// parentheses in the header.
				kaisaibi = db.rawQuery("SELECT mst_nittei.pk_mst_nittei, mst_nittei.kaisaibi, COUNT(*) AS cnt "
						+ "FROM trn_endai "
						+ "INNER JOIN vw_session ON trn_endai.fk_trn_session = vw_session.pk_trn_session "
						+ "INNER JOIN mst_nittei ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
						+ "WHERE trn_endai.fk_mst_bunya = ? "
						+ "GROUP BY mst_nittei.pk_mst_nittei, mst_nittei.kaisaibi "
						+ "ORDER BY vw_session.fk_mst_nittei",
						new String[] { Integer.toString(pkMstBunya_) });
				while (kaisaibi.moveToNext()) {
					// リストを復元する
					bunyaKaisaibi_.add(new BunyaEndaiListItem(0, null, null,
							kaisaibi.getInt(0), kaisaibi.getString(1),
							kaisaibi.getInt(2),null,null,null));
				}
				kaisaibi.moveToFirst();
			} finally {
				// The cursor and connection are closed even if the query throws, but then the
				// thread ends before the message, and the headers are not rebuilt.
				if (kaisaibi != null)
					kaisaibi.close();
				if (db != null)
					db.close();
			}

			Message msg = new Message();
			// The handler runs on the main looper, so all view changes after the query happen on
			// the UI thread.
			kaisaibiHandler_.sendMessage(msg);
		}
	};

	/**
	* 開催日リストを画面に表示するためのHandler
	*/
	private Handler kaisaibiHandler_ = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final LinearLayout allContent = findViewById(R.id.bunyaContent);
			// The date groups are rebuilt from scratch, so any list opened earlier is removed
			// along with them.
			allContent.removeAllViews();

			// 矢印
			final Bitmap arrow01 = getArrowBitmap1(); // ▶
			final Bitmap arrow02 = getArrowBitmap2(); // ▼

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout groupData = null;
			LinearLayout groupHead = null;
			TextView groupTitle = null;
			ImageView groupImage = null;
			// 開催日一覧（開催日＋分野）
			for (int i = 0; i < bunyaKaisaibi_.size(); i++) {
				// Groupテンプレートを使用する
				View data = inflater.inflate(R.layout.bunya_list_group, null);

				groupData = data.findViewById(R.id.bunyaGroup);
				groupHead = data.findViewById(R.id.bunyaHeader);
				// The tag is the index into bunyaKaisaibi_ and also the group's position in
				// bunyaContent, which getCurrentBunyasGroup relies on.
				groupHead.setTag(i);
				// ヘッダの矢印
				groupImage = data.findViewById(R.id.bunyaArrow);
				// ▼を設定
				if (isFirst_ == false && bunyaIdx_ == i) {
					groupImage.setImageBitmap(arrow02);
				}
				else {
					// ▶を設定
					groupImage.setImageBitmap(arrow01);
				}
				// ヘッダのタイトル
				groupTitle = data.findViewById(R.id.bunyaTitle);
				// 開催日（設定値＋件数）
				groupTitle.setText(bunyaKaisaibi_.get(i).getKaisaibi() + "（" + bunyaKaisaibi_.get(i).getCount() + "）");
				// The header takes the current font size when it is built; later changes are
				// applied by fontThread.
				groupTitle.setTextSize(MyFontSize.getFontSize(Context_));
				groupTitle.setSingleLine();
				groupTitle.setEllipsize(TextUtils.TruncateAt.END);

				// ヘッダのクリック・アクション
				groupHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ヘッダの矢印
						ImageView Img = (ImageView) ((LinearLayout) v).getChildAt(0);

						// 選択中の開催日の矢印をクリアする
						clearBunyasArrows();

						// Tapping the open date while its list has rows closes it. Any other tap
						// clears the old list, which is still addressed by the old index, and then
						// loads the tapped date. For example, with date 2 open, tapping date 0
						// empties date 2 and sets bunyaIdx_ to 0.
						if (bunyaIdx_ == Integer.valueOf(v.getTag().toString()) && getCurrentBunyaList().getChildCount() > 0) {
							// 分野一覧選択中はリストを消去する。
							removeCurrentBunyaList();
						} else {
							// リストを消去する。
							removeCurrentBunyaList();
							// ▼を設定
							Img.setImageBitmap(arrow02);

							// 選択した開催日のインデックス
							bunyaIdx_ = Integer.valueOf(v.getTag().toString());
							// isFirst_ true means the saved scroll position is not restored for
							// this load.
							isFirst_ = true;

							// 分野一覧取得
							searchBunyas();
						}
					}
				});


				// 開催日グループ追加
				allContent.addView(groupData);
			}

			// After a row tap, the saved date is reloaded, and bunyasHandler_ then restores the
			// scroll.
			if (isFirst_ == false) {
				// 分野一覧取得
				searchBunyas();
			}
		}
	};

	/**
	* 分野リストを検索するスレッド
	*/
	private Runnable bunyasThread_ = new Runnable(){
		@Override
		public void run() {
			// DBコネクションを生成する
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			Cursor bunyas = null;
			SQLiteDatabase db = null;

			bunyas_ = new ArrayList<BunyaEndaiListItem>();

			try {
				db = helper.getReadableDatabase();

				// This gives one row per talk and author; the left join keeps talks without
				// authors, with null author columns. Only the author with display_order 1 is
				// joined unless kyodo_clear is 1, in which case every author is. Ordering by start
				// time, hall and talk pk keeps each talk's rows together, which the grouping loop
				// needs.
				bunyas = db.rawQuery(
						"SELECT trn_endai.pk_trn_endai, trn_endai.endai_name, trn_chosha.chosha_name, vw_session.start_time, vw_session.end_time, mst_kaijo.kaijo_name, trn_chosha.shozoku_list,trn_chosha.post,fk_mst_nittei FROM trn_endai "
								+ "INNER JOIN vw_session ON trn_endai.fk_trn_session = vw_session.pk_trn_session "
								+ "INNER JOIN mst_kaijo ON vw_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo "
								+ "LEFT OUTER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
								+ "AND (trn_chosha.display_order = 1 OR trn_endai.kyodo_clear = 1) "
								+ "WHERE trn_endai.fk_mst_bunya =? AND "
								+ "vw_session.fk_mst_nittei =? "
								+ "ORDER BY vw_session.start_time, vw_session.fk_mst_kaijo, trn_endai.pk_trn_endai",
								new String[] {Integer.toString(pkMstBunya_),Integer.toString(bunyaKaisaibi_.get(bunyaIdx_).getPkMstNittei())});

				BunyaEndaiListItem bunya = null;
				ArrayList<String> alChosyaName = null;
				ArrayList<String> alShozoku = null;
				// MAX_VALUE is a start value, so the first row always opens a new item.
				int pkTrnEndai = Integer.MAX_VALUE;
				while (bunyas.moveToNext()) {
					// Endaiが変わった場合
					if (pkTrnEndai != bunyas.getInt(0)) {
						if (bunya != null) {
							// リストを保存する
							bunyas_.add(bunya);
						}
						alChosyaName = new ArrayList<String>();
						alShozoku = new ArrayList<String>();
						alChosyaName.add(catPostName(bunyas.getString(7), bunyas.getString(2)));
						alShozoku.add(bunyas.getString(6));
						// 時間 - ホール名 - Endai名 - 座長所属・名
						String time = "";

						// 日程pkが99の場合は時間を表示しない
						if(99 !=bunyas.getInt(8)){
							// One leading zero is dropped from each end: 09:30 and 10:00 give 9:30
							// - 10:00.
							time = bunyas.getString(3).replaceAll("^0","") + " - "+bunyas.getString(4).replaceAll("^0","");
						}

						pkTrnEndai = bunyas.getInt(0);
						bunya = new BunyaEndaiListItem(pkTrnEndai,bunyas.getString(1), alChosyaName,0,null,0,time,bunyas.getString(5),alShozoku);
					}
					else {
						// Further rows for the same talk append to both lists together, so index i
						// of names and affiliation keys stays paired for BunyaAdapter.
						String str = catPostName(bunyas.getString(7), bunyas.getString(2));
						alShozoku.add(bunyas.getString(6));
						alChosyaName.add(str);
					}
				}
				// The loop saves an item only when the pk changes, so the last talk is added here.
				if (bunya != null) {
					// リストを保存する
					bunyas_.add(bunya);
				}
			} finally {
				if (bunyas != null)
					bunyas.close();
				if (db != null)
					db.close();
			}

			Message msg = new Message();
			bunyasHandler_.sendMessage(msg);
		}
	};

	/**
	 * 座長＋役職（役職＋座長名）を取得する。
	 * @param postName 役職
	 * @param chosyaName 座長名
	 *
	 * @return 役職＋座長名
	 */
	public static String catPostName(String postName, String chosyaName) {
		// For post P and name N the result is P followed by a full-width closing parenthesis and
		// then N's display name; an empty post is left out, and an empty name gives just the post
		// part or an empty string.
		StringBuilder builder = new StringBuilder();
		// 役職＋座長名
		if (postName != null && !"".equals(postName)) {
			builder.append(postName);
			builder.append("）");
		}
		String disName = "";
		if (chosyaName != null && !"".equals(chosyaName)) {
			disName = Common.toDisplayName(chosyaName);
		}
		builder.append(disName);
		return builder.toString();
	}

	/**
	 * 分野一覧を画面に表示するためのHandler
	 */
	private Handler bunyasHandler_ = new Handler(Looper.getMainLooper()) {


		@Override
		public void handleMessage(Message msg) {
			// Rows go into child 1 of the selected date group, under its header.
			LinearLayout adapter = getCurrentBunyaList();
			// アダプタ生成
			BunyaAdapter adapter_data = new BunyaAdapter(BunyaListActivity.this, bunyas_);
			for (int i = 0; i < bunyas_.size(); i++) {
				adapter.addView(adapter_data.getView(i, null, adapter));
			}

			// スクロール位置設定する
			if (isFirst_ == false) {
				findViewById(R.id.bunyaScroll).post(
						new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.bunyaScroll).scrollTo(0, scrollY_);
							}
						}
				);
			}

			// This closes the dialog opened by searchBunyas.
			progressDialog_.dismiss();
		}
	};


	private class BunyaAdapter extends ArrayAdapter<BunyaEndaiListItem> {

		protected List<BunyaEndaiListItem> items_;
		protected LayoutInflater inflater_;
		private KaisaiStatus mKaisaiStatus;

		/**
		*
		* @param context
		* @param item
		*/
		public BunyaAdapter(Context context, List<BunyaEndaiListItem> item) {
			super(context, R.layout.bunya_list_row, item);
			this.items_ = item;
			this.inflater_ = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

			boolean isJa = ResourceConverter.isJa();
			mKaisaiStatus = new KaisaiStatus(context, isJa ? 16 : 32);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BunyaEndaiListItem item = items_.get(position);

			// テーブルの生成
			View data = inflater_.inflate(R.layout.bunya_list_row, null);

			// Layoutの取得
			TableLayout head = data.findViewById(R.id.table);
			head.setClickable(true);

			// クリック時
			head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Setting these two fields makes the next onResume reopen this date and scroll
					// position.
					isFirst_ = false;
					// スクロール位置保存
					scrollY_ = findViewById(R.id.bunyaScroll).getScrollY();

					// 座長一覧
					PasswordChecker checker = new PasswordChecker(
							BunyaListActivity.this,
							Integer.toString(item.getPkTrnEndai()),
							null,
							(LinearLayout) findViewById(R.id.bunyaContent));

					checker.showPasswordCheckDialog();
				}
			});

			// 現在開催中か未来か過去かアイコン
			ImageView nowOn = data.findViewById(R.id.nowOn);
			// 未来と現在どっちかの時
			if (EventUtils.isKaisaiStatusIcon(this.getContext()) && nowOn != null) {
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getContext());
				SQLiteDatabase db = helper.getReadableDatabase();

				String startTime = "";
				String endTime = "";
				String kaisaibiNaibu = "";
				int pkMstNittei = 0;
				Cursor cursor = null;
				// Each row runs its own query on the UI thread; if nothing matches, the times stay
				// empty and the date pk stays 0.
				try {
					// セッションの開催日時を取得する
					cursor = db.rawQuery(
							"SELECT trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, mst_nittei.pk_mst_nittei "
							+ "FROM trn_session "
							+ "INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
							+ "INNER JOIN trn_endai ON trn_session.pk_trn_session=trn_endai.fk_trn_session "
							+ "WHERE pk_trn_endai=?",
							new String[] { Integer.toString(item.getPkTrnEndai()) });
					if(cursor.moveToFirst()) {
						startTime = cursor.getString(0);
						endTime = cursor.getString(1);
						kaisaibiNaibu = cursor.getString(2);
						pkMstNittei = cursor.getInt(3);
					}
				}
				finally {
					if(cursor!=null) {
						cursor.close();
					}
				}
				// The connection is closed outside the finally, after the cursor.
				db.close();

				KaisaiDateDto kaisaiDate = new KaisaiDateDto(pkMstNittei,kaisaibiNaibu,startTime,endTime);
				ViewUtils.setKaisaiStatusIcon(nowOn, mKaisaiStatus, kaisaiDate,EventUtils.isAfterCongress(this.getContext()));
			}

			// Endai名
			TextView title = data.findViewById(R.id.name);
			// A name that fails the validity check is passed to replaceToSessionNameIfInvalid
			// along with the talk pk.
			if(StringUtils.isValidData(item.getEndaiName())){
				// 特殊文字を除く(EndaiNameが存在する場合)
				title.setText(Common.toPlainText(item.getEndaiName()));
			} else {
				// 特殊文字を除く(EndaiNameが存在しない場合)
				title.setText(Common.toPlainText(AbstractsActivity.replaceToSessionNameIfInvalid(this.getContext(), item.getEndaiName(), Integer.toString(item.getPkTrnEndai()))));
			}
			// フォントサイズ
			title.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			// 座長一覧
			LinearLayout layoutChosyalist = data.findViewById(R.id.choshashozoku);
			layoutChosyalist.removeAllViews();

			// 座長
			int chosyaCount = item.getChoshaName().size();

			// フォントサイズ
			int fontSize = MyFontSize.getFontSize(this.getContext());

			// Each author adds a name view, even a hidden one, followed by an affiliation view
			// when one is found, so the child count varies from row to row.
			for (int i = 0; i < chosyaCount; i++) {
				TextView chosyatext = new TextView(BunyaListActivity.this);
				String chosha = item.getChoshaName().get(i);
				// 座長情報がある場合は設定
				if (chosha != null && !"".equals(chosha) && !"-".equals(chosha) && !"－".equals(chosha)) {
					chosyatext.setText(chosha);
					chosyatext.setTextSize(fontSize);
					// 文字色
					chosyatext.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
					chosyatext.setVisibility(View.VISIBLE);
					chosyatext.setSingleLine();
					chosyatext.setEllipsize(TextUtils.TruncateAt.END);
					chosyatext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					// 座長情報がない場合は非表示
					chosyatext.setVisibility(View.GONE);
				}
				// 座長
				layoutChosyalist.addView(chosyatext);

				// 所属
				String key = item.getShozokuList().get(i);
				if(!StringUtils.isEmpty(key)) {
					List<String> shozokuNameList = TrnChoshaShozoku.getShozokuNameList(getContext(), item.getPkTrnEndai(), key);
					if(shozokuNameList != null && !shozokuNameList.isEmpty()){
						TextView shozoku = new TextView(getContext());
						shozoku.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
						// The affiliations are joined with a slash and wrapped in full-width
						// parentheses.
						shozoku.setText(StringUtils.buildSeparaterString(shozokuNameList, " / ", String.valueOf('（'), String.valueOf('）'), null));

						shozoku.setTextSize(fontSize);
						layoutChosyalist.addView(shozoku);
					}
				}
			}

			// 時間 - ホール名
			StringBuffer temp = new StringBuffer();
			// For example, time 9:30 - 10:00 and hall H give 9:30 - 10:00 / H; with no time only
			// the hall is shown.
			if (!StringUtils.isEmpty(item.getTime())) {
				temp.append(item.getTime());
				temp.append(" / ");
			}
			temp.append(item.getKaijoName());

			TextView timebox = data.findViewById(R.id.timeAndKaijo);
			timebox.setText(temp.toString());
			timebox.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			// 矢印▶
			ImageView arrow = data.findViewById(R.id.arrow);
			String path = new File(MyResources.getImgPath(BunyaListActivity.this), "arrow03.png").getPath();
			// The arrow is loaded from the app's image path, not from a drawable resource.
			arrow.setImageDrawable(Common.getToReduceDrawable(BunyaListActivity.this, path));

			return data;
		}
	}

	/**
	 * 選択された開催日のグループ
	 */
	private LinearLayout getCurrentBunyasGroup() {
		// bunyaIdx_ is used directly as the child position, so it must match the header tags set
		// when the dates were built.
		LinearLayout parent = findViewById(R.id.bunyaContent);
		// 選択した開催日の子View
		return (LinearLayout) parent.getChildAt(bunyaIdx_);
	}

	/**
	 * 選択された開催日ヘッダ
	 */
	private LinearLayout getCurrentBunyasHeader() {
		return (LinearLayout) getCurrentBunyasGroup().getChildAt(0);
	}

	/**
	 * 選択された開催日の分野一覧
	 */
	private LinearLayout getCurrentBunyaList() {
		// In each group, child 0 is the header and child 1 is the container for the talk rows.
		return  (LinearLayout) getCurrentBunyasGroup().getChildAt(1);
	}

	/**
	 * 選択された開催日の分野一覧削除
	 */
	private void removeCurrentBunyaList() {
		getCurrentBunyaList().removeAllViews();
	}

	/**
	 * 選択された開催日の矢印を▶に戻す
	 */
	private void clearBunyasArrows() {
		// ▶を設定
		ImageView Img = (ImageView) getCurrentBunyasHeader().getChildAt(0);
		Img.setImageBitmap(getArrowBitmap1());
	}

	/**
	 * 開催日リストを検索・表示
	 */
	private void searchKaisaibi() {
		// A new thread is started on every call; its result reaches the UI through
		// kaisaibiHandler_.
		new Thread(kaisaibiThread_).start();
	}

	/**
	 * 分野一覧を検索・表示
	 */
	private void searchBunyas() {
		// The dialog is shown on the UI thread before the query starts, and bunyasHandler_ closes
		// it.
		showProgressDialog();
		new Thread(bunyasThread_).start();
	}

	/**
	 * 進捗ダイアログを表示する。
	 */
	private void showProgressDialog() {
		// The dialog field is shared by this screen's searches. A new one is created only when none is showing,
		// so overlapping searches show a single spinner.
		if (progressDialog_ == null || !progressDialog_.isShowing()) {
			progressDialog_ = new MyProgressDialog(this);
			progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_preparing)));
			progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_pleaseWait)));
			progressDialog_.setCancelable(false);
			progressDialog_.setIndeterminate(false);
			progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog_.show();
		}
	}

	/**
	 * 開催日の未選択アイコン
	 */
	private Bitmap getArrowBitmap1() {
		// The file is decoded again on every call; BitmapFactory returns null when the file cannot
		// be decoded.
		return BitmapFactory.decodeFile(new File(MyResources.getImgPath(this), "arrow01.png").getPath());
	}

	/**
	 * 開催日のの選択アイコン
	 */
	private Bitmap getArrowBitmap2() {
		return BitmapFactory.decodeFile(new File(MyResources.getImgPath(this), "arrow02.png").getPath());
	}

	/**
	 * ヘッダーを設定します。
	 */
	private void setHeader(Activity activity_, String text_) {
		// 着色：ヘッダパーツ
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		// 左アイコンクリック
		MyResources.setHomeIconClick(activity_, (ImageView) findViewById(R.id.headerlefticon));
		// The header title is the category name looked up in onCreate.
		TextView title = findViewById(R.id.headertitle);
		title.setText(text_);
		// 右アイコン
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}
}
