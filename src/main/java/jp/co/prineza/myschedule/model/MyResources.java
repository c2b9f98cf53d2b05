/*
 * Keeps an event's locally stored data and downloaded resource files up to date, and also provides
 * view helpers that style buttons, icons and empty-list pages. update() shows a progress dialog
 * and starts updateThread, which compares the stored data version with the server's version.txt,
 * downloads and unzips update.zip, replays its table files into SQLite and copies its img and html
 * files, then posts the outcome to updateHandler on the main looper. updateCheckEventTop() starts
 * the lighter updateCheckThread, which posts to updateConfigHandler only when an update is needed
 * or the check fails. Both paths share static state (activity_, requestCode_, the dialogs and the
 * updated flags): the entry points set it before starting a thread, and the handlers read it
 * afterwards.
 */
package jp.co.prineza.myschedule.model;

import static jp.co.prineza.myschedule.model.util.ResourceConverter.convertId;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstDuplicateSession;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * リソースファイルへ直接アクセスするためのクラス
 */
public class MyResources {
    // request code
    public static final String REQUEST_CODE = "request_code";
    /**
     * Marks a run started without a request code; in that case updateThread leaves REQUEST_CODE
     * out of the result bundle.
     */
    public static final int REQUEST_NONE = -1;

    public static final String INTENT_ISREGISTER = "isRegister";

    /**
     * Indices of the empty-list kinds. loadEmptyMessageToWebView uses them to index its listNames
     * array, so the order 0 to 11 must match that array; for example EMPTY_KEISIKI (10) selects
     * "type" and EMPTY_RELATED_INFO (11) selects "relatedinfo".
     */
    public static final int EMPTY_PROGRAM           = 0;
    public static final int EMPTY_AUTHOR            = 1;
    public static final int EMPTY_AFFILIATION       = 2;
    public static final int EMPTY_FIELD             = 3;
    public static final int EMPTY_EXHIBITION        = 4;
    public static final int EMPTY_AREAGUIDE         = 5;
    public static final int EMPTY_NOTE              = 6;
    public static final int EMPTY_TAG               = 7;
    public static final int EMPTY_READLATER         = 8;
    public static final int EMPTY_HISTORY           = 9;
    public static final int EMPTY_KEISIKI           = 10;
    public static final int EMPTY_RELATED_INFO      = 11;

    // マイリストボタン状態（オン、オフ、グレーアウト）
    public static final int MYLIST_BUTTON_ON        = 0;
    /**
     * Together with MYLIST_BUTTON_ON and MYLIST_BUTTON_GRAYOUT, these are the only states
     * setMyListViewImageText handles; any other value makes it return without touching the view.
     */
    public static final int MYLIST_BUTTON_OFF       = 1;
    public static final int MYLIST_BUTTON_GRAYOUT   = 2;

    /**
     * Template read from the html folder, after passing through ResourceConverter.convertFile, by
     * loadEmptyMessageToWebView.
     */
    private static final String EMPTY_MESSAGE_HTML_JA = "no_mylist_ja.html"; // mylistが空の場合のhtml

    /**
     * Reset at the start of updateDatabase and set there when a mst_gakkai line produced an
     * INSERT; updateThread reads it afterwards to decide whether to clear the password it captured
     * before the update.
     */
    private static boolean isSetPassword; // DBアップデートでmst_gakkaiにINSERTしたかどうか

    /**
     * Result-bundle key that is set to true only when the run failed while step was still 1, i.e.
     * at the connectivity check, so endOfUpdate can tell a network failure from other errors.
     */
    public static final String ERR_NO_NETWORK = "noNetwork";

    /**
     * Request code of the current update run; it is copied into the result bundle under
     * REQUEST_CODE unless it equals REQUEST_NONE.
     */
    private static int requestCode_ = REQUEST_NONE;

    /**
     * Activity of the current update or check. The worker threads use it as Context and as the
     * source of strings, and the handlers use its type to decide what to do. Every entry point
     * overwrites it, so a later call also changes where a still-running earlier run delivers its
     * result.
     */
    private static Activity activity_;

    /**
     * Both flags are reset to false by update() and updateCheckEventTop() and set by updateThread.
     * updateHandler reads them to decide whether to reload the spinner, set the search flag and
     * clear the WebView cache.
     */
    private static boolean databaseUpdated;  // DBアップデートを行ったかどうか
    private static boolean resourcesUpdated; // リソースアップデートを行ったかどうか

    /**
     * Spinner created by update(); dismissUpdateDialog closes it when updateHandler receives the
     * result.
     */
    private static MyProgressDialog progressDialog_;

