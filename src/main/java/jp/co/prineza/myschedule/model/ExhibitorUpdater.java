/*
 * Downloads exhibitor (panel) and category data and, for events with an exhibition map, tap and
 * pin coordinate tables and a map image, then replaces the matching local SQLite tables in one
 * transaction. Each data set's meta.dat string is compared with the value kept in SysSettei, and
 * only changed sets are fetched. Changed sets are parsed by set() into row buffers (SparseArrays
 * keyed by the table constants), and their meta.dat strings are held in fields. updateDB()
 * consumes the buffers, writes the new meta.dat values in the same transaction and then drops the
 * buffers. The map image goes to a temporary file and is copied into place only after that commit.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.R;
import jp.co.prineza.myschedule.dbaccess.MstExhibitorCategory;
import jp.co.prineza.myschedule.dbaccess.MstKaijoZahyo;
import jp.co.prineza.myschedule.dbaccess.MstPinZahyo;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitorCategory;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.OnUpdateCancelledListener;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 展示会場マップデータとパネル情報の更新クラス
 * 
 */
public class ExhibitorUpdater {

	/**
	 * meta.datがサーバー上に無いか、読み取り失敗の場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_CMS_DATE    = -10;
	/**
	 * パネル情報をサーバーから取得することができない場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_EXHIBITOR   = -11;
	/**
	 * マップ情報をサーバーから取得することができない場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_MAP_DATE    = -12;
	/**
	 * マップのピン座標をサーバーから取得することができない場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_PIN         = -13;
	/**
	 * マップのタップ座標をサーバーから取得することができない場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_TAP         = -14;
	/**
	 * マップの画像をサーバーから取得することができない場合のエラー
	 */
	public static final int ERROR_DOWNLOAD_MAP         = -15;

	/**
	 * パネル情報を正常に反映できない場合のエラー
	 */
	public static final int ERROR_INCORRECT_EXHIBITOR = -20;
	/**
	 * カテゴリ情報を正常に反映できない場合のエラー
	 */
	public static final int ERROR_INCORRECT_CATEGORY = -21;
	/**
	 * ピン座標を正常に反映できない場合のエラー
	 */
	public static final int ERROR_INCORRECT_PIN = -22;
	/**
	 * タップ座標を正常に反映できない場合のエラー
	 */
	public static final int ERROR_INCORRECT_TAP = -23;

	/**
	 * 内部エラーを表す値
	 */
	public static final int ERROR_INNER = -1;

	/**
	 * Return codes shared by updateAll and updateCheck, but with different meanings. In updateAll,
	 * IS_UPDATE also signals cancellation or "nothing changed", and 0 means the update finished.
	 * In updateCheck, 1 means a change exists and 0 means none or cancelled.
	 */
	private static final int NO_UPDATE = 0;				//更新不要
	private static final int IS_UPDATE = 1;				//更新有り

	/**
	 * Table selectors used both as the setType argument of set() and as keys of the two buffer
	 * arrays. set() accepts only 1 to 4, so TRN_EXHIBITOR_CATEGORY is filled only as a side effect
	 * of parsing TRN_EXHIBITOR rows.
	 */
	private static final int MST_KAIJO_ZAHYO = 1;
	private static final int MST_PIN_ZAHYO = 2;
	private static final int MST_EXHIBITOR_CATEGORY = 3;
	private static final int TRN_EXHIBITOR = 4;
	private static final int TRN_EXHIBITOR_CATEGORY = 5;

	//dat更新日
	private static final String ZAHYO_UPDATE_DATE = "zahyoUpdateDate";
	/**
	 * These keys select the field in setDate and the SysSettei key in isUpdateDate: 34 for
	 * ZAHYO_UPDATE_DATE and 33 for any other key.
	 */
	private static final String EXHIBITOR_UPDATE_DATE = "exhibitorUpdateDate";

	/**
	 * Number of category code columns in each exhibitor TSV row, placed between the first and
	 * second column groups.
	 */
	private static final int MAX_CATEGORY_NUM = 5;		//カテゴリ最大数

	/**
	 * meta.dat strings of data sets that were downloaded and parsed in this run. They stay here
	 * until updateDB persists them inside its transaction, so a cancelled or failed run leaves the
	 * stored dates unchanged and the next run downloads again.
	 */
	private String mZahyoUpdateDate = "";
	private String mExhibitorUpdateDate = "";

	/**
	 * Refreshed from EventUtils at the start of the map branch in updateAll and updateCheck.
	 */
	private boolean mHasTenjiMap = true;
	//更新するMST/TRN
	private SparseArray<List<Map<String, Object>>> mInsertDataObjArray = new SparseArray<List<Map<String, Object>>>();
	/**
	 * Buffers for the integer-only tables: tap and pin coordinates, and exhibitor-to-category
	 * links. Object-valued rows for exhibitors and categories go in mInsertDataObjArray.
	 */
	private SparseArray<List<Map<String, Integer>>> mInsertDataIntArray = new SparseArray<List<Map<String, Integer>>>();

