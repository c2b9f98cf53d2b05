/*
 * Sends a scanned QR string to a server and shows either a success layout or an error layout with
 * the outcome. onCreate wires the views and header; on a fresh start it calls sendCode with the
 * code from the intent, while on recreation it restores both message texts and the success flag
 * saved by onSaveInstanceState, so the request is not repeated. sendCode issues a GET through
 * HttpAsync with the code as a query parameter, and postSentCode maps the response to messages and
 * then to toggleVisibility. mTask ties these together: onDestroy cancels and clears it, and
 * postSentCode ignores any result once it is null.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.net.SocketTimeoutException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

/**
 * QRコード読み込み後にサーバーと通信して結果を表示するActivity
 */

public class OnePasQRReadResultActivity extends ContainerBaseActivity {
    private static final String INTENT_CODE = "intentCode";
    private static final String CC_MESSAGE = "message";
    private static final String CC_ERROR_MESSAGE = "errorMessage";
    private static final String CC_IS_SUCCESS = "isSuccess";

    // サーバーとの通信中に画面を抜けた場合、これを破棄する
    protected HttpAsync mTask = null;

    private ConstraintLayout mErrorCL;
    private LinearLayout mSuccessLL;
    private TextView mMessageTV;
    private TextView mErrorMessageTV;
    private Button mRescanBtn;

    /**
     * Records which of the two layouts is currently shown; it is saved and restored across
     * recreation together with both message texts.
     */
    private boolean mIsSuccess;

    /**
     * インテントを生成する。
     * @param context Context
     * @param qrCode 結果の文字列
     * @return Intent
     */
    public static Intent createIntent(final Context context, final String qrCode) {
        if (StringUtils.isEmpty(qrCode)) {
            return null;
        }

        Intent intent = new Intent(context, OnePasQRReadResultActivity.class);
        intent.putExtra(INTENT_CODE, qrCode);

        return intent;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onepas_qrread_result3_view);

        // ステータスバーの色変更
        int headerColor = ContextCompat.getColor(this, R.color.containerTheme);
        setStatusBarBackground(headerColor);

        // 部品設定
        mSuccessLL = findViewById(R.id.successLayout);
        mErrorCL = findViewById(R.id.errorLayout);
        mMessageTV = findViewById(R.id.messageTV);
        mRescanBtn = findViewById(R.id.rescanBtn);
        mErrorMessageTV = findViewById(R.id.errorMessageTV);
        if (mRescanBtn != null) {
            // Finishing here keeps this result screen from staying underneath the new reader.
            mRescanBtn.setOnClickListener(v -> {
                startActivity(OnePasQRCodeReaderActivity.createOnePasIntent(v.getContext()));
                finish();
            });
        }

        setHeader();

