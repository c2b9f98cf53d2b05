package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 図表を表示する画面
 */
public class ZuhyoActivity extends AppVerCheckBaseActivity {

	/**
	 * Chooses which settings row supplies the base URL; an intent without a type reads 0, matches
	 * neither case and loads a local file.
	 */
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_ABSTRACT = 2;
	private static final String INTENT_KEY_TYPE = "type";
	private static final String INTENT_KEY_TITLE = "title";

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

		setContentView(R.layout.my_abstract_view);

		Bundle extras = getIntent().getExtras();
		// With no extras nothing is loaded and the header keeps its layout defaults.
		if (extras != null) {
			String filePathName = "";
			// 種別に応じて図表のベースURLを取得する。
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();
			int type = extras.getInt(INTENT_KEY_TYPE);
			switch (type){
				case TYPE_SESSION:{
					// DBよりURLを取得する。
					filePathName = SysSettei.getSysSettei(db, 5);
					break;
				}
				case TYPE_ABSTRACT:{
					Cursor curSysSetteiInfo = db.query("sys_settei", new String[] { "chart_url" },
							"pk_sys_settei=3", null, null, null, null);

					curSysSetteiInfo.moveToNext();
					filePathName = curSysSetteiInfo.getString(0);
					curSysSetteiInfo.close();
					break;
				}
			}
			// Closed before loading, since the base URL is already held in filePathName.
			db.close();
			// Uses the title extra when present, otherwise the localized details label.
			setHeader(extras.getCharSequence(INTENT_KEY_TITLE, getText(ResourceConverter.convertId(R.string.ja_details))));

			// filePathNameが空の場合は端末内の画像ファイルを表示する。
			// それ以外でネットワーク未接続の場合は接続エラーメッセージ
			if(!filePathName.equals("") && !Common.isConnected(ZuhyoActivity.this)){
				showNoConnection();
			}
			// WebViewで図表を表示する
			else{
				// WebView取得
				WebView webView = findViewById(R.id.webview);
				// 各種設定
				webView.getSettings().setBuiltInZoomControls(true);
				//ズームコントロールを非表示
				webView.getSettings().setDisplayZoomControls(false);
				webView.getSettings().setLoadWithOverviewMode( true ) ;
				webView.getSettings().setAllowFileAccess(true);
				// WEBページをブラウザに合わせるように縮小させる設定
				webView.getSettings().setUseWideViewPort(true);
				if(filePathName.equals("")){
					// 画像指定で使用する
					webView.loadUrl(String.format("file://%s/%s", MyResources.getImgPath(this).getPath(), extras.getString("imgFileName")));
				}
				else {
					// キャッシュのクリア
					webView.clearCache(true);
					// リンク指定で使用する
					webView.loadUrl(filePathName + extras.getString("imgFileName"));
				}
			}
		}
	}

	/**
	 * セッション図表起動用のIntentを作成する関数
	 *
	 * @param caller 起動元のコンテキスト
	 * @param imgFileName 表示させたい図表のファイル名
	 * @return 「成功：適切なIntent」or「失敗：null」
	 */
	public static Intent createSessionIntent(Context caller, String imgFileName){
		if(caller == null){
			return null;
		}else if ((imgFileName == null) || (imgFileName.length() == 0)){
			return null;
		}
		Intent intent = new Intent(caller, ZuhyoActivity.class);
		intent.putExtra(INTENT_KEY_TYPE, TYPE_SESSION);
		intent.putExtra("imgFileName", imgFileName);
		return intent;
	}

	/**
	 * Same checks as createSessionIntent; only the type differs.
	 */
	public static Intent createAbstractIntent(Context caller, String imgFileName){
		if(caller == null){
			return null;
		}else if (StringUtils.isEmpty(imgFileName)){
			return null;
		}
		Intent intent = new Intent(caller, ZuhyoActivity.class);
		intent.putExtra(INTENT_KEY_TYPE, TYPE_ABSTRACT);
		intent.putExtra("imgFileName", imgFileName);
		return intent;
	}

	/**
	 * タイトル指定の画像表示用インテント生成
	 */
	public static Intent createTitleIntent(Context caller, CharSequence title, String filePath){
		// Returns null for a missing context or empty path.
		if(caller == null){
			return null;
		}else if (StringUtils.isEmpty(filePath)){
			return null;
		}
		// No type extra is set, so onCreate reads type 0 and loads the path from the local image
		// folder; a null title leaves the default label.
		Intent intent = new Intent(caller, ZuhyoActivity.class);
		if(title != null) {
			intent.putExtra(INTENT_KEY_TITLE, title);
		}
		intent.putExtra("imgFileName", filePath);
		return intent;
	}

	private void setHeader(CharSequence title) {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView back = findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, back);
		TextView tv = findViewById(R.id.headertitle);
		tv.setText(title);

		View info = findViewById(R.id.headerrighticon);
		info.setVisibility(View.INVISIBLE);
	}

	/**
	 * ネットワーク未接続エラーメッセージを表示する。
	 */
	private void showNoConnection(){
		// WebViewを一旦非表示にし、FULL SCREENのView設定を行う。
		findViewById(R.id.webview).setVisibility(View.GONE);
		// The message view is inflated and added to topLayout only when none is found; later calls
		// reuse it. Its text is always the need-internet string.
		View fullscreenView = findViewById(R.id.fullscreeMessage);
		if (fullscreenView == null) {
			fullscreenView = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
			int errorStrId = ResourceConverter.convertId(R.string.ja_needInternet);
			((TextView) fullscreenView).setText(errorStrId);
			fullscreenView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout topLayout = findViewById(R.id.topLayout);
			topLayout.addView(fullscreenView);
		}
		fullscreenView.setVisibility(View.VISIBLE);
	}

}
