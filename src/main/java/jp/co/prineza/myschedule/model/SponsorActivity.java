/*
 * Shows one sponsor's details in a WebView built from an HTML template, with previous/next paging
 * and font-size buttons whose value is stored in the settings table. onCreate reads the font size,
 * wires the size buttons, loads the ordered sponsor keys into sponsors_ and registers the
 * name-card result launcher. onResume then calls showContent, which queries the sponsor at id_,
 * fills the template placeholders and puts a WebView into the layout. Paging clicks change id_ and
 * call showContent again. Page links call back through JavaScriptInterface to open a session or
 * start the name-card check, and a passed check leads to startTenjiActivity.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;

import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * スポンサー情報画面を表すアクティビティです。
 */
public class SponsorActivity extends AppVerCheckBaseActivity implements OnCheckPasswordListener {
	/** リクエストコード */
	private static final int REQUEST_NAMECARD = 1;
	/** 表示するhtmlの状態 */
	private int status_ = 0;
	/** スポンサーのPK */
	private int id_;
	/**
	 * Sponsor primary keys in display order, filled once in onCreate; showContent finds id_ in
	 * this list to pick the neighbours for the previous and next buttons.
	 */
	private ArrayList<Integer> sponsors_;
	/**
	 * Created in onCreate but only added to the layout by showContent; from the second showContent
	 * call on, it is replaced by a fresh instance.
	 */
	private WebView webView_;
	private ImageView nextPageButton_;
	private ImageView prePageButton_;
	private ImageView smallButton_;
	private ImageView largeButton_;
	private MyScheduleApplication mMyApp;
	/**
	 * Set on each exhibitor link tap and kept so that startTenjiActivity can read its key and
	 * onDestroy can finish it.
	 */
	private NameCardAuthManager mNameCardAuthManager;

