/*
 * Shows key search results for the category and keywords carried by the launching Intent.
 * createIntent builds that Intent only for categories 1 to 10 with non-empty keywords and a
 * non-null category name. onCreate reads the extras and sets the header. It then either shows the
 * too-many-results message, when the reference count is over 200, or shows a progress dialog and
 * starts a loader whose result arrives in onLoadFinished. Loaded rows are copied into
 * mKeySearchResultList and shown through KeySearchAdapter, and a tapped row opens a screen chosen
 * by the category. Category 7 first runs name card authentication through the launcher registered
 * in onCreate, and the list scroll position is saved and restored when the activity is recreated.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.adapter.KeySearchAdapter;
import jp.co.prineza.myschedule.asynctask.KeySearchLoader;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * KEY検索結果表示Activity<br>
 * 
 */
public class KeySearchActivity extends AppVerCheckBaseActivity implements LoaderManager.LoaderCallbacks<List<KeySearchListItemDto>>, OnCheckPasswordListener {
	
	/** 件数制限なし(全て表示) */
	public static final int NO_COUNT_LIMIT = -1;
	
	/** キーID：カテゴリ */
	public static final String INTENT_CATEGORY = "category";
	/** キーID：カテゴリ名 */
	public static final String INTENT_CATEGORY_NAME = "category_name";
	/** キーID：キーワード */
	public static final String INTENT_KEYWORDS = "keywords";
	/** キーID：参照先の件数 */
	public static final String INTENT_REFERENCE_COUNT = "reference_count";
	
	/** list表示のcontextキー（表示位置）：listView */
	private final String CC_KEY_VISIBLE_POS = "visiblePos";
	/** list表示のcontextキー（表示位置）：1つめのアイテム */
	private final String CC_KEY_CHILDTOP_POS = "childTopPos";
	
	/** list表示の先頭表示位置 */
	private int mVisiblePosition = 0;
	/** list表示の上部距離：child.getTop()で取得した値を格納 */
	private int mChildTopPosition = 0;
	
	/** リストビュー用のアダプタ */
	private KeySearchAdapter mAdapter;
	/** 進捗ダイアログ */
	private MyScheProgressDialog mProgressDialog;
	/** リストビューに表示するためのデータリスト */
	List<KeySearchListItemDto> mKeySearchResultList;
	
	/** カテゴリ */
	private int mCategory = 1;
	/** 名刺認証用 */
	private NameCardAuthManager mNameCardAuthManager;
	/** 名刺認証用リクエストコード */
	private static final int REQUEST_NAMECARD = 1;
	/** キーワード（複数指定） */
	private String[] mKeywords;
	/** 参照先の件数 */
	private int mReferenceCount;
	
	/** 名刺認証用 */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;
	
	/** カテゴリ名(ヘッダータイトル用) */
	private String mCategoryName = "";
	
	/**
	 * KEY検索結果表示Activity 生成用Intent取得
	 * @param context	{@link Context}
	 * @param category	カテゴリ（カテゴリ名の特定に使用）
	 * @param categoryName カテゴリ名（表示用）
	 * @param keywords	キーワード（複数指定可）
	 * @param referenceCount	参照先の件数
	 */
	public static Intent createIntent(Context context, int category, String categoryName, String[] keywords, int referenceCount) {
		
		// Stays null when the category is outside 1 to 10, the keyword array is null or empty, or
		// the category name is null, so callers must check the result before starting it.
		Intent intent = null;
		
		switch(category) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10: {
			// Example: category 3 with keywords {"a"} and a name yields an Intent, while the same
			// call with an empty array returns null.
			if(keywords != null && 0 != keywords.length &&
					categoryName != null) {
				intent = new Intent(context, KeySearchActivity.class);
				intent.putExtra(INTENT_CATEGORY, category);
				intent.putExtra(INTENT_CATEGORY_NAME, categoryName);
				intent.putExtra(INTENT_KEYWORDS, keywords);
				intent.putExtra(INTENT_REFERENCE_COUNT, referenceCount);
			}
			break;
		}
		default:
			break;
		}
		
