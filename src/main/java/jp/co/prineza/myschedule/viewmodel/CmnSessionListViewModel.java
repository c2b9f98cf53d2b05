/*
 * Runs a caller-supplied session query with bind arguments on a new background thread and
 * publishes each row as a SessionListItemDto, with a formatted time range and an on-now flag.
 * getSessionListData creates the LiveData and starts the first load only once. isEmpty tells
 * whether that has happened, and loadList reloads into the same LiveData. getSessionList is
 * protected and takes a Context, so the row mapping can be reused outside this class's own
 * loading.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class CmnSessionListViewModel extends AndroidViewModel {

    protected MutableLiveData<List<SessionListItemDto>> mSessionListData;

    public CmnSessionListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<SessionListItemDto>> getSessionListData(String sql, String[] args){
        if(mSessionListData == null){
            mSessionListData = new MutableLiveData<>();
            loadList(sql, args);
        }
        return mSessionListData;
    }

    public boolean isEmpty(){
        return mSessionListData == null;
    }

    /**
     * Needs mSessionListData to exist. Each call starts its own thread, so overlapping loads post
     * in the order they finish.
     */
    public void loadList(String sql, String[] args) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<SessionListItemDto> list_session = getSessionList(getApplication(), sql, args);
                mSessionListData.postValue(list_session);
            }
        });
        thr.start();
    }

    protected List<SessionListItemDto> getSessionList(Context context, String sql, String[] args) {
        List<SessionListItemDto> list = null;
        Cursor cursor = null;
        SQLiteDatabase readDb = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        try{
            readDb = helper.getReadableDatabase();
            // The SQL must return columns 0 to 6. Column 3 and column 4 are start and end, column
            // 5 goes to isNowOn, and column 6 is the kyosai text.
            cursor = readDb.rawQuery(sql, args);
            list = new ArrayList<>();
            while(cursor.moveToNext()){
                String session_name = cursor.getString(1);
                String kyosai = cursor.getString(6);
                // The kyosai text is merged into the name only when it is non-null and non-empty.
                if(kyosai != null && !"".equals(kyosai)){
                    session_name = Common.toSessionNameWithKyosai(context.getResources(), session_name, kyosai);
                }

                String start = cursor.getString(3);
                String end = cursor.getString(4);
                // One leading zero is removed from each time, for example "09:00" and "10:30"
                // become "9:30 - 10:30".
                StringBuilder builder = new StringBuilder(start.replaceAll("^0", ""));
                builder.append(" - ").append(end.replaceAll("^0", ""));

                boolean on_now = Common.isNowOn(cursor.getString(5), start, end);
                SessionListItemDto dto = new SessionListItemDto(cursor.getString(0), session_name, 0, builder.toString(), cursor.getString(2), on_now);
                list.add(dto);
            }
        }catch (SQLiteException e){
            list = Collections.emptyList();
            return list;
        } finally {
            if(cursor != null){
                cursor.close();
            }
            if(readDb != null){
                helper.close();
            }
        }
        return list;
    }

}