    /** 変更のあったファイルを上書き */
    private static Runnable updateThread = new Runnable() {
        // Runs on the worker thread started by update(). An exception at any step is caught and
        // turned into error fields, and the bundle is posted to updateHandler on every path, so
        // the progress dialog is dismissed whether the run succeeded or not.
        public void run() {
            // 1のときはネットワーク接続エラー
            int step = 1;
            // Holds whichever database handle is currently open so that the finally block can
            // close it after an exception. It is set back to null after each explicit close so the
            // handle is not closed twice.
            SQLiteDatabase db = null;
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("error", false);
            if (requestCode_ != REQUEST_NONE) {
                data.putInt(REQUEST_CODE, requestCode_);
            }
            try {
                // ネットワーク接続チェック
                if (!Common.isConnected(activity_)) {
                    int msg_id = (activity_ instanceof EventListActivity) ?
                            R.string.co_noConnectNetwork : convertId(R.string.ja_noConnectNetwork);
                    throw new Exception(activity_.getString(msg_id));
                }
                // step becomes 2 only after the connectivity check passes, so the catch block
                // reports ERR_NO_NETWORK only for that check.
                step = 2;

                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
                SQLiteDatabase dbUpdate = helper.getReadableDatabase();
                db = dbUpdate;
                // バージョンの取得
                Cursor cursor = dbUpdate.query("sys_settei", new String[] { "data_url",
                                "data_version" }, "pk_sys_settei=3", null, null,
                        null, null);
                // The sys_settei row with pk_sys_settei=3 holds the base data URL and the data
                // version applied last.
                cursor.moveToNext();
                String data_url = cursor.getString(0);
                if (EventUtils.isDataUpdateTestMode(activity_)) {
                    data_url = "https://data-test.example" + Uri.parse(data_url).getPath();
                }
                int oldDataVersion = cursor.getInt(1);
                cursor.close();
                // The readable handle is closed before any network work, so no database handle
                // stays open during the downloads.
                dbUpdate.close();
                db = null;
                // In normal mode getMyEventVersionDataUrl may append a path segment to the URL;
                // test mode skips that lookup and uses the rewritten URL as is.
                if (!EventUtils.isDataUpdateTestMode(activity_)) {
                    data_url = getMyEventVersionDataUrl(data_url);
                }
                // Line breaks are stripped because Integer.parseInt below rejects them. An empty
                // body already throws in doGet, and a non-numeric body throws at the comparison
                // and is reported as an error.
                String version = doGet(data_url + "version.txt").replaceAll("\r|\n", "");// CHECKSTYLE IGNORE
                // Only a strictly newer server version triggers the download. For example, stored
                // 12 and server "13" updates, while server "12" skips straight to the exhibitor
                // and banner updates. The minimum gakkai password is captured before any row is
                // replaced, so it can be cleared afterwards.
                step = 3;
                // バージョンが異なるときだけアップデートを実行
                if (oldDataVersion < Integer.parseInt(version)) {
                    // 学会パスワードをブランクにするために、最小値のパスワードを取得
                    Tuple2<String, Integer> minPassword = Gakkai.getMinPassword(activity_);

                    step = 4;
                    // The tmp work folder is emptied first so that leftovers from an earlier
                    // failed run cannot mix with the new archive.
                    File tempDir = getTempPath(activity_);

                    // ダウンロードファイル削除
                    delete(tempDir);
                    
                    // The archive is saved as tmp/update.zip and extracted by FileUtils.unzip. The
                    // next steps expect the extracted tree under tmp/update, where the db and res
                    // subfolders are each optional.
                    step = 5;
                    // ファイルダウンロード
                    download(data_url, "update.zip", tempDir);
                    // ファイル解凍
                    FileUtils.unzip(new File(tempDir, "update.zip"));// CHECKSTYLE IGNORE

                    step = 6;
                    // DBアップデート
                    File dbDir = new File(tempDir, "update/" + "db");// CHECKSTYLE IGNORE
                    // update/db
                    if (dbDir.exists()) {
                        updateDatabase(dbDir, helper);
                        // The password is cleared only when a gakkai password existed before the
                        // update and the update inserted rows into mst_gakkai.
                        if (!StringUtils.isEmpty(minPassword.first) && isSetPassword) {
                            Gakkai.setPasswordToEmpty(activity_, minPassword);
                        }
                        databaseUpdated = true;
                    }
                    // Only the img and html folders are copied, each into the event's res folder
                    // under the same name; resourcesUpdated is set as soon as one of them exists.
                    step = 7;
                    // リソースアップデート
                    String[] dirs = { "img", "html" };// CHECKSTYLE IGNORE 3
                    for (int i = 0; i < dirs.length; i++) {
                        File resDir = new File(tempDir, "update/" + "res/" + dirs[i]);// CHECKSTYLE IGNORE
                        // update/res/****
                        if (resDir.exists()) {
                            updateResources(activity_, resDir);
                            resourcesUpdated = true;
                        }
                    }
                    // The new version is stored only after the database and resource steps
                    // finished without throwing. An earlier failure leaves the old version in
                    // place, so the next run downloads the archive again.
                    step = 8;
                    // データバージョンの更新
                    SQLiteDatabase dbWrite = helper.getWritableDatabase();
                    db = dbWrite;
                    ContentValues values = new ContentValues();
                    values.put("data_version", Integer.parseInt(version));
                    dbWrite.update("sys_settei", values, "pk_sys_settei=3",
                            null);
                    dbWrite.close();
                    db = null;

                    // ダウンロードファイル削除
                    step = 9;
                    // Removes the downloaded archive and the extracted tree once they have been
                    // applied.
                    delete(tempDir);
                }
                // 登録展示のアップデート
                if (Options.isExhibitor(activity_)) {
                    // The exhibitor and banner updates run on every call, even when the data
                    // version was already current. A negative result from updateAll becomes an
                    // exception carrying a localized message.
                    step = 10;
                    ExhibitorUpdater updater = new ExhibitorUpdater();
                    if (updater.updateAll(activity_, null) < 0) {
                        // Messages use the co_ strings when the activity is an EventListActivity
                        // and the language-converted ja_ strings otherwise; the same choice is
                        // repeated for each message in this class.
                        int msg_id = (activity_ instanceof EventListActivity) ?
                                R.string.co_tenjiDownloadError : convertId(R.string.ja_tenjiDownloadError);
                        throw new Exception(activity_.getString(msg_id));
                    }
                }

                // バナー情報更新
                if (EventUtils.existsAdBannerAPI(activity_)) {
                    step = 11;
                    UpdateAdBanner updater = new UpdateAdBanner();
                    // A false result from the banner update is reported as an error in the same
                    // way as an exhibitor failure.
                    if (!updater.updateAll(activity_)) {
                        int msg_id = (activity_ instanceof EventListActivity) ?
                                R.string.co_adBannerDownloadError : convertId(R.string.ja_adBannerDownloadError);
                        throw new Exception(activity_.getString(msg_id));
                    }
                }
            } catch (Exception e) {
                // The exception's message becomes errorMessage. For exceptions created without a
                // message, such as those thrown by doGet, that value is null.
                data.putBoolean("error", true);
                if (step == 1) {
                    // ネットワーク接続エラー
                    data.putBoolean(ERR_NO_NETWORK, true);
                }
                data.putString("errorMessage", e.getMessage());
            } finally {
                // Closes a handle left open by an exception; handles closed normally were already
                // set to null above.
                if (db != null) {
                    db.close();
                }
            }
            msg.setData(data);
            // Posting to the main-looper handler moves result handling onto the UI thread, which
            // the dialog dismissal and WebView creation require.
            updateHandler.sendMessage(msg);
        }
    };

