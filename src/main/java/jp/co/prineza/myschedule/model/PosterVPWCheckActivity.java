/*
 * Password-check screen for poster presentations, built on the name card check activity. Every
 * NameCardStatus call here passes 2. launchPWCheck starts the screen through an
 * ActivityResultLauncher with a request ID attached. The overrides supply the header and
 * no-connection texts, and getStartUrl picks the page to open from the event version, an optional
 * session ID and the login status. After authentication, setAuthOk records either the login or the
 * agreement, and onAppClose logs out.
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

/**
 * 認証パスワード確認クラス
 * （ポスター発表用）
 */
public class PosterVPWCheckActivity extends NameCardPWCheckActivity {

    public static void launchPWCheck(Context context, ActivityResultLauncher<Intent> launcher, int id) {
        // With a null context or launcher the method returns without launching anything.
        if (context == null || launcher == null) return;

        Intent intent = new Intent(context, PosterVPWCheckActivity.class);
        launcher.launch(AuthenticateNCARContract.addRequestCode(intent, id));
    }

    @Override
    protected CharSequence getHeaderTitle() {
        return ResourceConverter.convertStringJa(this, 9,
                R.string.ja_digitalPosterAuthentication);
    }

    @Override
    protected CharSequence getNoConnectionText() {
        // The Japanese text formats the digital poster label into the message; other locales use
        // the converted string as is.
        if (ResourceConverter.isJa()) {
            return getString(R.string.ja_digitalPosterNoConnection,
                    ResourceConverter.convertString(this, 9,
                            R.string.ja_digitalPoster));
        } else {
            return getString(ResourceConverter.convertId(R.string.ja_digitalPosterNoConnection));
        }
    }

    /**
     * ログインの情報をセッティングする
     *
     * @param loginid ログインID
     */
    @Override
    protected void setAuthOk(String loginid) {
        // An empty login ID leaves the status untouched.
        if (StringUtils.isEmpty(loginid)) return;

        Context appContext = getApplicationContext();

        // Status 1 records loginid through login; status 2 only sets the agreement flag. Any other
        // status changes nothing.
        switch (NameCardStatus.getStatus(appContext, 2)) {
            case 1:
                NameCardStatus.login(appContext, 2, loginid);
                break;

            case 2:
                //このケースは念のための処理
                //同意なしのままログイン状態設定しないために必要
                NameCardStatus.setAgreementOn(appContext, 2);
                break;
        }
    }

    /**
     * 開始するURLを決める
     *
     * @param sessionId リストの時は空、セッション詳細の時にセッションIDに該当するIDが格納される
     */
    @Override
    protected String getStartUrl(String sessionId) {
        String startUrl = "";

        // V2 events delegate entirely to getStartV2Url. Otherwise the URL is built from the
        // luncheon base URL in settings, and an empty base leaves the result empty.
        if (NameCardServer.isV2Event(this)) {
            //バージョン2の場合
            startUrl = getStartV2Url(this, sessionId, 2, null);
        } else {
            Context appContext = getApplicationContext();

            String base_url = SysSettei.getLuncheonUrl(appContext);
            if (StringUtils.isEmpty(base_url)) return startUrl;

            //セッションIDの指定がある場合はその一つだけ
            if (!StringUtils.isEmpty(sessionId)) {
                base_url += "1_poster.php";
                startUrl = appendQueryToUrl(base_url, sessionId, true);

                return startUrl;
            }

            // Without a session ID, status 1 opens posterlogin.php with no ID, and status 2 opens
            // it with the stored login ID. Any other status returns an empty string.
            switch (NameCardStatus.getStatus(appContext, 2)) {
                case 1:
                    base_url += "posterlogin.php";
                    startUrl = appendQueryToUrl(base_url, null, false);
                    break;

                case 2:
                    String nowLoginId = NameCardStatus.getLoginId(this, 2);
                    base_url += "posterlogin.php";
                    startUrl = appendQueryToUrl(base_url, nowLoginId, false);
                    break;
            }

        }
        return startUrl;
    }

    @Override
    protected void onAppClose() {
        NameCardStatus.logout(this, 2);
    }
}
