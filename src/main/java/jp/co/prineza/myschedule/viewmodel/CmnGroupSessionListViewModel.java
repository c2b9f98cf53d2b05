/*
 * Runs a caller-supplied SQL query on the application's executor and publishes the rows as a
 * LiveData list of SessionListItemDto, either as group rows or as session rows depending on the
 * type argument. getSessionListData creates the LiveData and runs the first search only once.
 * Later search calls reuse it and replace its value with postValue. getCategory reads back the
 * category of the first published item, which tells callers which kind of list is showing. Any
 * exception during loading publishes an empty list.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import jp.co.prineza.myschedule.model.MyScheduleApplication;

public class CmnGroupSessionListViewModel extends AndroidViewModel {

    /**
     * These values are both the type argument of search and the category stored in each dto.
     */
    public static final int CATEGORY_NONE = 0;
    public final static int CATEGORY_GROUPS = 1;
    public final static int CATEGORY_SESSIONS = 2;

    protected MutableLiveData<List<SessionListItemDto>> mSessionListData;

    public CmnGroupSessionListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<SessionListItemDto>> getSessionListData(int type, String sql, String after){
        if(mSessionListData == null){
            mSessionListData = new MutableLiveData<>();
            search(type, sql, after);
        }
        return mSessionListData;
    }

    public void search(final int type, final String sql, final String after) {

        ((MyScheduleApplication) getApplication()).executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Application app = getApplication();
                List<SessionListItemDto> list = new ArrayList<>();
                Cursor cursor = null;
                SQLiteDatabase readDb = null;
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app);
                try{
                    readDb = helper.getReadableDatabase();
                    // A type other than the two categories runs no query and posts an empty list.
                    switch (type) {
                        case CATEGORY_GROUPS:
                            //Group
                            cursor = readDb.rawQuery(sql, null);
                            while (cursor.moveToNext()) {
                                SessionListItemDto dto = new SessionListItemDto(cursor.getString(0), cursor.getString(1), cursor.getInt(2), null, null, false, CATEGORY_GROUPS);
                                list.add(dto);
                            }
                            break;
                        case CATEGORY_SESSIONS:
                            //session
                            String[] args = new String[1];
                            args[0] = after;
                            cursor = readDb.rawQuery(sql, args);
                            while (cursor.moveToNext()) {
                                String session_name = cursor.getString(1);
                                String kyosai = cursor.getString(6);
                                if (kyosai != null && !"".equals(kyosai)) {
                                    session_name = Common.toSessionNameWithKyosai(session_name, kyosai);
                                }
                                String time = "";
                                String start = cursor.getString(3);
                                String end = cursor.getString(4);
                                // The time text stays empty when column 7 is 99. Otherwise it is
                                // built with one leading zero removed, for example "09:00" and
                                // "09:45" become "9:00 - 9:45".
                                if (99 != cursor.getInt(7)) {
                                    time = start.replaceAll("^0", "") + " - " + end.replaceAll("^0", "");
                                }
                                // isNowOn receives the unstripped start and end strings together
                                // with column 5.
                                boolean on_now = Common.isNowOn(cursor.getString(5), start, end);
                                SessionListItemDto dto = new SessionListItemDto(cursor.getString(0), session_name, 0, time, cursor.getString(2), on_now, CATEGORY_SESSIONS, false, cursor.getInt(7), cursor.getString(5));
                                list.add(dto);
                            }
                            break;
                    }
                    // postValue is required because this runs on an executor thread rather than
                    // the main thread.
                    mSessionListData.postValue(list);
                }catch(Exception e){
                    // Any failure, including one inside the Common helpers, replaces the previous
                    // list with an empty immutable one.
                    mSessionListData.postValue(Collections.emptyList());
                } finally {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(readDb != null){
                        helper.close();
                    }
                }
            }
        });
    }

    /**
     * Reads the current value, which does not yet reflect a postValue until the main thread
     * applies it. Returns CATEGORY_NONE when there is no LiveData, an empty or null list, or a
     * first item with an unknown category.
     */
    public int getCategory(){
        int category = CATEGORY_NONE;
        if(mSessionListData != null) {
            List<SessionListItemDto> dto = mSessionListData.getValue();
            if(dto != null && !dto.isEmpty()){
                category = dto.get(0).getCategory();
                if(category != CATEGORY_GROUPS && category != CATEGORY_SESSIONS){
                    category = CATEGORY_NONE;
                }else {
                    category = dto.get(0).getCategory();
                }
            }
        }
        return category;
    }
}