    /** アップデート終了時のハンドラ */
    @SuppressLint("HandlerLeak")
    private static Handler updateHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread once per message posted by updateThread. The result is 0 on
        // success and -1 on error, and it is passed together with the full bundle to the activity
        // only if that activity implements MyResourceUpdateInterface.
        @Override
        public void handleMessage(Message msg) {
            // ダイアログ削除
            dismissUpdateDialog();

            int result = 0;
            if (msg.getData().getBoolean("error")) {
                // エラーが発生
                result = -1;
            } else {
                // 学会リスト再取得
                if (Common.searchActivity_ != null && databaseUpdated) {
                    // The spinner data comes from the database, so it is reloaded only when the
                    // database was replaced.
                    Common.searchActivity_.loadSpinnerData();
                }

                // syosai検索用アップデートフラグを設定
                if (databaseUpdated) {
                    // Stored in preferences so that the syosai search can pick up the new data
                    // later.
                    PreferencesUtils.setDBUpdatedForSyosaiSearch(activity_, true);
                }

                // WebViewのキャッシュをクリア
                if (resourcesUpdated) {
                    // Runs only when img or html files were replaced. It creates a WebView, which
                    // is one reason it has to happen here on the main thread.
                    clearWebViewCache(activity_);
                }
            }
            if (activity_ instanceof MyResourceUpdateInterface) {
                ((MyResourceUpdateInterface) activity_).endOfUpdate(result, msg.getData());
            }
        }
    };

    /**
     * アップデートの必要性をチェック
     */
    private static Runnable updateCheckThread = new Runnable() {
        // No message is posted when the device is offline or when nothing needs updating.
        // updateConfigHandler receives a message only for a needed update (empty bundle) or a
        // failure ("error" true).
        public void run() {
            // ネットワーク接続チェック
            if (!Common.isConnected(activity_)) {
                // ネットワーク接続されていない場合はアップデートが必要かどうかを判定せずに終了
                return;
            }

            SQLiteDatabase db = null;
            Message msg = new Message();
            Bundle data = new Bundle();
            isCheckCancel = false; // スレッド開始時にキャンセルがセットされていることがあるので初期化
            try {
                // バージョンの取得
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
                SQLiteDatabase dbUpdate = helper.getReadableDatabase();
                db = dbUpdate;
                Cursor cursor = dbUpdate.query("sys_settei", new String[] { "data_url",
                                "data_version" }, "pk_sys_settei=3", null, null,
                        null, null);
                cursor.moveToNext();
                String data_url = cursor.getString(0);
                if (EventUtils.isDataUpdateTestMode(activity_)) {
                    data_url = "https://data-test.example" + Uri.parse(data_url).getPath();
                } else {
                    // The URL is adjusted the same way as in updateThread, so both read the same
                    // version.txt.
                    data_url = getMyEventVersionDataUrl(data_url);
                }
                int oldDataVersion = cursor.getInt(1);
                cursor.close();
                dbUpdate.close();
                db = null;
                String version = doGet(data_url + "version.txt").replaceAll("\r|\n", "");// CHECKSTYLE IGNORE

                // バージョンが異なるときはアップデートが必要
                if (oldDataVersion < Integer.parseInt(version)) {
                    // The first check that finds an update posts the message and returns, so the
                    // exhibitor and banner checks are skipped once the data version alone requires
                    // an update.
                    updateConfigHandler.sendMessage(msg);
                    return;
                }

                // 登録展示の更新があるかチェック
                if (Options.isExhibitor(activity_)) {
                    ExhibitorUpdater updater = new ExhibitorUpdater();
                    // A return of 1 means an update is needed and a negative value means failure;
                    // any other value falls through to the banner check.
                    int ret = updater.updateCheck(activity_, null);
                    if (ret == 1) {
                        updateConfigHandler.sendMessage(msg);
                        return;
                    } else if (ret < 0) {
                        // A plain exception routes the failure into the catch block, which posts
                        // the error message.
                        throw new Exception();
                    }
                }

                // バナー画像の更新があるかチェック
                if (EventUtils.existsAdBannerAPI(activity_)) {
                    UpdateAdBanner updater = new UpdateAdBanner();
                    int ret = updater.updateCheck(activity_);
                    if (ret == 1) {
                        updateConfigHandler.sendMessage(msg);
                        return;
                    }
                    if (ret < 0) {
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                // エラーハンドラを実行
                data.putBoolean("error", true);
                // Only this path puts "error" into the bundle; update-needed messages carry an
                // empty bundle.
                msg.setData(data);
                updateConfigHandler.sendMessage(msg);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    };

    /**
     * Set by cancelUpdateCheck and read by updateConfigHandler, which drops only the next message
     * and then resets the flag. updateCheckThread clears it at start, so a cancel requested before
     * the thread ran has no effect.
     */
    private static boolean isCheckCancel;
    /**
     * Acts only when activity_ is an AppVerCheckBaseActivity; for any other activity the message
     * is ignored.
     */
    private static final Handler updateConfigHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // キャンセルが要求された場合は何もしない
            if (isCheckCancel) {
                isCheckCancel = false;
                return;
            }

            // AppVerCheckBaseActivityを表示するアクティビティの場合のみ実行
            if (activity_ instanceof AppVerCheckBaseActivity) {
                // エラーが発生
                if (msg.getData().getBoolean("error")) {
                    // Shows the error dialog; the message carries no error text, so the dialog
                    // always shows the fixed check-error strings.
                    showCheckErrorDialog(activity_);
                } else {
                    // アップデートが必要な場合はメイン画面に戻す
                    Intent intent = new Intent(activity_, MainActivity.class);
                    // CLEAR_TOP together with NEW_TASK brings MainActivity forward and finishes
                    // the activities above it in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity_.startActivity(intent);
                }
            }
        }
    };

    /**
     * 画像ファイルを格納しているフォルダを取得
     * @param context
     * @return 画像ファイルを格納したフォルダ
     */
    public static File getImgPath(Context context) {
        // Builds only the path; the folder is not created here.
        return new File(getResourcesPath(context), "img");
    }

    /**
     * htmlファイルを格納しているフォルダを取得
     * @param context
     * @return htmlファイルを格納したフォルダ
     */
    public static File getHtmlPath(Context context) {
        return new File(getResourcesPath(context), "html");
    }

    /**
     * 共有するファイル格納用フォルダを取得
     * @param context
     * @return 共有するファイルを格納したフォルダ
     */
    public static File getSharedfilesPath(Context context) {
        // Unlike getImgPath and getHtmlPath, this folder is created on demand; the result of
        // mkdirs is not checked.
        File file = new File(context.getFilesDir(), "sharedfiles");
        if (!file.exists()) {
            // 存在しない場合は生成
            file.mkdirs();
        }
        return file;
    }

    /**
     * Reads appversion.txt from the parent of dataUrl and decides whether the data lives one level
     * deeper. For example, for "a/b/" the regex turns the trailing "/b/" into "/", so the file
     * fetched is "a/appversion.txt".
     */
    public static String getMyEventVersionDataUrl(String dataUrl) throws Exception {
        Tuple2<Integer, String> result = HttpUtils.getStringUsingGet2(dataUrl.replaceAll("/[^/]+?/$", "/") + "appversion.txt");// CHECKSTYLE IGNORE

        // A status of 0 means the text was fetched. The version must then be a non-empty integer;
        // otherwise an exception propagates to the caller's error handling.
        if (result.first == 0) {
            String version = result.second.replaceAll("\r|\n", "");
            if (StringUtils.isEmpty(version)) {
                throw new Exception("Empty appversion");
            }
            int iVer = Integer.parseInt(version);
            // Example: appversion 27 appends "e/", so "a/b/" becomes "a/b/e/". A value of 26 or
            // less keeps the URL unchanged and passes the value to
            // TrnEvent.updateInitialDbVersionIfSmaller for the current event.
            if (26 < iVer) {// CHECKSTYLE IGNORE
                dataUrl += "e/";
            } else {
                // Uses the static activity_, so a caller must set it first; the threads in this
                // class run only after update() or updateCheckEventTop() has set it.
                TrnEvent.updateInitialDbVersionIfSmaller(activity_, EventUtils.getEventCode(activity_), iVer);
            }
        } else {
            // A failed fetch whose message contains "404" is treated as having no appversion file
            // and returns the URL unchanged; any other failure is thrown with that message.
            if (!result.second.contains("404")) { // CHECKSTYLE IGNORE
                throw new Exception(result.second);
            }
        }
        return dataUrl;
    }

    /**
     * リソースファイルを格納しているフォルダを取得
     * @param context
     * @return
     */
    private static File getResourcesPath(Context context) {
        // Resources are stored per event code as filesDir/<event code>/res, so a different event
        // code points every getter at a different tree.
        String resource_folder = context.getFilesDir().toString() + File.separator
                + EventUtils.getEventCode(context);
        return new File(resource_folder + "/res");
    }

    /**
     * 作業用フォルダを取得
     * @param context
     * @return
     */
    private static File getTempPath(Context context) {
        // tmp sits next to the files directory in the app's data folder and is shared by all event
        // codes; updateThread deletes it before and after use.
        return new File(context.getFilesDir().getParent() + "/tmp");
    }

    /**
     * ファイルコピー
     * @param srcInputStream  コピー元ファイルのストリーム
     * @param destOutputStream コピー先ファイルのストリーム
     * @throws Exception
     */
    public static void copyFile(InputStream srcInputStream, OutputStream destOutputStream) throws Exception {
        // Takes ownership of both streams and closes them even when reading or writing throws. The
        // loop ends when read returns 0 or -1.
        try {
            int len;
            byte[] buf = new byte[1024]; // CHECKSTYLE IGNORE
            while ((len = srcInputStream.read(buf)) > 0) {
                destOutputStream.write(buf, 0, len);
            }
        } finally {
            srcInputStream.close();
            destOutputStream.close();
        }
    }

    /**
     * WebViewキャッシュを削除
     * @param context
     */
    public static void clearWebViewCache(Context context) {
        // A WebView must be created on the main thread. Its cache is application-wide, so clearing
        // it through a throwaway instance affects every WebView in the app.
        WebView webView = new WebView(context);
        webView.clearCache(true); // メモリキャッシュ、ディスクキャッシュをクリア
    }

    /**
     * データアップデート実行
     * @param activity
     */
    public static void update(Activity activity) {
        // Uses REQUEST_NONE, so the result bundle carries no REQUEST_CODE.
        update(activity, REQUEST_NONE);
    }

    /**
     * データアップデート実行
     * 
     * @param activity
     * @param requestCode
     */
    public static void update(Activity activity, int requestCode) {
        // The flags are reset before the thread starts so that updateHandler reacts only to what
        // this run changed.
        databaseUpdated = false;
        resourcesUpdated = false;

        activity_ = activity;
        requestCode_ = requestCode;

        progressDialog_ = new MyProgressDialog(activity_);
        int msg_id = (activity_ instanceof EventListActivity) ?
                R.string.co_updatingDataTitle : convertId(R.string.ja_updatingDataTitle);
        progressDialog_.setTitle(activity_.getString(msg_id));
        msg_id = (activity_ instanceof EventListActivity) ?
                R.string.co_updatingDataDetail : convertId(R.string.ja_updatingDataDetail);
        progressDialog_.setMessage(activity_.getString(msg_id));
        // The dialog cannot be cancelled, so it stays until updateHandler dismisses it; that
        // happens on success and on error.
        progressDialog_.setCancelable(false);
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog_.show();
        // No reference to the thread is kept; completion is signalled only through updateHandler.
        Thread thread = new Thread(updateThread);
        thread.start();
    }

    /**
     * アップデートの必要性をチェック
     * @param activity
     */
    public static void updateCheckEventTop(Activity activity) {
        // Shows no dialog and leaves requestCode_ unchanged; the worker's only visible effect
        // comes through updateConfigHandler.
        databaseUpdated = false;
        resourcesUpdated = false;

        activity_ = activity;

        Thread thread = new Thread(updateCheckThread);
        thread.start();
    }

    /**
     * 本体・リソースのアップデートチェックをキャンセル
     */
    public static void cancelUpdateCheck() {
        // Has an effect only if it is called after updateCheckThread has started, because the
        // thread clears the flag on start.
        isCheckCancel = true;
    }

    /**
     * アップデートダイアログの非表示
     */
    public static void dismissUpdateDialog() {
        // The reference is cleared only when the dialog was showing, so a second call does
        // nothing.
        if (progressDialog_ != null && progressDialog_.isShowing()) {
            progressDialog_.dismiss();
            progressDialog_ = null;
        }
    }

    /**
     * get通信
     * @param urlStr
     * @return
     * @throws Exception
     */
    private static String doGet(String urlStr) throws Exception {
        // An empty response counts as a failure and throws an exception without a message, which
        // the caller's catch block reports.
        String result = HttpUtils.getStringUsingGet(urlStr);
        if (StringUtils.isEmpty(result)) {
            throw new Exception();
        }
        return result;
    }

    /**
     * ファイル削除
     * @param file
     */
    public static void delete(File file) {
        // Deletes depth-first, removing the children before their directory, because only an empty
        // directory can be deleted. A missing path does nothing, and the results of delete are
        // ignored.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] contents = file.listFiles();
            for (int i = 0; i < contents.length; i++) {
                delete(contents[i]);
            }
            file.delete();
        }
    }

    /**
     * ダウンロード処理
     * @param baseUrl baseUrl
     * @param contentPath remote上のファイル名
     * @param saveDir 保存先フォルダ名
     * @throws Exception
     */
    private static void download(String baseUrl, String contentPath, File saveDir) throws Exception {
        OutputStream outStream = null;
        InputStream inStream = null;
        HttpURLConnection urlConn = null;
        try {
            // baseUrl must end with "/" because contentPath is appended directly, as in "a/b/" +
            // "update.zip".
            URL url = new URL(baseUrl + contentPath);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            // Only the connect timeout is set, at 60 seconds.
            urlConn.setConnectTimeout(60000);
            urlConn.connect();

            inStream = urlConn.getInputStream();
            // saveDir is recreated here because updateThread deleted it just before; the file
            // keeps the remote name contentPath.
            saveDir.mkdirs();
            File saveFile = new File(saveDir, contentPath);
            outStream = new FileOutputStream(saveFile);

            int len;
            byte[] buf = new byte[4096]; // CHECKSTYLE IGNORE
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
        } finally {
            // Each resource is closed only if it was opened, so a failure in connect or mkdirs
            // does not cause a second exception here.
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * DB更新
     * @param dirPath passDir
     * @param helper MySQLiteOpenHelper
     * @throws Exception 
     */
    private static void updateDatabase(File dirPath, MySQLiteOpenHelper helper) throws Exception {
        // All statements from every file run in one transaction. If any of them throws,
        // setTransactionSuccessful is never reached and endTransaction rolls everything back,
        // leaving the old data in place.
        isSetPassword = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            // 更新対象のdataファイルの読み込み
            File[] files = dirPath.listFiles();

            // sqlファイルを最初に実行するため、sqlファイルを先頭と入れ替え
            for (int i = 1; i < files.length; i++) {// CHECKBOX IGNORE
                // Moves the file named "sql" or "sql.txt" to index 0 so that its statements run
                // before the table files, because listFiles returns no particular order. The
                // search starts at 1 because a sql file already at index 0 needs no swap.
                String name = files[i].getName().replaceFirst("\\.txt$", "");// CHECKBOX IGNORE
                if (name.equals("sql")) {// CHECKBOX IGNORE
                    File tmp = files[0];// CHECKBOX IGNORE
                    files[0] = files[i];// CHECKBOX IGNORE
                    files[i] = tmp;// CHECKBOX IGNORE
                    break;
                }
            }

            for (File file : files) {
                // The table name is the file name without ".txt", so mst_gakkai.txt loads into
                // mst_gakkai.
                String tableName = file.getName().replaceFirst("\\.txt$", "");// CHECKBOX IGNORE
                // Closes the previous file's reader before opening the next; closing the
                // BufferedReader also closes its FileReader.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Reset for each file; it is filled from the first data line and then reused for
                // every later line of that file.
                List<String> columnTypeList = null;
                String sql = "";
                while ((sql = bufferedReader.readLine()) != null) {
                    // sqlファイルでなければ、INSERT文を作成
                    if (!tableName.equals("sql") && !isSqlLine(sql)) { // CHECKBOX IGNORE
                        // 値をtabで分割し配列にする
                        String[] columnValues = sql.split("\t");// CHECKBOX IGNORE
                        // The column count comes from the tab count because split drops trailing
                        // empty fields. For example, "a\t\t" splits into ["a"] but counts 3
                        // columns.
                        int columnNameCount = StringUtils.charCount(sql, "\t") + 1;// CHECKBOX IGNORE

                        // ファイルに無い列の型を取得
                        if (columnTypeList == null) {
                            // The type list covers all table columns in order, and removing the
                            // first N entries leaves the types of the columns the file omits. For
                            // example, a 5-column table whose first line has 3 values leaves 2
                            // types.
                            columnTypeList = MySQLiteOpenHelper.getColumnTypeList(db, tableName);
                            for (int i = 0; i < columnNameCount; i++) {
                                columnTypeList.remove(0);
                            }
                        }

                        // INSERT文作成開始
                        sql = String.format("INSERT OR REPLACE INTO %s VALUES (", tableName);// CHECKBOX IGNORE

                        String delim = "";
                        for (String columnValue : columnValues) {
                            // Each value becomes a quoted literal with its single quotes doubled,
                            // so O'Neil is written as 'O''Neil'.
                            sql += String.format("%s'%s'", delim, columnValue.replaceAll("'", "''"));// CHECKBOX IGNORE
                            delim = ",";
                        }

                        // 欠損値となったカラムにはブランク設定
                        for (int i = columnValues.length + 1; i <= columnNameCount; ++i) {
                            // Pads the fields that split dropped. Continuing the example above, 1
                            // value against a count of 3 adds two '' entries.
                            sql += String.format("%s''", delim); // CHECKBOX IGNORE
                            delim = ",";
                        }

                        // ファイルに無いカラムには0もしくはブランク設定
                        for (String columnType : columnTypeList) {
                            // Example: the line "1\tabc" for a table typed INTEGER, TEXT, TEXT,
                            // INTEGER yields INSERT OR REPLACE INTO t VALUES ('1','abc','',0).
                            if ("TEXT".equals(columnType)) {
                                sql += ",''"; // CHECKBOX IGNORE
                            } else {
                                sql += ",0"; // CHECKBOX IGNORE
                            }
                        }

                        // INSERT文作成終了
                        sql += ")"; // CHECKBOX IGNORE
                    }

                    // sqlの種類に応じたブックマーク削除処理
                    switch (getDeleteSQLKind(sql)) { // CHECKBOX IGNORE
                        // The DELETE handlers run before execSQL, while the rows are still
                        // present, so dependent bookmark, tag, calendar and alarm data for the
                        // parsed id can be removed. Generated INSERTs never match a case and fall
                        // to default.
                        case DELETE_ENDAI_SQL:
                            // 演題のブックマーク削除処理
                            deleteEndaiBookmarkReadTag(db, sql);
                            break;
                        case DELETE_SESSION_SQL:
                            // セッションのカレンダー連携削除と、アラーム削除処理
                            deleteSessionAlertCalTag(activity_, db, sql);
                            break;
                        case DELETE_MST_KESIKI_SQL:
                            // 形式のブックマーク削除処理
                            deleteKeisikiBookmark(db, sql);
                            break;
                        case DELETE_MST_BUNYA_SQL:
                            // 分野のブックマーク削除処理
                            deleteBunyaBookmark(db, sql);
                            break;
                        case DELETE_MST_SESSION_ATTRIBUTE_NAME_SQL:
                            // セッション属性名のブックマーク削除処理
                            deleteSessionAttributeBookmark(db, sql);
                            break;
                        default:
                            break;
                    }

                    // パスワードをセットしているかどうかを判定
                    if (tableName.equals("mst_gakkai")// CHECKBOX IGNORE
                            && sql.startsWith("INSERT")) {// CHECKBOX IGNORE
                        // Set by the generated INSERT OR REPLACE and by raw lines that begin with
                        // uppercase "INSERT".
                        isSetPassword = true;
                    }
                    // Runs the line as written when it comes from the sql file or is recognized as
                    // SQL, and the generated INSERT otherwise.
                    db.execSQL(sql);
                }
            }

            // 重複セッションの対応
            if (EventUtils.isSetUpMstDuplicateSession(activity_)) {
                // Runs after every table has been loaded, inside the same transaction.
                MstDuplicateSession.updateDuplicateSession(db);
            }

            // データが存在しない人物・所属に紐付いているブックマーク情報の削除
            BookmarkPerson.deleteNotExistPerson(db);
            // Removes bookmark and tag rows that point to people or affiliations the update
            // removed.
            Tag.deleteNotExistPerson(db);
            BookmarkShozoku.deleteNotExistShozoku(db);

            db.setTransactionSuccessful();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }

            // endTransaction commits only if the transaction was marked successful. The handle is
            // closed here, so the caller opens a new one, as updateThread does at step 8.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 文字列がSQLか
     * 
     * @param sql SQL文字列
     * @return 判定結果
     */
    private static boolean isSqlLine(String sql) {
        // The first six characters are compared case-insensitively. "Insert into t ..." returns
        // true, while "del" or a line shorter than six characters returns false; a true result
        // makes a table-file line run as written.
        if (StringUtils.isEmpty(sql)) {
            return false;
        }
        if (sql.length() < 6) { // CHECKSTYLE IGNORE
            return false;
        }
        String s = sql.substring(0, 6).toLowerCase(); // CHECKSTYLE IGNORE
        if (s.startsWith("insert") || s.startsWith("update") || s.startsWith("delete")) { // CHECKSTYLE IGNORE
            return true;
        }
        return false;
    }

    /**
     * Kinds returned by getDeleteSQLKind; the switch in updateDatabase chooses the cleanup from
     * them.
     */
    private static final int OTHER_SQL                          = 0; // 特に何もないSQL
    private static final int DELETE_ENDAI_SQL                   = 1; // DELETE文 trn_endai用
    private static final int DELETE_SESSION_SQL                 = 2; // DELETE文 trn_session用
    private static final int DELETE_MST_KESIKI_SQL              = 3; // DELETE文 mst_keisiki用
    private static final int DELETE_MST_BUNYA_SQL               = 4; // DELETE文 mst_bunya用
    private static final int DELETE_MST_SESSION_ATTRIBUTE_NAME_SQL = 5; // DELETE文 mst_session_attribute_name用

    /**
     * 演題のブックマーク削除処理。削除時にタグも削除
     * 
     * @param db DB
     * @param sql SQL文。DELETE文
     */
    public static void deleteEndaiBookmarkReadTag(SQLiteDatabase db, String sql) {
        // Does nothing when the statement does not name pk_trn_endai or its value is not an
        // integer. Otherwise it removes the bookmark, tag and read-status rows for that id through
        // the same database handle, inside the caller's transaction.
        int id = getIdFromDeleteSql("pk_trn_endai", sql);// CHECKBOX IGNORE
        if (id == -1) {
            return;
        }

        // ブックマーク情報の削除
        Bookmark.deleteRecord(db, id);

        // タグ情報の削除
        Tag.deleteRecord(db, 2, id);

        // 閲覧管理情報の削除
        ReadStatus.deleteRecord(db, id);
    }

    /**
     * セッションのカレンダー連携削除と、アラーム削除処理。削除時にタグも削除
     * 
     * @param activity Activity アラーム削除に使用するので渡す
     * @param db DB
     * @param sql SQL文
     */
    private static void deleteSessionAlertCalTag(Activity activity, SQLiteDatabase db, String sql) {
        // The activity is passed on to BookmarkCalendar and Alert, which remove the session's
        // calendar entries and alarms after its tags.
        int id = getIdFromDeleteSql("pk_trn_session", sql);// CHECKBOX IGNORE
        if (id == -1) {
            return;
        }

        // タグ情報の削除
        Tag.deleteRecord(db, 1, id);

        // カレンダーの削除
        BookmarkCalendar.removeEventBySession(activity, db, id);

        // アラームの削除
        Alert.cancelAlertAndDelete(activity, db, id);
    }

    /**
     * 形式のブックマーク削除処理
     * @param db SQLiteDatabase
     * @param sql SQL文DELETE文
     */
    public static void deleteKeisikiBookmark(SQLiteDatabase db, String sql) {
        // Removes only the keisiki-type entry for the parsed id from BookmarkOther.
        int id = getIdFromDeleteSql("pk_mst_keisiki", sql);// CHECKBOX IGNORE
        if (id == -1) {
            return;
        }

        // ブックマーク情報の削除
        BookmarkOther.deleteRecorde(db, BookmarkOther.TYPE_KEISIKI, id);
    }

    /**
     * 分野のブックマーク削除処理
     * @param db SQLiteDatabase
     * @param sql SQL文DELETE文
     */
    public static void deleteBunyaBookmark(SQLiteDatabase db, String sql) {
        // Removes only the bunya-type entry for the parsed id from BookmarkOther.
        int id = getIdFromDeleteSql("pk_mst_bunya", sql);// CHECKBOX IGNORE
        if (id == -1) {
            return;
        }

        // ブックマーク情報の削除
        BookmarkOther.deleteRecorde(db, BookmarkOther.TYPE_BUNYA, id);
    }

    /**
     * セッション属性名のブックマーク削除処理
     * @param db SQLiteDatabase
     * @param sql SQL文 DELETE文
     */
    public static void deleteSessionAttributeBookmark(SQLiteDatabase db, String sql) {
        // Removes the TYPE_RELATED_INFO entry for the parsed id from BookmarkOther.
        int id = getIdFromDeleteSql("pk_mst_session_attribute_name", sql);// CHECKBOX IGNORE
        if (id == -1) {
            return;
        }

        // ブックマーク情報の削除
        BookmarkOther.deleteRecorde(db, BookmarkOther.TYPE_RELATED_INFO, id);
    }

    /**
     * Deleteクエリからidを取得
     * 
     * @param key IDを取得するキー
     * @param sql SQL文
     * @return 取得したID。-1はID取得不可
     */
    public static int getIdFromDeleteSql(String key, String sql) {
        // Uses the first occurrence of key. For example, "DELETE FROM trn_endai WHERE pk_trn_endai
        // = '12'" is cut to "pk_trn_endai = '12'" and split on "=", and the second part " '12'" is
        // trimmed and unquoted to give 12.
        int start = sql.indexOf(key);
        if (start == -1) {
            return -1;
        }
        sql = sql.substring(start);
        String[] records = sql.split("="); // CHECKBOX IGNORE
        sql = records[1];
        int idValue = -1;
        try {
            idValue = Integer.parseInt(sql.trim().replaceAll("'", "")); // CHECKBOX IGNORE
        } catch (NumberFormatException ex) {
            // A non-numeric value such as a subquery yields -1, and the caller then skips its
            // cleanup.
            return -1;
        }
        return idValue;
    }

    /**
     * 渡されたSQLの種類を判定
     * 
     * @param sql 渡されたSQL
     * @return SQLの種類
     */
    private static int getDeleteSQLKind(String sql) {
        // The prefixes are case-sensitive. trn_session_attribute is excluded explicitly because it
        // also starts with "DELETE FROM trn_session".
        if (sql.startsWith("DELETE FROM trn_endai")) { // CHECKBOX IGNORE
            return DELETE_ENDAI_SQL;
        } else if (sql.startsWith("DELETE FROM trn_session")// CHECKBOX IGNORE
                && !sql.startsWith("DELETE FROM trn_session_attribute")) { // CHECKBOX IGNORE
            return DELETE_SESSION_SQL;
        } else if (sql.startsWith("DELETE FROM mst_keisiki")) { // CHECKBOX IGNORE
            return DELETE_MST_KESIKI_SQL;
        } else if (sql.startsWith("DELETE FROM mst_bunya")) { // CHECKBOX IGNORE
            return DELETE_MST_BUNYA_SQL;
        } else if (sql.startsWith("DELETE FROM mst_session_attribute_name")) { // CHECKBOX IGNORE
            return DELETE_MST_SESSION_ATTRIBUTE_NAME_SQL;
        } else {
            return OTHER_SQL;
        }
    }

    /**
     * リソース更新
     * @param context
     * @param tempDirPath
     * @throws Exception
     */
    private static void updateResources(Context context, File tempDirPath) throws Exception {
        for (File file : tempDirPath.listFiles()) {
            // ファイルのコピー
            copyFile(new FileInputStream(file),
                        new FileOutputStream(new File(getResourcesPath(context), tempDirPath.getName() + "/"
                            + file.getName())));
        }
    }

    /**
     * 戻るボタン（ホームアイコン）の設定
     * @param activity
     * @param homeIcon
     */
    public static void setHomeIconClick(final Activity activity, ImageView homeIcon) {
        setHomeIcon(homeIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent comes from MainActivity.createNoUpdateIntent; CLEAR_TOP finishes the
                // activities above an existing MainActivity.
                Intent intent = MainActivity.createNoUpdateIntent(activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * ホームアイコンの設定
     * @param view
     */
    public static void setHomeIcon(ImageView view, View.OnClickListener onClickListener) {
        // A null view is ignored, and without a listener only the image is set.
        if (view != null) {
            view.setImageResource(R.drawable.btn_home_selector);
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * タブボタンの属性設定
     * @param context Context
     * @param btn ボタン
     * @param isSelected セレクトボタンか否か
     */
    public static void toggleTabButtonAttribute(Context context, Button btn, boolean isSelected) {
        Drawable drawable;
        int textColor;
        // A selected tab gets the on shape with bar-colored text, or title-bar-colored text in the
        // dark theme; an unselected tab gets a bar-colored shape with white text.
        if (isSelected) {
            drawable = ContextCompat.getDrawable(context, R.drawable.shape_button_tab_on);
            if (ResourceUtils.isDarkTheme(context)) {
                textColor = ContextCompat.getColor(context, R.color.titleBarBackground);
            } else {
                textColor = ResourceUtils.getBarColor(context, 0, ContextCompat.getColor(context, R.color.titleBarBackground));
            }
        } else {
            drawable = ResourceUtils.createBarColorDrawable(context, R.drawable.shape_button_tab, 0, ContextCompat.getColor(context, R.color.titleBarBackground));
            textColor = ContextCompat.getColor(context, R.color.white);
        }
        btn.setBackground(drawable);
        btn.setTextColor(textColor);
    }

    /**
     * map化されたリプレースデータを返す
     * @return
     */
    public static HashMap<String, String> getReplaceMap() {
        // Keys and file names are paired by array index, so both arrays must keep the same order
        // and length.
        HashMap<String, String> replaceWordMap = new HashMap<String, String>();
        String[] replaceKeys = new String[]{"{UNREAD}", "{READ}", "{READLATER}", "{NOTREAD}"};
        String[] replaceValues;
        // Only the Japanese language mode uses the _ja images; every other mode uses _en.
        if (ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) {
            replaceValues = new String[]{"unread_ja.png", "readed_ja.png", "readlater_ja.png", "notread_ja.png"};
        } else {
            replaceValues = new String[]{"unread_en.png", "readed_en.png", "readlater_en.png", "notread_en.png"};
        }

        for (int i = 0; i < replaceKeys.length; i++) {
            replaceWordMap.put(replaceKeys[i], replaceValues[i]);
        }

        return replaceWordMap;
    }

    /**
     * 矢印アイコン画像取得
     * @param context
     * @return
     */
    public static Bitmap getArrowBitmap1(Context context) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers receive null before resources have been downloaded.
        return BitmapFactory.decodeFile(new File(getImgPath(context), "arrow01.png").getPath());
    }

    /**
     * 矢印アイコン画像取得
     * @param context
     * @return
     */
    public static Bitmap getArrowBitmap2(Context context) {
        return BitmapFactory.decodeFile(new File(getImgPath(context), "arrow02.png").getPath());
    }

    /**
     * 登録・削除のカスタムトーストを表示。
     * @param activity Activity
     * @param isAdd 登録か削除か
     */
    public static void showRegDelToast(Activity activity, boolean isAdd) {
        ViewUtils.showRegDelCustomToast(activity, isAdd);
    }

    /**
     * リストが空の場合の表示用Webページの表示
     * @param context
     */
    public static void loadEmptyMessageToWebView(Context context, int listName, WebView webView) {
        // A null WebView makes the call do nothing.
        if (webView == null) {
            return;
        }
        String htmlData;
        String[] listNames = new String[] {
            "program", "author", "affiliation", "field", "exhibition", "areaguide", "note", "tag", "readlater", "history", "type", "relatedinfo"// CHECKSTYLE IGNORE
        };
        // listName must be between 0 and 11, because it indexes listNames directly; the category
        // name replaces {MYLIST_CATEGORY} in the template.
        htmlData = FileUtils.readFromHtmlDir(context, ResourceConverter.convertFile(EMPTY_MESSAGE_HTML_JA)).replace("{MYLIST_CATEGORY}", listNames[listName]);
        String messageValue = "";
        String messageKey = "";
        // Only the field, type and related-info lists fill an extra placeholder, with a converted
        // string; the other lists replace nothing further.
        switch (listName) {
            case EMPTY_FIELD:
                messageValue = ResourceConverter.convertString(context, 1, R.string.ja_prompt_bunya);
                messageKey = "{FIELD}";
                break;
            case EMPTY_KEISIKI:
                messageValue = ResourceConverter.convertString(context, 3, R.string.ja_keisiki);
                messageKey = "{TYPE}";
                break;
            case EMPTY_RELATED_INFO:
                messageValue = ResourceConverter.convertString(context, 2, R.string.ja_prompt_others);
                messageKey = "{RELATEDINFORMATION}";
                break;
            default:
                messageValue = "";
                break;
        }
        htmlData = htmlData.replace(messageKey, messageValue);
        // FileUtils.getBaseUrlImg supplies the base URL against which relative references in the
        // page resolve.
        webView.loadDataWithBaseURL(FileUtils.getBaseUrlImg(context), htmlData, "text/html", "UTF-8", null);
    }

    /**
     * マイリストボタンのイメージ・テキストの設定
     * @param activity Activity
     * @param view View
     * @param myListState フラグ
     */
    public static void setMyListViewImageText(Activity activity, View view, int myListState) {
        // 初期値の設定
        Drawable bmp = null;
        Drawable bmpTap = null;

        // Defaults match the off state; only MYLIST_BUTTON_ON changes the text to unregister.
        int ResIdDrawable = R.drawable.btn_bookmark_off_gray;
        int ResIdDrawableTap = R.drawable.btn_bookmark_off_gray;
        int textColor;
        int textTapColor;
        int textResId = R.string.ja_registermylist;

        // trueの場合はボタン有効
        boolean btnEnabled = true;

        switch (myListState) {
            case MYLIST_BUTTON_ON:
                // The on state uses images from the downloaded img folder rather than packaged
                // drawables, so it depends on resources being present.
                bmp = ResourceUtils.getToReduceDrawableFromImgDir(activity, "btn_bookmark_on.png");
                bmpTap = ResourceUtils.getToReduceDrawableFromImgDir(activity, "btn_bookmark_on_tap.png");

                textColor = ResourceUtils.getBarColor(activity, 1, ContextCompat.getColor(activity, R.color.myListBtnOn));
                textTapColor = ResourceUtils.getBarColor(activity, 3, ContextCompat.getColor(activity, R.color.myListBtnOnTap));

                // Zero resource ids are never read, because bmp is set and takes the Drawable
                // branch below.
                ResIdDrawable = 0;
                ResIdDrawableTap = 0;
                textResId = R.string.ja_unRegistermylist;
                break;
            case MYLIST_BUTTON_OFF:
                ResIdDrawable = R.drawable.btn_bookmark_off;
                textColor = ContextCompat.getColor(activity, R.color.white);

                ResIdDrawableTap = R.drawable.btn_bookmark_off_tap;
                textTapColor = ContextCompat.getColor(activity, R.color.myListBtnTextTap);
                break;
            case MYLIST_BUTTON_GRAYOUT:
                ResIdDrawable = R.drawable.btn_bookmark_off_gray;
                textColor = ContextCompat.getColor(activity, R.color.myListBtnGrayout);

                ResIdDrawableTap = R.drawable.btn_bookmark_off_gray;
                textTapColor = ContextCompat.getColor(activity, R.color.myListBtnGrayout);

                btnEnabled = false;
                break;
            default:
                return;
        }

        Drawable drawable;
        Drawable drawableTap;
        // A non-null bmp selects the downloaded images; otherwise the packaged resource ids are
        // used.
        if (bmp != null) { // CHECKSTYLE IGNORE
            drawable = getMyListDrawable(activity, bmp);
            drawableTap = getMyListDrawable(activity, bmpTap);
        } else { // CHECKSTYLE IGNORE
            drawable = getMyListDrawable(activity, ResIdDrawable);
            drawableTap = getMyListDrawable(activity, ResIdDrawableTap);
        }

        // When no drawable could be loaded, the view is left unchanged.
        if (drawable != null) { // CHECKSTYLE IGNORE
            setViewImgText(activity, view, drawable, textResId, textColor, textTapColor, btnEnabled, drawableTap);
        }
    }

    /**
     * リソースIDから、マイリストボタンのドローアブルを設定
     * @param activity
     * @param resIdDrawable
     * @return
     */
    public static Drawable getMyListDrawable(Activity activity, int resIdDrawable) {
        // A rate of 2 halves the intrinsic size before Common.scale is applied.
        return getPreferredSizeDrawable(activity, resIdDrawable, 2); // CHECKSTYLE IGNORE マイリスト用、かつ画像は2分の1サイズ
    }

    /**
     * Drawableから、マイリストボタンのドローアブルを設定
     * @param activity
     * @param drawable
     * @return
     */
    public static Drawable getMyListDrawable(Activity activity, Drawable drawable) {
        return getPreferredSizeDrawable(activity, drawable, 2); // CHECKSTYLE IGNORE マイリスト用、かつ画像は2分の1サイズ
    }

    /**
     * リソースIDから、サイズを調整したドローアブルを取得
     * @param activity
     * @param resIdDrawable
     * @param rate 1/2にしたいなら2、1/4にしたいなら4を設定
     * @return
     */
    public static Drawable getPreferredSizeDrawable(Activity activity, int resIdDrawable, int rate) {
        return getPreferredSizeDrawable(activity, ContextCompat.getDrawable(activity, resIdDrawable), rate);
    }

    /**
     * Drawableのサイズを調整
     * @param activity
     * @param drawable
     * @param rate 1/2にしたいなら2、1/4にしたいなら4を設定
     * @return
     */
    public static Drawable getPreferredSizeDrawable(Activity activity, Drawable drawable, int rate) {
        // 倍率は1以上
        if (drawable == null || rate <= 0) {
            // A rate of 0 or less returns null and so avoids division by zero.
            return null;
        }
        // Sets the bounds on the given instance and returns it. Example: an intrinsic size of
        // 81x60 at rate 2 gives 40x30 through integer division, and then Common.scale converts
        // each side.
        drawable.setBounds(0, 0, Common.scale(activity, drawable.getIntrinsicWidth() / rate),
                Common.scale(activity, drawable.getIntrinsicHeight() / rate));
        return drawable;
    }

    /**
     * 閲覧状況のリソースを返す
     * @param status
     * @return
     */
    public static int getReadStatusResource(int status) {
        // Statuses 0 to 3 map by position to the four converted images; any other status returns
        // 0.
        int[] dbStatus = new int[]{0, 1, 2, 3};
        int[] resId = new int[]{
                convertId(R.drawable.unread_ja),
                convertId(R.drawable.readed_ja),
                convertId(R.drawable.readlater_ja),
                convertId(R.drawable.notread_ja)};
        int result = 0;
        for (int i = 0; i < dbStatus.length; i++) {
            if (dbStatus[i] == status) {
                result = resId[i];
                break;
            }
        }
        return result;
    }

    /**
     * 画面サイズに応じて、マイリストボタンを調整
     * @param context
     * @param importantImageView
     */
    public static void adjustMylistButtonByScreen(Context context, ImageView importantImageView, ImageView mylistImageView) {
        int visible;
        int width = Common.getDisplayWidth(context);
        // Above 400 dip the icons become INVISIBLE and keep their space; at 400 or less they
        // become GONE and free it.
        if (Common.getDipFromPixel(context, width) > 400) {
            visible = View.INVISIBLE;
        } else {
            visible = View.GONE;
        }
        importantImageView.setVisibility(visible);
        if (mylistImageView != null) {
            mylistImageView.setVisibility(visible);
        }
    }

    /**
     * 汎用のボタンイメージ・テキストの設定
     * @param context Context
     * @param btn ボタン
     * @param drawable ドローアブル
     * @param textResId テキストのリソースID
     */
    public static void setGeneralBtnImgText(Context context, Button btn, Drawable drawable, int textResId) {
        // Uses white text, the tap color myListBtnTextTap, and the enabled state.
        setBtnImgText(context, btn, drawable, textResId, R.color.white, R.color.myListBtnTextTap, true);
    }

    /**
     * ボタンのイメージ・テキストの設定
     * @param context Context
     * @param btn ボタン
     * @param drawable ドローアブル
     * @param textResId テキストのリソースID
     * @param textColor テキストの色
     * @param textTapColor テキストの色（タップ時）
     * @param isEnabled ボタン有効かどうか
     */
    public static void setBtnImgText(final Context context, final Button btn, final Drawable drawable, int textResId, final int textColor, final int textTapColor, boolean isEnabled) {
        // textColor and textTapColor are color resource ids resolved through ContextCompat, unlike
        // setViewImgText, which takes color values.
        btn.setEnabled(isEnabled);
        btn.setText(convertId(textResId));
        btn.setTextColor(ContextCompat.getColor(context, textColor));
        // setCompoundDrawables uses the drawable's existing bounds, so the drawable needs bounds
        // set beforehand, for example by getPreferredSizeDrawable.
        btn.setCompoundDrawables(drawable, null, null, null);

        if (isEnabled) {
            // タッチ時の色替え処理を追加
            btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so that the button still runs its normal click handling after
                    // the color change.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The color filter changes the drawable instance itself, so other
                            // views that share it are tinted too until ACTION_UP or ACTION_CANCEL
                            // clears it.
                            MyCompatUtils.setColorFilter(drawable, ContextCompat.getColor(context, R.color.myListBtnTapBackground));
                            // テキストをタップ時の色に
                            btn.setTextColor(ContextCompat.getColor(context, textTapColor));
                            // 背景色をタップ時の色に
                            btn.setBackgroundColor(ContextCompat.getColor(context, R.color.myListBtnTapBackground));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // クリア
                            drawable.clearColorFilter();
                            // テキストを通常時の色に
                            btn.setTextColor(ContextCompat.getColor(context, textColor));
                            // 背景色を透明に
                            btn.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * viewのイメージテキスト設定
     * @param context
     * @param view
     * @param drawable 通常時
     * @param textResId
     * @param textColor
     * @param textTapColor
     * @param isEnabled
     * @param drawableTap タップ時
     */
    public static void setViewImgText(final Context context, final View view, final Drawable drawable, int textResId, final int textColor, final int textTapColor, boolean isEnabled, Drawable drawableTap) {
        // Child views are looked up by R.id.text, R.id.bookmark and R.id.textBack, and each one is
        // optional. The colors are color values, not resource ids.
        view.setEnabled(isEnabled);

        TextView textView = view.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(convertId(textResId)); // リソースからもってくる時はConvert付きで
            textView.setTextColor(textColor);
        }

        ImageView imageView = view.findViewById(R.id.bookmark);
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }

        if (isEnabled) {
            // タッチ時の色替え処理を追加
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press, the text color, text background and image switch to their tap
                    // versions; on release or cancel they return to the normal ones.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            TextView textView = v.findViewById(R.id.text);
                            if (textView != null) {
                                textView.setTextColor(textTapColor);
                            }
                            View textBackground = v.findViewById(R.id.textBack);
                            if (textBackground != null) {
                                textBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.myListBtnTapBackground));
                            }
                            ImageView imageView = v.findViewById(R.id.bookmark);
                            if (imageView != null) {
                                imageView.setImageDrawable(drawableTap);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            textView = v.findViewById(R.id.text);
                            if (textView != null) {
                                textView.setTextColor(textColor);
                            }
                            textBackground = v.findViewById(R.id.textBack);
                            if (textBackground != null) {
                                textBackground.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                            }
                            imageView = v.findViewById(R.id.bookmark);
                            if (imageView != null) {
                                imageView.setImageDrawable(drawable);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * InputStreamがイメージのヘッダーを持っているか
     * 
     * @param hderBytes InputStreamのbyte列
     * @return 判定結果
     */
    public static boolean hasImageHeader(byte[] hderBytes) {
        // At least four bytes are needed because the third check reads index 3. The checks compare
        // the leading bytes with the three signatures named in the comments below.
        if (hderBytes.length <= 3) { // CHECKSTYLE IGNORE
            return false;
        }
        if ((hderBytes[0] == -1 && hderBytes[1] == -40) // CHECKSTYLE IGNORE
                // JPGの場合
                // FFD8
                || (hderBytes[0] == 0x47 && hderBytes[1] == 0x49 && hderBytes[2] == 0x46) // CHECKSTYLE IGNORE
                // GIF
                || hderBytes[1] == 0x50 && hderBytes[2] == 0x4E && hderBytes[3] == 0x47) { // CHECKSTYLE IGNORE
            // PNG or APNG
            return true;
        }
        return false;
    }

    /**
     * Reference to the check-error dialog so that a new one replaces it and dismissCheckDialog can
     * close it.
     */
    private static AlertDialog alertDialog;

    /**
     * Closes any dialog still showing before building a new one, so at most one is kept. The
     * strings come from activity_, so nothing is shown while it is null.
     */
    public static void showCheckErrorDialog(Context context) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (activity_ == null) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(activity_.getString(convertId(R.string.ja_updateCheckErrorTitle)));
        builder.setMessage(activity_.getString(convertId(R.string.ja_updateCheckErrorMessage)));
        builder.setPositiveButton(activity_.getString(convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Neither the back key nor a touch outside closes the dialog; only the OK button does.
        builder.setCancelable(false);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Lets a screen become the target of later results without starting an update or a check.
     */
    public static void setActivity(Activity activity) {
        activity_ = activity;
    }

    /**
     * Dismisses the dialog and clears the reference, whether or not it was showing.
     */
    public static void dismissCheckDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Each style number maps to a footer-banner CSS file and its two parent CSS files.
     */
    public enum BannerCss {
        SP(1, "sp_footer_banner.css", "smartphone_ja.css", "template_smartphone_ja.css"),
        IPHONE_X(2, "iphone_x_footer_banner.css", "iphone_x_ja.css", "template_iphone_x_ja.css"),
        TAB_TATE(3, "ipad_tate_footer_banner.css", "ipad_tate_ja.css", "template_ipad_tate_ja.css"),
        TAB_YOKO(4, "ipad_yoko_footer_banner.css", "ipad_yoko_ja.css", "template_ipad_yoko_ja.css");

        private final int styleNo;
        private final String baseFileName;
        private final String parentFileName;
        private final String templateParentFileName;

        BannerCss(int styleNo, String baseFileName, String parentFileName, String templateParentFileName) {
            this.styleNo = styleNo;
            this.baseFileName = baseFileName;
            this.parentFileName = parentFileName;
            this.templateParentFileName = templateParentFileName;
        }

        public int getStyleNo() {
            return styleNo;
        }

        public String getBaseFileName() {
            return baseFileName;
        }

        public String getParentFileName() {
            return parentFileName;
        }

        public String getTemplateParentFileName() {
            return templateParentFileName;
        }

        /**
         * Searches the constants in order and returns null for a number no constant carries.
         */
        public static BannerCss getBannerCssByStyleNo(int styleNo) {
            for (BannerCss banner : values()) {
                if (banner.getStyleNo() == styleNo) {
                    return banner;
                }
            }
            return null;
        }
    }
}
