package jp.co.prineza.myschedule.common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 動画の全画面表示に対応した WebChromeClient.
 * A page's full-screen video view is shown in the given layout in place of the WebView. The
 * hooks onShowFullScreen / onHideFullScreen let the screen hide and restore its header and
 * status bar.
 */
public class FullScreenWebChromeClient extends WebChromeClient {

    /** 動画を再生するWebView */
    private WebView mWebView;

    /** 全画面動画を表示するレイアウト */
    private ViewGroup mVideoLayout;

    /** 全画面表示中の動画View（非表示時はnull） */
    private View mCustomView;

    /** 全画面終了時にWebViewへ通知するコールバック */
    private CustomViewCallback mCustomViewCallback;

    /**
     * コンストラクタ
     *
     * @param webView 動画を再生するWebView
     * @param videoLayout 全画面動画を表示するレイアウト
     */
    public FullScreenWebChromeClient(WebView webView, ViewGroup videoLayout) {
        mWebView = webView;
        mVideoLayout = videoLayout;
    }

    /**
     * 全画面表示を開始する
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // 既に表示中、または表示先が無い場合は表示しない
        if (mCustomView != null || mVideoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;

        mVideoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        onShowFullScreen();
    }

    /**
     * 全画面表示を終了する（全画面表示中でなければ何もしない）
     */
    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        // The callback may call back into this method, so the state is cleared first.
        View view = mCustomView;
        CustomViewCallback callback = mCustomViewCallback;
        mCustomView = null;
        mCustomViewCallback = null;

        if (mVideoLayout != null) {
            mVideoLayout.removeView(view);
            mVideoLayout.setVisibility(View.GONE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        onHideFullScreen();
    }

    /**
     * 破棄する（全画面表示中なら終了してから参照を解放する）
     */
    public void onDestroy() {
        onHideCustomView();
        mWebView = null;
        mVideoLayout = null;
    }

    /**
     * 全画面表示に入った時の処理（ヘッダー・ステータスバーの非表示など）
     */
    protected void onShowFullScreen() {
    }

    /**
     * 全画面表示から戻った時の処理（ヘッダー・ステータスバーの再表示など）
     */
    protected void onHideFullScreen() {
    }
}
