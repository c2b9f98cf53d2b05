/*
 * On start, after the application flags that its UI had been hidden, this activity runs two
 * checks. It asks Play Core whether an update is available, at most once a day, and offers a
 * dialog that opens the store page. It also asks the server whether the logged-in account still
 * exists, and shows a notice that logs out when dismissed. The flag is then cleared so the checks
 * wait until it is set again. onDestroy cancels the pending request and closes the update dialog,
 * and showDialog gives subclasses a single replaceable OK dialog.
 */
package jp.co.prineza.myschedule.model;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.fragment.ContainerSettingListFragment;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.LocaleUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;

import org.json.JSONObject;

/**
 * Base for activities; subclasses override isAppVerUpCheckActivity to opt out of the update check
 * only.
 */
public class AppVerCheckBaseActivity extends FragmentActivity
{
    /**
     * Pending account-status request, held so onDestroy can cancel it.
     */
    private HttpAsync mTask;

    /**
     * Passed back into showUpdateAvailableDialog on each call and dismissed in onDestroy.
     */
    private AlertDialog mUpdateAvailableDialog = null;
    private AlertDialog mAccountRemovedDialog  = null;

    @Override
    protected void onStart()
    {
        super.onStart();
        MyResources.setActivity( this );

        // Evaluating this stamps today's check time when it returns true, so the one-day window
        // restarts even if Play reports no update or the query fails.
        if ( shouldCheckAppVerUp() )
        {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create( getApplicationContext() );
            Task <AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener( new OnSuccessListener< AppUpdateInfo >()
            {
                @Override
                public void onSuccess( AppUpdateInfo appUpdateInfo )
                {
                    // Only UPDATE_AVAILABLE shows the dialog; any other availability state is
                    // ignored.
                    if ( appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE )
                        showUpdateConfirmDialog( appUpdateInfo.packageName() );
                }
            } );
        }

        if ( shouldGetAccountStatus() )
        {
            // Without a connection the status check is skipped for this start and not retried.
            if ( Common.isConnected( this ) )
                getAccountStatus();
        }

        MyScheduleApplication application  = ( MyScheduleApplication )getApplication();
        // Must stay after both checks, which read this flag; clearing it earlier would disable
        // them.
        application.mHasUIHidden = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if ( mTask != null )
        {
            mTask.cancel();
            mTask = null;
        }

        if ( mUpdateAvailableDialog != null )
        {
            AlertDialogUtils.dismissAlertDialog( mUpdateAvailableDialog );
            mUpdateAvailableDialog = null;
        }
    }

    private @MainThread void showUpdateConfirmDialog( final String applicationId )
    {
        // The Play callback can arrive after the activity began finishing, and a dialog must not
        // be shown then.
        if ( isFinishing() )
            return;

        // The first listener closes the dialog and opens the store page, the second only closes
        // it.
        mUpdateAvailableDialog = AlertDialogUtils.showUpdateAvailableDialog( this, mUpdateAvailableDialog, new View.OnClickListener()
        {
            @Override
            public @MainThread void onClick( View v )
            {
                AlertDialogUtils.dismissAlertDialog( mUpdateAvailableDialog );
                showMyAppGooglePlay( applicationId );
            }
        }, new View.OnClickListener()
        {
            @Override
            public @MainThread void onClick( View v )
            {
                AlertDialogUtils.dismissAlertDialog( mUpdateAvailableDialog );
            }
        }, null );
    }

    private @MainThread void showMyAppGooglePlay( String applicationId )
    {
        UiUtils.showMyAppInGooglePlay( this, applicationId );
    }

    private boolean shouldCheckAppVerUp()
    {
        MyScheduleApplication application  = ( MyScheduleApplication )getApplication();
        // The date-stamping test comes last, so with short-circuit evaluation the stamp is written
        // only when the other two conditions hold.
        return application.mHasUIHidden && isAppVerUpCheckActivity() && shouldShowUpdateConfirmDialog();
    }

