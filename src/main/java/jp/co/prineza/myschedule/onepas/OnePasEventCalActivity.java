/*
 * Hosts the event calendar web page and handles every link tapped in it, because
 * onShouldOverrideUrlLoading returns true on each path. app-detail links open
 * OnePasEventCalDetailActivity. PDF links go to a browser when they use plain http; otherwise they
 * are downloaded through HttpFileDownloadAsync and shown via UiUtils. Other links with a protocol
 * go to a browser. mTask holds the single running download, and it is cancelled when a new
 * download starts, when the progress dialog is cancelled and in onDestroy.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

public class OnePasEventCalActivity extends OnePasWebViewBaseActivity  {

	private HttpFileDownloadAsync mTask = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel();
		}
	}
	
	/**
	 * Returns null when OnePasCommon cannot build the URL with the user id query, so callers must
	 * check the result before starting it.
	 */
	public static Intent createEventCalIntent(Context context) {
		Uri uri = OnePasCommon.appendUseridQuery(context, OnePasCommon.getPrdOrDevStringRes(R.string.op_eventCalendarUrl));
		if(uri != null) {
			Intent intent = new Intent(context, OnePasEventCalActivity.class);
			intent.setData(uri);
			intent.putExtra("titleRes", R.string.op_calendar);
			return intent;
		}
		return null;
	}
	
	@Override
	protected boolean onShouldOverrideUrlLoading(WebView view, String urlString) {
		if(!StringUtils.isEmpty(urlString)) {
			
			Uri uri = Uri.parse(urlString);
			if(uri != null) {
			
				// The app-detail scheme opens the native detail screen; the scheme becomes "https".
				if("app-detail".equals(uri.getScheme())) {
					
					//カレンダー詳細画面用のパラメータ処理
					Intent intent = OnePasEventCalDetailActivity.createIntent(this, urlString.replaceFirst("^app-detail", "https"));
					startActivity(intent);
					
				} else if (Common.hasProtocol(uri.getScheme())) {
					
					Intent intent;
					
					// Decided by the file name at the end of the path, e.g. a path ending in
					// guide.pdf.
					if(FileUtils.isPdf(uri.getLastPathSegment())) {
						if(Common.isConnected(getApplicationContext())) {		
								
								if(uri != null) {
									// Plain http PDFs are handed to the browser; any other
									// protocol, such as https, is downloaded inside the app.
									if("http".equals(uri.getScheme())) {
										intent = UiUtils.createIntentBrowser(uri.toString());
										try {
										    startActivity(intent);
										} catch(ActivityNotFoundException e) {
										    //WEBブラウザアプリが見つからない場合は何もしない
										}
									} else {
										startPdfDownload(uri.toString());
									}
								}
						} else {
							// Offline, the no-connection alert is shown and nothing is downloaded.
							showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
						}
						
					} else {
						intent = UiUtils.createIntentBrowser(urlString);
						try {
						    startActivity( intent );
						} catch(ActivityNotFoundException e) {
						    //WEBブラウザアプリが見つからない場合は何もしない
						}
					}
				}
			}
		}
		return true;
	}
	
	@Override
	protected boolean isContentReloadOnRestart() {
		return false;
	}
	
	
	
	private void startPdfDownload(String urlString) {
		// Cancels any earlier download so that only the newest result can reach postDownPdf.
		if(mTask != null) {
			mTask.cancel();
		}
		
		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
			
	
			@Override
			public void onComplete(HttpResult<File> result, int requestCode) {
				
				dismissProgressDialog();
				// Cancellation is checked after the progress dialog is dismissed, so a cancelled
				// download closes the dialog without showing a PDF.
				if(mTask != null && mTask.isCancel()) {
					return;
				}
				postDownPdf(result);
			}

			@Override
			public void onCancelled(HttpResult<File> result, int requestCode) {
				
			}
		});
		MyScheduleApplication application = (MyScheduleApplication)getApplication();
		// A return value of 0 means the download started; the progress dialog is shown only in
		// that case, and cancelling it cancels mTask.
		int resultStart = mTask.downloadToExternalWorkDir(this, urlString, application.executor, application.mainHandler);
		if(resultStart == 0) {
			showProgressDialog(null, getString(R.string.co_communicating), true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mTask != null) {
						mTask.cancel();
					}				
				}
			});
		}
	}
	
	
	/**
	 * A null result, or one that carries an exception, shows the download error; a success with
	 * null data shows nothing.
	 */
	private void postDownPdf(HttpResult<File> result) {
		
		if(result != null) {
			if(result.mException != null) {
				UiUtils.showPdfDownErrContainer(this);
			} else {
				if(result.mData != null) {
					UiUtils.showPdfFromConatainer(this, result.mData);
				}
			}
		} else {
			UiUtils.showPdfDownErrContainer(this);
		}
	}
}
