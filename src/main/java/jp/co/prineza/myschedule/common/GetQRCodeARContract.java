package jp.co.prineza.myschedule.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * QRコード読み取り結果取得用コントラクト
 * The QR reader intent is launched as given; the scanned text comes back in the result intent
 * made by createQRCodeIntent. A cancelled scan gives null.
 */
public class GetQRCodeARContract extends ActivityResultContract<Intent, String> {

    /** 読み取り結果のキー */
    static final private String QR_CODE = "qrcode";

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra(QR_CODE);
    }

    /**
     * 読み取り結果の戻しインテント作成
     *
     * @param qrcode 読み取ったQRコードの文字列
     * @return 戻しインテント
     */
    public static Intent createQRCodeIntent(String qrcode) {
        return new Intent().putExtra(QR_CODE, qrcode);
    }
}
