/*
 * Queries vw_session joined with mst_kaijo and mst_nittei, filtered by nittei and onsei_haisin and
 * optionally by a time that falls inside the session, and publishes the rows as a LiveData list of
 * AudioSessionDto. getSessionData creates the LiveData once and loads without a time filter.
 * reloadList and reloadListIsNowOn replace the value afterwards, and both need that LiveData to
 * exist already. Parameter order differs: getSessionData takes (nittei, onsei_haisin), while the
 * reload methods take onsei_haisin first. Loading is synchronous with setValue, so calls belong on
 * the main thread.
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
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dto.AudioSessionDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class AudioSessionViewModel extends AndroidViewModel {

    private MutableLiveData<List<AudioSessionDto>> mSessionData;

    public AudioSessionViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<AudioSessionDto>> getSessionData(int nittei, int onsei_haisin){
        if(mSessionData == null){
            mSessionData = new MutableLiveData<>();
            reloadList(onsei_haisin, nittei);
        }
        return mSessionData;
    }

    public void reloadListIsNowOn(int onsei_haisin, int nittei, String time){
        // A nittei of -1 publishes an empty immutable list without opening the database.
        if(nittei == -1){
            //セッションなし
            List<AudioSessionDto> list = Collections.emptyList();
            mSessionData.setValue(list);
        }else {
            reload(nittei, onsei_haisin, time);
        }
    }

    public void reloadList(int onsei_haisin, int nittei){
        reload(nittei, onsei_haisin, null);
    }

    private void reload(int nittei, int onsei_haisin, String time) {
        String sql = buildSessionSql(nittei, onsei_haisin, time);
        // the time condition uses two placeholders, both bound to the same time
        String[] args = StringUtils.isEmpty(time) ? null : new String[]{time, time};
        List<AudioSessionDto> dataList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase readDb = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplication());
        try {
            //DBから取得
            readDb = helper.getReadableDatabase();
            // args is null exactly when buildSessionSql added no placeholders, so the bind count
            // always matches.
            cursor = readDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Indexes follow the SELECT in buildSessionSql (0 pk_trn_session through 8
                // kaisaibi_naibu), but the constructor takes them in the order 0,1,3,4,6,2,5,7,8,
                // so changing the SELECT means changing this line too.
                dataList.add(new AudioSessionDto(cursor.getInt(0), cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getInt(6), cursor.getString(2), cursor.getString(5), cursor.getInt(7), cursor.getString(8)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (readDb != null) {
                helper.close();
            }
        }
        mSessionData.setValue(dataList);
    }

    private String buildSessionSql(int nittei, int onsei_haisin, String time) {
        StringBuilder builder = new StringBuilder();

        builder.append("SELECT pk_trn_session, session_name, kaijo_name, start_time, end_time, kyosaisha_name, fk_mst_kaijo, fk_mst_nittei, kaisaibi_naibu");
        builder.append(" FROM vw_session");
        builder.append(" INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo");
        builder.append(" INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei");
        // Rows with fk_mst_nittei 99 are always included along with the requested nittei; for
        // example, nittei 2 produces "IN (99,2)".
        builder.append(" WHERE fk_mst_nittei IN (").append(99);
        builder.append(",").append(nittei).append(")");
        builder.append(" AND onsei_haisin=").append(onsei_haisin);
        if (!StringUtils.isEmpty(time)) {
            // A session matches when start_time <= time < end_time, so a 09:00–10:00 session
            // matches 09:00 but not 10:00. time is bound as a string, so it must use the same
            // format as the stored times.
            builder.append(" AND start_time<=?");
            builder.append(" AND ?<end_time");
        }
        builder.append(" ORDER BY start_time, fk_mst_kaijo, pk_trn_session");

        return builder.toString();
    }

}
