/*
 * Shows one web page in a screen with a close button, a title and a reload icon. The URL comes in
 * as the intent data and the title as an extra. onCreate saves the URL in reloadUrl, then either
 * loads it or, when offline, draws a local HTML error template in the same WebView. The
 * WebViewClient sends each link by scheme: tel, mailto and plain http leave the app; https PDF
 * links are downloaded and opened; app-detail and app-browser open a detail screen and close this
 * one; anything else stays in the WebView and becomes the new reloadUrl. A load error is stored
 * while the page loads and is shown when the page finishes, and the scrollbar state tells the
 * reload icon whether real content or the error page is showing.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;

public class OnePasWebViewBrowserActivity extends ContainerBaseActivity {
	private static final String INTENT_KEY_TITLE = "title";
	
	private WebView webView = null;
	private String reloadUrl = null;
	private HttpFileDownloadAsync mTask = null;
	private String receivedErrorMessage = null;
    private FullScreenWebChromeClient mFSWebChromeClient = null;
	private AlertDialog mAlertDialog = null;
    private AlertDialog mConfirmDialog;

    /**
     * onCreate reads the URL back with getData() and the title from the INTENT_KEY_TITLE extra.
     */
    public static Intent createIntent(Context caller, String url, String title) {
        Intent intent = new Intent(caller,
                OnePasWebViewBrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(INTENT_KEY_TITLE, title);
        return intent;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.onepas_web_view_browser_view);
		
		Intent intent = getIntent();
		Uri data = intent.getData();
		// A missing data URI becomes an empty string. showBody then shows no spinner, but still
		// passes the empty string to loadUrl.
		reloadUrl = (data != null) ? data.toString() : "";
		
		String title = intent.getStringExtra(INTENT_KEY_TITLE);
		
		setHeader(title);
		
		showBody();
	}

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaves any custom full-screen view before the WebView is paused.
        if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onHideCustomView();
        }

        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onDestroy();
            mFSWebChromeClient = null;
		}
		// Loading about:blank stops the current page before the reference is dropped.
		clearWebView();
		webView = null;
		if (mTask != null) {
			// cancel() is called before finish(), so a callback that arrives late sees isCancel()
			// and returns early.
			mTask.cancel();
			mTask.finish();
			mTask = null;
		}
        // Both dialogs are dismissed so no window outlives the activity.
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
        AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
        mConfirmDialog = null;

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history through goBackWebView. Only when no usable earlier
		// entry exists does the default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				if (goBackWebView()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showBody() {		
		// When offline, no request is made and the no-connection text is shown through the error
		// template instead.
		if (Common.isConnected(this)) {
			// The spinner is shown only for a non-empty URL, and onPageFinished hides it again.
			if ((reloadUrl != null) && (reloadUrl.length() != 0)) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
			showContents(reloadUrl);
		} else {
			showNoConnection();
		}
	}
	
	private void showContents(String url) {
		if (webView == null) {
			setInitialWebView();
		}
		// Turning the scrollbar back on and removing the touch listener undoes showError. The
		// reload icon checks this scrollbar state to see that real content is showing.
		webView.setVerticalScrollBarEnabled(true);
		webView.setOnTouchListener(null);
		webView.loadUrl(url);
	}
	
	private void setInitialWebView() {
		
		webView = this.findViewById(R.id.webview);

		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		// Pages cannot read local files; the error template is loaded as data instead.
		settings.setAllowFileAccess(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
		MyCompatUtils.setContainerWebviewForceDark(webView,this);
		
		// The cache, including disk files, is cleared each time the WebView is set up.
		webView.clearCache(true);
		
		webView.setWebViewClient(webViewClient);
        ViewGroup viewGroup = findViewById(R.id.videoLayout);
        // The full-screen hooks show or hide the header. JavaScript confirm and alert calls are
        // replaced by Material dialogs stored in mAlertDialog, so onDestroy can dismiss them.
        mFSWebChromeClient = new FullScreenWebChromeClient(webView, viewGroup) {

            @Override
            protected void onHideFullScreen() {
                toggleFullScreen(false);
            }

            @Override
            protected void onShowFullScreen() {
                toggleFullScreen(true);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                // Every way out resolves the JsResult: OK confirms, while the Cancel button, back
                // and a tap outside all cancel. Returning true tells the WebView that the app
                // shows the dialog itself.
                mAlertDialog = new MaterialAlertDialogBuilder(webView.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.co_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(R.string.co_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create();
                mAlertDialog.show();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // Confirming in the dismiss listener releases the waiting script however the
                // dialog closes, including back or the dismissal in onDestroy.
                mAlertDialog = new MaterialAlertDialogBuilder(webView.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* result.confirm()は、OnDismissListener で行う */
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .create();
                mAlertDialog.show();
                return true;
            }
        };

		webView.setWebChromeClient(mFSWebChromeClient);

        CookieManager cookieManager = CookieManager.getInstance();
        // Lets pages in this WebView set and send third-party cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
	}

	private WebViewClient webViewClient =new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every navigation, including the error template load, so the spinner
			// reappears briefly there too.
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {			
			receiveError(description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			
			// Errors for images, scripts and other subresources are ignored. Only a failed
			// main-frame load replaces the page. A null description still stores "", so the
			// template is shown with an empty message.
			if(request != null 
					&& request.isForMainFrame()){
				if (error != null
                        && error.getDescription() != null){
					receiveError(error.getDescription().toString());
				} else {
					receiveError("");
				}
			}
		}
		
		private void receiveError(String description) {
			
			// The message is stored rather than shown, because the failed page still reaches
			// onPageFinished, which shows it. When offline, the no-connection text takes its
			// place.
			receivedErrorMessage = description;
			
			if(!Common.isConnected(getApplicationContext())){
				receivedErrorMessage = getString(R.string.co_noConnectNetwork);
			}	
		};
		
		@Override
		public void onPageFinished(WebView view, String url) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if(receivedErrorMessage != null){
				// showError loads asynchronously, so the message is cleared before the template
				// finishes. The template's own onPageFinished then finds null and does not loop.
				showError(receivedErrorMessage);
				receivedErrorMessage = null;
			}
			super.onPageFinished(view, url);
		}
		
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoading(url);
    	}
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
			return urlLoading(request.getUrl().toString());
		}
		
		private boolean urlLoading(String url) {


            Uri raw = Uri.parse(url);
            String scheme = raw.getScheme();

            // A URL with no scheme is neither loaded nor passed on; it is simply swallowed.
            if (scheme == null) {
                return true;
            }

            switch (scheme) {
                // If no app can dial, the tap is ignored but still counts as handled.
                case "tel": {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 端末にintentを処理できるcomponentが存在しないときの処理
                    }
                    return true;
                }
                case "mailto":
                    // mailtoスキーム対応
                    startMailApp(raw);
                    return true;
                // Plain http is always opened in an external browser. Only https can stay in this
                // WebView.
                case "http": {
                    Intent intent = UiUtils.createIntentBrowser(url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //端末にintentを処理できるcomponentが存在しないときの処理
                    }
                    return true;
                }
                case "https":
                    if (FileUtils.isPdf(raw.getLastPathSegment())) {
                        startPdfDownload(url, false);
                        return true;
                    }
                    break;
                case "app-detail": {
                    url = url.replaceFirst("^app-detail", "https");
                    Intent intent = OnePasWhatsNewDetailActivity.createWhatsNewDetailIntent(getApplicationContext(),
                            url);
                    startActivity(intent);
                    finish();
                    return true;
                }
                case "app-browser": {
                    // The target comes from the url query parameter and its title from title. An
                    // empty url does nothing but is still reported as handled. When offline, an
                    // alert is shown and this screen stays.
                    String jumpDest = raw.getQueryParameter("url");
                    String whatsNewDetailTitle = raw.getQueryParameter("title");
                    if (!StringUtils.isEmpty(jumpDest)) {
                        if (Common.isConnected(getApplicationContext())) {
                            Intent intent = OnePasWhatsNewDetailActivity.createWhatsNewDetailTitleIntent(getApplicationContext(),
                                    jumpDest, whatsNewDetailTitle);
                            startActivity(intent);
                            finish();
                        } else {
                            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
                        }
                    }
                    return true;
                }
            }

            // 通常のWebViewを使うものについてはここに来る
            reloadUrl = url;
            // reloadUrl is updated first, so after an error the reload icon retries the last page
            // navigated to inside the WebView.
            return false;
		}
    };

	/**
	 * Searches backwards from the current entry for the first entry that is neither about:blank
	 * nor the same URL as the current one. For history [A, B, B] at index 2, offset -1 finds B and
	 * is skipped, and offset -2 goes back to A.
	 */
	private boolean goBackWebView() {
		WebBackForwardList webBackForwardList = webView.copyBackForwardList();
		int pos = webBackForwardList.getCurrentIndex();
		// An empty history reports index -1, so there is nothing to go back to.
		if (pos < 0) {
			return false;
		}
		String currentUrl = webBackForwardList.getItemAtIndex(pos).getUrl();
		for (int i = -1; ; i--) {
			if (webView.canGoBackOrForward(i)) {
				// i is a negative offset from the current index, matching the offset passed to
				// canGoBackOrForward.
				String preUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + i).getUrl();
				
				if (!preUrl.equals("about:blank")
                        && !preUrl.equals(currentUrl)) {
					// Restores the content state, as showContents does, before going back.
					webView.setVerticalScrollBarEnabled(true);
					webView.setOnTouchListener(null);
					webView.goBackOrForward(i);
					return true;
				}
			} else {
				break;
			}
		}	
		return false;
	}
	
	private void showError(String errMessage) {
		// core stays empty if the asset is missing or cannot be read. The page then loads blank.
		String core = "";
		
		if (webView == null) {
			setInitialWebView();
		}
		// A disabled scrollbar marks the error page for the reload icon. Swallowing ACTION_MOVE
		// stops the page from being dragged, while taps still pass through.
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return (e.getAction() == MotionEvent.ACTION_MOVE);
			} 
		});
		
		try {
		    StringBuffer sb = FileUtils.readFromAssetSBuf(this, FileUtils.getAssetsFilePath("webview_text.html"));
		    if (sb != null) {
		    	core = sb.toString();
		    }
		} catch (IOException e) {
		}
		// Every {MESSAGE} placeholder in the template gets the message.
		String text = core.replace("{MESSAGE}", errMessage);
		
		// The base URL lets relative image references in the template resolve.
		String baseUrl = FileUtils.getBaseUrlImg(this);
		webView.loadDataWithBaseURL(baseUrl, text, "text/html", "UTF-8", null);
	}
	
	private void showNoConnection() {
		showError(getString(R.string.co_noConnectNetwork));		
	}
		
	private void clearWebView() {
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
	}
	
	private void setHeader(String title) {
		Button backButton = this.findViewById(R.id.headerLeftButton);
		if (backButton != null) {
			backButton.setText(R.string.op_close);
			backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});
		}
		
		// The title is set only when the layout has a header view.
		if (findViewById(R.id.header) != null) {
			TextView headerTitle = findViewById(R.id.headertitle);
			headerTitle.setText(title);
		}
		
		setHeaderRightIcon();
	}
	
	private void setHeaderRightIcon() {
		ImageView rightIcon = this.findViewById(R.id.headerrighticon);
		rightIcon.setImageResource(R.drawable.btn_reload_selector);
		rightIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A page with scrolling enabled is reloaded in place. The error template
				// (scrolling disabled) is replaced by a fresh load of reloadUrl, which also
				// restores scrolling.
				if (webView != null) {
					if (webView.isVerticalScrollBarEnabled()) {
						webView.reload();
					} else {
						showContents(reloadUrl);
					}
				}
		    }	
		});
	}

	private void toggleFullScreen(boolean showSystemUI) {
        View view = findViewById(R.id.headerLayout);
        if (view == null){
            return;
        }
        // true, when entering full screen, hides the header, and the same flag is passed to the
        // status bar toggle.
        view.setVisibility(showSystemUI ? View.GONE : View.VISIBLE);
        MyCompatUtils.toggleStatusBarVisibility(this,showSystemUI);
    }

	private void startPdfDownload(String pdfUrl, final boolean isFinishAfterDownLoad) {

		// A new download cancels any pending one before mTask is replaced.
		if (mTask != null) {
			mTask.cancel();
		}

		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onComplete(HttpResult<File> result, int requestCode) {
                // The progress dialog is closed first. A result from a cancelled task is then
                // dropped.
                dismissProgressDialog();

                if (mTask != null && mTask.isCancel()) {
                    return;
                }
                postDownPdf(result, isFinishAfterDownLoad);
            }

            @Override
            public void onCancelled(HttpResult<File> result, int requestCode) {

            }
        });
		MyScheduleApplication app = (MyScheduleApplication) getApplication();
		int ret = mTask.downloadToExternalWorkDir(this, pdfUrl, app.executor, app.mainHandler);
		// The progress dialog is shown only when the download call returns 0. Cancelling that
		// dialog cancels the task.
		if (ret == 0) {
            showProgressDialog(null, getString(R.string.co_communicating), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTask != null) {
                        mTask.cancel();
                    }
                }
            });
		}

	}

	private void postDownPdf(HttpResult<File> result, boolean isFinishAfterDownLoad) {
        // A null result or an exception shows the download error. A file is handed to the PDF
        // viewer, and the screen closes only if the viewer opened and the flag is set.
        if(result != null) {
            if (result.mException != null) {
                UiUtils.showPdfDownErrContainer(this);
            } else if (result.mData != null) {
                if (UiUtils.showPdfFromConatainer(this, result.mData)) {
                    if (isFinishAfterDownLoad) {
                        finish();
                    }
                }
            }
        }else {
            UiUtils.showPdfDownErrContainer(this);
        }
    }
	
	private void startMailApp(Uri uri) {
		UiUtils.startMailApp(this,uri);
	}
	
}
