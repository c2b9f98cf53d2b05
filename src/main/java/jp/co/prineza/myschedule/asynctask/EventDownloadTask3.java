/*
 * Downloads one event's content package in the background and registers it locally. The event code
 * comes from index 1 of the EventItemArray. After summing the total content size, the task
 * downloads two resource archives (indexes 10 and 11) into a temp directory and the HTML package
 * (index 8) into the event-code directory. It then registers the code with the server, unzips the
 * archives and writes version, display order and the event row to the database. Progress is
 * published every 2 % to a progress button, but only while the weakly held download view's Integer
 * tag still equals the start position, because list rows are recycled. Any non-OK ending deletes
 * the event's DB resources and shows the download button again.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jiang.android.pbutton.CProgressButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.OnUpdateCancelledListener;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TransferStreamInterface;

/**
 * リスト上のイベントのダウンロードを処理するためのクラス
 * 
 * 
 */
public class EventDownloadTask3
        extends
        MiceAsync<EventItemArray, Integer, Tuple2<Integer, String>> implements
        OnUpdateCancelledListener {
	
    /**
     * Result-OKの値です。
     */
    private static final int OK = 0;
    /**
     * Result-Cancelledの値です。
     */
    private static final int CANCELLED = 1;

    /**
     * ERROR レスポンス(Status:-1)
     */
    public static final int ERROR = -1;

    /**
     * ERROR ERROR_FILE(Status:-2)
     */
    public static final int ERROR_FILE = -2;

    /**
     * ERROR ERROR_NO_CONNECTION(Status:-3)
     */
    public static final int ERROR_NO_CONNECTION = -3;

    /**
     * ERROR ERROR_RESPONSE(Status:-4)
     */
    public static final int ERROR_RESPONSE = -4;

    /**
     * ERROR_TIMEOUT(Status:-5)
     */
    public static final int ERROR_TIMEOUT = -5;

    /**
     * ダウンロード済みコンテントの長さです。
     */
    private int ContentLength_ = 0;

    /**
     * コンテントの最大の長さです。
     */
    private int MaxContentLength_ = 0;

    /**
     * ダウンロードパーセントの値です。
     */
    private int DownPercentage_ = 0;

    /**
     * 前回通知したダウンロードパーセントの値です。
     */
    private int BeforeDownPercentage_ = 0;
    /**
     * コンテキストです。
     */
    private Context Context_;
    /**
     * プログレスボタンの参照です。
     */
    private WeakReference<CProgressButton> ProgressReference_;
    /**
     * ダウンロードボタンの参照です。
     */
    private WeakReference<ImageView> DownIVReference_;
    /**
     * アダプタの位置です。
     */
    private int WorkPosition_;
    /** 
     * 対象イベントコード
     */
	private String EventCode_;

    /**
     * コンストラクタ(初期化)
     * @param context コンテキスト
     * @param progress Progress
     * @param downloadIV ImageView
     * @param position ポジション
     */
    public EventDownloadTask3(
            final Context context, final CProgressButton progress,
            final ImageView downloadIV, final int position) {
        // The context is kept until the task finishes and then set to null in onPostExecute or
        // onCancelled.
        Context_ = context;

        ContentLength_ = 0;

        // Views are held weakly so a running task does not keep recycled or destroyed rows alive;
        // every use checks get() for null.
        ProgressReference_ = new WeakReference<CProgressButton>(progress);
        DownIVReference_ = new WeakReference<ImageView>(downloadIV);

        WorkPosition_ = position;

    }

    @Override
    protected void onPreExecute() {

        ImageView targetView = null;
        if (DownIVReference_ != null) {
            // The start state is applied without the position tag check used by later updates.
            targetView = DownIVReference_.get();
        }
        if (targetView != null) {
            // ダウンロードボタンを非表示にします。
            targetView.setVisibility(View.GONE);
        }

        CProgressButton progress = null;
        if (ProgressReference_ != null) {
            progress = ProgressReference_.get();
        }
        if (progress != null) {
            // プログレスバーをセットアップします。
            progress.download(0);
            progress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected Tuple2<Integer, String> doInBackground(final EventItemArray... params) {
        // パラメータチェック
        if (params == null || params.length < 1) {
            return Tuple2.of(ERROR, "Parameter Error.");
        }
        EventItemArray eventItemArray = params[0];
        if (eventItemArray == null || eventItemArray.size() == 0) {
            return Tuple2.of(ERROR, "Parameter Error.");
        }
        // イベントコード
        EventCode_ = eventItemArray.get(1);
        if (StringUtils.isEmpty(EventCode_)) {
            return Tuple2.of(ERROR, "Parameter Error.");
        }

        // コンテンツの全体サイズを取得
        MaxContentLength_ = EventUtils.getAllContentLength(eventItemArray, this);
        // -2 and -1 are error codes for timeout and bad response; any other value is used as the
        // total byte count for the percentage.
        if (MaxContentLength_ == -2) {
            return Tuple2.of(ERROR_TIMEOUT, "");
        }
        if (MaxContentLength_ == -1) {
            return Tuple2.of(ERROR_RESPONSE, "");
        }

        // 進行状況を更新しながらストリームを転送する
        final TransferStreamInterface transferStream
                = new TransferStreamInterface() {

                    @Override
                    public void transferStream(final InputStream ins,
                            final OutputStream outs) throws IOException {

                        // All three downloads share this transfer, so ContentLength_ keeps
                        // accumulating across files and the percentage covers the whole set.
                        byte[] buf = new byte[1024];
                        int numRead = 0;

                        while ((numRead = ins.read(buf)) != -1) {
                            // ファイル内容を書き出し
                            outs.write(buf, 0, numRead);

                            // ダウンロードされたファイルのサイズを取得
                            ContentLength_ += numRead;
                            // ダウンロード比率を計算
                            DownPercentage_
                                    = (int) ((((double) ContentLength_
                                            / MaxContentLength_) * 100));
                            // 2%ごとに進行状況を更新
                            if (DownPercentage_
                                    - BeforeDownPercentage_ >= 2) {
                                BeforeDownPercentage_ = DownPercentage_;
                                publishProgress(DownPercentage_);
                            }

                            // ダウンロード中断された場合は中断
                            if (isCancelled()) {
                                // 呼び出し元に中断情報を投げる
                                throw new IOException(Integer.toString(CANCELLED));
                            }
                        }
                    }
                };

        File tmpDir = null;
        try {
            // 一時ディレクトリ取得
            tmpDir = FileUtils.getTmpDir(Context_);
            if (tmpDir == null) {
                return Tuple2.of(ERROR_FILE, "temp directory Error.");
            }
            // 一時ディレクトリ内ファイルを削除
            FileUtils.clearDirectory(tmpDir);

            // 資材ファイルダウンロード
            List<File> resourceFileList = new ArrayList<File>();
            // Indexes 10 and 11 hold the archive URLs; each file is named after the last path
            // segment of its URL.
            int[] resourceFileIndexes = {
                    10, 11
            };
        	for (int fileIndex : resourceFileIndexes) {
            	String zipUrl = eventItemArray.get(fileIndex);
	            File zipFile = new File(tmpDir, Uri.parse(zipUrl).getLastPathSegment());
	            int result = HttpUtils.downloadToFile(zipUrl, zipFile, transferStream);
	            if (result == HttpUtils.ERROR) {
	                return Tuple2.of(ERROR_RESPONSE, "");
	            } else if (isCancelled()) {
	                return Tuple2.of(CANCELLED, "");
	            } else {
		            resourceFileList.add(zipFile);
	            }
        	}
            // イベントコード毎フォルダ取得
            File eventCodePackageDir = FileUtils.getEventCodeDir(Context_, EventCode_);
            if (eventCodePackageDir == null) {
                return Tuple2.of(ERROR_FILE, "");
            }
            // イベントコード毎フォルダ内ファイルを削除
            FileUtils.clearDirectory(eventCodePackageDir);
            
            // HTMLパッケージファイルダウンロード
            String htmlPackUrl = eventItemArray.get(8);
            int result = HttpUtils.downloadToDir(htmlPackUrl, eventCodePackageDir, transferStream);
            if (result == HttpUtils.ERROR) {
                return Tuple2.of(ERROR_RESPONSE, "");
            } else if (isCancelled()) {
                return Tuple2.of(CANCELLED, "");
            }

            // サーバー登録
            String userId = SysLogin.getUserId(Context_);
            if (StringUtils.isEmpty(userId)) {
                return Tuple2.of(ERROR, "User id is empty.");
            }
            String eventcodeid = EventUtils.entryEventCode(
                    Context_.getString(R.string.co_jsonSmartEntryEventCodeUrl),
                    userId, EventCode_);
            if (StringUtils.isEmpty(eventcodeid)) {
                return Tuple2.of(ERROR_RESPONSE, "Server Registration is failed.");
            }
            eventItemArray.put(16, eventcodeid);
            if (isCancelled()) {
                return Tuple2.of(CANCELLED, "");
            }
            
            // 資材ファイル解凍
            for (File resourceFile : resourceFileList) {
                // Unpacking happens only after server registration succeeded, and cancellation is
                // checked after each archive.
                FileUtils.unzip(resourceFile, eventCodePackageDir);
                if (isCancelled()) {
                    return Tuple2.of(CANCELLED, "");
                }
            }

            // DB登録
            // イベントコードよりイベントバージョンを取得
            int newEventDBVersion = MySQLiteOpenHelper
                    .getDBVersion(Context_, EventCode_);
            if (newEventDBVersion == -1) {
                // データベースにアクセスできない場合は、失敗
                return Tuple2.of(ERROR,
                        "SQLite Database error. we can't get version of event db.");
            }
            eventItemArray.put(17,
                    Integer.toString(newEventDBVersion));
            // The new event's display order is one past the current maximum (index 19), and
            // setEvent then stores the whole array.
            int max = TrnEvent.getMaxDisplayOrder(Context_);
            if (max == -1) {
                return Tuple2.of(ERROR_FILE, "DB Error.");
            }
            eventItemArray.put(19,
                    Integer.toString(max + 1));
            long r = TrnEvent.setEvent(Context_, eventItemArray);
            if (r == -1) {
                return Tuple2.of(ERROR_FILE, "DB Error.");
            }

            return Tuple2.of(OK, eventcodeid);
        } catch (Exception e) {
            // Timeouts and the cancellation marker map to their own codes; any other exception
            // becomes ERROR with its message.
            if (e instanceof SocketTimeoutException) {
                // タイムアウト判定
                return Tuple2.of(ERROR_TIMEOUT, "");
            } else if (Integer.toString(CANCELLED).equals(e.getMessage())) {
                // ダウンロード中断処理
                return Tuple2.of(CANCELLED, "");
            } else {
                return Tuple2.of(ERROR, e.getMessage());
            }
        } finally {
            // ダウンロード一時ファイル削除
            FileUtils.delete(tmpDir);
        }
    }

    /**
     * BackGroundスレッドでpublishProgress()をコールすることにより
     * トリガがかかるイベント呼び出し処理をするメソッドです。
     * 
     */
    @Override
    protected void onProgressUpdate(final Integer... updatedPercentage) {
        // 対象のImageViewを取得
        ImageView targetView;
        // The ImageView tag must be an Integer row position; a different value means the view now
        // shows another row, so the update is skipped.
        targetView = DownIVReference_.get();
        if (targetView != null) {
            Object tmpViewId = targetView.getTag();
            if (tmpViewId == null) {
                return;
            }
            int viewId = ((Integer) tmpViewId);

            // タップ時のViewと非同期処理開始時のViewが同じ場合のみ処理実行
            if (WorkPosition_ == viewId) {
                // ダウンロードボタンを非表示にする
                if (targetView.getVisibility() == View.VISIBLE) {
                    targetView.setVisibility(View.GONE);
                }

                // 対象のProgressを取得
                CProgressButton targetProgress;
                targetProgress = ProgressReference_.get();

                if (targetProgress != null) {
                    // ダウンロード中アニメーションを表示にする
                    if (targetProgress.getVisibility() != View.VISIBLE) {
                        targetProgress.setVisibility(View.VISIBLE);
                    }
                    // ダウンロード中アニメーション更新処理
                    targetProgress.download(updatedPercentage[0]);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(final Tuple2<Integer, String> result) {
        // When isCancelled() is true, rollback runs through onCancelled first, and the result
        // check below still runs afterwards.
        if (isCancelled()) {
            // 処理中断のためコールバック処理を呼び出す
            onCancelled(result);
        }

        // 終了状態を設定する
        if (result != null && result.first == OK) {
            // 成功したときは画面リストを更新
            updateDownProgressViews(false);
        } else {
            // 失敗したときは追加以前の状態に戻す
            EventUtils.deleteDBResources(Context_, EventCode_);
            updateDownProgressViews(true);
        }
        // Dropping the context keeps the finished task from holding it.
        Context_ = null;
    }

    @Override
    protected void onCancelled(final Tuple2<Integer, String> result) {
        // キャンセルされたときは追加以前の状態に戻す
        EventUtils.deleteDBResources(Context_, EventCode_);
        updateDownProgressViews(true);
        Context_ = null;
    }

    @Override
    public boolean isUpdateCancelled() {
        // Lets code that received this task as an OnUpdateCancelledListener, such as
        // getAllContentLength, stop when the task is cancelled.
        return isCancelled();
    }

    @Override
    protected void onCancelled() {
        Context_ = null;
    }

    /**
     * 対象のViewを変更するためにセットする
     * @param progress プログレスボタン
     * @param image イメージView
     */
    public void setTargetViews(final CProgressButton progress,
            final ImageView image) {
        // 対象イベントのダウンロードアニメーションとダウンロードボタンを変更する
        ProgressReference_ = new WeakReference<CProgressButton>(progress);
        DownIVReference_ = new WeakReference<ImageView>(image);
    }

    /**
     * 非同期処理開始時のアダプタ上位置を取得
     * 
     * @return アダプタ上位置
     */
    public int getWorkPosition() {
        return WorkPosition_;
    }

    /**
     * ダウンロード進捗率のパーセント値を取得
     * 
     * @return ダウンロード進捗率のパーセント値
     */
    public int getCurrentProgressPercentage() {
        // The last computed value, which may be up to 1 % ahead of the last value published to the
        // progress button.
        return DownPercentage_;
    }

    /**
     * ダウンロード中のイベント表示部分を更新します。
     * @param isVisibility ダウンロードボタンを表示する場合は true
     */
    private void updateDownProgressViews(final boolean isVisibility) {
        // 対象イベントのダウンロードアニメーションの表示を非表示にする
        if (DownIVReference_ != null) {
            ImageView targetView = DownIVReference_.get();
            if (targetView != null) {
                Object tmpViewId = targetView.getTag();
                if (tmpViewId == null) {
                    return;
                }
                int viewId = ((Integer) tmpViewId);

                // タップ時のViewと非同期処理開始時のViewが同じ場合のみ処理実行
                if (WorkPosition_ == viewId) {
                    CProgressButton targetProgress;
                    if (ProgressReference_ != null) {
                        targetProgress = ProgressReference_.get();
                    } else {
                        return;
                    }

                    if (targetProgress != null) {
                        // ダウンロードアニメーションを非表示にする
                        targetProgress.setVisibility(View.INVISIBLE);
                    }

                    // ダウンロードボタンを表示にする
                    if (isVisibility) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
