/*
 * Hosts a WebView page whose file inputs are answered with either a camera capture or a gallery
 * pick. When the page opens a file chooser, or the header title is tapped,
 * showPermissionOrGetPicDialog checks the camera permission and asks for it through
 * mCameraPermissionLauncher when it is missing. showDialogOfGetPicture then launches a system
 * chooser through mGetImagesResultLauncher, and postActivityResult receives the outcome. A camera
 * shot is read from mCameraImagePath, which createCameraIntent sets and which onSaveInstanceState
 * and onCreate carry across recreation; a gallery pick is first copied into the app's external
 * Pictures directory. Both paths end in passPicturesToBrowser5, which logs the resulting URIs or
 * receives null on cancel or failure, and an "app-finish" URL closes the screen with RESULT_OK.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 写真アップロード用のWebView Activity
 */
public class OnePasPhotoUploaderActivity extends OnePasWebViewBaseActivity {

    /** カメラ画像の保存先パスを画面回転時に退避しておくためのキー */
    private static final String CAMERA_IMAGE_PATH = "camera_image_path";

    // カメラ許可要求結果を受け取るコールバック
    private ActivityResultLauncher<String> mCameraPermissionLauncher;

    // WebViewのファイル選択コールバック
    private ValueCallback<Uri[]> mFilePathCallback;
    // 画像取得画面の結果を受け取るランチャー
    private ActivityResultLauncher<Intent> mGetImagesResultLauncher;

    /**
     * Holds the most recent JavaScript alert or confirm dialog so that onDestroy can dismiss it;
     * each new dialog replaces the reference, so only the last one shown is tracked.
     */
    private AlertDialog mAlertDialog = null;

    // カメラで撮影した画像の保存先。画面回転時に退避する
    private File mCameraImagePath;

    /**
     * Instant for OnePasPhotoUploaderActivity.
     * @param context Context
     * @return Intent? 生成できなければnull
     */
    public static Intent createIntent(final Context context) {
        // Uri.parse returns a non-null Uri for this fixed literal, so the null return below only
        // acts as a guard.
        Uri uri = Uri.parse("https://www.apple.com/watch/");

        if (uri != null) {
            Intent intent = new Intent(context, OnePasPhotoUploaderActivity.class);
            intent.setData(uri);
            intent.putExtra("titleRes", R.string.op_tmpregistPicture);
            return intent;
        }
        return null;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.onepas_btn_webview_view;
    }

