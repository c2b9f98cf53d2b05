/*
 * Screen for paid seminar authentication, built on the name card password check activity. It is
 * started with comma-separated item codes, which are kept in mItemCds. Its start URL comes from
 * CoreRMSServer for non-V2 events, or from the inherited V2 builder otherwise. When the page
 * reaches the auth-OK scheme, the login id taken from the URL host is recorded in name card status
 * slot 7, and a dialog is shown if the screen is in the foreground. Confirming or dismissing that
 * dialog finishes the screen with RESULT_NO_PURCHASE, and closing the app logs slot 7 out.
 */
package jp.co.prineza.myschedule.paidseminar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

public class PaidSeminarPWCheckActivity extends NameCardPWCheckActivity
        implements AlertDialogFragment.AlertDialogListener {

    // キー
    private static final String KEY_ITEMCDS = "itemCds";

    // 結果
    public static final int RESULT_NO_PURCHASE = RESULT_FIRST_USER + 1;

    // 商品コード
    private String mItemCds = null;

    // 画面遷移状態
    private boolean mIsResumeState = false;

    /**
     * 有料セミナー認証パスワードチェック画面呼出用Intent
     *
     * @param context     画面Context
     * @param launcher    結果取得用のインスタンス
     * @param itemCds     商品コード
     * @param requestCode リクエストコード
     */
    public static void launchPWCheck(Context context,
                                     ActivityResultLauncher<Intent> launcher,
                                     String itemCds, int requestCode) {
        // Invalid input is dropped silently, so the launcher callback never fires in that case.
        if (context == null || launcher == null || StringUtils.isEmpty(itemCds)) {
            return;
        }

        Intent intent = new Intent(context, PaidSeminarPWCheckActivity.class);
        intent.putExtra(KEY_ITEMCDS, itemCds);

        // 戻り値処理用のリクエストコードを付加
        intent = AuthenticateNCARContract.addRequestCode(intent, requestCode);

        launcher.launch(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // mItemCds is assigned before super.onCreate, so it is already set for any overridden
        // hook, such as getStartUrl, that the base class calls while it is created.
        mItemCds = intent.getStringExtra(KEY_ITEMCDS);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsResumeState is true only between onResume and onPause; showAlertDialog depends on it.
        mIsResumeState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumeState = false;
    }

    @Override
    public void onDialogPositiveClick(int requestId) {
        // Both confirming and dismissing the dialog end with the same result code, which is
        // RESULT_FIRST_USER + 1 = 2, whatever the requestId.
        finishNoPurchase();
    }

    @Override
    public void onDismiss(int requestId) {
        finishNoPurchase();
    }

    @NonNull
    @Override
    protected CharSequence getHeaderTitle() {
        return getText(ResourceConverter.convertId(R.string.ja_authentication));
    }

    @Override
    protected CharSequence getNoConnectionText() {
        return getText(ResourceConverter.convertId(R.string.ja_noConnectInternet));
    }

    @Override
    protected boolean onAuthOKScheme(String url) {
        // For a callback URL whose first path segment is "1", nothing is stored and false is
        // returned; otherwise the URL host is used as the login id.
        Uri uri = Uri.parse(url);

        // パスの先頭が「1」の場合は、認証処理を行わない
        List<String> jyucyukodes = uri.getPathSegments();
        if (jyucyukodes != null && jyucyukodes.size() >= 1 && "1".equals(jyucyukodes.get(0))) {
            return false;
        }

        setAuthOk(uri.getHost());
        // If the screen is paused when authentication succeeds, the status is still recorded but
        // no dialog appears, so the screen does not finish here.
        showAlertDialog();
        return true;
    }

    @Override
    protected void setAuthOk(String loginId) {
        // An empty login id leaves the status untouched. Status 1 logs in with the id, status 2
        // only sets the agreement flag, and any other status is ignored.
        if (StringUtils.isEmpty(loginId)) {
            return;
        }
        int status = NameCardStatus.getStatus(this, 7);

        switch (status) {
            case 1:
                // 未ログイン状態の場合
                NameCardStatus.login(this, 7, loginId);

                break;
            case 2:
                // ログイン済の状態で、再度パスワードを入力するとき
                NameCardStatus.setAgreementOn(this, 7);
                break;
            default:
                // 使用できないステータスの場合は、何もしない
                break;
        }
    }

    @NonNull
    @Override
    protected String getStartUrl(String userValue) {
        // On the non-V2 path userValue is not used, and missing item codes give an empty start
        // URL.
        if (!NameCardServer.isV2Event(this)) {
            return !StringUtils.isEmpty(mItemCds) ?
                    CoreRMSServer.getPaidSeminarAuthUrl(this, mItemCds) : "";
        }
        return getStartV2Url(this, userValue, 7,
                mItemCds);
    }

    /**
     * 購入がない場合の終了メソッド
     */
    private void finishNoPurchase() {
        setResult(RESULT_NO_PURCHASE);
        finish();
    }

    /**
     * ダイアログを表示する
     */
    private void showAlertDialog() {
        if (!mIsResumeState) {
            return;
        }
        UiUtils.showAlertDialog(this, 1);
    }

    /**
     * Clears the slot 7 login, so both the authentication URL and the payment body stop carrying a
     * login id.
     */
    @Override
    protected void onAppClose() {
        // ログイン情報クリア
        NameCardStatus.logout(this, 7);
    }
}
