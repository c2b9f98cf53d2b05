/*
 * Queries live sessions for a selected day from SQLite and publishes them through LiveData. Each
 * reload builds a SELECT with buildSessionSql, or with buildSessionSql2 when
 * EventUtils.isLiveOndemand2 is true, runs it on the calling thread and stores the list with
 * setValue, so reloads must be called on the main thread. SessionFilterData drives two helpers:
 * one adds derived tables to the FROM list and the other adds the matching WHERE conditions. Both
 * test the same flags, so every alias the conditions use exists.
 */
package jp.co.prineza.myschedule.viewmodel;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.common.Filter;
import jp.co.prineza.myschedule.dto.LiveSessionDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.SessionFilterData;
import jp.co.prineza.myschedule.model.util.EventUtils;

public class LiveSessionViewModel extends AndroidViewModel {
    private MutableLiveData<List<LiveSessionDto>> mSessionData;

    public LiveSessionViewModel(Application app) {
        super(app);
    }

    /**
     * Only the first call creates the LiveData and queries; later calls return the same object and
     * ignore their arguments.
     */
    public LiveData<List<LiveSessionDto>> getSessionData(int selectedNitteiId, SessionFilterData sessionFilterData) {
        if (mSessionData == null) {
            mSessionData = new MutableLiveData<>();
            reloadList(selectedNitteiId, sessionFilterData);
        }

        return mSessionData;
    }

    /**
     * A selectedNitteiId of -1 publishes an empty list without querying; otherwise the query also
     * gets Filter.kaisaiFilterSql. mSessionData must already exist.
     */
    public void reloadListIsNowOn(int selectedNitteiId, SessionFilterData sessionFilterData) {
        if (selectedNitteiId != -1) {
            reload(selectedNitteiId, sessionFilterData, true);
        } else {
            mSessionData.setValue(Collections.emptyList());
        }
    }

    public void reloadList(int selectedNitteiId, SessionFilterData sessionFilterData) {
        reload(selectedNitteiId, sessionFilterData, false);
    }

