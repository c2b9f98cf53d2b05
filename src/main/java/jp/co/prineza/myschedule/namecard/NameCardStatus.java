/*
 * Tracks the name-card login state for each login type through SysSettei settings. A type counts
 * as logged out when its login ID is empty, and otherwise as agreed only when its agreement flag
 * setting equals 1. login fills every empty login-type ID with the same ID and then sets the
 * agreement flag for the requested type. logoutAll clears the login IDs and all agreement flags
 * together, and logout does the same for any supported type. writeAgreement and isAgreement pick
 * each type's flag key with matching switches, so the two must be changed together.
 */
package jp.co.prineza.myschedule.namecard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 名刺交換ログインの機種依存ロジック
 * ※ログイン状況を表すログインIDやボタン押下同意のフラグをここに集約している。
 */
public class NameCardStatus {

	/** ログアウト状態 */
	public static final int LOGOUT = 1;
	/** ログイン・同意なし状態 */
	public static final int LOGIN_NO_AGREEMENT = 2;
	/** ログイン・同意あり状態 */
	public static final int LOGIN_AGREEMENT = 3;
	/** 定義エラー */
	public static final int TYPE_UNDEFINED = -1;
	/** ランチョンセミナー */
	public static final int TYPE_LUNCHEON = 1;
	/** 電子ポスター */
	public static final int TYPE_E_POSTER = 2;
	/** ＩＣドキュメントダウンロード */
	public static final int TYPE_IC_TEXTDL = 3;
	/** 書面会場 */
	public static final int TYPE_INSTRUCTION = 4;
	/** セミナー */
	public static final int TYPE_SEMINAR = 5;
	/** 音声配信 */
	public static final int TYPE_ONSEI_HAISIN = 6;
	/** 有料セミナー */
	public static final int TYPE_PAID_SEMINAR = 7;
	/** TOP権限 */
	public static final int TYPE_TOP_AUTH = 8;
	/** 出展者 */
	public static final int TYPE_EXHIBITOR = 9;

	/**
	 * 指定の名刺交換ログイン種別のログイン状態を取得します。
	 * @param context
	 * @param type 名刺交換ログイン種別
	 * @return ログイン状態（LOGOUT, LOGIN_NO_AGREEMENT, LOGIN_AGREEMENT）
	 */
	public static int getStatus(Context context, int type) {
		// For an unsupported type such as 0, getLoginId returns "" and the result is LOGOUT. For
		// TYPE_SEMINAR, the luncheon login ID is read; if it is non-empty and setting 43 equals 1,
		// the result is LOGIN_AGREEMENT.
		if (StringUtils.isEmpty(getLoginId(context, type))) {
			return LOGOUT;
		} else {
			if (isAgreement(context, type)) {
				return LOGIN_AGREEMENT;
			} else {
				return LOGIN_NO_AGREEMENT;
			}
		}
	}

	/**
	 * 指定の名刺交換ログイン種別のログインを改めて行う。
	 * （関連するタイプに対しても、未ログインなら同時にログインする。）
	 * @param context
	 * @param type 名刺交換ログイン種別
	 * @param loginId ログインIDを指定
	 */
	public static void login(Context context, int type, String loginId) {
		// An unsupported type or an empty ID returns without touching any setting.
		if (!isSupportType(type) || StringUtils.isEmpty(loginId)) {
			return;
		}

		{
			MySQLiteOpenHelper mysqLiteOpenHelper = new MySQLiteOpenHelper(context);
			SQLiteDatabase database = null;
			try {
				database = mysqLiteOpenHelper.getWritableDatabase();
				// Only settings that are still empty are filled, so an ID already stored for
				// another type is kept rather than overwritten.
				for (int i : SysSettei.colLoginTypes) {
					if (StringUtils.isEmpty(SysSettei.getSysSettei(database, i))) {
						// 依存関係にある未ログインの項目は同時にログイン。
						SysSettei.setSysSettei(database, i, loginId);						
					}
				}
				// The agreement flag is set only for the requested type, even when several IDs
				// were filled in the loop.
				writeAgreement(context, type, true);
			} finally {
				if (database != null) {
					mysqLiteOpenHelper.close();	
				}
			}				
		}
	}

