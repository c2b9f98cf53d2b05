/*
 * Downloads a URL into a file on a caller-supplied Executor and reports the File or the failure on
 * the Handler's thread through an HttpAsyncCallback. downloadToExternalWorkDir empties the
 * external work directory and delegates to downloadToDir, which names the file after the URL's
 * last path segment. downloadToDir then delegates to downloadToFile, the only method that starts
 * background work. The copy loop polls the cancel flag between 1 KB chunks. notifyResult picks
 * onCancelled or onComplete by that same flag before finish drops the callback, so an instance
 * reports at most one result.
 */
package jp.co.prineza.myschedule.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TransferStreamInterface;

/**
 * 非同期HttpファイルDLアクセス
 */
public class HttpFileDownloadAsync {
	/**
	 * As a static int with no initializer it holds 0 until assigned; the overloads without a
	 * request code pass it to the callback.
	 */
	public static int REQUEST_NONE; /* requestCode 無効値 */
	/**
	 * 正常時戻り値
	 */
	public static final int OK = 0;
	/**
	 * 異常時戻り値（パラメータ値エラー)
	 */
	public static final int ARGUMENTS_ERROR = -1;
	/**
	 * 内部エラー
	 */
	public static final int INTERNAL_ERROR = -2;

	/**
	 * コールバックインスタンス
	 */
	HttpAsyncCallback<File> mCallback;
	
	/**
	 * キャンセルフラグ
	 */
	volatile boolean mIsCancel = false;
	
	/**
	 * 稼動中フラグ
	 */
	boolean mIsRunning = false;

	/**
	 * コンストラクタ
	 */
	public HttpFileDownloadAsync(HttpAsyncCallback<File> cb) {
		mCallback = cb;	
	}
	
	/**
	 * DLアクセスを開始する。
	 * ※外部作業ディレクトリ直下にDLしてきたファイルを置く。
	 * ※既存ディレクトリ内の配下ファイルはすべて削除される。 
	 * @param context
	 * @param url
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR） or 内部エラー（INTERNAL_ERROR）
	 */
	public int downloadToExternalWorkDir(Context context, String url, Executor exec, Handler handler) {
		File dir;
		try {
			dir = FileUtils.getExternalWorkDir2(context);
		} catch (IOException e) {
			// A failure to obtain the work directory is reported as INTERNAL_ERROR rather than
			// ARGUMENTS_ERROR.
			return INTERNAL_ERROR;
		}
		if (dir != null) {
			// 既存ディレクトリ内の配下ファイルはすべて削除
			FileUtils.clearDirectory(dir);
			// The directory is already emptied here even if downloadToDir then rejects the URL.
			return downloadToDir(url, dir, exec, handler);
		}
		// A null directory is treated the same as an IOException.
		return INTERNAL_ERROR;
	}