    private void reload(int selectedNitteiId, SessionFilterData sessionFilterData, boolean isNowOn) {
        // reload2 takes over entirely when this is true, selecting item_cd instead of
        // related_websites.
        if (EventUtils.isLiveOndemand2(getApplication())) {
            reload2(selectedNitteiId, sessionFilterData, isNowOn);
            return;
        }

        String sql = buildSessionSql(selectedNitteiId, sessionFilterData, isNowOn);
        List<LiveSessionDto> list = new ArrayList<>();

        Cursor sessionCursor = null;
        SQLiteDatabase sessionDatabase = null;
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getApplication());
        LiveSessionDto liveSessionDto;
        try {

            // There is no catch, so a query error reaches the caller after finally closes the
            // cursor and, if it was opened, the database.
            sessionDatabase = dbHelper.getReadableDatabase();
            sessionCursor = sessionDatabase.rawQuery(sql, null);

            while (sessionCursor.moveToNext()) {

                liveSessionDto = new LiveSessionDto(
                        sessionCursor.getInt(0), //sessionId
                        sessionCursor.getString(1), //sessionName
                        sessionCursor.getString(3), //startDate
                        sessionCursor.getString(4), //endDate
                        sessionCursor.getInt(6), // KaijoId
                        sessionCursor.getString(2), //KaijoName
                        sessionCursor.getString(5), //Kyosaisha
                        sessionCursor.getInt(7), // NitteiId
                        sessionCursor.getInt(8), // RelatedWebsitesType
                        sessionCursor.getString(9) //RelatedWebsites
                );

                list.add(liveSessionDto);
            }
        } finally {
            if (sessionCursor != null) {
                sessionCursor.close();
            }

            if (sessionDatabase != null) {
                dbHelper.close();
            }
        }
        mSessionData.setValue(list);
    }

    private String buildSessionSql(int selectedNitteiId, SessionFilterData sessionFilterData, boolean isNowOn) {
        StringBuilder sb = new StringBuilder();

        // DISTINCT collapses repeated rows, e.g. a session whose endai match two selected bunya
        // ids through te would otherwise appear twice.
        sb.append("SELECT DISTINCT pk_trn_session, session_name, mka.kaijo_name, start_time, end_time, kyosaisha_name, fk_mst_kaijo, fk_mst_nittei, related_websites_type, related_websites")
                .append(" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka ");

        // Must sit here, after the comma-listed tables and before the INNER JOINs and WHERE,
        // because it appends ",(subquery) AS alias" entries to the FROM list.
        appendFilteredFromClauseSql(sb, sessionFilterData);

        // Example: with selectedNitteiId 5 this yields WHERE fk_mst_nittei IN (99,5) AND
        // related_websites_type IN(1,2), so rows with nittei 99 are always included alongside the
        // selected one.
        sb.append(" INNER JOIN mst_kaijo ON fk_mst_kaijo=mka.pk_mst_kaijo")
                .append(" INNER JOIN mst_nittei ON fk_mst_nittei=mn.pk_mst_nittei")
                .append(" WHERE fk_mst_nittei IN (").append(99).append(",").append(selectedNitteiId).append(")")
                .append(" AND related_websites_type IN(")
                .append(1).append(",")
                .append(2).append(")");

        // Appends only AND conditions, so it must follow the WHERE built above.
        appendFilterSql(sb, sessionFilterData, isNowOn);

        sb.append(" ORDER BY start_time, fk_mst_kaijo, pk_trn_session");

        return sb.toString();
    }

    /**
     * Same as reload except for the SQL and for passing an empty string in the related-websites
     * position, with item_cd from column 9 as an extra argument.
     */
    private void reload2(int selectedNitteiId, SessionFilterData sessionFilterData, boolean isNowOn) {
        String sql = buildSessionSql2(selectedNitteiId, sessionFilterData, isNowOn);
        List<LiveSessionDto> list = new ArrayList<>();

        Cursor sessionCursor = null;
        SQLiteDatabase sessionDatabase = null;
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getApplication());
        LiveSessionDto liveSessionDto;
        try {
            sessionDatabase = dbHelper.getReadableDatabase();
            sessionCursor = sessionDatabase.rawQuery(sql, null);

            while (sessionCursor.moveToNext()) {
                liveSessionDto = new LiveSessionDto(
                        sessionCursor.getInt(0), //sessionId
                        sessionCursor.getString(1), //sessionName
                        sessionCursor.getString(3), //startDate
                        sessionCursor.getString(4), //endDate
                        sessionCursor.getInt(6), // KaijoId
                        sessionCursor.getString(2), //KaijoName
                        sessionCursor.getString(5), //Kyosaisha
                        sessionCursor.getInt(7), // NitteiId
                        sessionCursor.getInt(8), // RelatedWebsitesType
                        "",
                        sessionCursor.getString(9) // ItemCd
                );

                list.add(liveSessionDto);
            }
        } finally {
            if (sessionCursor != null) {
                sessionCursor.close();
            }

            if (sessionDatabase != null) {
                dbHelper.close();
            }
        }
        mSessionData.setValue(list);
    }

    /**
     * Differs from buildSessionSql only in selecting item_cd as the tenth column.
     */
    private String buildSessionSql2(int selectedNitteiId, SessionFilterData sessionFilterData, boolean isNowOn) {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT DISTINCT pk_trn_session, session_name, mka.kaijo_name, start_time, end_time, kyosaisha_name, fk_mst_kaijo, fk_mst_nittei, related_websites_type, item_cd")
                .append(" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka ");

        appendFilteredFromClauseSql(sb, sessionFilterData);

        sb.append(" INNER JOIN mst_kaijo ON fk_mst_kaijo=mka.pk_mst_kaijo")
                .append(" INNER JOIN mst_nittei ON fk_mst_nittei=mn.pk_mst_nittei")
                .append(" WHERE fk_mst_nittei IN (").append(99).append(",").append(selectedNitteiId).append(")")
                .append(" AND related_websites_type IN(")
                .append(1)
                .append(",")
                .append(2).append(")");

        appendFilterSql(sb, sessionFilterData, isNowOn);

        sb.append(" ORDER BY start_time, fk_mst_kaijo, pk_trn_session");

        return sb.toString();
    }

    /**
     * Null filter data adds nothing. Each alias added here (te, tsa, bookmark) is matched to
     * vs.pk_trn_session by appendFilterSql under the same flag, so the two methods must change
     * together.
     */
    private void appendFilteredFromClauseSql(StringBuilder sb, SessionFilterData sessionFilterData) {
        if (sessionFilterData == null) {
            return;
        }

        if (sessionFilterData.isSelectedBunyas()) {
            sb.append(",(SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS te ");
        }

        if (sessionFilterData.isSelectedOthers()) {
            // The getSelectedOtherIds text is inserted verbatim inside IN(...), as are the id
            // strings in appendFilterSql.
            sb.append(",(").append(String.format("SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name IN(%s)",
                    sessionFilterData.getSelectedOtherIds())).append(") AS tsa ");
        }

        // If both bookmark flags are set, only the bookmarked subquery is added; appendFilterSql
        // joins bookmark under either flag, so exactly one bookmark alias exists whenever it is
        // referenced.
        if (sessionFilterData.isOnlyBookmarkOnChecked()) {
            sb.append(",(SELECT DISTINCT trn_endai.fk_trn_session AS fk_trn_session FROM trn_bookmark")
                    .append(" INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai AND trn_bookmark.deleted=0")
                    .append(" ORDER BY trn_endai.fk_trn_session) AS bookmark ");
        } else if (sessionFilterData.isOnlyBookmarkOffChecked()) {
            // Sessions having at least one endai without an undeleted bookmark.
            sb.append(",(SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ");
        }
    }

    private void appendFilterSql(StringBuilder sb, SessionFilterData sessionFilterData, boolean isNowOn) {
        if (sessionFilterData == null) {
            return;
        }

        if (sessionFilterData.isSelectedKeisikis()) {
            sb.append(String.format(" AND vs.fk_mst_keisiki = mk.pk_mst_keisiki AND mk.pk_mst_keisiki IN(%s)", sessionFilterData.getSelectedKeisikiIds()));
        }

        if (sessionFilterData.isSelectedBunyas()) {
            sb.append(String.format(" AND vs.pk_trn_session=te.fk_trn_session AND te.fk_mst_bunya IN(%s)", sessionFilterData.getSelectedBunyaIds()));
        }

        if (sessionFilterData.isSelectedOthers()) {
            sb.append(" AND vs.pk_trn_session = tsa.fk_trn_session");
        }

        if (sessionFilterData.isOnlyBookmarkOnChecked() || sessionFilterData.isOnlyBookmarkOffChecked()) {
            sb.append(" AND vs.pk_trn_session = bookmark.fk_trn_session");
        }

        if (sessionFilterData.isSelectedGakkais()) {
            sb.append(String.format(" AND fk_mst_gakkai IN(%s)", sessionFilterData.getSelectedGakkaiIds()));
        }

        if (sessionFilterData.isSelectedLegend()) {
            sb.append(Filter.legendFilterSql(sessionFilterData.getLegendList(), sessionFilterData.getSelectedLegends()));
        }

        if (sessionFilterData.hasSearchText()) {
            sb.append(Filter.searchTextFilterSql(sessionFilterData.getSearchText(), null));
        }

        // True only via reloadListIsNowOn; getSessionData and reloadList pass false.
        if (isNowOn) {
            sb.append(Filter.kaisaiFilterSql());
        }
    }
}