	/**
	 * 指定の名刺交換ログイン種別のログアウトを行う。（関連するタイプも含め、全てログアウトする。）
	 * @param context
	 * @param type 名刺交換ログイン種別
	 */
	public static void logout(Context context, int type) {
		// The type is only validated here; every supported type logs out all types.
		if (!isSupportType(type)) {
			return;
		}

		// 依存関係のある設定は同時に処理
		logoutAll(context);
	}

	/**
	 * ログアウトを行う。（全てのログインを解除する。）
	 * @param context
	 */
	public static void logoutAll(Context context) {
		// Login IDs are cleared first and the agreement flags last.
		SysSettei.clearLuncheonLoginId(context);
		SysSettei.clearEPosterLoginId(context);
		SysSettei.clearIcTextdlLoginId(context);
		SysSettei.clearOnseiHaisinLoginId(context);
		SysSettei.clearPaidSeminarLoginId(context);
		// TOP権限・出展者のログインID
		SysSettei.setSysSettei(context, 61, "");
		SysSettei.setSysSettei(context, 65, "");
		clearAllAgreement(context);
	}

	/**
	 * ログイン・同意なし状態からログイン・同意あり状態へ遷移させます。
	 * すでに、ログイン・同意あり状態の場合には、何もしません。
	 * @param context
	 * @param type 名刺交換ログイン種別
	 */
	public static void setAgreementOn(Context context, int type) {
		if (!isSupportType(type)) {
			return;
		}
		// A logged-out type is left as it is, so agreement can only be added on top of an existing
		// login.
		if (getStatus(context, type) == LOGIN_NO_AGREEMENT) {
			writeAgreement(context, type, true);
		}
	}

	/**
	 * PW入力スキップを考慮した、IdとWeb初回入力チェック結果を返します。
	 * @return PW入力スキップが許可されていれば、そのチェック結果を返します。（PW入力スキップ有効 && PW未通過 && パスワード設定なし） 
	 */
	public static boolean isShorokuPWSkipAndWebId(Context context, int type) {
		boolean result = false;
		boolean isPasswordPassed;		// PW同意済み
		boolean isDownloadPassword;		// PW設定-ダウンロードパスワード
		// Every type other than TYPE_E_POSTER, including unsupported ones, is checked against the
		// IC text download password state.
		if (type == TYPE_E_POSTER) {
			isPasswordPassed = SysSettei.isEPosterPasswordPassed(context);
			isDownloadPassword = Options.isEPosterPassword(context);
		} else {
			isPasswordPassed = SysSettei.isICTextDlPasswordPassed(context);
			isDownloadPassword = Options.isDownloadPassword(context);
		}
		// Without the skip_password flag the result stays false whatever the password state is.
		if (SysGakkaiSettei.flagsContains(context, "skip_password")) {
			result = !isPasswordPassed && !isDownloadPassword;
		}
		return result;
	}

	/**
	 * 指定の名刺交換ログイン種別の同意状態を変更する。
	 * @param context
	 * @param type 名刺交換ログイン種別
	 * @param flag
	 */
	private static void writeAgreement(Context context, int type, boolean flag) {
		// A false flag clears every type's agreement, not just the given type's.
		if (flag) {
			int updateTo = 1;
			int whereType = -1;
			// 種別ごとの同意フラグの設定項目
			switch (type) {
			case TYPE_E_POSTER:
				whereType = 38;
				break;
			case TYPE_IC_TEXTDL:
				whereType = 39;
				break;
			case TYPE_INSTRUCTION:
				whereType = 41;
				break;
			case TYPE_SEMINAR:
				whereType = 43;
				break;
			case TYPE_ONSEI_HAISIN:
				whereType = 50;
				break;
			case TYPE_PAID_SEMINAR:
				whereType = 56;
				break;
			case TYPE_TOP_AUTH:
				whereType = 62;
				break;
			case TYPE_EXHIBITOR:
				whereType = 66;
				break;
			// Unsupported types fall into the default and write key 37, the same key as the
			// luncheon type.
			case TYPE_LUNCHEON:
				//fall-through
			default:
				whereType = 37;
				break;
			}
			// The flag is stored as 1, the value isAgreement treats as agreed.
			SysSettei.setSysSettei(context, whereType, updateTo);
		} else {
			// Reached only with flag false; login always passes true.
			clearAllAgreement(context);
		}
	}

