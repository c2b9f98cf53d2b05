/*
 * Sets up the shared password check screen for text download, using name card status slot 3
 * throughout. launchPWCheck starts it with a request code attached to the intent. The overrides
 * supply the header and offline texts and choose the start page. They also record login or
 * agreement after successful authentication and log out on close.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

public class TextDLPWCheckActivity extends NameCardPWCheckActivity {

    public static void launchPWCheck(Context context, ActivityResultLauncher<Intent> launcher, int requestCode) {
        // Does nothing when either the context or the launcher is null.
        if (context != null && launcher != null) {
            Intent i = new Intent(context, TextDLPWCheckActivity.class);
            i = AuthenticateNCARContract.addRequestCode(i, requestCode);
            launcher.launch(i);
        }
    }

    @Override
    protected CharSequence getHeaderTitle() {
        return getText(ResourceConverter.convertId(R.string.ja_textDlAuthentication));
    }

    @Override
    protected CharSequence getNoConnectionText() {
        return getText(ResourceConverter.convertId(R.string.ja_textDlNoConnection));
    }

    @Override
    protected void setAuthOk(String requestCode) {
        // Acts only on a non-empty request code: status 1 logs in with the code as id, status 2
        // turns agreement on, and any other status changes nothing.
        if (!StringUtils.isEmpty(requestCode)) {
            Context context = getApplicationContext();

            // 認証成功時のステータス取得
            int status = NameCardStatus.getStatus(context, 3);
            switch (status) {
            case 1:
                NameCardStatus.login(context, 3, requestCode);
                break;

            case 2:
                NameCardStatus.setAgreementOn(context, 3);
                break;
            }
        }
    }

    @Override
    protected String getStartUrl(String requestCode) {
        // V2 events take their URL from getStartV2Url; otherwise the page is built on the luncheon
        // URL from system settings.
        if (NameCardServer.isV2Event(this)) {
            return getStartV2Url(this, requestCode, 3, null);
        } else {
            Context context = getApplicationContext();

            // システム設定からURL取得
            String url = SysSettei.getLuncheonUrl(context);
            if (StringUtils.isEmpty(url)){
                return "";
            }

            // With a request code the page is 1_text.php. Without one, status 1 gives
            // textlogin.php with no id, and status 2 gives it with the stored login id. Any other
            // status, or a missing base URL, gives an empty string.
            if(!StringUtils.isEmpty(requestCode)){ // 認証成功時
                return appendQueryToUrl(url + "1_text.php", requestCode, true);
            }

            int status = NameCardStatus.getStatus(context, 3);

            switch (status){
            case 1:
                return appendQueryToUrl(url + "textlogin.php",
                        null, false);
            case 2:
                requestCode = NameCardStatus.getLoginId(this, 3);
                return appendQueryToUrl(url + "textlogin.php", requestCode, false);
            default: // ステータス1/2以外は無し
                return "";
            }
        }
    }

    @Override
    protected void onAppClose() {
        // Closing the app logs slot 3 out.
        NameCardStatus.logout(this, 3);
    }
}