	/**
	 * コンストラクタ
	 */
	public ExhibitorUpdater(){
	}

	/**
	 * 会場情報とパネル情報をWEB上から取得して更新する。
	 * @param context アプリケーションコンテキスト
	 * @param cancel キャンセルの判定に用いるリスナー
	 * @return 更新が必要で更新完了なら0、更新不要もしくは更新中断なら1、失敗なら負のエラーコード。
	 */
	public int updateAll(Context context, OnUpdateCancelledListener cancel){
		// Holds the status from set() and later from updateDB. Any negative value is converted to
		// one of the public error codes before it is returned.
		int result;

		String url = getExhibitorUrl(context) + File.separator;
		// The whole meta.dat body is used as a version string and compared verbatim with the
		// stored one.
		String dateStr = HttpUtils.getStringUsingGet(url + "meta.dat");

		if (StringUtils.isEmpty(dateStr)) return ERROR_DOWNLOAD_CMS_DATE;
		if (isCancelled(cancel)) return IS_UPDATE;

		// The exhibitor TSV and category TSV are both downloaded only when the exhibitor meta.dat
		// differs. If it is unchanged, neither buffer is filled and those tables are left as they
		// are.
		if (isUpdateDate(context, EXHIBITOR_UPDATE_DATE, dateStr)) {

			String tsv = url + "data_exhibitor.tsv";
			try {
				Tuple2<Integer, String> t2 = HttpUtils.getStringUsingGet2(tsv);
				// A non-zero first element of the tuple is treated as a failed download.
				if (t2.first != 0) {
					return ERROR_DOWNLOAD_EXHIBITOR;
				}
				// set() returns 0 for empty content without buffering anything, so an empty TSV
				// passes here and that table is simply not replaced.
				result = set(TRN_EXHIBITOR, t2.second);
			} catch (Exception e) {
				return ERROR_DOWNLOAD_EXHIBITOR;
			}
			if (result < 0){
				return ERROR_INCORRECT_EXHIBITOR;
			}

			if (isCancelled(cancel)) return IS_UPDATE;

			tsv = url + "data_category.tsv";
			String catData;
			try {
				Tuple2<Integer, String> t2 = HttpUtils.getStringUsingGet2(tsv);
				if (t2.first != 0) {
					return ERROR_DOWNLOAD_EXHIBITOR;
				}
				catData = t2.second;
			} catch (Exception e) {
				return ERROR_DOWNLOAD_EXHIBITOR;
			}
			// An empty category file is skipped, but setDate still runs. updateDB persists the
			// exhibitor date only if some exhibitor or category rows were buffered.
			if (!StringUtils.isEmpty(catData)) {
				result = set(MST_EXHIBITOR_CATEGORY, catData);
				if (result < 0){
					return ERROR_INCORRECT_CATEGORY;
				}
			}
			setDate(EXHIBITOR_UPDATE_DATE, dateStr);
		}
		if (isCancelled(cancel)) return IS_UPDATE;

		//展示会場マップイベントか判断
		mHasTenjiMap = EventUtils.hasTenjiMapEvent(context);
		String zahyoDatestr = "";

		// The map branch runs only for events that EventUtils reports as having an exhibition map.
		// Otherwise zahyoDatestr stays empty and the map tables and image are untouched.
		if (mHasTenjiMap){
			url = getZahyoUrl(context) + File.separator;
			zahyoDatestr= HttpUtils.getStringUsingGet(url + "meta.dat");
			if (StringUtils.isEmpty(zahyoDatestr)) return ERROR_DOWNLOAD_MAP_DATE;

			if (isUpdateDate(context, ZAHYO_UPDATE_DATE, zahyoDatestr)){
				if (isCancelled(cancel)) return IS_UPDATE;

				//MST_KAIJO_ZAHYO
				String tsv = url + "data_tap.tsv";
				try {
					Tuple2<Integer, String> t2 = HttpUtils.getStringUsingGet2(tsv);
					if (t2.first != 0) {
						return ERROR_DOWNLOAD_TAP;
					}
					result = set(MST_KAIJO_ZAHYO, t2.second);
				} catch (Exception e) {
					return ERROR_DOWNLOAD_MAP_DATE;
				}
				if (result < 0){
					return ERROR_INCORRECT_TAP;
				}
			if (isCancelled(cancel)) return IS_UPDATE;
				//MST_PIN_ZAHYO
				tsv = url + "data_pin.tsv";
				try {
					Tuple2<Integer, String> t2 = HttpUtils.getStringUsingGet2(tsv);
					if (t2.first != 0) {
						return ERROR_DOWNLOAD_PIN;
					}
					result = set(MST_PIN_ZAHYO, t2.second);
				} catch (Exception e) {
					return ERROR_DOWNLOAD_MAP_DATE;
				}
				if (result < 0){
					return ERROR_INCORRECT_PIN;
				}

				// The image is downloaded only after both coordinate tables parse. It lands in a
				// temporary file, so a failure here leaves the image currently in use intact.
				if (downloadTenjiImage(context) < 0){
					return ERROR_DOWNLOAD_MAP;
				}
				setDate(ZAHYO_UPDATE_DATE, zahyoDatestr);
			}
		}

		//DB更新
		//展示会場マップイベント時、展示会場マップとパネルのdatのいずれかに変更があれば一括で更新
		boolean isUpdates = false;
		// Dates are re-checked against SysSettei, which still holds the old values because only
		// updateDB writes them. This is true when either data set changed in this run. If nothing
		// changed, IS_UPDATE is returned without opening the database.
		if (mHasTenjiMap){
			isUpdates = isUpdateDate(context, EXHIBITOR_UPDATE_DATE, dateStr)
							|| isUpdateDate(context, ZAHYO_UPDATE_DATE, zahyoDatestr);
		}else{
			isUpdates = isUpdateDate(context, EXHIBITOR_UPDATE_DATE, dateStr);
		}
		if (!isUpdates){
			return IS_UPDATE;
		}

		if (isCancelled(cancel)) return IS_UPDATE;
		// updateDB returns -2 or ERROR_INNER on failure, and both are reported as ERROR_INNER.
		result = updateDB(context);
		if (result < 0){
			return ERROR_INNER;
		}

		if (mHasTenjiMap){
			//地図画像のコピー
			if (copyTenjiImage(context) < 0){
				return ERROR_INNER;
			}
		}

		return 0;
	}

