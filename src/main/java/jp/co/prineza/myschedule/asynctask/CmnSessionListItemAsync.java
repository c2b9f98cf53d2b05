/*
 * Loads session list rows off the UI thread and hands them back on the thread of a caller-supplied
 * Handler. loadSessionList checks its arguments, then submits a Runnable to the given Executor.
 * That Runnable runs caller-supplied SQL against the local database and turns each cursor row into
 * a SessionListItemDto. In GROUPS mode it reads three columns per row; in SESSIONS mode it binds
 * grpDate as the only query argument and reads eight columns. notifyResult posts the list to the
 * Handler, where the listener is called and then cleared, so each instance delivers a result only
 * once.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/*******************************************************************************
 * Description:セッション項目一覧を取得する非同期処理です。
 * 
 */
public class CmnSessionListItemAsync {

    /** グループカラム**/
    public static final String GROUPS = "groups";

    /** セッションカラム**/
    public static final String SESSIONS = "sessions";

    /**
     * Read and cleared only inside the Runnable posted to the Handler, so it is touched on that
     * Handler's thread.
     */
    private OnLoadFinishListener mListener;

    /**
     * コールバックインターフェース<br>
     *
     */
    public interface OnLoadFinishListener {
        /**
         * セッション一覧を取得します。
         * @param items SessionListItemDto のリスト
         */
        void onLoadFinish(final List<SessionListItemDto> items);
    }

    /**
     * コンストラクタです
     * 
     * @param listner 処理した後、コールバックを呼び出します。
     */
    public CmnSessionListItemAsync(final OnLoadFinishListener listner) {
        super();
        mListener = listner;
    }

    /**
     * セッション一覧を取得する<br>
     * <br>
     * category=groups <br>
     * 　param1 = sessionListSql(グループ一覧の検索SQL)<br>
     * <br>
     * category=sessions <br>
     * 　param1 = sessionListSql(セッションを取得の検索SQL)<br>
     * 　param2 = grpDate(検索条件の値)<br>
     * <br>
     * @param context 別スレッドでDBを開くために必要
     * @param category スレッドタイプ（groups/sessions）
     * @param sessionListSql セッションの一覧を検索するためのSQL文
     * @param grpDate 検索条件の値
     * @param asyncManager スレッド管理クラス
     * @param  handler onLoadFinish()を呼び出すため(目的:View操作をメインスレッドで実施)
     * @return Result Code(0：成功/ -1：エラー)
     */
    public int loadSessionList(final Context context, final String category,
            final String sessionListSql, final String grpDate,
            final Executor asyncManager, final Handler handler) {

        // 引数チェック
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(sessionListSql)) {
            // Nothing is scheduled on this path and the listener is never called, so callers must
            // handle -1 themselves.
            return -1;
        }

        // Filled by the worker thread and handed to the Handler only after the worker is done
        // adding rows.
        final List<SessionListItemDto> items = new ArrayList<SessionListItemDto>();

        asyncManager.execute(new Runnable() {
            @Override
            public void run() {

                // スレッドの優先度をバックグランドに設定する
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                SQLiteDatabase db = null;
                MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
                        context);
                Cursor c = null;

                Resources resources = null;

                try {

                    db = mySQLiteOpenHelper.getReadableDatabase();

                    // A category matching neither constant runs no query, and an empty list is
                    // still delivered.
                    if (GROUPS.equals(category)) {
                        // グループ一覧の検索の場合
                        c = db.rawQuery(sessionListSql, null);
                        while (c.moveToNext()) {
                            // Each group row takes columns 0 and 1 as strings and column 2 as an
                            // int, with null for the two remaining strings and false as the final
                            // flag.
                            items.add(new SessionListItemDto(c.getString(0), c
                                    .getString(1), c.getInt(2), null, null,
                                    false));
                        }
                    } else if (SESSIONS.equals(category)) {
                        resources = context.getResources();
                        // grpDate is bound as the single ? argument, so SQL used in this mode must
                        // contain exactly one placeholder.
                        c = db.rawQuery(sessionListSql, new String[] { grpDate });
                        String titleTemp = "";
                        String kyosai;
                        String fromTime;
                        String endTime;
                        while (c.moveToNext()) {
                            fromTime = "";
                            endTime = "";
                            titleTemp = c.getString(1);
                            kyosai = c.getString(6);
                            // 合同セッションの場合
                            if (kyosai != null && !"".equals(kyosai)) {
                                titleTemp = Common.toSessionNameWithKyosai(
                                        resources, titleTemp, kyosai);
                            }

                            fromTime = c.getString(3);
                            endTime = c.getString(4);

                            // 区分が99以外の場合のみ時間を表示する
                            if (99 != c.getInt(7)) {

                                fromTime = fromTime.replaceAll("^0", "");
                                endTime = endTime.replaceAll("^0", "");
                                fromTime = new StringBuilder(fromTime)
                                        .append(" - ").append(endTime)
                                        .toString();
                            } else {
                                fromTime = "";
                            }

                            // Common.isNowOn re-reads columns 3 and 4, so it receives the raw
                            // times, not the zero-stripped text built above.
                            items.add(new SessionListItemDto(c.getString(0),
                                    titleTemp, 0, fromTime, c.getString(2),
                            
                                    Common.isNowOn(c.getString(5), c
                                            .getString(3), c.getString(4)),
                                    0, false, c.getInt(7),
                               
                                    c.getString(5)));

                        }
                    }

                    // 一覧の検索結果を画面に見せる
                    notifyResult(items, handler);

                } catch (Exception e) {
                    // Any failure still delivers the rows gathered so far, so the listener cannot
                    // tell an error from a short result.
                    notifyResult(items, handler);
                    
                } finally {

                    if (c != null) {
                        c.close();
                    }
                    // The helper is closed only when a database was actually opened.
                    if (db != null) {
                        mySQLiteOpenHelper.close();
                    }
                }
            }
        });

        // 0 means the work was submitted, not that the query succeeded; the outcome arrives only
        // through the listener.
        return 0;

    }

    /**
     * 結果データをコールバックにより通知します。
     * 
     * @param sessionIdList  セッション一覧
     * @param handler メインスレッドで通知するためのHandler
     */
    private void notifyResult(final List<SessionListItemDto> sessionIdList,
            final Handler handler) {
        // Posting moves delivery to the Handler's thread, so the listener can update views.
        handler.post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onLoadFinish(sessionIdList);
                }
                // Cleared after the first delivery, so any later result for this instance is
                // dropped.
                mListener = null;
            }
        });
    }
}
