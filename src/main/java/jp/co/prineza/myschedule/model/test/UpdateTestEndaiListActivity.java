/*
 * Lists sessions and their endai from the local SQLite data, filtered by search values from the
 * launching Intent and narrowed to the endai IDs in a downloaded list.txt. onCreate applies the
 * stored font size, sets the layout and starts an HTTP GET. Every outcome of that request, and
 * cancelling the progress dialog, ends in onPostHttp. onPostHttp keeps the downloaded text in
 * mEndaiList, rebuilds objects_ through loadObjects and getSql, binds CustomAdapter and publishes
 * the row count as the result. CustomAdapter queries the database again for each row it draws, and
 * a click opens either SessionInfoActivity or a PasswordChecker dialog.
 */
package jp.co.prineza.myschedule.model.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.AppVerCheckBaseActivity;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class UpdateTestEndaiListActivity extends AppVerCheckBaseActivity {

	private static final int SEARCH_RESULT_LIMIT = 100;
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * Raw body of the downloaded list, or "" when the request failed or was cancelled. getSql
	 * strips it to digits and commas and adds an IN filter only when something is left, so ""
	 * lists every endai that matches the other filters.
	 */
	private String mEndaiList;

	/**
	 * Rebuilt by each onPostHttp and cleared and set to null in onDestroy; onResume and
	 * updateListView only refresh it when it is non-null.
	 */
	protected CustomAdapter customAdapater_;
	/**
	 * Flat row list in display order, where each session row (type 1) is followed by its endai
	 * rows (type 2). loadObjects fills it, the adapter draws it, and onListItemClick reads
	 * neighbouring rows from it.
	 */
	protected List<CustomData> objects_;
	/**
	 * Last clicked position, re-checked and scrolled to in onResume after returning from the next
	 * screen.
	 */
	private int position_ = 0;
	/**
	 * Makes the first onResume after onCreate skip the refresh, because the list is only filled
	 * once the HTTP request finishes.
	 */
	private boolean IsFirstCreate_ = true;

	/**
	 * Created lazily by showProgressDialog and reused; onDestroy dismisses it and sets it to null.
	 */
	private MyScheProgressDialog ProgressDialog_ = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();

		//フォントサイズ更新用
		Cursor cursor = db.query("sys_settei", new String[] { "font_size" }, "pk_sys_settei=3", null, null, null, null);
		cursor.moveToNext();
		MyFontSize.saveFontSize(getApplicationContext(), cursor.getInt(0));
		cursor.close();
		db.close();

		// Must run before the findViewById calls below, because those views come from this layout.
		setLayout();
		MyCompatUtils.showToastOrSnackbar(this, "これはデータ更新用アプリです", Toast.LENGTH_LONG);
		// Listの中身がない場合に表示するViewの設定
		mEmptyView = (TextView) findViewById(R.id.emptyText);
		mEmptyView.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));

		mListView = (ListView) findViewById(R.id.contentList);

		// Every path calls onPostHttp so the list is always built: a null result or an exception
		// passes "" (no ID restriction), and a success passes the body or "" when it is null.
		HttpAsync httpLoader = new HttpAsync(new HttpAsyncCallback<String>() {
			@Override
			public void onCancelled(HttpResult<String> httpResult, int requestId) {
				dismissProgressDialog();
			}

			@Override
			public void onComplete(HttpResult<String> httpResult, int requestId) {
				dismissProgressDialog();

				String endaiList = "";
				if(httpResult == null) {
					onPostHttp(endaiList);

				} else if(httpResult.mException != null) {
					onPostHttp(endaiList);

				} else {
					if(httpResult.mData != null) {
						endaiList = httpResult.mData;
					}
					onPostHttp(endaiList);
				}
			}
		});

		String dataUrl = SysSettei.getDataUrl(this);
		// In test mode only the host is replaced and the path of the configured data URL is kept.
		if(EventUtils.isDataUpdateTestMode(this)) {
			dataUrl = "https://update-test.example" + Uri.parse(dataUrl).getPath();
		}
		// Plain concatenation, so dataUrl is expected to end with "/"; a path of "/data/" gives
		// ".../data/list.txt".
		String url = dataUrl + "list.txt";

		MyScheduleApplication myScheduleApplication = (MyScheduleApplication) getApplication();
		final int requestId = httpLoader.requestGet(url, myScheduleApplication.executor, myScheduleApplication.mainHandler);
		// The progress dialog is shown only when requestGet returns 0.
		if(requestId == 0) {
			showProgressDialog();
		}
	}

	/**
	 * 再開
	 */
	@Override
	public void onResume() {

		// Only later resumes redraw the rows and restore the clicked position, for example after
		// SessionInfoActivity or the password screen closes.
		if(IsFirstCreate_) {
			IsFirstCreate_ = false;
		} else {
			if(customAdapater_ != null) {
				customAdapater_.notifyDataSetChanged();
			}

			if(mListView != null) {
				mListView.setItemChecked(position_, true);
				mListView.setSelection(position_);
			}
		}

		super.onResume(); // 基本クラスの onResume() メソッドを呼び出す
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog first so it does not outlive the window, then detaches the adapter
		// from the ListView before clearing it.
		dismissProgressDialog();
		ProgressDialog_ = null;

		if(mEmptyView != null) {
			mEmptyView.setText("");
		}

		if(objects_ != null) {
			objects_.clear();
		}

		if(mListView != null) {
			mListView.setAdapter(null);
		}

		if (customAdapater_ != null) {
			customAdapater_.clear();
			customAdapater_ = null;
		}

		super.onDestroy();
	}

	/**
	 * Builds the list from the downloaded ID text. It runs from the HTTP callback and from the
	 * dialog's cancel listener, and each call replaces objects_ and the adapter instead of adding
	 * to them.
	 */
	private void onPostHttp(String endaiList) {
		mEndaiList = endaiList;

		objects_ = new ArrayList<UpdateTestEndaiListActivity.CustomData>();
		// loadObjects reaches getSql, which reads mEndaiList, so the field has to be set before
		// this call.
		loadObjects();
		CustomAdapter customAdapater = new CustomAdapter(getApplicationContext(), 0, objects_);
		customAdapater_ = customAdapater;

		if(mListView != null) {
			mListView.setAdapter(customAdapater);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListItemClick(position);
				}
			});
		}

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The count includes session rows. Two sessions with three endai in total give 5.
		extras.putInt("count", objects_.size());
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);

		// 検索結果件数表示
		TextView textView = (TextView) findViewById(R.id.resultCount);
		if (textView != null) {
			// Without Intent extras the count text is left unchanged. With extras, the "title"
			// extra wins; otherwise the text shows the number of type-2 rows only.
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				String title = bundle.getString("title");
				if(title != null) {
					textView.setText(title);
				} else {
					// タイトルがない場合は演題数を表示
					textView.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_resultCount)), getEndaiCount()));
				}
			}
		}

		if (mListView != null && mEmptyView != null) {
			// Swaps the ListView for the empty-text view when the query produced no rows.
			if (objects_ == null || objects_.isEmpty()) {
				// リストの中身がないときの処理
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);

			} else {
				// リストの中身がある場合の処理
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * リストアイテムがクリックされた場合の処理
	 * @param position
	 */
	private void onListItemClick(int position) {

		position_ = position;
		String text = Integer.toString(objects_.get(position).getRecordId());
		int rowType = objects_.get(position).getRowType();
		int i = position + 1;		//下のレコード分ループ
		int j = position - 1;		//上のレコード分ループ
		List<Integer> endaiIds = new ArrayList<Integer>();
		while (j >= 0) {
			if (rowType == objects_.get(j).getRowType()) {
				endaiIds.add(objects_.get(j).getRecordId());
			} else {
				break;
			}
			j--;
		}

		while (objects_.size() > i) {
			if (rowType == objects_.get(i).getRowType()) {
				endaiIds.add(objects_.get(i).getRecordId());
			} else {
				break;
			}
			i++;
		}

		endaiIds.add(objects_.get(position).getRecordId());
		// The IDs are gathered out of order (upward first, then downward, then the clicked row),
		// so sorting puts them back in ascending order.
		Collections.sort(endaiIds);
		startSecondActivity(rowType, text, endaiIds);

	}

	/**
	 * 演題数を取得
	 * @return
	 */
	private int getEndaiCount() {

		int endaiCount = 0;
		for (CustomData customData : objects_) {
			if (customData.getRowType() == 2) {
				endaiCount++;
			}
		}

		return endaiCount;
	}

	/**
	 * レイアウト設定
	 */
	protected void setLayout() {

		setContentView(R.layout.endai_list_view);
		MyResources.setHomeIconClick(this, (ImageView)findViewById(R.id.headerlefticon));
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));

	}

	/**
	 *  SQLの実行結果をリストに格納（演題リスト表示用）
	 */
	protected void loadObjects() {

		MySQLiteOpenHelper mHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(getSql(), null);
		int sessionId = 0;
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) != sessionId) {
				CustomData sectionData = new CustomData();
				// For a section row both recordId and sessionId hold the session ID.
				// onListItemClick passes it as the "text" extra.
				sectionData.setRowType(1);
				sectionData.setRecordId(cursor.getInt(0));
				sectionData.setSessionId(cursor.getInt(0));
				objects_.add(sectionData);
			}

			CustomData data = new CustomData();
			data.setRowType(2);
			data.setRecordId(cursor.getInt(1));
			data.setSessionId(cursor.getInt(0));
			objects_.add(data);

			sessionId = cursor.getInt(0);
		}
		cursor.close();
		db.close();

	}

	/**
	 * SQL生成
	 * @return
	 */
	protected String getSql() {

		Bundle bundle = getIntent().getExtras();
		String keisikiId = null;
		String nitteiId = null;
		String kaijoId = null;
		String bunyaId = null;
		String gakkaiId = null;
		String endaiNo = "";
		String sessionName = "";
		String enjaName = "";
		String endaiName = "";
		String shozokuName = "";
		String shoroku = "";
		String othersId = null;
		String readStatusId = null;

		// Without extras every filter keeps its default (null or ""), so the query only applies
		// the base joins and the mEndaiList filter.
		if (bundle != null) {
			keisikiId = bundle.getString("keisikiId");
			nitteiId = bundle.getString("nitteiId");
			kaijoId = bundle.getString("kaijoId");
			bunyaId = bundle.getString("bunyaId");
			gakkaiId = bundle.getString("gakkaiId");
			endaiNo = Common.getEscapeSqlValueForLike(bundle.getString("endaiNo"));
			sessionName = Common.getEscapeSqlValueForLike(bundle.getString("sessionName"));
			enjaName = Common.getEscapeSqlValueForLike(bundle.getString("enjaName"));
			endaiName = Common.getEscapeSqlValueForLike(bundle.getString("endaiName"));
			shozokuName = Common.getEscapeSqlValueForLike(bundle.getString("shozokuName"));
			shoroku = Common.getEscapeSqlValueForLike(bundle.getString("shoroku"));
			othersId = bundle.getString("othersId");
			readStatusId = bundle.getString("readStatusId");
		}

		String sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai FROM trn_endai "
				+ "INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
				+ "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
				+ "INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai "
				+ "LEFT OUTER JOIN trn_sikai_shozoku ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai "
				+ "LEFT OUTER JOIN trn_session_attribute ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session "
				+ "WHERE 1";

		// Replaces sql outright with the base query plus the keisiki filter, so this block has to
		// stay ahead of every "sql +=" below. For this and the other ID filters, null or "0" means
		// no filter.
		if (keisikiId != null && !keisikiId.equals("0")) {
			sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai FROM trn_endai "
					+ "INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
					+ "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
					+ "INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session "
					+ "LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai "
					+ "LEFT OUTER JOIN trn_sikai_shozoku ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session "
					+ "LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai "
					+ "LEFT OUTER JOIN trn_session_attribute ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session "
					+ "WHERE 1 AND fk_mst_keisiki=" + toSqlInteger(keisikiId);
		}

		if (nitteiId != null && !nitteiId.equals("0")) {
			// A chosen nittei also matches rows whose fk_mst_nittei is 99. For example, "3"
			// appends " AND (fk_mst_nittei=3 OR fk_mst_nittei=99) ".
			final String nitteiIdPairBrackets = String.format(" OR fk_mst_nittei=%s) ", Integer.toString(99));
			sql += " AND (fk_mst_nittei=" + toSqlInteger(nitteiId) + nitteiIdPairBrackets;
		}
		if (kaijoId != null && !kaijoId.equals("0")) {
			sql += " AND fk_mst_kaijo=" + toSqlInteger(kaijoId);
		}

		if (bunyaId != null && !bunyaId.equals("0")) {
			sql += " AND fk_mst_bunya=" + toSqlInteger(bunyaId);
		}
		if (gakkaiId != null && !gakkaiId.equals("0")) {
			sql += " AND fk_mst_gakkai=" + toSqlInteger(gakkaiId);
		}
		if (enjaName != null && !enjaName.equals("")) {
			// Removes half-width and full-width spaces from the column values only, not from the
			// search text. The search text matches chosha or sikai names and their furigana as a
			// substring. "%%" is the literal percent sign in String.format.
			sql += String.format(" AND (replace(replace(chosha_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_chosha.furigana, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.sikai_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.furigana, ' ', ''), '　', '') LIKE '%%%s%%')", enjaName, enjaName, enjaName, enjaName);
		}
		if (endaiNo != null && !endaiNo.equals("")) {
			// The text filters are substring LIKE matches on values passed through
			// Common.getEscapeSqlValueForLike. Empty means the filter is not applied.
			sql += " AND (endai_number LIKE '%" + endaiNo + "%')";
		}
		if (sessionName != null && !sessionName.equals("")) {
			sql += " AND (session_name LIKE '%" + sessionName + "%' OR kyosaisha_name LIKE '%" + sessionName + "%')";
		}
		if (endaiName != null && !endaiName.equals("")) {
			sql += " AND endai_name LIKE '%" + endaiName + "%'";
		}
		if (shozokuName != null && !shozokuName.equals("")) {
			sql += " AND (trn_chosha_shozoku.shozoku_name LIKE '%" + shozokuName + "%' OR trn_sikai_shozoku.shozoku_name LIKE '%" + shozokuName + "%')";
		}
		if (shoroku != null && !shoroku.equals("")) {
			sql += " AND shoroku LIKE '%" + shoroku + "%'";
		}

		if (readStatusId != null && !readStatusId.equals("")) {
			// Status 0 also matches endai that have no trn_endai_read row at all. Statuses 1–3
			// must match exactly, other numbers add no filter, and non-numeric text makes parseInt
			// throw.
			switch(Integer.parseInt(readStatusId)) {
			case 0	:
				sql += " AND (trn_endai_read.status=" + readStatusId + " OR NOT EXISTS(SELECT * FROM trn_endai_read WHERE trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai))";
				break;
			case 1	:
			case 2	:
			case 3	:
				sql += " AND trn_endai_read.status=" + readStatusId;
				break;
			}
		}

		if (othersId != null && !othersId.equals("0")) {
			// Note that fk_mst_session_attribute_name comes from the LEFT OUTER JOIN on
			// trn_session_attribute.
			sql += " AND fk_mst_session_attribute_name=" + toSqlInteger(othersId);
		}

		if(mEndaiList != null) {
			// 数字とカンマ以外（改行など）を除去
			mEndaiList = mEndaiList.replaceAll("[^0-9,]","");
		}
		if(mEndaiList != null && !"".equals(mEndaiList)) {
			if(ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {	//英語
				sql += " AND pk_trn_endai IN (" + mEndaiList + ")";
			} else {
				sql += " AND pk_trn_endai IN (" + mEndaiList + ")";
			}
		}

		// loadObjects depends on this ordering, since it starts a new section each time the
		// session ID changes.
		sql += " ORDER BY trn_endai.fk_trn_session, trn_endai.pk_trn_endai";
		return sql;
	}

	/**
	 * ID文字列を整数値としてSQL用の文字列に変換
	 * @param value
	 * @return
	 */
	private static String toSqlInteger(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * 次の画面に遷移する
	 * @param rowType
	 * @param text
	 * @param endaiIdList
	 */
	protected void startSecondActivity(int rowType, String text, List<Integer> endaiIdList) {

		if (rowType == 1) {
			Intent intent = new Intent(this, SessionInfoActivity.class);
			intent.putExtra("text", text);
			startActivity(intent);

		} else {
			String endaiIds = endaiIdList.toString();
			PasswordChecker passwordChecker = new PasswordChecker(this, text, endaiIds);
			passwordChecker.showPasswordCheckDialog();
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Redraws the rows, which query the database again in getView, so changes made on other
		// screens appear after returning.
		updateListView();
	}

	/**
	 * ListViewを更新
	 */
	protected void updateListView() {
		if(customAdapater_ != null) {
			customAdapater_.notifyDataSetChanged();
		}
	}

	/**
	 * リストアイテムの表示処理
	 */
	class CustomAdapter extends ArrayAdapter<CustomData> {

		private LayoutInflater layoutInflater_;

		/**
		 * Separator used when splitting and joining the shozoku number lists.
		 */
		private final String COMMA = ",";
		private final String NONE = "";

		private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			CustomData item = getItem(position);
			LinearLayout linearLayoutEndaiListRow;

			if (convertView == null) {
				view = layoutInflater_.inflate(R.layout.endai_list_row, null);
				linearLayoutEndaiListRow = (LinearLayout) view.findViewById(R.id.LinearLayoutEndaiListRow);
			} else {
				linearLayoutEndaiListRow = (LinearLayout) convertView.findViewById(R.id.LinearLayoutEndaiListRow);
				linearLayoutEndaiListRow.removeAllViews();
			}

			SQLiteDatabase db = (new MySQLiteOpenHelper(getApplicationContext())).getReadableDatabase();
			Cursor cursor;

			if (item.getRowType() == 1) {

				setSectionHeader(linearLayoutEndaiListRow, db, item.getRecordId());

			} else {
				linearLayoutEndaiListRow.setBackgroundResource(ResourceConverter.convertId(R.drawable.list_view_background));

				// Assumes the endai row exists, because moveToNext is not checked before reading
				// it.
				cursor = db.rawQuery("SELECT endai_number, endai_name FROM trn_endai WHERE pk_trn_endai=?", new String[] {Integer.toString(item.getRecordId())});
				cursor.moveToNext();

				//****************** 演題番号 *******************
				LinearLayout mondaiNoLayout = new LinearLayout(getApplicationContext());
				mondaiNoLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutEndaiListRow.addView(mondaiNoLayout);

				TextView textView = new TextView(getApplicationContext());
				textView.setText(cursor.getString(0));
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView.setTextColor(Color.rgb(85, 85, 85));
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				mondaiNoLayout.addView(textView);

				// ブックマークがあればアイコン表示
				addBookmarkIcon(db, mondaiNoLayout, item.getRecordId());

				String endaiName = cursor.getString(1);

				//****************** 演題名 *******************
				if(!endaiName.equals("")) {
					LinearLayout presenterLayout = new LinearLayout(getApplicationContext());
					presenterLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutEndaiListRow.addView(presenterLayout);

					ImageView imageView = new ImageView(getApplicationContext());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.presen));
					imageView.setImageBitmap(bitmap);
					Common.adjustIcon(getApplicationContext(), imageView);
					presenterLayout.addView(imageView);

					TextView textView2 = new TextView(getApplicationContext());
					textView2.setText(Common.toPlainText(endaiName));
					textView2.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView2.setTextColor(Color.rgb(0, 0, 0));
					presenterLayout.addView(textView2);
				}

				cursor.close();

				//****************** 著者名 *******************
				LinearLayout chosyaNameLayout = new LinearLayout(getApplicationContext());
				chosyaNameLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutEndaiListRow.addView(chosyaNameLayout);
				// Shows only the chosha with display_order 1, unless the endai has kyodo_clear =
				// 1, in which case every chosha is shown in display order.
				cursor = db.rawQuery("SELECT post, chosha_name, shozoku_list FROM trn_chosha INNER JOIN trn_endai ON trn_chosha.fk_trn_endai=trn_endai.pk_trn_endai"
						+ " WHERE fk_trn_endai=?"
						+ " AND (trn_chosha.display_order = 1 OR trn_endai.kyodo_clear = 1)"
						+ " ORDER BY display_order",
					new String[] {Integer.toString(item.getRecordId())});

				String shozokuNumber = NONE;
				StringBuilder shozokuNumberBulider = null;
				String chosya = NONE;
				String comma = NONE;
				// Builds "post）name:list" entries joined with "、" and collects every shozoku_list
				// into one comma list. Rows (null,"A","1,2") and ("Dr","B","2") give
				// "A:1,2、Dr）B:2" and the list "1,2,2", which is reduced to "1,2".
				while (cursor.moveToNext()) {

					String shozokuList = cursor.getString(2);
					String name = Common.toDisplayName(cursor.getString(1));

					if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {

						name = cursor.getString(0) + "）" + name;
					}

					if (shozokuList != null && !shozokuList.equals("")) {
						chosya = chosya + String.format("%s%s:%s", comma, Common.toPlainText(name), shozokuList);

						if(shozokuNumberBulider == null) {
							shozokuNumberBulider = new StringBuilder(shozokuList);
						} else {
							shozokuNumberBulider.append(",");
							shozokuNumberBulider.append(shozokuList);
						}
					} else {
						chosya = chosya + String.format("%s%s", comma, Common.toPlainText(name));
					}

					comma = "、";
				}

				if(shozokuNumberBulider != null) {
					// リスト内の所属番号は重複なしでソートしておく
					shozokuNumber = getDistinctShozokuNumbers(shozokuNumberBulider.toString());
				}

				cursor.close();

				textView = new TextView(getApplicationContext());

				// The chosha line and its icon are added only when the text is not empty and is
				// not a lone half-width or full-width hyphen.
				if(chosya != null && !"".equals(chosya)
					&& !"-".equals(chosya)	// 半角ハイフン
					&& !"－".equals(chosya)	// 全角ハイフン
				) {

					ImageView chosyaImageView = new ImageView(getApplicationContext());
					Bitmap chosyaBitMap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.user));
					chosyaImageView.setImageBitmap(chosyaBitMap);		//アイコン画像設定
					Common.adjustIcon(getApplicationContext(), chosyaImageView);
					chosyaNameLayout.addView(chosyaImageView);
					textView.setText(chosya);
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(Color.rgb(85, 85, 85));
					chosyaNameLayout.addView(textView);
				}

				// Lists the shozoku for the numbers that the chosha rows referenced. When none
				// were collected, shozokuNumber stays "" and SQLite's empty IN () matches no rows,
				// so no shozoku line is added.
				cursor = db.rawQuery(
					String.format("SELECT display_order, shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=? AND display_order IN (%s) ORDER BY display_order"
							, shozokuNumber)
							, new String[] {Integer.toString(item.getRecordId())} );

				String shozoku = NONE;
				comma = NONE;
				// Each shozoku is formatted as "order:name", joined with "、", for example
				// "1:X、2:Y".
				while (cursor.moveToNext()) {
					shozoku = shozoku + String.format("%s%d:%s"
							, comma
							, cursor.getInt(0)
							, Common.toPlainText(cursor.getString(1)));
					comma = "、";
				}
				cursor.close();

				if(!shozoku.equals("")) {
					LinearLayout shozokuLayout = new LinearLayout(getApplicationContext());
					shozokuLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutEndaiListRow.addView(shozokuLayout);

					ImageView shozokuImageView = new ImageView(getApplicationContext());
					Bitmap bitmapShozoku = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building));
					shozokuImageView.setImageBitmap(bitmapShozoku);
					Common.adjustIcon(getApplicationContext(), shozokuImageView);
					shozokuLayout.addView(shozokuImageView);

					TextView shozokuTextView = new TextView(getApplicationContext());
					shozokuTextView.setText(shozoku);
					shozokuTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					shozokuTextView.setTextColor(Color.rgb(85, 85, 85));
					shozokuLayout.addView(shozokuTextView);
				}

			}

			db.close();

			return view;
		}

		/**
		 * 渡されたＩＤ（文字列）をCSVとみなして重複を削除＆昇順にソートして返す
		 *
		 * @param csvId
		 * @return
		 */
		private String getDistinctShozokuNumbers(String csvId) {

			if (csvId == null || csvId.length() == 0) {
				return NONE;
			}

			String[] shozokuNumbers = csvId.split(COMMA);

			// ソート
			Arrays.sort(shozokuNumbers);

			StringBuilder sb = null;
			String before = null;
			for(int i=0; i<shozokuNumbers.length; i++) {

				if(shozokuNumbers[i].equals(NONE)) {
					continue;

				} else if(shozokuNumbers[i].equals(before)) {
					continue;
				}

				if(sb == null) {
					sb = new StringBuilder(shozokuNumbers[i]);
				} else {
					sb.append(COMMA);
					sb.append(shozokuNumbers[i]);
				}

				before = shozokuNumbers[i];
			}

			return sb.toString();
		}
	}

	/**
	 * リストレコード値を格納
	 */
	class CustomData {

		private int rowType_;
		private int recordId_;
		private int sessionId_;

		private void setRowType(int rowType) {
			rowType_ = rowType;
		}

		private void setRecordId(int recordId) {
			recordId_ = recordId;
		}

		private void setSessionId(int sessionId) {
			sessionId_ = sessionId;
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

	/**
	 * ブックマークアイコン追加
	 * @param db
	 * @param linearLayoutEndaiListRow
	 * @param endaiId
	 */
	protected void addBookmarkIcon(SQLiteDatabase db, LinearLayout linearLayoutEndaiListRow, int endaiId) {

		// ブックマークがあればアイコン表示
		if (Bookmark.isEndaiBookmarked(endaiId, db)) {

			Context context = getApplicationContext();
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.bookmark);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);	// 中央寄せ、表示アイコンをセルの幅/高さに合わせる
			Common.adjustBookMarkIcon(context, this, imageView);
			linearLayoutEndaiListRow.addView(imageView);
		}
	}

	/**
	 * セクションタイトルの背景色を指定
	 * @param linearLayout
	 */
	protected void setSectionHeaderBackground(LinearLayout linearLayout) {
		linearLayout.setBackgroundResource(ResourceConverter.convertId(R.drawable.detail_search_result_color));
	}

	/**
	 * セクション情報の表示処理
	 * @param linearLayout
	 * @param db
	 * @param sessionId
	 */
	private void setSectionHeader(LinearLayout linearLayout, SQLiteDatabase db, int sessionId) {

		String sql = "SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name, "
			+ "mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time, trn_session.kyosaisha_name, mst_nittei.kaisaibi_naibu "
			+ "FROM trn_session "
			+ "INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki "
			+ "INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
			+ "INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo "
			+ "WHERE pk_trn_session=?";

		setSectionHeaderBackground(linearLayout);

		Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(sessionId) });

		cursor.moveToNext();


		// 現在開催中
		if(Common.isNowOn(cursor.getString(7), cursor.getString(4), cursor.getString(5))) {

			ImageView nowImageView = new ImageView(getApplicationContext());
			nowImageView.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));

			LinearLayout nowLayout = new LinearLayout(getApplicationContext());		//横並びにするレイアウト
			nowLayout.setOrientation(LinearLayout.HORIZONTAL);
			nowLayout.setGravity(Gravity.LEFT);
			nowLayout.addView(nowImageView);

			linearLayout.addView(nowLayout);
		}

		//****************** 形式名 *******************
		TextView textView = new TextView(getApplicationContext());
		textView.setText(cursor.getString(0));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(85, 85, 85));
		linearLayout.addView(textView);

		//****************** セッション名 *******************
		LinearLayout sessionLinearLayout = new LinearLayout(getApplicationContext());
		sessionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(sessionLinearLayout);

		ImageView imageView = new ImageView(getApplicationContext());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.session));
		imageView.setImageBitmap(bitmap);
		Common.adjustIcon(getApplicationContext(), imageView);
		sessionLinearLayout.addView(imageView);


		TextView textView2 = new TextView(getApplicationContext());
		String sessionName = cursor.getString(1);
		String kyosaisha = cursor.getString(6);
		textView2.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), sessionName, kyosaisha)));
		textView2.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView2.setTextColor(Color.rgb(0, 0, 0));
		textView2.setTypeface(Typeface.DEFAULT_BOLD);
		sessionLinearLayout.addView(textView2);

		//****************** 開催場所 *******************
		LinearLayout kaijoLinearLayout = new LinearLayout(getApplicationContext());
		kaijoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(kaijoLinearLayout);

		ImageView imageView2 = new ImageView(getApplicationContext());
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.kaijou));
		imageView2.setImageBitmap(bitmap2);
		Common.adjustIcon(getApplicationContext(), imageView2);
		kaijoLinearLayout.addView(imageView2);

		TextView textView3 = new TextView(getApplicationContext());
		textView3.setText(cursor.getString(2));
		textView3.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView3.setTextColor(Color.rgb(85, 85, 85));
		kaijoLinearLayout.addView(textView3);

		//****************** 開催時間 *******************
		LinearLayout timeLinearLayout = new LinearLayout(getApplicationContext());
		timeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(timeLinearLayout);

		ImageView imageView3 = new ImageView(getApplicationContext());
		Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.time));
		imageView3.setImageBitmap(bitmap3);
		Common.adjustIcon(getApplicationContext(), imageView3);
		timeLinearLayout.addView(imageView3);

		TextView textView4 = new TextView(getApplicationContext());
		// Shows the time as "kaisaibi start - end" built from the nittei date and the session's
		// start and end columns.
		String time = String.format("%s %s - %s", cursor.getString(3), cursor.getString(4), cursor.getString(5));
		textView4.setText(time);
		textView4.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView4.setTextColor(Color.rgb(85, 85, 85));
		timeLinearLayout.addView(textView4);


		//****************** 司会者 *******************
		LinearLayout zachoLinearLayout = new LinearLayout(getApplicationContext());
		zachoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(zachoLinearLayout);

		ImageView imageView4 = new ImageView(getApplicationContext());
		Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.zacho));
		imageView4.setImageBitmap(bitmap4);
		Common.adjustIcon(getApplicationContext(), imageView4);
		zachoLinearLayout.addView(imageView4);

		TextView textView5 = new TextView(getApplicationContext());
		String sikaisha = Common.getSikaishaList(db, sessionId);
		textView5.setText(sikaisha);
		textView5.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView5.setTextColor(Color.rgb(85, 85, 85));
		zachoLinearLayout.addView(textView5);
		// The first cursor is closed here because the shozoku block reuses the variable for a new
		// query.
		cursor.close();


		if(Common.hasShozoku(db, sessionId)) {

			//****************** 所属 *******************
			cursor = db.rawQuery("SELECT display_order, shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? ORDER BY display_order", new String[] {Integer.toString(sessionId)} );

			String shozoku = "";
			String comma = "";
			while (cursor.moveToNext()) {
				shozoku = shozoku + String.format("%s%d:%s"
						, comma
						, cursor.getInt(0)
						, Common.toPlainText(cursor.getString(1)));
				comma = "、";
			}
			cursor.close();

			if(!shozoku.equals("")) {
				LinearLayout shozokuLayout = new LinearLayout(getApplicationContext());
				shozokuLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.addView(shozokuLayout);

				ImageView shozokuImageView = new ImageView(getApplicationContext());
				Bitmap bitmapShozoku = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building_chair));
				shozokuImageView.setImageBitmap(bitmapShozoku);
				Common.adjustIcon(getApplicationContext(), shozokuImageView);
				shozokuLayout.addView(shozokuImageView);

				TextView shozokuTextView = new TextView(getApplicationContext());
				shozokuTextView.setText(shozoku);
				shozokuTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				shozokuTextView.setTextColor(Color.rgb(85, 85, 85));
				shozokuLayout.addView(shozokuTextView);
			}
		}

		addAlertButton(sessionId, linearLayout, db);
	}

	/**
	 * セクションにアラートボタンを追加（この画面では何もしない）
	 * @param sessionId
	 * @param linearLayout
	 * @param db
	 */
	protected void addAlertButton(int sessionId, LinearLayout linearLayout, SQLiteDatabase db) {
	}

	/**
	 * ProgressDialog表示
	 */
	private void showProgressDialog() {

		if(ProgressDialog_ == null) {
			ProgressDialog_ = new MyScheProgressDialog(this);
		}
		ProgressDialog_.dismissProgressDialog();

		ProgressDialog_.setCancellable(true);
		ProgressDialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onPostHttp("");
			}
		});

		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	/**
	 * ProgressDialog閉じる
	 */
	private void dismissProgressDialog() {
		if(ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
	}

}
