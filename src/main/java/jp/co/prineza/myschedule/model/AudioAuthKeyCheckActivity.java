/*
 * Password-check screen for the audio feature, built on the name-card check flow.
 * shouldShowAutheKeyCheck allows skipping the screen when a record exists for today or a "skip"
 * record exists. launchPWCheck starts it with a request code. getStartUrl builds the event's auth
 * URL and captures today's date in mAuthYMD, which setAuthOk later stores. If getStartUrl has not
 * set that date, setAuthOk records nothing.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import jp.co.prineza.myschedule.dbaccess.TrnOnseiKeyAuth;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;

// パスワードチェック
public class AudioAuthKeyCheckActivity extends NameCardPWCheckActivity
{
    /**
     * Today's date as yyyyMMdd, set only by getStartUrl.
     */
    private String mAuthYMD;

    /**
     * Checks today's key, then the "skip" key; either record hides the screen. An empty current
     * date returns true, so the check is shown.
     */
    public static boolean shouldShowAutheKeyCheck( Context context )
    {
        final String dateFormatPattern = "yyyyMMdd";
        String today = CalendarUtils.getNowDate( dateFormatPattern );
        if ( StringUtils.isEmpty( today ) )
            return true;

        String pk = TrnOnseiKeyAuth.getPkTrnOnseiKeyAuth( context, today );
        if ( !StringUtils.isEmpty( pk ) )
            return false;

        pk = TrnOnseiKeyAuth.getPkTrnOnseiKeyAuth( context, "skip" );
        if ( !StringUtils.isEmpty( pk ) )
            return false;
        return true;
    }

    /**
     * A null context or launcher launches nothing.
     */
    public static void launchPWCheck( Context context, ActivityResultLauncher<Intent> launcher, int requestCode )
    {
        if ( context == null || launcher == null )
            return;

        Intent intent = new Intent( context, AudioAuthKeyCheckActivity.class );
        launcher.launch( AuthenticateNCARContract.addRequestCode( intent, requestCode ) );
    }

    @Override
    protected CharSequence getHeaderTitle()
    {
        return getText( ResourceConverter.convertId( R.string.ja_audioUserAuth ) );
    }

    @Override
    protected CharSequence getNoConnectionText()
    {
        return getText( ResourceConverter.convertId( R.string.ja_noConnectInternet ) );
    }

    /**
     * Skipping stores nothing here, unlike the name-card flow this overrides.
     */
    @Override
    protected void setShorokuPWOKIfSkip()
    {
        // nop.
    }

    @Override
    protected void setAuthOk( String barcode )
    {
        // Stores the same date the URL was built with.
        if ( !StringUtils.isEmpty( mAuthYMD ) )
            TrnOnseiKeyAuth.insertPkTrnOnseiKeyAuth( this, mAuthYMD );
    }

    @Override
    protected String getStartUrl( String barcode )
    {
        String eventCode = EventUtils.getEventCode( this );
        final String dateFormatPattern = "yyyyMMdd";
        // mAuthYMD is assigned only when the event code is non-empty, because of short-circuit
        // evaluation; either value missing yields an empty URL.
        if ( StringUtils.isEmpty( eventCode ) || StringUtils.isEmpty( mAuthYMD = CalendarUtils.getNowDate( dateFormatPattern ) ) )
            return "";

        String domain = "https://voice.example/api/voice-delivery";
        Uri.Builder builder = Uri.parse( domain ).buildUpon();
        // Produces base/{eventCode}/auth?date={yyyyMMdd}&lang={code}, e.g. event "E1" gives
        // .../E1/auth?date=…&lang=….
        builder.appendPath( eventCode )
                .appendPath( "auth" )
                .appendQueryParameter( "date", mAuthYMD )
                .appendQueryParameter( "lang", ResourceConverter.getLanguageCode() );
        String url = builder.build().toString();

        return url;
    }
}
