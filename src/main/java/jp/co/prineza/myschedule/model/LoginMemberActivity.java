/*
 * Member-number login screen built on the shared login activity, which it supplies with layout,
 * auth JSON and URL, credential storage and where to go after login. A login starts in
 * checkAndStartLoginMember, which checks the fields, hides the keyboard and checks the connection.
 * It then either posts through HttpAsync or, in ONE＠PAS mode, runs a download on the app executor
 * and hands the result back through the main handler. postUpdateMemberInfo turns ONE＠PAS results
 * into navigation, a force-login confirmation or an alert, and the dialog callbacks either retry
 * with force or continue on dismissal. mIsRunning and mLoginTask block duplicate requests, and
 * mIsUpdateCancel stops late results after destruction.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.OnePasServer;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

public class LoginMemberActivity extends LoginActivity
		implements ConfirmDialogFragment.ConfirmDialogListener, AlertDialogFragment.AlertDialogListener {
	/**
	 * Only a RESULT_OK result with no data Intent continues to the event list; a result carrying
	 * data, such as the backToMember extra, does nothing here.
	 */
	private ActivityResultLauncher<Intent> mNonMemberResultLauncher;
	
	// 定数
	private static final int REQUEST_IMAGE_DOWN_ERROR = 6; //通知画像ダウンロードエラー
	private static final int REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1 = 8; 	//複数デバイスチェック確認
	
	/**
	 * Extra key that createBackToMemberNoLogin sets to true.
	 */
	public static final String INTENT_BACK_TO_MEMBER_NO_LOGIN = "backToMember";	//会員なしログイン画面へ戻る

	/**
	 * Set only in onDestroy; a ONE＠PAS result that arrives after destruction is dropped by
	 * postUpdateMemberInfo.
	 */
	private boolean mIsUpdateCancel; // キャンセル済みかどうか
	/**
	 * True from dispatching a ONE＠PAS request until postUpdateMemberInfo runs on the main thread,
	 * so a second tap sends nothing.
	 */
	private boolean mIsRunning;	// 処理中
	/**
	 * Holds the non-ONE＠PAS request; its isRunning state blocks a second request.
	 */
	private HttpAsync mLoginTask;

	public static Intent createBackToMemberNoLogin() {
		return new Intent().putExtra(INTENT_BACK_TO_MEMBER_NO_LOGIN, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Registered before super.onCreate, because the Activity Result API requires registration
		// before the activity is started.
		mNonMemberResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() == null){
						jumpOrstartEventList();
					}
				}
		);
		
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		// Cancels any in-flight non-ONE＠PAS request and drops the reference.
		if (mLoginTask != null) {
			mLoginTask.cancel();
			mLoginTask = null;
		}

		// The ONE＠PAS executor job is not cancelled here, so this flag makes its later callback
		// return early.
		mIsUpdateCancel = true;
		super.onDestroy();
	}

	@Override
	protected int getLayoutResource() {
		return (MySociety.isOnepas()) ? R.layout.onepas_member_login2_view : R.layout.login_member_view;
	}
	
	@Override
	protected String buildAuthJson(String memberNo, String password) {
		return JSONUtils.buildMemberLogin(memberNo, password);
	}
	
	@Override
	protected String getAuthUrl() {
		return getString(R.string.co_jsonAuthXsiteUrl);
	}

	@Override
	protected void saveIdAndPassword() {
		// With no checkbox in the layout, stored credentials are left untouched.
		CheckBox save = findViewById(R.id.checkbox);
		if (save != null) {
			String memberNo = null;
			String password = null;

			if (MailAddressET_ != null) {
				memberNo = MailAddressET_.getText().toString();
			}
			if (PasswordET_ != null) {
				password = PasswordET_.getText().toString();
			}

			// Both values must be non-empty and the box checked; otherwise the stored pair is
			// removed, so unchecking the box and logging in clears it.
			if (save.isChecked() && !StringUtils.isEmpty(memberNo) && !StringUtils.isEmpty(password)) {
				PreferencesUtils.setMemberNoAndPassword(this, memberNo, password);
			} else {
				PreferencesUtils.removeMemberNoAndPassword(this);
			}
		}
	}

	@Override
	protected void setIdAndPasswordToView() {
		if (MailAddressET_ != null && PasswordET_ != null) {
			// Null when nothing is stored; then the fields and checkbox stay as they are.
			Tuple2<String, String> memberNoAndPassword = PreferencesUtils.getMemberNoAndPassword(this);
			if (memberNoAndPassword != null) {
				MailAddressET_.setText(memberNoAndPassword.first);
				PasswordET_.setText(memberNoAndPassword.second);

				CheckBox save = findViewById(R.id.checkbox);
				if (save != null) {
					save.setChecked(true);
				}
			}
		}
	}

	@Override
	protected void startResetAccount() {
		Intent intent = UiUtils.createIntentBrowser(getString(R.string.co_doForgetMemberPasswordUrl));
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected boolean saveUserId(String userId) {
		// ONE＠PAS uses the two-argument overload, and the other mode passes true; any return above
		// zero counts as saved.
		return ((MySociety.isOnepas()) ? SysLogin.setUserId(this, userId) : SysLogin.setUserId(this, userId, true)) > 0;
	}

	@Override
	protected void jumpOrstartEventList() {
		if (MySociety.isOnepas()) {
			startOnePasMainAcivity();
		} else {
			startEventList();
		}

		// Finishing removes the login screen, so Back does not return to it.
		finish();
	}

	@Override
	protected void swapLoginMemberBackground(int alignTop, int alignBottom) {
		// Moves backLogo out of the root frame into contentlayout at index 0, so it is drawn
		// behind the other children, with the two arguments as its width and height.
		View backLogo = findViewById(R.id.backLogo);
		if (backLogo != null) {
			ViewGroup rootfLayout = findViewById(R.id.rootFLayout);
			if (rootfLayout != null) {
				rootfLayout.removeView(backLogo);
			}

			backLogo.setLayoutParams(new FrameLayout.LayoutParams(alignTop, alignBottom));

			ViewGroup contentLayout = findViewById(R.id.contentlayout);
			if (contentLayout != null) {
				contentLayout.addView(backLogo, 0);
			}
		}
	}

	@Override
	protected void moveUp(int layoutHeight, int pos) {
		// Both arguments are ignored.
		scrollUp();
	}

	@Override
	protected void checkAndStartLogin() {
		checkAndStartLoginMember(false);
	}

	@Override
	protected void setStatusBarColor() {
		setStatusBarBackground(ContextCompat.getColor(this, R.color.loginBack));	
	}

	/**
	 * isForce only reaches the ONE＠PAS login JSON and is true only on a retry from the
	 * confirmation dialog. An empty member number or password returns with no message.
	 */
	private void checkAndStartLoginMember(boolean isForce) {
		String memberNo = null;
		String password = null;

		if (MailAddressET_ != null) {
			memberNo = MailAddressET_.getText().toString();
		}
		if (StringUtils.isEmpty(memberNo)) {
			return;
		}

		if (PasswordET_ != null) {
			password = PasswordET_.getText().toString();
		}
		if (StringUtils.isEmpty(password)) {
			return;
		}

		// キーボードを閉じる
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Both fields are non-null here, because their texts were read as non-empty above.
			inputMethodManager.hideSoftInputFromWindow(MailAddressET_.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(PasswordET_.getWindowToken(), 0);
		}

		if (!Common.isConnected(this)) {
			// Each mode uses its own alert code for the no-connection case.
			showAlertDialog((MySociety.isOnepas()) ? 14 : 2);
			return;
		}

		// ONE＠PASの場合の動作
		if (MySociety.isOnepas()) {
			// This path skips buildAuthJson, getAuthUrl and mLoginTask.
			sendOnePasLogin(memberNo, password, isForce);
			return;
		}

		String jsonStr = buildAuthJson(memberNo, password);
		String url = getAuthUrl();
		if (StringUtils.isEmpty(url)) {
			return;
		}

		if (mLoginTask != null && mLoginTask.isRunning()) {
			return;
		}

		mLoginTask = new HttpAsync(new HttpAsyncCallback<String>() {
			@Override
			public void onComplete(HttpResult<String> result, int requestCode) {
				dismissProgressDialog();
				postLogin(result);
			}

			@Override
			public void onCancelled(HttpResult<String> result, int requestCode) {
				dismissProgressDialog();
			}
		});

		MyScheduleApplication app = (MyScheduleApplication) getApplication();

		// Request code 2; the progress dialog is shown only when requestPost returns 0.
		int result = mLoginTask.requestPost(2, url, jsonStr, app.executor, app.mainHandler);
		if (result == 0) {
			showProgressDialog(null, getString(R.string.co_communicating));
		}
	}

	private void sendOnePasLogin(String memberNo, String password, boolean isForce) {
		// mIsRunning is set before the job is queued and cleared only in postUpdateMemberInfo.
		if (mIsRunning) {
			return;
		}

		String postData = OnePasServer.buildLoginJson(memberNo, password, OnePasCommon.getUUID(this), isForce);
		if (postData == null) {
			return;
		}

		final String url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_loginUrl));
		final MyScheduleApplication myApp = (MyScheduleApplication) getApplication();
		mIsRunning = true;

		showProgressDialog(null, getString(R.string.co_communicating));

		myApp.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread; the result is posted to mainHandler so that dialogs
				// and navigation run on the main thread.
				final OnePasCommon.MemberInfoDownResult result = OnePasCommon.downloadMemberInfo(getApplicationContext(), url, postData, null);

				myApp.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						postUpdateMemberInfo(result);
					}
				});
			}
		});
	}

	// 会員データダウンロード、アップロードの後処理　	
	private void postUpdateMemberInfo(OnePasCommon.MemberInfoDownResult result) {
		// The dialog is dismissed and the flag cleared before the cancel check, so both happen
		// even after destruction.
		dismissProgressDialog();
		mIsRunning = false;

		if (mIsUpdateCancel) {
			return;
		}

		switch (result.mResult) {
			// The -14, -11 and 0 codes are all handled as success: credentials are saved and the
			// screen moves on.
			case -14:
			case -11:
			case 0:
			{
				saveIdAndPassword();
				jumpOrstartEventList();
			}
			break;

			case 10:		//複数端末利用中
			{
				// Uses request code 8, so a positive click calls checkAndStartLoginMember(true) to
				// log in again with force.
				OnePasCommon.showForceLoginConfirmDialog(getSupportFragmentManager(), 
					result.mErrorTitle, OnePasCommon.getErrMessage(result.mException), REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1);
			}
			break;

			case -13:	//通知画像のダウンロード失敗
			{
				// With REQUEST_IMAGE_DOWN_ERROR, closing this alert triggers onDismiss, which
				// continues to the event list, so the image failure does not block login.
				showAlertDialog(
					result.mErrorTitle, 
					OnePasCommon.getErrMessage(result.mException),
					REQUEST_IMAGE_DOWN_ERROR
				);
			}
			break;

			default:
			{
				// The alert has no request code, so the user stays on the login screen.
				showAlertDialog(
					result.mErrorTitle, 
					OnePasCommon.getErrMessage(result.mException)
				);
			}
			break;
		}
	}

	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
		// 何もせずダイアログを閉じる
	}

	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
		// 再度ログイン処理
		if (requestCode == REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1) {
			checkAndStartLoginMember(true);
		}
	}

	@Override
	public void onDialogPositiveClick(int requestCode) {
		// 触らない
	}

	@Override
	public void onDismiss(int requestCode) {
		// Only the image-download alert moves on when it is dismissed; other dismissals do
		// nothing.
		if(requestCode == REQUEST_IMAGE_DOWN_ERROR){
			//画像ダウンロード失敗ダイアログの消去時処理
			jumpOrstartEventList();
		}
	}
}
