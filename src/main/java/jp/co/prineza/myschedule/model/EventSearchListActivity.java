/*
 * Hosts an EventSearchListFragment in one of two modes chosen by an intent extra: keyword search,
 * or download history for the logged-in user. In search mode the search box runs a new search in
 * that fragment when Enter is pressed. openDownloadedEvent stores the event code in
 * mStartingEventCode and starts a resource update. Its callback, endOfUpdate, then shows a
 * calendar dialog, starts a web sync, or opens MainActivity. The dialog, sync and error paths all
 * end by starting MainActivity, either directly or when an error dialog is dismissed. While the
 * fragment reports a download in progress, Back and the cancel button do nothing.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.EventSearchListFragment;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class EventSearchListActivity extends ContainerBaseActivity implements
				MyResourceUpdateInterface, WebSyncAsync.WebSyncListener, DialogInterface.OnDismissListener
{
	private final static String INTENT_MODE = "mode";
	private final static String INTENT_KEYWORD = "keyword";
	/**
	 * Mode values stored under INTENT_MODE; onCreate treats a missing extra as MODE_SEARCH_KEY.
	 */
	private final static int MODE_SEARCH_KEY = 1;
	private final static int MODE_DOWNLOAD_HISTORY = 2;
	private int mMode;
	private WebSyncAsync mTask = null;
	private MyScheduleApplication mMyScheduleApp;
	/**
	 * Set only by openDownloadedEvent after a successful prepareEventApp; endOfUpdate returns
	 * early while it is null or empty.
	 */
	private String mStartingEventCode = null;

	/**
	 * A null keyword is stored as an empty string, so the keyword extra is always present in
	 * search mode.
	 */
	public static Intent createIntentSearch(Context context, String keyword) {
		Intent intent = new Intent(context, EventSearchListActivity.class);
		if(keyword == null) {
			keyword = "";
		}
		intent.putExtra(INTENT_KEYWORD, keyword);
		intent.putExtra(INTENT_MODE, MODE_SEARCH_KEY);
		return intent;
	}
	/**
	 * History mode carries no keyword; onCreate looks up the user id from SysLogin instead.
	 */
	public static Intent createIntentHistory(Context context) {
		Intent intent = new Intent(context, EventSearchListActivity.class);
		intent.putExtra(INTENT_MODE, MODE_DOWNLOAD_HISTORY);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_search_list_view);
		setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

		Intent intent = getIntent();
		mMode = intent.getIntExtra(INTENT_MODE, MODE_SEARCH_KEY);
		mMyScheduleApp = (MyScheduleApplication)this.getApplication();
		setHeader();
		setSearchHeader((mMode == MODE_SEARCH_KEY) ? intent.getStringExtra(INTENT_KEYWORD) : "");
		// The fragment is added only on first creation; after recreation the FragmentManager
		// restores the tagged fragment itself, so adding again would duplicate it.
		if(savedInstanceState == null) {
			EventSearchListFragment fragment = null;
			if(mMode == MODE_SEARCH_KEY) {
				String keyword = intent.getStringExtra(INTENT_KEYWORD);
				fragment = EventSearchListFragment
						.newSearchInstance( (keyword != null) ? keyword : "");
			} else {
				String id = SysLogin.getUserId(this);
				if( !StringUtils.isEmpty(id)) {
					fragment = EventSearchListFragment.newHistoryInstance(id);
				}
			}
			// In history mode with no user id, nothing is added and the container stays empty.
			if(fragment == null) return;
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// findFragment looks fragments up by this same tag, so the two strings must stay
			// equal.
			final String fragTag = "event_search_list_fragment";
			transaction.add(R.id.fragmentContainer, fragment, fragTag);
			transaction.commit();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming Back while the fragment is downloading keeps the activity open until the
			// download ends.
			if(isDownloading()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTask != null) {
			mTask.cancel();
		}
	}

	/**
	 * Does nothing while a download is still running. Otherwise it opens EventListActivity with
	 * CLEAR_TOP and noCheckUpdate, and finishes this activity only when MySociety.isOnepas() is
	 * true.
	 */
	public void onDownloadFinish() {
		if( !isDownloading()) {
			Intent intent = new Intent(this, EventListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("noCheckUpdate", true);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// Android11以降は遷移先でToast表示させる
				intent.putExtra("show_toast", true);
			}
			this.startActivity(intent);
			// ONEPASの場合は終了させる
			if(MySociety.isOnepas()) {
				finish();
			}
		}
	}
	public void openDownloadedEvent(String code) {
		// The code is remembered and a resource update started only when prepareEventApp returns
		// true; endOfUpdate continues from there.
		if(EventUtils.prepareEventApp(this, code)) {
			ResourceConverter.setLanguageFromPreferences(this);
			mStartingEventCode = code;
			MyResources.update(this);
		}
	}

	private void setHeader() {
		if(mMode == MODE_SEARCH_KEY) {
			View v = findViewById(R.id.header);
			if(v != null) v.setVisibility(View.GONE);
		} else {
			TextView tv = findViewById(R.id.headertitle);
			if(tv != null) tv.setText(R.string.co_downloadHistory);
		}
	}
	private void setSearchHeader(CharSequence keyword) {
		View head = findViewById(R.id.searchBox);
		if(head == null) return;
		if(mMode == MODE_DOWNLOAD_HISTORY) {
			// 履歴表示はヘッダ部は不要
			head.setVisibility(View.GONE);
			View divider = findViewById(R.id.searchDivider);
			if(divider != null) divider.setVisibility(View.GONE);
			return;
		}
		head.setVisibility(View.VISIBLE);
		final EditText edit = findViewById(R.id.keyword);
		if(edit == null) return;
		final Button cancelBtn = findViewById(R.id.cancel);
		if(cancelBtn == null) return;
		edit.setText(keyword);
		edit.setHint(R.string.co_searchEvent);
		cancelBtn.setVisibility(View.VISIBLE);
		edit.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// キーイベントのアクションがボタンを押したときかつEnterキーのとき
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String keyword = ((EditText)view).getText().toString();
					// An empty keyword returns false, so no search runs and the Enter key is
					// passed on.
					if(StringUtils.isEmpty(keyword)) return false;
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					// If no fragment carries the tag, false is returned and the key event
					// continues as unhandled.
					EventSearchListFragment fragment = findFragment();
					if(fragment != null) {
						fragment.search(keyword);
						return true;
					}
				}
				return false;
			}
		} );
		edit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelBtn.setVisibility(View.VISIBLE);
			}
		} );
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager manager =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		cancelBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// The keyboard is hidden either way, but the screen closes only when no download
				// is in progress.
				if( !isDownloading()) {
					finish();
				}
			}
		} );

	}

	private EventSearchListFragment findFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		return (EventSearchListFragment)(manager.findFragmentByTag("event_search_list_fragment"));
	}
	/**
	 * False when the tagged fragment is not present.
	 */
	private boolean isDownloading() {
		EventSearchListFragment fragment = findFragment();
		return (fragment != null) && fragment.isDownloading();
	}

	@Override
	public void endOfUpdate(int result, Bundle b) {
		// Updates not started by openDownloadedEvent are ignored.
		if( StringUtils.isEmpty(mStartingEventCode)) {
			return;
		}
		boolean isEventStart = false;
		// A result of -1 means the update failed. Otherwise canExecuteSync chooses the path: -2
		// shows the bookmark calendar dialog, which continues in onDismiss. 0 starts a web sync if
		// a sync URL exists and opens MainActivity if it does not. Any other value opens
		// MainActivity at once.
		if(result != -1) {
			isEventStart = true;
			int code = WebSyncAsync.canExecuteSync(this);
			switch(code) {
				case -2:
					BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(this);
					dialog.setOnDismissListener(this);
					dialog.showDialog(true);
					isEventStart = false;
					break;
				case 0:
					// webSync呼び出し
					String url = WebSyncAsync.getSyncUrl(this);
					if( !StringUtils.isEmpty(url)) {
						isEventStart = false;
						mTask = new WebSyncAsync(this);
						mTask.startSync(this, url, null);
					}
					break;
				default:
					isEventStart = true;
			}
		} else  {
			// If noNetwork is false, the error dialog is shown. If it is true, the event still
			// starts when the application already contains its code; otherwise the error dialog is
			// shown.
			if(!b.getBoolean("noNetwork", false)) {
				showUpdateErrorDialog(this.getString(R.string.co_canNotUpadteData), b.getString("errorMessage") );
			} else {
				if( !mMyScheduleApp.containsEvent(mStartingEventCode)) {
					// アプリ取得に失敗している時は、エラーメッセージを表示する
					showUpdateErrorDialog(this.getString(R.string.co_canNotUpadteData), b.getString("errorMessage") );
				} else {
					isEventStart = true;
				}
			}
		}

		// ダウンロード完了状態管理
		mMyScheduleApp.addEvent(mStartingEventCode);

		if(isEventStart) {
			startMainActivity();
		}
	}
	private void showUpdateErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.co_ok, null);
		AlertDialog dialog = builder.create();
		// However the dialog is closed, MainActivity starts afterwards, so every error path still
		// leaves this screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				startMainActivity();
			}
		});
		dialog.show();
	}
	private void startMainActivity() {
		Intent intent = MainActivity.createNoUpdateNoCheckIntent(this);
		startActivity(intent);
	}

	@Override
	public void onPreExecuteWebSync() {
		showProgressDialog(getString(R.string.co_communicating), getString(R.string.co_dataSyncing));
	}
	@Override
	public void onPostExecuteWebSync(IdNameDto result) {
		dismissProgressDialog();
		// A cancelled task takes the cancel path, which also opens MainActivity.
		if(mTask != null && mTask.isCancelled()) {
			onCancelledWebSync(result);
			return;
		}
		if(result != null) {
			// A positive id is a sync error: 5 and 10 replace the message with fixed strings, and
			// other ids show the result's name. -4 shows the calendar-permission message with an
			// empty title. Zero and any other negative id open MainActivity.
			int id = result.getId();
			if(id > 0) {
				// sync処理で異常発生
				String titleMsg = getString(R.string.co_syncError);
				String msg = result.getName();
				switch(id) {
					case 5:
						msg = getString(R.string.co_serverResponseError);
						break;
					case 10:
						// タイムアウト発生
						msg = getString(R.string.co_timeoutConnect);
						break;
				}
				showUpdateErrorDialog(titleMsg, msg);
			} else if(id == -4) {
				// カレンダー権限エラー
			    String msg = getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar));
				showUpdateErrorDialog("", msg);
			} else {
				// sync正常完了
				startMainActivity();
			}
		}
	}
	@Override
	public void onCancelledWebSync(IdNameDto result) {
		// WebSyncAsyncからキャンセルが戻って来たときの処理
		startMainActivity();
	}
	// カレンダー登録ダイアログを閉じた後の処理
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A sync runs only for a user id other than "0", or for a guest using the asynchronous
		// API, and then only when a calendar name is stored and a sync URL exists. Every other
		// branch opens MainActivity directly.
		String userId = SysLogin.getUserId(this);
		if( ! "0".equals(userId) ||
			// ゲストユーザでも非同期APIの場合は同期を試みる
			EventUtils.isGuestUserAsyncAPI(this, EventUtils.getEventCode(this))) {
			if(!StringUtils.isEmpty(SysSettei.getCalName(this))) {
			// カレンダー登録済みの場合WebSync呼び出し
				String url = WebSyncAsync.getSyncUrl(this);
				if(!StringUtils.isEmpty(url)) {
					mTask = new WebSyncAsync(this);
					mTask.startSync(this, url, null);
				} else {
					startMainActivity();
				}
			} else {
				startMainActivity();
			}
		} else {
			startMainActivity();
		}
	}

}
