/*
 * Answers feature questions from stored settings and holds fixed build-time switches. The read
 * methods query SysGakkaiSettei columns, the facility count, the event's language value or
 * SysSettei entries on every call, with no caching. The constants are compile-time flags.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSisetu;

public class Options {
	/**
	 * Being static final, this and the other flags below can change only by rebuilding.
	 */
	public static final boolean IS_DEV = false;                             // 開発環境フラグ

	// 評価
    public static boolean isEvaluate(SQLiteDatabase db) {
        // A feature counts as on only when the stored column equals exactly 1; 0 or any other
        // value reads as off. The other SysGakkaiSettei checks below follow the same rule.
        return 1 == SysGakkaiSettei.getInt(db, SysGakkaiSettei.COL_REVIEW_I);
    }

    // マイアブストラクト
    public static boolean isMyAbstact(Context context) {
        return 1 == SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_MYABSTRACT_I);
    }
    /**
     * Same check as the Context overload, read through an already open database handle.
     */
    public static boolean isMyAbstact(SQLiteDatabase db) {
        return 1 == SysGakkaiSettei.getInt(db, SysGakkaiSettei.COL_MYABSTRACT_I);
    }

    // 出展社
    public static boolean isExhibitor(Context context) {
        return 1 == SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_EXHIBITION_I);
    }

    // エリアガイド
    public static boolean isAreaguide(Context context) {
        // True when at least one facility row exists.
        return TrnSisetu.getCount(context) > 0;
    }

    // イーポスター展開
    public static boolean isEposterExpandable(Context context) {
        return 1 == SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_EPOSTER_LIST_FORMAT_I);
    }

    // イーポスター印刷（縦表示）
    public static boolean isEposterPortrait(Context context) {
        return 1 == SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_EPOSTER_DIRECTION_I);
    }
    public static boolean isEposterPortrait(SQLiteDatabase db) {
        return 1 == SysGakkaiSettei.getInt(db, SysGakkaiSettei.COL_EPOSTER_DIRECTION_I);
    }
    
    // 設定メニューで言語切替を行う
    public static boolean isChangeLanguage(Context context) {
        // With no event code the switch is off and TrnEvent is not queried.
        final String evCd = EventUtils.getEventCode(context);
        if(StringUtils.isEmpty(evCd)) {
            return false;
        }

        final String langStr = TrnEvent.getLanguage(context, evCd);
        // True only when the stored language value holds a comma: for example "ja,en" gives true
        // and "ja" gives false; null or empty gives false.
        return !StringUtils.isEmpty(langStr) && langStr.contains(",");
    }

    // E-ポスター閲覧にパスワードが必要か
    public static boolean isEPosterPassword(Context context) {
        // True whenever the stored value is non-empty; a null or empty value gives false.
        return !StringUtils.isEmpty(SysSettei.getEPosterPassword(context));
    }

    // ダウンロード資料にパスワードが必要か
    public static boolean isDownloadPassword(Context context) {
        return !StringUtils.isEmpty(SysSettei.getICTextDlPassword(context));
    }
    // 音声配信にパスワードが必要か
    public static boolean isOnseiPassword(Context context) {
        // Same non-empty rule, applied to SysSettei entry 51; entries 53, 59 and 63 below follow
        // it too.
        return !StringUtils.isEmpty(SysSettei.getSysSettei(context, 51));
    }
    // 有料セミナーにパスワードが必要か
    public static boolean isPaidSeminarPassword(Context context) {
        return !StringUtils.isEmpty(SysSettei.getSysSettei(context, 53));
    }
    // 画面上部の認証登録ダイアログが必要か
    public static boolean isTopAuthPassword(Context context) {
        return !StringUtils.isEmpty(SysSettei.getSysSettei(context, 59));
    }
    // exhibitor common pass
    public static boolean isExhibitorCommonPassword(Context context) {
        return !StringUtils.isEmpty(SysSettei.getSysSettei(context, 63));
    }

    // 開発環境かどうかのフラグ
    public static final boolean IS_ONEPAS_DEV = false;

    // プッシュ通知テストパラメータを有効にするか
    public static final boolean IS_PUSH_TEST = false;

    // ポスターを会場ごとにグループ表示するか
    public static final boolean IS_POSTER_GROUPED_BY_KAIJO = false;

    // フィルターメニューでブックマークを表示するか
    public static final boolean IS_FILTER_MENU_BOOKMARK = true;
    public static final boolean IS_FILTER_MENU_BOOKMARK_EN = true;

    // フィルターメニューで形式ソートを表示するか
    public static final boolean IS_FILTER_MENU_KEISIKI = true;
    public static final boolean IS_FILTER_MENU_KEISIKI_EN = true;

    // 強制的にFCM 通知を有効にする
    public static final boolean IS_FCM = true;
    // 日程表フィルター
    public static final boolean IS_NITTEIHYO_FILTER = true;

    public static final boolean IS_SEND_CLICK_BANNER_LOG_APP_NAME = true;
    public static final boolean IS_ADVERTISEMENT_OPEND_BY_WEBVIEW = false;       // Webviewで開くか
    public static final boolean IS_BANNER_PRODUCT_SERVER = true;        // プロダクトサーバーを参照する

    public static final boolean IS_BANNER_CLICK_SEND = true;            // バナークリックログの取得・送信

    // 同期停止テストフラグ
    public static final boolean IS_STOP_SYNC_TEST = false;
}
