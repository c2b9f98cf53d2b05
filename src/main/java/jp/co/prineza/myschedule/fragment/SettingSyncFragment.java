/*
 * Shows the Web sync settings screen: five switches that store per-type auto-sync flags, and a
 * button that starts a manual sync. The button checks connectivity and sends user id "0" through
 * the login activity, whose OK result with isLogin true leads to the same confirm dialog; the
 * confirmed request reaches onConfirmDialogPositiveClick. onEndOfUpdate then syncs at once or
 * after a calendar picker whose dismissal calls onDismiss, and the WebSyncViewModel observer moves
 * mCommStatus between 10 and 11 to show progress and hand the finished result to
 * onPostExecuteWebSync. mCommStatus is saved with the instance state so progress survives
 * recreation.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.viewmodel.WebSyncViewModel;

public class SettingSyncFragment extends Fragment
		implements DialogInterface.OnDismissListener {

	public static final String TAG = "setting_calendar_fragment";

	/**
	 * The only request id this screen raises; onConfirmDialogPositiveClick handles no other.
	 */
	private final int REQUEST_SYNC_START = 1;

	private MyScheProgressDialog ProgressDialog_ = null;

    private static final String CC_WEB_SYNC_COMM_STATUS   = "webSyncCommStatus";
    /**
     * Either 10 or 11 in this class; restored in initWebSync and written in onSaveInstanceState.
     */
    private int mCommStatus;
    
    // マイカレンダーにログインするか確認するダイアログのactivityに対するリスナ
	private ActivityResultLauncher<Intent> mLoginResultLauncher;

	public static SettingSyncFragment newInstance() {
		return new SettingSyncFragment();
	}

    public SettingSyncFragment() {
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate because AndroidX accepts result registrations only before the
		// fragment is started; a successful login goes straight to the sync confirmation, while a
		// non-OK result, missing data or isLogin false leave the screen as it is.
		mLoginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK) {
				//生成されたインテントからログイン結果を取得
				Intent intent = result.getData();
				if (intent != null) {
					boolean isLoggedIn = intent.getBooleanExtra("isLogin", false);
					if (isLoggedIn) {
						//ログイン済の場合は同期実行を確認
						showConfirmDialog(0, REQUEST_SYNC_START);
					}
				}
			}
		});
		
		initWebSync(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_sync_fragment_view, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		// Widgets are filled only once the view exists, since setBody reads getView.
		setBody();
	}

	@Override
	public void onDestroy() {
		// Closing the dialog here keeps it from outliving the fragment.
		dismissProgressDialog();
		super.onDestroy();
	}

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CC_WEB_SYNC_COMM_STATUS, mCommStatus);
    }

	/**
	 * Runs when the calendar picker opened by onEndOfUpdate closes; the sync starts only if the
	 * user is logged in (id not "0") and a calendar name is now stored.
	 */
	public void onDismiss(DialogInterface dialog) {
		FragmentActivity activity = getActivity();
		// ログインしていない場合は処理なし
		String user_id	= SysLogin.getUserId(requireContext());
		if ("0".equals(user_id)) return;

		if (!StringUtils.isEmpty(SysSettei.getCalName(activity))) {
			executeSync();
		}
	}

	/**
	 * Restores mCommStatus (default 10) before attaching the observer, so a value LiveData
	 * redelivers on recreation is judged against the saved state; the observer follows the
	 * fragment lifecycle, not the view's.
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
                // In 10 only report 11 counts, moving to 11 and showing progress; in 11 another 11
                // redraws the dialog and 12 returns to 10 and reports the result. Example:
                // recreated mid-sync with 11 restored, the redelivered 11 shows the dialog again.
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
                // A null report during 11 drops back to 10 and shows nothing.
                if (mCommStatus == 11) {
                    mCommStatus = 10;
                }
            }
        });
	}

    private void executeSync() {
        WebSyncViewModel viewModel = new ViewModelProvider(this).get(WebSyncViewModel.class);

        try {
            // An empty sync URL starts nothing, and an IllegalStateException from requireActivity
            // on a detached fragment is ignored.
            String syncUrl  = WebSyncAsync.getSyncUrl(requireActivity());
            if (!StringUtils.isEmpty(syncUrl)) {
                viewModel.startTask(requireActivity(), syncUrl, null);
            }
		} catch (IllegalStateException e) {
        }
	}

	private void setBody() {
		View root = getView();
		// Both guards return silently when the view or activity is gone, leaving the widgets
		// unset.
		if (root == null) return;
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		TextView syncText  = root.findViewById(R.id.textSync);
		syncText.setText(ResourceConverter.convertId(R.string.ja_syncExplain));
		// switchIds, switchTexts and the stored autoSyncs array share one order, so autoSyncs[3]
		// sets the read-status switch and autoSyncs[4] the schedule switch; a stored array must
		// have at least five entries.
		int[] switchIds    = {R.id.switchBookmark, R.id.switchMemo, R.id.switchTag, R.id.switchReadStatus, R.id.switchSchedule};
		int[] switchTexts  = {
				ResourceConverter.convertId(R.string.ja_bookmarks),
				ResourceConverter.convertId(R.string.ja_memos),
				ResourceConverter.convertId(R.string.ja_tags),
				ResourceConverter.convertId(R.string.ja_prompt_readStatus),
				ResourceConverter.convertId(R.string.ja_personalSchedule)
		};
		boolean[] autoSyncs = SysSettei.getAutoSyncs(activity);
		// With no stored flags every switch starts off.
		if (autoSyncs == null) {
			autoSyncs = new boolean[switchIds.length];
			for (int i = 0; i < switchIds.length; i++) {
				autoSyncs[i] = false;
			}
		}

		for (int i = 0; i < switchIds.length; i++) {
			Switch switchView = root.findViewById(switchIds[i]);
			switchView.setText(switchTexts[i]);
			switchView.setChecked(autoSyncs[i]);
			switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each switch maps to its array position plus one, e.g. the read-status switch
					// at index 3 writes data type 4, although the cases are not listed in that
					// order.
					int dataType;
					switch (buttonView.getId()) {
						case R.id.switchBookmark:
							dataType	= 1;
							break;
						case R.id.switchMemo:
							dataType	= 2;
							break;
						case R.id.switchTag:
							dataType	= 3;
							break;
						case R.id.switchSchedule:
							dataType	= 5;
							break;
						case R.id.switchReadStatus:
							dataType	= 4;
							break;
						default:
							return;
					}
					boolean isAuto	= true;
					if (!isChecked) {
						isAuto	= false;
					}
					int result	= SysSettei.setAutoSync(buttonView.getContext(), dataType, isAuto);
					// When saving fails, the switch is reset to the stored value; that setChecked
					// call runs this listener again and writes the stored value back.
					if (result == -1) {
						buttonView.setChecked(SysSettei.isAutoSync(buttonView.getContext(), dataType));
					}
				}
			});
		}
		// Paper events hide the schedule switch but keep its divider; the check below hides both
		// when schedule sync is off.
		if (EventUtils.isPaperEvent(activity)) {
			root.findViewById(R.id.switchSchedule).setVisibility(View.GONE);
		}
		if (!EventUtils.isScheduleSync(activity)) {
			View schedule  = root.findViewById(R.id.switchSchedule);
			// Unlike the paper check above, missing views are tolerated here.
			if (schedule != null) {
				schedule.setVisibility(View.GONE);
			}
			View scheduleDiv  = root.findViewById(R.id.switchScheduleDivider);
			if (scheduleDiv != null) {
				scheduleDiv.setVisibility(View.GONE);
			}
		}
		Button btn = root.findViewById(R.id.btnSync);
		btn.setText(ResourceConverter.convertId(R.string.ja_execSyncWeb));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection alert type 3 is shown; for user "0" with no login intent or
				// no launcher, the confirm dialog is shown without logging in.
				if (Common.isConnected(getActivity())) {
					String user_id		= SysLogin.getUserId(requireContext());
					//未ログイン時はログインダイアログを表示する
					if ("0".equals(user_id)) {
						Intent intent = LoginActivity.createIntent(getContext(), user_id);
						if (intent != null && mLoginResultLauncher != null) {
							mLoginResultLauncher.launch(intent);
							return;
						}
					}
					//ログインダイアログが出ない場合は同期実行を確認
					showConfirmDialog(0, REQUEST_SYNC_START);
				} else {
					showAlertDialog(3);
				}
			}
		});
	}

	/**
	 * Both dialog helpers ignore a ClassCastException from UiUtils, showing nothing in that case.
	 */
	private void showConfirmDialog(int type, int requestId) {
		try {
			UiUtils.showConfirmDialog(getActivity(), type, requestId);
		} catch (ClassCastException e) {
		}
	}

	private void showAlertDialog(int type) {
		try {
			UiUtils.showAlertDialog(getActivity(), type);
		} catch (ClassCastException e) {
		}
	}

	public void onConfirmDialogPositiveClick(int requestId) {
		switch (requestId) {
		case REQUEST_SYNC_START:
			MyResources.update(getActivity());
			break;
		}
	}

	public void onConfirmDialogNegativeClick(int requestId) {
	}

	/**
	 * Reports a finished sync: a positive id is an error whose name is shown, except 5 and 10
	 * which use fixed server-response and timeout texts, so id 5 always reads as a server response
	 * error. Zero or negative ids mark bookmarks for refresh, -4 first warning that calendar
	 * permission is missing; a null result only closes the progress dialog.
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
	 * After a data update, -1 shows the update error from st's "errorMessage" (st must then be
	 * non-null); otherwise canExecuteSync decides: -2 opens the calendar picker with this fragment
	 * as its dismiss listener, 0 syncs at once, other values stop.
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
			BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(activity);
			dialog.setOnDismissListener(this);
			dialog.showDialog(true);
		} else if (iResult == 0) {
			executeSync();
		}
	}

	/**
	 * Lazily created and dismissed before each show, so repeated status 11 reports replace rather
	 * than stack the dialog; users cannot cancel it.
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