	/**
	 * DLアクセスを開始する。
	 * ※指定のディレクトリ直下にURLでインターネットから取得してきたファイルを置く。
	 * @param url DLアクセスURL
	 * @param dir 保存先ディレクトリ
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int downloadToDir(String url, File dir, Executor exec, Handler handler) {
		return downloadToDir(url, dir, exec, handler, REQUEST_NONE);
	}	
	public int downloadToDir(String url, File dir, Executor exec, Handler handler, int requestCode) {
		if (StringUtils.isEmpty(url)) {
			return ARGUMENTS_ERROR;
		}
		// URL末尾をファイル名とする
		Uri uri = Uri.parse(url);
		if (uri == null) {
			return ARGUMENTS_ERROR;
		}	
		// A URL whose path ends in /files/doc.pdf saves to doc.pdf in dir; a URL with no path
		// segment is rejected below.
		String name = uri.getLastPathSegment();
		if (StringUtils.isEmpty(name)) {
			return ARGUMENTS_ERROR;
		}

		// 保存先ファイル
		File outFile = new File(dir, name);

		return downloadToFile(url, outFile, exec, handler, requestCode);
	}
	
	/**
	 * DLアクセスを開始する。
	 * URLで指定されたファイルをインターネットから取得し、outFileに保存する。
	 * @param url
	 * @param outFile
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int downloadToFile(String url, File outFile, Executor exec, Handler handler) {
		return downloadToFile(url, outFile, exec, handler, REQUEST_NONE);
	}
	public int downloadToFile(final String url, final File outFile, Executor exec, final Handler handler, final int requestCode) {
		if (StringUtils.isEmpty(url)) {
			return ARGUMENTS_ERROR;
		}
		// All checks run before mIsRunning is set, so a rejected call leaves isRunning unchanged.
		if (outFile == null) {
			return ARGUMENTS_ERROR;
		}
		if (exec == null || handler == null) {
			return ARGUMENTS_ERROR;
		}

		// 処理中とする
	    mIsRunning = true;

	    // 非同期アクセス
	    exec.execute(new Runnable() {
	        @Override
	        public void run() {
	            // バックグラウンドの優先度で実行する
	            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	            try {
	                // The anonymous TransferStreamInterface copies from in to out, and the
	                // returned code decides success below.
	                int ret = HttpUtils.downloadToFile(url, outFile, new TransferStreamInterface() {
	                    @Override
	                    public void transferStream(InputStream in, OutputStream out) throws IOException {
	                        // A missing stream throws an IOException, which reaches the catch
	                        // below and is reported as an error result.
	                        if (in == null || out == null) {
	                            throw new IOException();
	                        }
	                        // 1K単位でダウンロード
	                        byte[] buf = new byte[1024];
	                        // A 2500-byte body is copied as reads of, for example, 1024, 1024 and
	                        // 452 bytes, after which read returns -1.
	                        do {
	                            int read = in.read(buf);
	                            // End of stream returns normally, leaving success to the return
	                            // code of HttpUtils.downloadToFile.
	                            if (read == -1) {
	                                return;
	                            }
	                            // The cancel check follows each write, so a cancel stops copying
	                            // after at most one more chunk and returns without throwing.
	                            out.write(buf, 0, read);
	                        } while (!isCancel());
	                    }
	                });
	                // Any return other than HttpUtils.OK counts as failure; only OK delivers outFile.
	                if (ret != HttpUtils.OK) {
	                    notifyResult(new HttpResult<File>(new IOException("Download has been failed.")), handler, requestCode);
	                } else {
	                    notifyResult(new HttpResult<File>(outFile), handler, requestCode);
	                }
	            } catch (Exception e) {
	                // Any exception becomes an error HttpResult, so the callback still fires and
	                // finish still runs.
	                notifyResult(new HttpResult<File>(e), handler, requestCode);
	            }
	        }
	    });
	    return OK;
	}
	
	/**
	 * 非同期処理にキャンセルが依頼されているか？
	 * @return true=キャンセルが依頼された（これ以降ダウンロード処理を中断すること)、false=キャンセル依頼なし
	 */
	public boolean isCancel() {
		// mIsCancel is volatile so the worker's copy loop sees a cancel set from another thread.
		return mIsCancel;
	}
	/**
	 * 非同期処理をキャンセルさせる。
	 */
	public void cancel() {
		// Nothing on this instance resets the flag, so every later delivery goes to onCancelled.
		mIsCancel = true;
	}
	
	/**
	 * 処理中か？
	 * @return true=処理中 、false=非処理中
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * 原始スレッドにある handler で処理結果を受け取る。
     */
    private void notifyResult(final HttpResult<File> result, Handler handler, final int requestCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // The flag is read at delivery time on the Handler's thread, so a cancel after
                    // the copy finished still yields onCancelled.
                    if (mIsCancel) {
                        // キャンセル完了を通知
                        mCallback.onCancelled(result, requestCode);
                    } else {
                        // 結果を通知
                        mCallback.onComplete(result, requestCode);
                    }
                }
                finish();
            }
        });
    }

    /**
     * Being public, calling this before delivery leaves notifyResult with a null callback, so the
     * pending result reaches no listener.
     */
    public void finish() {
		// 通知後開放
        mCallback = null;
        mIsRunning = false;
    }

}
