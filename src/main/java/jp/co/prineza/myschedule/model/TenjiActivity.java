/*
 * Shows one exhibitor's detail page in a WebView, built from a local HTML template whose
 * placeholders are filled from the exhibitor's trn_exhibitor row, its sessions and its categories.
 * Toolbar buttons move to the previous or next exhibitor, change the font size, bookmark the
 * exhibitor, open memo and tag editors, and open document, survey and inquiry screens. onCreate
 * reads the font size and the ordered keys of all exhibitors, then decides whether the exhibitor
 * is public. That decision comes either from the stored public column or from an HTTP POST whose
 * callback renders the page. onResume renders through showContent unless that request is still
 * running. showContent recreates the WebView on every call after the first and registers a
 * JavaScript bridge named "Android" that opens sessions, the map, categories or an external site.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnPersonalSchedule;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.DocAndEnqueteDto;
import jp.co.prineza.myschedule.fragment.TimeTableFragment;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TenjiUtil;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示会画面情報Activity.
 *
 */
public class TenjiActivity extends AppVerCheckBaseActivity {

	/**
	 * Primary key of the exhibitor being shown. It is read from the "id" extra, and the
	 * previous/next buttons replace it before showContent renders again.
	 */
	private int id_;
	/**
	 * 1 or 0 from the "showLink" extra. showContent offers the map link only when it is nonzero.
	 */
	private Integer showLink_ = null;
	/**
	 * Keys of all exhibitors, ordered by upper-cased furigana and loaded once in onCreate. The
	 * position of id_ in this list decides which arrow buttons are enabled and where they lead.
	 */
	private ArrayList<Integer> exhibitors_;

	/**
	 * WebView holding the rendered page. It is created in onCreate, replaced on each showContent
	 * call after the first, and destroyed in onDestroy.
	 */
	private WebView webView_;
	
	/**
	 * 画面表示処理実行回数<br>
	 * 初回はonCreate()で生成したWebViewをそのまま使い、2回目以降は作り直す
	 */
	private int status_ = 0;

	/** ポップアップリストクラス */
	private PopupList Popup_ = null;

	/**
	 * Application context, used for database helpers and for the tag editor intent.
	 */
	private Context Context_ = null;
	/**
	 * My-list (bookmark) toolbar button. Its image shows whether the exhibitor is bookmarked, and
	 * showContent makes it visible.
	 */
	private View MyListBtn_ = null;
	
	/**
	 * Arrow buttons that move through exhibitors_. Both are hidden in onCreate when the
	 * "showArrows" extra is nonzero.
	 */
	private ImageView prePageButton_;
	private ImageView nextPageButton_;
	/**
	 * Font size buttons. The small one is disabled and grayed at a size of 12 or below, and the
	 * large one at 20 or above.
	 */
	private ImageView smallButton_;
	private ImageView largeButton_;
	@SuppressWarnings("unused")
	private int ShowArrows_;
	/** resumeフラグ */
	private boolean mIsResumeState;
	
	/**
	 * Chrome client that handles full-screen video. It is rebuilt with each WebView in
	 * showContent, told to hide its custom view in onPause, and destroyed in onDestroy.
	 */
	private FullScreenWebChromeClient mFSWebChromeClient = null;

	/** サービスURL */
	private String mServiceUrl = "";
	/** 事前申請機能を表示するかフラグ */
	private boolean mIsPost = false;
	
	/**
	 * Public-status request that may still be running. onResume skips rendering while it runs,
	 * because posCheckPublicStatus renders when the request finishes.
	 */
	private HttpAsync mTask = null;
	/**
	 * "Communicating" dialog shown while the request runs. It is dismissed on completion, on
	 * cancellation, or in onDestroy.
	 */
	private MyScheProgressDialog mProgressDialog;
	/**
	 * Whether the exhibitor page may be shown. When false, showContent renders the no-release
	 * template with mNoPublicMessage instead.
	 */
	private boolean mIsPublic = true;
	/**
	 * Text placed in the no-release template: the no-network message, "Error.", an exception
	 * message, or the server's message.
	 */
	private String mNoPublicMessage = "";
	private static final int REQUEST_TOAST = 1;
	/**
	 * Launcher for the memo, tag and schedule screens. When one of them returns RESULT_OK with an
	 * "isRegister" extra, a registered or deleted toast is shown.
	 */
	private ActivityResultLauncher<Intent> mToastResultLauncher;

	/**
	 * Activity を呼び出すための Intent を生成
	 * 
	 * @param context コンテキスト
	 * @param pkTrnExhibitor 呼び出すActivity で展示会情報をDBより取得するためのパラメータ
	 * @param showLinkOn マップとカテゴリドリルダウンを表示するかフラグ
	 * @return Intent（context が null の場合は null）
	 */
	public static Intent createIntent(Context context, int pkTrnExhibitor, boolean showLinkOn) {
		// A null context yields a null Intent, so callers must check the result before starting
		// it, as startTenjiActivity does.
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(context, TenjiActivity.class);
		intent.putExtra("id", pkTrnExhibitor);
		// The flag travels as an int because onCreate reads it with getInt and showContent
		// compares it with 0.
		intent.putExtra("showLink", showLinkOn ? 1 : 0);
		return intent;
	}

	/**
	 * 必要に応じてパスワード認証を行い、展示会画面情報画面のActivity を起動
	 * 
	 * @param activity アクティビティを呼び出すために必要
	 * @param pkTrnExhibitor 起動するActivity で必要な展示会情報ID
	 * @param showLinkOn マップとカテゴリドリルダウンを表示するかフラグ
	 */
	public static void checkAndstartTenjiActivity(final Activity activity, final int pkTrnExhibitor, final boolean showLinkOn) {
		if (activity == null) {
			return;
		}
		// When the stored settings flags contain "exhibitorpassword_enable", the screen opens only
		// after the password dialog reports success. An invalid password or a negative click
		// leaves the user where they are.
		if (SysGakkaiSettei.flagsContains(activity, "exhibitorpassword_enable")) {
			// 展示会パスワード認証が必要な場合
			GakkaiPasswordChecker gpc = new GakkaiPasswordChecker(activity, Gakkai.getMinPkMstGakkai(activity),
					R.string.ja_passwordErrorTitle);
			gpc.setDialogInterfaceOnClickListener( new AlertDialogOnPasswordListener() {
				@Override
				public void onDialogPasswordPassed() {
					startTenjiActivity(activity, pkTrnExhibitor, showLinkOn);
				}
				
				@Override
				public void onDialogPasswordInvalid() {
					
				}

				@Override
				public void onDialogNegativeClick() {

				}
			});
			gpc.showPasswordCheckDialog();
		} else {
			startTenjiActivity(activity, pkTrnExhibitor, showLinkOn);
		}
	}
	
	/**
	 * Builds the Intent and starts it. Nothing happens when createIntent returns null.
	 */
	private static void startTenjiActivity(Context context, int pkTrnExhibitor, boolean showLinkOn) {
		Intent intent = createIntent(context, pkTrnExhibitor, showLinkOn);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenji);
		// Applies the saved language before any string or drawable is looked up, so the header
		// title and button images use the chosen language.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		Context_ = getApplicationContext();
		setHeader(this, getString(ResourceConverter.convertId(R.string.ja_shuttenshaInfo)));
		
		// WebViewの生成
		this.webView_ = new WebView(this);

		// マイリストボタンのポインタ保持
		MyListBtn_ = findViewById(R.id.mylistbutton);

		prePageButton_ = (ImageView)findViewById(R.id.prepage);
		nextPageButton_ = (ImageView)findViewById(R.id.nextpage);
		smallButton_ = (ImageView)findViewById(R.id.small);
		largeButton_ = (ImageView)findViewById(R.id.large);
		

		// 展示会IDの取得
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, id_ keeps 0 and showLink_ keeps null.
		if (null != bundle) {
			id_ = bundle.getInt("id");
			showLink_ = bundle.getInt("showLink");
			ShowArrows_ = bundle.getInt("showArrows");
			// Any nonzero "showArrows" extra hides both arrows. INVISIBLE keeps their space in the
			// layout, and showContent changes only their enabled state and images, never their
			// visibility.
			if(ShowArrows_ != 0){
				// 矢印表示しない
				prePageButton_.setVisibility(View.INVISIBLE);
				nextPageButton_.setVisibility(View.INVISIBLE);
			}
		}