	/**
	 * 同意フラグをクリアします。
	 * @param context
	 */
	private static void clearAllAgreement(Context context) {
		clearLuncheonAgreement(context);
		// Together with keys 37, 41 and 43 cleared above, this covers all nine keys writeAgreement
		// can set.
		SysSettei.setSysSettei(context, 38, 0);
		SysSettei.setSysSettei(context, 39, 0);
		SysSettei.setSysSettei(context, 50, 0);
		SysSettei.setSysSettei(context, 56, 0);
		SysSettei.setSysSettei(context, 62, 0);
		SysSettei.setSysSettei(context, 66, 0);
	}

	/**
	 * ランチョンセミナーの同意フラグをクリアします。
	 * @param context
	 */
	private static void clearLuncheonAgreement(Context context) {
		// ランチョン・書面会場・セミナーの同意フラグ
		final int[] needsClearLuncheonTypes = new int[] {
				37,
				41,
				43,
		};
		// The instruction and seminar types share the luncheon login ID in getLoginId, so their
		// flags are cleared along with the luncheon flag.
		for (int type : needsClearLuncheonTypes) {
			SysSettei.setSysSettei(context, type, 0);
		}
	}

	/**
	 * 現在のログイン状態（同意済みか否か）を返します。
	 * @param context
	 * @param type 名刺交換ログイン種別
	 * @return flag
	 */
	private static boolean isAgreement(Context context, int type) {
		int loginStatusType;
		switch (type) {
		case TYPE_E_POSTER:
			loginStatusType = 38;
			break;
		case TYPE_IC_TEXTDL:
			loginStatusType = 39;
			break;
		case TYPE_INSTRUCTION:
			loginStatusType = 41;
			break;
		case TYPE_SEMINAR:
			loginStatusType = 43;
			break;
		case TYPE_ONSEI_HAISIN:
			loginStatusType = 50;
			break;
		case TYPE_PAID_SEMINAR:
			loginStatusType = 56;
			break;
		case TYPE_TOP_AUTH:
			loginStatusType = 62;
			break;
		case TYPE_EXHIBITOR:
			loginStatusType = 66;
			break;
		case TYPE_LUNCHEON:
			//fall-through
		default:
			loginStatusType = 37;
			break;
		}
		// Any stored value other than 1, including 0, counts as not agreed.
		int value = SysSettei.getIntSysSettei(context, loginStatusType);
		return value == 1;
	}

	/**
	 * ログインIDを取得する。
	 * @param context
	 * @param type 名刺交換ログイン種別
	 * @return ログインID（未対応の種別の場合は空文字）
	 */
	public static String getLoginId(Context context, int type) {
		String loginId;
		switch (type) {
		case TYPE_E_POSTER:
			loginId = SysSettei.getEPosterLoginId(context);
			break;
		case TYPE_IC_TEXTDL:
			loginId = SysSettei.getICTextDlLoginId(context);
			break;
		// TYPE_INSTRUCTION and TYPE_SEMINAR have no ID of their own and report the luncheon login
		// ID.
		case TYPE_INSTRUCTION:
			//fall-through
		case TYPE_SEMINAR:
			//fall-through
		case TYPE_LUNCHEON:
			loginId = SysSettei.getLuncheonLoginId(context);
			break;
		case TYPE_ONSEI_HAISIN:
			loginId = SysSettei.getOnseiHaisinLoginId(context);
			break;
		case TYPE_PAID_SEMINAR:
			loginId = SysSettei.getSysSettei(context, 55);
			break;
		case TYPE_TOP_AUTH:
			loginId = SysSettei.getSysSettei(context, 61);
			break;
		case TYPE_EXHIBITOR:
			loginId = SysSettei.getSysSettei(context, 65);
			break;
		// Returning "" makes getStatus report LOGOUT for any type outside the switch.
		default:
			loginId = "";
			break;
		}
		return loginId;
	}

	/**
	 * 引数で指定されたタイプが対応しているタイプか否かを判定する。
	 * @param type
	 * @return 指定されたタイプが対応しているタイプの場合は、true を返す。
	 */
	private static boolean isSupportType(int type) {
		// Accepts 1 through 9 inclusive, so TYPE_UNDEFINED (-1) is rejected.
		return TYPE_LUNCHEON <= type && type <= TYPE_EXHIBITOR;
	}

}