    /**
     * Returns true when at least one day has passed since the stored check time. An empty stored
     * value counts as time zero, so the first check always shows. A value that fails to parse
     * returns false without rewriting it, so the check stays off while that value remains.
     * Example: stored 10:00, now 09:59 next day gives 23h59m, false; at 10:00 it is exactly one
     * day, true.
     */
    private boolean shouldShowUpdateConfirmDialog()
    {
        long now = Calendar.getInstance().getTimeInMillis();
        long checkBaseSpan = TimeUnit.DAYS.toMillis( 1 );
        String lastCheckDateString = PreferencesUtils.getLastAppVerUpCheckDate( this );
        long lastCheckDateTime = 0;
        if ( !lastCheckDateString.isEmpty() )
        {
            final String dateTimeFormat = "yyyyMMddHHmmss";
            Calendar calendar = CalendarUtils.stringToCalenar( lastCheckDateString, dateTimeFormat );
            if ( calendar == null )
                return false;
            lastCheckDateTime = calendar.getTimeInMillis();
        }

        boolean shouldShow = ( lastCheckDateTime + checkBaseSpan <= now );
        if ( lastCheckDateTime + checkBaseSpan <= now )
            setUpdateConfirmShownDate();
        return shouldShow;
    }

    /**
     * Uses the same pattern that shouldShowUpdateConfirmDialog parses, so the stored value reads
     * back.
     */
    private void setUpdateConfirmShownDate()
    {
        final String dateTimeFormat = "yyyyMMddHHmmss";
        String nowString = CalendarUtils.getNowDate( dateTimeFormat );
        PreferencesUtils.setLastAppVerUpCheckDate( this, nowString );
    }

    private boolean shouldGetAccountStatus()
    {
        String userId = SysLogin.getUserId( this );
        MyScheduleApplication application  = ( MyScheduleApplication )getApplication();
        // An empty user id or "0" means no logged-in user.
        return ( application.mHasUIHidden && !StringUtils.isEmpty( userId ) && !"0".equals( userId ) );
    }

    private void getAccountStatus()
    {
        String userId = SysLogin.getUserId( this );
        if ( StringUtils.isEmpty( userId ) || "0".equals( userId ) )
            return;

        // A null request body means nothing is sent.
        JSONObject json = JSONUtils.buildSendGetDropAcctount( userId, LocaleUtils.getLanguage() );
        if ( json == null )
            return;

        // Form body with one field carrying the JSON text.
        String send = "JSON_smart_get_user=" + json.toString();
        String url = getString( R.string.co_getUserUrl );

        mTask = new HttpAsync( new HttpAsyncCallback< String >()
        {
            @MainThread
            @Override
            public void onComplete( HttpResult< String > result, int tag )
            {
                onPostGetAcctountStatus( result );
            }

            @MainThread
            @Override
            public void onCancelled( HttpResult< String > result, int tag )
            {
            }
        } );

        MyScheduleApplication application  = ( MyScheduleApplication )getApplication();
        // Tag 2 comes back to the callbacks, which ignore it. The executor and main handler come
        // from the application.
        mTask.requestPost( 2, url, send, application.executor, application.mainHandler );
    }

    private @UiThread void onPostGetAcctountStatus( HttpResult< String > result )
    {
        // A null or empty reply is dropped silently, with no dialog and no logout.
        if ( result == null || StringUtils.isEmpty( result.mData ) )
            return;

        IdNameNumberDto accountResult = JSONUtils.getGetAccountResult( result.mData );
        // Removed means id 0 with number other than 1. Example: id 0, number 0 shows the notice;
        // id 0, number 1 does nothing.
        if ( accountResult != null &&
                accountResult.getId() == 0 && accountResult.getNumber() != 1 )
        {
            mAccountRemovedDialog = Common.showAlertDialog( this, "", getString( R.string.co_accountRemoved ) );
            // Logout runs however the dialog is dismissed, not only by its button.
            mAccountRemovedDialog.setOnDismissListener( dialog -> logout() );
        }
    }

    private void logout()
    {
        ContainerSettingListFragment.logout( this );
    }

    protected boolean isAppVerUpCheckActivity()
    {
        return true;
    }

    private AlertDialog mDialodg = null;

    /**
     * Dismisses a visible earlier dialog first, so at most one is on screen. A null title becomes
     * empty and OK just dismisses.
     */
    void showDialog( CharSequence title, CharSequence message )
    {
        if ( mDialodg != null && mDialodg.isShowing() )
            mDialodg.dismiss();

        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder( this );

        adb.setTitle( title != null ? title : "" );
        adb.setMessage( message );
        adb.setPositiveButton( getText( R.string.co_ok ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if ( mDialodg != null && mDialodg.isShowing() )
                    mDialodg.dismiss();
            }
        } );

        mDialodg = adb.create();

        mDialodg.show();
    }
}
