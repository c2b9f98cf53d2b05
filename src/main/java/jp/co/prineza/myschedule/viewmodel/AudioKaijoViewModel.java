/*
 * Loads each kaijo that has at least one trn_session with the given onsei_haisin value and exposes
 * the kaijo as a LiveData list of IdNameDto, ordered by pk_mst_kaijo. getKaijoData creates the
 * LiveData and runs the first query only once, so later calls return the same object even with a
 * different onsei_haisin; reloadList is the way to change it. The query runs on the calling thread
 * and publishes with setValue, so both methods belong on the main thread.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class AudioKaijoViewModel extends AndroidViewModel {

    private MutableLiveData<List<IdNameDto>> mKaijoData;

    public AudioKaijoViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<IdNameDto>> getKaijoData(int onsei_haisin){
        if(mKaijoData == null){
            mKaijoData = new MutableLiveData<>();
            reloadList(onsei_haisin);
        }
        return mKaijoData;
    }

    public void reloadList(int onsei_haisin){
        List<IdNameDto> dataList = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase readDb = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplication());
        try{
            //DBから取得
            readDb = helper.getReadableDatabase();
            // DISTINCT collapses the join, so a kaijo with several matching sessions appears once.
            cursor = readDb.rawQuery("SELECT DISTINCT pk_mst_kaijo, kaijo_name FROM mst_kaijo INNER JOIN trn_session ON pk_mst_kaijo=fk_mst_kaijo AND onsei_haisin=" + onsei_haisin +" ORDER BY pk_mst_kaijo" , null);
            while(cursor.moveToNext()){
                dataList.add(new IdNameDto(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
            if(readDb != null){
                helper.close();
            }
        }
        // Requires getKaijoData to have created mKaijoData first. An empty result still publishes
        // an empty list, replacing any earlier value.
        mKaijoData.setValue(dataList);
    }

}
