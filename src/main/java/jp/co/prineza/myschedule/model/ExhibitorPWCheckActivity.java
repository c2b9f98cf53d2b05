/*
 * A password check screen built on NameCardPWCheckActivity. It fills in that class's hooks for the
 * header title, the no-connection text, the start URL, the successful-auth update and app close.
 * Every NameCardStatus call and the start-URL call pass the same fixed value 9.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

/**
 * 企業用パスワード確認 Activity
 */
public class ExhibitorPWCheckActivity extends NameCardPWCheckActivity {

    /**
     * requestCode を付けてパスワード確認画面を起動する
     * @param context
     * @param launcher
     * @param requestCode
     */
    public static void launchPWCheck(Context context, ActivityResultLauncher<Intent> launcher, int requestCode){
        // A null context or launcher makes this a no-op; otherwise the request code is attached to
        // the intent before launch.
        if(null == context || null == launcher){
            return;
        }
        Intent intent = new Intent(context, ExhibitorPWCheckActivity.class);
        intent = AuthenticateNCARContract.addRequestCode(intent, requestCode);
        launcher.launch(intent);
    }

    /**
     * ヘッダータイトル取得
     */
    @Override
    protected CharSequence getHeaderTitle() {
        // The resource id is passed through ResourceConverter.convertId before the text is looked
        // up.
        return getText(ResourceConverter.convertId(R.string.ja_authentication));
    }

    /**
     * インターネット無接続時の表示テキスト
     */
    @Override
    protected CharSequence getNoConnectionText() {
        return getText(ResourceConverter.convertId(R.string.ja_noConnectInternet));
    }

    /**
     * 認証OK時のステータス更新
     * @param cardId カードID
     */
    @Override
    protected void setAuthOk(String cardId) {
        // An empty card id changes nothing. Status 1 logs in with the card id, status 2 turns
        // agreement on, and any other status is left as is.
        if(StringUtils.isEmpty(cardId)){
            return;
        }
        int status = NameCardStatus.getStatus(this, 9);
        switch(status){
            case 1:
                NameCardStatus.login(this, 9, cardId);
                break;
            case 2:
                NameCardStatus.setAgreementOn(this, 9);
                break;
            default:
                // nop
                break;
        }
    }

    /**
     * 開始URL取得
     * @param userId ユーザID
     * @return 開始URL
     */
    @Override
    protected String getStartUrl(String userId){
        return getStartV2Url(this, userId, 9, null);
    }

    /**
     * アプリ終了時に実行
     */
    @Override
    protected void onAppClose() {
        // Logs out the same value 9 that setAuthOk updates.
        NameCardStatus.logout(this, 9);
    }
}