    @Override
    protected boolean isContentReloadOnRestart() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity Result launchers must be registered before the activity is started, hence here
        // in onCreate; the grant result, true or false, goes straight to showDialogOfGetPicture,
        // so the chooser opens either way and only gains its camera entry when the permission was
        // granted.
        mCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                result -> showDialogOfGetPicture(result));

        // Restores the camera file path written by onSaveInstanceState, so a capture result that
        // arrives after the activity was recreated, for example after rotation, can still find the
        // photo file the camera wrote into.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(CAMERA_IMAGE_PATH);
            if (path != null) {
                mCameraImagePath = new File(path);
            }
        }

        // Every chooser result, whether it came from the camera or from the gallery, is routed to
        // postActivityResult with its result code and data.
        mGetImagesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> postActivityResult(result.getResultCode(), result.getData()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ダイアログが残っていたら破棄しておく
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACKは使用不可
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ViewUtils.showSnackbar(this, getText(R.string.op_backIsDisabled), Snackbar.LENGTH_SHORT, null);
                } else {
                    ViewUtils.showCustomToast(this, R.string.op_backIsDisabled, Toast.LENGTH_SHORT);
                }
                // Returning true consumes BACK here, so super.onKeyDown is not called for it; the
                // snackbar or toast choice above depends on whether the API level is 30 (R) or
                // higher.
                return true;
            default:
                // 何もしない
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraImagePath != null) {
            // Only the path string is stored; onCreate rebuilds the File from it, and nothing is
            // stored while no camera file exists.
            outState.putString(CAMERA_IMAGE_PATH, mCameraImagePath.getPath());
        }
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(final WebView webView, final String strUrl) {
        Log.d("uTest", "onShouldOverrideUrlLoading() url: " + strUrl);

        Uri uri = Uri.parse(strUrl);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!StringUtils.isEmpty(scheme)) {
                switch (scheme) {
                    case "app-finish":
                        setResult(RESULT_OK);
                        finish();
                        return true;

                    default:
                        break;
                }
            }
        }

        return false;
    }

    @Override
    protected void setHeader(final CharSequence title) {
        // left
        Button buttonLeft = findViewById(R.id.headerLeftButton);
        if (buttonLeft != null) {
            // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED,
            // unlike the "app-finish" URL, which sets RESULT_OK first.
            buttonLeft.setText(R.string.co_cancel);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }

        // title
        TextView tv = findViewById(R.id.headertitle);
        tv.setText(title);
        // Tapping the title starts the same permission and chooser flow as a page file input, but
        // it stores no new mFilePathCallback.
        findViewById(R.id.headertitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPermissionOrGetPicDialog();
            }
        });

        // right
        ImageView iv = findViewById(R.id.headerrighticon);
        if (iv != null) {
            iv.setImageResource(R.drawable.btn_reload);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 画面リロード
                    WebView webView = findViewById(R.id.webview);
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(
                    final WebView webView,
                    final ValueCallback<Uri[]> filePathCallback,
                    final FileChooserParams fileChooserParams) {

                // An earlier callback that is still held is answered with null before the new one
                // is stored, so the previous request counts as cancelled and only the latest
                // callback is kept.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                showPermissionOrGetPicDialog();
                // Returning true tells WebView that this app shows its own chooser and takes
                // responsibility for answering filePathCallback.
                return true;
            }

            @Override
            public boolean onJsAlert(
                    final WebView webView,
                    final String strUrl,
                    final String message,
                    final JsResult result) {

                // Every way of closing this dialog, whether the OK button, the back key or a tap
                // outside, passes through OnDismissListener, so result.confirm runs there and
                // JavaScript resumes on each route; returning true tells WebView the app shows the
                // alert itself.
                mAlertDialog = new MaterialAlertDialogBuilder(webView.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Call to result.confirm() to resume execution of JavaScript is done below OnDismissListener
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                // ダイアログが閉じられたらJavaScriptの実行を再開する
                                result.confirm();
                            }
                        })
                        .create();
                mAlertDialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(
                    final WebView webView,
                    final String strUrl,
                    final String message,
                    final JsResult result) {

                // Each closing route answers the JavaScript confirm exactly once: OK calls
                // confirm, so confirm() returns true in the page, while the Cancel button and a
                // back-key or outside-tap cancel both call cancel, so it returns false.
                mAlertDialog = new MaterialAlertDialogBuilder(webView.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.co_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(R.string.co_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create();
                mAlertDialog.show();
                return true;
            }
        };
    }


    /**
     * ギャラリーもしくはカメラから戻ってきた場合の処理
     * @param resultCode 結果
     * @param data 応答データ
     */
    private void postActivityResult(final int resultCode, final Intent data) {
        // The camera writes into the EXTRA_OUTPUT file and returns no data URI, while a gallery
        // pick returns its URI in data; that difference is what selects the branch below.
        if (resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) {
                // ActivityResultLauncherのresultにdataがこない。カメラから写真を取得した場合のみこっち
                if (mCameraImagePath == null || mCameraImagePath.length() <= 0) {
                    cancelFileChoose();
                } else {
                    Uri[] uris = {Uri.fromFile(mCameraImagePath)};
                    passPicturesToBrowser5(uris);
                }
            } else {
                // ActivityResultLauncherのresultにdataがくる。ギャラリーから写真を取得した場合はこっち
                Uri  uri = data.getData();
                if (uri == null) {
                    cancelFileChoose();
                    showAlertDialog("", getString(R.string.op_tmpgetImageFail));
                } else {

                    // The picked image is copied into the app's own Pictures directory so that it
                    // can be handed on as a file URI; code -1 means an unsupported scheme, -2
                    // means storage was unavailable or the copy failed, and 0 carries the copied
                    // File.
                    Tuple2<Integer, File> pair = getContentToExternalPicture(this, uri);
                    if (pair == null) {
                        cancelFileChoose();
                        showAlertDialog("", getString(R.string.op_tmpgetImageFail));
                    } else {
                        int result = pair.first;
                        switch (result) {
                            case -1:
                            case -2:
                                cancelFileChoose();
                                showAlertDialog("", getString(R.string.op_tmpgetImageFail));
                                break;
                            case 0:
                                Uri[] uris = {Uri.fromFile(pair.second)};
                                passPicturesToBrowser5(uris);
                                break;
                            default:
                                // ここには来ない
                                break;
                        }
                    }
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A user backing out gives RESULT_CANCELED, which cancels silently; any other non-OK
            // code also cancels but additionally shows the failure alert.
            cancelFileChoose();
        } else {
            cancelFileChoose();
            showAlertDialog("", getString(R.string.op_tmpgetImageFail));
        }
    }

    private void showPermissionOrGetPicDialog() {
        // When PermissionUtils.checkCamera reports true, the chooser opens with the camera entry
        // at once; otherwise the permission launcher is used, and its result callback registered
        // in onCreate opens the chooser afterwards.
        if (PermissionUtils.checkCamera(this)) {
            showDialogOfGetPicture(true);
        } else {
            // パーミッション状態は問わず画像選択ダイアログを表示する
            if (mCameraPermissionLauncher != null) {
                PermissionUtils.launchCamera(mCameraPermissionLauncher);
            }
        }
    }

    /**
     * 写真を取得するダイアログを表示する。
     * @param isGrantedPermission boolean パーミッションがある場合はtrue。不要な場合もtrue
     */
    private void showDialogOfGetPicture(final boolean isGrantedPermission) {
        // Clearing the path first keeps a file from an earlier capture from being taken as the new
        // photo; only createCameraIntent sets it again, and only when it manages to create a fresh
        // file.
        mCameraImagePath = null;
        Intent galleryIntent = UiUtils.createIntentGetPictures();
        Intent chooser = new Intent(Intent.ACTION_PICK);
        chooser.setType("image/*");
        chooser = Intent.createChooser(chooser, getString(R.string.ja_select_Picture));
        Intent[] intents = {galleryIntent};

        if (isGrantedPermission) {
            Intent cameraIntent = createCameraIntent();
            if (cameraIntent != null) {
                intents = new Intent[] {cameraIntent, galleryIntent};
            }
        }

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        if (mGetImagesResultLauncher != null) {
            mGetImagesResultLauncher.launch(chooser);
        }
    }

    /**
     * カメラ取得Intentを生成する。
     * @return Intent
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // createPhotoFile returns null when the name is empty, storage is not mounted or file
        // creation fails; in that case null is returned and the chooser offers no camera entry.
        File file = createPhotoFile(this);
        if (file != null) {
            // Stored before the intent is returned because postActivityResult reads this path
            // later to locate the photo.
            mCameraImagePath = file;
            // From Android 7.0 (N), handing a file URI to another app throws
            // FileUriExposedException, so a FileProvider content URI is passed instead, and the
            // write grant lets the camera app store the photo through it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //FileProviderのインスタンス生成時のauthorityと合わせる
                Uri uri = FileProvider.getUriForFile(this
                        , this.getPackageName() + ".fileprovider",
                        file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                //Android7.0以上以外の場合は元の処理で
                Uri uri = Uri.fromFile(file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            return cameraIntent;
        }

        return null;
    }


    /**
     * カメラで画像を取得する際の保存先ファイルを生成する。
     * @param context Context
     * @return ファイル
     */
    private File createPhotoFile(final Context context) {
        File file = null;
        try {
            String fileName = FileUtils.getTempPhotoFileName();
            file = createFileInExternalDir(context, fileName);
        } catch (IOException e) {
            // ファイルを生成できない場合はnullを返す。
        }
        return file;
    }

    /**
     * 外部ストレージにファイルを生成する。
     * @param context Context
     * @param fileName String
     * @return 生成されたファイル。生成できなければnull。
     * @throws IOException 生成に失敗した場合に投げる。
     */
    @SuppressWarnings("UnusedReturnValue")
    public static File createFileInExternalDir(final Context context, final String fileName)
            throws IOException {

        // A null or empty name returns null without touching storage.
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }

        // MEDIA_MOUNTED means external storage is readable and writable; in any other state null
        // is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 外部ストレージが無いので生成しない。
            return null;
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getContentToExternalPicture clears and writes into this same Pictures directory, so
        // camera files and gallery copies share one location.
        FileUtils.clearDirectory(dir);

        // 生成。dirが存在しなければ生成する。
        if (dir.mkdirs() || dir.isDirectory()) {
            File file = new File(dir, fileName);
            // mkdirs returns false both on failure and when the directory already exists, which is
            // why isDirectory is also checked; createNewFile returns false if a file with that
            // name already exists, and then null is returned rather than reusing that file.
            if (file.createNewFile()) {
                return file;
            }
        }

        return null;
    }

    /**
     * 外部ストレージから取ってきた画像をアプリの外部ストレージ内にコピーしたファイルを生成する。
     *
     * @param context Context
     * @param uri     uri
     * @return Tuple2 (resultCode    0:正常終了
     * -1:uriのスキームが対象外
     * -2:外部ストレージが利用できない、またはコピーに失敗
     * , コピーしたファイル)
     */
    private static Tuple2<Integer, File> getContentToExternalPicture(final Context context, final Uri uri) {

        // Storage is checked before the scheme, so an unmounted card gives -2 even for a URI whose
        // scheme is unsupported.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 外部ストレージにアクセスできない。
            return Tuple2.of(-2, null);
        }

        String scheme = uri.getScheme();
        // Only content: and file: URIs can be opened for copying; any other scheme, for example
        // http, gives -1.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            // content://xxx か、file://xxxのスキームのときのみ動作する
            return Tuple2.of(-1, null);
        }

        String fileName = FileUtils.getFileName(context, uri);
        // When FileUtils.getFileName yields an empty name, a temporary photo name is used, so the
        // copy keeps the source's name only when one was found.
        if (fileName.isEmpty()) {
            fileName = FileUtils.getTempPhotoFileName();
        }

        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            FileUtils.clearDirectory(dir);
            File file = new File(dir, fileName);
            // Any IOException thrown while clearing the directory or copying the content ends up
            // in the catch below and is reported as -2.
            FileUtils.copyUriToUri(context, uri, Uri.fromFile(file));
            return Tuple2.of(0, file);

        } catch (IOException e) {
            // 失敗
            return Tuple2.of(-2, null);
        }
    }

    /**
     * 画像選択をキャンセルした場合の処理
     */
    private void cancelFileChoose() {
        // null is the cancel signal that passPicturesToBrowser5 receives.
        passPicturesToBrowser5(null);
    }

    /**
     * 選択したファイルのUriをログに出力する
     * @param uris 選択したファイルのUriリスト。キャンセルの場合null
     */
    private void passPicturesToBrowser5(final Uri[] uris) {
        Log.d("uTest", "passPicturesToBrowser5()");

        // For null, as on cancel, only the entry line is logged; otherwise each URI in the array
        // is logged in order.
        if (uris != null) {
            for (Uri uri : uris) {
                Log.d("uTest", "uri: " + uri);
            }
        }
    }
}
