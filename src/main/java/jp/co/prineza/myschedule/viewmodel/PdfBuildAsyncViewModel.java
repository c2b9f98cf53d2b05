/*
 * Builds a PDF for a list of endai ids on a caller-supplied executor and reports it through
 * LiveData: status 11 while running, then 12 with an HttpResult holding either the success text or
 * an Exception carrying the error text.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.PDFBuildUtils;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.network.HttpStatusResult;

public class PdfBuildAsyncViewModel extends AndroidViewModel {
    /**
     * Here OK is 1 and ERROR is -1, unlike the codes in the download and sync view models.
     */
    public final static int OK = 1;
    public final static int RUNNING = 2;
    public final static int ERROR = -1;

    private MutableLiveData<HttpStatusResult<HttpResult<String>>> mCommResult;

    public PdfBuildAsyncViewModel(Application application) {
        super(application);
    }

    public LiveData<HttpStatusResult<HttpResult<String>>> getCommStatusData() {
        if (mCommResult == null) {
            mCommResult = new MutableLiveData<>();
            mCommResult.setValue(null);
        }
        return mCommResult;
    }

    public int startPdfBuild(List<String> endaiIds, String fileSaveName, Executor executor) {
        // An empty id list, or a LiveData not yet created by getCommStatusData, returns ERROR
        // without changing any state.
        if (endaiIds.isEmpty() || mCommResult == null) {
            return ERROR;
        }

        // ステータス 11: 実行中, 12: 完了
        if (mCommResult.getValue() != null && mCommResult.getValue().mStatus == 11) {
            return RUNNING;
        }

        mCommResult.setValue(new HttpStatusResult<>(11));
        executor.execute(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Tuple2<Integer, String> result = PDFBuildUtils.buildPdfAndDownload(getApplication(), endaiIds, fileSaveName, null);
            // buildPdfAndDownload signals success with 0 in first; any other value counts as
            // failure and second becomes the exception message.
            if (result.first == 0) {
                mCommResult.postValue(new HttpStatusResult<>(12, new HttpResult<>(result.second)));
            } else {
                mCommResult.postValue(new HttpStatusResult<>(12, new HttpResult<>(new Exception(result.second))));
            }
        });

        return OK;
    }
}
