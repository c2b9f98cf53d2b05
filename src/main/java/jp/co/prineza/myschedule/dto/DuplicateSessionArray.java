/*
 * Sparse array of strings keyed by the constants 1 to 5 below; the id values are stored as text,
 * just like the times.
 */
package jp.co.prineza.myschedule.dto;

import androidx.collection.SparseArrayCompat;

public class DuplicateSessionArray extends SparseArrayCompat<String>{
	// ex.{開催日ID, 会場ID, 開始時刻, 終了時刻, 重複セッション番号ID}
	public static int FK_MST_NITTEI_I = 1;
	public static int FK_MST_KAIJO_I = 2;
	public static int START_TIME_S = 3;
	public static int END_TIME_S = 4;
	public static int PK_MST_DUPLICATE_SESSION_I = 5;
}
