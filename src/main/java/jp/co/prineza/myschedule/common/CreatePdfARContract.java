package jp.co.prineza.myschedule.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * PDF保存先指定用コントラクト
 * Launched with the proposed file name; the system picker (ACTION_CREATE_DOCUMENT) returns the
 * document Uri to save to, or null when cancelled.
 */
public class CreatePdfARContract extends ActivityResultContract<String, Uri> {

    @Override
    public Intent createIntent(Context context, String fileName) {
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_TITLE, fileName);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getData();
    }
}
