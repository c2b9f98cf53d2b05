/*
 * Builds the data and SQL fragments that filter the session list. setupFilterData opens one
 * readable database, reads four master tables and the used legends into DTO lists with parallel
 * name lists, and closes the database. It then stores each list in SessionFilterData with an
 * all-false BooleanArray of matching size, and finally restores the saved checks.
 * appendFilterClauseSql and appendFilterSql are meant to be called with the same filter data: the
 * first emits derived tables aliased te, tsa and bookmark, and the second emits AND conditions
 * that join against those aliases. The remaining functions produce the keyword, legend and
 * now-running conditions as string fragments.
 */
package jp.co.prineza.myschedule.common

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Calendar

import jp.co.prineza.myschedule.dbaccess.Gakkai
import jp.co.prineza.myschedule.dbaccess.MstBunya
import jp.co.prineza.myschedule.dbaccess.MstKeisiki
import jp.co.prineza.myschedule.dbaccess.TrnSession
import jp.co.prineza.myschedule.dto.FilterBunyaDto
import jp.co.prineza.myschedule.dto.FilterDto
import jp.co.prineza.myschedule.dto.FilterKeisikiDto
import jp.co.prineza.myschedule.dto.FilterSessionAttributeNameDto
import jp.co.prineza.myschedule.dto.SessionLegendDto
import jp.co.prineza.myschedule.model.Common
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper
import jp.co.prineza.myschedule.model.SessionFilterData
import jp.co.prineza.myschedule.model.util.CalendarUtils
import jp.co.prineza.myschedule.model.util.ResourceConverter

/**
 * Instances hold no state; one is created only to reach the private query helpers from
 * setupFilterData.
 */
class Filter{
    /**
     * 
     * mst_keisiki の一覧、リスト値を返す
     */
    private fun getKeisikiListAndNameList(db: SQLiteDatabase, context: Context)
        : Pair<List<FilterKeisikiDto>, List<String>> {

        // Both lists are filled in the same loop, so index i of one matches index i of the other.
        // The selection arrays built later rely on this alignment.
        val filterKeisikiList = mutableListOf<FilterKeisikiDto>()
        val filterKeisikiNameList = mutableListOf<String>()

        // Declared outside try so that finally can close it. The safe call skips close if the
        // query threw before assignment.
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "mst_keisiki",
                arrayOf(
                    "pk_mst_keisiki",
                    "keisiki_name"
                ),
                null,
                null,
                null,
                null,
                MstKeisiki.getSortColumnName(context)
            )