		return intent;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_search_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		// 保存されたリスト表示位置の復元
		if(null != savedInstanceState) {
			// getInt returns 0 for an absent key, and showList treats 0 and 0 as "nothing to
			// restore"; the child top key is written only when the list had a visible child.
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
		
		Intent intent = getIntent();
		// Returns before the loader and the result launcher are set up, so mNameCardResultLauncher
		// stays null on this path.
		if(null == intent) {
			// インテントが無いため、対象無しのNG
			showNotFoundMessage();
			return;
		}
		mCategory = intent.getIntExtra(INTENT_CATEGORY, 1);
		mCategoryName = (null != intent.getStringExtra(INTENT_CATEGORY_NAME))
				? intent.getStringExtra(INTENT_CATEGORY_NAME)
			    : "";
		mKeywords = intent.getStringArrayExtra(INTENT_KEYWORDS);
		// Unlike the missing-intent case this does not return, so setup continues with the null or
		// empty keyword array.
		if(null == mKeywords || 0 == mKeywords.length) {
			// キーワードが無いため、対象無しのNG
			showNotFoundMessage();
		}
        // Defaults to 0, so a missing count never takes the over-limit branch.
        mReferenceCount = intent.getIntExtra(INTENT_REFERENCE_COUNT, 0);
        setHeader();
        // Example: a count of 201 shows the over-limit message and no search runs, while 200 or
        // NO_COUNT_LIMIT (-1) starts the search.
        if(200 < mReferenceCount) {
        	// 参照先の件数が200件より多い場合は絞り込みが必要なため、NGではある。
        	showOverLimit();
        	
        } else {
            // Registered in onCreate because the Activity Result API requires registration before
            // the activity is started; the launcher is later handed to NameCardAuthManager, and
            // only an OK result with request code REQUEST_NAMECARD opens the exhibit screen.
            mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result->{
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getRequestCode() == REQUEST_NAMECARD) {
                        startTenjiActivity();
                    }
                }
            });
        	// キーワードからキーKey検索を実行
        	showProgressDialog();
        	// initLoader reuses an existing loader with id 0 after a configuration change and
        	// redelivers its last result; otherwise onCreateLoader builds one from mCategory and
        	// mKeywords, which must already be set above.
        	LoaderManager.getInstance(this).initLoader(0, null, this);
        }
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//進捗ダイアログの終了
		dismissProgressDialog();
		// Cleared after dismissal so later dismissProgressDialog calls do nothing.
		mProgressDialog = null;
		clearAdapter();
		//名刺認証の終了
		if(null != mNameCardAuthManager) {
			// Ends any authentication still held from startNameCardCheck.
			mNameCardAuthManager.finishAll();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = findViewById(R.id.listView);
		if(null != listView) {
			// list表示反映用データをcontextに格納する
			outState.putInt(CC_KEY_VISIBLE_POS, listView.getFirstVisiblePosition());
			View child = listView.getChildAt(0);
			if(null != child) {
				outState.putInt(CC_KEY_CHILDTOP_POS, child.getTop());
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<List<KeySearchListItemDto>> onCreateLoader(int id, Bundle args) {
		// Called only when no loader with this id exists; the application context is passed rather
		// than the activity.
		return new KeySearchLoader(getApplicationContext(), mCategory, mKeywords);
	}
	
	/*
	 * (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<List<KeySearchListItemDto>> loader, List<KeySearchListItemDto> dataList) {
		// Dismissed first so the dialog closes in every outcome below.
		dismissProgressDialog();
		
		if(null != dataList) {
			if(dataList.size() > 0) {
				// This second limit check uses the loader's record count, not dataList.size(), and
				// is skipped only when the reference count is NO_COUNT_LIMIT; for example, a
				// reference count of 50 with a record count of 250 shows the over-limit message.
				if(NO_COUNT_LIMIT != mReferenceCount &&
						200 < ((KeySearchLoader)loader).getRecordCount()) {
					// 取得したレコード数が200件より多い場合は絞り込みが必要なため、NGではある。
					showOverLimit();
				} else {
					constructResultList(dataList);
					showList();
				}
			} else {
				// 取得データが無い
				showNotFoundMessage();
			}
		} else {
			// 取得データが無い
			showNotFoundMessage();
		}
	}
	
	/* (非 Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<List<KeySearchListItemDto>> loader) {
		dismissProgressDialog();
		// Detaches the adapter and drops the reference, so a later showList builds a new adapter
		// and click listener.
		clearAdapter();
	}
	
	/*
	 * (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.OnCheckPasswordListener#onPasswordPassed(androidx.fragment.app.DialogFragment, int)
	 */
	@Override
	public void onPasswordPassed(DialogFragment df, int id) {
		// Only id 1 is handled, and startTenjiActivity does nothing unless a name card check has
		// already created mNameCardAuthManager.
		if(id == 1) {
			startTenjiActivity();
		}
	}
	
    @Override
    public void onNegativeClick(DialogFragment dialogFragment, int resource) {
    }
	
	/*
	 * (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.OnCheckPasswordListener#onPasswordInvalid(androidx.fragment.app.DialogFragment, int)
	 */
	@Override
	public void onPasswordInvalid(DialogFragment df, int id) {
		// Any failed password shows the same alert regardless of id.
		UiUtils.showAlertDialog(this, 13);
	}
	
	/**
	 * ヘッダのバーのセットと命名を行う。
	 * 
	 */
	private void setHeader() {
		// Called from onCreate after mCategoryName is read, because the title below uses it.
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		
        // 左上のボタン
        ImageView v = findViewById(R.id.headerlefticon);
        if(v != null) {
        		MyResources.setHomeIconClick(this, v);
        }
        // タイトル
        TextView t = findViewById(R.id.headertitle);
        if(null != t) {
        		t.setText(mCategoryName);
        }
        // 右上のボタンの非表示化
        View view = findViewById(R.id.headerrighticon);
        if(view != null) {
        		// INVISIBLE rather than GONE keeps the icon's space, so the header layout does not
        		// shift.
        		view.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * 結果表示用のリストデータを作成する
	 * @param dataList	{@link List}<{@link KeySearchListItemDto}>
	 */
	private void constructResultList(List<KeySearchListItemDto> dataList) {
		// Reuses the list instance passed to KeySearchAdapter, so a later load refills that same
		// list before notifyDataSetChanged.
		if(null == mKeySearchResultList) {
			mKeySearchResultList = new ArrayList<KeySearchListItemDto>();
		} else {
			mKeySearchResultList.clear();
		}
		mKeySearchResultList.addAll(dataList);
	}
	
	/**
	 * 結果表示用のリストを表示する
	 */
	private void showList() {
		ListView listView = findViewById(R.id.listView);
		if(null == listView) {
			return;
		}
		
		// The first display creates the adapter, attaches the click listener and restores the
		// saved scroll position; later loads only refresh the data.
		if(null == mAdapter) {
			// 初回表示時
			mAdapter = new KeySearchAdapter(this, mKeySearchResultList, mCategory, EventUtils.isPaperEvent(this));
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(parent instanceof ListView) {
						// A null item at the tapped position is ignored.
						KeySearchListItemDto itemEntity = (KeySearchListItemDto) ((ListView)parent).getItemAtPosition(position);
						if(null != itemEntity) {
							// 詳細画面へ
							startDetailActivity(itemEntity);
						}
					}
				}
			});
			 // もとの位置を抑える
	        if(mVisiblePosition != 0 || mChildTopPosition != 0){
	        	// Runs only when a saved position or offset is non-zero; setSelectionFromTop puts
	        	// the saved first visible row at its saved pixel offset, so 12 and -30 scroll row
	        	// 12 to start 30 pixels above the list top.
	        	listView.setItemChecked(mVisiblePosition, true);
	        	listView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			// データ差し替え時
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 選択したデータの情報をもとに詳細画面を起動する。
	 * @param itemEntity 選択したデータエンティティ
	 */
	private void startDetailActivity(KeySearchListItemDto itemEntity) {
		
		// Each category opens its own screen, and categories outside 1 to 10 do nothing.
		switch(mCategory) {
		case 1: {
			// セッション詳細
			Intent intent = new Intent(this, SessionInfoActivity.class);
			intent.putExtra("text", itemEntity.getKey());
        	startActivity(intent);
        	break;
		}
		case 2:
		case 5:
		case 9:
		case 10: {
			// パスワード確認
			new PasswordChecker(this, itemEntity.getKey(), null).showPasswordCheckDialog();
			break;
		}
		case 3: {
			// 座長・演者
			Intent intent = ZachoEnjaPostActivity.createIntent(this, itemEntity.getTitle());
			if(null != intent) {
				startActivity(intent);
			}
        	break;
		}
		case 4: {
			// 所属
			Intent intent = new Intent(this, ShozokuActivity.class);
			intent.putExtra("name", itemEntity.getTitle());
        	startActivity(intent);
        	break;
		}
		case 6: {
			// 分野
			Intent intent = BunyaListActivity.createIntent(this, Integer.parseInt(itemEntity.getKey()));
			if(null != intent) {
				startActivity(intent);
			}
        	break;
		}
		case 7: {
			// 名刺（名刺認証画面へ）
			startNameCardCheck(Integer.parseInt(itemEntity.getKey()));
        	break;
		}
		case 8: {
			// 施設詳細画面
			Intent intent = new Intent(this, ShisetuBookmarkActivity.class);
			intent.putExtra("id", Integer.parseInt(itemEntity.getKey()));
        	startActivity(intent);
        	break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 名刺認証画面を起動する
	 * @param id	情報ID
	 */
	private void startNameCardCheck(int id) {
		// Kept in a field so startTenjiActivity can read the authenticated id and onDestroy can
		// finish it; each tap replaces any earlier manager.
		mNameCardAuthManager = new NameCardAuthManager(this,
				9,
				id,
				1,
				true,
                mNameCardResultLauncher);
		mNameCardAuthManager.start();
	}
	
	/**
	 * 名刺認証済みの情報IDで展示画面を起動する
	 */
	private void startTenjiActivity() {
		if(null != mNameCardAuthManager) {
		    // Opens the exhibit screen with the id taken from the completed authentication.
		    TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
		}
	}
	
	/**
	 * 対象データが多すぎる旨のメッセージを表示する
	 */
	private void showOverLimit() {
		// Shown both before loading, from the reference count, and after loading, from the record
		// count.
		showError(getString(ResourceConverter.convertId(R.string.ja_tooManyResults)));
	}
	
	/**
	 * 対象データが無い旨のメッセージを表示する
	 */
	private void showNotFoundMessage() {
		showError(getString(ResourceConverter.convertId(R.string.ja_noMatchDatas)));
	}
	
	/**
	 * エラーメッセージを表示する
	 * 
	 * @param message	表示するメッセージ
	 */
	private void showError(String message) {
		// Hides the list so only the message is visible.
		findViewById(R.id.listView).setVisibility(View.GONE);
		View view = findViewById(R.id.errorMessage);
		// A ViewStub can be inflated only once, so after the first inflation later calls must find
		// the message view and take the else branch, which also makes it visible again.
		if(null == view) {
			// 未展開のためViewStubから生成する
        		ViewStub stub = findViewById(R.id.viewStub);
			view = stub.inflate();
			if(null != view) {
				TextView textView = (TextView)view;
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView.setText(message);
			}
		} else {
			((TextView)view).setText(message);
			((TextView)view).setTextSize(MyFontSize.getFontSize(getApplicationContext()));
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * 進捗ダイアログを表示する
     */
	private void showProgressDialog() {
		mProgressDialog = new MyScheProgressDialog(this);
		// Not cancellable, so the dialog stays until onLoadFinished, onLoaderReset or onDestroy
		// dismisses it.
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}
	
	/**
     * 進捗ダイアログを消す。
     */
	private void dismissProgressDialog() {
		// Null when no search was started, as on the over-limit path, or after onDestroy.
		if(null != mProgressDialog) {
			mProgressDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * 内部のAdapterを解放する
	 */
	private void clearAdapter() {
		ListView listView = findViewById(R.id.listView);
		// mAdapter is cleared only when the list view exists.
		if(null != listView) {
			listView.setAdapter(null);
			mAdapter = null;
		}
	}
}
