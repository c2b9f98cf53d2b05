/*
 * Passes the caller's Intent through unchanged as the launch intent, and turns the returned result
 * code plus an int "requestCode" extra into a NameCardAuthResultDto. A caller tags its launch
 * intent with addRequestCode, and the launched screen returns createResultIntent with the same
 * code, so parseResult can tell which request the result belongs to. A missing intent or a missing
 * extra yields the NO_REQUEST sentinel instead.
 */
package jp.co.prineza.myschedule.namecard;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * 名刺認証結果取得用コントラクト
 */
public class AuthenticateNCARContract extends ActivityResultContract<Intent, AuthenticateNCARContract.NameCardAuthResultDto> {

    /**
     * Sentinel that getRequestCode returns when there is no intent or no extra, so it must not be
     * used as a real request code.
     */
    private static final int NO_REQUEST = Integer.MAX_VALUE;
    static final private String REQUEST_CODE = "requestCode";

    @Override
    public Intent createIntent(Context context, Intent input) {
        // The context is not used, so the caller must build the full target intent before
        // launching.
        return input;
    }

    @Override
    public NameCardAuthResultDto parseResult(int resultCode, Intent intent) {
        // For example, RESULT_OK with an extra of 5 gives a DTO holding resultCode -1 and
        // requestCode 5, while a null intent gives requestCode Integer.MAX_VALUE.
        return new NameCardAuthResultDto(resultCode, getRequestCode(intent));
    }

    /**
     * 名刺認証読み出しパラメータDTOクラス
     */
    static public class NameCardAuthResultDto {
        /**
         * 結果コード
         */
        int mResultCode;

        /**
         * リクエストコード
         */
        int mRequestCode;

        /**
         * コンストラクタ
         *
         * @param resultCode 結果コード
         * @param requestCode リクエストコード
         */
        public NameCardAuthResultDto(int resultCode, int requestCode) {
            this.mResultCode = resultCode;
            this.mRequestCode = requestCode;
        }

        /**
         * 結果コード取得
         *
         * @return 結果コード
         */
        public int getResultCode() {
            return mResultCode;
        }

        /**
         * リクエストコード取得
         *
         * @return リクエストコード
         */
        public int getRequestCode() {
            return mRequestCode;
        }
    }

    /**
     * リクエストコードを付加
     *
     * @param intent インテント
     * @param requestCode リクエストコード
     * @return リクエストコード付加済みインテント
     */
    public static Intent addRequestCode(Intent intent, int requestCode) {
        // Intent.putExtra changes the given intent and returns that same instance, so the caller's
        // intent is modified rather than copied.
        return intent.putExtra(REQUEST_CODE, requestCode);
    }

    /**
     * 結果戻しインテント作成
     *
     * @param requestCode リクエストコード
     * @return 戻しインテント
     */
    public static Intent createResultIntent(int requestCode) {
        return addRequestCode(new Intent(), requestCode);
    }

    public static int getRequestCode(Intent intent) {
        // Null-safe: both a null intent and an absent key fall back to NO_REQUEST.
        return intent != null ? intent.getIntExtra(REQUEST_CODE, NO_REQUEST) : NO_REQUEST;
    }
}