            // Column indexes 0 and 1 follow the projection order: primary key, then name.
            while (cursor.moveToNext()) {
                filterKeisikiList.add(
                    FilterKeisikiDto(
                        cursor.getInt(0),
                        cursor.getString(1)
                    )
                )
                filterKeisikiNameList.add(
                    cursor.getString(1)
                )
            }
        } finally {
            cursor?.close()
        }

        return Pair(filterKeisikiList, filterKeisikiNameList)
    }

    /**
     * 
     * mst_bunya の一覧、リスト値を返す
     */
    private fun getBunyaListAndNameList(db: SQLiteDatabase, context: Context)
        : Pair<List<FilterBunyaDto>, List<String>> {

        val filterBunyaList = mutableListOf<FilterBunyaDto>()
        val filterBunyaNameList = mutableListOf<String>()
        var cursor: Cursor? = null

        try {
            // The selection drops rows whose name is only a half-width or full-width dash, so
            // those entries never appear as choices.
            cursor = db.query(
                "mst_bunya",
                arrayOf("pk_mst_bunya",
                        "bunya_name"),
                "bunya_name <> '-' AND bunya_name <> '－'",
                null,
                null,
                null,
                MstBunya.getSortColumnName(context)
            )

            while (cursor.moveToNext()) {
                filterBunyaList.add(
                    FilterBunyaDto(
                        cursor.getInt(0),
                        cursor.getString(1)
                    )
                )
                filterBunyaNameList.add(cursor.getString(1))
            }
        } finally {
            cursor?.close()
        }
        return Pair(filterBunyaList, filterBunyaNameList)
    }

    /**
     * 
     * mst_session_attribute_name の一覧、リスト値を返す
     */
    private fun getOtherListAndNameList(db: SQLiteDatabase):
        Pair<List<FilterSessionAttributeNameDto>, List<String>> {

        val filterSessionAttributeNameList = mutableListOf<FilterSessionAttributeNameDto>()
        val filterSessionAttributeNameNameList = mutableListOf<String>()
        var cursor: Cursor? = null

        try {
            // Sorted by display_order, whereas the keisiki, bunya and gakkai reads take their sort
            // column from the context.
            cursor = db.query(
                "mst_session_attribute_name",
                arrayOf("pk_mst_session_attribute_name",
                        "attribute_name"),
                null,
                null,
                null,
                null,
                "display_order"
            )

            while (cursor.moveToNext()) {
                filterSessionAttributeNameList.add(
                    FilterSessionAttributeNameDto(
                        cursor.getInt(0),
                        cursor.getString(1)
                    )
                )
                filterSessionAttributeNameNameList.add(cursor.getString(1))
            }
        } finally {
            cursor?.close()
        }
        return Pair(filterSessionAttributeNameList, filterSessionAttributeNameNameList)
    }

    /**
     * 
     * mst_gakkai の一覧、リスト値を返す
     */
    private fun getGakkaiListAndNameList(db: SQLiteDatabase, context: Context):
            Pair<List<FilterDto>, List<String>> {

        val filterGakkaiList = mutableListOf<FilterDto>()
        val filterGakkaiNameList = mutableListOf<String>()
        var cursor: Cursor? = null
        // The sort column is concatenated into raw SQL. The same two dash names as in mst_bunya
        // are excluded.
        val sql = "SELECT pk_mst_gakkai, gakkai_name FROM mst_gakkai WHERE gakkai_name NOT IN ('-', '－') ORDER BY " +
                Gakkai.getSortColumnName(context)

        try {

            cursor = db.rawQuery(sql, null)

            while (cursor.moveToNext()) {

                filterGakkaiList.add(
                    FilterDto(
                        cursor.getInt(0),
                        cursor.getString(1)
                    )
                )

                filterGakkaiNameList.add(cursor.getString(1))
            }
        } finally {
            cursor?.close()
        }

        return Pair(filterGakkaiList, filterGakkaiNameList)
    }

    /**
     * 凡例フィルタ用のリスト値を返す
     *
     * @param db DBオブジェクト
     *
     * @param context コンテキスト
     *
     * @return 凡例フィルタリスト
     */
    private fun getLegendList(db: SQLiteDatabase, context: Context): List<SessionLegendDto> {

        // 凡例テキスト名
        val legendTexts = ResourceConverter.getNitteihyoStrings(db, context.resources)

        // 各凡例の設定数
        val legendNumList = TrnSession.getLegendSettingCountList(db)

        val legendList = mutableListOf<SessionLegendDto>()

        // 凡例設定が1つでもあれば、その凡例をリストに追加する
        for ((index, num) in legendNumList.withIndex()) {
            // Only legends set on at least one session are offered, and each keeps its original
            // index. For example, counts [2, 0, 1] yield entries for indexes 0 and 2, so positions
            // in legendList need not equal legend indexes.
            if (num >= 1) {
                legendList.add(SessionLegendDto(
                    legendTexts[index],
                    LegendCommon.getDrawableLegendIcon(index, context),
                    index)
                )
            }
        }

        return legendList
    }
    companion object{
        /**
         * Filter画面で必要な
         * mst_keisiki
         * mst_bunya
         * mst_session_attribute_name
         * mst_gakkai、凡例、ブックマークの一覧
         * リスト、各リストのチェック状態を設定する
         */
        @JvmStatic
        fun setupFilterData(
            context: Context,
            sessionFilterData: SessionFilterData,
            bookmarkNames: Array<String>
        )  {
            val filter = Filter()

            // Returns without touching sessionFilterData if no database is obtained. All five
            // reads share this one handle.
            val db = MySQLiteOpenHelper(context).readableDatabase ?: return

            // mst_keisiki
            val (filterKeisikiList, filterKeisikiNameList)
                    = filter.getKeisikiListAndNameList(db, context)

            // mst_bunya
            val (filterBunyaList, filterBunyaNameList)
                    = filter.getBunyaListAndNameList(db, context)

            // 他設定項目
            val (filterOtherList, filterOtherNameList)
                    = filter.getOtherListAndNameList(db)

            // 学会リスト
            val (filterGakkaiList, filterGakkaiNameList)
                    = filter.getGakkaiListAndNameList(db, context)

            // 凡例リスト
            val filterLegendList = filter.getLegendList(db, context)

            // Closed before any result is stored; everything needed afterwards is already in
            // memory lists.
            db.close()

            /** ****************************************************/
            /** 取得 DB から取得した結果の格納とチェック状態の設定 */
            /** ****************************************************/
            // 開催形式
            sessionFilterData.setKeisikiList(filterKeisikiList)
            sessionFilterData.keisikiNameList = filterKeisikiNameList
            // A new BooleanArray starts all false, so every option begins unchecked until
            // setChecksFromPreference runs. Its size must equal the name list size.
            sessionFilterData.selectedKeisikis = BooleanArray(filterKeisikiNameList.size)

            // 分野
            sessionFilterData.setBunyaList(filterBunyaList)
            sessionFilterData.bunyaNameList = filterBunyaNameList
            sessionFilterData.selectedBunyas = BooleanArray(filterBunyaNameList.size)

            // 他設定項目
            sessionFilterData.setOtherList(filterOtherList)
            sessionFilterData.otherNameList = filterOtherNameList
            sessionFilterData.selectedOthers = BooleanArray(filterOtherNameList.size)

            // 学会
            sessionFilterData.setGakkaiList(filterGakkaiList)
            sessionFilterData.gakkaiNameList = filterGakkaiNameList
            sessionFilterData.selectedGakkais = BooleanArray(filterGakkaiNameList.size)

            // 凡例
            sessionFilterData.legendList = filterLegendList
            sessionFilterData.selectedLegends = BooleanArray(filterLegendList.size)

            // ブックマーク
            val length = bookmarkNames.size

            val bookmarkList = mutableListOf<FilterDto>()
            val bookmarkNameList = mutableListOf<String>()

            // Bookmark entries use their array position as id, e.g. names [A, B] become
            // FilterDto(0, A) and FilterDto(1, B).
            for (i in bookmarkNames.indices) {
                val rowName = bookmarkNames[i]
                bookmarkList.add(FilterDto(i, rowName))
                bookmarkNameList.add(rowName)
            }

            // setChecksFromPreference and setTopDialogNameList run after every list and array here
            // is assigned.
            sessionFilterData.bookmarkList = bookmarkList
            sessionFilterData.bookmarkNameList = bookmarkNameList

            // 文字列の配列で受け取っているだけなので長さを取得
            sessionFilterData.selectedBookmarks = BooleanArray(length)

            // 保存されていたチェック状態を設定する
            sessionFilterData.setChecksFromPreference()

            // 各フィルタ画面のダイアログ表示内容を設定しておく
            sessionFilterData.setTopDialogNameList()
        }

        /**
         * SessionListに付与するselect句をつくる
         *
         * filterDataが、インスタンス化されていない場合は ''   をもって処理されている
         */
        @JvmStatic
        fun appendFilterClauseSql(filterData: SessionFilterData?): String
        {
            // A null filter yields an empty string, so callers can append the result
            // unconditionally.
            if(filterData == null) return ""

            val searchFilterData = StringBuilder()
            if(filterData.isSelectedBunyas) {
                // Derived table te has one row per distinct session and bunya pair;
                // appendFilterSql joins it on the session key and restricts te.fk_mst_bunya.
                searchFilterData.append(",(SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS te ")
            }
            if (filterData.isSelectedOthers)
            {
                /**
                 * 他設定項目を選択しているならば、
                 * trn_session_attribute から選択した属性IDを持つセッションを抽出する
                 */
                val queryTable = String.format(",(SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name IN(%s)) AS tsa ",
                                               filterData.getSelectedOtherIds())
                // tsa already holds only sessions having a selected attribute, so appendFilterSql
                // joins on fk_trn_session without repeating the ID list.
                searchFilterData.append(queryTable)
            }

            // ブックマーク

            // ブックマークのみ表示がONの場合
            if (filterData.isOnlyBookmarkOnChecked)
            {
                // Sessions with at least one bookmarked endai; the deleted=0 test sits in the ON
                // clause, so deleted bookmarks do not count.
                val queryTable =
                                ",(SELECT DISTINCT trn_endai.fk_trn_session AS fk_trn_session"+
                                " FROM trn_bookmark" +
                                " INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai" +
                                " = trn_endai.pk_trn_endai" +
                                " AND trn_bookmark.deleted=0" +
                                " ORDER BY trn_endai.fk_trn_session)" +
                                " AS bookmark "
                searchFilterData.append(queryTable)
            }
            // ブックマーク非表示がONの場合
            else if (filterData.isOnlyBookmarkOffChecked)
            {

                // Reached only when bookmark-only is off, because of the else-if. It selects
                // sessions having at least one endai without a live bookmark, so a session mixing
                // bookmarked and unbookmarked endai still qualifies.
                val queryTable =",(SELECT DISTINCT fk_trn_session"+
                                " FROM trn_endai WHERE NOT EXISTS" +
                                "(SELECT * FROM trn_bookmark" +
                                " WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai" +
                                " AND trn_bookmark.deleted=0))" +
                                " AS bookmark "

                searchFilterData.append(queryTable)
            }

            // Each fragment begins with a comma, so the result is meant to follow an existing FROM
            // item. It is empty when no bunya, attribute or bookmark filter is active.
            return searchFilterData.toString()
        }

        /**
         * SessionListに付与するWhere句をつくる
         *
         * filterDataが、インスタンス化されていない場合は ''   をもって処理されている
         *
         * aliasSessionTable  trn_session テーブルをフィルタに含める場合、エイリアス名を指定する
         */
        @JvmStatic
        fun appendFilterSql(filterData: SessionFilterData?,
                            isNowOn: Boolean = false,
                            aliasSessionTable: String? = null): String
        {
            if(filterData == null) return ""

            // フィルタに使用するカラムにエイリアス名をつける場合に使用する
            val aliasTable = aliasSessionTable?.let {
                "$it."
            } ?: ""

            // 分野の検索時に使用するクエリ文
            val tableTrnEndai = " AND ${aliasTable}pk_trn_session = te" +
                    ".fk_trn_session" +
                    " AND te.fk_mst_bunya IN(%s)"

            // 他設定項目 trn_session_attributeについて使用するクエリ文
            val tableTrnSessionAttribute =
                    " AND ${aliasTable}pk_trn_session = tsa" +
                        ".fk_trn_session"

            // All three join templates compare the session key, prefixed with the alias when one
            // is given, to a derived table from appendFilterClauseSql. For example, alias ts gives
            // " AND ts.pk_trn_session = bookmark.fk_trn_session".
            val tableBookmark = " AND ${aliasTable}pk_trn_session = bookmark." +
                                                "fk_trn_session"

            // Every fragment starts with " AND ", so the result must follow an existing WHERE
            // condition. The gakkai and keisiki conditions expect the outer query to expose alias
            // vs.
            val searchFilterWhere = StringBuilder()

            // 学会
            if(filterData.isSelectedGakkais)
            {
                /**
                 * フィルタの学会を選択しているならば、
                 * vs 中の fk_mst_gakkai が 学会フィルタの選択結果に合致する条件を加える
                 */
                searchFilterWhere.append(" AND vs.fk_mst_gakkai IN(")
                // The selected IDs are inserted as returned, so the string has to be a
                // comma-separated list valid inside IN().
                searchFilterWhere.append(filterData.getSelectedGakkaiIds())
                searchFilterWhere.append(")")
            }

            // 開催形式
            if(filterData.isSelectedKeisikis)
            {
                /**
                 * フィルタの開催形式を選択しているならば、
                 * vs 中の fk_mst_keisiki が 開催形式フィルタの選択結果に合致する条件を加える
                 */
                searchFilterWhere.append(" AND vs.fk_mst_keisiki IN(")
                searchFilterWhere.append(filterData.getSelectedKeisikiIds())
                searchFilterWhere.append(")")
            }

            // 分野
            if (filterData.isSelectedBunyas)
            {
                // Fills the %s of the bunya template with the selected bunya IDs.
                val searchTrnEndai = String.format(tableTrnEndai, filterData.getSelectedBunyaIds())
                searchFilterWhere.append(searchTrnEndai)
            }

            // 他
            if (filterData.isSelectedOthers)
            {
                /** Filterによる条件文 */
                searchFilterWhere.append(tableTrnSessionAttribute)
            }

            // ブックマークのみ表示ON/OFFフィルタ
            if (filterData.isOnlyBookmarkOnChecked || filterData.isOnlyBookmarkOffChecked)
            {
                // One join condition serves both bookmark modes, because both derived tables are
                // aliased bookmark and expose fk_trn_session.
                searchFilterWhere.append(tableBookmark)
            }

            // 凡例
            if (filterData.isSelectedLegend) {
                // Called only when a legend is selected, so the generated parentheses are never
                // empty here.
                val legendFilterSql =
                    legendFilterSql(filterData.legendList, filterData.selectedLegends)
                searchFilterWhere.append(legendFilterSql)
            }

            // キーワード検索
            if (filterData.hasSearchText()) {

                val searchText = filterData.searchText

                // テーブルエイリアス
                val searchTextSql = searchTextFilterSql(searchText, aliasSessionTable)

                // Receives the raw alias, because searchTextFilterSql adds the dot itself.
                searchFilterWhere.append(searchTextSql)
            }
            // 開催中セッション
            if (isNowOn)
            {
                // The now-running condition uses unprefixed column names and ignores
                // aliasSessionTable.
                searchFilterWhere.append(kaisaiFilterSql())
            }

            return searchFilterWhere.toString()
        }
        /**
         * フィルタの条件として、指定の文字列を含むセッション名、演題名、司会名、著者名のWhere文をつくる
         *
         * searchText 検索テキスト
         */
        @JvmStatic
        fun searchTextFilterSql(searchText: String, trnSessionTableAlias: String? = null): String{

            // The text passes through Common.getEscapeSqlValueForLike, and that result is
            // interpolated into every LIKE pattern below.
            val filterSearchText = Common.getEscapeSqlValueForLike(searchText)

            val table = StringBuilder(" AND (")

            val aliasTable = if (trnSessionTableAlias != null) "$trnSessionTableAlias." else ""

            // セッション名
            val sessionNameSql = "session_name LIKE '%$filterSearchText%'"

            // 演題名
            val endaiNameSql = ("${aliasTable}pk_trn_session " +
                    "IN( SELECT DISTINCT fk_trn_session " +
                    "FROM trn_endai " +
                    "WHERE endai_name LIKE '%$filterSearchText%' )")

            // 司会名（空白を除いて比較）
            val sikaiMemberSql = ("${aliasTable}pk_trn_session " +
                    "IN( SELECT DISTINCT fk_trn_session " +
                    "FROM trn_sikai " +
                    "WHERE replace(replace(sikai_name, ' ', ''), '\u3000', '') " +
                    "LIKE '%$filterSearchText%' " +
                    "OR  replace(replace(furigana, ' ', ''), '\u3000', '') LIKE '%$filterSearchText%' )")

            // 著者名（空白を除いて比較）
            val chosaSql = ("${aliasTable}pk_trn_session " +
                "IN( SELECT DISTINCT fk_trn_session " +
                    "FROM trn_chosha " +
                    "INNER JOIN trn_endai ON  fk_trn_endai = pk_trn_endai " +
                    "WHERE replace(replace(chosha_name, ' ', ''), '\u3000', '') " +
                    "LIKE '%$filterSearchText%' OR replace(replace(furigana, ' ', ''), '\u3000', '') LIKE '%$filterSearchText%' )")

            // The four tests are ORed inside one parenthesised group, so a session matches if its
            // session name, any endai name, chair or author contains the text. The whole group is
            // then ANDed with the other filters. The chair and author names have half-width and
            // ideographic spaces removed before comparison.
            table.append("$sessionNameSql OR ")
            table.append("$endaiNameSql OR ")
            table.append("$sikaiMemberSql OR ")
            table.append(chosaSql)
            table.append(" )")

            return table.toString()
        }

        @JvmStatic
        fun legendFilterSql(
            legendList: List<SessionLegendDto>,
            selectedLegends: BooleanArray
        ): String {

            // Looked up by legendDto.id, which selects the trn_session flag column for each
            // legend.
            val legendColumnsList = LegendCommon.LegendColumnsList

            val filterLegendBuilder = StringBuilder()
            filterLegendBuilder.append(" AND (")

            var isFirst = true
            // selectedLegends is read at each legendList index; setupFilterData sizes it to match
            // the list.
            for ((index, legendDto) in legendList.withIndex()) {

                // 選択されている凡例のみ条件文に含める
                if (selectedLegends[index]) {
                    // isFirst avoids a leading OR. For example, selecting the first and third of
                    // three legends gives " AND (colA = 1 OR colC = 1 )". With nothing selected
                    // the loop adds nothing and the result is " AND ( )".
                    if (isFirst) {
                        filterLegendBuilder
                            .append("${legendColumnsList[legendDto.id].trnSessionColumnName} = 1")
                        isFirst = false
                    } else {
                        filterLegendBuilder
                            .append(" OR ${legendColumnsList[legendDto.id].trnSessionColumnName} = 1")
                    }
                }
            }
            // 選択した凡例の条件を括弧で閉じる
            filterLegendBuilder.append(" )")

            return filterLegendBuilder.toString()
        }

        /**
         * 開催中セッションに絞り込む条件文をつくる
         *
         * 本日開催で、現在時刻が開始時刻と終了時刻の間にあるセッションを対象とする
         */
        @JvmStatic
        fun kaisaiFilterSql(): String{

            // 現在
            val calendar = Calendar.getInstance()

            // 開催日
            val nitteiCursorQuery = CalendarUtils.calendarToString(calendar,
                                                                    "yyyyMMdd")
            // 現在時刻
            val timeCursorQuery = CalendarUtils.calendarToString(calendar,
                                                                 "HH:mm")
            // 現在の日付が取得できた場合
            if(nitteiCursorQuery.isNotEmpty())
            // 現在時刻が取得できた場合
            {
                // Both strings come from the same Calendar instance, so date and time agree. If
                // either is empty, the method returns an empty string and the now-running
                // restriction is dropped.
                if (timeCursorQuery.isNotEmpty())
                {
                    // 開催日が本日の日程表で、
                    // 開始時刻 <= 現在時刻 < 終了時刻 となるセッションに絞り込む
                    val sql =" AND fk_mst_nittei IN(" +
                                " SELECT pk_mst_nittei from mst_nittei" +
                                " WHERE kaisaibi_sort = '${nitteiCursorQuery}'" +
                                ")" +
                                " AND start_time<=" +
                                "'${timeCursorQuery}' AND " +
                                "'${timeCursorQuery}'<end_time"

                    // The times are compared as text, e.g. '09:30' <= '10:05' < '11:00'.
                    return sql
                }
            }
            // The empty result adds no condition, so no sessions are excluded by time.
            return ""
        }
        
        /**
         *
         * システムの現在時刻で開催中のセッションに絞り込むwhere句を返す
         *
         * */
        @JvmStatic
        fun kaisaiFilterTrnSessionSql(): String{
            // 現在
            val now = Calendar.getInstance()
            // 開催日
            val nittei = CalendarUtils.calendarToString(now, "yyyyMMdd")
            // 現在時刻
            val time = CalendarUtils.calendarToString(now, "H:mm")

            // The H:mm format makes times before 10:00 four characters long ('9:05') and later
            // times five characters long ('10:05').
            if (nittei.isNotEmpty()) {
                if (time.isNotEmpty()) {
                    // Text comparison follows clock order only between strings of equal length;
                    // '9:05' sorts after '10:00' as text, which is why the conditions branch on
                    // length.
                    val sql = StringBuilder()
                    /** 開催日が本日の日程表   */
                    sql.append(" AND fk_mst_nittei IN( SELECT pk_mst_nittei from mst_nittei WHERE kaisaibi_sort = '${nittei}')")

                    // 時刻文字列の桁数が異なると文字列で比較できないため、現在時刻の桁数によって条件を分ける
                    if(time.length == 4){

                        // 現在時刻が H:mm の場合、開始時刻は同じ桁数で現在時刻以下、終了時刻は現在時刻より後か HH:mm
                        sql.append(" AND (start_time <= '${time}' AND length(start_time) = 4 ) ")
                        // In the four-character branch, start must also be four characters and not
                        // later. End passes if it is five characters long or a later
                        // four-character time. For example, at '9:05' a session running 8:30–10:00
                        // matches because '10:00' has length 5.
                        sql.append(" AND ('${time}' < end_time OR length(end_time)= 5) ")
                    }else{

                        // 現在時刻が HH:mm の場合、開始時刻は現在時刻以下か H:mm
                        sql.append(" AND (start_time <= '${time}' OR length(start_time) = 4 )  ")
                        // 終了時刻は HH:mm で現在時刻より後
                        sql.append(" AND ('${time}' < end_time AND length(end_time)= 5) ")
                    }

                    // In the five-character branch, at '14:20' a start of '9:00' passes by its
                    // length, an end of '15:00' passes, and an end of '9:30' fails because it is
                    // four characters.
                    return sql.toString()
                }
            }

            // Empty when either formatted string is empty, so no time condition is added.
            return ""
        }
    }
}
