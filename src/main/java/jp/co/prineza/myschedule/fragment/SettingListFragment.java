/*
 * Drives a settings menu whose rows are device Web sync, calendar sync settings (left out for
 * paper events) and search history deletion, and runs the Web sync that follows a confirmed data
 * update. mIdArray, filled in onCreate, maps each shown row index to an action id, so the row
 * text, icon and action lists must stay in the same order. A row tap either opens a settings
 * screen, sending users with id "0" through the login activity first, or raises a confirm dialog
 * whose answer returns through onConfirmDialogPositiveClick by request id. onEndOfUpdate starts
 * the sync directly or after a calendar picker closes, and the WebSyncViewModel observer moves
 * mCommStatus between 10 and 11, showing progress and reporting the result.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSearchHistory;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.SettingCalendarActivity;
import jp.co.prineza.myschedule.model.SettingSyncActivity;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.viewmodel.WebSyncViewModel;

public class SettingListFragment extends CountMenuFragment
		implements DialogInterface.OnDismissListener {

	public static final String TAG = "setting_list_fragment";

	/**
	 * Request ids passed to the shared confirm dialog; the positive-click callback switches on
	 * them to know which confirmation was answered.
	 */
	private final int REQUEST_SYNC_START		= 1;
	private final int REQUEST_DEL_SEARCH_HISTORY= 3;

	/**
	 * Created lazily on the first show and reused afterwards; stays null until a sync reports
	 * status 11.
	 */
	private MyScheProgressDialog ProgressDialog_ = null;

    private static final String CC_WEB_SYNC_COMM_STATUS   = "webSyncCommStatus";
    /**
     * Sync tracking state, only ever 10 or 11 in this class; saved in onSaveInstanceState so a
     * recreated fragment keeps showing progress for a sync still running.
     */
    private int mCommStatus;

	/**
	 * Action ids stored in mIdArray; startAction switches on these rather than on the row index,
	 * because the calendar row may be missing.
	 */
	private final int SETTING_DEVICE_SYNC		= 1;
	private final int SETTING_CALENDAR			= 2;
	private final int SETTING_HISTORY_DELETE	= 3;

	/**
	 * Set once in onCreate; when true the calendar sync row is left out of every list.
	 */
	private boolean mIsPaper	= false;
	private int[] mIdArray		= null;
	
	// マイカレンダーにログインするか確認するダイアログのactivityに対するリスナ
	private ActivityResultLauncher<Intent> mLoginResultLauncher;
	
	
	public static SettingListFragment newInstance() {
		return new SettingListFragment();
	}

    public SettingListFragment() {
    }
    
	/**
	 * Row labels in the same order as mIdArray; a label added or removed here must be matched in
	 * getImageResources and onCreate.
	 */
	@Override
	protected List<String> getTextNames() {
		List<String> array = new ArrayList<String>();
		array.add(getString(ResourceConverter.convertId(R.string.ja_deviceSyncSetting)));
		if (!mIsPaper) {
			array.add(getString(ResourceConverter.convertId(R.string.ja_syncSettingToCalendar)));
		}
		array.add(getString(ResourceConverter.convertId(R.string.ja_deleteSearchHistory)));
		return array;
	}

	@Override
	protected List<Integer> getImageResources() {
		List<Integer> array = new ArrayList<>();
		array.add(ResourceConverter.convertId(R.drawable.sync_device));
		if (!mIsPaper) {
			array.add(ResourceConverter.convertId(R.drawable.sync_cal));
		}
		array.add(ResourceConverter.convertId(R.drawable.setting_trash));
		return array;
	}

	/**
	 * One empty second-line text per row, sized from mIdArray, so it depends on onCreate having
	 * run.
	 */
	@Override
	protected List<String> getText2Names() {
		List<String> array = new ArrayList<String>();
		for (int i = 0; i < mIdArray.length; i++) {
			array.add("");
		}
		return array;
	}

	@Override
	protected void startAction(int index) {
		FragmentActivity activity = getActivity();
		Intent intent = null;
		// The row index is translated through mIdArray; for a paper event, index 1 is
		// SETTING_HISTORY_DELETE rather than SETTING_CALENDAR.
		switch (mIdArray[index]) {
		case SETTING_DEVICE_SYNC /*1*/:
			String user_id		= SysLogin.getUserId(requireContext());
			//未ログイン時はログインダイアログに遷移，それ以外は端末内Ｗｅｂ同期設定に遷移
			if ("0".equals(user_id)) {
				//ログインするか確認するダイアログを行う
				intent = LoginActivity.createIntent(getContext(), user_id);
				// If no login intent is produced or the launcher is missing, control falls through
				// and opens the sync settings screen even for user id "0".
				if (intent != null && mLoginResultLauncher != null) {
					//ログインactivityを開始
					mLoginResultLauncher.launch(intent);
					return;
				}
			}
			intent = new Intent(activity, SettingSyncActivity.class);
			break;
		case SETTING_CALENDAR /*2*/:
			intent = new Intent(activity, SettingCalendarActivity.class);
			break;
		case SETTING_HISTORY_DELETE /*3*/:
			// The instanceof test also rejects a null activity when the fragment is detached.
			if (activity instanceof FragmentActivity) {
				// The answer arrives in onConfirmDialogPositiveClick with
				// REQUEST_DEL_SEARCH_HISTORY.
				UiUtils.showConfirmDialog(activity, SETTING_HISTORY_DELETE, REQUEST_DEL_SEARCH_HISTORY);
			}
			break;
		}
		if (intent != null) {
			startActivity(intent);
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu layout is fixed here for the fragment's lifetime; the lists built later read
		// mIsPaper and mIdArray.
		mIsPaper  = EventUtils.isPaperEvent(getActivity());
		if (!mIsPaper) {
			mIdArray = new int[]{SETTING_DEVICE_SYNC, SETTING_CALENDAR,
					SETTING_HISTORY_DELETE};
		} else {
			mIdArray = new int[]{SETTING_DEVICE_SYNC, SETTING_HISTORY_DELETE};
		}
		// Registered in onCreate because AndroidX accepts result registrations only before the
		// fragment is started; only an OK result whose data carries isLogin true opens the sync
		// settings screen, every other outcome does nothing.
		mLoginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK) {
				//生成されたインテントからログイン結果を取得
				Intent intent = result.getData();
				if (intent != null) {
					boolean isLoggedIn = intent.getBooleanExtra("isLogin", false);
					if (isLoggedIn) {
						//ログイン済の場合は端末内Ｗｅｂ同期設定へ遷移
						Intent syncIntent = new Intent(requireContext(), SettingSyncActivity.class);
						startActivity(syncIntent);
					}
				}
			}
		});
		
		initWebSync(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Closing the progress dialog here keeps it from outliving the fragment.
		dismissProgressDialog();
		super.onDestroy();
	}

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CC_WEB_SYNC_COMM_STATUS, mCommStatus);
    }
    
	/**
	 * Without a connection the confirm step is skipped and alert type 3 is shown instead.
	 */
	public void startSync() {
		if (Common.isConnected(getActivity())) {
			showConfirmDialog(0, REQUEST_SYNC_START);
		} else {
			UiUtils.showAlertDialog(getActivity(), 3);
		}
	}

	/**
	 * A ClassCastException from UiUtils is ignored, so no dialog appears in that case.
	 */
	private void showConfirmDialog(int type, int requestId) {
		try {
			UiUtils.showConfirmDialog(getActivity(), type, requestId);
		} catch (ClassCastException e) {
		}
	}

	public void onConfirmDialogPositiveClick(int requestId) {
		switch (requestId) {
		case REQUEST_SYNC_START:
			MyResources.update(getActivity());
			break;
		case REQUEST_DEL_SEARCH_HISTORY:
			try {
				// An SQLiteException from the delete is ignored without telling the user.
				TrnSearchHistory.deleteKeywords(getActivity());
			} catch (SQLiteException e) {
			}
			break;
		}
	}

	public void onConfirmDialogNegativeClick(int requestId) {
	}

	/**
	 * Shows the outcome of a finished Web sync. A positive id is an error: its name is shown
	 * unless id 5 or 10 swaps in a fixed server-response or timeout text, so id 10 with any name
	 * shows the timeout message. Zero or negative ids mark bookmarks for refresh, with -4 first
	 * showing the missing calendar permission alert. A null result only closes the progress
	 * dialog.
	 */
	public void onPostExecuteWebSync(IdNameDto result) {
		dismissProgressDialog();
		if (result != null) {
			FragmentActivity activity = getActivity();
			String errorMessage = null;
			int message;
			if (result.getId() > 0) {
				errorMessage = getString(ResourceConverter.convertId(R.string.ja_syncError));
				message = result.getId();
				String name = result.getName();
				switch (message) {
				case 5:
					name = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
					break;

				case 10:
					name = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
					break;
				}
				UiUtils.showAlertDialog(activity, errorMessage, name);
			} else {
				if (result.getId() == -4) {
					UiUtils.showAlertDialog(activity, "", getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
				}
				Common.setRefreshForBookmark(activity);
			}
		}
	}

	/**
	 * Called when the calendar picker from onEndOfUpdate closes; the sync starts only for a
	 * logged-in user (id not "0") who now has a calendar name stored, otherwise nothing runs.
	 */
	public void onDismiss(DialogInterface dialog) {
		// ログインしていない場合は処理なし
		String user_id	= SysLogin.getUserId(requireContext());
		if ("0".equals(user_id)) return;

		if (!StringUtils.isEmpty(SysSettei.getCalName(getActivity()))) {
			executeSync();
		}
	}
	
	/**
	 * Continues after a data update: -1 shows the update error with the "errorMessage" string from
	 * st, so st must not be null in that case. Otherwise the incoming value is replaced by
	 * canExecuteSync: -2 asks for a calendar first, 0 syncs at once, and any other value ends
	 * here.
	 */
	public void onEndOfUpdate(int iResult, Bundle st) {
		FragmentActivity activity = getActivity();
		if (iResult == -1) {
			Common.showDialog(activity,
					getString(ResourceConverter.convertId(R.string.ja_canNotUpadteData)),
					st.getString("errorMessage"));
			return;
		}
		iResult = WebSyncAsync.canExecuteSync(activity);
		if (iResult == -2) {
			// カレンダー選択ダイアログを表示し、閉じた後にWeb同期を実行する
			BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(getActivity());
			// The fragment itself is the dismiss listener, so closing the picker leads into
			// onDismiss.
			dialog.setOnDismissListener(this);
			dialog.showDialog(true);
		} else if (iResult == 0) {
			executeSync();
		}
	}

    /**
     * Restores mCommStatus, defaulting to 10, before the observer is attached, so the first
     * delivered value is judged against the restored state; observing with the fragment as owner
     * ties the observer to the fragment lifecycle, not the view.
     */
    private void initWebSync(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCommStatus = savedInstanceState.getInt(CC_WEB_SYNC_COMM_STATUS, 10);
        } else {
            mCommStatus = 10;
        }

        WebSyncViewModel viewModel = new ViewModelProvider(this).get(WebSyncViewModel.class);

        viewModel.getCommStatusData().observe(this, result -> {
            if (result != null) {
                // In 10 only a report of 11 counts and moves to 11 with a fresh progress dialog;
                // in 11 a repeat 11 redraws the dialog and 12 returns to 10 and shows the result.
                // Because LiveData redelivers its latest value to a new observer, a fragment
                // recreated mid-sync with restored state 11 receives 11 again and shows the dialog
                // anew.
                switch (mCommStatus) {
                    case 10:
                        switch (result.mStatus) {
                            case 11:
                                mCommStatus = 11;
                                dismissProgressDialog();
                                showProgressDialog();
                                break;
                        }
                        break;
                    case 11:
                        switch (result.mStatus) {
                            case 11:
                                dismissProgressDialog();
                                showProgressDialog();
                                break;
                            case 12:
                                dismissProgressDialog();
                                mCommStatus = 10;
                                onPostExecuteWebSync(result.mResult);
                                break;
                        }
                        break;
                }
            } else {
                // A null report while in 11 resets to 10 without showing any result.
                if (mCommStatus == 11) {
                    mCommStatus = 10;
                }
            }
        });
    }

	private void executeSync() {
        // Same ViewModel instance as in initWebSync, since both use this fragment as the store
        // owner.
        WebSyncViewModel viewModel = new ViewModelProvider(this).get(WebSyncViewModel.class);

        try {
            String syncUrl  = WebSyncAsync.getSyncUrl(requireActivity());
            // No task starts when the sync URL is empty; the IllegalStateException requireActivity
            // throws on a detached fragment is ignored.
            if (!StringUtils.isEmpty(syncUrl)) {
                viewModel.startTask(requireActivity(), syncUrl, null);
            }
		} catch (IllegalStateException e) {
        }
	}
	
	/**
	 * Dismissing before showing keeps repeated status 11 reports from stacking dialogs; the dialog
	 * cannot be cancelled by the user.
	 */
	private void showProgressDialog() {
		if (ProgressDialog_ == null) {
			ProgressDialog_ = new MyScheProgressDialog(getActivity());
		}

		ProgressDialog_.dismissProgressDialog();
		ProgressDialog_.setCancellable(false);
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
	}
	
	private void dismissProgressDialog() {
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
	}
}
