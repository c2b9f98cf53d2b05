/*
 * A news screen built on OnePasWebViewBaseActivity, started with a configured URL that has a
 * user-id query added. Link taps go through showDetail. app-detail opens a detail screen over
 * https. app-browser downloads a PDF, opens an external browser or starts seamlessLogin. Any other
 * scheme returns false to the base class. The PDF download uses mTask, which is replaced when a
 * new download starts and cancelled in onDestroy.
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
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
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

public class OnePasWhatsNewActivity extends OnePasWebViewBaseActivity {

    /**
     * Returns null when appendUseridQuery gives no URI, so callers must check the result before
     * starting it.
     */
    public static Intent createWhatsNewIntent(Context context) {
		Uri uri = OnePasCommon.appendUseridQuery(context,
                OnePasCommon.getPrdOrDevStringRes(R.string.op_whatsNewUrl));
		if (uri != null) {
			Intent intent = new Intent(context, OnePasWhatsNewActivity.class);
			intent.setData(uri);
			intent.putExtra("titleRes", R.string.co_notification);
			return intent;
		} else {
			return null;
		}
    }

	private HttpFileDownloadAsync mTask = null;

	@Override
	protected boolean isContentReloadOnRestart() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed and the download cancelled, so a late callback is
		// dropped through isCancel().
		super.onDestroy();
		dismissProgressDialog();
		if (mTask != null) {
			mTask.cancel();
			mTask.finish();
			mTask = null;
		}
	}

	@Override
	protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
		// true means this screen handled the URL; false leaves it to the base class.
		return showDetail(url);
	}

    private boolean showDetail(String url) {
        Uri raw = Uri.parse(url);
        if (raw == null) {
            return true;
        }
        String scheme = raw.getScheme();
        // A URL with no scheme is swallowed.
        if (StringUtils.isEmpty(scheme)) {
            return true;
        }
        switch (scheme) {
            case "app-detail":
                Intent intent = OnePasWhatsNewDetailActivity.createWhatsNewDetailIntent(this,
                        raw.buildUpon().scheme("https").build().toString());
                startActivity(intent);
                return true;
            case "app-browser":
                String jumpDest = raw.getQueryParameter("url");
                if (!StringUtils.isEmpty(jumpDest)) {
                    // jumpDestUri is parsed before deletOnepasMembersSiteParameter rewrites
                    // jumpDest. The PDF check and the onepas_members_site lookup use the original
                    // URL, while every launch uses the rewritten string.
                    Uri jumpDestUri = Uri.parse(jumpDest);
                    jumpDest = Common.deletOnepasMembersSiteParameter(jumpDest);
                    if (FileUtils.isPdf(jumpDestUri.getLastPathSegment())) {
                        // PDFの表示
                        if (Common.isConnected(getApplicationContext())) {
                            if (jumpDestUri != null) {
                                String scheme2 = jumpDestUri.getScheme();
                                // http PDFs go to an external browser. Other schemes are
                                // downloaded and opened here.
                                if ("http".equals(scheme2)) {
                                    Intent intentBrowser = UiUtils.createIntentBrowser(jumpDest);
                                    try {
                                        startActivity(intentBrowser);
                                    } catch (ActivityNotFoundException e) {
                                        //端末にintentを処理できるcomponentが存在しないときの処理
                                    }
                                } else {
                                    startPdfDownload(jumpDest);
                                }
                            }
                        } else {
                            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
                        }
                    } else {
                        // 通常Browserで表示する
                        String isSeamless = jumpDestUri.getQueryParameter("onepas_members_site");
                        // seamlessLogin is used only when the parameter is exactly "1" and member
                        // info is stored. Otherwise the external browser opens.
                        if ("1".equals(isSeamless)
                                && TrnMemberInfo.hasMemberInfo(this)) {
                            seamlessLogin(getString(R.string.op_apiUrl),
                                    getString(R.string.op_memberMyPageUrl),
                                    jumpDest, null);
                        } else {
                            Intent intentBrowser = UiUtils.createIntentBrowser(jumpDest);
                            try {
                                startActivity(intentBrowser);
                            } catch (ActivityNotFoundException e) {
                                //端末にintentを処理できるcomponentが存在しないときの処理
                            }
                        }
                    }
                }
                // app-browser always counts as handled, even when url is empty or the device is
                // offline.
                return true;
            default:
                return false;
        }
    }

	private void startPdfDownload(String pdfUrl) {

		// Starting a download cancels any pending one. The replaced task's late result is then
		// dropped by its isCancel check.
		if (mTask != null) {
			mTask.cancel();
		}

		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onComplete(HttpResult<File> result, int requestCode) {
                dismissProgressDialog();

                if (mTask != null && mTask.isCancel()) {
                    return;
                }
                postDownPdf(result);
            }

            @Override
            public void onCancelled(HttpResult<File> result, int requestCode) {

            }
        });
		MyScheduleApplication app = (MyScheduleApplication) getApplication();
		int ret = mTask.downloadToExternalWorkDir(this, pdfUrl, app.executor, app.mainHandler);
		// The progress dialog appears only when the download call returns 0. Cancelling the dialog
		// cancels the task.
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

	/**
	 * A null result or an exception shows the error. Otherwise the file goes to the PDF viewer,
	 * and this screen never closes afterwards.
	 */
	private void postDownPdf(HttpResult<File> result) {
        if(result != null) {
            if (result.mException != null) {
                UiUtils.showPdfDownErrContainer(this);
            } else if (result.mData != null) {
                UiUtils.showPdfFromConatainer(this, result.mData);
            }
        }else {
            UiUtils.showPdfDownErrContainer(this);
        }
    }

}
