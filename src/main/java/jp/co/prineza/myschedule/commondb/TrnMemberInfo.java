/*
 * Keeps one logged-in member profile in trn_member_info as a single row whose primary key is
 * always "1". setMemberInfo writes it with insert-or-replace, so each save overwrites the previous
 * row. getMemberInfo reads it back, and hasMemberInfo and getMemberNo build on that read. Each
 * method opens its own database through CommonDBHelper and closes it in finally, so no connection
 * is held between calls. Failures are swallowed and turned into -1, null or 0.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.dto.MemberInfoDto;

/**
 * ログインユーザー情報を保存するテーブル
 * 
 */
public class TrnMemberInfo {
	
	/**
	 * 定数定義
	 */
	public static String TABLE_TRN_MEMBER_INFO = "trn_member_info";				//テーブル名
	/**
	 * Every save writes the value "1" here, which makes the CONFLICT_REPLACE insert overwrite the
	 * existing row instead of adding a second one.
	 */
	public static String PK_TRN_MEMBER_INFO_I = "pk_trn_member_info";			//ユーザー情報主キー(データは1つだけのため「１」のみ)
	public static String LAST_MODIFIED_S = "last_modified";						//最後に更新された日時
	public static String USERID_S = "userid";									//ユーザーID
	public static String MEMBER_NO_S = "member_no";								//会員番号
	public static String NAME_S = "name";										//名前
	public static String FURIGANA_S = "furigana";								//フリガナ
	public static String SHOZOKU_S = "shozoku";									//所属
	public static String PHOTO_URL_S = "photo_url";								//プロフィール画像URL
	
	/** 
	 * 機能　　：トランザクションに指定したMemberInfoDto値をセットするメソッド
	 *        （内部でinsert or replaceを行う）
	 * 引数　　：(Context context, MemberInfoDto memberInfoDto)
	 * 戻り値　：long (失敗時は「-1」が戻る）
	 */	
	public static long setMemberInfo(Context context, MemberInfoDto memberInfoDto) {

		// ContextまたはDTOが渡されていない場合は処理しない。
		if (context == null || memberInfoDto == null) {
			return -1;
		}
	
		long id = 0;
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase cdb = null;
		try {
			cdb = helper.getWritableDB();

			ContentValues val = new ContentValues();
			val.put(PK_TRN_MEMBER_INFO_I, "1");							//主キーは「1」で固定
			val.put(LAST_MODIFIED_S, memberInfoDto.mLastModified);
			val.put(USERID_S, memberInfoDto.mUserid);
			val.put(MEMBER_NO_S, memberInfoDto.mMemberno);
			val.put(FURIGANA_S, memberInfoDto.mFurigana);
			val.put(SHOZOKU_S, memberInfoDto.mShozoku);
			val.put(NAME_S, memberInfoDto.mName);
			val.put(PHOTO_URL_S, memberInfoDto.mPhotoUrl);
			// With CONFLICT_REPLACE the existing key-1 row is deleted and re-inserted, so every
			// column must be put above or it would be reset. The call returns the new row id, or
			// -1 on error.
			id = cdb.insertWithOnConflict(TABLE_TRN_MEMBER_INFO, null, val, SQLiteDatabase.CONFLICT_REPLACE);
			
		} catch(Exception e) {
			id = -1;
		} finally {
			if (cdb != null) {
				helper.closeDB();
			}
		}
		return id;					//失敗時は「-1」が戻る

	}
	
	
	/**
	 * 保存されているユーザー情報を取得する（無い場合・失敗時はnull）
	 */
	public static MemberInfoDto getMemberInfo(Context context) {

		// 渡されたコンテキストがnullの場合は処理はしない
		if (context == null) {
			return null;
		}

		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase cdb = null;
		Cursor cursor = null;
		try {
			cdb = helper.getReadableDB();
			cursor = cdb.rawQuery(
					"SELECT last_modified,userid,member_no,name,furigana,shozoku,photo_url FROM trn_member_info", null);
			// Only the first row is read. The constructor arguments follow the SELECT order, with
			// name before furigana, so the column list and the constructor must be changed
			// together.
			if (cursor.moveToFirst() == true) {
				return new MemberInfoDto(cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6));
			} 
			// An empty table gives null, the same value as a failure, so callers cannot tell the
			// two apart.
			return null;
		} catch (Exception e) {
			// 取得失敗時はnullを返す
		} finally {
			// The DTO already holds Strings copied from the cursor, so closing the cursor here,
			// even after the return in try, does not affect the returned value.
			if (cursor != null) {
				cursor.close();
			}
			if (cdb != null) {
				helper.closeDB();
			}
		}
		// This line is reached only after an exception in the try block.
		return null;
	}

	public static boolean hasMemberInfo(Context context) {
		// The full row is read just to test whether it exists, and a read failure counts as no
		// member info.
		if (getMemberInfo(context) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @param Context context
	 *            コンテキスト
	 * @return int 削除された件数
	 */
	public static int delete(Context context) {
		// Contextが渡されていない場合は処理しない。
		if (context == null) {
			return 0;
		}

		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase sdb = null;
		try {
			sdb = helper.getWritableDB();
			// Only the key-1 row is targeted, so the count is normally 0 or 1.
			return sdb.delete(TABLE_TRN_MEMBER_INFO, PK_TRN_MEMBER_INFO_I + "=?", new String[] {"1"});
		} catch (Exception e) {
			// 削除失敗時は0件とする。
		} finally {
			if (sdb != null) {
				helper.closeDB();
			}
		}
		return 0;
	}
	
	
	/**
	 * 会員番号を取得する（ユーザー情報が無い場合は空文字）
	 */
	public static String getMemberNo(Context context) {
		// The empty string applies only when no row exists. A stored NULL member_no comes back as
		// null.
		String strMemberno = "";
		MemberInfoDto memberInfoDto = getMemberInfo(context);
		if(memberInfoDto != null) {
			strMemberno = memberInfoDto.mMemberno;
		}
		return strMemberno;
	}
}
