package jp.co.prineza.myschedule.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*******************************************************************************
 * Description:AsyncTask 互換の非同期処理の基底クラスです。
 * doInBackground runs on an executor thread; onPreExecute, onProgressUpdate, onPostExecute and
 * onCancelled run on the main thread through a handler, as with AsyncTask.
 *
 * @param <Params> doInBackground に渡すパラメータの型
 * @param <Progress> publishProgress で通知する進捗の型
 * @param <Result> 処理結果の型
 */
public abstract class MiceAsync<Params, Progress, Result> {

    /**
     * 処理状態
     */
    public enum Status {
        /** 未実行 */
        PENDING,
        /** 実行中 */
        RUNNING,
        /** 終了（onPostExecute または onCancelled の呼び出し後） */
        FINISHED
    }

    /**
     * バックグラウンド処理用のスレッドプール（全インスタンス共通）
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 処理状態
     */
    private volatile Status mStatus = Status.PENDING;

    /**
     * キャンセルフラグ
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    /**
     * メインスレッドのハンドラ（execute 時に生成）
     */
    private Handler mHandler;

    /**
     * doInBackground を実行中のスレッド（cancel(true) で割り込む）
     */
    private Thread mThread;

    /**
     * 非同期処理を開始する。メインスレッドから呼び出すこと。
     * onPreExecute はこのメソッド内で呼び出される。
     *
     * @param params doInBackground に渡すパラメータ
     * @return このインスタンス
     * @throws IllegalStateException 実行中または実行済みの場合
     */
    @SafeVarargs
    public final MiceAsync<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) {
            // Like AsyncTask, an instance runs only once.
            throw new IllegalStateException("Cannot execute task: the task is "
                    + (mStatus == Status.RUNNING ? "already running." : "finished."));
        }
        mStatus = Status.RUNNING;
        mHandler = new Handler(Looper.getMainLooper());

        onPreExecute();

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MiceAsync.this) {
                    mThread = Thread.currentThread();
                }
                Result result = null;
                try {
                    // バックグラウンドの優先度で実行する
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    result = doInBackground(params);
                } catch (RuntimeException | Error e) {
                    // As with AsyncTask, a failure counts as a cancel and is rethrown after the
                    // result has been posted.
                    mCancelled.set(true);
                    throw e;
                } finally {
                    synchronized (MiceAsync.this) {
                        mThread = null;
                    }
                    postResult(result);
                }
            }
        });
        return this;
    }

    /**
     * 処理をキャンセルする。
     * 実行中の処理は isCancelled() を確認して中断すること。
     * 結果は onPostExecute ではなく onCancelled に通知される。
     *
     * @param mayInterruptIfRunning true の場合、実行中のスレッドに割り込む
     * @return 終了済みでキャンセルできない場合 false
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mStatus == Status.FINISHED) {
            return false;
        }
        mCancelled.set(true);
        if (mayInterruptIfRunning) {
            synchronized (this) {
                if (mThread != null) {
                    mThread.interrupt();
                }
            }
        }
        return true;
    }

    /**
     * キャンセルされたか？
     *
     * @return true=キャンセル済み
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * 処理状態を取得する。
     *
     * @return 処理状態
     */
    public final Status getStatus() {
        return mStatus;
    }

    /**
     * バックグラウンド処理から進捗を通知する。
     * onProgressUpdate がメインスレッドで呼び出される（キャンセル後は呼び出されない）。
     *
     * @param values 進捗
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled() && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    /**
     * 処理前（メインスレッド）
     */
    protected void onPreExecute() {
    }

    /**
     * バックグラウンド処理
     *
     * @param params execute に渡されたパラメータ
     * @return 処理結果
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * 進捗通知（メインスレッド）
     *
     * @param values publishProgress に渡された進捗
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * 処理後（メインスレッド、キャンセルされなかった場合）
     *
     * @param result 処理結果
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * キャンセル後（メインスレッド、doInBackground 終了後）
     *
     * @param result 処理結果（null の場合あり）
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    /**
     * キャンセル後（メインスレッド）
     */
    protected void onCancelled() {
    }

    /**
     * 処理結果をメインスレッドで通知する。
     */
    private void postResult(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                mStatus = Status.FINISHED;
            }
        });
    }
}
