/*
 * Static helpers used across the schedule app. They show dialogs, size icons from the font-size
 * setting, clean, escape and join strings, map kana to row initials, check time windows, and read
 * speaker and schedule rows from a caller-supplied SQLite database. They also check connectivity
 * and location, decode bitmaps, and build URLs for PDF, text download and a streaming host. No
 * method keeps state between calls except through SharedPreferences flags and the system-settings
 * table, which holds the generated UUID. Several helpers chain, such as doTel through getTelNo and
 * setRelatedWebSites through replaceSB.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.QandAUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * アプリのほとんどの箇所から
 * 呼び出されるメソッドを定義する。アプリ全体で使用されるパブリック定数も定義している。
 * 
 */
public class Common extends FragmentActivity {
    /** 検索画面 */
    public static SearchActivity searchActivity_;

    /** パターンマッチにこの形式を指定するとYYYY/MM/DD HH:MM形式とみなす */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    /** 無題 */
    public static final String NO_TITLE = "";

    /** 全角の括弧 */
    private static final char RIGHT_PARENTHESIS = '）';
    /**
     * Both are full-width parentheses; addBothParenthesis places LEFT before and RIGHT after the
     * text, so "abc" becomes "（abc）".
     */
    private static final char LEFT_PARENTHESIS = '（';

    /** MD5を使う場合のアルゴリズム名称 */
    public static final String MD5 = "MD5";

    /** SHA-256を使う場合のアルゴリズム名称 */
    public static final String SHA256 = "SHA-256";

    /**
     * 乱数を発生させる
     * <p>
     * min～maxの間で乱数を発生させる この関数はmin,maxに負の値をう受け付けない
     * </p>
     *
     * @param min
     *        乱数の最小値
     * @param max
     *        乱数の最大値
     * @return 1つの乱数値
     */
    public static int getRandom(int min, int max) {
        // Both bounds are inclusive: nextInt(max - min + 1) yields 0..max-min, and min is then
        // added; min 3 and max 5 give nextInt(3), which is 0..2 shifted to 3..5. If max is below
        // min the bound is zero or negative and nextInt throws IllegalArgumentException. A new
        // Random is created on each call.
        if (min < 0) {
            throw new IllegalArgumentException("min < 0: " + min);
        }
        if (max < 1) {
            throw new IllegalArgumentException("max < 1: " + max);
        }

        return (new Random()).nextInt(max - min + 1) + min;
    }