	/** ActivityResult受取用 */
	private ActivityResultLauncher<Intent> mNameCardResultLauncher;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.sponsor);

		// アプリケーションで使用するリソースのロケールを設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		mMyApp = (MyScheduleApplication)getApplication();

		//タイトルの色を変更
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout03));

		((TextView)this.findViewById(R.id.TextView01)).setText(getString(ResourceConverter.convertId(R.string.ja_sponsorInfo)));
		webView_ = new WebView(this);
		prePageButton_ = (ImageView)this.findViewById(R.id.prepage);
		nextPageButton_ = (ImageView)this.findViewById(R.id.nextpage);
		smallButton_ = (ImageView)this.findViewById(R.id.small);
		largeButton_ = (ImageView)this.findViewById(R.id.large);

		//ホームボタン初期化
		ImageView homebutton = (ImageView)this.findViewById(R.id.home);
		MyResources.setHomeIconClick(this, homebutton);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_ = extras.getInt("id");
		}

		MySQLiteOpenHelper myDBHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase database = myDBHelper.getReadableDatabase();

		// Row 3 of sys_settei holds the font size; setFontSize reads and writes the same row.
		Cursor cursor = database.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[] {});
		cursor.moveToFirst();
		Integer fontSize = cursor.getInt(0);
		cursor.close();
		// The smaller button works only above 12, so stepping by 2 stops at the floor, e.g. 14
		// goes to 12, and setFontSize then greys the button.
		if(fontSize > 12) {
			smallButton_.setEnabled(true);
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			smallButton_.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					// タッチ時と通常時のイベント定義
					int action = event.getAction();
					if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
						smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
					} else {//タッチされた場合
						smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires after the pressed image is shown.
					return false;
				}
			});
			smallButton_.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					setFontSize(-2);
				}
			});
		} else {
			smallButton_.setEnabled(false);
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}

		// The larger button works only below 20, e.g. 18 steps to 20 and is then greyed.
		if(fontSize < 20) {
			largeButton_.setEnabled(true);
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			largeButton_.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					// タッチ時と通常時のイベント定義
					int action = event.getAction();
					if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
						largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
					} else {//タッチされた場合
						largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					}
					return false;
				}
			});
			largeButton_.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					setFontSize(2);
				}
			});
		} else {
			largeButton_.setEnabled(false);
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}

		//スポンサーリスト取得
		sponsors_ = new ArrayList<Integer>();

		// Sorted by sponsor class display_order and then by case-insensitive furigana; this order
		// decides which sponsor counts as previous or next.
		String sql = new StringBuffer()
		.append(" SELECT trn_sponsor.pk_trn_sponsor")
		.append(" FROM trn_sponsor")
		.append(" INNER JOIN mst_sponsor_class ON trn_sponsor.fk_mst_sponsor_class = mst_sponsor_class.pk_mst_sponsor_class")
		.append(" ORDER BY mst_sponsor_class.display_order, UPPER( trn_sponsor.furigana ) ")
		.toString();

		Cursor recordSet = database.rawQuery(sql, null);

		while (recordSet.moveToNext()) {
			sponsors_.add(recordSet.getInt(0));
		}
		recordSet.close();
		// This connection is closed here; showContent and setFontSize each open their own.
		database.close();

		// ActivityResult受取用Launcherの生成
		mNameCardResultLauncher =registerForActivityResult(
				new AuthenticateNCARContract(),
				(dto)->{
					// Both the OK result and the matching request code are required before the
					// exhibition screen is opened.
					if (dto.getResultCode() == Activity.RESULT_OK && dto.getRequestCode() == REQUEST_NAMECARD) {
						// スポンサーActivityのデータフロー
						startTenjiActivity();
					}
				}
		);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is rebuilt on every resume, so changes made on another screen, such as the font
		// size, show on return.
		showContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mNameCardAuthManager != null ) {
			// Only present if an exhibitor link was tapped during this activity's life.
			mNameCardAuthManager.finishAll();
		}
	}

	@Override
	public void onPasswordPassed(DialogFragment dlg, int requestCode) {
		// Same outcome as a successful result from the name-card launcher.
		if (requestCode == REQUEST_NAMECARD) {
			// スポンサーActivityのパスワードチェックのデータフロー
			startTenjiActivity();
		}
	}
	@Override
	public void onNegativeClick(DialogFragment dlg, int requestCode) {

	}

	@Override
	public void onPasswordInvalid(DialogFragment dlg, int requestCode) {

		UiUtils.showAlertDialog(this, 13);
	}

	private void showContent() {
		MySQLiteOpenHelper myDBHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase database = myDBHelper.getReadableDatabase();

		String logoUrl = "";
		String companyName = "";
		String website = "";
		String companyDesc = "";
		String sessionNo = "";
		String companyName1 = "";
		int exhibitionId = 0;
		Cursor recordSet = null;
		try {
			String sql = new StringBuffer()
			.append(" SELECT	trn_sponsor.sponsor_name")
			.append(" 		,trn_sponsor.logo")
			.append(" 		,trn_sponsor.web_site")
			.append(" 		,trn_sponsor.description")
			.append(" 		,trn_sponsor.session_no")
			.append(" 		,trn_exhibitor.company")
			.append(" 		,trn_sponsor.fk_trn_exhibitor")
			.append(" FROM	trn_sponsor")
			.append(" INNER JOIN mst_sponsor_class ON trn_sponsor.fk_mst_sponsor_class = mst_sponsor_class.pk_mst_sponsor_class")
			.append(" LEFT OUTER JOIN trn_exhibitor ON trn_sponsor.fk_trn_exhibitor = trn_exhibitor.pk_trn_exhibitor")
			.append(" WHERE trn_sponsor.pk_trn_sponsor = ?")
			.toString();

			// The LEFT OUTER JOIN still yields a row when the sponsor has no exhibitor; then the
			// company is null and getInt yields 0 for the exhibitor key.
			recordSet = database.rawQuery(sql, new String[] {Integer.toString(id_)});
			recordSet.moveToFirst();
			companyName = recordSet.getString(0);
			logoUrl = recordSet.getString(1);
			website = recordSet.getString(2);
			companyDesc = recordSet.getString(3);
			sessionNo = recordSet.getString(4);
			companyName1 = recordSet.getString(5);
			exhibitionId = recordSet.getInt(6);

		} finally {
			if (recordSet != null) {
				recordSet.close();
			}
		}

		String[] sessionNos = {};
		// session_no is a comma list, e.g. "S1,S2" becomes {"S1","S2"}, filling {SESSION1} and
		// {SESSION2} below.
		if (sessionNo != null && !"".equals(sessionNo)) {
			sessionNos = sessionNo.split(",");
		} else {
			sessionNos = new String[] {};
		}

		//前後のリンク表示非表示制御
		if(sponsors_.size() > 1) {
			// This block runs only with two or more sponsors; otherwise the buttons keep whatever
			// state the layout gives them.
			boolean prev = false;
			boolean next = false;

			// Example: sponsors_ [5, 8, 9] with id_ 8 gives index 1, so both buttons are enabled,
			// with 5 as the previous key and 9 as the next.
			int index = sponsors_.indexOf(id_);
			if(index == 0) {
				prev = false;
				next = true;
			} else if (index >= sponsors_.size() - 1) {
				prev = true;
				next = false;
			} else {
				prev = true;
				next = true;
			}

			if(prev) {
				prePageButton_.setEnabled(true);
				prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
				prePageButton_.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View view, MotionEvent event) {
						// タッチ時と通常時のイベント定義
						int action = event.getAction();
						if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
							prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
						} else {//タッチされた場合
							prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
						}
						return false;
					}
				});
				// The neighbour key is stored as a tag, so the click handler reads the key current
				// when the tag was set rather than recomputing it.
				prePageButton_.setTag(ResourceConverter.convertId(R.string.ja_tag1), sponsors_.get(index - 1));
				prePageButton_.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						// Changing id_ and calling showContent again re-runs the query and resets
						// both buttons for the new position.
						id_ = (Integer)view.getTag(ResourceConverter.convertId(R.string.ja_tag1));
						showContent();
					}
				});
			} else {
				prePageButton_.setEnabled(false);
				prePageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
			}

			if(next) {
				nextPageButton_.setEnabled(true);
				nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
				nextPageButton_.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View view, MotionEvent event) {
						// タッチ時と通常時のイベント定義
						int action = event.getAction();
						if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
							nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
						} else {//タッチされた場合
							nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
						}
						return false;
					}
				});
				nextPageButton_.setTag(ResourceConverter.convertId(R.string.ja_tag1), sponsors_.get(index + 1));
				nextPageButton_.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						id_ = (Integer)view.getTag(ResourceConverter.convertId(R.string.ja_tag1));
						showContent();
					}
				});
			} else {
				nextPageButton_.setEnabled(false);
				nextPageButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
			}
		}

		LinearLayout layout = (LinearLayout)this.findViewById(R.id.LinearLayout02);

		//sponsors.html読み込み
		String htmlloded = "";
		// If the template can't be read, htmlloded stays empty and an empty page is loaded.
		StringBuffer readBuffer = FileUtils.readFromHtmlDirSBuf(this, ResourceConverter.convertFile("sponsors_ja.html"));
		if(null != readBuffer) {
			String readBufferStr = readBuffer.toString();
			// {FONTSIZE} is taken from MyFontSize, not from the sys_settei value read in onCreate.
			htmlloded = readBufferStr.replace("{FONTSIZE}", Integer.toString(MyFontSize.getFontSize(getApplicationContext())));

			if (Common.isConnected(this)) {
				htmlloded = htmlloded.replace("{INTERNET_CONNECT}", "1"); // 接続状態にする
			} else {
				htmlloded = htmlloded.replace("{INTERNET_CONNECT}", "0"); // 接続していない事にする
			}

			//logourl判定
			if(logoUrl == null || logoUrl.replaceAll(" ", "").replaceAll("　", "").equals("")) {
				htmlloded = htmlloded.replace("{LOGOURL}", "");
			} else {
				htmlloded = htmlloded.replace("{LOGOURL}", getString(ResourceConverter.convertId(R.string.ja_sponsorLogoUrl)) + logoUrl);
			}

			//コンパニーネームは必須だが一応判定
			if(companyName == null) {
				htmlloded = htmlloded.replace("{COMPANYNAME}", "");
			} else {
				htmlloded = htmlloded.replace("{COMPANYNAME}", TextUtils.htmlEncode(companyName));
			}

			if(website == null || website.replaceAll(" ", "").replaceAll("　", "").equals("")) {
				htmlloded = htmlloded.replaceAll("\\{WEBSITE\\}", "");
			} else {
				// replaceAll replaces every {WEBSITE}, and quoteReplacement keeps any $ or
				// backslash in the URL from being read as a group reference.
				htmlloded = htmlloded.replaceAll("\\{WEBSITE\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(website)));
			}

			if(companyDesc == null || companyDesc.replaceAll(" ", "").replaceAll("　", "").equals("")) {
				htmlloded = htmlloded.replace("{CONTENT}", "");
			} else {
				// The description is inserted without HTML encoding, so any markup in it is
				// rendered as markup.
				htmlloded = htmlloded.replace("{CONTENT}", companyDesc);
			}

			if (sessionNos.length > 0) {
				for(int i = 1; i <= sessionNos.length; i++) {
					// The database opened above is still open here and is closed only after the
					// template is filled.
					String sessionName = this.getSessionName(sessionNos[i - 1], database);
					if (sessionName != null && !"".equals(sessionName)) {
						htmlloded = htmlloded.replace("{SESSION" + i + "}", TextUtils.htmlEncode(sessionName))
											.replace("href=\"session://" + i + "\"", "href=\"javascript:Android.showSessionBySessionNo('" + sessionNos[i - 1] + "')\"");
					}
				}
			}

			// Removes placeholders left for sessions with no name or beyond the list; the greedy
			// pattern spans from the first remaining {SESSION to the last } on the same line.
			htmlloded = htmlloded.replaceAll("\\{SESSION.*\\}", "");

			if(companyName1 == null || companyName1.replaceAll(" ", "").replaceAll("　", "").equals("")) {
				htmlloded = htmlloded.replace("{EXHIBITION1}", "");
			} else {
				htmlloded = htmlloded.replace("{EXHIBITION1}", TextUtils.htmlEncode(companyName1))
				.replace("href=\"exhibition://1\"", "href=\"javascript:Android.showExhibitor(" + exhibitionId + ")\"");
			}
		}

		//テキストソース読み込み完了
		database.close();

		// On the first call the WebView from onCreate is used as is; later calls remove and
		// destroy the old view and start a new one, so only one WebView is ever in the layout.
		if(status_ == 0) {
			//初回のみ実行
			status_ += 1;
		} else {
			layout.removeView(webView_);
			webView_.destroy();
			webView_ = new WebView(this);
		}

		// WebViewの縦スクロールバー、フェードアウトを無効化
		MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView_);
		MyCompatUtils.setWebviewForceDark(webView_, this);

		// WebView Setting
		webView_.getSettings().setJavaScriptEnabled(true);	//JavaScriptの有効化
		webView_.getSettings().setAllowFileAccess(true);
		// The name "Android" must match the javascript:Android.* links written into the page
		// above.
		webView_.addJavascriptInterface(new JavaScriptInterface(this), "Android"); //Java側のメソッドをJavaScriptから呼び出せるようにする
		// The base URL points at the image folder, so relative image references in the template
		// resolve there.
		webView_.loadDataWithBaseURL("file://" + MyResources.getImgPath( this ).getPath() + "/", htmlloded, "text/html", "UTF-8", "about:blank");	//HTMLファイルによるWebページの取得

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView_.setLayoutParams(layoutParams);

		layout.addView(webView_);
	}

	/**
	 * Methods marked JavascriptInterface are called by the WebView on its own background thread,
	 * not on the UI thread.
	 */
	class JavaScriptInterface {
        Context context_;

        JavaScriptInterface(Context context) {
        	context_ = context;
        }

        @JavascriptInterface
		public void showSessionBySessionNo(String sessionNo) {
			MySQLiteOpenHelper myDBHelper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase database = myDBHelper.getReadableDatabase();

			String sql = "SELECT pk_trn_session FROM trn_session WHERE session_no = ?";
			String id = "";

			Cursor recordSet = null;
			recordSet = database.rawQuery(sql, new String[]{sessionNo});
			recordSet.moveToFirst();
			// The first matching session key is read as a string and passed to SessionInfoActivity
			// as the "text" extra.
			id = recordSet.getString(0);
			recordSet.close();
			database.close();

			Intent intent = new Intent(SponsorActivity.this, SessionInfoActivity.class);
			intent.putExtra("text", id);
			startActivity(intent);
		}

		@JavascriptInterface
		public void showExhibitor(int id) {
			// The check is posted to the application's main handler so that the name-card flow
			// starts on the UI thread; if mMyApp is null the tap does nothing.
			if (mMyApp != null) {
				mMyApp.mainHandler.post(new Runnable(){
					@Override
					public void run() {
						//名刺交換チェック
						startNameCardCheck(id);
					}

				});
			}
		}
    }

	/**
	 * Returns an empty string when no session has that number; showContent treats that as a
	 * session to leave out.
	 */
	private String getSessionName(String sessionNo, SQLiteDatabase db) {
		String sessionName = "";
		Cursor recordSet = null;
		String sql = "SELECT session_name FROM trn_session WHERE session_no = ?";

		try {
			recordSet = db.rawQuery(sql, new String[]{sessionNo});
			if (recordSet.moveToNext()) {
				sessionName = recordSet.getString(0);
			}
		} finally {
			if (recordSet != null) {
				recordSet.close();
			}
		}

		return sessionName;
	}

	/**
	 * size is a step added to the stored value, e.g. 16 with -2 stores 14; the method then updates
	 * the database, both buttons, MyFontSize and the open page without reloading it.
	 */
	private void setFontSize(int size) {
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[] {});
		cursor.moveToFirst();
		Integer fontSize = cursor.getInt(0);
		cursor.close();

		fontSize = fontSize + size;

		// データベースを更新
		ContentValues values = new ContentValues();
		values.put("font_size", fontSize);
		db.update("sys_settei", values, "pk_sys_settei=3", null);

		if(fontSize > 12) {
			smallButton_.setEnabled(true);
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			smallButton_.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					// タッチ時と通常時のイベント定義
					int action = event.getAction();
					if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
						smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
					} else {//タッチされた場合
						smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					}
					return false;
				}
			});
			smallButton_.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					// The pressed image is set before the new size is applied, and the call below
					// then replaces it with the normal or greyed image.
					smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					setFontSize(-2);
				}
			});
		} else {
			smallButton_.setEnabled(false);
			smallButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}

		if(fontSize < 20) {
			largeButton_.setEnabled(true);
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			largeButton_.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					// タッチ時と通常時のイベント定義
					int action = event.getAction();
					if (action != MotionEvent.ACTION_DOWN) {//タッチされていないか、タッチが開放または移動された場合
						largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
					} else {//タッチされた場合
						largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					}
					return false;
				}
			});
			largeButton_.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					setFontSize(2);
				}
			});
		} else {
			largeButton_.setEnabled(false);
			largeButton_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}

		db.close();

		// The new size is also saved to MyFontSize, which showContent reads for {FONTSIZE} when it
		// next builds the page.
		MyFontSize.saveFontSize(getApplicationContext(), fontSize);

		// The size is read back from MyFontSize and applied to the page body with JavaScript, so
		// the page is not reloaded.
		String js = String.format("javascript:document.body.style.fontSize=%s + 'px'", Integer.toString(MyFontSize.getFontSize(getApplicationContext())));
		webView_.evaluateJavascript(js, null);

	}

	/**
	 * 名刺交換を開始するチェックをします
	 */
	private void startNameCardCheck(int exhibitId) {
		// A new manager is created on each tap and replaces any earlier one in the field.
		mNameCardAuthManager = new NameCardAuthManager(this, 9, exhibitId, 1, true, mNameCardResultLauncher);
		mNameCardAuthManager.start();
    }

	/**
	 * 展示会画面("TenjiActivity")を開始します。
	 */
	private void startTenjiActivity() {
		// Without a manager there is no exhibitor key to pass, so nothing is started.
		if( mNameCardAuthManager != null ) {
			TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
		}

	}
}
