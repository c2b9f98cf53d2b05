/*
 * A full-screen RelativeLayout that holds one centred WebView with JavaScript enabled and caching
 * off. Its size comes from the constructor arguments or from dimension resources, enlarged by half
 * on wide screens. While visible, the view consumes every touch. getWebView returns that WebView,
 * or null when a non-positive size meant none was added.
 */
package jp.co.prineza.myschedule.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;

/**
 * 全画面用の WebView ラッパークラス.
 */
public class SimpleScreenWebView extends RelativeLayout {
    public SimpleScreenWebView(final Context context, final int width, final int height) {
        super(context);
        init(width, height);
    }

    /**
     * The default size is read from dimension resources and truncated to int pixels.
     */
    public SimpleScreenWebView(final Context context) {
        super(context);
        init(
                (int) getResources().getDimension(R.dimen.fullAdvertisementWidth),
                (int) getResources().getDimension(R.dimen.fullAdvertisementHeight)
        );
    }

    /**
     * WebView 取得.
     *
     * @return WebView
     */
    public WebView getWebView() {
        // The WebView is the only child init adds, so it is looked for at index 0.
        View view = this.getChildAt(0);
        if (view == null || !(view instanceof WebView)) {
            return null;
        } else {
            return (WebView) view;
        }
    }

    /**
     * 初期化.
     *
     * @param width 公開予定サイズ幅
     * @param height 公開予定サイズ高さ
     */
    private void init(final int width, final int height) {
        // If either size is zero or negative, no WebView and no background are set, and getWebView
        // returns null.
        if (width > 0 && height > 0) {
            double imageWidth = width;
            double imageHeight = height;
            Context context = getContext();

            // 画面幅が指定幅の 2 倍以上なら 1.5 倍表示
            if (Common.getDisplayWidth(context) >= (int) (imageWidth * 2.0d)) {
                imageWidth *= 1.5d;
                imageHeight *= 1.5d;
            }

            // 配置設定
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // With LOAD_NO_CACHE, content is fetched from the network on every load instead of
            // from the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setLayoutParams(layoutParams);
            addView(webView);
            setBackgroundResource(R.color.advertiseBackColor);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When hidden, the view falls back to default touch handling. When visible, it returns
        // true so touches do not reach views behind it.
        if (this.getVisibility() != View.VISIBLE) {
            return super.onTouchEvent(event);
        }
        return true;
    }
}
