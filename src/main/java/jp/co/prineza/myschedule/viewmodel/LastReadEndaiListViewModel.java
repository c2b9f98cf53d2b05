/*
 * Loads the endai whose trn_endai_read status is 1 from SQLite, most recently modified first, and
 * publishes them through LiveData. The first getEndaiListData call creates the LiveData and starts
 * a load on the given executor. reloadList repeats the load and posts the result from the
 * background thread. loadEndaiList folds the several person rows one endai can return into a
 * single list item.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.dto.BrowsingHistoryListItem;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class LastReadEndaiListViewModel extends AndroidViewModel {

    private MutableLiveData<List<BrowsingHistoryListItem>> mEndaiListData;

    // コンストラクタ
    public LastReadEndaiListViewModel(Application app){
        super(app);
    }

    public LiveData<List<BrowsingHistoryListItem>> getEndaiListData(Executor executor){
        if (mEndaiListData == null){
            mEndaiListData = new MutableLiveData<>();
            reloadList(executor);
        }

        return mEndaiListData;
    }

    /**
     * getEndaiListData must have run first so mEndaiListData exists; postValue is needed because
     * run executes on the executor's thread.
     */
    public void reloadList(Executor executor){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                List<BrowsingHistoryListItem> itemList = loadEndaiList();

                mEndaiListData.postValue(itemList);
            }
        });
    }

    /**
     * True until the first getEndaiListData call, whether or not that load has finished.
     */
    public boolean isBeforeLoad() {
        return mEndaiListData == null;
    }

    public List<BrowsingHistoryListItem> loadEndaiList() {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(this.getApplication());
        List<BrowsingHistoryListItem> listItem = new ArrayList<>();
        String endaiName, endaiNum;
        int endaiId;
        ArrayList<String> postNames = null, shozokuLists = null;
        ArrayList<String> connectedPostNames = null, connectedShozokuLists = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The LEFT OUTER JOIN keeps endai with no matching trn_chosha row (person columns read
            // as null), and returns one row per person with display_order 1, or every person row
            // of the endai when kyodo_clear is 1.
            String sql = "SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, tc.shozoku_list,tc.post,te.endai_number " +
                    "FROM trn_endai AS te " +
                    "INNER JOIN trn_endai_read AS ter " +
                    "ON te.pk_trn_endai=ter.fk_trn_endai LEFT OUTER JOIN trn_chosha AS tc " +
                    "ON te.pk_trn_endai = tc.fk_trn_endai AND (tc.display_order = 1 OR te.kyodo_clear = 1) " +
                    "WHERE ter.status=? " +
                    "ORDER BY ter.last_modified DESC, te.pk_trn_endai";

            String[] sqlSelectionArgs = new String[]{Integer.toString(1)};
            cursor = db.rawQuery(sql, sqlSelectionArgs);
            // Sentinel so the first row starts a new item; grouping compares only with the
            // previous row, so it relies on one endai's rows being adjacent in the result order.
            int endaiIdTemp = Integer.MAX_VALUE;
            while (cursor.moveToNext()) {
                // Example: rows with ids 7, 7, 3 produce two items, the first with two post names
                // and two shozoku entries, the second with one of each.
                if (endaiIdTemp != cursor.getInt(0)) {
                    //次の演題の場合
                    //初期化
                    connectedPostNames = new ArrayList<>();
                    connectedShozokuLists = new ArrayList<>();
                    postNames = connectedPostNames;
                    shozokuLists = connectedShozokuLists;

                    //次の処理のために演題ID保持
                    endaiIdTemp = cursor.getInt(0);

                    //PostやShozokuはArrayListで持っておく。
                    postNames.add(StringUtils.catPostName(cursor.getString(4), cursor.getString(2)));//職責＋担当者
                    shozokuLists.add(cursor.getString(3));//所属

                    endaiId = cursor.getInt(0);
                    endaiName = cursor.getString(1);
                    endaiNum = cursor.getString(5);

                    // The item receives the same postNames and shozokuLists objects that later
                    // rows for this endai append to.
                    listItem.add(new BrowsingHistoryListItem(endaiId, endaiName, postNames, 0,
                            null, 0, null, null, shozokuLists, endaiNum, true));
                } else {
                    //同じ演題IDがあるとき
                    postNames.add(StringUtils.catPostName(cursor.getString(4), cursor.getString(2)));//職責＋担当者
                    shozokuLists.add(cursor.getString(3));
                }
            }
        } catch (Exception e) {
            // 読み込めた分だけ返す
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The helper is closed only when getReadableDatabase succeeded.
            if (db != null) {
                dbHelper.close();
            }
        }
        return listItem;
    }
}
