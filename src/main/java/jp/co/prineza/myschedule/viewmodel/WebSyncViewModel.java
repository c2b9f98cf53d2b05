/*
 * Runs a WebSyncAsync sync for one endai and user and mirrors its callbacks into LiveData: status
 * 11 on pre-execute, then 12 with the resulting IdNameDto on completion or cancel. Only the latest
 * task is kept, and it is cancelled when the view model is cleared.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.network.HttpStatusResult;

public class WebSyncViewModel extends AndroidViewModel {
    public final static int OK = 0;
    public final static int RUNNING = -1;
    public final static int ERROR = -2;
    public final static int ERROR_TIMEOUT = 1;
    public final static String NONE = "";

    private MutableLiveData<HttpStatusResult<IdNameDto>> mCommResult;

    private WebSyncAsync mTask = null;

    public WebSyncViewModel(Application application) {
        super(application);
    }

    public LiveData<HttpStatusResult<IdNameDto>> getCommStatusData() {
        if (mCommResult == null) {
            mCommResult = new MutableLiveData<>();
            mCommResult.setValue(null);
        }
        return mCommResult;
    }

    public int startTask(Activity activity, String endaiId, String uid) {
        if (isRunning()) {
            return RUNNING;
        }
        // Clears the previous task's listener before replacing it, so only the new task is wired
        // to mCommResult.
        if (mTask != null) {
            mTask.setListener(null);
        }

        // ステータス 11: 実行中, 12: 完了
        mTask = new WebSyncAsync(new WebSyncAsync.WebSyncListener() {
            @Override
            public void onPreExecuteWebSync() {
                // setValue here and in the other callbacks requires WebSyncAsync to invoke them on
                // the main thread.
                mCommResult.setValue(new HttpStatusResult<>(11));
            }

            @Override
            public void onPostExecuteWebSync(IdNameDto idNameDto) {
                mCommResult.setValue(new HttpStatusResult<>(12, idNameDto));
            }

            @Override
            public void onCancelledWebSync(IdNameDto idNameDto) {
                mCommResult.setValue(new HttpStatusResult<>(12, idNameDto));
            }
        });
        mTask.startSync(activity, endaiId, uid);

        return OK;
    }

    public boolean isRunning() {
        return mTask != null && mTask.isRunning();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Cancels a still-running task so it does not outlive the view model, then drops the
        // reference.
        if (isRunning()) {
            mTask.cancelAll();
        }

        mTask = null;
    }
}
