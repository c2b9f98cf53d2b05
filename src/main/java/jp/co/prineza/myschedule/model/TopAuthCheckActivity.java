/*
 * Sets up the shared password check screen for a general authentication, using name card status
 * slot 8 throughout. launchPWCheck starts it with a request code attached. The overrides pick the
 * header and offline texts and choose the start page. They also record login or agreement on
 * success and log out on close.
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

public class TopAuthCheckActivity extends NameCardPWCheckActivity {

    public static void launchPWCheck(Context context, ActivityResultLauncher<Intent> launcher, int requestCode) {
        // Does nothing when either the context or the launcher is null.
        if (context != null && launcher != null) {
            Intent i = new Intent(context, TopAuthCheckActivity.class);
            i = AuthenticateNCARContract.addRequestCode(i, requestCode);
            launcher.launch(i);
        }
    }

    @Override
    protected CharSequence getHeaderTitle() {
        return getText(ResourceConverter.convertId(R.string.ja_authentication));
    }

    @Override
    protected CharSequence getNoConnectionText() {
        return getText(ResourceConverter.convertId(R.string.ja_noConnectInternet));
    }

    @Override
    protected void setAuthOk(String requestCode) {
        // Only a non-empty code counts: status 1 logs in with it, status 2 turns agreement on, and
        // any other status changes nothing.
        if (!StringUtils.isEmpty(requestCode)) {
            // 認証成功時のステータス取得
            int status = NameCardStatus.getStatus(this, 8);
            switch (status) {
            case 1:
                NameCardStatus.login(this, 8, requestCode);
                break;

            case 2:
                NameCardStatus.setAgreementOn(this, 8);
                break;
            }
        }
    }

    @Override
    protected String getStartUrl(String requestCode) {
        String url;
        // A V2 event URL is returned as is by the final return; the other branch returns from
        // inside.
        if (NameCardServer.isV2Event(this)) {
            url = getStartV2Url(this, requestCode, 8, null);
        } else {
            // システム設定からURL取得
            url = SysSettei.getLuncheonUrl(this);
            if (StringUtils.isEmpty(url)){
                return "";
            }

            // With a request code the page is 1_any.php. Without one, status 1 gives anylogin.php
            // with no id and status 2 adds the stored login id. Any other status, or a missing
            // base URL, gives an empty string.
            if(!StringUtils.isEmpty(requestCode)){ // 認証成功時
                return appendQueryToUrl(url + "1_any.php", requestCode, true);
            }

            int status = NameCardStatus.getStatus(this, 8);
            switch (status){
            case 1:
                return appendQueryToUrl(url + "anylogin.php", null, false);
            case 2:
                requestCode = NameCardStatus.getLoginId(this, 8);
                return appendQueryToUrl(url + "anylogin.php", requestCode, false);
            default: // ステータス1/2以外は無し
                return "";
            }
        }
        return url;
    }

    @Override
    protected void onAppClose() {
        // Closing the app logs slot 8 out.
        NameCardStatus.logout(this, 8);
    }
}
