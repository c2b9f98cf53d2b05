/*
 * Shows the user's browsing history of presentation entries (endai) or, when there are none, a
 * WebView message. onCreate observes the list that LastReadEndaiListViewModel loads on the
 * application's shared executor and passes each emitted list to showBody. onRestart asks the same
 * view model to reload. The first non-empty list builds EndaiListAdapter and restores the saved
 * scroll offset, and later lists refill that adapter. Each row runs its own SQLite query to set a
 * session status icon and looks up affiliations per author. Tapping a row opens a password check
 * for that entry.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;

import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.BrowsingHistoryListItem;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;
import jp.co.prineza.myschedule.viewmodel.LastReadEndaiListViewModel;

public class LastReadEndaiListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	private FontUtil FontUtil_ = null;

	private ListView ListView_ = null;

	private EndaiListAdapter EndaiListAdapter_ = null;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private final String CC_KEY_VISIBLE_POS = "visiblePos";
	private final String CC_KEY_CHILDTOP_POS = "childTopPos";

	/**
	 * Saved scroll state; both zero means the top of the list, and showEndaiList then skips
	 * restoring.
	 */
	private int VisiblePosition_ = 0;
	private int ChildTopPosition_ = 0;

	private MyScheProgressDialog mProgressDialog = null;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_status_endai_list_view);

		// Set before any string id is converted below, so the header title follows the stored
		// language.
		ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

		// Present only when the activity is being recreated; the values are applied when the first
		// non-empty list arrives.
		if (savedInstanceState != null) {
			this.VisiblePosition_ = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			this.ChildTopPosition_ = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}

		setHeader(this, getString(ResourceConverter.convertId(R.string.ja_browsingHistory)));
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

		ImageView fontSmall = (ImageView) findViewById(R.id.small);
		ImageView fontLarge = (ImageView) findViewById(R.id.large);
		FontUtil_ = new FontUtil(this, fontSmall, fontLarge);
		FontUtil_.setFontSize(0);

		ExecutorService executor = ((MyScheduleApplication) getApplication()).executor;
		// ViewModelProvider returns the same instance across configuration changes, and with this
		// activity as lifecycle owner the observer gets values only while the activity is started.
		LastReadEndaiListViewModel viewModel = new ViewModelProvider(this).get(LastReadEndaiListViewModel.class);
		viewModel.getEndaiListData(executor).observe(this, list -> showBody(list));
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the font size and reloads the history when the user returns from another
		// screen.
		FontUtil_.setFontSize(0);
		searchEndai();
	}

	@Override
	protected void onDestroy() {
		// Clearing these makes a later showEndaiList build a fresh adapter, since it checks both
		// for null.
		mProgressDialog = null;
		if (null != ListView_) {
			ListView_.setAdapter(null);
			EndaiListAdapter_ = null;
			ListView_ = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// ListView_ is set only once a non-empty list has been shown, so an empty screen saves
		// nothing and a recreated one starts at the top.
		if (null != ListView_) {
			outState.putInt(CC_KEY_VISIBLE_POS, ListView_.getFirstVisiblePosition());
			// Pixel offset of the first visible row's top edge; a first row scrolled up by 40px
			// gives -40, which setSelectionFromTop later reuses.
			outState.putInt(CC_KEY_CHILDTOP_POS, ListView_.getChildAt(0).getTop());
		}
	}

	public static Intent createIntent(Context context) {

		// Returns null for a null context, so callers must check before starting the activity.
		if (context == null) {
			return null;
		}

		return new Intent(context, LastReadEndaiListActivity.class);
	}

	/**
	 * フォント切り替え
	 */
	@Override
	public void doToModifyFont() {
		// The adapter exists only after a non-empty list; notifying it rebinds the rows, and
		// getView reads the current MyFontSize for each one.
		if (null != EndaiListAdapter_) {
			EndaiListAdapter_.notifyDataSetChanged();
			ListView_.invalidate();
		}
	}

	/**
	 * 閲覧履歴画面のヘッダー設定
	 */
	private void setHeader(Activity activity, String title) {
		// ヘッダ色変更
		ResourceUtils.setTitleBarColor(activity, findViewById(R.id.header));

		// 戻るボタン
		ImageView backImageButton = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, backImageButton);

		// タイトル
		TextView titleTv = (TextView) findViewById(R.id.headertitle);
		titleTv.setText(title);

		// ホームボタン
		View homeBtn = findViewById(R.id.headerrighticon);
		// INVISIBLE rather than GONE keeps the button's space in the header, so the title keeps
		// its position.
		homeBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 画面表示処理
	 */
	private void showBody(List<BrowsingHistoryListItem> response) {
		// A null list and an empty list both lead to the empty message.
		if (response == null || response.isEmpty()) {
			// 該当するデータ無し
			showEmpty();

		} else {
			// 一覧表示
			showEndaiList(response);
		}
	}

	/**
	 * 該当する演題の一覧を表示
	 *
	 * @param response Database access results
	 */
	private void showEndaiList(List<BrowsingHistoryListItem> response) {
		findViewById(R.id.endaiList).setVisibility(View.VISIBLE);
		findViewById(R.id.emptywebview).setVisibility(View.GONE);
		findViewById(R.id.bottomArea).setVisibility(View.VISIBLE);

		// The first list creates the adapter and binds it; later lists reuse both views and only
		// swap the contents.
		if (EndaiListAdapter_ == null || ListView_ == null) {
			// 表示リスト作成処理
			EndaiListAdapter_ = new EndaiListAdapter(this, response);

			ListView_ = (ListView)findViewById(R.id.endaiList);
			ListView_.setAdapter(EndaiListAdapter_);

			// Restores only when a saved value is non-zero, because position 0 at offset 0 is
			// already where a new ListView starts.
			if (this.VisiblePosition_ != 0 || this.ChildTopPosition_ != 0) {
				ListView_.setItemChecked(VisiblePosition_, true);
				ListView_.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
			}
		} else {
			// ArrayAdapter keeps the list it was constructed with, which is also items_, so clear
			// and add here change the list that getView indexes.
			EndaiListAdapter_.clear();
			for (BrowsingHistoryListItem item : response) {
				EndaiListAdapter_.add(item);
			}
			EndaiListAdapter_.notifyDataSetChanged();
			ListView_.invalidate();
		}
	}

	/**
	 * Display the empty message
	 */
	private void showEmpty() {
		findViewById(R.id.endaiList).setVisibility(View.GONE);
		findViewById(R.id.bottomArea).setVisibility(View.GONE);

		WebView emptywebview = (WebView) findViewById(R.id.emptywebview);;
		emptywebview.setVisibility(View.VISIBLE);
		MyCompatUtils.setWebViewVerticalScrollbarOverlay(emptywebview);
		MyCompatUtils.setWebviewForceDark(emptywebview, this);
		emptywebview.setVerticalScrollBarEnabled(false);
		emptywebview.getSettings().setJavaScriptEnabled(true);
		emptywebview.getSettings().setAllowFileAccess(true);

		// Consumes move events so the message cannot be scrolled, while other touches pass through
		// to the WebView.
		emptywebview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		MyResources.loadEmptyMessageToWebView(this, MyResources.EMPTY_HISTORY, emptywebview);
	}

	/**
	 * 演題一覧に該当する全演題を取得する
	 */
	private void searchEndai() {
		ExecutorService executor = ((MyScheduleApplication) getApplication()).executor;
		LastReadEndaiListViewModel viewModel = new ViewModelProvider(this).get(LastReadEndaiListViewModel.class);
		// Uses the same view model instance as onCreate, so showBody keeps observing the list it
		// holds.
		viewModel.reloadList(executor);
	}

	/**
	 * 演題数を取得
	 * @return Number of endai
	 */
	private int getEndaiCount() {
		// Counts trn_endai_read rows with status 1; it returns 0 when there are none or when
		// SQLite throws.
		int result = 0;
		String[] params = { Integer.toString(1) };
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT COUNT(*) FROM trn_endai_read WHERE status=?";
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			result = 0;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The helper is closed only when opening the database succeeded.
			if (db != null) {
				helper.close();
			}
		}
		return result;
	}

	/**
	 * ListViewに表示する項目設定アダプタ
	 */
	private class EndaiListAdapter extends ArrayAdapter<BrowsingHistoryListItem> {

		/** リストの項目情報 */
		protected List<BrowsingHistoryListItem> items_ = null;

		/** レイアウト設定用 */
		protected LayoutInflater inflater_ = null;

		/**
		 * Built once per adapter with URL type 16 when ResourceConverter reports Japanese and 32
		 * otherwise; every row shares it for its status icon.
		 */
		private KaisaiStatus mKaisaiStatus = null;

		/**
		 * コンストラクタ
		 */
		public EndaiListAdapter(Context context, List<BrowsingHistoryListItem> items) {
			super(context, R.layout.read_list_row, items);
			items_ = items;
			inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int urlType = 32;
			if (ResourceConverter.isJa()) {
				urlType = 16;
			}
			mKaisaiStatus = new KaisaiStatus(context, urlType);
		}

		/**
		 * Stored as the row's tag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView Number_;
			TextView Name_;
			LinearLayout ChoshaShozoku_;
			ImageView nowOn;
		}

		/* (非 Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final BrowsingHistoryListItem item = items_.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater_.inflate(R.layout.read_list_row, null);
				holder = new ViewHolder();

				holder.Number_ = (TextView)convertView.findViewById(R.id.endaiNumber);
				holder.Name_ = (TextView)convertView.findViewById(R.id.name);
				holder.ChoshaShozoku_ = (LinearLayout)convertView.findViewById(R.id.choshashozoku);
				holder.nowOn = (ImageView)convertView.findViewById(R.id.nowOn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// テーブルにクリックイベントを設定する
			TableLayout table = (TableLayout) convertView.findViewById(R.id.table);
			// The listener is replaced on every bind, so a recycled row opens the entry it shows
			// now, captured in item, not the one it showed before.
			table.setClickable(true);
			table.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// パスワード確認後に演題を表示
					LinearLayout engine = (LinearLayout) findViewById(R.id.bunyaContent);
					// The entry's primary key goes in as a string; engine is looked up in the
					// activity layout, not in the row.
					PasswordChecker passwordChecker = new PasswordChecker(LastReadEndaiListActivity.this, Integer.toString(item.getPkTrnEndai()), null, engine);
					passwordChecker.showPasswordCheckDialog();
				}
			});

			TextView endai_number = holder.Number_;
			String endaiNumber = item.getEndaiNumber();
			if (endaiNumber != null && !"".equals(endaiNumber)) {
				// 演題番号表示
				endai_number.setText(Common.toPlainText(endaiNumber));
			} else {
				// A full-width dash stands in when the entry has no number.
				endai_number.setText("－");
			}
			endai_number.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			// The icon is updated only when status icons are enabled and the event is not a paper
			// event; otherwise the recycled icon is left as it was.
			if (EventUtils.isKaisaiStatusIcon(getContext()) && !EventUtils.isPaperEvent(getContext())) {
				if (holder.nowOn != null) {
					// Each bound row opens its own database and closes it after the query. If no
					// session matches, empty times, an empty date and nittei id 0 go into
					// KaisaiDateDto.
					SQLiteDatabase db = new MySQLiteOpenHelper(getContext()).getReadableDatabase();
					Cursor cursor = null;
					String startTime = "";
					String endTime = "";
					String kaisaibiNaibu = "";
					int fkMstNittei = 0;
					try {
						String sql = "SELECT trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, mst_nittei.pk_mst_nittei FROM trn_session"
							+ " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
							+ " INNER JOIN trn_endai ON trn_session.pk_trn_session=trn_endai.fk_trn_session"
							+ " WHERE pk_trn_endai=?";
						String[] args = { Integer.toString(item.getPkTrnEndai()) };
						cursor = db.rawQuery(sql, args);
						if (cursor.moveToFirst()) {
							startTime = cursor.getString(0);
							endTime = cursor.getString(1);
							kaisaibiNaibu = cursor.getString(2);
							fkMstNittei = cursor.getInt(3);
						}

					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					db.close();

					KaisaiDateDto kaisaiDateDto = new KaisaiDateDto(fkMstNittei, kaisaibiNaibu, startTime, endTime);
					ViewUtils.setKaisaiStatusIcon(holder.nowOn, mKaisaiStatus, kaisaiDateDto, EventUtils.isAfterCongress(getContext()));
				}
			}

			// 演題名表示
			TextView name = holder.Name_;
			String endaiName = item.getEndaiName();
			// An invalid name is passed to AbstractsActivity.replaceToSessionNameIfInvalid with
			// the entry key, and its result is shown instead.
			if (StringUtils.isValidData(endaiName)) {
				name.setText(Common.toPlainText(endaiName));
			} else {
				name.setText(Common.toPlainText(AbstractsActivity.replaceToSessionNameIfInvalid(getApplicationContext(), endaiName, Integer.toString(item.getPkTrnEndai()))));
			}

			name.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			// 著者名表示
			LinearLayout choshaShozoku = holder.ChoshaShozoku_;
			// Recycled rows still hold the previous entry's author and affiliation views, so they
			// are removed before rebuilding.
			choshaShozoku.removeAllViews();
			// The affiliation list is read with the same index, so it must have at least as many
			// elements as the author list.
			int chairListSize = item.getChoshaName().size();

			// 文字サイズ設定
			int chairFontSize = MyFontSize.getFontSize(getContext());

			for (int i = 0; i < chairListSize; i++) {
				TextView chairman = new TextView(LastReadEndaiListActivity.this);
				String chairName = item.getChoshaName().get(i);
				// Placeholder names (null, empty, "-" or a full-width dash) still add a TextView,
				// but it is hidden; the author's affiliation is still looked up below.
				if (chairName == null || "".equals(chairName) || "-".equals(chairName) || "－".equals(chairName)) {
					chairman.setVisibility(View.GONE);
				} else {
					chairman.setText(chairName);
					chairman.setTextSize(chairFontSize);
					chairman.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
					chairman.setVisibility(View.VISIBLE);
					chairman.setSingleLine();
					chairman.setEllipsize(TextUtils.TruncateAt.END);
					chairman.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				choshaShozoku.addView(chairman);

				String shozokuName = item.getShozokuList().get(i);
				if (!StringUtils.isEmpty(shozokuName)) {
					// Only a non-empty affiliation key triggers this per-author database lookup,
					// and a null or empty result adds no line.
					List<String> shozokuNameList = TrnChoshaShozoku.getShozokuNameList(getContext(), item.getPkTrnEndai(), shozokuName);
					if (shozokuNameList != null && !shozokuNameList.isEmpty()) {
						TextView shozoku = new TextView(getContext());
						shozoku.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
						// Passes " / " as the separator and full-width parentheses as the
						// enclosing strings around the affiliation names.
						shozoku.setText(StringUtils.buildSeparaterString(shozokuNameList, " / ", String.valueOf('（'), String.valueOf('）'), null));
						shozoku.setTextSize(chairFontSize);
						choshaShozoku.addView(shozoku);
					}
				}
			}
			return convertView;
		}
	}
}
