/*
 * Shows one conference session's details in a swipeable pager and offers per-session actions:
 * memo, tags, evaluation, a PDF abstract and printing. onCreate reads the starting session id and
 * the list of ids to swipe through, which is the bookmark list from the intent or every session
 * from TrnSession. It then builds a SessionAdapter over a copy of that list and opens the pager at
 * the start id. sessionId_ is the shared state: page selection updates it, and every popup action,
 * dialog and print step reads it. Dialog and password callbacks that the activity receives as
 * listener are forwarded through the adapter to the fragment on the current page.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.fragment.SessionInfoFragment;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PrintContents;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * セッション情報画面
 */
public class SessionInfoActivity extends AppVerCheckBaseActivity implements
		AlertDialogFragment.AlertDialogListener, SessionInfoFragment.SessionInfoListener, OnCheckPasswordListener,
		ConfirmDialogFragment.ConfirmDialogListener {

	/** セッションID保存用キー */
	private final String CC_KEY_SESSION_ID = "sessionId";

	/** 
	 * text
	 * SessionInfoActivityのインテントキー名（外部から呼ばれる場合）
	 */
	private static final String INTENT_TEXT = "text";

	/**
	 * bookmarkIds
	 * SessionInfoActivityのインテントキー名（お気に入り画面から呼ばれる場合）
	 * value: ArrayList<Integer>
	 */
	private static final String INTENT_BOOKMARK_IDS = "bookmarkIds";

	/** 
	 * isFromBookmark
	 * SessionInfoActivityのインテントキー名（お気に入り画面から呼ばれる場合）
	 * value: boolean
	 */
	private static final String INTENT_IS_FROM_BOOKMARK = "isFromBookmark";

	/** セッションID */
	private int sessionId_;

	/** お気に入り経由での起動なのか */
	private boolean isFromBookmark_ = false;

	/** ポップアップリスト */
	private PopupList Popup_ = null;
	
	/**
	 * スワイプするセッションのID一覧
	 */
	private List<Integer> mPkTrnSessionList;

	/**
	 * Pager, adapter and page listener are created in setContents and released in onDestroy. They
	 * stay null when onCreate finishes early because the id list is empty, which is why each
	 * delegating method checks mAdapter first.
	 */
	private ViewPager mPager;
	private SessionAdapter mAdapter;
	private ViewPager.OnPageChangeListener mPageListener;

	/**
	 * 起動した画面の結果を待ち受けてトーストを表示するためのLauncher
	 */
	private ActivityResultLauncher<Intent> mToastResultLauncher;

	/**
	 * 呼び出し元画面からこの画面を表示する為のIntentを表します。
	 * 
	 * @param context Activityのcontext
	 * @param text セッションID
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String text) {
		// Plain entry point with no bookmark flag and no swipe list, so onCreate falls back to all
		// sessions.
		return createIntent(context, text, false, null);
	}
	
	/**
	 * お気に入りから呼び出す場合のIntentを作成します。
	 * @param context Activityのcontext
	 * @param text セッションID
	 * @param isFromBookmark お気に入りから呼び出されるかどうか
	 * @param mBookmarkIdList スワイプ対象のセッションIDリスト
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String text, 
			boolean isFromBookmark, ArrayList<Integer> mBookmarkIdList) {

		// Returns null for null or empty text, so callers must check the result before starting
		// it. The text must also parse as a decimal integer, since onCreate passes it to
		// Integer.parseInt.
		if(StringUtils.isEmpty(text)){
			return null;
		}

		Intent intent = new Intent(context, SessionInfoActivity.class);
		intent.putExtra(INTENT_TEXT, text);
		if(isFromBookmark) {
			// onCreate tests only the presence of the flag key with containsKey. The list is
			// stored only on this path, so a non-bookmark launch always swipes through all
			// sessions.
			intent.putExtra(INTENT_IS_FROM_BOOKMARK, true)
			.putIntegerArrayListExtra(INTENT_BOOKMARK_IDS, mBookmarkIdList);
		}

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ContentViewの設定
		setContentView(R.layout.session_info);
		// The language is set before the convertId lookups below, so the header text follows the
		// chosen language.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// Bundleデータ取り出し
		Bundle bundle = getIntent().getExtras();
		// With no extras, sessionId_ stays 0 and the list stays null, so the check below finishes
		// the activity.
		if (bundle != null) {
			sessionId_ = Integer.parseInt(bundle.getString(INTENT_TEXT));
			if(bundle.containsKey(INTENT_IS_FROM_BOOKMARK)) {
				isFromBookmark_ = true;
				mPkTrnSessionList = bundle.getIntegerArrayList(INTENT_BOOKMARK_IDS);
			}else {
				isFromBookmark_ = false;
				mPkTrnSessionList = TrnSession.getAllPkTrnSession(this);
			}
		}

		// An empty or missing id list leaves nothing to page through. finish and return skip all
		// view setup, so mPager, mAdapter and the result launcher remain null.
		if(mPkTrnSessionList == null || mPkTrnSessionList.isEmpty()) {
			finish();
			return;
		}
		
		// A saved id overrides the intent id, so after recreation the pager reopens on the page
		// the user had swiped to, not the one originally launched.
		if(savedInstanceState != null){
			sessionId_ = savedInstanceState.getInt(CC_KEY_SESSION_ID);
		}
		
		// Position of the start id in the list, or -1 if the id is absent. For list [10, 25, 40]
		// and id 25 this is 1. indexOf compares boxed Integers with equals, so the autoboxed
		// sessionId_ matches.
		mCurrentPage = mPkTrnSessionList.indexOf(sessionId_);
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		TextView headerTitle = (TextView) findViewById(R.id.TextView01);
		headerTitle.setText(ResourceConverter.convertId(R.string.ja_sessionInfoTitle));
		// ホームボタンにクリックリスナーを設定
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.home));

		// ポップアップリストボタンへのリスナー登録
		setPopup();
		
		// Must follow the list setup above, since the adapter copies mPkTrnSessionList and the
		// pager opens at mCurrentPage.
		setContents();

		// Used only by startActivityByLaunch for the memo and tag screens. When such a screen
		// returns RESULT_OK with an "isRegister" extra, a register or delete toast is shown for
		// that boolean.
		mToastResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), 
				result -> {
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent intent = result.getData();
						if(intent != null && intent.hasExtra("isRegister")) {
							boolean isRegister = intent.getBooleanExtra("isRegister", false);
							MyResources.showRegDelToast(this, isRegister);
						}
					}
				});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the e-poster thumbnail of the current page when the user comes back from
		// another screen.
		if(mAdapter != null) {
			mAdapter.updateEPosterThumbnail(mPager);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// ポップアップが開いていれば閉じる
		if (Popup_ != null && Popup_.isShowing()) {
			Popup_.dismiss();
		}
		
		// Closing the popup above and the confirm dialog here keeps neither on a paused window.
		// ConfirmDialog_ is dropped so a new one is built next time.
		dismissDialog();
		ConfirmDialog_ = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The listener is detached before the pager reference is released, so the pager keeps no
		// callback into this activity.
		if(mPager != null){
			mPager.removeOnPageChangeListener(mPageListener);
			mPager = null;
		}
		mPageListener = null;
		if(mAdapter != null){
			// clearAll also empties the adapter's list. The adapter holds its own copy of the
			// activity's list, so the activity's list is left as it is.
			mAdapter.clearAll();
			mAdapter = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the current id is saved; the swipe list is rebuilt from the intent on recreation.
		if(outState != null){
			outState.putInt(CC_KEY_SESSION_ID, sessionId_);
		}
	}

	@Override
	public void onFontSizeChanged() {
		// A font size change reaches every cached page, not only the visible one.
		if(mAdapter != null){
			mAdapter.notifyFontSize(mPager);
		}
	}

	@Override
	public void onConfirmDialogPositiveClick(int which) {
		// This and the following dialog and password callbacks do nothing when the adapter is
		// absent. Otherwise they reach only the fragment of the current pager item, passing which
		// through unchanged.
		if(mAdapter != null){
			mAdapter.onConfirmDialogPositive(mPager, which);
		}
	}

	@Override
	public void onConfirmDialogNegativeClick(int which) {
		if(mAdapter != null){
			mAdapter.onConfirmDialogNegative(mPager, which);
		}
	}

	@Override
	public void onPasswordPassed(DialogFragment dialog, int which) {
		if(mAdapter != null){
			mAdapter.onPasswordPassed(mPager, which);
		}
	}

	@Override
	public void onPasswordInvalid(DialogFragment dialog, int which) {
		if(mAdapter != null){
			mAdapter.onPasswordInvalid(mPager, which);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.AlertDialogFragment.AlertDialogListener#onNegativeClick(androidx.fragment.app.DialogFragment, int)
	 */
	@Override
	public void onNegativeClick(DialogFragment dialog, int which) {
		if(mAdapter != null){
			mAdapter.onNegativeClick(mPager, which);
		}
	}
	
	/**
	 * ポップアップリストを設定する。
	 */
	private void setPopup() {
		final ImageView popBtn = (ImageView) findViewById(R.id.popuplist);
		popBtn.setImageResource(R.drawable.icon_plus_selector);

		// ポップアップメニュー初期起動処理
		popBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click opens the database for the option checks. The helper is closed in
				// finally whether or not the popup gets built.
				MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(v.getContext());
				SQLiteDatabase db = null;
				try{
					db = dbHelper.getReadableDatabase();

					boolean isMemo = Memo.hasMemo(v.getContext(), Integer.toString(sessionId_),
							Integer.toString(MemoActivity.SESSION));
					boolean isTag = Tag.isExistSessionTag(v.getContext(), sessionId_);

					// The keys choose the popup entries and match the listener's switch cases: 1
					// memo, 2 tag, 4 evaluation, 7 my abstract, 8 print. Memo, tag and evaluation
					// carry 1 or 0 from the lookups; 7 and 8 carry 2 instead.
					SparseIntArray items = new SparseIntArray();
			        items.append(1, isMemo ? 1 : 0);
			        items.append(2, isTag ? 1 : 0);
			        // The evaluation entry is added only when Options.isEvaluate allows it. Its
			        // flag comes from isEvaluate with the current session id and type "1".
			        if(Options.isEvaluate(db)) {
						boolean isEval = isEvaluate(db, Integer.toString(sessionId_), Integer.toString(1));
						items.append(4, isEval ? 1 : 0);
			        }
					// The my-abstract entry depends on Options.isMyAbstact, while print entry 8 is
					// always added.
					if(Options.isMyAbstact(db)){
						items.append(7, 2);
					}
					items.append(8, 2);
					// Popup_ is kept in a field so onPause can close it.
					Popup_ = new PopupList(v.getContext(), popBtn, items);
		            PopupListOnItemClickListener mItemListener = getPopupListListener();
		            Popup_.setClickListener(mItemListener);
		            Popup_.show();
				} finally {
					if(db != null){
						dbHelper.close();
					}
				}
			}
		});
	}

	/**
	 * ポップアップリスト設定用のクリックリスナー
	 * @return ポップアップリストの項目クリックリスナー
	 */
	private PopupListOnItemClickListener getPopupListListener(){
		return new PopupListOnItemClickListener(){

			@Override
			public void onItemClick(int id, int position) {
				// id is a key from the SparseIntArray built in setPopup; any other id falls to
				// default and does nothing.
				switch (id) {
				case 1:
					// メモ（タイトル用にセッション名を取得）
					String title = null;
					// Reads session_name and kyosaisha_name of the current session from the first
					// cursor row. Common.toSessionNameWithKyosai combines them into the memo
					// screen title.
					Cursor sessCursor = null;
					MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(SessionInfoActivity.this);
					SQLiteDatabase db = null;
					try{
						db = dbHelper.getReadableDatabase();
						
						String[] columns = new String[] {
								"session_name",
								"kyosaisha_name"};
						String[] whereArgs = {String.valueOf(sessionId_)};
						sessCursor = db.query("trn_session", columns,
								"pk_trn_session = ?", whereArgs, null, null, null);
						sessCursor.moveToNext();
						String sessName = sessCursor.getString(0);
						String kyosaiName = sessCursor.getString(1);
						title = Common.toSessionNameWithKyosai(getResources(), sessName, kyosaiName);
					}finally{
						if(sessCursor != null){
							sessCursor.close();
						}
						if(db != null){
							dbHelper.close();
						}
					}
					// The memo screen is started through the result launcher, so its register
					// result can show a toast.
					Intent memoIntent = new Intent(SessionInfoActivity.this, MemoActivity.class);
					memoIntent.putExtra("memoId", String.valueOf(sessionId_));
					memoIntent.putExtra("type", String.valueOf(MemoActivity.SESSION));
					memoIntent.putExtra("title", title);
					startActivityByLaunch(memoIntent);
					break;
				case 2:
					// タグ
					Intent tagIntent = TagCheckListActivity.createIntent(
							SessionInfoActivity.this, sessionId_, 1, "");
					if(tagIntent != null) {
						startActivityByLaunch(tagIntent);
					}
					break;
				// The evaluation screen is started with plain startActivity, so its result is not
				// observed and no toast follows.
				case 4:
					// 評価
					Intent evaluateIntent = new Intent(SessionInfoActivity.this, EvaluateActivity.class);
					evaluateIntent.putExtra("id", Integer.toString(sessionId_));
					evaluateIntent.putExtra("type", Integer.toString(1));
					startActivity(evaluateIntent);
					break;
				case 7:
					// マイ抄録
					int gakkaiId = TrnSession.getGakkaiId(SessionInfoActivity.this, sessionId_);
					// The password is checked against the gakkai id of the current session. Only a
					// passed check continues, to startCreatePdfUrl; cancel and invalid do nothing
					// here.
					GakkaiPasswordChecker checker = new GakkaiPasswordChecker(SessionInfoActivity.this,
							gakkaiId, R.string.ja_passwordErrorTitle);
					checker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
						/* (非 Javadoc)
						 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogPasswordPassed()
						 */
						@Override
						public void onDialogPasswordPassed() {
							startCreatePdfUrl();
						}
						/* (非 Javadoc)
						 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogNegativeClick()
						 */
						@Override
						public void onDialogNegativeClick() {
						}
						/* (非 Javadoc)
						 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogPasswordInvalid()
						 */
						@Override
						public void onDialogPasswordInvalid() {
						}
					});
					checker.showPasswordCheckDialog();
					break;
				case 8:
					// When PrintContents asks for a warning, printing takes two steps: confirm
					// dialog first, then password check. Otherwise it goes straight to the
					// password check. Both paths end in getPasswordDialogListener, whose pass case
					// calls startPrint.
					if(PrintContents.shouldShowWarningFromSession(SessionInfoActivity.this, sessionId_)){
						showConfirmDialog();
					}else{
						// 確認不要ならパスワード認証
						int gakkaiId2 = TrnSession.getGakkaiId(SessionInfoActivity.this, sessionId_);
						GakkaiPasswordChecker checker2 = new GakkaiPasswordChecker(
								SessionInfoActivity.this, gakkaiId2, R.string.ja_passwordErrorTitle);
						checker2.setDialogInterfaceOnClickListener(getPasswordDialogListener());
						checker2.showPasswordCheckDialog();
					}
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * 表示開始ページ
	 */
	private int mCurrentPage = 0;

	/**
	 * 表示内容を設定する。
	 */
	private void setContents(){
		mPager = (ViewPager)findViewById(R.id.pager);
		// 20 is converted by Common.pixelToDip and truncated to int to give the gap between pages,
		// which is drawn in black.
		int margin = (int) Common.pixelToDip(20, SessionInfoActivity.this);
		mPager.setPageMargin(margin);
		mPager.setPageMarginDrawable(R.color.black);
		// The bookmark flag is handed to every page fragment through the adapter.
		mAdapter = new SessionAdapter(getSupportFragmentManager(), new ArrayList<>(mPkTrnSessionList), isFromBookmark_);
		mPager.setAdapter(mAdapter);
		mPageListener = new ViewPager.SimpleOnPageChangeListener() {
			/* (非 Javadoc)
			 * @see androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener#onPageScrollStateChanged(int)
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is ViewPager.SCROLL_STATE_IDLE. Once a swipe settles, the pages beside
				// the current one are scrolled to top, so swiping back shows them from their
				// start.
				if (state == 0) {
					mAdapter.notifyScrollToTop(mPager);
				}
				super.onPageScrollStateChanged(state);
			}
			/* (非 Javadoc)
			 * @see androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener#onPageSelected(int)
			 */
			@Override
			public void onPageSelected(int position) {
				// Reads the activity's list, which has the same order as the adapter's copy, so
				// the position maps to the id shown on that page. The popup and print steps then
				// act on this session.
				sessionId_ = mPkTrnSessionList.get(position);
				if(mAdapter != null){
					// 音声再生ボタン・e-Posterサムネイルの描画更新
					mAdapter.updateAudioBtn(mPager);
					mAdapter.updateEPosterThumbnail(mPager);
					// Ongoing
					mAdapter.updateOngoingIcon(mPager);
				}
				super.onPageSelected(position);
			}
		};
		mPager.addOnPageChangeListener(mPageListener);
		// One page is kept on each side, so at most three fragments are live and cached in the
		// adapter's map.
		mPager.setOffscreenPageLimit(1);
		
		// ViewPager treats a negative item as the first page, so a start id missing from the list
		// (-1) opens page 0.
		mPager.setCurrentItem(mCurrentPage);
	}

	/**
	 * このセッションが評価済みかを返す
	 * @param db データベース
	 * @param evaluateId ID
	 * @param type 種別
	 * @return true: 評価済
	 */
	private boolean isEvaluate(SQLiteDatabase db, String evaluateId, String type) {
		// Counts trn_evaluation rows for this id and type with status 1: a count of 2 gives true,
		// 0 gives false. The caller owns db and closes it; only the cursor is closed here.
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=? AND status=1";
			String[] p_where = { evaluateId, type };
			cursor = db.rawQuery(sql , p_where);
			cursor.moveToFirst();
			int i = cursor.getInt(0);
			if (i > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 確認ダイアログ */
	Dialog ConfirmDialog_ = null;
	/**
	 * 確認ダイアログを表示する。
	 */
	private void showConfirmDialog(){
		// Dialog text comes from ResourceConverter, so it follows the chosen language. Yes leads
		// to the password check for the current session, and No only closes.
		ConfirmDialog_ = new MaterialAlertDialogBuilder(this)
			.setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
			.setMessage(ResourceConverter.convertId(R.string.ja_confirmPrintNetwork))
			.setPositiveButton(ResourceConverter.convertId(R.string.ja_yes), new DialogInterface.OnClickListener() {
				/* (非 Javadoc)
				 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The confirm dialog is closed before the password dialog appears, so only one
					// is on screen.
					dismissDialog();
					int gakkaiId = TrnSession.getGakkaiId(SessionInfoActivity.this, sessionId_);
					GakkaiPasswordChecker checker = new GakkaiPasswordChecker(
							SessionInfoActivity.this, gakkaiId, R.string.ja_passwordErrorTitle);
					checker.setDialogInterfaceOnClickListener(getPasswordDialogListener());
					checker.showPasswordCheckDialog();
				}
			}).setNegativeButton(ResourceConverter.convertId(R.string.ja_noOrCancel), new DialogInterface.OnClickListener() {
				/* (非 Javadoc)
				 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog();
				}
			}).create();
		ConfirmDialog_.show();
	}

	/**
	 * ダイアログを解除する。
	 */
	private void dismissDialog(){
		// Does nothing when no dialog was built or it is already closed; onPause relies on this.
		if (ConfirmDialog_ != null && ConfirmDialog_.isShowing()) {
			ConfirmDialog_.dismiss();
		}
	}

	/**
	 * パスワード入力ダイアログのクリックリスナー
	 * @return パスワード入力ダイアログのリスナー
	 */
	private AlertDialogOnPasswordListener getPasswordDialogListener(){
		// A passed password starts printing; cancel and an invalid password end the flow with no
		// action.
		return new AlertDialogOnPasswordListener(){
			/* (非 Javadoc)
			 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogPasswordPassed()
			 */
			@Override
			public void onDialogPasswordPassed() {
				startPrint();
			}
			/* (非 Javadoc)
			 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogNegativeClick()
			 */
			@Override
			public void onDialogNegativeClick() {
			}
			/* (非 Javadoc)
			 * @see jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener#onDialogPasswordInvalid()
			 */
			@Override
			public void onDialogPasswordInvalid() {
			}
		};
	}

	/**
	 * Holds the off-screen WebView from startPrint until its page finishes loading;
	 * onPageFinishedPrint then clears it.
	 */
	WebView PrintWebView_ = null;
	/**
	 * 印刷処理をする。
	 */
	private void startPrint(){
		
        // A new WebView is made for each print run. JavaScript, wide viewport and file access are
        // turned on and the cache is cleared before PrintContents.create loads the session content
        // into it with argument 1.
        this.PrintWebView_ = new WebView(this);
        WebSettings settings = this.PrintWebView_.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        
        this.PrintWebView_.clearCache(true);
        WebViewClient client=new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Fires when the loaded page completes and hands the view off to printing.
        		onPageFinishedPrint();
        	}
		};
		PrintWebView_.setWebViewClient(client);
		PrintContents.create(PrintWebView_, 1, sessionId_);
		
	}

	/**
	 * Webpage読み込み完了後、印刷処理をする。
	 */
	private void onPageFinishedPrint(){
		// The file name is the session id followed by the converted suffix. For session 123 it is
		// "123" plus what ResourceConverter.convertFile returns for "_unit_sess_ext_ja.pdf".
		String bundleFileName = sessionId_ + ResourceConverter.convertFile("_unit_sess_ext_ja.pdf");
		PrintContents.printWebView(this, this.PrintWebView_, bundleFileName);
		this.PrintWebView_ = null;
	}

	/**
	 * カスタムダイアログのOKボタンが選択されたとき
	 * @param which 種別
	 */
	@Override
	public void onDialogPositiveClick(int which) {
		if(mAdapter != null){
			mAdapter.onDialogPositiveClick(mPager, which);
		}
	};

	/**
	 * ダイアログが閉じられたことを表示中のフラグメントに通知する
	 * @param which 種別
	 */
	@Override
	public void onDismiss(int which) {
		if(mAdapter != null){
			mAdapter.onDismiss(mPager, which);
		}
	}

	/**
	 * PDF生成（非同期処理）を開始する
	 */
	private void startCreatePdfUrl(){
		// Reached only after the password check of popup case 7. It hands PDF creation to the
		// current page's fragment with argument false.
		if(mAdapter != null){
			mAdapter.startCreatePdfDownload(mPager);
		}
	}
	
	/**
	 * 結果待ち受け用のLauncherで画面を起動する。
	 * @param intent 呼び出し先
	 */
	private void startActivityByLaunch(Intent intent) {
		// Does nothing for a null intent or when the launcher was never registered because
		// onCreate finished early.
		if(intent != null && mToastResultLauncher != null) {
			mToastResultLauncher.launch(intent);
		}
	}
	
	/**
	 * Pager adapter that creates one SessionInfoFragment per session id. It keeps weak references
	 * to the instantiated fragments, keyed by position, so the activity can reach the visible page
	 * or all live pages. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current page reach
	 * the resumed state.
	 */
	private static class SessionAdapter extends FragmentStatePagerAdapter {

		/**
		 * The copy given by the activity; clearAll empties and releases it.
		 */
		private List<Integer> mPkTrnSessionList;
		private boolean mIsFromBookamrk;
		
		public SessionAdapter(FragmentManager fm, List<Integer> pkTrnSessionList, boolean isFromBookmark) {
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			mPkTrnSessionList = pkTrnSessionList;
			mIsFromBookamrk = isFromBookmark;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment from the session id as a string and the bookmark flag. The
			// framework calls this only when it holds no fragment for the position.
			return SessionInfoFragment.newInstance(Integer.toString(mPkTrnSessionList.get(position)), mIsFromBookamrk);
		}
		
		@Override
		public int getCount() {
			// Returns 0 once clearAll has released the list.
			return mPkTrnSessionList != null ? mPkTrnSessionList.size() : 0;
		}

		/**
		 * Weak references do not keep pages alive. Entries are added in instantiateItem and
		 * removed in destroyItem, so the keys are the positions of fragments the pager currently
		 * holds.
		 */
		SparseArray<WeakReference<Fragment>> mCurrentInstance = new SparseArray<WeakReference<Fragment>>();
		public void notifyFontSize(ViewPager pager) {
			// The size is read once, and the loop body does not change the map. An exception from
			// one fragment is swallowed, so the remaining fragments still get the new size.
			int size = mCurrentInstance.size();
			for(int index = 0; index < size; index++){
				int key = mCurrentInstance.keyAt(index);
				WeakReference<Fragment> instanceWeakRef = mCurrentInstance.get(key);
				if(instanceWeakRef != null){
					Fragment instance = instanceWeakRef.get();
					if(instance != null){
						try{
							if(instance instanceof SessionInfoFragment){
								SessionInfoFragment sessionInfo = (SessionInfoFragment)instance;
								sessionInfo.updateDisplayFontSize();
							}
						}catch(Exception exc){
							// 例外は握りつぶし
						}
					}
				}
			}
		}
		
		/**
		 * Skips the current item so the visible page keeps its scroll position.
		 */
		public void notifyScrollToTop(ViewPager pager) {
			int currentItem = pager.getCurrentItem();
			int size = mCurrentInstance.size();
			for(int index = 0; index < size; index++){
				int key = mCurrentInstance.keyAt(index);
				if(key != currentItem){
					WeakReference<Fragment> instanceWeakRef = mCurrentInstance.get(key);
					if(instanceWeakRef != null){
						Fragment instance = instanceWeakRef.get();
						if(instance != null){
							try{
								if(instance instanceof SessionInfoFragment){
									SessionInfoFragment sessionInfo = (SessionInfoFragment)instance;
									sessionInfo.scrollToTop();
								}
							}catch(Exception exc){
								// 例外は握りつぶし
							}
						}
					}
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Recording here also covers getCurrentFragment, which calls this method. For an
			// existing page the superclass returns the same fragment, so the map entry is only
			// refreshed.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
			
			if(fragment != null){
				mCurrentInstance.put(position, new WeakReference<>(fragment));
			}
			
			return fragment;
		}

		/* (非 Javadoc)
		 * @see androidx.fragment.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The entry is removed before the superclass drops the fragment, so the map holds no
			// position of a destroyed page.
			mCurrentInstance.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Leaves the adapter empty, so getCount then returns 0. Only onDestroy calls this, and it
		 * drops the adapter right after.
		 */
		public void clearAll(){
			if(mCurrentInstance != null){
				mCurrentInstance.clear();
				mCurrentInstance = null;
			}
			if(mPkTrnSessionList != null){
				mPkTrnSessionList.clear();
				mPkTrnSessionList = null;
			}
		}
		
		public void updateAudioBtn(ViewPager pager) {
			// These update methods act only on the visible page. A null from getCurrentFragment
			// skips the update.
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.updateAudioBtn();
			}
		}

		public void updateEPosterThumbnail(ViewPager pager) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.updateEposterThumb();
			}
		}

		public void updateOngoingIcon(ViewPager pager) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.updateOngoingIcon();
			}
		}

		public void startCreatePdfDownload(ViewPager pager) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				// PDF生成・ダウンロード処理を開始する
				sessionInfo.startPdfCreateDownload(false);
			}
		}

		/**
		 * This and the dialog forwarders below follow the same pattern, passing which to the
		 * matching method of the visible fragment.
		 */
		public void onDialogPositiveClick(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onDialogPositiveClick(which);
			}
		}

		public void onDismiss(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onDismiss(which);
			}
		}

		public void onConfirmDialogPositive(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onConfirmDialogPositive(which);
			}
		}

		public void onConfirmDialogNegative(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onConfirmDialogNegative(which);
			}
		}

		public void onPasswordPassed(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onPasswordPassed(which);
			}
		}

		public void onNegativeClick(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onNegativeClick(which);
			}
		}
		
		public void onPasswordInvalid(ViewPager pager, int which) {
			SessionInfoFragment sessionInfo = getCurrentFragment(pager);
			if(sessionInfo != null){
				sessionInfo.onPasswordInvalid(which);
			}
		}
		
		/**
		 * Asks instantiateItem for the current position, which returns the fragment already held
		 * there or creates one if none exists. A non-SessionInfoFragment result or any exception
		 * leaves null, so callers skip their call.
		 */
		private SessionInfoFragment getCurrentFragment(ViewPager pager){
			SessionInfoFragment sessionInfo = null;
			int currentItem = pager.getCurrentItem();
			try{
				Object obj = instantiateItem(pager, currentItem);
				if(obj != null && obj instanceof SessionInfoFragment){
					sessionInfo = (SessionInfoFragment)obj;
				}
			}catch(Exception exc){
				// 例外は握りつぶし
			}
			return sessionInfo;
		}
		
	}
	
}
