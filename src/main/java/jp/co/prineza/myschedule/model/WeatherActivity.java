/*
 * Shows a weather page in a WebView built at runtime, with a non-cancelable spinner dialog
 * covering the screen while it loads. onCreate sets the layout, language and header, then shows
 * the dialog. Next it creates the WebView with a CustomClient and loads the URL stored in row 3 of
 * sys_settei. CustomClient.onPageFinished dismisses the dialog, and onDestroy dismisses it if it
 * is still showing so it does not outlive the activity.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;

public class WeatherActivity extends AppVerCheckBaseActivity {
	/**
	 * Owned by this instance. onCreate creates it, and onPageFinished or onDestroy
	 * dismisses it.
	 */
	private MyProgressDialog progressDialog_;

	@Override
	protected void onDestroy() {
		// The isShowing check skips dismissing a dialog that page completion already closed.
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			progressDialog_.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wheather_view);

        // 言語ファイルを切り替え（ここで上書きしておけば resources.xml で定義したリソースが読める）
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // Runs after the language is set, so the title resolves in the chosen language.
        setHeader();

        // プログレスバーを表示
        progressDialog_ = new MyProgressDialog(this);
        progressDialog_.setTitle(this.getString(ResourceConverter.convertId(R.string.ja_preparing)));
        progressDialog_.setMessage(this.getString(ResourceConverter.convertId(R.string.ja_pleaseWait)));
        // Back cannot cancel the dialog, so only a finished page load or onDestroy closes it.
        progressDialog_.setCancelable(false);
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog_.show();

        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);

        // WebViewの作成
        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
        MyCompatUtils.setWebviewForceDark(webView, this);
        webView.setWebViewClient(new CustomClient());

        // Passing true clears disk files as well as memory, so each visit fetches the page again.
        webView.clearCache(true);
        // The URL is read from the database synchronously on the UI thread, before the view is
        // attached.
        webView.loadUrl(getWeatherUrl());
        layout.addView(webView);
	}

	private String getWeatherUrl() {
		// Reads weather_url from the row whose key is 3. The moveToNext result is ignored, so if
		// there is no row, getString throws, and the finally block still closes the cursor and
		// database.
		SQLiteDatabase db = new MySQLiteOpenHelper(this).getReadableDatabase();
		Cursor cursor= null;
		try {
			cursor = db.query("sys_settei",new String[] {"weather_url"},
					"pk_sys_settei = 3", null, null, null, null);
			cursor.moveToNext();
			return cursor.getString(0);
		}
		finally {
			if(cursor != null ) { cursor.close(); }
			if(db != null)  { db.close(); }
		}
	}

	/**
	 * ヘッダー設定
	 */
	private void setHeader(){

		// 背景色の設定(リソースの色)
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		// 戻るアイコンの設定
		ImageView imageButtonBack = (ImageView) findViewById(R.id.headerlefticon);
		// The null checks let this header code run with layouts that lack some of these views.
		if(imageButtonBack != null){
			imageButtonBack.setImageResource(R.drawable.wn_button_top_selector);

			imageButtonBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// リターン
					WeatherActivity.this.finish();
				}
			});
		}

		// タイトルの設定
		// resources.xmlで定義した言語設定を反映させるため、
		// ResourceConverter.convertId();で文字列を取得しなければならない
		TextView  headerTitle = (TextView) findViewById(R.id.headertitle);
		if(headerTitle != null) {
			headerTitle.setText(ResourceConverter.convertId(R.string.ja_weatherTitle));
			// Sets the title size explicitly to 16 scaled pixels.
			headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}

		// 右アイコンは消す。
		View v = findViewById(R.id.headerrighticon);
		if(v != null) { v.setVisibility(View.INVISIBLE); }
	}

    private class CustomClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // This also fires for later page loads in the same WebView; on those calls the dialog
            // is already dismissed and dismiss does nothing.
            progressDialog_.dismiss();
        }
    }
}