    /**
     * ダイアログ表示
     * <p>
     * ダイアログを表示し、 押されたらsetResult(RESULT_OK)する
     * </p>
     *
     * @param activity
     *        ダイアログを表示する画面のActivity
     * @param title
     *        ダイアログのタイトル文字列
     * @param message
     *        ダイアログ内に表示する文字列
     */
    public static void showDialog(final Activity activity, String title,
            String message) {
        // RESULT_OK is the Activity constant inherited through FragmentActivity. The OK handler
        // only sets the result on the given activity and does not close it.
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(activity);

        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK",
                (dialog, which) -> activity.setResult(RESULT_OK));
        ad.create();
        ad.show();
    }

    /**
     * ダイアログ表示(2)
     * <p>
     * ダイアログを表示し、 押されたら画面を閉じる.
     * </p>
     *
     * @param activity
     *        ダイアログを表示する画面のActivity
     * @param title
     *        ダイアログのタイトル文字列
     * @param message
     *        ダイアログ内に表示する文字列
     */
    public static void showDialogAndFinish(final Activity activity,
            String title, String message) {
        // Unlike showDialog, pressing OK calls finish() on the given activity, so the screen
        // closes once the dialog is acknowledged; no result code is set.
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(activity);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", (dialog, which) -> activity.finish());
        ad.create();
        ad.show();
    }

    /**
     * ConstraintLayout用のImageViewアイコンの大きさを フォント文字サイズ設定に合わせて設定する。
     * <p>
     * デフォルトの12ptフォントを基準として拡大縮小する。
     * </p>
     *
     * @param context
     *        各ActivityのContext
     * @param view
     *        アイコンのView
     */
    public static void adjustIconConstraintLayout(Context context, View view) {
        try {
            // The view's current params must be ConstraintLayout.LayoutParams. Any other type
            // throws ClassCastException, which is caught, so the call then leaves the view
            // unchanged. The existing params object is edited in place.
            ConstraintLayout.LayoutParams rlp = (ConstraintLayout.LayoutParams) view
                    .getLayoutParams();

            float density = context.getResources().getDisplayMetrics().density;

            // フォントサイズ設定を取得し、アイコンイメージに反映する。
            rlp.width = (int) (((MyFontSize.getFontSize(context)) * density)
                    + 0.5f);
            rlp.height = (int) (((MyFontSize.getFontSize(context)) * density)
                    + 0.5f);

            // Worked example with font size 16 and density 2.0: width and height are 16*2+0.5,
            // giving 32 px; topMargin is ((16-12)/2+1)*2+0.5, giving 6 px; rightMargin is
            // (16-12+1)*2+5, giving 15 px. The font size is an int, so (size-12)/2 is integer
            // division and size 13 gives the same topMargin as size 12.
            rlp.topMargin = (int)(((((MyFontSize.getFontSize(context)-12)/2)+1) * density)+0.5f);
            // The right margin adds a fixed 5 pixels after scaling instead of the 0.5 rounding
            // term, so at font size 12 and density 1.0 it is 1+5 = 6 px.
            rlp.rightMargin = (int)((MyFontSize.getFontSize(context)-12+1) * density + 5f);
        } catch (ClassCastException e) {
        }
    }

    /**
     * 画面上部のアイコンイメージのImageViewの大きさを フォント文字サイズ設定に合わせて設定する。
     * <p>
     * デフォルトの12ptフォントを基準として拡大縮小する。
     * </p>
     *
     * @param context
     *        各ActivityのContext
     * @param view
     *        アイコンのImageView
     */
    public static void adjustIcon(Context context, ImageView view) {
        // Fresh LinearLayout params are built, so any earlier margins or gravity on the view are
        // replaced, and the view's parent must be a LinearLayout for them to apply. Sizes follow
        // the same formulas as adjustIconConstraintLayout.
        float density = context.getResources().getDisplayMetrics().density;

        // フォントサイズ設定を取得し、アイコンイメージに反映する。
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                (int) (((MyFontSize.getFontSize(context)) * density) + 0.5f),
                (int) (((MyFontSize.getFontSize(context)) * density) + 0.5f));

        dlp.topMargin = (int)(((((MyFontSize.getFontSize(context)-12)/2)+1) * density)+0.5f);
        dlp.rightMargin = (int)((MyFontSize.getFontSize(context)-12+1) * density + 5f);

        view.setLayoutParams(dlp);
    }

    /**
     * 画面上部のしおりアイコンのImageViewの大きさを
     * フォント文字サイズ設定に合わせて設定する。
     *
     * @param context
     *        各ActivityのContext
     * @param activity
     *        Activity
     * @param view
     *        しおりのImageView
     */
    public static void adjustBookMarkIcon(Context context, Activity activity,
            ImageView view) {
        // しおりアイコンの大きさと余白を設定する。
        int minWidth = 25; // 画像の横幅(dp)
        int rightPadding = 10; // 画像の右側の余白(dp)
        int fontSize = MyFontSize.getFontSize(context);
        int topPadding = -1; // 画面上部のアイコンと下線の距離
        // The top margin is negative, which pulls the bookmark icon upward. Example with font size
        // 12 and density 2.0: scale(activity, 12/2-4 = 2) is 4, adding 12-13 gives 3, so topMargin
        // is -3 px. The fontSize - 13 term is added in raw pixels, not scaled by density.
        topPadding = topPadding * (scale(activity, fontSize / 2 - 4) + fontSize - 13);
        // Width is 25 dp (50 px at density 2.0) and height matches the parent; the 10 dp right
        // margin becomes 20 px at the same density.
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                scale(activity, minWidth), LinearLayout.LayoutParams.MATCH_PARENT);
        dlp.rightMargin = scale(activity, rightPadding);
        dlp.topMargin = topPadding;
        dlp.gravity = Gravity.TOP;

        view.setLayoutParams(dlp);
    }

    /**
     * htmlタグと改行コードを排除して、プレーンテキストを得る
     *
     * @param content
     *        元となるデータ
     * @return htmlタグと改行コードを排除したテキスト
     */
    public static String toPlainText(String content) {
        // タグ及び改行コードを除去
        content = content.replaceAll("&.*?;", "□");
        // Order matters: entities become □ first, and then <br> in either case becomes a newline
        // before the generic tag strip on the next line can delete it. Example:
        // "a&amp;b<br><i>c</i>" becomes "a□b\nc". A self-closing "<br/>" does not match this
        // pattern and is removed by the next line without leaving a newline.
        content = content.replaceAll("<(b|B)(r|R)>", "\n");
        // The lazy .*? stops at the first '>', so each tag is removed separately and the text
        // between tags is kept; a '<' followed by a digit or a space is not treated as a tag.
        content = content.replaceAll("<[a-zA-Z/].*?>", "");

        return content;
    }

    /**
     * Returns the text of capturing group 1 from the first match, so the pattern must contain at
     * least one group; otherwise group(1) throws IndexOutOfBoundsException. Null is returned when
     * nothing matches, and null arguments are not checked. The pattern is compiled on every call.
     */
    public static String extractMatchString(String pattern,
            String targetLine) {

        // 正規表現のパターンを指定して、targetLineからpatternのデータを抽出する。
        final Pattern PATTERN = Pattern.compile(pattern);

        Matcher matcher = PATTERN.matcher(targetLine);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }

    /**
     * 正規表現のマッチした文字列のうち、<br>
     * 最初のマッチした文字列を返す
     *
     * @param pattern
     *        正規表現のパターン
     * @param targetLine
     *        抽出対象のデータ
     * @return マッチした文字列。ない場合nullを返す。
     */
    public static String extract1stMatchString(String pattern,
            String targetLine) {
        // Unlike extractMatchString, this returns the whole first match (group 0) and returns null
        // early for an empty pattern or target. For example, pattern "[0-9]+" on "ab12c34" gives
        // "12".
        if (StringUtils.isEmpty(pattern) || StringUtils.isEmpty(targetLine)) {
            return null;
        }

        // 正規表現のパターンを指定して、targetLineからpatternのデータを抽出する。
        final Pattern PATTERN = Pattern.compile(pattern);

        Matcher matcher = PATTERN.matcher(targetLine);
        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    /**
     * yyyy/M/d H:mm形式の日付文字列をCalendar形式に変換
     *
     * @param dateString
     *        変換対象の日付文字列
     * @return 変換後のCalendar
     */
    public static Calendar stringToCalendar(String dateString) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat fmt = null;
        // Single-letter M, d and H accept one- or two-digit fields, so "1" and "01" both parse for
        // month, day and hour. Parsing uses the default time zone and locale. On a ParseException
        // the stack trace is printed and the calendar keeps the current time, so callers cannot
        // tell failure from success by the return value.
        fmt = new SimpleDateFormat("yyyy/M/d H:mm");

        try {
            cal.setTime(fmt.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    /**
     * 日本の時間帯ＩＤを取得（UTC+9時間固定）
     *
     * @return タイムゾーンＩＤ。見つからない場合、”Asia/Tokyo”を返す。
     */
    public static String getJapanTimeZoneID() {
        // This is 9 hours in milliseconds (32,400,000). getAvailableIDs returns every zone ID with
        // that raw offset. An ID containing "Tokyo" is preferred, then one containing "Japan", and
        // otherwise the fixed "Asia/Tokyo" is returned.
        final int JAPAN_TIME = 60 * 60 * 1000 * 9; // 日本標準時とのズレ時間（＋９時間）

        String[] tz = TimeZone.getAvailableIDs(JAPAN_TIME);
        for (String str : tz) {
            if (str.contains("Tokyo")) {
                return str;
            }
        }

        for (String str : tz) {
            if (str.contains("Japan")) {
                return str;
            }
        }

        return "Asia/Tokyo";
    }

    /**
     * 現在の開催日付から、開催日程IDを取得する。
     *
     * @param db
     *        SQLiteDatabase
     * @return 取得したID。開催日程テーブルにデータがない場合、”1”を取得。
     */
    public static int getNitteiId(SQLiteDatabase db) {
        int nitteiId = 1; // 返り値となる開催日程ID
        Date now = Calendar.getInstance().getTime();
        String sortDay = "";

        // Today is formatted as an eight-digit yyyyMMdd string and compared as text with
        // kaisaibi_sort, so that column must hold the same format. Only the first matching row is
        // used, and with no match the default 1 is returned.
        SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
        sortDay = s1.format(now);

        Cursor crs = db.query("mst_nittei", new String[] { "pk_mst_nittei" }, "kaisaibi_sort=?",
                new String[] { sortDay }, null, null, null);

        if (crs.moveToNext()) {
            nitteiId = crs.getInt(0);
        }
        crs.close();

        return nitteiId;
    }

    /**
     * 【概要】 登壇者の取得
     * <p>
     * </p>
     *
     * @param db
     *        SQLiteDatabase
     * @param sessionId
     *        セッションID
     * @return 登壇者
     */
    public static String getSikaishaList(SQLiteDatabase db, int sessionId) {
        String sikaisha = "";

        // Rows come in display_order. Column 0 is post, column 1 is the speaker name and column 2
        // is the affiliation list.
        Cursor crs = db.rawQuery("SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order",
                new String[] { Integer.toString(sessionId) });

        while (crs.moveToNext()) {
            String sikaiName = toDisplayName(crs.getString(1));
            if (sikaiName == null) {
                sikaiName = "";
            }
            String shozokuPost = crs.getString(2);

            // The post is put before the name with a full-width closing parenthesis only when both
            // name and post are non-empty; otherwise the post is dropped.
            if (sikaiName != null
                    && !sikaiName.equals("")
                    && crs.getString(0) != null
                    && !crs.getString(0).equals("")) {
                sikaiName = crs.getString(0) + "）" + sikaiName;
            }

            // Each entry ends with "、", and the last one is removed after the loop. Example: rows
            // (post P, name N, affiliation S) and (no post, name N2, no affiliation) give
            // "P）N:S、N2". A row with an empty name and affiliation S still adds ":S", and both
            // parts pass through toPlainText.
            if (shozokuPost != null && !shozokuPost.equals("")) {
                sikaisha = sikaisha + String.format("%s%s:%s、", "",
                        toPlainText(toDisplayName(sikaiName)), toPlainText(shozokuPost));
            } else {
                sikaisha = sikaisha + String.format("%s%s、", "",
                        toPlainText(toDisplayName(sikaiName)));
            }
        }

        // 最後の"、"を取る。
        if (sikaisha.length() > 0) {
            sikaisha = sikaisha.substring(0, sikaisha.length() - 1);
        }

        crs.close();

        return sikaisha;
    }

    /**
     * セッションID、所属がセットされているか調べる。
     * 
     * @param db
     *        SQLiteDatabase
     * @param sessionId
     *        セッションID
     * @return true:所属がセットされている。false:所属がセットされていない。
     */
    public static boolean hasShozoku(SQLiteDatabase db, int sessionId) {
        // Returns true as soon as any speaker row for the session has a non-empty shozoku_list,
        // and the cursor is closed on that path as well. It returns false when there are no rows
        // or when every value is null or empty.
        Cursor crs = db.rawQuery("SELECT shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order",
                new String[] { Integer.toString(sessionId) });

        while (crs.moveToNext()) {
            String shozokuStr = crs.getString(0);

            if (shozokuStr != null && !shozokuStr.equals("")) {
                crs.close();
                return true;
            }
        }

        crs.close();

        return false;
    }

    // デバイス座標に変換
    public static int scale(Activity actv, int size) {
        // Converts dp to pixels with +0.5 rounding, so 25 dp at density 1.5 gives 37.5+0.5, which
        // becomes 38. For negative sizes the cast truncates toward zero, so -3 at density 2.0
        // gives -5.5, which becomes -5.
        float density = actv.getResources()
                .getDisplayMetrics().density;
        return (int) ((size * density) + 0.5f);
    }

    /**
     * セッション名＋協賛名を編集して返す。
     * 
     * @param res
     *        リソース
     * @param sessionNm
     *        セッション名
     * @param kyosaiMei
     *        協賛名
     * @return セッション名＋協賛名
     */
    public static String toSessionNameWithKyosai(@SuppressWarnings("unused") Resources res,
            String sessionNm, String kyosaiMei) {
        // The Resources argument is ignored, and the call delegates to the two-argument overload.
        return toSessionNameWithKyosai(sessionNm, kyosaiMei);
    }

    /**
     * セッション名＋協賛名を編集して返す。
     * 
     * @param sessionNm
     *        セッション名
     * @param kyosaiMei
     *        協賛名
     * @return セッション名＋協賛名。協賛名が空の場合、セッション名のみを返す。
     */
    public static String toSessionNameWithKyosai(String sessionNm, String kyosaiMei) {
        String result = sessionNm;

        // Example: session "Keynote" with sponsor "X" gives "Keynote【X】". A null or empty sponsor
        // returns the session name unchanged, even when that name is null.
        if (!StringUtils.isEmpty(kyosaiMei)) {
            result = sessionNm + "【" + kyosaiMei + "】";
        }

        return result;
    }

    /**
     * ショップ名の漢字ふりがな位置に記載されたインデックスより,ふりがなを抽出
     * 
     * @param name
     *        ショップ名及びインデックス
     * @return ふりがな
     */
    public static String getKanaFromName(String name) {

        // 振り仮名なしの場合、""
        int initialPos = name.indexOf("{") + 1;
        // The reading is the text between the first "{" and the first "}", so "本店{ほんてん}" gives
        // "ほんてん". Without "{", indexOf returns -1, initialPos becomes 0 and "" is returned. A "{"
        // that is not followed by a "}" makes substring throw.
        if (initialPos == 0) {
            return "";
        }

        // {以降のひらがな抽出
        return name.substring(initialPos, name.indexOf("}"));
    }

    /**
     * ショップ名の漢字ふりがな位置に記載されたインデックスより、ふりがなの頭文字を抽出して返す
     * 
     * @param name
     *        ショップ名及びインデックス
     * @return ふりがなの頭文字
     */
    public static String getKanaHeadFromName(String name) {

        // 振り仮名なしの場合、""
        int initialPos = name.indexOf("{") + 1;
        // Returns only the character right after the first "{", so "本店{ほんてん}" gives "ほ". A "{" at
        // the very end makes substring throw.
        if (initialPos == 0) {
            return "";
        }

        // 頭文字のみ返却
        return name.substring(initialPos, initialPos + 1);
    }

    /**
     * 文字列を頭文字の表記に変換する<br>
     * （あ行、か行、さ行~の枠での変換）
     * 
     * @param str
     *        変換対象の文字列
     * @return 頭文字。null・空文字・U+3100以降の文字の場合は"－"
     */
    public static String convertKana(String str) {
        // This default is returned for null or empty input and for a first character at U+3100 or
        // above, which covers kanji and the full-width and half-width forms.
        String retStr = "－";
        if (str == null || str.length() == 0) {
            return retStr;
        }

        try {
            char charAt = str.charAt(0);

            // The whole string goes through one replaceFirst per row, but only the first character
            // is returned. Once that character becomes its row head (あ, か and so on), no later row
            // pattern contains the head, so it stays. Examples: "ぎんこう" gives "か", and "いき" gives
            // "あ". Hiragana not listed, such as ゝ, passes through unchanged.
            if ('\u3040' <= charAt && charAt <= 'ゟ') {
                retStr = str
                        // あ行
                        .replaceFirst("ぁ|あ|ぃ|い|ぅ|う|ぇ|え|ぉ|お|ゔ", "あ")
                        // か行
                        .replaceFirst("か|が|き|ぎ|く|ぐ|け|げ|こ|ご", "か")
                        // さ行
                        .replaceFirst("さ|ざ|し|じ|す|ず|せ|ぜ|そ|ぞ", "さ")
                        // た行
                        .replaceFirst("た|だ|ち|ぢ|っ|つ|づ|て|で|と|ど", "た")
                        // な行
                        .replaceFirst("な|に|ぬ|ね|の", "な")
                        // は行
                        .replaceFirst("は|ば|ぱ|ひ|び|ぴ|ふ|ぶ|ぷ|へ|べ|ぺ|ほ|ぼ|ぽ", "は")
                        // ま行
                        .replaceFirst("ま|み|む|め|も", "ま")
                        // や行
                        .replaceFirst("ゃ|や|ゅ|ゆ|ょ|よ", "や")
                        // ら行
                        .replaceFirst("ら|り|る|れ|ろ", "ら")
                        // わ行
                        .replaceFirst("ゎ|わ|ゐ|ゑ|を|ん", "わ");
            } else if ('゠' <= charAt && charAt <= 'ヿ') {
                // Katakana uses the same mapping, with ヵ and ヶ also counted in the カ row. Unlisted
                // marks such as ー are returned as they are.
                retStr = str
                        // あ行
                        .replaceFirst("ァ|ア|ィ|イ|ゥ|ウ|ェ|エ|ォ|オ|ヴ", "ア")
                        // か行
                        .replaceFirst("カ|ガ|キ|ギ|ク|グ|ケ|ゲ|コ|ゴ|ヵ|ヶ", "カ")
                        // さ行
                        .replaceFirst("サ|ザ|シ|ジ|ス|ズ|セ|ゼ|ソ|ゾ", "サ")
                        // た行
                        .replaceFirst("タ|ダ|チ|ヂ|ッ|ツ|ヅ|テ|デ|ト|ド", "タ")
                        // な行
                        .replaceFirst("ナ|ニ|ヌ|ネ|ノ", "ナ")
                        // は行
                        .replaceFirst("ハ|バ|パ|ヒ|ビ|ピ|フ|ブ|プ|ヘ|ベ|ペ|ホ|ボ|ポ", "ハ")
                        // ま行
                        .replaceFirst("マ|ミ|ム|メ|モ", "マ")
                        // や行
                        .replaceFirst("ャ|ヤ|ュ|ユ|ョ|ヨ", "ヤ")
                        // ら行
                        .replaceFirst("ラ|リ|ル|レ|ロ", "ラ")
                        // わ行
                        .replaceFirst("ヮ|ワ|ヰ|ヱ|ヲ|ン", "ワ");
            } else if (charAt >= '\u3100') {
                retStr = "－";
            } else {
                // かな以前の文字はそのまま
                retStr = str;
            }

        } catch (Exception e) {
            // エラー時
        }

        // retStr always has at least one character here, because the input is non-empty and each
        // branch keeps it or sets "－". Only its first UTF-16 unit is returned, so input below
        // U+3040 such as "Abc" gives "A".
        return retStr.substring(0, 1);
    }

    /**
     * 引数の文字列に対して、以下のルールでエスケープする。
     * <li>英数字、半角スペース以外の文字が対象。</li>
     * <li>初めに"\"を追加。</li>
     * <li>続いて"u"のキーを追加。</li>
     * <li>文字のUnicodeを16進数に変換し、4桁となるようにゼロパディングする</li>
     * 
     * @return エスケープ後の文字列
     * @param unsuffix
     *        　エスケープ対象の文字列
     */
    public static String unicodeEscape(String unsuffix) {
        if (unsuffix == null) {
            return "";
        }
        char[] chaCharArray = unsuffix.toCharArray();
        StringBuilder areaMultiple = new StringBuilder();

        // 半角英数字、スペース以外をエスケープ処理
        for (char chaNextChar : chaCharArray) {
            if (chaNextChar == ' ' || (chaNextChar >= '0' && '9' >= chaNextChar)
                    || (chaNextChar >= 'a' && 'z' >= chaNextChar)
                    || (chaNextChar >= 'A' && 'Z' >= chaNextChar)) {

                areaMultiple.append(chaNextChar);

            } else {
                // toHexString yields one to four digits for a char, so the loop pads with zeros;
                // '-' is 2d and becomes 002d.
                String toEscape = Integer.toHexString(chaNextChar);

                // ４桁になるようにゼロ挿入
                areaMultiple.append("\\u");
                for (int i = 0; i < (4 - toEscape.length()); i++) {
                    areaMultiple.append("0");
                }
                areaMultiple.append(toEscape);
            }
        }
        return areaMultiple.toString();
    }

    /**
     * 引数の文字列に対して、以下のルールでアンエスケープする。
     * <li>エスケープされている文字を元の文字に変換する</li>
     * 
     * @return アンエスケープ後の文字列
     * @param suffix
     *        　アンエスケープ対象の文字列
     */
    public static String decodeUnicodeEscape(String suffix) {
        StringBuilder results = new StringBuilder();

        if (suffix == null || suffix.length() == 0) {
            return suffix;
        }

        // Text before the first escape is copied as is. split then places that text in strings[0],
        // which the loop skips by starting at index 1.
        int start = suffix.indexOf("\\u");

        if (start == -1) {
            return suffix;
        } else if (start != 0) {
            results.append(suffix.substring(0, start));
        }

        String[] strings = suffix.split("\\\\u");
        Character c = 0;
        for (int i = 1; i < strings.length; i++) {
            String escape = strings[i];
            int len = escape.length();
            if (len == 0) {
                continue;
            }
            c = (char) Integer.parseInt(escape.substring(0, 4), 16);
            results.append(c);
            if (len > 4) {
                results.append(escape.substring(4, len));
            }
        }
        return results.toString();
    }

    /**
     * On API 29 (Q) and above, the active network counts as connected only if it reports Wi-Fi,
     * cellular or Ethernet transport; any other transport, or no reported capabilities, gives
     * false. Earlier versions use NetworkInfo.isConnected(). A missing connectivity service also
     * gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return false;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true;
            }

            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 現在起動中か否かの判定を行う。
     * <p>
     * 常にfalseを返す。
     * </p>
     *
     * @param date
     *        開始日付
     * @param startTime
     *        開始時刻
     * @param endTime
     *        終了時刻
     * @return false
     */
    public static boolean isNowOn(String date, String startTime, String endTime) {
        return false;
    }

    /**
     * 現在起動中か否かの判定を行う。ボタン・リンク制御のフラグとして使用。
     * 
     * <p>
     * 現在時刻が、日時の指定幅の範囲に入っているかを判定<br>
     * 日数が異なる場合他のロジックや優先度に応じて実装が必要。<br>
     * </p>
     *
     * @param date
     *        開始日付
     * @param startTime
     *        開始時刻
     * @param endTime
     *        終了時刻
     * @return true:現在起動中
     */
    public static boolean isNowOn2(String date, String startTime, String endTime) {
        // The date and times are joined and parsed with the same yyyy/MM/dd HH:mm pattern as
        // DATE_PATTERN. Both bounds are exclusive, so at exactly the start or end instant the
        // result is false. An endTime earlier than startTime gives an empty window, and any parse
        // failure also returns false.
        boolean returnValue = false;
        try {
            Date now = new Date();
            String start = date + " " + startTime;
            String end = date + " " + endTime;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date sDate = formatter.parse(start);
            Date eDate = formatter.parse(end);

            // 現在時刻が、指定範囲に入っているか比較(日付をまたぐケースは非対応)
            if (now.after(sDate) && now.before(eDate)) {
                returnValue = true;
            }
        } catch (ParseException pe) {
        }

        return returnValue;
    }

    /**
     * 引数のString値が、指定のバイトを超えるかを返す。
     * 
     * @param area
     *        　対象文字列。
     * @param checkMax
     *        　指定のバイト数。
     * @return　true:バイト数を超える。false：バイト数以内
     */
    public static boolean isOverArea(String area, int checkMax) {

        if (area != null && !"".equals(area)) {
            try {
                // Length is measured in Shift_JIS bytes: ASCII and half-width katakana count 1 and
                // most full-width characters count 2. Example: "あa" is 3 bytes, so checkMax 2
                // gives true and checkMax 3 gives false. Null and empty strings never exceed the
                // limit.
                int areaByteCount = area.getBytes("Shift_JIS").length;
                if (areaByteCount > checkMax) {
                    return true;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 番組更新時、プログラムをリフレッシュするかどうかを
     * SharedPreferencesに設定する
     * 
     * @param context
     *        Context
     */
    public static void setRefreshForProgram(Context context) {
        // Writes isSEBMUpdate=true into the isSEBMRefresh preferences file, so readers must use
        // the same file and key names. commit() writes synchronously before returning.
        SharedPreferences isSEBMRefresh = context.getSharedPreferences(
                "isSEBMRefresh",
                Context.MODE_PRIVATE);

        isSEBMRefresh.edit()
                .putBoolean("isSEBMUpdate", true)
                .commit();
    }

    /**
     * しおり更新時、しおりをリフレッシュするかどうかを
     * SharedPreferencesに設定する
     * 
     * @param context
     *        Context
     */
    public static void setRefreshForBookmark(Context context) {
        SharedPreferences isRefresh = context.getSharedPreferences(
                "isRefresh",
                Context.MODE_PRIVATE);

        // Follows the same pattern as setRefreshForProgram but uses file isRefresh and key
        // isUpdate, so the two flags are set independently.
        isRefresh.edit()
                .putBoolean("isUpdate",
                        true)
                .commit();
    }

    /**
     * SQLに与えるパラメータをエスケープする
     *
     * @param value
     *        SQLに渡す変数
     * @return エスケープした変数
     */
    public static String getEscapeSqlValue(String value) {
        if (value == null || "".equals(value)) {
            return value;
        }

        // Doubles each single quote for use inside a SQL string literal, so O'Neil becomes
        // O''Neil. Null and empty values are returned unchanged.
        return value.replaceAll("'", "''");
    }

    /**
     * LIKEで判定するSQLに与えるパラメータをエスケープする
     *
     * @param value
     *        SQLに渡す変数
     * @return エスケープした変数
     */
    public static String getEscapeSqlValueForLike(String value) {
        if (value == null || "".equals(value)) {
            return value;
        }

        String res = value.replaceAll("'", "''");
        // Quotes are doubled first. The replacement "\\\\%" in Java source yields a literal
        // backslash before each % and _, so "50%_x" becomes "50\%\_x". SQLite LIKE has no default
        // escape character, so the query must declare ESCAPE '\' for these characters to match
        // literally.
        res = res.replaceAll("%", "\\\\%");
        res = res.replaceAll("_", "\\\\_");

        return res;
    }

    /**
     * pixel単位を取得するユーティリティメソッドです
     * 
     * @param dip
     *        DIP(Density independence pixels)
     * @param context
     *        Context
     * @return pixel単位
     */
    public static float pixelToDip(int dip, Context context) {
        // Multiplies by density, so the result is in pixels: 10 at density 2.0 gives 20.0. No
        // rounding is applied.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 緯度と経度からの距離取得
     * 
     * @param fromLat
     *        緯度
     * @param fromLon
     *        経度
     * @param toLat
     *        緯度
     * @param toLon
     *        経度
     * @return 距離（ｍ）
     */
    public static double getDistance(
            double fromLat,
            double fromLon,
            double toLat,
            double toLon) {

        double MNUM_PI = 3.141592653589793;

        // GRS80 楕円体
        // 赤道半径、子午線曲率半径の分子 a(1-e^2)
        double dEllipsKei = 6378137.0, dMeridianNum = 6335439.0;

        // 南北変化、東西変化（ｍ/rad）
        double dDeltaNS = 0.0, dDeltaEW = 0.0, dDeltaNS2 = 0.0, dDeltaEW2 = 0.0;

        // 距離（ｍ）
        double dDist = 0.0;

        double dE = 0.006694;
        double dAA = 0.0, dAA2 = 0.0;

        // Uses a Hubeny-style formula on the ellipsoid constants above. The mean latitude gives W²
        // = 1 - dE·sin²; the north-south factor is dMeridianNum/W³ and the east-west factor is
        // dEllipsKei/W·cos. Each factor multiplies its latitude or longitude difference in
        // radians, and the distance is the Euclidean length of the two products.
        dAA = ((fromLat * MNUM_PI / 180) + (toLat * MNUM_PI / 180)) / 2;
        dAA2 = Math.sin(dAA);
        dDeltaNS = dMeridianNum
                / Math.sqrt(Math.pow((1 - (dE * dAA2 * dAA2)), 3));
        dDeltaEW = dEllipsKei
                / Math.sqrt((1 - (dE * dAA2 * dAA2)))
                * Math.cos(dAA);
        dDeltaNS2 = dDeltaNS
                * ((fromLat * MNUM_PI / 180) - (toLat * MNUM_PI / 180));
        dDeltaEW2 = dDeltaEW
                * ((fromLon * MNUM_PI / 180) - (toLon * MNUM_PI / 180));
        // Example: two points 0.01° apart in latitude near 35° give a north-south factor of about
        // 6,356,400 m/rad. Multiplied by 0.01·π/180 this is about 1109 m, with no east-west term.
        dDist = Math.sqrt(Math.pow(dDeltaNS2, 2.0) + Math.pow(dDeltaEW2, 2.0));

        return dDist;
    }

    /**
     * 画面の横幅を返す
     * 
     * @param context
     *        Context
     * @return 画面の横幅
     */
    public static int getDisplayWidth(Context context) {
        return MyCompatUtils.getDisplayWidth(context);
    }

    /**
     * 画面の縦幅を返す
     * 
     * @param context
     *        Context
     * @return 画面の縦幅
     */
    public static int getDisplayHeight(Context context) {
        return MyCompatUtils.getDisplayHeight(context);
    }

    /**
     * プロトコルを含むか
     * 
     * @param str
     *        文字列
     * @return true：含む、false：含まない
     */
    public static boolean hasProtocol(String str) {
        // A case-insensitive prefix check for "http", so both http and https URLs match, as does
        // any text starting with those four letters, such as "httpfoo".
        return str != null && str.toLowerCase().startsWith("http");
    }

    /**
     * 容量を抑えた画像を取得する。<br>
     * RGB 565形式に変換する<br>
     * リソースファイルから画像を取得する<br>
     * 
     * @param context
     *        context
     * @param resId
     *        res/drawableのリソースID
     */
    public static Bitmap getToReduceBitmap(Context context, int resId) {
        // Decode options come from ResourceUtils.getToReduce565Options(). decodeResource returns
        // null when the resource cannot be decoded.
        BitmapFactory.Options options = ResourceUtils.getToReduce565Options();
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * 容量を抑えた画像を取得する。<br>
     * RGB 565形式に変換する<br>
     * 指定パスのファイルから画像を取得する<br>
     * 
     * @param context
     *        context
     * @param path
     *        画像のパス
     */
    public static BitmapDrawable getToReduceDrawable(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel,
        // which halves memory for opaque images.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

        MyCompatUtils.setBitmapOptionsPurgeable(options);

        // decodeFile returns null when the path is missing or cannot be decoded, and that null
        // bitmap is still wrapped in a BitmapDrawable.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * 電話をかける
     * 
     * @param activity
     *        Activity
     * @param tel
     *        電話番号
     */
    public static void doTel(Activity activity, String tel) {
        // Only the leading run of digits, '+' and '-' is kept, so "012-345 (desk)" dials
        // "012-345". ACTION_DIAL opens the dialer with the number filled in and does not place the
        // call, so no CALL_PHONE permission is needed.
        tel = getTelNo(tel);

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        activity.startActivity(intent);
    }

    /**
     * GPSが有効か否かをチェックする。
     * 
     * @param context
     *        Context
     * @return true:有効/false:無効
     */
    public static boolean isAllowedGPS(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (manager == null) {
            return false;
        }


        boolean gpsEnabled = false;
        // Each provider check is wrapped on its own, so an exception from one still lets the other
        // decide; an exception counts as disabled. Either provider being enabled gives true.
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        boolean networkEnabled = false;
        try {
            networkEnabled = manager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * 下線付きの「TEL:」情報表示文字列を設定する
     * 
     * @param telInfo
     *        電話情報
     * @return telInfoに対し下線を設定したものを格納する
     */
    public static Spannable getTelWithUnderLine(String telInfo) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(telInfo);
        UnderlineSpan span = new UnderlineSpan();
        // The underline covers the whole string; telInfo must be non-null because its length is
        // read.
        spannable.setSpan(span, 0, telInfo.length(), spannable.getSpanFlags(span));

        return spannable;
    }

    /**
     * 電話番号を取得する
     * 
     * @param str
     *        全体電話文字列
     * @return 電話番号
     */
    public static String getTelNo(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }

        // Anchored at the start, this takes the longest leading run of digits, '+' and '-', so
        // "+1-23 ext" gives "+1-23". Text that does not start with those characters gives "", and
        // null or empty input is returned as is.
        Pattern p = Pattern.compile("^[0-9+\\-]+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group();
        }

        return "";
    }

    /**
     * 電話番号以外の情報を取得する
     * 
     * @param str
     *        全体電話文字列
     * @return 電話番号以外の情報
     */
    public static String getTelInfo(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }

        Pattern p = Pattern.compile("^[0-9+\\-]+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            // This complements getTelNo with the same pattern and returns what follows the number,
            // so "012-345 (desk)" gives " (desk)" with its leading space. Input with no leading
            // number is returned whole.
            return str.substring(m.end(), str.length());
        }

        return str;
    }

    /**
     * タブレット判定<br>
     * <br>
     * タブレットの場合にtrueを返す
     * 
     * @param context
     *        context
     */
    public static boolean isTablet(Context context) {
        // True for the LARGE and XLARGE screen-size classes, since the masked XLARGE value is
        // higher than LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 文字列の全体を括弧でかこむ
     * 
     * @param text
     *        テキスト
     * @return 文字列全体を括弧でかこんだ文字列を返す
     */
    public static String addBothParenthesis(String text) {
        if (text == null) {
            return null;
        }

        return LEFT_PARENTHESIS + text + RIGHT_PARENTHESIS;
    }

    /**
     * 現在日時を返す
     * 
     * @return 現在日時
     */
    public static String getCurrentDateTime() {
        Date now = new Date();

        // Formats to the second using the default time zone and locale.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now);
    }

    /**
     * カンマ区切りの文字列に変換する
     * 
     * @param ids
     *        IDの配列
     * @return カンマ区切りの文字列
     */
    public static String getCSVString(int[] ids) {
        return getSeparotedString(ids, ",");
    }

    /**
     * アンダーバー区切りの文字列に変換する
     * 
     * @param ids
     *        IDの配列
     * @return アンダーバー区切りの文字列
     */
    public static String getUnderSepString(int[] ids) {
        return getSeparotedString(ids, "_");
    }

    /**
     * 読点区切りの文字列に変換する
     * 
     * @param strs
     *        文字列のリスト
     * @return 読点区切りの文字列
     */
    public static String getDokutenString(List<String> strs) {
        return getSeparotedString(strs, "、");
    }

    /**
     * 中ポツ区切りの文字列に変換する
     * 
     * @param strs
     *        文字列のリスト
     * @return 中ポツ区切りの文字列
     */
    public static String getFullDotString(List<String> strs) {
        return getSeparotedString(strs, "・");
    }

    /**
     * カンマ区切りの文字列に変換する(カンマとスペース)
     * 
     * @param strs
     *        文字列のリスト
     * @return カンマ区切りの文字列
     */
    public static String getCommaString(List<String> strs) {
        return getSeparotedString(strs, ", ");
    }

    /**
     * 区切りの文字列に変換する
     * 
     * @param strs
     *        文字列のリスト
     * @param deli
     *        デリミタ
     * @return 区切りの文字列
     */
    private static String getSeparotedString(List<String> strs,
            String deli) {
        // Places the delimiter only between elements, so ["a","b","c"] with "、" gives "a、b、c". An
        // empty list gives "", a null list or delimiter gives null, and a null element is appended
        // as the text "null".
        if (strs == null || deli == null) {
            return null;
        }

        StringBuilder sb = null;

        for (String str : strs) {
            if (sb == null) {
                sb = new StringBuilder();
            } else {
                sb.append(deli);
            }

            sb.append(str);
        }

        return sb != null ? sb.toString() : "";
    }

    /**
     * 区切りの文字列に変換する
     * 
     * @param ids
     *        IDの配列
     * @param deli
     *        デリミタ
     * @return 区切りの文字列
     */
    private static String getSeparotedString(int[] ids,
            String deli) {
        // Joins int arrays the same way, so {1,2,3} with "," gives "1,2,3" and {} gives "".
        if (ids == null || deli == null) {
            return null;
        }

        StringBuilder sb = null;
        for (int id : ids) {
            if (sb == null) {
                sb = new StringBuilder();
            } else {
                sb.append(deli);
            }

            sb.append(id);
        }

        return sb != null ? sb.toString() : "";
    }

    /**
     * カンマ区切りの文字列を生成する
     * 
     * @param bools
     *        trueまたはfalseのboolean配列群
     * @return カンマ区切りの文字列(boolsがnullの場合はnullを返す)
     */
    public static String getCSVStringBoolean(boolean[] bools) {
        // Each value is written as "true" or "false", so {true,false} gives "true,false"; an empty
        // array gives "".
        if (bools == null) {
            return null;
        }

        StringBuilder sb = null;

        for (boolean b : bools) {
            if (sb == null) {
                sb = new StringBuilder();
            } else {
                sb.append(",");
            }

            sb.append(Boolean.toString(b));
        }

        return sb != null ? sb.toString() : "";
    }

    /**
     * 文字列の置換を行う
     * 
     * @param srcStr
     *        対象の文字列
     * @param replaceMap
     *        置換情報(置換前がキーであり、置換後が値となる)
     * @return 置換された文字列
     */
    public static String replaceWords(String srcStr,
            HashMap<String, String> replaceMap) {
        // Replacements run one key after another on the same builder, in HashMap iteration order,
        // which is unspecified. Text produced by one replacement can therefore be matched by a
        // later key. srcStr and replaceMap must be non-null.
        StringBuilder sb = new StringBuilder(srcStr);
        Set<String> keys = replaceMap.keySet();

        for (String key : keys) {
            sb = replaceSB(key, replaceMap.get(key), sb);
        }

        return sb.toString();
    }

    /**
     * 文字列の置換を行う
     * 
     * @param str
     *        置換前の文字列
     * @param replace
     *        置換後の文字列
     * @param sb
     *        対象の文字列
     * @return 置換された文字列
     */
    public static StringBuilder replaceSB(String str, String replace,
            StringBuilder sb) {

        // Edits sb in place and returns the same builder, or null for a null str or sb. An empty
        // search string or a null replacement leaves sb unchanged.
        if (str == null || sb == null) {
            return null;
        }

        int strLength = str.length();
        if (strLength == 0) {
            return sb;
        }

        if (replace == null) {
            return sb;
        }

        int replaceLength = replace.length();

        for (int i = 0; i <= sb.length() - strLength;) {
            int index = sb.indexOf(str, i);
            if (index == -1) {
                break;
            }

            sb = sb.replace(index, index + strLength, replace);
            // The scan resumes after the inserted text, so a replacement that contains the search
            // string is not replaced again and the loop ends. Example: "aXa" with "a" replaced by
            // "bb": index 0 gives "bbXa" with i=2, index 3 gives "bbXbb" with i=5, and 5 exceeds
            // 5-1, so the loop stops.
            i = index + replaceLength;
        }

        return sb;
    }

    /**
     * Brタグを排除して、プレーンテキストを得る
     * 
     * @param str
     *        文字列
     * @return Brタグを排除したテキスト
     */
    public static String delBRtoPlainText(String str) {

        // Unlike toPlainText, this deletes <br> without a newline and keeps other tags and
        // entities, so "a<BR>b" gives "ab". Null and empty input are returned as is.
        if (str == null || str.length() == 0) {
            return str;
        }

        // Brタグを除去
        str = str.replaceAll("<(b|B)(r|R)>", "");

        return str;
    }

    /**
     * Pixelからdipを取得する(pixcel to dip)
     * 
     * @param context
     *        Context
     * @param pixel
     *        Pixel
     * @return Dip
     */
    public static int getDipFromPixel(Context context, int pixel) {

        if (context == null || pixel < 0) {
            return -1;
        }

        final float scale = context.getResources().getDisplayMetrics().density;

        // Rounds half up for non-negative input: 30 px at density 1.5 gives 20+0.5, which becomes
        // 20, and 31 px gives 20.67+0.5, which becomes 21. A null context or a negative pixel
        // returns -1.
        return (int) ((pixel / scale) + 0.5f);
    }

    /**
     * DipからPixelを取得する(dip to pixel)
     * 
     * @param context
     *        Context
     * @param dip
     *        Dip
     * @return Pixel。引数が不正な場合は-1
     */
    public static int getPixelFromDip(Context context, int dip) {

        if (context == null || dip < 0) {
            return -1;
        }

        // applyDimension multiplies by density and the int cast truncates, so 15 dp at density 1.5
        // gives 22 (from 22.5), whereas scale gives 23.
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());

        return pixel;
    }

    /**
     * ダイアログ表示
     * <p>
     * ダイアログを表示する。
     * </p>
     *
     * @param activity
     *        ダイアログを表示する画面のActivity
     * @param title
     *        ダイアログのタイトル文字列
     * @param message
     *        ダイアログ内に表示する文字列
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(final Activity activity,
            String title, String message) {
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(activity);

        ad.setTitle(title);
        ad.setMessage(message);
        // The empty OK handler only dismisses the dialog. show() returns the displayed
        // AlertDialog, so callers can dismiss it or attach listeners.
        ad.setPositiveButton("OK", (dialog, which) -> { });
        ad.create();
        return ad.show();
    }

    /**
     * 文字列の先頭に空白(全角、半角)があるか、また文字列の末尾に空白(全角、半角)があるかをチェックする。
     * 
     * @param str
     *        文字列
     * @return true:先頭または末尾に空白があること/false:先頭または末尾に空白がないこと
     */
    public static boolean isMatchTopEndSpaceJ(String str) {

        final Pattern p = Pattern.compile("^[\\s　].+|.+[\\s　]$");
        final Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * 文字列が空白(全角、半角)の文字のみか調べる<br>
     * 見つからなければtrue, あればfalse を返す
     * 
     * @param str
     *        文字列
     * @return true:空白の文字のみ/false:空白以外が含まれていること
     */
    public static boolean isMatchOnlySpaceJ(String str) {

        final Pattern p = Pattern.compile("[^\\s　]");
        final Matcher m = p.matcher(str);

        // True when no character other than whitespace or the full-width space is found, so an
        // empty string also gives true.
        return !m.find();
    }

    /**
     * E-Mail のメールアドレスパターンマッチング
     * 
     * @param str
     *        アドレス
     * @return true:マッチしたfalse:しない
     */
    public static boolean isMatchEMailAddress(String str) {

        // The local part must start with an ASCII letter or digit. After @, at least two
        // characters from letters, digits, '.', '_' and '-' are needed, but no dot is required:
        // "a@bc" matches, while "a@b" and ".a@bc" do not.
        final Pattern p = Pattern
                .compile("^([a-zA-Z0-9])+([a-zA-Z0-9\\._-])*@([a-zA-Z0-9_-])+([a-zA-Z0-9\\._-]+)+$");
        final Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * 英数字のみであることをチェック
     * 
     * @param str
     *        文字列
     * @return true:英数字のみ、false：英数字以外の文字が含まれている
     */
    public static boolean isMatchOnlyAlphabetNumber(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        // \A and \z anchor the whole input, so find() acts as a full match: "abc123" gives true
        // and "abc-1" gives false. Null or empty input gives false.
        return isMatchText("\\A[a-zA-Z0-9]+\\z", str);
    }

    /**
     * 正規表現にマッチするかどうか調べる<br>
     * 見つかればtrue, なければfalse を返す
     * 
     * @param regex
     *        正規表現
     * @param str
     *        文字列
     */
    public static boolean isMatchText(String regex, String str) {

        // find() succeeds on any substring match unless the regex is anchored, so "[0-9]" on "ab1"
        // gives true. The regex is compiled on every call.
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * URLからonepas_members_site=1のパラメータの削除を行う。
     *
     * @param str
     *        加工対象のURL
     * @return 加工後のURL
     */
    public static String deletOnepasMembersSiteParameter(String str){

        // Removes every occurrence of the parameter with value 1 that is preceded by '?' or '&',
        // and leaves other parameters as they are.
        return str.replaceAll("[\\?\\&]onepas_members_site=1", "");
    }

    /**
     * 文字列の前後の空白を除去する。String#trim()と異なり全角スペースも除去する。
     * 
     */
    public static String trimJ(String str) {

        final char[] val = str.toCharArray();
        // レングス-1
        int len = str.length() - 1;
        int st = 0;

        // スペースがなくなるまでカウントアップ
        // 条件は1. 制御文字・半角スペース 2. 全角スペース
        while ((st <= len) && ((val[st] <= ' ') || (val[st] == '　'))) {
            st++;
        }
        while ((st <= len) && ((val[len] <= ' ') || (val[len] == '　'))) {
            len--;
        }

        return ((st > 0) || (len < str.length() - 1)) ? new String(val, st, len - st + 1) : str;
    }

    /**
     * 特異文字が混入しているかをチェックする。<br>
     * 文字の判定を正規表現ではなく、コードポイントの範囲により行う。<br>
     * 
     * @param str
     *        チェック対象文字列
     * @return true:特異文字を含む false:特異文字を含まない
     */
    public static boolean hasIrregularUnicodeChar(String str) {

        int iCodePoint;

        // Steps by code point, so a supplementary character stored as two chars is checked as one
        // value and i advances by 2.
        for (int i = 0; i < str.length(); i += Character.charCount(iCodePoint)) {

            iCodePoint = str.codePointAt(i);


            // Latin-1
            if (0 <= iCodePoint && iCodePoint <= 0xff) {
                continue;
            }

            // CJK記号及び句読点
            // ひらがな
            // カタカナ
            // 半角・全角形
            if ((0x3000<=iCodePoint && iCodePoint <= 0x30FF)
                || (0xFF00<=iCodePoint && iCodePoint <= 0xFFEF)) {
                continue;
            }


            // カタカナ拡張
            // CJK統合漢字拡張A、CJK統合漢字
            if ((0x31F0 <= iCodePoint && iCodePoint <= 0x31FF)
                ||(0x3400 <= iCodePoint && iCodePoint <= 0x9FFF)) {
                continue;
            }


            // CJK互換漢字
            // かな補助
            // CJK統合漢字拡張B以降、CJK互換漢字補助
            if ((0xF900 <= iCodePoint && iCodePoint <= 0xFAFF)
                || (0x1B000 <= iCodePoint && iCodePoint <= 0x1B0FF)
                || (0x20000 <= iCodePoint && iCodePoint <= 0x2FA1F)) {
                continue;
            }

            // Any code point outside all the listed ranges counts as irregular, so Greek or
            // Cyrillic letters and emoji give true. An empty string gives false.
            return true;
        }


        return false;
    }

    /**
     * 数字の配列をカンマ区切りの文字列にする。
     *
     * @param numList
     *        数字の配列を含んだList
     * @return 数字がカンマ区切りの文字列
     */
    public static String getCSVString(List<Integer> numList) {

        // Null or empty lists give "". Otherwise the elements are unboxed into an int array and
        // joined by the int[] overload, so [3,1] gives "3,1". A null element throws
        // NullPointerException on unboxing.
        if (numList == null || numList.size() == 0) {
            return "";
        }

        int[] nums = new int[numList.size()];

        for (int i = 0; i < nums.length; i++) {
            nums[i] = numList.get(i);
        }

        return getCSVString(nums);
    }
    /**
     * カンマ区切りで重複が無く、順番で並んでいる 文字列を返す。
     *
     * @param targetStr
     *        対象文字列
     *@return "," で区切られた文字列で重複が無く、順番で並んでいる 文字列。
     */
    public static String getDistinctStrings(String targetStr) {

        if ((targetStr == null) || (targetStr.length() == 0)) {
            return targetStr;
        }

        String[] sArray = targetStr.split(",");
        // A single value with no comma is returned unchanged.
        if (sArray.length <= 1) {
            return targetStr;
        }

        // 順番で並ぶように。
        Set<String> sSet = new TreeSet<String>();

        // TreeSet removes duplicates and sorts as strings, not numbers, so "3,1,3,10" gives
        // "1,10,3". Tokens are not trimmed, so " 1" and "1" stay distinct, and an empty token from
        // a leading or inner comma sorts first.
        for (String s : sArray) {
            sSet.add(s);
        }

        StringBuilder sb = null;

        for (String s : sSet) {
            if (sb == null) {
                sb = new StringBuilder(s);
                continue;
            }

            sb.append(",");
            sb.append(s);
        }

        if (sb != null) {
            targetStr = sb.toString();
        } else {
            targetStr = "";
        }

        return targetStr;

    }

    /**
     * 現時刻から何分前か算出<br>
     *
     * @param targetTime
     *        対象となる時刻(ＳＱＬのlast_update_timestamp_long等)
     * @param targetMimute
     *        何分以上経過したらtrueを返すかの時間
     * @return true: 指定時間以上経過している。false: 経過していない。
     */
    public static boolean isTimeMinutesBeforeCurrent(long targetTime, int targetMimute) {

        Calendar currentCal = Calendar.getInstance();
        // Both times are compared as calendars in epoch milliseconds, and true means targetTime is
        // strictly earlier than now minus targetMimute minutes. With 30, a timestamp 31 minutes
        // old gives true and one 29 minutes old gives false. A negative minute count moves the
        // threshold into the future.
        currentCal.add(Calendar.MINUTE, targetMimute * (-1));

        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(targetTime);

        return targetCal.compareTo(currentCal) < 0;
    }

    /**
     * 引数で指定した長さの文字列を返す<br>
     * <br>
     * 指定の長さを超える場合、先頭から指定の長さまでを返す<br>
     * 
     * @param srcString
     *        大元となる文字列
     * @param maxLength
     *        文字数
     * @return 切り出された文字列
     */
    public static String subStringInMaxLength(String srcString, int maxLength) {

        // Lengths are counted in UTF-16 units, but a surrogate pair is never split. Null or empty
        // input is returned as is, and a maxLength of 0 or less gives "".
        if (TextUtils.isEmpty(srcString)) {
            return srcString;
        }

        if (maxLength <= 0) {
            return "";
        }

        // 指定の長さ以内であればそのまま返す
        if (srcString.length() <= maxLength) {
            return srcString;
        }

        char[] charAry = srcString.toCharArray();
        // 読み取り位置
        int cnt = 0;
        // サロゲートペアのためchar配列に分割
        char[] ch = Character.toChars(Character.codePointAt(charAry, cnt));
        // 文字設定用のバッファ
        StringBuilder fixStr = new StringBuilder();

        // Whole code points are appended while they fit. Example: "a😀b" (length 4) with maxLength
        // 2: "a" fits, but the emoji needs 2 more units (1+2 > 2), so "a" is returned. cnt always
        // equals fixStr.length(), which stays at most maxLength and so below the string length, so
        // codePointAt never reads past the end.
        while (fixStr.length() + ch.length <= maxLength) {
            fixStr.append(ch);
            cnt += ch.length;
            ch = Character.toChars(Character.codePointAt(charAry, cnt));
        }

        return fixStr.toString();
    }

    /**
     * PDF出力を要求するためのURLを生成する
     * 
     * @param context
     *        Context
     * @return URL
     */
    public static String getPdfCreateUrl(Context context) {
        String baseUrl = SysSettei.getPostUrl(context);

        // The segment is appended with no separator, so a base ending in "/" yields
        // ".../unit_pdf"; an empty base URL gives "".
        return !StringUtils.isEmpty(baseUrl) ? baseUrl + "unit_pdf" : "";
    }

    /**
     * テキストダウンロードURLを生成する
     * 
     * @param context
     *        Context
     * @return URL
     */
    public static String getTextDlUrl(Context context) {
        String baseUrl = SysSettei.getPostUrl(context);
        if (!StringUtils.isEmpty(baseUrl)) {
            // apiセグメントより前の部分までのURLを作成する

            Uri u = Uri.parse(baseUrl);
            // Finds the index of the "api" path segment, and the URI returned by
            // ContentRUtils.suburi for index - 1 is given the fixed PDF path. A missing "api"
            // segment, a null result from suburi or an empty base URL all give "".
            int index = ContentRUtils.indexOfSegment(u, "api");
            if (index != -1) {
                u = ContentRUtils.suburi(u, index - 1);
                if (u != null) {
                    return u.toString() + "/app/webroot/i/pdf/";
                }
            }
        }

        return "";
    }

    /**
     * ChromeのIntentを作成
     * 
     * @param context
     *        Context
     * @param uri
     *        URI
     * @return ChromeでURIを開くIntent.
     *         無い場合、null
     */
    public static Intent createChromeIntent(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        PackageManager pm = context.getPackageManager();

        i.setData(uri);
        // All activities that can view the URI are listed, and the first whose package name
        // contains the package string named here is chosen. Setting the class name makes the
        // intent explicit, so no chooser appears. Null is returned when no such package handles
        // the URI.
        List<ResolveInfo> apps = MyCompatUtils.queryIntentActivities(pm, i);
        for (int j = 0; j < apps.size(); j++) {
            String pkgName = apps.get(j).activityInfo.packageName;
            if (pkgName.indexOf("com.android.chrome") != -1) {
                i.setClassName(pkgName, apps.get(j).activityInfo.name);
                return i;
            }
        }

        return null;
    }

    /**
     * UUIDを返す。未生成の場合は生成して保存する
     * 
     * @param context
     *        context
     * @return UUID
     */
    public static String getUUID(Context context) {
        String result = null;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

        SQLiteDatabase openDb = null;
        try {
            openDb = helper.getReadableDatabase();
            // The UUID is stored in the system-settings table under id 45. It is created with
            // UUID.randomUUID() only when that value is null or blank and is then written back, so
            // later calls return the same string. The helper is closed only when the database was
            // opened.
            result = SysSettei.getSysSettei(openDb, 45);
            if (result == null || "".equals(result.trim())) {
                UUID uuid = UUID.randomUUID();
                result = uuid.toString();

                SysSettei.setSysSettei(openDb, 45, result);
            }
        } finally {
            if (openDb != null) {
                helper.close();
            }
        }

        return result;
    }

    /**
     * ハッシュ値の取得を行う<br>
     * <br>
     * ダイジェストの各バイトを2桁の16進数(小文字)に変換して連結する。<br>
     * 
     * @param str
     *        変換する文字列
     * @param digestType
     *        アルゴリズム種別(たとえば、"MD5"で「MD5」アルゴリズムにより)
     * @return ハッシュ値。アルゴリズムが無い場合はnull
     */
    public static String getHashString(String str, String digestType) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestType);
            // getBytes() uses the platform default charset, which is UTF-8 on Android. Each digest
            // byte is masked with 0xff so negative bytes print as two hex digits, so -1 gives "ff"
            // and 10 gives "0a". An MD5 result is 32 hex characters and a SHA-256 result is 64.
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 関連WebsiteタグをHTMLで置換し、htmlをcontentにセットする<br>
     *
     * @param context
     *        Context
     * @param content
     *        対象となるHTML
     * @param relatedWebsite
     *        関連Webアドレス（「|」区切り）
     * @param isUnitContent
     *        ユニットコンテンツか否か
     */
    public static void setRelatedWebSites(
            Context context,
            StringBuilder content,
            String relatedWebsite,
            boolean isUnitContent) {
        if (context == null || content == null) {
            return;
        }

        if (StringUtils.isEmpty(relatedWebsite)) {
            // With no related sites, the {RELATED_URLS} placeholder is replaced by nothing. The
            // early returns below, for a split with no pieces (such as "|" alone) or for a missing
            // or empty template, leave the placeholder in content.
            replaceSB("{RELATED_URLS}", "", content);
            return;
        }

        // 関連Webを「|」で区切り分割する
        String[] relatedWebs = relatedWebsite.split(Pattern.quote("|"));
        if (relatedWebs.length == 0) {
            return;
        }

        // 関連WebのHTMLの骨子部分を取得し、そこに関連Webをセットする
        StringBuffer relatedHtmlBuf = FileUtils.readFromHtmlDirSBuf(context,
                "shoroku_url.html");

        if (relatedHtmlBuf == null || relatedHtmlBuf.length() == 0) {
            return;
        }


        StringBuilder builder = new StringBuilder();

        for (String s : relatedWebs) {
            Tuple2<String, String> webInfo = StringUtils.parseRelatedWebsite(s);
            if (webInfo == null) { // 不正なURL
                continue;
            }

            // Each valid entry gets its own copy of the template, with {RELATED_URL} set to the
            // URL and {RELATED_TITLE} set to the title, or to the URL when the title is empty.
            // Entries that parseRelatedWebsite rejects are skipped. The copies are concatenated
            // and replace {RELATED_URLS}.
            StringBuilder webHtml = new StringBuilder(relatedHtmlBuf);

            replaceSB("{RELATED_URL}", webInfo.second, webHtml);
            replaceSB("{RELATED_TITLE}",
                    StringUtils.isEmpty(webInfo.first) ? webInfo.second : webInfo.first,
                    webHtml);

            builder.append(webHtml);
        }

        // 置換処理
        replaceSB("{RELATED_URLS}", builder.toString(), content);
    }

    /**
     * 対象の配信サイトのURLであれば、トークンを付け足して返す
     * 
     * @param url
     *        変更対象文字列
     * @return 文字列
     */
    public static String addTokenWhenMicevirtual(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Only URLs whose host contains the streaming-site name checked below are changed. All
        // other URLs, and those lacking an id or loginid query parameter, are returned unchanged.
        Uri u = Uri.parse(url);
        String host = u.getHost();

        // idとloginidからトークンを生成して付け足す
        if (host != null && host.contains("www.webconf.example")) {
            String pk = u.getQueryParameter("id");
            if (pk == null) {
                return url;
            }

            String loginId = u.getQueryParameter("loginid");
            if (loginId == null) {
                return url;
            }

            // The token is the lowercase MD5 hex of id + "-" + loginid + "-MV", so id 7 and
            // loginid u1 hash "7-u1-MV". It is appended as a token query parameter, and existing
            // parameters are kept.
            String linkToken = getHashString(pk + "-" + (loginId == null ? "" : loginId) + "-MV",
                    MD5);
            u = u.buildUpon().appendQueryParameter("token", linkToken).build();

            url = u.toString();
        }

        return url;
    }

    /**
     * 対象の配信サイトのURLであれば、qa_urlを付け足して返す
     * 
     * @param url
     *        変更対象文字列
     * @param qaUrl
     *        QAリンク用のURL
     * @return 文字列
     */
    public static String addQaUrlWhenMicevirtual(String url, String qaUrl) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Under the same host check, a non-empty qaUrl is added as a qa_url parameter. Uri.Builder
        // encodes the value, so a full URL can be passed. Any other case returns the original url.
        Uri u = Uri.parse(url);
        String host = u.getHost();

        // 対象の配信サイト以外の場合は処理しない
        if (host != null && host.contains("www.webconf.example")) {
            //qa_url指定されたらそれを追加
            if (!StringUtils.isEmpty(qaUrl)) {
                u = u.buildUpon()
                        .appendQueryParameter("qa_url", qaUrl)
                        .build();
                return u.toString();
            }
        }

        return url;
    }

    /**
     * 対象の配信サイトのURLの場合のQAリンクを作成して返す
     * 
     * @param context
     *        　Context
     * @param url
     *        　判定対象のURL
     * @param qandaType
     *        　Q&A種別(1=セッション)
     * @param sikaiId
     *        　リンク先のID
     * @return リンク先となるURL
     */
    public static String buildQAUrlWhenMicevirtual(Context context,
            String url, int qandaType, int sikaiId) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        Uri u = Uri.parse(url);
        String host = u.getHost();

        // 対象の配信サイトでない場合は処理しない
        if (host == null || !host.contains("www.webconf.example")) {
            return "";
        }

        // Type 1 reads the session Q&A flag from the first value of TrnSession.getQAInfo; any
        // other type uses getQuestionByEndai. Only a flag of 1 produces a URL, via
        // QandAUtils.getQAStartUrl. An empty url, another host, or a missing or different flag
        // gives "".
        int qaShiteiFlag = 0;
        if (qandaType == 1) {
            Tuple2<Integer, String> qaInfo = TrnSession.getQAInfo(context, sikaiId);
            if (qaInfo != null) {
                qaShiteiFlag = qaInfo.first;
            }

        } else {
            qaShiteiFlag = TrnSession.getQuestionByEndai(context, sikaiId);
        }

        if (qaShiteiFlag == 1) {
            return QandAUtils.getQAStartUrl(context, qandaType, sikaiId, 2);
        } else {
            return "";
        }
    }

    /**
     * URLにloginIdを付与して返す
     * 
     * @param context
     *        　Context
     * @param url
     *        　変更対象文字列
     * @param loginType
     *        　ログインタイプ
     * @return 文字列
     */
    public static String addWebIdQuery(Context context, String url, int loginType) {
        if (context != null && url != null) {
            Uri u = Uri.parse(url);

            // loginid is always added, as "" when no login ID exists, together with device=appli.
            // appendQueryParameter adds rather than replaces, so existing parameters with the same
            // name remain. A null context or url returns url unchanged.
            String loginId = NameCardStatus.getLoginId(context, loginType);
            u = u.buildUpon()
                    .appendQueryParameter("loginid",
                            loginId == null ? "" : loginId)
                    .appendQueryParameter("device", "appli")
                    .build();

            return u.toString();
        }

        return url;
    }

    /**
     * 日程フィルターボタンでのテキスト整形処理
     * <p>
     * 「YYYY年」を削除し、末尾に下向き三角を付ける<br>
     * ex.2017年1月2日→1月2日<br>
     * </p>
     *
     * @param context
     *        context
     * @param str
     *        整形前テキスト
     * @return 整形後テキスト
     */
    public static String formatNitteiFilter(Context context, String str) {
        // The lazy ^.+?年 removes the shortest prefix that ends at the first 年 before the
        // postDownTriangle string is appended. Text without 年 only gets the suffix.
        String regex = "^.+?年";
        String replacement = "";
        return str.replaceAll(regex, replacement) +
                context.getString(R.string.postDownTriangle);
    }

    /**
     * 表示名を取得する
     * 
     * @param str
     *        元となる表示名。
     * @return 引数をそのまま返す。
     */
    public static String toDisplayName(String str) {
        // This is an identity function. getSikaishaList passes every speaker name through it, so a
        // change here alters each speaker list.
        return str;
    }

    /**
     * ステータスバーの高さを取得する
     *
     * @return ステータスバーの高さ(固定値)
     */
    public static int getStatusBarHeight() {
        return 25;
    }

    /**
     * 任意の型にキャストする
     * 
     * @param value
     *        変換する値
     * @return 変換された値
     */
    @SuppressWarnings("unchecked")
    public static <T> T autoCast(Object value) {
        // The cast is unchecked: because of erasure no check happens here, and a wrong type
        // surfaces as ClassCastException where the caller uses the result.
        return (T) value;
    }
}
