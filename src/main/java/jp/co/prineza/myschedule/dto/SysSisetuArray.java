package jp.co.prineza.myschedule.dto;

import androidx.collection.SparseArrayCompat;

/**
 * SparseArrayCompat of strings keyed by int; it adds three int key constants, 1 to 3, and no
 * methods.
 */
public class SysSisetuArray extends SparseArrayCompat<String>{
	public static final int PK_SYS_SISETU_I = 1;
	public static final int SISETU_NAME_S = 2;
	public static final int FILE_NAME_S = 3;
}
