/*
 * Shows the message list web page and handles its links and footer. createMessageListIntent builds
 * the list URL with the logged-in user id appended, and this activity is started with it. Inside
 * the page, app-detail links open OnePasMessageNewDetailActivity with the scheme swapped to https,
 * and the footer image button opens a new-message screen. After each page load, the footer is
 * shown only when online, and the page body gets a bottom margin so its end is not hidden under
 * the footer.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

/**
 * メッセージ一覧のアクティビティです。
 */
public class OnePasMessageListActivity extends OnePasWebViewBaseActivity {

    /**
     * メッセージリスト画面用のインテントを生成します。
     *
     * @param context コンテキスト
     */
    public static Intent createMessageListIntent(Context context) {

        // ワンパス上でのログイン済みIDを取得
        Uri parseUri = OnePasCommon.appendUseridQuery(context,
                OnePasCommon.getPrdOrDevStringRes(R.string.op_messageListUrl));
        // A null result from appendUseridQuery is returned as a null intent, so callers must check
        // it before starting the activity.
        if(parseUri == null) {
            return null;
        }

        // インテント生成
        Intent intent = new Intent(context, OnePasMessageListActivity.class);
        intent.setData(parseUri);
        intent.putExtra("titleRes", R.string.op_tmpmessages);
        return intent;
    }

    @Override
    protected void setFooter() {
        ImageView footerButton = findViewById(R.id.imgButton);

        if(footerButton != null) {
            // 動的描画で画像を指定する
            footerButton.setImageResource(R.drawable.mb_msg_plus);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewMessage();
                }
            });
        }
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        // Every URL is consumed by returning true, so the WebView never navigates by itself, and
        // anything other than app-detail is ignored.
        Uri parseUri = Uri.parse(url);
        if(parseUri == null) {
            return true;
        }

        // 特定のURLスキームのURLが来た場合は専用の処理を行う
        String scheme = parseUri.getScheme();
        if("app-detail".equals(scheme)) {
            // 詳細画面のURLが来た場合新規Activityを起動する
            Intent detailIntent = OnePasMessageNewDetailActivity.createDetailIntent(this, url.replaceFirst("^app-detail", "https"));
            if(detailIntent != null) {
                startActivity(detailIntent);
            }
        }
        return true;
    }

    @Override
    protected void onPostOnPageFinished(WebView view, String url) {
        ImageView footerImageView = findViewById(R.id.imgButton);

        // The margin uses the eventCalIconSize dimension, converted by Common.getDipFromPixel and
        // written as CSS px.
        if (Common.isConnected(this)) {
            // フッターを表示する
            // WebView自身のスクロールの底をフッターより上に持っていくために、フッターの高さ分マージンを追加する
            String scrollBase = "javascript:document.body.style.marginBottom='"
                    + Common.getDipFromPixel(this, (int) getResources().getDimension(R.dimen.eventCalIconSize)) + "px';";
            view.evaluateJavascript(scrollBase, null);
            if(footerImageView != null) {
                footerImageView.setVisibility(View.VISIBLE);
            }
        } else {
            // オフライン時はフッターを表示しない
            if (footerImageView != null) {
                footerImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 新規メッセージ送信画面を起動します。
     */
    private void startNewMessage() {

        Intent intent = OnePasMessageNewDetailActivity.createNewMessageIntent(this);
        if(intent != null) {
            startActivity(intent);
        }

    }
}