        // Only a fresh start sends the code; a recreated activity rebuilds its display from the
        // saved state instead of contacting the server again.
        if (savedInstanceState == null) {
            String code = getIntent().getStringExtra(INTENT_CODE);
            sendCode(code);
        } else {
            if (mMessageTV != null) {
                mMessageTV.setText(savedInstanceState.getString(CC_MESSAGE));
            }
            if (mErrorMessageTV != null) {
                mErrorMessageTV.setText(savedInstanceState.getString(CC_ERROR_MESSAGE));
            }
            mIsSuccess = savedInstanceState.getBoolean(CC_IS_SUCCESS);
            toggleVisibility(mIsSuccess);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(CC_MESSAGE, mMessageTV != null ? mMessageTV.getText().toString() : "");
        outState.putString(CC_ERROR_MESSAGE, mErrorMessageTV != null ? mErrorMessageTV.getText().toString() : "");
        outState.putBoolean(CC_IS_SUCCESS, mIsSuccess);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void sendCode(final String code) {
        // When offline, the error layout is shown at once and no task is created, so mTask stays
        // null.
        if (!Common.isConnected(this)) {
            if (mErrorMessageTV != null) {
                mErrorMessageTV.setText(R.string.co_noConnectNetwork);
            }
            toggleVisibility(false);
            return;
        }

        // 送信先URLを取得する
        String hostUrl = getString(R.string.op_tmpqrDestinationUrl);
        // With an empty destination string nothing is sent, no progress dialog appears, and both
        // layouts keep the visibility set in the XML.
        if (!StringUtils.isEmpty(hostUrl)) {
            mTask = new HttpAsync(new HttpAsyncCallback<String>() {

                @Override
                public void onCancelled(final HttpResult<String> result, final int requestCode) {
                    dismissProgressDialog();
                }

                @Override
                public void onComplete(final HttpResult<String> result, final int requestCode) {
                    dismissProgressDialog();
                    postSentCode(result);
                }
            });

            // 送信する (the scanned code goes in the "code" query parameter)
            MyScheduleApplication app = (MyScheduleApplication) getApplication();
            // appendQueryParameter percent-encodes the value, so the code "A B&C" becomes
            // "code=A%20B%26C", added to whatever query the configured URL already carries.
            String url = Uri.parse(hostUrl).buildUpon().appendQueryParameter("code", code).build().toString();
            int requestCode = mTask.requestGet(url, app.executor, app.mainHandler);
            // Only a return value of 0 shows the progress dialog; the callbacks dismiss it on
            // completion or cancellation.
            if (0 == requestCode) {
                showProgressDialog(null, getString(R.string.co_communicating));
            }
        }
    }

    /**
     * 通信結果を受け取る
     * @param result HttpResult
     */
    protected void postSentCode(final HttpResult<String> result) {

        // onDestroy sets mTask to null, so a completion that is delivered after the screen has
        // been destroyed is dropped here.
        if (mTask == null) {
            // 画面抜けしているので無視する
            return;
        }

        // Checks run in order: a null result shows the server error, an exception shows the
        // timeout text or OnePasCommon's message, and data of "NG" shows "NG"; any other non-empty
        // data is a success. Empty data with no exception, or a missing TextView, leaves the error
        // layout shown without new text.
        mIsSuccess = false;
        if (mMessageTV != null && mErrorMessageTV != null) {
            if (result == null) {
                mErrorMessageTV.setText(R.string.co_serverResponseError);
            } else if (result.mException != null) {
                if (result.mException instanceof SocketTimeoutException) {
                    mErrorMessageTV.setText(R.string.co_timeoutConnect);
                } else {
                    mErrorMessageTV.setText(OnePasCommon.getErrMessage(result.mException));
                }
            } else if (!StringUtils.isEmpty(result.mData)) {
                // 「NG」以外の応答は成功とする
                if (!"NG".equals(result.mData)) {
                    mMessageTV.setText(R.string.op_acceptedEntryExit);
                    mIsSuccess = true;
                } else {
                    mErrorMessageTV.setText(result.mData);
                }
            }
        }

        toggleVisibility(mIsSuccess);
    }


    /**
     * ヘッダーを設定する
     */
    protected void setHeader() {
        // left
        Button buttonLeft = findViewById(R.id.headerLeftButton);
        if (buttonLeft != null) {
            buttonLeft.setText(R.string.op_close);
            buttonLeft.setOnClickListener(v -> {
                finish();
            });
        }

         // title
        TextView textView;
        textView = findViewById(R.id.headertitle);
        if (textView != null) {
            textView.setText(R.string.op_QRScanner);
        }

        // right
        View imageView = findViewById(R.id.headerrighticon);
        if (imageView != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the title stays where the
            // layout places it.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 成功と失敗のレイアウトの切り替え
     * @param isSuccess true: 成功レイアウト表示
     */
    private void toggleVisibility(final boolean isSuccess) {
        if (mSuccessLL != null) {
            // The two layouts are always set opposite to each other, so exactly one of them is
            // visible whenever both views exist.
            mSuccessLL.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
        }
        if (mErrorCL != null) {
            mErrorCL.setVisibility(isSuccess ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
