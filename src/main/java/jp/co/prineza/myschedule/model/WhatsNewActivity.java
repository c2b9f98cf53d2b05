/*
 * Fetches a list of news or information items and shows them as generated HTML in a WebView.
 * onCreate reads the display mode from the intent and sets the header title. Each onStart picks a
 * URL for that mode, starts a NewsGetAsync fetch, and shows a progress dialog. When the fetch
 * completes, onPostNewsGet hands the list to showWebViews, which fills one row template per item,
 * groups the rows by importance flag into three sections, substitutes them into a page template,
 * and adds a fresh WebView. Links in that page call back through the Android JavaScript bridge to
 * mark items read, open detail screens or a viewer, or download PDFs with HttpFileDownloadAsync.
 * onStop clears the WebView and onDestroy cancels both tasks, while mMode and the shared progress
 * dialog field tie these steps together.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.NewsGetAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class WhatsNewActivity extends AppVerCheckBaseActivity {
	/** 表示モード
	 * 
	 */
	private int mMode = MODE_WHATSNEW;
	/** モード（WhatsNew）
	 * 
	 */
	public static final int MODE_WHATSNEW = 0;
	/** モード（CMS Information）
	 * 
	 */
	public static final int MODE_INFORMATION = 1;
	/** タイトル
	 * 
	 */
	public static final String INTENT_INFORMATION_TITLE = "informationTitle";
	/** CMSInformation画面を示すキー名
	 * 
	 */
	public static final String CMS_INFORMATION = "cmsInformation";
	/**
	 * Current news fetch; requestNewsGet cancels and replaces it on every start, and onDestroy
	 * cancels it.
	 */
	private NewsGetAsync mNewsGetTask;
	private MyScheduleApplication mMyApp;
	/**
	 * One dialog reference shared by the news fetch and the PDF download; each show overwrites it
	 * and every callback dismisses whatever it currently holds.
	 */
	private MyScheProgressDialog mProgressDialog;
	/**
	 * Current PDF download; startPdfDownload cancels any earlier one before replacing it.
	 */
	private HttpFileDownloadAsync mTask;

	/** CMSInformation画面 表示Intent作成
	 * 
	 * @param context
	 * @param title 
	 * @return CMSInformation画面を示すIntent
	 */
	public static Intent createInformationIntent(Context context, String title) {
		// Returns null without a context, so callers must check before startActivity.
		if (context == null) {
			return null;
		}
    	Intent intent = new Intent(context, WhatsNewActivity.class);
    	// The mode travels as an int under CMS_INFORMATION; onCreate reads it back and defaults to
    	// MODE_WHATSNEW when it is absent.
    	intent.putExtra(CMS_INFORMATION, MODE_INFORMATION);
    	// A null title is left out so that onCreate falls back to the default information title.
    	if (title != null) {
    		intent.putExtra(INTENT_INFORMATION_TITLE, title);
    	}
    	return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);
		// Applied before any of the title strings below are looked up.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		mMyApp = (MyScheduleApplication) getApplication();

		// Any value other than MODE_INFORMATION is handled as WhatsNew by every branch in this
		// class.
		mMode = getIntent().getIntExtra(CMS_INFORMATION, MODE_WHATSNEW);
		String title = getIntent().getStringExtra(INTENT_INFORMATION_TITLE);
		if (mMode == MODE_INFORMATION) {
			if (title == null) {
				title = getString(ResourceConverter.convertId(R.string.ja_information));
			}
		} else {
			// WhatsNew mode ignores any passed title and always uses its fixed one.
			title = getString(ResourceConverter.convertId(R.string.ja_whatsnewTitle));
		}
		setHeader(this, title);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen fetches again; onStop has already
		// removed the old WebView, so the new one does not pile on top of it.
		if(Common.isConnected(this)) {
			// In information mode the URL may be the empty string when getCmsInformationUrl cannot
			// derive it; it is passed on unchanged.
			String url = (mMode == MODE_INFORMATION ?
					getCmsInformationUrl(WhatsNewActivity.this) :
						SysSettei.getWhatsNewFileUrl(WhatsNewActivity.this));
			requestNewsGet(url);
		} else {
			String title = getString(mMode == MODE_INFORMATION ? ResourceConverter.convertId(
					R.string.ja_canNotGetInformation) : ResourceConverter.convertId(R.string.ja_canNotGetNews));
			String str = getString(mMode == MODE_INFORMATION ? ResourceConverter.convertId(
					R.string.ja_noConnectInternet) : ResourceConverter.convertId(R.string.ja_NewsNeedInternet));
			// When offline only the dialog appears and nothing is fetched, so the content area
			// stays empty after onStop cleared it.
			Common.showDialog(this, title, str);
		}		
	}

	private void requestNewsGet(final String url) {
		// A fetch still running from an earlier start is dropped with its spinner, so neither
		// stays on screen nor adds its list beside the new one.
		if (mNewsGetTask != null) mNewsGetTask.cancel();
		MyScheProgressDialog.dismiss(mProgressDialog);
		// Both outcomes dismiss the spinner, but only a completed fetch goes on to render.
		mNewsGetTask = new NewsGetAsync(new HttpAsyncCallback<News>() {
			@Override
			public void onComplete(HttpResult<News> info, int req) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				onPostNewsGet(info);
			}

			@Override
			public void onCancelled(HttpResult<News> info, int req) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}
		});
		// The spinner is shown only when request returns 0.
		if(mNewsGetTask.request(url, 
				mMyApp.executor, mMyApp.mainHandler, 0) == 0) {
			mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
		}
	}

	/** 指定したコンテキストにおけるCMSインフォメーションの表示に用いるURLを返却します。
	 * 
	 * @param context コンテキスト
	 * @return CMSインフォメーションの表示に用いるURL。URLを取得できない場合は空文字列を返却します。
	 */
	public static String getCmsInformationUrl(Context context) {
		// The information URL is derived from the WhatsNew URL. The path is cut at its user_data
		// segment with ContentRUtils.suburi, then upload/Guidance/data.tsv is appended.
		String whatNewUrl = SysSettei.getWhatsNewFileUrl(context);
		if (!StringUtils.isEmpty(whatNewUrl)) {
			Uri uri = Uri.parse(whatNewUrl);
			int index = ContentRUtils.indexOfSegment(uri, "user_data");
			if (index != -1) {
				uri = ContentRUtils.suburi(uri, index);
				if (uri != null) {
					// buildUpon keeps the scheme, host and remaining path, so both URLs share a
					// host.
					Uri.Builder builder = uri.buildUpon();
					builder.appendPath("upload").appendPath("Guidance").appendPath("data.tsv");
					return builder.build().toString();
				}
			}
		}
		// Reached when there is no WhatsNew URL, no user_data segment, or suburi returns null.
		return "";
	}

	@Override
	protected void onStop() {
		// Drops the WebView built by showWebViews so the next onStart can add a new one in its
		// place.
		super.onStop();
		((LinearLayout)findViewById(R.id.LinearLayout02)).removeAllViews();
	}

	/** JavaScriptの文字列リテラルに埋め込む値をエスケープする
	 * 
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			// A null value then appears as the text null once concatenated into the script.
			return null;
		}
		// Backslashes are escaped first so the ones added by the later replacements are not
		// doubled. For example, O'Neil & "A" becomes O\'Neil \x26 \x22A\x22, which is safe inside
		// a single-quoted JS string within a double-quoted href attribute.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("&", "\\x26");
	}
	
	/**
	 * newList must not be null; news may be null, in which case the section visibility
	 * placeholders stay in the page.
	 */
	public void showWebViews(List<New> newList, News news) {
		if(newList.size() > 0) {
			this.swithListOrEmpty(R.id.LinearLayout02);
			BufferedReader txtreaderWhats = null;
			StringBuffer sbWhats = null;
			LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.LinearLayout02);
			try {
		        // Page template; if it cannot be read, sbWhats stays null and an empty document is
		        // loaded.
		        txtreaderWhats = new BufferedReader(
						new InputStreamReader(new FileInputStream(new File(
		        				MyResources.getHtmlPath(this), getWhatsFileName(this)
								))));
		        sbWhats = new StringBuffer();
		        // Reads one character at a time with the platform default charset.
		        for (int c; (c = txtreaderWhats.read()) != -1; sbWhats.append((char)c));
		    } catch (Exception e) {
		        Log.w("MICEnavi", e.getMessage());
		    }
		    finally {
		        if (txtreaderWhats != null)
		            try {
		            	txtreaderWhats.close();
		            } catch (IOException e) {
		                Log.w("MICEnavi", e.getMessage());
		            }
		    }

			BufferedReader txtreaderTable = null;
			StringBuffer sbTable = null;
			try {
				// Row template, copied once per item.
				txtreaderTable = new BufferedReader(
						new InputStreamReader(new FileInputStream(new File(
								MyResources.getHtmlPath(getApplicationContext()), ResourceConverter.convertFile("whats_table_ja.html")
								))));
				sbTable = new StringBuffer();
				for (int c = 0; (c = txtreaderTable.read()) != -1;sbTable.append((char)c));
			} catch (Exception e) {
				Log.w("MICEnavi", e.getMessage());
			}
			finally {
				if (txtreaderTable != null)
					try {
						txtreaderTable.close();
					} catch (IOException e) {
						Log.w("MICEnavi", e.getMessage());
					}
			}
			
			String strImportant = "";
			String strMostImportant = "";
			String strNews = "";
			String displayWebSource = "";
			
			// If the row template failed, no rows are built but the page template is still
			// rendered.
			if(sbTable != null && newList.size() > 0) {
				for (New _new : newList) {
					// An item counts as read when trn_news_read has a row whose key equals the
					// item ID; the database is opened and closed for each item.
					MySQLiteOpenHelper db = new MySQLiteOpenHelper(getApplicationContext());
					SQLiteDatabase dbRd = db.getReadableDatabase();
					Cursor crNewsRead = dbRd.query("trn_news_read", new String[] { "pk_trn_news_read" }
					, "pk_trn_news_read = ?", new String[] { String.valueOf(_new.getId()) }
					, null, null, null);
					boolean isRead = crNewsRead.getCount() > 0;
					crNewsRead.close();
					dbRd.close();
					String strWebSource = sbTable.toString();
					strWebSource = strWebSource.replace("{ID}", String.valueOf(_new.getId()));
					strWebSource = strWebSource.replace("{READ}", isRead ? "read" : "list");
					// For an item with a detail URL, the href becomes inline script that marks the
					// row read, swaps its icon, and calls writeStatus and showDetail on the
					// bridge. The template must contain href="{URL}" exactly for this to match.
					// Removing the pointer-events style keeps the row clickable.
					if(!_new.getDetailUrl().equals("")) {
						strWebSource = strWebSource.replace("href=\"{URL}\""
								, "href=\"javascript:document.getElementById('"+_new.getId()+"').className = 'read';"
								+ "document.getElementById('icon_"+_new.getId()+"').src = 'whats_kidoku.png';"
								+ "Android.writeStatus("+_new.getId()+",'"+escapeJsString(_new.getUpdate())+"');"
								+ "Android.showDetail('"+escapeJsString(_new.getDetailUrl())+"','"+escapeJsString(_new.getTitle())+"');\"");
						strWebSource = strWebSource.replace("style=\"pointer-events:{POINTER};\"", "");
					} else {
						// With no detail URL, pointer-events:none makes the row inert.
						strWebSource = strWebSource.replace("{URL}", "");
						strWebSource = strWebSource.replace("{POINTER}", "none");
					}
					// These values go into markup, so they are HTML-encoded rather than
					// JS-escaped.
					strWebSource = strWebSource.replace("{PHOTOURL}", TextUtils.htmlEncode(_new.getImageUrl()));
					// Precondition: the date string must have at least 16 characters, or substring
					// throws.
					strWebSource = strWebSource.replace("{DATE}", TextUtils.htmlEncode(_new.getDate().substring(0, 16)));
					strWebSource = strWebSource.replace("{USER}", TextUtils.htmlEncode(_new.getPublisher()));
					strWebSource = strWebSource.replace("{TITLE}", TextUtils.htmlEncode(_new.getTitle()));
					// Icon names are relative; they resolve against the image directory used as
					// the base URL below.
					strWebSource = strWebSource.replace("{MAILICON}", isRead ? "whats_kidoku.png" : "whats_midoku.png");
					strWebSource = strWebSource.replace("{ICONID}", "icon_" + String.valueOf(_new.getId()));
					if(!_new.getDetailUrl().equals("")) {
						strWebSource = strWebSource.replace("{ARROW}", "visible");
					} else {
						strWebSource = strWebSource.replace("{ARROW}", "hidden");
					}
					
					// Flag 1 collects important rows, flag 2 most-important rows, and any other
					// value regular rows.
					switch (_new.getImportantFlg()) {
					case 1:
						strImportant = strImportant + strWebSource;
						break;
					case 2:
						strMostImportant = strMostImportant + strWebSource;
						break;
					default:
						strNews = strNews + strWebSource;
						break;
					}
				}
			}
			if (sbWhats != null) {
				String strWebSource = sbWhats.toString();
				String lblNone;
				if (mMode == MODE_INFORMATION) {
					lblNone = "none";
					// インフォメーションの場合はラベルを隠し、問い合わせ・使い方のリンクをアプリ呼び出しに置き換える
					strWebSource = strWebSource.replace("{LABELNONE}", lblNone);
					StringBuilder sbJavaCall = new StringBuilder("href=\"javascript:Android.");
					String inquiriesCall = sbJavaCall.append("showInquiries();\"").toString();
					strWebSource = strWebSource.replace("href=\"app-inquiries://0\"", inquiriesCall);
					String howtouseCall = "href=\"javascript:Android.showHowToUse();\"";
					strWebSource = strWebSource.replace("href=\"app-howtouse://0\"", howtouseCall);
					// {APPNAME} is replaced only when the language is not Japanese.
					if(!ResourceConverter.isJa()){
						strWebSource = strWebSource.replace("{APPNAME}", getText(R.string.app_name));
					}
				} else {
					// WhatsNewの場合はラベルを表示する。
					lblNone = "block";
					strWebSource = strWebSource.replace("{LABELNONE}", lblNone);
				}
				// Each section is hidden with display none when hasImportant reports no item for
				// its flag. The braces keep {NONE} from matching inside the longer placeholders,
				// so the order of these replacements does not matter.
				if (news != null) {
					strWebSource = strWebSource.replace("{MOSTIMPORTANTNONE}", news.hasImportant(2) ? "" : "none");
					strWebSource = strWebSource.replace("{IMPORTANTNONE}", news.hasImportant(1) ? "" : "none");
					strWebSource = strWebSource.replace("{NONE}", news.hasImportant(0) ? "" : "none");
				}
				strWebSource = strWebSource.replace("{MOSTIMPORTANT}", StringUtils.isEmpty(strMostImportant) ? "" : strMostImportant);
				strWebSource = strWebSource.replace("{IMPORTANT}", StringUtils.isEmpty(strImportant) ? "" : strImportant);
				// When all three groups are empty, the regular table slot instead gets a centered
				// no-news or no-information message.
				if (StringUtils.isEmpty(strMostImportant) && StringUtils.isEmpty(strImportant)
						&& StringUtils.isEmpty(strNews)) {
					strWebSource = strWebSource.replace("{MOSTIMPORTANT}", "");
					strWebSource = strWebSource.replace("{IMPORTANT}", "");
					strWebSource = strWebSource.replace("{WHATSTABLE}"
							, "<p style='margin:auto;'>" 
									+ (mMode == MODE_INFORMATION ? 
											getString(ResourceConverter.convertId(R.string.ja_noInformation)) 
											: getString(ResourceConverter.convertId(R.string.ja_noNews))) + "</p>");
				} else {
					strWebSource = strWebSource.replace("{WHATSTABLE}", strNews);
				}
				displayWebSource = strWebSource;
			}
			// A new WebView is made on every call and added to LinearLayout02.
			WebView contents = new WebView(this);
			contents.clearCache(true);
			MyCompatUtils.setWebViewVerticalScrollbarOverlay(contents);
			MyCompatUtils.setWebviewForceDark(contents, this);
			contents.getSettings().setJavaScriptEnabled(true);
			// File access, together with the image directory as base URL, lets the relative icon
			// and photo names load from local storage.
			contents.getSettings().setAllowFileAccess(true);
			// Exposed as window.Android, the name the generated hrefs call.
			contents.addJavascriptInterface(new JavaScriptInterface(this), "Android");
			contents.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/", displayWebSource,
					"text/html", "UTF-8", "about:blank");
			contents.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			mainLayout.addView(contents);
		} else {
			// An empty list shows only the noNews text and hides the list container.
			this.swithListOrEmpty(R.id.noNews);
			String str = getString(mMode == MODE_INFORMATION ?
					ResourceConverter.convertId(R.string.ja_noInformation) 
					: ResourceConverter.convertId(R.string.ja_noNews));
			TextView emptyNews = (TextView)this.findViewById(R.id.noNews);
			emptyNews.setText(str);
		}
	}

    /**
     * The second template is used only for the event matched by MySociety and only if its
     * converted file exists; otherwise whats_ja.html is used.
     */
    private static String getWhatsFileName(Context context){
        if(MySociety.isEventJSRM2020(EventUtils.getEventCode(context))){
            File dir = new File(MyResources.getHtmlPath(context), ResourceConverter.convertFile("whats_2_ja.html"));
            if(!dir.exists()){
                return ResourceConverter.convertFile("whats_ja.html");
            }
            return ResourceConverter.convertFile("whats_2_ja.html");
        }
        return ResourceConverter.convertFile("whats_ja.html");
    }
	
	/**
	 * JavaScript連携用クラス
	 */
	class JavaScriptInterface {
		/**
		 * The owning activity, used to build intents and write read state.
		 */
		Context context;
		JavaScriptInterface(Context c) {
			context = c;
		}
		@JavascriptInterface
		public void writeStatus(int id, String update) {
			// The page has already restyled the row itself; this only persists the read state
			// through TrnNewsRead.
			TrnNewsRead.setRead(context, id, update);
		}
		@JavascriptInterface
		public void showDetail(final String url, String title) {
			// JavascriptInterface methods run on the WebView's bridge thread, not the main thread,
			// which is why UI work below is posted to mainHandler.
			Uri uri = Uri.parse(url);
			if (FileUtils.isPdf(url)) {
				if(Common.isConnected(getApplicationContext())) {
					// Only the plain http scheme opens in an external viewer; other PDF URLs are
					// downloaded inside the app.
					if ("http".equals(uri.getScheme())) {
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(viewIntent);
					} else {
						// ダウンロードはメインスレッドで開始する
						final Runnable pdfDownloader = new Runnable() {
							@Override
							public void run() {
								startPdfDownload(url);
							}
						};
						mMyApp.mainHandler.post(pdfDownloader);
					}
				} else {
					String title2 = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
					String msg2 = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
					// For the same reason the no-connection dialog is posted to the main thread.
					mMyApp.mainHandler.post(() -> Common.showDialog(WhatsNewActivity.this, title2, msg2));
				}
			} else {
				// Non-PDF links to hosts containing the checked domain open in
				// WhatsNewDetailActivity, and all other hosts open externally.
				if(!uri.getHost().contains("micenavi.jp")){
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(viewIntent);
				} else {
					// 自ドメインのページは詳細画面で表示
					Intent intent = 
				(mMode == MODE_INFORMATION ? WhatsNewDetailActivity.createInformationIntent(context, url, title)
								: new Intent(WhatsNewActivity.this, WhatsNewDetailActivity.class));
					if (intent != null) {
						if (mMode != MODE_INFORMATION) {
							intent.putExtra("url", url);
						}
						startActivity(intent);
					}
				}
			}
		}
		@JavascriptInterface
		public void showInquiries() {
			Intent intent = EventInquiryActivity.createIntent(context, getText(ResourceConverter.convertId(R.string.ja_inquiries)));
			startActivity(intent);
		}
		@JavascriptInterface
		public void showHowToUse() {
			// The argument 2 is passed to IntroductionActivity as given.
			Intent intent = IntroductionActivity.createIntent(context, 2);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the spinner and both tasks; mMyApp is cleared afterwards, so nothing may use
		// it past this point.
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog = null;
		if (mNewsGetTask != null) {
			mNewsGetTask.cancel();
			mNewsGetTask = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mMyApp = null;
	}

	/**
	 * Takes a view ID: R.id.noNews shows the empty text and hides the list, and any other ID shows
	 * the list.
	 */
	private void swithListOrEmpty(int mode) {
		((LinearLayout)this.findViewById(R.id.LinearLayout02)).setVisibility(mode == R.id.noNews ? View.GONE : View.VISIBLE);
		((TextView)this.findViewById(R.id.noNews)).setVisibility(mode == R.id.noNews ? View.VISIBLE : View.GONE);
	}

    private void setHeader(final Activity activity, String modeTitle){
    	ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.header));
    	MyResources.setHomeIconClick(activity, (ImageView)findViewById(R.id.headerlefticon));
		((TextView)findViewById(R.id.headertitle)).setText(modeTitle);
        setHeaderRightIcon();
    }
    /** リフレッシュアイコンの設定
     * 
     */
    private void setHeaderRightIcon() {
    	final int reloadId = ResourceConverter.convertId(R.drawable.btn_reload);
		final int reloadTapId = ResourceConverter.convertId(R.drawable.btn_reload_tap);
		final ImageView reloadBtn = (ImageView)findViewById(R.id.headerrighticon);

		reloadBtn.setImageResource(reloadId);
		// Swaps to the pressed image on ACTION_DOWN and back on any other action; returning false
		// lets the click still fire.
		reloadBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					reloadBtn.setImageResource(reloadId);
				} else {
					reloadBtn.setImageResource(reloadTapId);
				}
				return false;
			}
		});
		reloadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reloads by restarting with the same intent, so the mode and title carry over.
				finish();
				startActivity(getIntent());
			}
		});
    }

	/**
	 * ニュース取得時の処理
	 * @param info
	 */
	private void onPostNewsGet(final HttpResult<News> info) {
		// A null result or an exception shows only a title dialog and renders nothing; null data
		// without an exception also renders nothing.
		if (info == null || info.mException != null) {
			String title = getString(mMode == MODE_INFORMATION ?
					ResourceConverter.convertId(R.string.ja_canNotGetInformation)
					: ResourceConverter.convertId(R.string.ja_canNotGetNews));
			Common.showDialog(WhatsNewActivity.this, title, null);
			return;
		}
		if (info.mData != null) {
			News news = info.mData;
			showWebViews(news.getList(), news);
		}
	}
	/**
	 * PDF ダウンロード
	 * @param url
	 */
	private void startPdfDownload(String url) {
		if(mTask != null) {
			// Any earlier download is cancelled so that only one runs at a time.
			mTask.cancel();
		}		
		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {

			@Override
			public void onComplete(HttpResult<File> info, int req) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				// Results are handled only while the current task has not been cancelled.
				if((mTask==null || !mTask.isCancel())){
					postDownPdf(info);
				}
			}

			@Override
			public void onCancelled(HttpResult<File> info, int req) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}
		});

		if(mTask.downloadToExternalWorkDir(this, url, mMyApp.executor, mMyApp.mainHandler) == 0) {
			// The dialog is cancelable, and cancelling it cancels the download.
			mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					if(mTask!=null) {
						mTask.cancel();
					}
				}
			});
		}				
	}
	/**
	 * PDF ダウンロード完了後
	 * @param info
	 */
	private void postDownPdf(final HttpResult<File> info) {
		// A null result or an exception shows the download error; a result with null data and no
		// exception does nothing.
		if( info == null) {
			UiUtils.showPdfDownErrEvent(this);
			return;
		} else if(info.mException != null) {
			UiUtils.showPdfDownErrEvent(this);
		} else if(info.mData != null) {
			UiUtils.showPdfFromEvent(this,info.mData);
		}		
	}
}
