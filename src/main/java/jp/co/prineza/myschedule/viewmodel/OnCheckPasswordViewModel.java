/*
 * Holds the latest password check outcome in LiveData; initResult clears it to null before a new
 * check and setResult publishes an OnCheckPasswordDto to observers.
 */
package jp.co.prineza.myschedule.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OnCheckPasswordViewModel extends ViewModel {

    private MutableLiveData<OnCheckPasswordDto> mOnCheckPasswordData;

    public LiveData<OnCheckPasswordDto> getOnCheckPasswordData() {
        if(mOnCheckPasswordData == null) {
            mOnCheckPasswordData = new MutableLiveData<>();
            mOnCheckPasswordData.setValue(null);
        }

        return mOnCheckPasswordData;
    }

    /**
     * 初期化
     */
    public void initResult(){
        if(mOnCheckPasswordData == null) {
            mOnCheckPasswordData = new MutableLiveData<>();
        }
        mOnCheckPasswordData.setValue(null);
    }

    /**
     * getOnCheckPasswordData or initResult must have run first to create the LiveData, and
     * setValue requires the main thread.
     */
    public void setResult(int res, int requestCode){
        mOnCheckPasswordData.setValue(new OnCheckPasswordDto(res, requestCode));
    }
}
