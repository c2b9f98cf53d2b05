/*
 * Loads the endai of one bunya on a background thread and publishes them through LiveData, one
 * BunyaEndaiListItem per endai with all of its chosha gathered in. getEndaiData creates the
 * LiveData once and starts loadList, and isEmpty reports whether that has happened yet.
 * getEndaiList runs a join that returns one row per endai–chosha pair, then merges consecutive
 * rows with the same pk_trn_endai into a single item. The merge depends on the ORDER BY, which
 * ends with pk_trn_endai and so keeps each endai's rows adjacent.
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
import java.util.List;

import jp.co.prineza.myschedule.dto.BunyaEndaiListItem;
import jp.co.prineza.myschedule.model.BunyaListActivity;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class BunyaFlatViewModel extends AndroidViewModel {

    private MutableLiveData<List<BunyaEndaiListItem>> mEndaiData;

    public BunyaFlatViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<BunyaEndaiListItem>> getEndaiData(int bunya){
        if(mEndaiData == null){
            mEndaiData = new MutableLiveData<>();
            loadList(bunya);
        }
        return mEndaiData;
    }

    public boolean isEmpty(){
        return mEndaiData == null;
    }

    /**
     * Needs mEndaiData to exist already. Each call starts its own thread and publishes with
     * postValue, so it can be called from any thread; when loads overlap, the last one to post
     * wins.
     */
    public void loadList(int pk_mst_bunya) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<BunyaEndaiListItem> list = getEndaiList(pk_mst_bunya);
                mEndaiData.postValue(list);
            }
        });
        thr.start();
    }

    private List<BunyaEndaiListItem> getEndaiList(int pk_mst_bunya) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplication());
        List<BunyaEndaiListItem> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase readDb = null;
        try{
            readDb = helper.getReadableDatabase();
            // The LEFT OUTER JOIN keeps an endai that has no matching chosha, with nulls in
            // columns 2, 6 and 7. Only the chosha with display_order 1 is joined, unless
            // kyodo_clear is 1, in which case every chosha of that endai is joined.
            String sql = "SELECT trn_endai.pk_trn_endai, trn_endai.endai_name, trn_chosha.chosha_name, vw_session.start_time, vw_session.end_time, mst_kaijo.kaijo_name, trn_chosha.shozoku_list,trn_chosha.post"
                    + " FROM trn_endai INNER JOIN vw_session ON trn_endai.fk_trn_session = vw_session.pk_trn_session"
                    + " INNER JOIN mst_kaijo ON vw_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
                    + " LEFT OUTER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai AND (trn_chosha.display_order = 1 OR trn_endai.kyodo_clear = 1)"
                    + " WHERE trn_endai.fk_mst_bunya =? ORDER BY vw_session.start_time, vw_session.fk_mst_kaijo, trn_endai.pk_trn_endai";
            cursor = readDb.rawQuery(sql, new String[]{Integer.toString(pk_mst_bunya)});
            // Integer.MAX_VALUE acts as a "no current endai" marker, so the first row always
            // starts a new item.
            int pk_trn_endai = Integer.MAX_VALUE;
            BunyaEndaiListItem endaiItem = null;
            ArrayList<String> list_post = null;
            ArrayList<String> list_chosha_shozoku = null;
            while(cursor.moveToNext()){
                // A key change starts a new item. For example, rows with keys 5, 5, 7 give two
                // items, and the first holds two post entries.
                if(pk_trn_endai != cursor.getInt(0)){
                    //次の案件
                    if(endaiItem != null){
                        list.add(endaiItem);
                    }
                    list_post = new ArrayList<>();
                    list_chosha_shozoku = new ArrayList<>();
                    list_post.add(BunyaListActivity.catPostName(cursor.getString(7), cursor.getString(2)));
                    list_chosha_shozoku.add(cursor.getString(6));

                    // Removes at most one leading zero from each time, for example "09:30" and
                    // "10:00" become "9:30 - 10:00".
                    String time = cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");
                    pk_trn_endai = cursor.getInt(0);
                    // list_post and list_chosha_shozoku are handed to this item, and the else
                    // branch keeps appending to those same lists for the rest of this endai's
                    // rows.
                    endaiItem = new BunyaEndaiListItem(pk_trn_endai, cursor.getString(1), list_post, 0, null, 0, time, cursor.getString(5), list_chosha_shozoku);
                }else{
                    String post = BunyaListActivity.catPostName(cursor.getString(7), cursor.getString(2));
                    // Both lists grow together, so entry i of each comes from the same row.
                    list_chosha_shozoku.add(cursor.getString(6));
                    list_post.add(post);
                }
            }
            // Items are only added when the key changes, so the last one is added here, after the
            // loop.
            if(endaiItem != null){
                list.add(endaiItem);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (readDb != null) {
                helper.close();
            }
        }
        return list;
    }


}
