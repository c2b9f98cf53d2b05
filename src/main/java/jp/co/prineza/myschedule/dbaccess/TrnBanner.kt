/*
 * Stores banner rows in the trn_banner SQLite table and reads them back as TrnBannerDto objects.
 * insertBannerList turns each AdBannersDto.AdBanner into one row, keeping only the file name of
 * each image path and the link built by getUrl. getBannerList returns every row sorted by
 * display_order, and deleteBannerAll empties the table. Each method opens its own
 * MySQLiteOpenHelper and closes it in finally, so no connection is held between calls. Inserting
 * only adds rows, so replacing the stored set needs deleteBannerAll first.
 */
package jp.co.prineza.myschedule.dbaccess

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import jp.co.prineza.myschedule.dto.AdBannersDto
import jp.co.prineza.myschedule.dto.TrnBannerDto
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper

class TrnBanner {

    companion object {
        // テーブル名
        const val TABLE_NAME = "trn_banner"

        // KEY:id
        private const val PK_TRN_BANNER_I = "pk_trn_banner"

        // 全体画面下部バナー画像
        private const val IMAGE_FILE_S = "image_file"

        // URL
        private const val URL_S = "url"

        // 並び順
        const val DISPLAY_ORDER_I = "display_order"

        /**
         * Column filled from imageTabPortrailFileName by insertBannerList and read into
         * TrnBannerDto.imageFileP.
         */
        const val IMAGE_FILE_P_S = "image_file_p"
        /**
         * Column filled from imageTabLandscapeFileName by insertBannerList and read into
         * TrnBannerDto.imageFileL.
         */
        const val IMAGE_FILE_L_S = "image_file_l"

        /**
         * バナー一覧を取得
         *
         * @param context コンテキスト
         * @return List<TrnBannerDto> バナー一覧(null不許可))
         */
        @JvmStatic
        fun getBannerList(
            context: Context?
        ): List<TrnBannerDto> {
            val mHelper = MySQLiteOpenHelper(
                context
            )
            var mDatabase: SQLiteDatabase? = null
            var cursor: Cursor? = null
            val list: MutableList<TrnBannerDto> =
                ArrayList()

            try {
                mDatabase = mHelper.readableDatabase
                // With no selection, every row is read, sorted ascending by display_order; rows
                // with equal display_order have no guaranteed order between them.
                cursor = mDatabase.query(
                    TABLE_NAME, arrayOf(
                        PK_TRN_BANNER_I,
                        IMAGE_FILE_S,
                        URL_S,
                        DISPLAY_ORDER_I,
                        IMAGE_FILE_P_S,
                        IMAGE_FILE_L_S
                    ),
                    null, null, null, null, DISPLAY_ORDER_I
                )

                var pkIdx = 0
                var imageFileIdx = 0
                var urlIdx = 0
                var displayOrderIdx = 0
                var imageFilePIdx = 0
                var imageFileLIdx = 0

                // SQLの実行結果(Cursorオブジェクト)をループして取得
                while (cursor.moveToNext()) {
                    // Column indexes are looked up once, on the first row, and reused for the
                    // rest; on an empty table the loop body never runs.
                    if (cursor.isFirst) {
                        pkIdx = cursor.getColumnIndex(PK_TRN_BANNER_I)
                        imageFileIdx = cursor.getColumnIndex(IMAGE_FILE_S)
                        urlIdx = cursor.getColumnIndex(URL_S)
                        displayOrderIdx = cursor.getColumnIndex(DISPLAY_ORDER_I)
                        imageFilePIdx = cursor.getColumnIndex(IMAGE_FILE_P_S)
                        imageFileLIdx = cursor.getColumnIndex(IMAGE_FILE_L_S)
                    }
                    val contents =
                        TrnBannerDto()
                    contents.pkTrnBanner = cursor.getInt(pkIdx)
                    contents.imageFile = cursor.getString(imageFileIdx)
                    contents.url = cursor.getString(urlIdx)
                    contents.displayOrder = cursor.getInt(displayOrderIdx)
                    contents.imageFileP = cursor.getString(imageFilePIdx)
                    contents.imageFileL = cursor.getString(imageFileLIdx)

                    list.add(contents)
                }
            } finally {
                // カーソルを閉じる
                cursor?.close()

                // データベースを閉じる
                if (mDatabase != null) {
                    // Closing the helper also closes the database it handed out; this runs only if
                    // a database was actually obtained.
                    mHelper.close()
                }
            }

            // An empty table gives an empty list, never null.
            return list
        }

        /**
         * バナー一覧の登録処理
         *
         * @param context コンテキスト
         */
        @JvmStatic
        fun insertBannerList(
            context: Context?,
            adBannerList: List<AdBannersDto.AdBanner>
        ) {
            val mHelper = MySQLiteOpenHelper(
                context
            )
            // データベース
            var mDatabase: SQLiteDatabase? = null

            try {
                // Opening for writing happens before the loop, so every banner in the list goes
                // through the same database handle.
                mDatabase = mHelper.writableDatabase
                for (item in adBannerList) {
                    val values = ContentValues()
                    values.put(PK_TRN_BANNER_I, item.id)
                    values.put(IMAGE_FILE_S, item.imageFileName)
                    // Stores the link combined by AdBanner.getUrl, which is "" when the banner has
                    // no usable link.
                    values.put(URL_S, item.getUrl())
                    values.put(DISPLAY_ORDER_I, item.sort)
                    values.put(IMAGE_FILE_P_S, item.imageTabPortrailFileName)
                    values.put(IMAGE_FILE_L_S, item.imageTabLandscapeFileName)
                    // For a row that breaks a table constraint, SQLiteDatabase.insert returns -1
                    // instead of throwing, and the loop goes on to the next banner.
                    mDatabase.insert(TABLE_NAME, null, values)
                }
            } finally {
                // データベースを閉じる
                if (mDatabase != null) {
                    mHelper.close()
                }
            }
        }

        /**
         * バナー情報を削除
         *
         * @param context コンテキスト
         */
        @JvmStatic
        fun deleteBannerAll(context: Context?) {
            val mHelper = MySQLiteOpenHelper(
                context
            )
            // データベース
            var mDatabase: SQLiteDatabase? = null

            try {
                mDatabase = mHelper.writableDatabase
                // A null where clause removes every row in the table.
                mDatabase.delete(TABLE_NAME, null, null)
            } finally {
                // データベースを閉じる
                if (mDatabase != null) {
                    mHelper.close()
                }
            }
        }

    }
}
