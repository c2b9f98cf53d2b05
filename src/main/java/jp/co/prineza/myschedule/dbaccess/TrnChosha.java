/*
 * Static read helpers over the trn_chosha author table, each taking either an open SQLiteDatabase
 * or a Context from which a MySQLiteOpenHelper opens and later closes one. The per-presentation
 * queries join trn_endai on fk_trn_endai and keep only rows with display_order 1 or kyodo_clear 1.
 * They return column strings in display order, or posts ranked by mst_post. The keyword search
 * unions trn_sikai and trn_chosha names, groups the hits by converted name index and furigana, and
 * flattens them into a list of header and item DTOs with a hit count. The three per-presentation
 * readers return null on failure, while the search methods let SQLiteException propagate.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class TrnChosha {
	public static final String TABLE_TRN_CHOSHA = "trn_chosha";
	private static String SHOZOKU_LIST = "shozoku_list";
	private static String POST = "post";
	private static String CHOSHA_NAME = "chosha_name";
	public static String HOSOKU = "hosoku";	

	/**
	 * 演題に紐づく著者の職名・氏名・所属リスト・補足を取得する（氏名が「-」「－」のものは除く）
	 * @param db DB
	 * @param fkTrnEndai 演題ID
	 * @return 著者情報リスト or null
	 */
	public static List<String[]> getPostEnjaShozoku(SQLiteDatabase db, int fkTrnEndai){
		// A null db yields null, the same value as a query failure, so callers can't tell the two
		// apart; an endai with no matching rows yields an empty list instead.
		if (db==null){
			return null;
		}

		// Column positions are resolved on the first row. Both start at 0, so the equality check
		// at the top of the loop is true only before that lookup, since post and chosha_name then
		// get distinct positions (0 and 1 in this SELECT).
		int index1 = 0;	// post
		int index2 = 0;	// chosha_name
		int index3 = 0;	// shozoku_list
		int index4 = 0;	// hosoku

		List<String[]> result = null;
		Cursor cursor = null;
		try{
			// The bound id filters on fk_trn_endai. The two name conditions drop authors named
			// with an ASCII hyphen or a full-width dash, and the display_order/kyodo_clear
			// condition keeps the row with display_order 1 plus any with kyodo_clear 1, ordered by
			// display_order.
			cursor = db.rawQuery("SELECT "
					+ POST
					+ ", " + CHOSHA_NAME
					+ ", " + SHOZOKU_LIST
					+ ", " + HOSOKU
					+ " FROM " + TABLE_TRN_CHOSHA
					 + " INNER JOIN trn_endai"
					 + " ON fk_trn_endai=pk_trn_endai"
					+ " WHERE fk_trn_endai=?"
					+ " AND " + CHOSHA_NAME + "!=\"-\""
					+ " AND " + CHOSHA_NAME + "!=\"－\""
					+ " AND (display_order = 1" 
					+ " OR kyodo_clear = 1"
					+ ")" 
					+ " ORDER BY display_order"
					, new String[] { Integer.toString(fkTrnEndai) });

			result = new ArrayList<String[]>();
			
			while (cursor.moveToNext()) {
				if (index1 == index2) {
					index1 = cursor.getColumnIndex(POST);
					index2 = cursor.getColumnIndex(CHOSHA_NAME);
					index3 = cursor.getColumnIndex(SHOZOKU_LIST);
					index4 = cursor.getColumnIndex(HOSOKU);
				}
				// Each entry is {post, chosha_name, shozoku_list, hosoku} in that fixed order; a
				// SQL NULL column comes back as a null element.
				String[] colArray = new String[]{
						cursor.getString(index1)
						,cursor.getString(index2)
						,cursor.getString(index3)
						,cursor.getString(index4)
						};
				result.add(colArray);
			}
		} catch (SQLiteException e) {
			// Returns null rather than a partial list; the finally block still closes the cursor.
			return null;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;		
	}

	/**
	 * 演題に紐づく著者の職名・氏名・所属リスト・補足を、氏名が「-」のものも含めて取得する
	 * @param db DB
	 * @param fkTrnEndai 演題ID
	 * @return 著者情報リスト or null
	 */
	public static List<String[]> getPostEnjaShozokuIncludeH(SQLiteDatabase db, int fkTrnEndai){
		// Same query and row shape as getPostEnjaShozoku but without the two name filters, so
		// authors named with a hyphen or full-width dash are included.
		if (db==null){
			return null;
		}
		
		int index1 = 0;	// post
		int index2 = 0;	// chosha_name
		int index3 = 0;	// shozoku_list
		int index4 = 0;	// hosoku

		List<String[]> result = null;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT "
					+ POST
					+ ", " + CHOSHA_NAME
					+ ", " + SHOZOKU_LIST
					+ ", " + HOSOKU
					+ " FROM " + TABLE_TRN_CHOSHA
					 + " INNER JOIN trn_endai"
					 + " ON fk_trn_endai=pk_trn_endai"
					+ " WHERE fk_trn_endai=?"
					+ " AND (display_order = 1"
					+ " OR kyodo_clear = 1"
					+ ")"
					+ " ORDER BY display_order"
					, new String[] { Integer.toString(fkTrnEndai) });

			result = new ArrayList<String[]>();
			
			while (cursor.moveToNext()) {
				if (index1 == index2) {
					index1 = cursor.getColumnIndex(POST);
					index2 = cursor.getColumnIndex(CHOSHA_NAME);
					index3 = cursor.getColumnIndex(SHOZOKU_LIST);
					index4 = cursor.getColumnIndex(HOSOKU);
				}
				String[] colArray = new String[]{
						cursor.getString(index1)
						,cursor.getString(index2)
						,cursor.getString(index3)
						,cursor.getString(index4)
						};
				result.add(colArray);
			}
		} catch (SQLiteException e) {
			return null;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;		
	}
	

	/**
	 * キーワードで司会者・著者の氏名を検索し、件数と結果リストを取得する
	 * @param context Context
	 * @param keywordForSearch 検索キーワードリスト
	 * @return 件数と結果リスト
	 */
	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, String[] keywordForSearch) throws SQLiteException{
		// A null or empty keyword array is rejected before any database is opened, as an
		// SQLiteException rather than an argument exception.
		if (keywordForSearch==null || keywordForSearch.length == 0){
			throw new SQLiteException("TrnChosha searchByKey() No Keywords");
		}
		
		// dbを取得
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			// The delegate reads every row into lists before returning, so closing the helper in
			// finally does not affect the returned result.
			db = mySQLiteOpenHelper.getReadableDatabase();
			return searchByKey(db, keywordForSearch);
		} finally {
			if (db!=null){
				mySQLiteOpenHelper.close();
			}
		}
	}	
	
	/**
	 * Runs the full grouped search and returns only its hit count, which excludes index headers
	 * and items deduplicated within a group; the caller owns db, and it is not closed here.
	 */
	public static int getCountByKeySearch(SQLiteDatabase db, String[] keywordForSearch) throws SQLiteException{
		if (keywordForSearch==null || keywordForSearch.length == 0){
			throw new SQLiteException("TrnChosha getCountByKeySearch() No Keywords");
		}
		
		Tuple2<Integer, List<KeySearchListItemDto>> countByItemList = searchByKey(db, keywordForSearch);
		if ( countByItemList != null){
			return countByItemList.first;
		} else {
			return 0;
		}
		
	}
	
	
	/**
	 * キーワードで司会者・著者の氏名を検索し、名前索引ごとに見出しを付けた結果リストと件数を取得する
	 * @param db DB
	 * @param keywordForSearch 検索キーワードリスト
	 * @return 件数と結果リスト
	 */
	private static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(SQLiteDatabase db, String[] keywordForSearch) throws SQLiteException{
		if (keywordForSearch==null || keywordForSearch.length == 0){
			throw new SQLiteException("TrnChosha searchByKey() No Keywords");
		}
		
		HashMap<String, HashMap<String, List<KeySearchListItemDto>>> keySearchListItemDtoMap = new HashMap<String, HashMap<String, List<KeySearchListItemDto>>>();
		String whereText = "";
		List<String> whereArgs = new ArrayList<String>();
		// Every keyword adds one AND group, so a row must match all keywords. Each group tests the
		// name and the furigana with half-width spaces removed, hence two identical args per
		// keyword; for {"ta","ka"} the args are "%ta%","%ta%","%ka%","%ka%".
		for(String keyword : keywordForSearch ){
			whereText += " AND (REPLACE(sikai_name, ' ', '') LIKE ?" +
					" OR REPLACE(furigana, ' ', '') LIKE ?)";
			whereArgs.add("%" + keyword + "%");
			whereArgs.add("%" + keyword + "%");
		}
		
		// 司会者と著者の氏名を検索
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT ");
		sql.append("sikai_name")
		.append(", ").append("furigana")
		.append(", ").append("name_index");
		// Author chosha_name is aliased to sikai_name so the UNION lines up with trn_sikai. UNION
		// and DISTINCT collapse identical (name, furigana, name_index) triples, and WHERE 1 lets
		// every keyword clause start with AND.
		sql.append(" FROM (SELECT sikai_name, furigana, name_index FROM ").append("trn_sikai")
		.append(" UNION SELECT " + CHOSHA_NAME + " AS sikai_name, furigana, name_index FROM ").append(TABLE_TRN_CHOSHA)
		.append(")");
		sql.append(" WHERE 1").append(whereText);
		sql.append(" ORDER BY ").append("furigana");
		
		int searchCountResult = 0;
		List<KeySearchListItemDto> list = new ArrayList<KeySearchListItemDto>();
		Cursor cursor = null;		
		try {			
			cursor = db.rawQuery(sql.toString(), whereArgs.toArray(new String[0]));
			
			while (cursor.moveToNext()){
				// Column 0 is the name, 1 the furigana and 2 the raw name index, which
				// Common.convertKana maps to the outer grouping key.
				String furigana = cursor.getString(1); 
				String nameIndex = Common.convertKana(cursor.getString(2));
				
				// 'あ' 系のカナでmapの親(子のmap)を取得
				HashMap<String, List<KeySearchListItemDto>> map2 = keySearchListItemDtoMap.get(nameIndex);
				List<KeySearchListItemDto> list2;
				if (map2 != null){
					list2 = map2.get(furigana);
					if (list2 != null){
						list2.add(new KeySearchListItemDto(true, cursor.getString(0), cursor.getString(0), null, null));
						map2.put(cursor.getString(1), list2);
						keySearchListItemDtoMap.put(nameIndex, map2);
					} else {
						list2 = new ArrayList<KeySearchListItemDto>();
						list2.add(new KeySearchListItemDto(true, cursor.getString(0), cursor.getString(0), null, null));
						map2.put(cursor.getString(1), list2);
						keySearchListItemDtoMap.put(nameIndex, map2);
					}
				} else {
					// なければ子のmapを作成
					map2 = new HashMap<String, List<KeySearchListItemDto>>();
					list2 = new ArrayList<KeySearchListItemDto>();
					list2.add(new KeySearchListItemDto(true, cursor.getString(0), cursor.getString(0), null, null));
					map2.put(cursor.getString(1), list2);
					keySearchListItemDtoMap.put(nameIndex, map2);
				}
				
			}
			
			// SETからKeyを取得し、昇順で並び替える
			Object[] objects1 = keySearchListItemDtoMap.keySet().toArray();
			Arrays.sort(objects1);
			List<String> cList = new ArrayList<String>();
			for (Object object1 : objects1){
				HashMap<String, List<KeySearchListItemDto>> map3 = keySearchListItemDtoMap.get(object1);
				Object[] objects2 = map3.keySet().toArray();
				Arrays.sort(objects2);
				for (int i=0; i<objects2.length; i++){
					// A header DTO holding the index key goes in before each group's first item,
					// and cList is reset so duplicate suppression works per group. An item whose
					// getTitle() already appeared in the same group is skipped and not counted,
					// but the same title under a different index is listed again.
					if (i==0){
						// 索引の見出し項目を加える
						list.add(new KeySearchListItemDto(false, object1.toString(), null, null, null));		
						cList = new ArrayList<String>();
					}
					List<KeySearchListItemDto> keySearchListItemDtoList = map3.get(objects2[i]);
					for (KeySearchListItemDto keySearchListItemDto : keySearchListItemDtoList){
						if (!cList.contains(keySearchListItemDto.getTitle())){
							list.add(keySearchListItemDto);
							// The count covers items only, never headers.
							searchCountResult++;
							cList.add(keySearchListItemDto.getTitle());
						}						
					}
				}
			}
			
		} finally {
			// There is no catch here, so query errors propagate to the caller after the cursor is
			// closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return Tuple2.of(searchCountResult, list);
	}
	
	
	/**
	 * 演題の著者の職名リストをmst_postの表示順で取得する
	 * @param db DB
	 * @param fkTrnEndai FK
	 * @return 職名のリスト　or null
	 */
	public static List<String> getPostListOrderByMstPost(SQLiteDatabase db, String fkTrnEndai) {
		
		Cursor cursor = null;		
		try {
			List<String> list = new ArrayList<String>();
			
			// mst_postの表示順が未設定の職名を末尾に並べるためのCase句
			final String DISPLAY_ORDER_CASE_1 = "CASE WHEN";
			final String DISPLAY_ORDER_CASE_2 = " OR mp.display_order"
					+ " IS NULL THEN 9999"
					+ " ELSE mp.display_order"
					+ " END AS display_order2";
			
			// DISTINCT removes repeated posts across authors of the same endai. Empty posts are
			// excluded, and the same display_order/kyodo_clear filter as the other readers
			// applies.
			cursor = db.rawQuery("SELECT DISTINCT tc.post" 
			+ ", " + DISPLAY_ORDER_CASE_1
					+ " mp.display_order=''"
					+ DISPLAY_ORDER_CASE_2							
					+ " FROM trn_chosha AS tc"
					+ " INNER JOIN trn_endai"
					+ " ON fk_trn_endai=pk_trn_endai"
					+ " LEFT OUTER JOIN mst_post AS mp"
					+ " ON tc.post=mp.post"
			+ " WHERE fk_trn_endai=?" 
			+ " AND tc.post!=''"
			+ " AND (tc.display_order=1"
			+ " OR kyodo_clear=1"
			+ ")"
			+ " ORDER BY display_order2, tc.post"
					, new String[] { fkTrnEndai });
			
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			
			return list;
			
		} catch (Exception e) {
			return null;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}	
}