	/**
	 * WEB上の会場情報とパネル情報に変更があるかチェックする。
	 * @param context アプリケーションコンテキスト
	 * @param cancel キャンセルの判定に用いるリスナー
	 * @return 更新が必要なら1、更新不要もしくは更新中断なら0、失敗なら負のエラーコード。
	 */
	public int updateCheck(Context context, OnUpdateCancelledListener cancel){
		String url = getExhibitorUrl(context) + File.separator;
		// Only the meta.dat bodies are fetched here; no TSV is downloaded and no buffer is filled.
		String tsv = HttpUtils.getStringUsingGet(url + "meta.dat");
		if (StringUtils.isEmpty(tsv)) return ERROR_DOWNLOAD_CMS_DATE;
		if (isCancelled(cancel)) return NO_UPDATE;

		// The exhibitor data is checked first. A change there returns at once, without looking at
		// the map date.
		if (isUpdateDate(context, EXHIBITOR_UPDATE_DATE, tsv)) return IS_UPDATE;
		if (isCancelled(cancel)) return NO_UPDATE;

		//展示会場マップイベントか判断
		mHasTenjiMap = EventUtils.hasTenjiMapEvent(context);

		if (mHasTenjiMap){
			url = getZahyoUrl(context) + File.separator;
			tsv = HttpUtils.getStringUsingGet(url + "meta.dat");
			if (StringUtils.isEmpty(tsv)) return ERROR_DOWNLOAD_MAP_DATE;
			if (isUpdateDate(context, ZAHYO_UPDATE_DATE, tsv)) return IS_UPDATE;
		}
		return NO_UPDATE;
	}

	/**
	 * 更新する日付でなければfalseを返す
	 * @param context アプリケーションコンテキスト
	 * @param sysKey 更新日の種類を表すキー
	 * @param newDate サーバー上の更新日
	 * @return 保存済みの更新日と異なればtrue
	 */
	private static boolean isUpdateDate(Context context, String sysKey, String newDate){
		// A null key or empty server date counts as "no update". Because of this, the empty
		// zahyoDatestr used for non-map events never triggers a DB write.
		if ((sysKey == null) || (StringUtils.isEmpty(newDate))) {
			return false;
		}
		int key;
		if(ZAHYO_UPDATE_DATE.equals(sysKey)){
			key = 34;
		}else{
			key = 33;
		}
		String nowDate = SysSettei.getSysSettei(context, key);
		if (nowDate.equals(newDate)) return false;

		return true;
	}

