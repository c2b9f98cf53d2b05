/*
 * Routes a tapped notification to the right screen and then finishes itself, so it never stays on
 * screen. It reads the event code, the optional session language and a branch code from the
 * extras, and sends the user back to a list screen if no user id is stored. Branch codes 4–8 go
 * straight to the container or OnePAS screens, and BRANCH_NONE just finishes. Every other code,
 * including 1–3, first checks that the event is still registered and then opens the event list or
 * MainActivity. The static helpers let notification senders fill the same extras and build a back
 * stack.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.onepas.OnePasMainActivity;

public class NotificationBranchActivity extends ContainerBaseActivity {

	public static final String KEY_EVENT_CODE = "eventCode";
	public static final String KEY_PAGE_ID = "pageId";
	public static final String KEY_ACTIVITY_BRANCH = "activityBranch";

	/**
	 * Values carried under KEY_ACTIVITY_BRANCH; codes 1–3 have no case of their own in onCreate
	 * and take the default path.
	 */
	public static final int BRANCH_NONE = 0;
	public static final int BRANCH_ALERT = 1;
	public static final int BRANCH_HOME = 2;
	public static final int BRANCH_WHATSDETAIL = 3;
	public static final int BRANCH_CO_EVENT_LIST	= 4;
	public static final int BRANCH_CO_WHATSDETAIL	= 5;

	public static final int BRANCH_OP_WHATS_LIST	= 6;// Whatsnew for Notification(OnePAS)
	public static final int BRANCH_OP_MESSAGE_LIST	= 7;// Message for Notification(OnePAS)
	public static final int BRANCH_OP_WHATS_DETAIL	= 8;// WhatsnewDetail for Notification(OnePAS)

	private String mEventCode = null;

	/**
	 * MAX_VALUE means no sessionLanguage extra was given; prepareEventApp picks its call based on
	 * this.
	 */
	private int mLanguageMode = Integer.MAX_VALUE;

	public static void setCommonExtras(Intent intent, String eventCode, int activityBranch) {
		if (intent != null) {
			intent.putExtra(NotificationBranchActivity.KEY_EVENT_CODE, eventCode);
			intent.putExtra(NotificationBranchActivity.KEY_ACTIVITY_BRANCH, activityBranch);
		}
	}

	public static TaskStackBuilder createTaskStackBuilder(Context context , Intent intent) {
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		// Adds the intent together with its manifest-declared parent activities, so Back from the
		// opened screen returns through those parents.
		taskStackBuilder.addNextIntentWithParentStack(intent);
		return taskStackBuilder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// Without extras there is no event code or branch to route on.
		if (bundle == null) {
			finish();
			return;
		}
		mEventCode = bundle.getString(KEY_EVENT_CODE, "");

		mLanguageMode = bundle.getInt("sessionLanguage", Integer.MAX_VALUE);

        // This check comes before the branch switch, so a stored user id is required on every
        // path.
        if (!SysLogin.hasUserId(this)) {
        	backToLoginActivity();
    		finish();
        	return;
        }

		Intent intent = getIntent();
		// A missing branch extra counts as BRANCH_NONE and only finishes.
		int activityBranch = intent.getIntExtra(KEY_ACTIVITY_BRANCH, BRANCH_NONE);

		switch (activityBranch) {
			case BRANCH_NONE:
				// nothing to start
				finish();
				break;

			case BRANCH_CO_EVENT_LIST:
			case BRANCH_CO_WHATSDETAIL:
			case BRANCH_OP_WHATS_LIST:
			case BRANCH_OP_MESSAGE_LIST:
			case BRANCH_OP_WHATS_DETAIL:
				switch (activityBranch) {
					case BRANCH_CO_EVENT_LIST:
						backToEventListActivity(false);
						break;
					case BRANCH_CO_WHATSDETAIL:
						startCoWhatsDetailActivity(intent);
						break;
					case BRANCH_OP_WHATS_LIST:
						backToOnePasMainActivity(true);
						break;
					case BRANCH_OP_MESSAGE_LIST:
						backToOnePasMainActivity(false);
						break;
					case BRANCH_OP_WHATS_DETAIL:
						startOpWhatsDetailActivity(intent);
						break;
					default:
						break;
				}
				finish();
				break;
			default:
				// The event of the notification is no longer registered
				if (!TrnEvent.containsEventCode(this, mEventCode)) {
					// showNoEvent asks the event list screen to report that the event is gone.
					backToEventListActivity(true);
					finish();
					return;
				}

				startEventListOrMain(intent);
				finish();
				break;
		}
	}

	private void startEventListOrMain(Intent intent) {
		// Copying the incoming intent passes every notification extra, such as the session id and
		// language, on to the target.
		Intent sendIntent = new Intent(intent);
		// OnePAS builds go straight to the event list; otherwise MainActivity opens only if
		// prepareEventApp succeeds, and if it fails nothing is started, yet onCreate still
		// finishes.
		if(MySociety.isOnepas()){
			sendIntent.setClass(this, EventListActivity.class);

			PreferencesUtils.setFromNotification(NotificationBranchActivity.this, true);
			startActivity(sendIntent);
		}
		else if(prepareEventApp()){
			sendIntent.setClass(this, MainActivity.class);

			sendIntent.putExtra("noUpdate", true);
			PreferencesUtils.setFromNotification(NotificationBranchActivity.this, true);
			startActivity(sendIntent);
		}
	}

	private void startCoWhatsDetailActivity(Intent intent) {
		Intent sendIntent = new Intent(intent);
		sendIntent.setClass(this,
				ContainerWhatsNewDetailActivity.class);

		PreferencesUtils.setFromNotification(NotificationBranchActivity.this, true);
		startActivity(sendIntent);
	}

	private void startOpWhatsDetailActivity(Intent intent) {
		Intent sendIntent = new Intent(intent);
		// setFlags replaces any flags copied from the incoming intent, and the branch extra is set
		// again so OnePasMainActivity opens the detail.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sendIntent.setClass(this, OnePasMainActivity.class);
		sendIntent.putExtra(KEY_ACTIVITY_BRANCH, BRANCH_OP_WHATS_DETAIL);
		startActivity(sendIntent);
	}

	/**
	 * @return true if the event app could be prepared
	 */
	private boolean prepareEventApp(){
		// No language extra uses the two-argument call; any given mode, e.g. 0, is passed on with
		// true.
		if(mLanguageMode == Integer.MAX_VALUE){
			return EventUtils.prepareEventApp(this, mEventCode);
		}
		else{
			return EventUtils.prepareEventApp(this, mEventCode, true, mLanguageMode);
		}
	}

	private void backToLoginActivity() {
		Intent sendIntent;
		// Both targets get app_finish and showNoEvent; only the class differs.
		if(MySociety.isOnepas()){
			sendIntent = new Intent(this, OnePasMainActivity.class);
			sendIntent.putExtra("app_finish", true);
		}
		else{
			 sendIntent = new Intent(this, EventListActivity.class);
			  sendIntent.putExtra("app_finish", true);
		}
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		sendIntent.putExtra("showNoEvent", true);

		startActivity(sendIntent);
	}

	private void backToEventListActivity(boolean showNoEvent) {
		Intent sendIntent = new Intent(this,
				EventListActivity.class);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if(showNoEvent){
			sendIntent.putExtra("showNoEvent", true);
		}

		// The event list always receives BRANCH_CO_EVENT_LIST, whichever path called this.
		sendIntent.putExtra(KEY_ACTIVITY_BRANCH, BRANCH_CO_EVENT_LIST);

		PreferencesUtils.setFromNotification(NotificationBranchActivity.this, true);
		startActivity(sendIntent);
	}

	private void backToOnePasMainActivity(boolean isWhatsList) {
		Intent sendIntent = new Intent(this, OnePasMainActivity.class);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sendIntent.putExtra(KEY_ACTIVITY_BRANCH,
				isWhatsList ? BRANCH_OP_WHATS_LIST : BRANCH_OP_MESSAGE_LIST);
		startActivity(sendIntent);
	}

	@Override
	protected boolean isAppVerUpCheckActivity() {
		return false;
	}
}
