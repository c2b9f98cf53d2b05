/*
 * Downloads a remote file on the application's background executor and reports progress through
 * one LiveData: status 11 while running, then 12 carrying a Tuple3 of result code, message and
 * local file URI. startShowTask downloads straight into a local file derived from the source URI.
 * startDownloadTask downloads into that same kind of file and then copies it to a caller-supplied
 * public URI. Both paths run downloadInBackground, which stops copying once cancel sets the shared
 * volatile flag. getCommStatusData must be called before any start method or isRunning, because it
 * creates the LiveData they use.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpStatusResult;

public class FileDownloadShowViewModel extends AndroidViewModel {
    /**
     * OK, ERROR_INNER, ERROR_TIMEOUT and ERROR_EXCEPTION appear as the first Tuple3 element, while
     * RUNNING and ERROR are only returned by startShowTask and startDownloadTask.
     */
    public final static int OK = 0;
    public final static int RUNNING = -1;
    public final static int ERROR = -2;
    public final static int ERROR_INNER = -3;
    public final static int ERROR_TIMEOUT = 1;
    public final static int ERROR_EXCEPTION = -4;

    /**
     * Written by cancel on the caller's thread and read by the copy loop on the executor thread,
     * hence volatile; each start resets it to false.
     */
    private volatile boolean mIsCancel = false;

    private MutableLiveData<HttpStatusResult<Tuple3<Integer, String, Uri>>> mCommResult;

    public FileDownloadShowViewModel(Application application) {
        super(application);
    }

    public LiveData<HttpStatusResult<Tuple3<Integer, String, Uri>>> getCommStatusData() {
        if (mCommResult == null) {
            mCommResult = new MutableLiveData<>();
            mCommResult.setValue(null);
        }
        return mCommResult;
    }

    public int startShowTask(Context context, final Uri srcUri) {
        if (isRunning()) {
            return RUNNING;
        }

        // キャッシュ場所へのダウンロードの場合はファイル名部分は不明なので、エラーになるものを除いてファイル名が後に決まるようにUri作成だけしておく
        final Uri destUri = buildDestUri(context, srcUri);
        if (destUri == null) {
            return ERROR;
        }

        mIsCancel = false;
        // ステータス 11: 実行中, 12: 完了
        mCommResult.setValue(new HttpStatusResult<>(11));
        ((MyScheduleApplication)getApplication()).executor.execute(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // postValue is used because this runs off the main thread; the Tuple3 carries a null
            // URI after a cancel or a failure.
            mCommResult.postValue(new HttpStatusResult<>(12,
                    downloadInBackground(srcUri, destUri)));
        });

        return OK;
    }

    public int startDownloadTask(Context context, final Uri srcUri, final Uri destPublicUri) {
        if (isRunning()) {
            return RUNNING;
        }

        mIsCancel = false;
        mCommResult.setValue(new HttpStatusResult<>(11));
        // The task captures the application context rather than the given one, so a running
        // download does not keep the caller's context alive.
        Context applicationContext = context.getApplicationContext();
        ((MyScheduleApplication)getApplication()).executor.execute(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mCommResult.postValue(new HttpStatusResult<>(12,
                    downloadToPublicInBackground(applicationContext, srcUri, destPublicUri)));
        });

        return OK;
    }

    public boolean isRunning() {
        // Stays true from the setValue of 11 until the posted 12 is dispatched to the main thread,
        // not merely until the background work returns.
        return mCommResult.getValue() != null && mCommResult.getValue().mStatus == 11;
    }

    public void cancel() {
        mIsCancel = true;
    }

    public boolean isCancelled() {
        return mIsCancel;
    }

    public static Uri getFileUriForOpen(Uri uri, String fileName) {
        if ("file".equals(uri.getScheme()) && !StringUtils.isEmpty(fileName)) {
            if (fileName.equals(uri.getLastPathSegment())) {
                return uri;
            }

            Uri newUri = ContentRUtils.changeLastPathSegment(uri, fileName);
            if (new File(uri.getPath()).renameTo(new File(newUri.getPath()))) {
                return newUri;
            }
        }
        return uri;
    }

    private static Uri buildDestUri(Context context, Uri shareUri) {
        Uri destUri = null;
        try {
            if (FileUtils.getFileFromUriInSharedFilesCleaned(context, shareUri) != null) { // キャッシュクリーンの実行もここで行う
                destUri = Uri.fromFile(FileUtils.getFileFromUriInSharedFilesCleaned(context, shareUri));
            }
        } catch (IOException ignored) {}

        // An IOException or a null file leaves this null, which startShowTask turns into ERROR
        // before any status is published.
        return destUri;
    }

    private Tuple3<Integer, String, Uri>  downloadToPublicInBackground(Context context, Uri externalUri, Uri publicUri) {
        File cacheFile;
        Uri cacheUri;
        try {
            cacheFile = FileUtils.getFileFromUriInSharedFilesCleaned(context, externalUri);
            cacheUri = Uri.fromFile(cacheFile);
        } catch (IOException e) {
            return Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
        }

        // A non-OK result is passed through unchanged; downloadInBackground has already deleted
        // its partial file.
        Tuple3<Integer, String, Uri> result = downloadInBackground(externalUri, cacheUri);
        if (result.first != OK) {
            return result;
        }

        // Reached on any cancel, including one during the download, because downloadInBackground
        // reports that case as OK; the copy to publicUri is then skipped.
        if (isCancelled()) {
            // 共有可能な場所に一応ダウンロード済みのファイルを削除
            FileUtils.deleteFile(cacheFile);
            return Tuple3.of(OK, "", null); // キャンセル時は戻り値をnullで返す
        }

        try {
            FileUtils.copyUriToUri(context, cacheUri, publicUri);
        } catch (IOException e) {
            // 共有可能な場所に一応ダウンロード済みのファイルを削除
            FileUtils.deleteFile(cacheFile);
            return Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
        }

        // On success the cache file is kept and its URI, not publicUri, is returned.
        return Tuple3.of(OK, "", cacheUri);
    }

    /**
     * Outcomes: OK with destUri, OK with null after a cancel, ERROR_INNER when HttpUtils reports
     * ERROR, or ERROR_TIMEOUT or ERROR_EXCEPTION with the exception message; every non-success
     * path deletes the file.
     */
    private Tuple3<Integer, String, Uri>  downloadInBackground(Uri uri, Uri destUri) {
        File downloadFile = new File(destUri.getPath());
        String result = "";
        try {
            int status = HttpUtils.downloadToFile(uri.toString(), downloadFile, (is, os) -> {
                if (is == null || os == null) {
                    throw new IOException();
                }

                // Copies at most 1024 bytes per pass and checks the cancel flag after each write,
                // so a 2500-byte body needs at least three passes and a cancel stops within one
                // chunk.
                final int BUFFER_SIZE = 1024;
                byte[] byteArr = new byte[BUFFER_SIZE];
                int len;
                while (true) {
                    len = is.read(byteArr);
                    if (len == -1) {
                        break;
                    }

                    os.write(byteArr, 0, len);

                    if (isCancelled()) {
                        break;
                    }
                }
            });

            if (status == HttpUtils.ERROR) {
                // ダウンロードに失敗しているので、ダウンロードファイルを削除しておく
                FileUtils.deleteFile(downloadFile);
                return Tuple3.of(ERROR_INNER, "", null);
            }
        } catch (SocketTimeoutException e) {
            result = e.getMessage();
            // タイムアウトエラー時はダウンロードファイルを削除しておく
            FileUtils.deleteFile(downloadFile);
            return Tuple3.of(ERROR_TIMEOUT, result, null);
        } catch (IOException e) {
            result = e.getMessage();
            // 例外エラー時はダウンロードファイルを削除しておく
            FileUtils.deleteFile(downloadFile);
            return Tuple3.of(ERROR_EXCEPTION, result, null);
        }

        if (isCancelled()) {
            FileUtils.deleteFile(downloadFile);
            return Tuple3.of(OK, "", null); // キャンセル時は戻り値をnullで返す
        }

        return Tuple3.of(OK, result, destUri);
    }
}