		// DBを開く
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = hlpr.getReadableDatabase();

		// フォントサイズを読み込む
		Cursor fontCursor = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[] {});
		// Precondition: the sys_settei row with key 3 must exist, because getInt(0) reads the
		// cursor right after moveToFirst.
		fontCursor.moveToFirst();
		Integer font_size = fontCursor.getInt(0);
		fontCursor.close();
		
		// タイトルバーの背景色設定
		ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.LinearLayout03));
		//トースト制御
		mToastResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), result -> {
					// Only a successful return that carries "isRegister" produces a toast. The
					// extra's value picks between the registered and deleted messages.
					if (result.getResultCode() == RESULT_OK) {
						Intent data = result.getData();
						if (data != null && data.hasExtra("isRegister")) {
							MyResources.showRegDelToast(this, (boolean)data.getBooleanExtra("isRegister", false));
						}
					}
				});
		// 文字サイズ小ボタンの表示/非表示
		if(font_size > 12) {
			smallButton_.setEnabled(true);
			// Imageの設定
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			// 押下するとBGの変化させる
			smallButton_.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// Shows the tapped image on ACTION_DOWN and the normal image on any other
					// action. Returning false lets the click listener still receive the tap.
					if (event.getAction() != MotionEvent.ACTION_DOWN)
					{
						smallButton_.setImageResource
							(ResourceConverter.convertId(R.drawable.btn_fontmin));
					}
					else
					{
						smallButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					}
					return false;
				}
			});
			// クリックするとフォント変更
			smallButton_.setOnClickListener(new View.OnClickListener() {
			    // Each tap lowers the size by 2 points. setFontSize then re-evaluates both
			    // buttons.
			    public void onClick(View v) { setFontSize(-2); }
			});
		} else {
			smallButton_.setEnabled(false);
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}
		
		// 文字サイズ大ボタンの表示/非表示
		if(font_size < 20) {
			largeButton_.setEnabled(true);
			// Imageの設定
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			// 押下するとBGの変化させる
			largeButton_.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() != MotionEvent.ACTION_DOWN)
					{
						largeButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_fontmax));
					}
					else
					{
						largeButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					}
					return false;
				}
			});
			// クリックするとフォント変更
		    largeButton_.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { setFontSize(2); }
		    });      
		}  else {
			largeButton_.setEnabled(false);
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}
		
		// 全ExhibitorのIDを取得する
		exhibitors_ = new ArrayList<Integer>();
		// Sorting by UPPER(furigana) gives the arrow navigation a reading order that ignores
		// letter case.
		Cursor exhibitorsCursor = db.rawQuery("SELECT pk_trn_exhibitor FROM trn_exhibitor ORDER BY UPPER(furigana)", null);
		while (exhibitorsCursor.moveToNext()) {
			exhibitors_.add(exhibitorsCursor.getInt(0));
		}
		exhibitorsCursor.close();	

		

		// ポップアップリストボタンイベント
		final ImageView popBtn = (ImageView)findViewById(R.id.popuplist);
		final int imageId = ResourceConverter.convertId(R.drawable.icon_plus);
		popBtn.setImageResource(imageId);

		final int tapId = ResourceConverter.convertId(R.drawable.icon_plus_tap);
		popBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					popBtn.setImageResource(imageId);
				}
				else
				{
					popBtn.setImageResource(tapId);
				}
				return false;
			}
		});

		popBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Context ctx = view.getContext();

				// メモがあるか判断
				boolean hasMemo = Memo.hasMemo(ctx,String.valueOf(id_),String.valueOf(MemoActivity.EXHIBITOR));

				//タグ付け有無確認
				boolean existTag = Tag.isExistExhibitorTag(ctx,id_);
				
				// Key 1 carries whether a memo exists and key 2 whether tags exist, each as 1 or
				// 0, so the popup can reflect the current data.
				SparseIntArray args = new SparseIntArray();
				args.append(1, hasMemo ? 1 : 0);
				args.append(2, existTag ? 1 : 0);
				// A new popup is built on every click, so both flags are read fresh each time.
				// onPause dismisses it if it is still showing.
				Popup_ = new PopupList(ctx, popBtn, args);
				Popup_.setClickListener(getPopupListListener());
				Popup_.show();
			}
		});

		//事前申請機能で展示会表示が許可されているかをチェック
		if (EventUtils.isExhibitionPublicByAPI(this)) {
			//接続可能な場合のみ
			if (Common.isConnected(this)) {
				checkPublicStatus(savedInstanceState);
			} else {
				mIsPublic = false;
				mNoPublicMessage = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
			}
		} else {
			//事前申請機能がない場合
			mIsPublic = TrnExhibitor.getPublic(db, id_) == 1;
			//backグランドから復帰では送信しない
			if(savedInstanceState == null && mIsPublic){
				JSONSender.sendExhibitionDisplay(this, id_);
			}
		}

		// DBを閉じる
		if (db != null) hlpr.close();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Marks the activity as in the foreground. posCheckPublicStatus checks this flag before
		// rendering on its success path.
		mIsResumeState = true;
		// 非同期で対象展示会公開状況を取得しているため、取得中は行わない。その後の処理はコールバックで実行する
		if (!(mTask != null && mTask.isRunning())) {
			showContent();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cleared so that a public-status reply arriving while paused does not render on its
		// success path.
		mIsResumeState = false;
		// ポップアップ閉じる
		if ( this.Popup_ != null && this.Popup_.isShowing()) this.Popup_.dismiss();
		// 動画表示中であれば動画表示停止
		if (mFSWebChromeClient != null) mFSWebChromeClient.onHideCustomView();
		// Pauses the WebView after closing the popup and any full-screen video.
		if (webView_ != null) webView_.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-running public-status request before the progress dialog and views are
		// released.
		if (mTask != null && mTask.isRunning()) mTask.cancel();
		mTask = null;
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog = null;
		if (mFSWebChromeClient != null) {
			mFSWebChromeClient.onDestroy();
			mFSWebChromeClient = null;
		}
		// Destroys the WebView after its chrome client and clears the reference.
		if (webView_ != null) {
			webView_.destroy();
			webView_ = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Repositions the my-list button for the new screen configuration before the superclass
		// handles the change.
		adjustMylistButton();	// マイリストボタンの座標調整
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * ポップアップリスト表示した場合の選択処理.
	 * 
	 */
	private PopupListOnItemClickListener getPopupListListener()
	{
		// Type 1 opens the memo editor and type 2 the tag editor; any other type does nothing.
		// Both screens start through the result launcher, so a registration toast can follow on
		// return.
		return new PopupListOnItemClickListener()
		{
			public void onItemClick(int type, int id)
			{
				switch (type)
				{
					case 1: // メモ画面起動
						Intent memoIntent = new Intent(TenjiActivity.this, MemoActivity.class);
						// The memo id and type are passed as strings, matching how Memo.hasMemo is
						// queried in the popup click.
						memoIntent.putExtra("memoId",Integer.toString(id_));
						memoIntent.putExtra("type", Integer.toString(MemoActivity.EXHIBITOR));
						memoIntent.putExtra("title", getCompanyName());
						startActivityByLaunch(memoIntent);
						break;
						
					case 2 : //タグ付け編集画面起動
						// The arguments 4 and "" are passed as they stand. A null Intent is
						// skipped.
						Intent tagIntent = TagCheckListActivity.createIntent(Context_, id_, 4, "");
						if (null != tagIntent) startActivityByLaunch(tagIntent);
				}
			}
		};
	}
		
	/**
	 * 会社名を取得する
	 * @return 会社名
	 */
	private String getCompanyName() {
		// Returns "" when no row matches id_; otherwise it returns the company column, which may
		// be null. The cursor and the helper are closed on every path, including the early return.
		String companyName = null;
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(Context_);
		Cursor stuffCursor = null;
		try {
			SQLiteDatabase db = hlpr.getReadableDatabase();
			stuffCursor = db.query("trn_exhibitor", new String[] {"company"},
					"pk_trn_exhibitor = ?", new String[] {Integer.toString(id_)},
					null, null, null);
			if (!stuffCursor.moveToFirst()) {
				return "";
			}
			companyName = stuffCursor.getString(0);
		} finally {
			if (stuffCursor != null) stuffCursor.close();
			hlpr.close();
		}
		return companyName;
	}

	/**
	 * WebView に表示するコンテンツを設定する
	 */
	private void showContent() {
		// DBを開く
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());
		// One readable database serves the whole render. It is closed after the HTML is built and
		// before the WebView is touched.
		SQLiteDatabase db = hlpr.getReadableDatabase();
		String companyName = null;
		String logoDetailUrl = null;
		String webSite = null;
		String booth = null;
		String contents = null;
		String contactAddress = null;
		String contactTel = null;
		String contactFax = null;
		String contactName = null;
		String contactEmail = null;
		String sessionNo = null;
		String area = null;
		boolean downFlag = false;
		boolean enqueteFlag = false;
		Cursor exhibitorCursor = null;
		try {
			// 展示会情報緒に取得
			exhibitorCursor = db.rawQuery(
				"SELECT company, logo_detail_url, web_site, booth, contents, "
				+ "contact_address, contact_tel, contact_fax, contact_name, contact_email, "
				+ "session_no, area, download, enquete, public,"
				+ " service_url, post "
				+ "FROM trn_exhibitor WHERE pk_trn_exhibitor = ?",
				new String[] {Integer.toString(id_)} );
			// Precondition: a trn_exhibitor row for id_ must exist, because the columns are read
			// right after moveToFirst.
			exhibitorCursor.moveToFirst();
			companyName = exhibitorCursor.getString(0);
			logoDetailUrl = exhibitorCursor.getString(1);
			webSite = exhibitorCursor.getString(2);
			booth = exhibitorCursor.getString(3);
			contents = exhibitorCursor.getString(4);
			contactAddress = exhibitorCursor.getString(5);
			contactTel = exhibitorCursor.getString(6);
			contactFax = exhibitorCursor.getString(7);
			contactName = exhibitorCursor.getString(8);
			contactEmail = exhibitorCursor.getString(9);
			sessionNo = exhibitorCursor.getString(10);
			area = exhibitorCursor.getString(11);
			downFlag = exhibitorCursor.getInt(12) == 1;
			enqueteFlag = exhibitorCursor.getInt(13) == 1;
			// The service URL and the post flag go into fields because the bridge's
			// showBusinessSite reads them later, when the user taps the apply link.
			this.mServiceUrl = exhibitorCursor.getString(15);
			this.mIsPost = exhibitorCursor.getInt(16) == 1;
		} finally {
			if (exhibitorCursor != null) exhibitorCursor.close();
		}

		// カテゴリを取得
		List<Category> categories = new ArrayList<Category>();
		Cursor categoryCursor = null;
		try {
			categoryCursor = db.rawQuery(
					"SELECT fk_mst_exhibitor_category, category_name "
					+ "FROM trn_exhibitor_category "
					+ "INNER JOIN mst_exhibitor_category "
					+ "ON mst_exhibitor_category.pk_mst_exhibitor_category = trn_exhibitor_category.fk_mst_exhibitor_category "
					+ "WHERE fk_trn_exhibitor = ? "
					+ "ORDER BY trn_exhibitor_category.display_order",
					new String[] { Integer.toString(id_) });
			while (categoryCursor.moveToNext()) {
				categories.add(new Category(categoryCursor.getInt(0), categoryCursor.getString(1)));
			}
		} finally {
			if (categoryCursor != null) categoryCursor.close();
		}

		// セッション番号が未登録の場合、空文字列またはnullが登録されている場合がある
		String[] sessionNos;
		// A null or empty session_no yields no sessions. Otherwise the value is split on commas:
		// "A1,B2" gives two entries, which fill SESSION1 and SESSION2.
		if (sessionNo == null || "".equals(sessionNo)) {
			sessionNos = new String[] {};
		} else {
			sessionNos = sessionNo.split(",");
		}

		boolean existsPrePage = false;
		boolean existsNextPage = false;
		// Arrow states are updated only when there are at least two exhibitors. With one or none,
		// the buttons keep whatever state the layout gave them.
		if (exhibitors_.size() > 1) {
			// Example with 5 exhibitors: index 0 enables only next, index 4 enables only previous,
			// and index 2 enables both, pointing at the keys at positions 1 and 3.
			int index = exhibitors_.indexOf(id_);
			if (index == 0) {
				existsPrePage = false;
				existsNextPage = true;
			} else if (index >= (exhibitors_.size() - 1)) {
				existsPrePage = true;
				existsNextPage = false;
			} else {
				existsPrePage = true;
				existsNextPage = true;
			}

			if (existsPrePage) {
				prePageButton_.setEnabled(true);
				// Imageの設定
				prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
				// 押下するとBGの変化させる
				prePageButton_.setOnTouchListener(new OnTouchListener()	{
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_DOWN) {
							prePageButton_.setImageResource(
									ResourceConverter.convertId(R.drawable.btn_prev));
						} else {
							prePageButton_.setImageResource(
									ResourceConverter.convertId(R.drawable.btn_prev_tap));
						}
						return false;
					}
				});
				// クリックすると前の展示会を表示
				final int pkTrnExhibitor = exhibitors_.get(index - 1);
				prePageButton_.setTag(ResourceConverter.convertId(R.string.ja_tag1), pkTrnExhibitor);
				prePageButton_.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						TenjiActivity.this.id_ = (Integer)view.getTag(ResourceConverter.convertId(R.string.ja_tag1));
						TenjiActivity.this.showContent();
					}
				});
			} else {
				prePageButton_.setEnabled(false);
				prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
			}
			if (existsNextPage) {
				nextPageButton_.setEnabled(true);
				// Imageの設定
				nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
				// 押下するとBGの変化させる
				nextPageButton_.setOnTouchListener(new OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() != MotionEvent.ACTION_DOWN)
						{
							nextPageButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_next));
						}
						else
						{
							nextPageButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_next_tap));
						}
						return false;
					}
				});
				// クリックすると次の展示会を表示
				final int pkTrnExhibitor = exhibitors_.get(index + 1);
				nextPageButton_.setTag(ResourceConverter.convertId(R.string.ja_tag1), pkTrnExhibitor);
				nextPageButton_.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						TenjiActivity.this.id_ = (Integer)view.getTag(ResourceConverter.convertId(R.string.ja_tag1));
						TenjiActivity.this.showContent();
					}
				});
			} else {
				nextPageButton_.setEnabled(false);
				nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
			}
		}

		// Combined area and booth text. It fills BOOTHNO and is also passed as the schedule
		// location.
		String booth_no = TenjiUtil.getAreaBooth(area, booth);
		
		// マイリストボタン表示
		adjustMylistButton();	// マイリストボタンの座標調整
		MyListBtn_.setVisibility(View.VISIBLE);
		// ブックマークされているか確認する
		int showBookmark = ! BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, db) ? MyResources.MYLIST_BUTTON_OFF : MyResources.MYLIST_BUTTON_ON;
		MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, showBookmark);
		
		// Final copies captured by the dialog listeners, used as the schedule title and location.
		final String fCompanyName = companyName;
		final String fBooth = booth_no;
		
		// マイリストボタンイベント
		MyListBtn_.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(view.getContext());
				SQLiteDatabase db = helper.getWritableDatabase();

				// If the exhibitor is already bookmarked, confirmBookmark handles removal and any
				// linked schedule. If not, a list offers schedule plus bookmark, bookmark only,
				// and cancel.
				boolean showMenu = BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, db);

				if ( showMenu )
				{
					// ブックマークのキャンセル確認
					confirmBookmark();
				}
				else
				{
					String[] bookmark_msg;
					// When the schedule option is hidden, the list has two items: bookmark only,
					// then cancel. Otherwise it has three: schedule, bookmark only, cancel. The
					// switch below maps indexes by this same order.
					if ( hideAddSchedule() ) {
						bookmark_msg = new String[2];
						bookmark_msg[0] = getString(ResourceConverter.convertId(R.string.ja_onlyBookmark));
						bookmark_msg[1] = getString(ResourceConverter.convertId(R.string.ja_cancel));
					} else {
						bookmark_msg = new String[3];
						bookmark_msg[0] = getString(ResourceConverter.convertId(R.string.ja_entrySchedule));
						bookmark_msg[1] = getString(ResourceConverter.convertId(R.string.ja_onlyBookmark));
						bookmark_msg[2] = getString(ResourceConverter.convertId(R.string.ja_cancel));
					}
					
					new MaterialAlertDialogBuilder(TenjiActivity.this).setItems(bookmark_msg,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
								SQLiteDatabase db = helper.getWritableDatabase();
                                // With two items, index 0 bookmarks and 1 cancels. With three
                                // items, 0 schedules, 1 bookmarks only, and anything else cancels.
                                switch (which)
                                {
                                    case 0:
										// If addSchedule fails for lack of calendar permission,
										// the database is closed and nothing is bookmarked.
										if ( hideAddSchedule() ){
											// ブックマークに登録する
											addBookmarkOnly(db);
										} else {
											//ブックマークと予定表の登録
											if(!addSchedule(db, fCompanyName, fBooth)) { db.close(); return; }
										}
										break;
									case 1:
										if ( hideAddSchedule() ){
											// ブックマークに登録しない
											cancelMyList(db);
										} else {
											//イベント追加しないで、ブックマークのみ
											addBookmarkOnly(db);
										}										
										break;
									// Cancel and any other index write nothing and only restore
									// the button image from the stored state.
									default: // 全て以外
										// ブックマークに登録しない
										cancelMyList(db);
										break;
								}
								db.close();

                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the list without choosing also restores the button
								// image from the database.
								SQLiteDatabase db = helper.getWritableDatabase();
								// ブックマーク済かチェック
								if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, db)) {
									// すでにブックマークに登録済→☆（オレンジ）を表示
									MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
								} else {
									// 未登録→　☆（白）を表示
									MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
								}
								db.close();
							}
						}).show();
				}
				db.close();
			}
		});

		// Linearレイアウトを取得
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.LinearLayout02);

		String html;
		if(mIsPublic){
			// HTMLデータの読み込み
			html = FileUtils.readFromHtmlDir(this, ResourceConverter.convertFile("exhibitor_ja.html"));
			// Placeholders are filled only when the template was read and is not empty.
			if(!StringUtils.isEmpty(html)){
				// 画像のURLを置き換える
				if (html != null){
					String temp = html;
					// フォントサイズ(REPLACE)
					html = temp.replace("{FONTSIZE}", Integer.toString(MyFontSize.getFontSize(getApplicationContext())));

					// INTERNET_CONNECT becomes "1" when connected and "0" otherwise, so the
					// template can adapt network-dependent parts.
					if(Common.isConnected(this)){
						// 接続中は「1」をセットする
						temp = html;
						html = temp.replace("{INTERNET_CONNECT}", "1");
					}else{
						// 切断中は「0」をセットする
						temp = html;
						html = temp.replace("{INTERNET_CONNECT}", "0");
					}
					// LOGOURL(REPLACE)
					if(logoDetailUrl == null || logoDetailUrl.replaceAll(" ", "").replaceAll("　", "").equals("")){
						// A logo URL made only of half-width or full-width spaces counts as empty.
						// The other text fields below use the same check.
						temp = html;
						html = temp.replace("{LOGOURL}", "");
					}else{
						temp = html;
						html = temp.replace("{LOGOURL}", TextUtils.htmlEncode(logoDetailUrl));
					}
					// COMPANYNAME(REPLACE)
					if(companyName != null){
						temp = html;
						html = temp.replace("{COMPANYNAME}", TextUtils.htmlEncode(companyName));
					}else{
						temp = html;
						html = temp.replace("{COMPANYNAME}", "");
					}
					//事前申請ボタン
					String trimmedEmail = null;
					// The trimmed email decides whether the apply button may show when the post
					// flag is set.
					if(contactEmail != null) {
						trimmedEmail = contactEmail.replaceAll(" ", "").replaceAll("　", "");
					}
					// サービスURLがセットされている場合のみ表示
					if(this.mServiceUrl == null) this.mServiceUrl = "";
					this.mServiceUrl = this.mServiceUrl.replaceAll(" ", "").replaceAll("　", "");
					// APPLYBUTTON is "1" when the trimmed service URL is not empty and either the
					// post flag is off, or it is on and an email exists. Example: URL set, post =
					// 1, blank email gives "0".
					String isVisible = "0";		//非表示（初期値）
					if(!StringUtils.isEmpty(this.mServiceUrl)){
						//事前申請フラグあり
						if(this.mIsPost){
							//メールアドレスあり
							if(!StringUtils.isEmpty(trimmedEmail)){
								isVisible = "1";
							}
						}else{
							isVisible = "1";
						}
					}
					html = html.replace("{APPLYBUTTON}", isVisible);
					if ("1".equals(isVisible)) {
						// WV:Javascript hrefのコール部分をメソッドに差し替え 
						html = html.replace("href=\"applybusiness://0\"",
								"href=\"javascript:Android.showBusinessSite(" + this.id_ + ")\"");
					}
					
					// WEBSITE(REPLACE)
					if(webSite != null && !webSite.replaceAll(" ", "").replaceAll("　", "").equals("")){
						temp = html;
						html = temp.replace("{WEBSITE}", TextUtils.htmlEncode(webSite));
					}else{
						temp = html;
						html = temp.replaceAll("\\{WEBSITE\\}", "");
					}
					// BOOTHNO(REPLACE)
					if(booth_no == null || booth_no.equals("")){
						temp = html;
						html = temp.replace("{BOOTHNO}", "");
					}else{
						temp = html;
						html = temp.replace("{BOOTHNO}", TextUtils.htmlEncode(booth_no));
					}
					// CONTENT(REPLACE)
					if(contents != null && !contents.replaceAll(" ", "").replaceAll("　", "").equals("")){
						// CONTENT is inserted without htmlEncode, so markup stored in contents
						// reaches the page as HTML. The other text fields are escaped before
						// insertion.
						temp = html;
						html = temp.replace("{CONTENT}", contents);
					}else{
						temp = html;
						html = temp.replace("{CONTENT}", "");
					}
					// ADDRESS(REPLACE)
					if(contactAddress != null && !contactAddress.replaceAll(" ", "").replaceAll("　", "").equals("")){
						temp = html;
						html = temp.replace("{ADDRESS}", TextUtils.htmlEncode(contactAddress));
					}else{
						temp = html;
						html = temp.replace("{ADDRESS}", "");
					}
					// TEL(REPLACE)
					if(contactTel != null && !contactTel.replaceAll(" ", "").replaceAll("　", "").equals("")){
						temp = html;
						html = temp.replace("{TEL}", TextUtils.htmlEncode(contactTel));
					}else{
						temp = html;
						html = temp.replace("{TEL}", "");
					}
					// FAX(REPLACE)
					if(contactFax != null && !contactFax.replaceAll(" ", "").replaceAll("　", "").equals("")){
						temp = html;
						html = temp.replace("{FAX}", TextUtils.htmlEncode(contactFax));
					}else{
						temp = html;
						html = temp.replace("{FAX}", "");
					}
					// REP(REPLACE)
					if(contactName != null && !contactName.replaceAll(" ", "").replaceAll("　", "").equals("")){
						temp = html;
						html = temp.replace("{REP}", TextUtils.htmlEncode(contactName));
					}else{
						temp = html;
						html = temp.replace("{REP}", "");
					}
					// INQUIRYICON(REPLACE)
					if(contactEmail != null){
						contactEmail = contactEmail.replaceAll(" ", "").replaceAll("　", "");
					}
					// INQUIRYICON is "1" when an email, the download flag or the enquete flag is
					// present, and "0" otherwise.
					if(!StringUtils.isEmpty(contactEmail) || downFlag || enqueteFlag)
					{
						temp = html;
						html = temp.replace("{INQUIRYICON}", "1");
					}
					else
					{
						temp = html;
						html = temp.replace("{INQUIRYICON}", "0");
					}
					// MAIL(REPLACE)
					if(!StringUtils.isEmpty(contactEmail)){
						temp = html;
						html = temp.replace("{MAIL}", TextUtils.htmlEncode(contactEmail));
						// A non-empty email also shows the native inquiry button, provided the
						// event has the inquiry icon option.
						setInquiryBtn(true);
					}else{
						temp = html;
						html = temp.replace("{MAIL}", "");
					}

					// ドキュメント・アンケート判定(新基盤)
					if (!EventUtils.isDocAndEnqueteAPI(getApplicationContext())) {
						// ドキュメント・アンケートボタンの表示設定
						setDownAndEnquete(downFlag, enqueteFlag);
					}

					// 講演/実演ボタン
					if(sessionNos.length > 0)
					{
						for(int i=1; i<=sessionNos.length; i++)
						{
							// A session whose name lookup is empty keeps its SESSIONn placeholder,
							// which the catch-all regex below removes.
							String session_name = TrnSession.getSessionName(sessionNos[i-1], db);
							if(!StringUtils.isEmpty(session_name))
							{
								temp = html;
								// The session number is JSON-quoted so it becomes a JavaScript
								// string literal, then HTML-escaped because it sits inside an href
								// attribute.
								html = temp.replace("{SESSION" + i + "}", TextUtils.htmlEncode(session_name));
								// WV:Javascript hrefのコール部分をメソッドに差し替え 
								html = html.replace("href=\"session://" + i + "\"",
										"href=\"javascript:Android.showSessionBySessionNo("
										+ TextUtils.htmlEncode(JSONObject.quote(sessionNos[i-1])) + ")\"");
							}
							
							// 開催状況アイコンの表示設定
							Cursor cursor = null;
							try
							{
								// Reads the session's start and end times and its date row, which
								// are needed to pick the ongoing-status icon.
								cursor = db.rawQuery("SELECT trn_session.start_time, trn_session.end_time,"
										+ " mst_nittei.kaisaibi_naibu, mst_nittei.pk_mst_nittei"
										+ " FROM trn_session INNER JOIN mst_nittei"
										+ " ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
										+ " WHERE session_no=?",
										new String[] { sessionNos[i - 1] });

								if (cursor.moveToFirst())
								{
									String startTime = cursor.getString(0);
									String endTime = cursor.getString(1);
									String kaisaiInfo = cursor.getString(2);
									int fkMstNittei = cursor.getInt(3);

									boolean afterCongrees = EventUtils.isAfterCongress(this);
									int kaisaiStatus = KaisaiStatus.getKaisaiStatus(
											fkMstNittei, kaisaiInfo, startTime, endTime, afterCongrees);
									// Icon size 16 is requested for Japanese and 32 for other
									// languages.
									int size = ResourceConverter.isJa() ? 16 : 32;
									String filename = KaisaiStatus.getIconFileName(this, kaisaiStatus, size);

									String isDisplay = "block";
									// With no icon file, or for a paper event, the icon is hidden
									// with display:none and an empty file name.
									if (filename == null || EventUtils.isPaperEvent(this))
									{
										isDisplay = "none";
										filename = "";
									}

									temp = html;
									html = temp.replace("{ONGOING_DISPLAY" + i + "}", isDisplay);
									temp = html;
									html = temp.replace("{ONGOING_ICON" + i + "}", filename);
								}
								else
								{
									// When no session row matches, only ONGOING_DISPLAYn is set to
									// none.
									temp = html;
									html = temp.replace("{ONGOING_DISPLAY" + i + "}", "none");
								}
							}
							finally
							{
								if (cursor != null) cursor.close();
							}
						}
					}
					temp = html;
					// The regex is greedy and "." does not cross line ends, so it removes
					// everything from a leftover "{SESSION" to the last "}" on the same line.
					html = temp.replaceAll("\\{SESSION.*\\}", "");


					if (showLink_ != 0 && EventUtils.hasTenjiMapEvent(this)) {
						temp = html;
						html = temp.replace("{MAP_LINK}", "1");
						// WV:Javascript hrefのコール部分をメソッドに差し替え 
						html = html.replace("href=\"map://1\"", "href=\"javascript:Android.showMap(" + id_ + ")\"");
					} else {
						temp = html;
						html = temp.replace("{MAP_LINK}", "0");
					}
					temp = html;
					html = temp.replaceAll("\\{CATEGORY_LINK\\}", "1");
					if (categories.size() > 0) {
						for (int i=1; i<=categories.size(); i++) {
							temp = html;
							html = temp.replace("{CATEGORY" + i + "}", TextUtils.htmlEncode(categories.get(i-1).getName()));
							// WV:Javascript hrefのコール部分をメソッドに差し替え
							String showCategory = "javascript:Android.showCategory(" + categories.get(i-1).getId() + ")";
							temp = html;
							html = temp.replace("href=\"category://" + i + "\"", "href=\"" + showCategory + "\"");
						}
					}
					temp = html;
					// Runs after CATEGORY_LINK has been replaced and removes any CATEGORY
					// placeholders left over, with the same greedy, per-line matching.
					html = temp.replaceAll("\\{CATEGORY.*\\}", "");
				}
			}
		} else {
			// For a non-public exhibitor, the no-release template is used. The document and survey
			// buttons are hidden unless the new API controls them, and the inquiry button is
			// hidden.
			html = buildNoReleaseHtml(this, companyName, mNoPublicMessage);

			//新基盤
			if (!EventUtils.isDocAndEnqueteAPI(getApplicationContext())) {
				setDownAndEnquete(false, false);
			}
			//インクワリアイコン非表示
			setInquiryBtn(false);

		}

		// DBを閉じる
		if (db != null) hlpr.close();

		// The first call reuses the WebView created in onCreate. Later calls remove and destroy
		// the old one and build a fresh one, so the previous exhibitor's page state does not carry
		// over.
		if(this.status_ == 0)
		{
			// 初回はonCreate()で生成したWebViewをそのまま使う
			this.status_++;
		}
		else
		{
			// 2回目以降はレイアウトの初期化
			layout.removeView(webView_);
			webView_.destroy();
			// WebView生成の作り直し
			webView_ = new WebView(this);
		}

		// Settings and the chrome client are applied on every call because each new WebView starts
		// with defaults.
		MyCompatUtils.setWebViewVerticalScrollbarOverlay( webView_ );	// スクロールバーを重ねて表示する

		MyCompatUtils.setWebviewForceDark(webView_, this);

		WebSettings settings = webView_.getSettings();

		// JavaScript is needed for the rewritten "javascript:Android.*" links and for
		// setFontSize's script. File access lets the page load images from the local image
		// directory used as the base URL.
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);

		// WebViewとJavaScriptを連携させる
		JavaScriptInterface jsi = this.new JavaScriptInterface(this);
		// Exposes the bridge under the name "Android", matching the links written into the HTML.
		webView_.addJavascriptInterface(jsi, "Android");

		// 動画表示対応
		ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
		// Entering full-screen video hides the body layout and the status bar through
		// toggleFullScreen, and leaving it restores them.
		mFSWebChromeClient = new FullScreenWebChromeClient(webView_, videoLayout) {

			@Override
			protected void onHideFullScreen() {
				TenjiActivity.this.toggleFullScreen(false);
			}

			@Override
			protected void onShowFullScreen() {
				TenjiActivity.this.toggleFullScreen(true);
			}
		};
		webView_.setWebChromeClient(mFSWebChromeClient);

		// ローカル画像をロードしたHTMLコンテンツを設定する
		webView_.loadDataWithBaseURL(
			"file://" + MyResources.getImgPath(this).getPath() + "/"
			, html, "text/html", "UTF-8", "about:blank");

		// レイアウトを設定
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The WebView fills LinearLayout02 in both directions.
		webView_.setLayoutParams(lps);
		
		// 紐づけ
		layout.addView(webView_);

	}
	
	
	/**
	 * Fills MESSAGEHTML with the message as given, COMPANYNAME with the escaped name (or null when
	 * the name is null), and FONTSIZE with the saved size. Returns "" when the template cannot be
	 * read.
	 */
	private static String buildNoReleaseHtml(Context context, String companyName, String message) {
		
		StringBuffer html = FileUtils.readFromHtmlDirSBuf(context, ResourceConverter.convertFile("exhibitor_no_release_ja.html"));
		if(html == null){
			return "";
		}
		
		StringBuilder sb = new StringBuilder(html);
		
		final String MESSAGEHTML_TAG = "{MESSAGEHTML}";
		Common.replaceSB(MESSAGEHTML_TAG, message, sb);
		
		// 会社名
		final String COMPANYNAME_TAG = "{COMPANYNAME}";
		Common.replaceSB(COMPANYNAME_TAG, companyName == null ? null : TextUtils.htmlEncode(companyName), sb);
				
		// フォントサイズ
		final String FONTSIZE_TAG = "{FONTSIZE}";
		int fontSize = MyFontSize.getFontSize(context);
		Common.replaceSB(FONTSIZE_TAG, Integer.toString(fontSize), sb);
		
		return sb.toString();
	}
	
	/**
	 * 全画面表示の切り替え
	 * @param on true : 全画面表示, false : 通常表示
	 */
	private void toggleFullScreen(boolean on) {
		// メインレイアウトの制御
		final View view = findViewById(R.id.bodyLayout);
		// Does nothing when bodyLayout is not in the current layout.
		if (view == null) return;

		// INVISIBLE keeps the body's space, so leaving full screen does not reflow the page.
		view.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		MyCompatUtils.toggleStatusBarVisibility(this, on);	// ステータスバーの表示制御
	}
	
	/**
	 * インクワリ用ボタンの表示制御
	 * @param show true:表示、false:非表示
	 */
	private void setInquiryBtn(final boolean show) {
		// For events without the inquiry icon option, the button is left untouched in both
		// directions.
		if(!EventUtils.isTenjiInquiryIcon(this)){
			//インクワリアイコンが無ければ終了
			return;
		}
		//インクワリボタンを初期化、その後表示非表示にする
		final ImageView inquiryBtn = (ImageView)findViewById(R.id.floatBtn);
		if(inquiryBtn != null){
			// The listener is set only when showing. It reads id_ at tap time, so it follows arrow
			// navigation.
			if (show) {
				// 画像固定なので非同期にしなくても良い 
				inquiryBtn.setImageResource(R.drawable.tenji_inquiry);
				// リスナ設定
				inquiryBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startExhibitorInquiry(id_);
					}
				});
			}
			inquiryBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * インクワリ画面を起動
	 * @param id
	 */
	private void startExhibitorInquiry(final int id) {
		String inquiryUrl = TenjiDocdownEnqueteActivity.buildInquiryUrl(this, id);
		// No screen starts when no inquiry URL can be built.
		if (!StringUtils.isEmpty(inquiryUrl)) {
			Intent intent = TenjiDocdownEnqueteActivity.createInquiryIntent(this, inquiryUrl);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	
	
	/**
	 * マイリストボタンの座標調整
	 */
	private void adjustMylistButton()
	{
		// メニューアイテムの座標調整
		ImageView prebtn = (ImageView)findViewById(R.id.prepage);
		ImageView nextbtn = (ImageView)findViewById(R.id.nextpage);
		// Places the my-list button relative to the two arrow buttons for the current screen.
		MyResources.adjustMylistButtonByScreen(this, prebtn, nextbtn);
	}
	
	/**
	 * ドキュメント・アンケートボタンの表示設定
	 * @param isDocAccessOK ドキュメントボタン表示フラグ
	 * @param isEnqAccessOK アンケートボタン表示フラグ
	 */
	private void setDownAndEnquete(boolean isDocAccessOK, boolean isEnqAccessOK) {

		//ドキュメントボタンを初期化、その後表示非表示にする
		final ImageView docLogoBtn = (ImageView)findViewById(R.id.download);
		// Each button gets its image and listener and becomes visible when its flag is true, and
		// becomes GONE otherwise. The flags come from the stored columns in showContent or from
		// the API reply in posCheckPublicStatus.
		if(docLogoBtn != null){
			if(isDocAccessOK){
				// 画像固定なので非同期にしなくても良い 
				docLogoBtn.setImageDrawable(ContextCompat.getDrawable(this, ResourceConverter.convertId(R.drawable.download)));
				docLogoBtn.setVisibility(View.VISIBLE);
				// リスナ設定
				docLogoBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// id_ is read at tap time, so the button follows arrow navigation.
						startDocumentDownload(id_);
					}
				});
			}
			docLogoBtn.setVisibility( isDocAccessOK ? View.VISIBLE : View.GONE );
		}

		//アンケートボタンを初期化、その後表示非表示にする
		final ImageView enqLogoBtn = (ImageView)findViewById(R.id.enquete);
		if(enqLogoBtn != null){
			if(isEnqAccessOK){
				// 画像固定なので非同期にしなくても良い 
				enqLogoBtn.setImageDrawable(ContextCompat.getDrawable(this, ResourceConverter.convertId(R.drawable.anke_to)));
				enqLogoBtn.setVisibility(View.VISIBLE);
				// リスナ設定
				enqLogoBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startEnquete(id_);
					}
				});
			}
			enqLogoBtn.setVisibility( isEnqAccessOK ? View.VISIBLE : View.GONE );
		}
	}
	/**
	 * ドキュメント画面起動
	 * @param id
	 */
	private void startDocumentDownload(final int id) {
		Intent intent = TenjiDocdownEnqueteActivity.createTenjiDocumentIntent(this, id);
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * アンケート画面起動
	 * @param id
	 */
	private void startEnquete(final int id) {
		Intent intent = TenjiDocdownEnqueteActivity.createTenjiEnqueteIntent(this, id);
		if (intent != null) {
			startActivity(intent);
		}
	}	
	/**
	 * @return スケジュールのアイコンを非表示にするかを評価
	 */
	private boolean hideAddSchedule(){
		// Returns true for paper events, or when calendar permission is granted but no calendar
		// exists. Without permission it returns false, so the schedule option still appears and
		// addSchedule then reports the missing permission.
		if (EventUtils.isPaperEvent(this)) {
			//ペーパーイベントの場合は非表示
			return true;
		} 
		else if (PermissionUtils.checkCalendar(this) && (!StdCalendar.hasCalendar(this))){
			return true;
		}
		return false;
	}

	private boolean addSchedule(SQLiteDatabase db, final String fCompanyName, final String fBooth){
		// Without calendar permission, an alert is shown and false tells the caller to close the
		// database and stop.
		if (!PermissionUtils.checkCalendar(this)) {
			Common.showAlertDialog(this,"",getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
			return false;
		}
		StdCalendar stdCalendar = new StdCalendar(this);
		// カレンダー未選択の場合は選択させる
		if(!stdCalendar.calendarSelected(db)) {
			// If no calendar is selected yet, a selection dialog opens and toSchedule runs from
			// its click listener.
			BookmarkCalendarDialog bookmarkCalendarDialog = new BookmarkCalendarDialog(this);
			// 展示会用のDialogのOnClickListenerを追加
			bookmarkCalendarDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toSchedule(fCompanyName, fBooth);
				}
			});
			bookmarkCalendarDialog.showDialog(true);
		} else {
			toSchedule(fCompanyName, fBooth);
		}
		// True means the schedule step has started, either directly or through the calendar
		// dialog.
		return true;
	}
	
	/**
	 * DBへ展示会として、ブックマークに登録のみ行う
	 * @param dbWrite
	 */
	private void addBookmarkOnly(SQLiteDatabase dbWrite){
		// confirmBookmark uses the same call to remove a bookmark, so it is called here only when
		// no bookmark exists. It then sets the refresh flag, the ON image and the registered
		// toast.
		BookmarkOther.updateBookmark(BookmarkOther.TYPE_TENJI, id_, dbWrite);
		Common.setRefreshForBookmark(this);
		// マイリストには「☆」を表示
		MyResources.setMyListViewImageText(this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
		MyResources.showRegDelToast(this, true);
	}
	
	/**
	 * マイリスト（ブックマーク）をキャンセルする
	 * @param dbWrite
	 */
	private void cancelMyList(SQLiteDatabase dbWrite){
		// Writes nothing. It only restores the button image to match the stored bookmark.
		if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, dbWrite))
		{
			// すでにブックマークに登録済→☆（オレンジ）を表示
			MyResources.setMyListViewImageText(this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
		}
		else
		{
			// 未登録→　☆（白）を表示
			MyResources.setMyListViewImageText(this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
		}
	}

	/**
	 * ブックマークのキャンセル確認ダイアログ表示、およびDB更新
	 * 参加予定あり　→　予定へ遷移
	 * 　　　　　　　→　参加予定＋ブックマーク　解除
	 * 参加予定なし　→　ブックマーク解除
	 */
	private void confirmBookmark() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(TenjiActivity.this);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 参加予定が設定されているかチェック(参加予定ありの場合は0が返る)
			int eventExist = eventExist(db, id_);
			if (eventExist == -3 || eventExist == -2) {
				db.delete("trn_personal_schedule",
						"fk_trn_exhibitor=?",
						new String[]{Integer.toString(id_)});
			} else if (eventExist != -1) {
				// 展示会参加予定登録あり
				if (eventExist == 0) {
					// Index 0 opens the existing schedule for editing. Index 1 removes the
					// bookmark, the calendar event (with permission) and the schedule rows. Any
					// other index restores the image.
					String[] bookmark_msg = new String[]{getString(ResourceConverter.convertId(R.string.ja_toSchedule))
							, getString(ResourceConverter.convertId(R.string.ja_deleteScheduleAndBookmark))
							,getString(ResourceConverter.convertId(R.string.ja_cancel))};
					new MaterialAlertDialogBuilder(this)
							.setItems(bookmark_msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Context context = getApplicationContext();
							MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
							SQLiteDatabase db = null;
							try {
								db = helper.getWritableDatabase();
								switch (which) {
									case 0:
										// 予定へ遷移
										if (PermissionUtils.checkCalendar(TenjiActivity.this)) {
											Intent inputEventIntent = new Intent(TenjiActivity.this, InputEventActivity.class);
											inputEventIntent.putExtra("recordId", TrnPersonalSchedule.getPkTrnPersonal(db, id_));
											startActivityByLaunch(inputEventIntent);
										} else {
											Common.showAlertDialog(TenjiActivity.this, "",
													getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
										}
										break;
									case 1:
										// 参加予定とブックマークからも削除
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_TENJI, id_, db);
										if (PermissionUtils.checkCalendar(TenjiActivity.this)) {
											// カレンダーの項目を削除
											StdCalendar stdCalendar = new StdCalendar(TenjiActivity.this);
											// The calendar event id is read from the bookmark data
											// before the schedule rows are deleted below.
											stdCalendar.delete(BookmarkOther.getEventId(id_, db));
										}
										db.delete("trn_personal_schedule",
												"fk_trn_exhibitor=?",
												new String[]{Integer.toString(id_)});
										Common.setRefreshForBookmark(TenjiActivity.this);
										MyResources
												.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
										MyResources.showRegDelToast(TenjiActivity.this, false);
										break;
									default:
										//アイコンを現在の登録状態に戻す
										if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, db)) {
											MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
										} else {
											MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
										}
										break;
								}
							} finally {
								if (db != null) helper.close();
							}

						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Context context = getApplicationContext();
							MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
							SQLiteDatabase db = null;
							try {
								db = helper.getWritableDatabase();
								if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, id_, db)) {
									MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
								} else {
									MyResources.setMyListViewImageText(TenjiActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
								}
							} finally {
								if (db != null) helper.close();
							}
						}
					}).show();
					return;
				}
				return;
			}
			// Reached for -1, -2 and -3. It removes the bookmark, sets the refresh flag and the
			// OFF image, and shows the deleted toast.
			BookmarkOther.updateBookmark(BookmarkOther.TYPE_TENJI, id_, db);
			Common.setRefreshForBookmark(this);
			//マイリストアイコンを未マイリストに
			MyResources.setMyListViewImageText(this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
			MyResources.showRegDelToast(this, false);
		} finally {
			if (db != null) helper.close();
		}
	}

	/**
	 * 展示会に参加予定が設定されているかチェック
	 * @param db
	 * @param pkTrnExhibitor
	 * @return -3:カレンダー権限なし　-2:カレンダーにイベントが存在しない　-1:参加予定なし　0:参加予定あり
	 */
	private int eventExist(SQLiteDatabase db, int pkTrnExhibitor) {
		// The order of checks matters. A missing schedule returns -1 before permission is checked.
		// A schedule without permission returns -3. With permission but no matching calendar
		// event, it returns -2.
		int pkEvent = TrnPersonalSchedule.getPkTrnPersonal(db, pkTrnExhibitor);
		if (pkEvent == -1) return -1;

		if (!PermissionUtils.checkCalendar(this)) return -3;

		boolean eventExist = TimeTableFragment.eventExist(new StdCalendar(this), db, pkEvent);
		if (!eventExist) return -2;
		
		return 0;
	}

	private void toSchedule(final String companyName, final String booth) {
		Intent inputEventIntent = new Intent(TenjiActivity.this,InputEventActivity.class);
		// Opens the schedule editor with nitteiId 1, the company as title, the booth as location,
		// and the exhibitor key.
		inputEventIntent.putExtra("nitteiId", 1);
		inputEventIntent.putExtra("scheduleTitle", companyName);
		inputEventIntent.putExtra("scheduleLocation", booth);
		inputEventIntent.putExtra("pkTrnExhibitor", id_);

		startActivityByLaunch(inputEventIntent);
	}

	/**
	 * activity実行
	 * @param intent  intent
	 */
	private void startActivityByLaunch (Intent intent) {
		// Ignores a null Intent. The launcher is registered in onCreate, so results from this call
		// trigger the toast handling there.
		if (intent != null && mToastResultLauncher != null) mToastResultLauncher.launch(intent);
	}

	/**
	 * フォントサイズ変更
	 * @param volume
	 */
	private void setFontSize(int volume) {
    	
    	// DBを開く
    	MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = hlpr.getReadableDatabase();
		
		// フォントサイズを読み込む
		Cursor fontCursor = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[] {});
		// Same precondition as in onCreate: the sys_settei row with key 3 must exist.
		fontCursor.moveToFirst();
		Integer font_size = fontCursor.getInt(0);
		fontCursor.close();
		
		// Example: a stored 14 with volume -2 writes 12, after which the small button is disabled
		// and grayed.
		font_size += volume;
		
		// フォントサイズを設定する
		ContentValues data = new ContentValues();
        data.put("font_size", font_size);
        // Writes the new size back to the same settings row before the buttons are re-evaluated.
        db.update("sys_settei", data, "pk_sys_settei=3", null);
        
        // 文字サイズ小ボタンの表示/非表示
    	if(font_size > 12) {
    		smallButton_.setEnabled(true);
    		// Imageの設定
    		smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
    		// 押下するとBGの変化させる
    		smallButton_.setOnTouchListener(new OnTouchListener()
    		{
    			public boolean onTouch(View v, MotionEvent event)
    			{
    				if (event.getAction() != MotionEvent.ACTION_DOWN)
    				{
    					smallButton_.setImageResource(
    						ResourceConverter.convertId(R.drawable.btn_fontmin));
    				}
    				else
    				{
    					smallButton_.setImageResource(
    						ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
    				}
    				return false;
    			}
    		});
    		// クリックするとフォント変更
    	    smallButton_.setOnClickListener(new View.OnClickListener()
    	    {
    	        // Unlike the onCreate listener, this one shows the tapped image before applying
    	        // the change.
    	        public void onClick(View v)
    	        {
    	        	// 押下する
    	        	smallButton_.setImageResource(
    	        		ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
    	            setFontSize(-2);
    	        }
    	    });      
    	}  else {
    		smallButton_.setEnabled(false);
    		smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
    	}
    	
    	// 文字サイズ大ボタンの表示/非表示
		if(font_size < 20) {
			largeButton_.setEnabled(true);

			// Imageの設定
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			// 押下するとBGの変化させる
			largeButton_.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() != MotionEvent.ACTION_DOWN)
					{
						largeButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_fontmax));
					}
					else
					{
						largeButton_.setImageResource(
								ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					}
					return false;
				}
			});
			// クリックするとフォント変更
			largeButton_.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// 押下する
					largeButton_.setImageResource(
							ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					setFontSize(2);
				}
			});
		} else {
			largeButton_.setEnabled(false);
			
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}
    	
		// DBを閉じる
		if (db != null) hlpr.close();
		
		// FontSizeを保存
		MyFontSize.saveFontSize(getApplicationContext(), font_size);
		// Web側のサイズを設定
        final String newFontSize =
        		String.format("javascript:document.body.style.fontSize=%s + 'px'",
        				Integer.toString(MyFontSize.getFontSize(getApplicationContext())));
        // Applies the saved size to the current page through script, without reloading the page.
        // The value is read back from MyFontSize after saving.
        webView_.evaluateJavascript(newFontSize,null);
    }
	
    /**
	 * ヘッダーの設定
	 * @param activity アクティビティ
	 * @param title タイトル
	 */
	private void setHeader(final Activity activity, String title)
	{
        // タイトルバーの背景色設定
        ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.LinearLayout01));
        
		// Attaches the shared home navigation to the header's home icon.
		ImageView homeBtn = (ImageView)findViewById(R.id.home);
		//ホームイベントをつける
		MyResources.setHomeIconClick(activity, homeBtn);
		
		TextView titleText = (TextView)findViewById(R.id.TextView01);
		titleText.setText(title);
	}

	/**
	 * 展示会の公開状況をAPIで確認する
	 * @param savedInstanceState
	 */
	private void checkPublicStatus(final Bundle savedInstanceState) {
		String postData = buildPostAccessStaus(id_);
		String accessStatusUrl = getAccessStatusUrl(this);
		// With no URL, no request is made and mTask stays null, so onResume renders with mIsPublic
		// still at its initial true.
		if (StringUtils.isEmpty(accessStatusUrl)) return;

		// Both callbacks dismiss the progress dialog. Only completion evaluates the result and
		// renders.
		mTask = new HttpAsync(new HttpAsyncCallback<String>() {
			@Override
			public void onCancelled(HttpResult<String> result, int requestCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}

			@Override
			public void onComplete(HttpResult<String> result, int requestCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				posCheckPublicStatus(result, savedInstanceState);
			}
		});
		MyScheduleApplication app = (MyScheduleApplication)getApplication();
		// The dialog is shown only when requestPost returns 0, meaning the request was accepted.
		// Request code 2 is passed as it stands.
		if (mTask.requestPost(2, accessStatusUrl, postData, app.executor, app.mainHandler) == 0) {
			// 通信中ダイアログ表示
			mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
		}
	}

	/**
	 * 展示会公開状況取得後の処理
	 * @param result 通信結果
	 * @param savedInstanceState
	 */
	private void posCheckPublicStatus(HttpResult<String> result, Bundle savedInstanceState) {
		// Starts from not public with "Error.". An exception supplies its message, a webResult of
		// 0 makes the page public, any other result uses the server's message, and an unparsable
		// body keeps "Error.".
		mIsPublic = false;
		mNoPublicMessage = "Error.";
		if (result != null) {
			if (result.mException != null) {
				mNoPublicMessage = OnePasCommon.getErrMessage(result.mException);
			} else if (!StringUtils.isEmpty(result.mData)) {
				DocAndEnqueteDto dto = JSONUtils.getDocAndEnqueteResult(result.mData);
				if (dto != null) {
					if (dto.getWebResult() == 0) {
						mNoPublicMessage = "";
						mIsPublic = true;
						//backグランドから復帰では送信しない
						if (savedInstanceState == null) {
							// As in onCreate, the display is reported only on a fresh start.
							JSONSender.sendExhibitionDisplay(this, id_);
						}
						// ドキュメント・アンケート判定(新基盤)
						if (EventUtils.isDocAndEnqueteAPI(getApplicationContext())) {
							setDownAndEnquete(dto.getDocAccessable(), dto.getEnqAccessable());
						}
						// On the public path, a paused activity skips rendering here and leaves it
						// to onResume. The non-public paths render regardless.
						if (!mIsResumeState) return;
					} else {
						mNoPublicMessage = dto.getWebMessage();
					}
				}
			}
		}
		showContent();
		mTask = null;
	}

	/**
	 * 展示会公開状況取得URL
	 * @param context
	 * @return URL（取得できない場合は null）
	 */
	private static String getAccessStatusUrl(Context context) {
		// Returns null when no post URL is stored. Otherwise "exhibition_access_status" is
		// appended by plain concatenation, with no separator added.
		String postUrl = SysSettei.getPostUrl(context);
		if (StringUtils.isEmpty(postUrl)) return null;
		return postUrl + "exhibition_access_status";
	}

	/**
	 * 展示会公開状況取得の送信データ作成
	 * @param pkTrnExhibitor
	 * @return 送信データ
	 */
	private static String buildPostAccessStaus(int pkTrnExhibitor) {
		try {
			// The body is a form field "JSON_smart_exhibition_access_status" holding a JSON object
			// with target_id and smart_language. It returns null if building the JSON fails.
			JSONObject json = new JSONObject();
			json.put("target_id", pkTrnExhibitor);
			json.put("smart_language", ResourceConverter.getLanguageCode());
			return "JSON_smart_exhibition_access_status=" + json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * interface
	 *
	 */
	class JavaScriptInterface {

		/**
		 * Context used by showBusinessSite to read the login and settings.
		 */
		Context context_;

		JavaScriptInterface(Context c) {
			context_ = c;
		}

		/**
		 * Invoked from the rewritten session links. Bridge methods are called by the WebView on a
		 * background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void showSessionBySessionNo(String sessionNo) {
			String pkTrnSession = "";
			// DBを開く
			MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = hlpr.getReadableDatabase();

			// Expects a session with this number to exist, because the first row is read right
			// after moveToFirst.
			Cursor cursor = db.rawQuery("SELECT pk_trn_session FROM trn_session WHERE session_no = ?"
					, new String[] { sessionNo } );
			cursor.moveToFirst();
			pkTrnSession = cursor.getString(0);
			
			cursor.close();

			// DBを閉じる
			if (db != null) hlpr.close();

			Intent intent = new Intent(TenjiActivity.this, SessionInfoActivity.class);
			// The session key is passed as a string under "text".
			intent.putExtra("text", pkTrnSession);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void showMap(int id) {
			Intent intent = new Intent(TenjiActivity.this, TenjiHallActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void showCategory(int id) {
			Intent intent = new Intent(TenjiActivity.this, TenjiTileListActivity.class);
			intent.putExtra("category", id);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void showBusinessSite(int id) {
			String url;
			// With the post flag set, the target is the business-meeting URL built from the
			// logged-in user; otherwise it is the stored service URL. No screen starts when
			// createIntentBrowser returns null.
			if (TenjiActivity.this.mIsPost) {
				url = buildApplyBusinessMicenaviUrl(this.context_, id);
			} else {
				url = TenjiActivity.this.mServiceUrl;
			}
			Intent intent = UiUtils.createIntentBrowser(url);
			if (intent != null) {
				startActivity(intent);
			}
		}

		/**
		 * 事前申請ブラウザ画面URL作成 
		 * @param context
		 * @param exhibitor_id
		 * @return String
		 */
		private String buildApplyBusinessMicenaviUrl(final Context context, final int exhibitor_id) {
			// Returns null when there is no user id, no post URL, or no "api" segment in the post
			// URL's path.
			String userId = SysLogin.getUserId(context);
			if (StringUtils.isEmpty(userId)) return null;

			String baseUrl = SysSettei.getPostUrl(context);
			if (StringUtils.isEmpty(baseUrl)) return null;
			Uri uri = Uri.parse(baseUrl);
			int i = ContentRUtils.indexOfSegment(uri, "api");
			if (i == -1) return null;

			// Works from the URL that ContentRUtils.suburi returns for the index before the "api"
			// segment. A null result stops the build.
			uri = ContentRUtils.suburi(uri, i-1);
			if (uri == null) return null;

			Uri.Builder builder = uri.buildUpon();
			// Appends connector/business_meeting and the uid, exhibition_id, device and lang query
			// parameters. The builder encodes the parameter values.
			builder.appendPath("connector").appendPath("business_meeting")
					.appendQueryParameter("uid", userId)
					.appendQueryParameter("exhibition_id", Integer.toString(exhibitor_id))
					.appendQueryParameter("device", "appli")
					.appendQueryParameter("lang", ResourceConverter.getLanguageCode());

			return builder.build().toString();
		}
	}

	/**
	 * カテゴリ
	 *
	 */
	private class Category {
		/**
		 * Category key used in showCategory links and the name placed into CATEGORYn.
		 */
		int id = 0;
		String name = "";

		public Category(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