	/**
	 * エラーコードに応じたメッセージを取得する。
	 * @param context アプリケーションコンテキスト
	 * @param errno エラーコードを表す値
	 * @return エラー内容を表す文字列
	 */
	public static String getErrorText(Context context, int errno){
		String errorText = "";
		// Both meta.dat download errors share the generic "update info" message. Unknown codes,
		// including 0 and 1, give an empty string.
		switch(errno){
		case ERROR_DOWNLOAD_CMS_DATE:
		case ERROR_DOWNLOAD_MAP_DATE:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer), context.getString(ResourceConverter.convertId(R.string.ja_updateInfo)));
			break;
		case ERROR_DOWNLOAD_EXHIBITOR:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer), context.getString(ResourceConverter.convertId(R.string.ja_exhibitorInfo)));
			break;
		case ERROR_DOWNLOAD_PIN:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer), context.getString(ResourceConverter.convertId(R.string.ja_pinCoordinate)));
			break;
		case ERROR_DOWNLOAD_TAP:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer), context.getString(ResourceConverter.convertId(R.string.ja_tapCoordinate)));
			break;
		case ERROR_DOWNLOAD_MAP:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer), context.getString(ResourceConverter.convertId(R.string.ja_exhibitorMap)));
			break;
		case ERROR_INCORRECT_EXHIBITOR:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat), context.getString(ResourceConverter.convertId(R.string.ja_exhibitorInfo)));
			break;
		case ERROR_INCORRECT_CATEGORY:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat), context.getString(ResourceConverter.convertId(R.string.ja_categoryInfo)));
			break;
		case ERROR_INCORRECT_PIN:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat), context.getString(ResourceConverter.convertId(R.string.ja_pinCoordinate)));
			break;
		case ERROR_INCORRECT_TAP:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat), context.getString(ResourceConverter.convertId(R.string.ja_tapCoordinate)));
			break;
		case ERROR_INNER:
			errorText = context.getString(ResourceConverter.convertId(R.string.ja_processingError));
			break;
		default:
			errorText = "";
			break;
		}
		return errorText;
	}

	/**
	 * CMS更新日を設定する
	 * @param sysKey 設定するSYS_SETTEIのキー値
	 * @param dateStr 日付文字列
	 */
	private void setDate(String sysKey, String dateStr){
		// Only records the date in a field. The value reaches SysSettei through updateDB, and only
		// if matching rows were buffered.
		if (StringUtils.isEmpty(sysKey) || StringUtils.isEmpty(dateStr)) {
			return;
		}
		switch (sysKey) {
		case ZAHYO_UPDATE_DATE:
			mZahyoUpdateDate = dateStr;
			break;
		case EXHIBITOR_UPDATE_DATE:
			mExhibitorUpdateDate = dateStr;
			break;
		default:
			break;
		}
	}

	/**
	 * 指定データを更新用としてセットする<br>
	 * 呼び出し後にupdateAllを実行すると、指定したMST/TRNを更新する
	 * @param setType 指定MST/TRNを表す値
	 * @param data setTypeに即したフォーマットのデータ文字列
	 * @return 成功なら0、失敗なら負のエラーコードを返す
	 */
	public int set(int setType, String data){
		// Rejects TRN_EXHIBITOR_CATEGORY (5) and any value outside 1 to 4. Those rows come only
		// from TRN_EXHIBITOR parsing.
		if ((setType < MST_KAIJO_ZAHYO) || (TRN_EXHIBITOR < setType)) return ERROR_INNER;
		if (StringUtils.isEmpty(data)) return NO_UPDATE;

		// String.split drops trailing empty strings. For example, a body of only "\n\n" yields a
		// zero-length array and counts as no data, and a trailing newline adds no empty row.
		String[] rows = data.split("\n");
		if (rows.length == 0) return NO_UPDATE;

		switch(setType){
		case MST_KAIJO_ZAHYO:
			return setMstKaijoZahyo(rows);
		case MST_PIN_ZAHYO:
			return setMstPinZahyo(rows);
		case MST_EXHIBITOR_CATEGORY:
			return setMstExhibitorCategory(rows);
		case TRN_EXHIBITOR:
			return setTrnExhibitor(rows);
		default:
			return ERROR_INNER;
		}
	}

	/**
	 * MSTまたはTRNテーブルを更新する
	 * @param context アプリケーションコンテキスト
	 * @return 更新成功なら0、失敗なら負のエラーコードを返す
	 */
	private int updateDB(Context context){
		boolean isZahyoUpdate = false;
		boolean isExhibitorUpdate = false;
		boolean success = true;
		//CMS更新日チェック
		isZahyoUpdate = ((mInsertDataIntArray.indexOfKey(MST_KAIJO_ZAHYO) >= 0)
							|| (mInsertDataIntArray.indexOfKey(MST_PIN_ZAHYO) >= 0));
		if (isZahyoUpdate && (StringUtils.isEmpty(mZahyoUpdateDate))){
			return -2;
		}
		isExhibitorUpdate = ((mInsertDataObjArray.indexOfKey(TRN_EXHIBITOR) >= 0)
								|| (mInsertDataObjArray.indexOfKey(MST_EXHIBITOR_CATEGORY) >= 0));
		if (isExhibitorUpdate && (StringUtils.isEmpty(mExhibitorUpdateDate))){
			return -2;
		}

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		// Exhibitor rows are inserted before category master rows. The integer tables follow
		// afterwards, and exhibitor-category links are inserted last.
		int updateType[] = {TRN_EXHIBITOR, MST_EXHIBITOR_CATEGORY};
		int updateTypeInt[] = {MST_KAIJO_ZAHYO, MST_PIN_ZAHYO, TRN_EXHIBITOR_CATEGORY};
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();

			//挿入先の既存の情報を全て削除
			if (isExhibitorUpdate) {
				MstExhibitorCategory.deleteAll(db);
				TrnExhibitorCategory.deleteAll(db);
			}

			int num = -1;
			for (int type: updateType) {
				List<Map<String, Object>> dataList = mInsertDataObjArray.get(type);
				if (dataList == null || dataList.isEmpty()) continue;

				switch(type){
				case MST_EXHIBITOR_CATEGORY:
					num = MstExhibitorCategory.insertAll(db, dataList);
					break;
				case TRN_EXHIBITOR:
					TrnExhibitor.deleteAll(db);
					num = TrnExhibitor.insertAll(db, dataList);
					break;
				default:
					continue;
				}
				// Returning here skips setTransactionSuccessful, so endTransaction in finally
				// rolls back every delete and insert done so far.
				if (num == -1) return ERROR_INNER;
			}

			for (int type: updateTypeInt) {
				List<Map<String, Integer>> dataIntList = mInsertDataIntArray.get(type);
				if (dataIntList == null || dataIntList.isEmpty()) continue;

				switch(type){
				case MST_KAIJO_ZAHYO:
					MstKaijoZahyo.deleteTenjiAll(db);
					num = MstKaijoZahyo.insertAll(db, dataIntList);
					break;
				case MST_PIN_ZAHYO:
					MstPinZahyo.deleteTenjiAll(db);
					num = MstPinZahyo.insertAll(db, dataIntList);
					break;
				case TRN_EXHIBITOR_CATEGORY:
					num = TrnExhibitorCategory.insertAll(db, dataIntList);
					break;
				default:
					continue;
				}
				if (num == -1) return ERROR_INNER;
			}

			//CMS更新日更新
			if (isZahyoUpdate){
				SysSettei.setSysSettei(db, 34, mZahyoUpdateDate);
			}
			if (isExhibitorUpdate){
				SysSettei.setSysSettei(db, 33, mExhibitorUpdateDate);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back. The helper is closed only when a database was actually opened.
			if (db != null) {
				db.endTransaction();
				helper.close();
			}
			// The buffers and dates are dropped on every path, including success, failure and the
			// early ERROR_INNER returns. After this the instance holds no buffers.
			mInsertDataObjArray.clear();
			mInsertDataObjArray = null;
			mInsertDataIntArray.clear();
			mInsertDataIntArray = null;
			mZahyoUpdateDate = "";
			mExhibitorUpdateDate = "";
		}

		return success ? 0 : ERROR_INNER;
	}

	private boolean isCancelled(OnUpdateCancelledListener cancel){
		// A null listener means the update cannot be cancelled.
		return ((cancel != null) && cancel.isUpdateCancelled());
	}

	private int setMstKaijoZahyo(String[] rows){
		//座標コンバート情報(MST_KAIJO_ZAHYO)
		//Mapを答えとする配列を作成
		String[] columnArray = MstKaijoZahyo.getColumnArray();
		int        numColumn = columnArray.length;
		// Any parse failure (null) or an input with no usable rows (empty) is reported as
		// ERROR_INNER, and nothing is buffered.
		List<Map<String, Integer>> dataIntList = setOnlyIntegerMap(rows, columnArray, numColumn);
		if (dataIntList == null || dataIntList.isEmpty()){
			return ERROR_INNER;
		}

		// Replaces any previously buffered tap rows.
		mInsertDataIntArray.put(MST_KAIJO_ZAHYO, dataIntList);

		return 0;
	}

	private int setMstPinZahyo(String[] rows){
		// ピンコードのcolumnに対応するMapを答えとする配列を作成
		String[] endColumn = MstPinZahyo.getColumnArray();
		int     numEndColumn = endColumn.length;
		List<Map<String, Integer>> dataIntList = setOnlyIntegerMap(rows, endColumn, numEndColumn);
		if (dataIntList == null || dataIntList.isEmpty()) return ERROR_INNER;

		mInsertDataIntArray.put(MST_PIN_ZAHYO, dataIntList);

		return 0;
	}

	/**
	 * Builds one map per row, from each of the first numLastColumns cells to its integer value.
	 * Empty cells are omitted from the map, and a row whose cells are all empty is dropped. A row
	 * with too few cells or any non-integer cell makes the whole result null. For example, with 3
	 * columns, "1\t\t5" gives {col0=1, col2=5}, while "1\t2\t" splits to 2 cells and fails.
	 */
	private static List<Map<String, Integer>> setOnlyIntegerMap(String[] rows, String[] columnArray, int numLastColumns)
	{
		// 整数のみCOLUMNからなる、Mapを答えとする配列を作成
		List<Map<String, Integer>> ret = new ArrayList<Map<String, Integer>>();
		for (String row : rows) {
			String[] cells = row.split("\t");
			if (cells.length < numLastColumns) return null;
			Map<String, Integer> m = new HashMap<String, Integer>();
			for (int i = 0; i < numLastColumns; i++) {
				try {
					String data = cells[i];
					if (!StringUtils.isEmpty(data)) {
						// Each cell is trimmed before parsing, so surrounding spaces or a trailing
						// "\r" are accepted.
						m.put(columnArray[i], Integer.parseInt(data.trim()));
					}
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (!m.isEmpty()) ret.add(m);
		}
		return ret;
	}

	private int setTrnExhibitor(String[] rows){
		//パネル情報(TRN_EXHIBITOR)
		//Mapを答えとする配列を作成
		String[] firstColumnArray   = getFirstColumnArrayOfTSV();
		int        numFirstColumn     = firstColumnArray.length;
		List<Map<String, Object>> dataObjList = new ArrayList<Map<String, Object>>();
		//カテゴリコードリスト
		List<Map<String, Integer>> dataCategoryList = new ArrayList<Map<String, Integer>>();
		for (String row : rows) {
			// Each row is padded to the TRN_EXHIBITOR column count plus 5 category columns.
			// Columns 0 to 13 are mapped by getFirstColumnArrayOfTSV, 14 to 18 are category codes,
			// and 19 to 24 are mapped by getSecondColumnArrayOfTSV.
			String[] data = splitAndExpand(row);
			if (data.length < 3) return ERROR_INNER;

			//TSVからTRN_EXHIBITOR用データを取得
			Map<String, Object> m = new HashMap<>();
			// Integer.MAX_VALUE marks "no pk seen". An empty first column leaves it unchanged and
			// the row is rejected, and a pk of exactly Integer.MAX_VALUE is rejected too.
			Object oldPk = Integer.MAX_VALUE;
			for (int i = 0; i < numFirstColumn; i++) {
				String d = data[i];
				if (StringUtils.isEmpty(d)) continue;

				Object obj = d;
				// Only the pk column is converted to Integer. All other first-group values are
				// stored as strings.
				if (i == 0) {
					try {
						obj = Integer.valueOf(d);
						oldPk = obj;
					} catch (NumberFormatException e) {
						return ERROR_INNER;
					}
				}
				m.put(firstColumnArray[i], obj);
			}
			//TSVにはpkもあるため、異常値チェック用に取得
			if (oldPk.equals(Integer.MAX_VALUE)) return ERROR_INNER;
			int pk = ((Integer)oldPk).intValue();
			int tsvPos = numFirstColumn + MAX_CATEGORY_NUM;
			// Takes the 5 category cells; for example, columns 14 to 18 when the first group has
			// 14 columns.
			String[] catTsv = Arrays.copyOfRange(data, numFirstColumn, tsvPos);

			//TSVからカテゴリ情報を取得
			if (hasData(catTsv)){
				// Returns null if any category code is not an integer, and that fails the whole
				// file.
				List<Map<String, Integer>> catList = getCategoryList(catTsv, pk);
				if (catList == null){
					return ERROR_INNER;
				}else{
					dataCategoryList.addAll(catList);
				}
			}

			String[] secondColumnArray = getSecondColumnArrayOfTSV();
			int secondNum = secondColumnArray.length;
			for (int i = 0; i < secondNum; i++) {
				String d = data[tsvPos + i];
				if (StringUtils.isEmpty(d)) continue;

				m.put(secondColumnArray[i], d);
			}
			// Every row reaching this point has its pk, so the map is never empty here.
			if (!m.isEmpty()) dataObjList.add(m);
		}
		if (dataObjList.isEmpty()) {
			return ERROR_INNER;
		}
		mInsertDataObjArray.put(TRN_EXHIBITOR, dataObjList);
		//DB登録用にリスト内配列にセット
		if (!dataCategoryList.isEmpty()){
			// Link rows are buffered only when at least one category code exists. updateDB clears
			// the link table before inserting regardless.
			mInsertDataIntArray.put(TRN_EXHIBITOR_CATEGORY, dataCategoryList);
		}
		return 0;
	}

	public static String[] splitAndExpand(String line) {
		// The result is always arraySize long. Padding is "" rather than the null that
		// Arrays.copyOf leaves, so callers can index any column up to arraySize - 1.
		int arraySize = TrnExhibitor.getColumnArray().length + MAX_CATEGORY_NUM;
		String[] A = line.split("\t");
		String[] B = Arrays.copyOf(A, arraySize);
		Arrays.fill(B, A.length, arraySize, "");
		// 列数が足りない行は既定値で補完する
		int tabCount = StringUtils.charCount(line, "\t") + 1;
		if (tabCount < 22) {
			// With fewer than 22 fields, column 21, which maps to "public" in the second group,
			// defaults to "1".
			B[21] = "1";
		}
		if (tabCount < 25) {
			// With fewer than 25 fields, column 24 ("logo_detail_url") defaults to column 3
			// ("logo_url").
			B[24] = B[3];
		}
		return B;
	}

	public static boolean hasData(String[] data) {
		// True when at least one element is non-empty; null, a zero-length array or all-empty
		// elements give false.
		if (data == null || data.length == 0) return false;
		for (String s: data) {
			if (!StringUtils.isEmpty(s)) return true;
		}
		return false;
	}

	/**
	 * TRN_EXHIBITORのCOLUMNのうち、pkからsession_noの項目指定用の配列を返す。
	 * @return TRN_EXHIBITORのCOLUMNのうち、pkからsession_noまで配列
	 */
	private static String[] getFirstColumnArrayOfTSV()
	{
		//TRN_EXHIBITORのpkからsession_noまでの構成を指定する配列
		String[] array = {"pk_trn_exhibitor",
				"company",
				"furigana",
				"logo_url",
				"web_site",
				"area",
				"booth",
				"contents",
				"contact_address",
				"contact_tel",
				"contact_fax",
				"contact_name",
				"contact_email",
				"session_no"
		};
		return array;
	}

	/**
	 * TRN_EXHIBITORのCOLUMNのうち、カテゴリ以降のdownloadからlogo_detail_urlまでの項目指定用の配列を返す。
	 * @return TRN_EXHIBITORのCOLUMNのうち、downloadからlogo_detail_urlまで配列
	 */
	private static String[] getSecondColumnArrayOfTSV()
	{
		//TRN_EXHIBITORのdownloadからlogo_detail_urlまでの構成を指定する配列
		String[] array = {
				"download",
				"enquete",
				"public",
				"post",
				"service_url",
				"logo_detail_url",
		};
		return array;
	}

	/**
	 * カテゴリ情報(MST_EXHIBITOR_CATEGORY)をセットする。
	 * @param rows カテゴリ情報の文字列配列
	 * @return 成功なら0、失敗なら負のエラーコード
	 */
	private int setMstExhibitorCategory(String[] rows){
		//パネルに登録するカテゴリ情報
		String[] columnArray = MstExhibitorCategory.getColumnArray();
		int        numColumn = columnArray.length;
		List<Map<String, Object>> dataObjList = new ArrayList<Map<String, Object>>();
		for (String row : rows) {
			String[] data = row.split("\t");
			if (data.length < numColumn) return ERROR_INNER;

			Map<String, Object> m = new HashMap<>();
			for (int i = 0; i < numColumn; i++) {
				String d = data[i];
				if (StringUtils.isEmpty(d)) continue;

				Object obj = d;
				// Column 1 keeps its raw string; every other non-empty column must parse as an
				// Integer after trimming, or the whole file is rejected.
				if (i != 1) {
					try {
						obj = Integer.valueOf(d.trim());
					} catch (NumberFormatException e) {
						return ERROR_INNER;
					}
				}
				m.put(columnArray[i], obj);
			}
			if (!m.isEmpty()) dataObjList.add(m);
		}
		if (dataObjList.isEmpty()) {
			return ERROR_INNER;
		} else {
			mInsertDataObjArray.put(MST_EXHIBITOR_CATEGORY, dataObjList);
		}
		return 0;
	}

	//パネル情報用カテゴリデータのTSVを分割してリストにセット
	private List<Map<String, Integer>> getCategoryList(String[] catTsv, int pk)
	{
		// display_order counts only non-empty codes, starting at 1. For example, with catTsv
		// {"12", "", "7", "", ""} and pk 3, the rows are (3, 1, 12) and (3, 2, 7).
		int num = 1;
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		for (String d: catTsv) {
			if (StringUtils.isEmpty(d)) continue;

			Integer code;
			try {
				code = Integer.parseInt(d.trim());
			} catch (NumberFormatException e) {
				return null;
			}

			Map<String, Integer> m = new HashMap<String, Integer>();
			m.put("fk_trn_exhibitor", pk);
			m.put("display_order", num);
			m.put("fk_mst_exhibitor_category", code);
			list.add(m);
			num++;
		}
		return list;
	}

	/**
	 * 展示会場マップイベント用のfileUrlを返す
	 * @param context アプリケーションコンテキスト
	 * @return 展示会場マップイベント用のfileUrl
	 */
	private String getExhibitorUrl(Context context){
		// Derives the exhibitor base URL from the What's New file URL: the URI is cut with
		// ContentRUtils.suburi at the index of its "upload" segment, and "Exhibitor" is appended.
		// Every failure returns "".
		String urlStr = SysSettei.getWhatsNewFileUrl(context);
		if (StringUtils.isEmpty(urlStr)) return "";
		Uri wnUri = Uri.parse(urlStr);
		int index = ContentRUtils.indexOfSegment(wnUri, "upload");
		if (index == -1) return "";

		wnUri = ContentRUtils.suburi(wnUri, index);
		if (wnUri == null) return "";
		return wnUri.toString() + File.separator + "Exhibitor";
	}

	/**
	 * 展示会場マップ座標用のfileUrlを返す
	 * @param context アプリケーションコンテキスト
	 * @return 展示会場マップ座標用のfileUrl
	 */
	private String getZahyoUrl(Context context){
		String urlStr = SysSettei.getDataUrl(context);
		if (StringUtils.isEmpty(urlStr)) return "";
		Uri wnUri = Uri.parse(urlStr);
		//Debug
		if (EventUtils.isDataUpdateTestMode(context)){
			String uriStr = "https://exam.example" + wnUri.getPath();
			wnUri = Uri.parse(uriStr);
		}
		int index = ContentRUtils.indexOfSegment(wnUri, "iphone_update");
		if (index == -1) return "";

		// Unlike getExhibitorUrl, this cuts at index + 1 of the "iphone_update" segment, and it
		// appends no further segment.
		wnUri = ContentRUtils.suburi(wnUri, index + 1);
		if (wnUri == null) return "";
		return wnUri.toString();
	}

	/**
	 * ダウンロードした会場マップ画像の一時保存パスを返す
	 * @param context アプリケーションコンテキスト
	 * @return 会場マップ画像の一時保存パス、ディレクトリを作成できなければnull
	 */
	private File getKaijoImageDownPath(Context context){
		// The temporary folder sits in the parent of the files directory, outside the folder the
		// app reads images from. It is created on first use, and null is returned if that fails.
		File kaijo = new File(context.getFilesDir().getParent(), "downTenjiImage");
		if (!kaijo.exists()){
			if (!kaijo.mkdirs()) return null;
		}
		return new File(kaijo, ResourceConverter.convertFile("place_all_100_ja.png"));
	}

	/**
	 * 会場マップ画像のUrlを返す
	 * @param context アプリケーションコンテキスト
	 * @return 会場マップ画像のUrl
	 */
	private String getKaijoImageUrl(Context context){
		// The image name goes through ResourceConverter.convertFile the same way as in the
		// download and copy paths, so all three refer to the same file.
		return getZahyoUrl(context) + File.separator + ResourceConverter.convertFile("place_all_100_ja.png");
	}

	/**
	 * 会場マップ画像をダウンロードする
	 * @param context アプリケーションコンテキスト
	 * @return ダウンロードが成功なら0、失敗なら負のエラーコード
	 */
	private int downloadTenjiImage(Context context){
		File fileDown = getKaijoImageDownPath(context);
		if (fileDown == null) return ERROR_INNER;

		// Any file left from an earlier run is removed first, so a stale or partial image cannot
		// be copied later if this download fails.
		FileUtils.deleteFile(fileDown);
		String urlStr = getKaijoImageUrl(context);
		try {
			// Each failure path deletes the partial file, so copyTenjiImage finds nothing to copy.
			if (HttpUtils.downloadToFile(urlStr, fileDown, null) == -1){
				FileUtils.deleteFile(fileDown);
				return ERROR_INNER;
			}
		} catch (SocketTimeoutException e) {
			FileUtils.deleteFile(fileDown);
			return ERROR_INNER;
		} catch (IOException e) {
			FileUtils.deleteFile(fileDown);
			return ERROR_INNER;
		}
		return 0;
	}

	/**
	 * ダウンロードした会場マップ画像をアプリの画像保存場所にコピーする。
	 * @param context アプリケーションコンテキスト
	 * @return コピーが成功もしくはコピー対象が無ければ0、失敗なら負のエラーコード
	 */
	private int copyTenjiImage(Context context){
		File fileDown = getKaijoImageDownPath(context);
		// A missing temporary file is not an error, because it only exists when the map data was
		// updated in this run.
		if ((fileDown == null) || (!fileDown.exists())) return 0;
		File fileSave = new File(MyResources.getImgPath(context), ResourceConverter.convertFile("place_all_100_ja.png"));
		Uri uriFrom = Uri.fromFile(fileDown);
		Uri uriTo = Uri.fromFile(fileSave);
		try {
			FileUtils.copyUriToUri(context, uriFrom, uriTo);
			// The temporary file is removed only after a successful copy, so a failed copy leaves
			// it in place.
			FileUtils.deleteFile(fileDown);
		} catch (IOException e) {
			return ERROR_INNER;
		}
		return 0;
	}
}
