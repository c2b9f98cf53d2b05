/*
 * Shows a member card in a WebView, built from an HTML template in the app assets that is filled
 * with the stored member details, a photo and a generated QR code image, and keeps the screen at
 * full brightness while the card is visible. On creation it copies fallback images into the OnePas
 * directory and registers the photo-upload and camera-permission launchers. When online it asks
 * the server to check the login before drawing the card; offline it draws from stored data at
 * once. The reload icon, a successful photo upload and page links run updateMemberInfo, whose
 * result leads to a redraw, an alert or a confirm dialog. mIsDuplicateState, set by both server
 * calls, decides what showContents puts in the QR slot.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.MemberInfoDto;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class OnePasMemberCardActivity
        extends ContainerBaseActivity
        implements AlertDialogFragment.AlertDialogListener,
        DialogInterface.OnCancelListener, ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Fixed name of the generated QR image in the OnePas directory; each new code overwrites the
     * previous file.
     */
    private static final String QRCODE_PNG_FILE = "qrcode.png";

    /**
     * Request codes passed with alert dialogs so onDismiss can tell which dialog closed;
     * REQUEST_DOUBLE_LOGIN finishes the activity, the other two redraw the card.
     */
    private static final int REQUEST_IMG_DOWN_ERR = 2;
    private static final int REQUEST_DOUBLE_LOGIN = 3;
    private static final int REQUEST_DOUBLE_LOGIN_OK = 4;

    private ActivityResultLauncher<Intent> mPhotoUpResultLauncher;
    private ActivityResultLauncher<String> mCameraPermissionLauncher;

    /**
     * True only between onStart and onStop, so the camera-permission result is ignored while the
     * activity is not started.
     */
    private boolean mIsStartState = false;
    /**
     * Set from the server result codes 10 and 11; while true the card shows the "duplicate" QR
     * marker, and the page's QR refresh link reloads member info instead of regenerating the code.
     */
    private boolean mIsDuplicateState;
    /**
     * Set in onDestroy so a member-info result that arrives afterwards is dropped in
     * postUpdateMemberInfo.
     */
    private boolean mIsUpdateCancel;
    /**
     * Guards updateMemberInfo against overlapping requests; cleared again in postUpdateMemberInfo.
     */
    private boolean mIsRunning;
    /**
     * Assigned in showContents from the stored member number when a QR code is generated.
     */
    private String mMemberNo;

    /**
     * Held so onDestroy can cancel the login check; onComplete only handles the result while this
     * is still non-null.
     */
    private HttpAsync mTask;
    /**
     * Window brightness saved in onResume and restored in onPause.
     */
    private float mBrightness;

    /**
     * Member info from a result code 10, kept until the confirm dialog is answered negatively or
     * cancelled and then applied through updateCard.
     */
    private MemberInfoDto mMemberInfoHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onepas_local_webview);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

        // If the fallback images cannot be copied, the method returns here, so both launchers stay
        // null and no header, button or card is set up; later launcher uses check for null for
        // this reason.
        try {
            copyMemberCardFiles(this);
        } catch (Exception ignored) {
            return;
        }

        // Registered in onCreate because androidx result launchers must be registered before the
        // activity is started; a successful upload refetches member info so the new photo is
        // shown.
        mPhotoUpResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                updateMemberInfo(false);
            }
        });

        mCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (mIsStartState) {
                if (isGranted) {

                    startQRReader();
                } else {

                    UiUtils.showAlertDialog(this, AlertDialogFragment.MESSAGE_NO_PERMISSION_CAMERA);
                }
            }
        });

        // The login check runs only when a connection is available, and its callback draws the
        // card; otherwise the stored data is drawn right away.
        setHeader();
        showQRScanBtn();

        if (Common.isConnected(this)) {
            startCheckLogin(false);
        } else {
            showContents();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mIsStartState = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Saves the current value first so onPause can put it back after the full-brightness
        // override.
        mBrightness = getCurrentBrightness();
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    @Override
    protected void onPause() {
        super.onPause();

        setBrightness(mBrightness);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mIsStartState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mIsUpdateCancel = true;

        // Setting mTask to null also stops a late onComplete from calling postCheckLogin.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    @Override
    public void onDismiss(int requestCode) {
        switch (requestCode) {
            // A failed login check shows its alert with this code, and closing it leaves the
            // screen.
            case REQUEST_DOUBLE_LOGIN:

                finish();
                return;
            case REQUEST_DOUBLE_LOGIN_OK:
            case REQUEST_IMG_DOWN_ERR:

                showContents();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        updateMemberInfo(true);
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        if (mMemberInfoHolder != null) {
            updateCard(mMemberInfoHolder);
        }
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        if (mMemberInfoHolder != null) {
            updateCard(mMemberInfoHolder);
        }
    }

    private void setHeader() {
        View headerView = findViewById(R.id.header);
        if (headerView != null) {
            headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }

        View leftIcon = findViewById(R.id.headerlefticon);
        if (leftIcon != null) {

            // INVISIBLE rather than GONE, so the icon still takes its space in the header.
            leftIcon.setVisibility(View.INVISIBLE);
        }

        TextView titleView = findViewById(R.id.headertitle);
        titleView.setText(getText(R.string.op_memberCard));

        setHeaderRightIcon();
    }

    /**
     * The right header icon is a reload button that refetches member info without the card-update
     * flag.
     */
    private void setHeaderRightIcon() {
        ImageView rightImg = findViewById(R.id.headerrighticon);

        rightImg.setImageResource(R.drawable.btn_reload);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMemberInfo(false);
            }
        });
    }

    private void showQRScanBtn() {
        // The QR scan button and its separator are shown only for societies that have OnePas QR
        // scanning.
        if (MySociety.isOnePasQRScanSociety()) {
            View layout = findViewById(R.id.qrReadBtnLayout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                View sep = findViewById(R.id.sepalatorV);
                sep.setVisibility(View.VISIBLE);

                Button button = findViewById(R.id.qrReadBtn);
                button.setOnClickListener(view -> showPermissionOrStartReader());
            }
        }
    }

    /**
     * Rebuilds the whole card page from the template each time it is called, so every state change
     * is shown by calling this again; it returns silently if the WebView, the template or the
     * stored member info is missing.
     */
    private void showContents() {
        WebView webView = findViewById(R.id.contentWebView);
        if (webView == null) {
            return;
        }

        final StringBuffer stringBuffer;
        try {
            stringBuffer = FileUtils.readFromAssetSBuf(this, FileUtils.getAssetsHtmlPath() + File.separator + "mb_card.html");
            if (stringBuffer == null) {
                return;
            }
        } catch (IOException ignored) {
            return;
        }

        MemberInfoDto memberInfo = TrnMemberInfo.getMemberInfo(this);
        if (memberInfo == null) {
            return;
        }

        // Each placeholder in the template is replaced with a value; the text values are
        // HTML-escaped because they are inserted into markup.
        StringBuilder replace = new StringBuilder(stringBuffer);

        Common.replaceSB("{GAKKAI_COLOR}", ResourceUtils.getColorString(this, R.color.pushTheme, false, true), replace);
        Common.replaceSB("{NAME}", escapeHtml(memberInfo.mName), replace);
        Common.replaceSB("{KANA}", escapeHtml(memberInfo.mFurigana), replace);
        Common.replaceSB("{MEMBER_NO}", escapeHtml(memberInfo.mMemberno), replace);
        Common.replaceSB("{SHOZOKU}", escapeHtml(memberInfo.mShozoku), replace);

        // A failure checking for the photo is treated the same as having no photo.
        boolean existsPhoto = false;
        try {
            existsPhoto = FileUtils.existsInOnePasMemberDir(this, OnePasCommon.MY_PIC_FILE_NAME);
        } catch (IOException ignored) {}

        String photoName = "";
        // Societies with photo upload show the copied dummy image when no photo exists; other
        // societies get an empty name, so the placeholder becomes only the time query.
        if (MySociety.isOnePasPictureUploadSociey()) {
            if (!existsPhoto) {

                photoName = "mb_dummy_mypic.jpg";
            } else {
                photoName = OnePasCommon.MY_PIC_FILE_NAME;
            }
            Common.replaceSB("{PHOTO}", addCurrentDateQuery(photoName), replace);
        } else {
            if (existsPhoto) {
                photoName = OnePasCommon.MY_PIC_FILE_NAME;
            }
            Common.replaceSB("{PHOTO}", addCurrentDateQuery(photoName), replace);
        }

        // The QR slot gets the literal "duplicate" or "unregistered" marker, a generated image
        // source, or an empty string when generation fails.
        String qrCodeSrc = "";
        if (mIsDuplicateState) {
            qrCodeSrc = "duplicate";
        } else if (MySociety.isOnePasPictureUploadSociey() && !existsPhoto) {
            qrCodeSrc = "unregistered";
        } else {
            mMemberNo = memberInfo.mMemberno;
            String imgSrc = createQRImgSrc();
            if (!StringUtils.isEmpty(imgSrc)) {
                qrCodeSrc = imgSrc;
            }
        }
        Common.replaceSB("{QR_CODE}", qrCodeSrc, replace);

        // File access and JavaScript are enabled because the page loads local images and
        // updateQrCode calls functions defined in it; no-cache makes the WebView fetch the images
        // again.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);

        webView.setWebViewClient(new WebViewClient() {

            // Both overloads feed one handler: the String form is called on older Android versions
            // and the WebResourceRequest form on newer ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            // Handles the card page's custom schemes; every navigation is consumed
            private boolean urlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // URLs without a scheme are consumed as well, so the WebView never leaves the card
                // page.
                if (uri == null || uri.getScheme() == null) {
                    return true;
                }
                String scheme = uri.getScheme();
                switch (scheme) {
                    case "app-photoupload":

                        startPictureUploaderActivity();
                        break;


                    case "app-qrupdate":

                        if (mIsDuplicateState) {
                            updateMemberInfo(false);
                        } else {
                            updateQrCode(view);
                        }
                        break;

                    // After the page signals app-finishcd a fresh QR code is generated, whatever
                    // the duplicate state is.
                    case "app-finishcd":

                        updateQrCode(view);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // Relative image names such as the QR file and photo resolve against the OnePas base URL
        // given here.
        webView.loadDataWithBaseURL(FileUtils.buildOnePasMemberBaseSceme(this), replace.toString(), "text/html", "UTF-8", "about:blank");
    }

    /**
     * With camera permission already granted the reader starts at once; otherwise the request
     * result comes back to the launcher registered in onCreate.
     */
    private void showPermissionOrStartReader() {

        if (PermissionUtils.checkCamera(this)) {

            startQRReader();
        } else {
            if (mCameraPermissionLauncher != null) {
                PermissionUtils.launchCamera(mCameraPermissionLauncher);
            }
        }
    }

    private void startQRReader() {
        Intent intent = OnePasQRCodeReaderActivity.createOnePasIntent(this);
        startActivity(intent);
    }

    private void startPictureUploaderActivity() {
        Intent intent = OnePasPhotoUploaderActivity.createIntent(this);
        if (mPhotoUpResultLauncher != null) {
            mPhotoUpResultLauncher.launch(intent);
        }
    }

    /**
     * Copies each asset image into the OnePas directory under its last path segment, for example
     * "img/mb_refresh.png" to "mb_refresh.png"; a missing directory raises IOException so onCreate
     * can stop.
     */
    private static void copyMemberCardFiles(Context context) throws Exception {
        final String[] assetsFiles = {
                "img/mb_refresh.png",
                "img/mb_dummy_qr.png",
                "img/mb_dummy_mypic.jpg"
        };

        File onePasDir = FileUtils.getOnePasDir(context);
        if (onePasDir == null) {

            throw new IOException("");
        }

        for (String path: assetsFiles) {
            String fileName = Uri.parse(path).getLastPathSegment();
            if (!StringUtils.isEmpty(fileName)) {
                File output = new File(onePasDir, fileName);
                FileUtils.copyAssetsFileToFile(context, path, output);
            }
        }
    }

    /**
     * Appends "?t=" plus a 14-digit timestamp, for example "qrcode.png" becomes "qrcode.png?t="
     * followed by the time, so every render uses a distinct image URL.
     */
    private static String addCurrentDateQuery(String url) {
        String dateStr = CalendarUtils.getNowDate("yyyyMMddHHmmss");
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        sb.append("t");
        sb.append("=");
        sb.append(dateStr);

        return sb.toString();
    }

    /**
     * Encodes member number, furigana with spaces removed, name and the current time, joined by
     * commas: member "123", furigana "ab cd", name "X" gives "123,abcd,X," plus the timestamp.
     * Null fields become empty strings; it returns null when there is no member info or no file
     * was written.
     */
    private String createQRImgSrc() {
        MemberInfoDto memberInfo = TrnMemberInfo.getMemberInfo(this);
        String text;
        if (memberInfo != null) {
            String memberNo = "";
            if (memberInfo.mMemberno != null) {
                memberNo = memberInfo.mMemberno;
            }
            String name = "";
            if (memberInfo.mName != null) {
                name = memberInfo.mName;
            }
            String furigana = "";
            if (memberInfo.mFurigana != null) {
                furigana = memberInfo.mFurigana.replaceAll(" ", "");
            }
            String date = CalendarUtils.getNowDate("yyyyMMddHHmmss");
            text = memberNo + "," + furigana + "," + name + "," + date;

            String pngFileName = createQRFile(text);
            if (!StringUtils.isEmpty(pngFileName)) {
                return addCurrentDateQuery(pngFileName);
            }
        }

        return null;
    }

    private String createQRFile(String text) {
        try {
            File onePasDir = FileUtils.getOnePasDir(this);
            if (onePasDir != null) {
                // The code is drawn at 180 dp converted to pixels; at density 2.0 that is 360 px,
                // with the cast truncating any fraction.
                final float DIP = 180.0f;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIP, getResources().getDisplayMetrics());

                Bitmap bitmap = ResourceUtils.createQRCodeBitmap(text, px);
                if (bitmap != null) {
                    File output = new File(onePasDir, QRCODE_PNG_FILE);
                    FileUtils.outputCompressImgToFile(bitmap, Bitmap.CompressFormat.PNG, 100, output);
                    // Returns the bare file name, not a path, because the page resolves it against
                    // the OnePas base URL.
                    return QRCODE_PNG_FILE;
                }
            }
        } catch (IOException ignored) {}

        return null;
    }

    /**
     * Regenerates the QR file and passes its new source to the page's setQRcode, then calls its
     * startTime; the template must define both, and nothing runs if generation failed.
     */
    private void updateQrCode(WebView webView) {
        String qrImgSrc = createQRImgSrc();
        if (!StringUtils.isEmpty(qrImgSrc)) {

            StringBuilder valueSB = new StringBuilder("javascript:setQRcode");
            valueSB.append("(");
            valueSB.append("\"");
            valueSB.append(qrImgSrc);
            valueSB.append("\"");
            valueSB.append(")");
            valueSB.append(";");

            valueSB.append("startTime()").append(";");

            webView.evaluateJavascript(valueSB.toString(), null);
        }
    }

    /**
     * Fetches member info on the executor and hands the result to postUpdateMemberInfo on the main
     * thread. It does nothing while a request is running, alerts when offline, and stops quietly
     * when there is no user ID or request body.
     */
    private void updateMemberInfo(boolean isUpdateCard) {
        if (mIsRunning) {
            return;
        }

        if (!Common.isConnected(this)) {

            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
            return;
        }

        final String uuid = OnePasCommon.getUUID(this);
        final String userId = SysLogin.getUserId(this);
        if (StringUtils.isEmpty(userId)) {

            return;
        }

        // isUpdateCard is true only after the user accepts the confirm dialog.
        final String postData = OnePasServer.buildCheckLoginJson(userId, uuid, isUpdateCard);
        if (StringUtils.isEmpty(postData)) {

            return;
        }

        String url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_updateMemberInfoUrl));

        final MyScheduleApplication myApp = (MyScheduleApplication)getApplication();
        mIsRunning = true;
        showProgressDialog(null, getString(R.string.co_communicating));
        myApp.executor.execute(new Runnable() {
            @Override
            public void run() {

                final OnePasCommon.MemberInfoDownResult downResult
                        = OnePasCommon.downloadMemberInfo(getApplicationContext(), url, postData, null);

                myApp.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postUpdateMemberInfo(downResult);
                    }
                });
            }
        });
    }

    /**
     * The progress dialog is dismissed and the running flag cleared before the cancel check, so
     * neither is left set after onDestroy. Codes 0 and -11 redraw normally; -13 alerts and redraws
     * once dismissed; 11 stores any returned info and alerts; 10 asks for confirmation; any other
     * code only alerts.
     */
    private void postUpdateMemberInfo(OnePasCommon.MemberInfoDownResult result) {
        dismissProgressDialog();
        mIsRunning = false;
        if (mIsUpdateCancel) {
            return;
        }

        switch (result.mResult) {
            case 0:
            case -11:

                mIsDuplicateState = false;
                showContents();
                break;

            case -13:
                mIsDuplicateState = false;
                showAlertDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException),
                        REQUEST_IMG_DOWN_ERR);
                break;

            case 11:
                mIsDuplicateState = true;
                if (result.mMemberInfo != null) {

                    updateCard(result.mMemberInfo);
                }
                showAlertDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException));
                break;

            case 10:
                mIsDuplicateState = true;
                mMemberInfoHolder = result.mMemberInfo;
                showValidateCardConfirmDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException));
                break;

            default:
                showAlertDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException));
                break;
        }
    }

    /**
     * Posts the login check with an HttpAsync kept in mTask; the progress dialog is shown only
     * when requestPost returns 0, and both callbacks dismiss it.
     */
    private void startCheckLogin(boolean isUpdateCard) {
        final String uuid = OnePasCommon.getUUID(this);
        final String userId = SysLogin.getUserId(this);
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        final String postData = OnePasServer.buildCheckLoginJson(userId, uuid, isUpdateCard);
        if (postData == null) {
            return;
        }

        String url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_memberLoginCheckUrl));
        mTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onCancelled(HttpResult<String> result, int id) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete(HttpResult<String> result, int id) {
                dismissProgressDialog();
                if (mTask != null) {

                    postCheckLogin(result);
                }
            }
        });

        MyScheduleApplication app = (MyScheduleApplication) getApplication();

        final int retValue = mTask.requestPost(1, url, postData, app.executor, app.mainHandler);
        if (retValue == 0) {

            showProgressDialog(null, getString(R.string.co_communicating));
        }
    }

    /**
     * A transport error or an unparsable response still draws the card from stored data. Code 0
     * clears and 10 or 11 set the duplicate state before drawing; any other code shows the server
     * message, and closing it finishes the activity. A null result does nothing.
     */
    private void postCheckLogin(HttpResult<String> result) {

        if (result != null) {
            if (result.mException != null) {

                showContents();
            } else {
                OnePasCommon.LoginCheckResult loginResult = OnePasServer.parseCodeMessageResponse(result.mData);
                if (loginResult != null) {
                    switch (loginResult.mResult) {
                        case 0:
                            mIsDuplicateState = false;
                            showContents();
                            break;

                        case 10:
                        case 11:
                            mIsDuplicateState = true;
                            showContents();
                            break;

                        default:
                            showAlertDialog(loginResult.mErrorTitle, loginResult.mErrorMessage,
                                    REQUEST_DOUBLE_LOGIN);
                            break;
                    }
                } else {
                    showContents();
                }
            }
        }
    }

    private static String escapeHtml(String text) {
        // Null passes through unchanged; other text is encoded with TextUtils.htmlEncode.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private float getCurrentBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    private void setBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /**
     * Stores the member info first, then deletes the local photo when no photo URL is given, so
     * the card falls back to the dummy or empty image, or downloads the photo before redrawing.
     */
    private void updateCard(MemberInfoDto memberInfo) {
        TrnMemberInfo.setMemberInfo(this, memberInfo);
        String photoUrl = memberInfo.mPhotoUrl;

        if (StringUtils.isEmpty(photoUrl)) {
            try {

                File onePasDir = FileUtils.getOnePasDir(this);
                File photo = new File(onePasDir, OnePasCommon.MY_PIC_FILE_NAME);
                FileUtils.delete(photo);
            } catch (IOException ignored) {}

            showContents();
            return;
        }
        downloadPhotoAndUpdateCard(photoUrl);
    }

    private void downloadPhotoAndUpdateCard(String photoUrl) {

        showProgressDialog(null, getString(R.string.co_communicating));

        final MyScheduleApplication myApp = (MyScheduleApplication) getApplication();
        myApp.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the worker thread's priority for the download; the result is posted back
                // to the main thread for UI work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                final OnePasCommon.MemberInfoDownResult result
                        = OnePasCommon.downloadPhoto(getApplicationContext(), photoUrl, null);
                myApp.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        postDownloadPhoto(result);
                    }
                });
            }
        });
    }

    /**
     * The card is always redrawn; an alert with an empty title follows for every result code
     * except -11.
     */
    private void postDownloadPhoto(OnePasCommon.MemberInfoDownResult result) {

        showContents();
        if (result.mResult != -11) {

            showAlertDialog("", OnePasCommon.getErrMessage(result.mException));
        }
    }

    private void showValidateCardConfirmDialog(String title, String message) {
        showConfirmDialog(title, message,
                R.string.op_validateMemberCard, R.string.co_cancel);
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {

    }
}
