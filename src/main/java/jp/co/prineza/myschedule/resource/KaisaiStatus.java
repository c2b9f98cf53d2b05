/*
 * Works out whether a schedule item is before, during or after its time slot and maps that status,
 * together with a display language, to a status icon. getKaisaiStatus turns a date and start/end
 * times into one of the status codes. The icon lookup key is the status ORed with a language flag,
 * and getIconFileName and getIcon use that key to find a PNG file name in the image directory.
 * getIcon also decodes the file to the pixel size read in the constructor. adjustIconByFontSize
 * derives an icon size from the user's font size instead.
 */
package jp.co.prineza.myschedule.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.collection.SparseArrayCompat;

import java.io.File;
import java.util.Calendar;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/*
 * 開催ステータス
 */
public class KaisaiStatus {

    /**
     * The negative codes are never keys of the icon map, because ORing LANG_JA or LANG_EN into -1,
     * -2 or -3 leaves the value unchanged (bits 0x10 and 0x20 are already set), so icon lookups
     * for them return null.
     */
    public static final int KAISAI_INVALID = -2; //開催ステータス計算できなかったとき
    public static final int KAISAI_AFTER_CONGRESS = -3; //学会後

    public static final int KAISAI_ALL_DAYS = -1; //全日に紐づく一般演題など

    public static final int KAISAI_STANDBY = 0; //開催前
    public static final int KAISAI_ONGOING = 1; //開催中
    public static final int KAISAI_ENDED = 2;   //終了

    /**
     * The language flags sit above the low status bits, so a status of 0 to 2 and a language can
     * share one key; for example KAISAI_ONGOING | LANG_EN gives 0x021.
     */
    public static final int LANG_JA = 0x010; //日本語(hex)
    public static final int LANG_EN = 0x020; //英語(hex)

    private static final int STANDBY_JA = KAISAI_STANDBY | LANG_JA; //0x010(hex)
    private static final int STANDBY_EN = KAISAI_STANDBY | LANG_EN; //0x020(hex)

    public static final int ONGOING_JA = KAISAI_ONGOING | LANG_JA; //0x011(hex)
    public static final int ONGOING_EN = KAISAI_ONGOING | LANG_EN; //0x021(hex)

    public static final int ENDED_JA = KAISAI_ENDED | LANG_JA; //0x012(hex)
    public static final int ENDED_EN = KAISAI_ENDED | LANG_EN; //0x022(hex)

    /**
     * Keys are status | language, as built by constructIconArray; values are bare PNG file names
     * relative to the image directory.
     */
    private final SparseArrayCompat<String> mIconArray; //Iconの配列

    /**
     * Decoded icons are sampled down towards this width and height, read from dimension resources
     * in the constructor.
     */
    private final int mLanguage; //LANG_JA or LANG_EN
    private final int mBitmapWidthPx;
    private final int mBitmapHeightPx;

    /**
     * 現在の開催ステータスを返します。
     *
     * @param kaisaiAllDayFlag 学会の全日程フラグ
     * @param kaisaiDateStr    開催日付文字列(yyyy/MM/dd)
     * @param startTimeStr     開始時刻文字列(HH:mm)
     * @param endTimeStr       終了時刻文字列(HH:mm)
     * @param afterKaisai      学会後かどうか
     * @return 開催ステータス<br>
     * 0x0: 開催前<br>
     * 0x1: 開催中<br>
     * 0x2: 終了<br>
     * -1: 全日程<br>
     * -2: 現在のステータスを計算できない場合<br>
     * -3: 学会後<br>
     */
    public static int getKaisaiStatus(int kaisaiAllDayFlag,
                                      String kaisaiDateStr,
                                      String startTimeStr,
                                      String endTimeStr,
                                      boolean afterKaisai) {
        int intStatus;
        // The order of checks matters: the after-congress flag wins over the all-days flag 99, and
        // both win over the times, so the date strings are not parsed in those cases.
        if (afterKaisai) {
            intStatus = KAISAI_AFTER_CONGRESS;
        } else if (kaisaiAllDayFlag == 99) { //全日程を表すフラグ値
            intStatus = KAISAI_ALL_DAYS;
        } else {
            Calendar calStart = CalendarUtils.stringToCalenar(
                    kaisaiDateStr + " " + startTimeStr, "yyyy/MM/dd HH:mm");
            Calendar calEnd = CalendarUtils.stringToCalenar(
                    kaisaiDateStr + " " + endTimeStr, "yyyy/MM/dd HH:mm");
            // If either "yyyy/MM/dd HH:mm" string fails to parse, the status is KAISAI_INVALID and
            // the current time is not read.
            if (calStart != null && calEnd != null) {
                Calendar calCur = Calendar.getInstance();
                // The start is inclusive and the end exclusive: for 10:00 to 11:00, a time of
                // 10:00 gives ONGOING and a time of 11:00 gives ENDED.
                if (calCur.compareTo(calStart) < 0) {
                    intStatus = KAISAI_STANDBY;
                } else if (calEnd.compareTo(calCur) <= 0) {
                    intStatus = KAISAI_ENDED;
                } else {
                    intStatus = KAISAI_ONGOING;
                }
            } else {
                intStatus = KAISAI_INVALID;
            }
        }

        return intStatus;
    }

    /**
     * 開催ステータスを表すアイコン画像ファイル名を返します。
     *
     * @param context           Context
     * @param kaisaiStatus      開催ステータス
     * @param languageCode      表示言語(LANG_JAまたはLANG_EN)
     * @return アイコン画像ファイル名(存在しない場合はnull)
     */
    public static String getIconFileName(Context context,
                                          int kaisaiStatus,
                                          int languageCode) {
        // A new map is built on every call; negative statuses, or a language other than the two
        // flags, find no key and give null.
        String fileName = constructIconArray().get(kaisaiStatus | languageCode);
        if (fileName != null) {
            File imgFile = new File(MyResources.getImgPath(context), fileName);
            // A known name whose file is absent from the image directory also gives null, so
            // callers only receive names that exist on disk.
            if (!imgFile.exists()) {
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param language 表示言語(LANG_JAまたはLANG_EN)
     */
    public KaisaiStatus(Context context, int language) {
        // Unlike the static lookup, an instance builds the map and reads the icon size once and
        // reuses them for every getIcon call.
        mIconArray = constructIconArray();
        mLanguage = language;
        mBitmapWidthPx = context.getResources().getDimensionPixelOffset(R.dimen.kaisaiStatusIconWidth);
        mBitmapHeightPx = context.getResources().getDimensionPixelOffset(R.dimen.kaisaiStatusIconHeight);
    }

    /**
     * 開催ステータスを表すアイコン画像を返します。
     *
     * @param context      Context
     * @param intKaisaiStatus 開催ステータス
     * @return アイコン画像のBitmap(存在しない場合はnull)
     */
    public Bitmap getIcon(Context context,
                          int intKaisaiStatus) {

        String fileName = mIconArray.get(intKaisaiStatus | mLanguage);
        Bitmap bitmap = null;
        if (fileName != null) {
            File imgFile = new File(MyResources.getImgPath(context), fileName);
            if (imgFile.exists()) {
                // Passing null keeps the decoder's default bitmap config; the result is null if
                // decoding fails.
                bitmap = ResourceUtils.decodeSampledBitmap(
                        imgFile.getPath(), mBitmapWidthPx, mBitmapHeightPx, null);
            }
        }
        return bitmap;
    }

    /**
     * フォントの文字サイズに合わせて開催ステータスアイコンのサイズを調整します。
     *
     * @param context Context
     * @return 調整されたサイズ(Xは幅、Yは高さにセットして返します。)
     */
    public static Point adjustIconByFontSize(Context context) {
        Point sizePx = new Point();
        Resources res = context.getResources();
        //フォントサイズを少し上回る高さを算出
        sizePx.y = (int) (((MyFontSize.getFontSize(context) + 4) * res.getDisplayMetrics().density) + 0.5f);
        double ratio = res.getDimensionPixelOffset(R.dimen.kaisaiStatusIconWidth)
                / (double)res.getDimensionPixelOffset(R.dimen.kaisaiStatusIconHeight);
        // The width keeps the aspect ratio of the dimension resources and rounds up; if those were
        // 40 by 20 px, the ratio is 2 and the width is 72.
        sizePx.x = (int) Math.ceil(sizePx.y * ratio);

        return sizePx;
    }

    private static SparseArrayCompat<String> constructIconArray() {
        SparseArrayCompat<String> iconArray = new SparseArrayCompat<>();
        final String fileExt  = ".png";
        iconArray.put(STANDBY_JA, "standby_ja" + fileExt);
        iconArray.put(STANDBY_EN, "standby_en" + fileExt);
        iconArray.put(ONGOING_JA, "ongoing_ja" + fileExt);
        iconArray.put(ONGOING_EN, "ongoing_en" + fileExt);
        iconArray.put(ENDED_JA, "ended_ja" + fileExt);
        iconArray.put(ENDED_EN, "ended_en" + fileExt);
        return iconArray;
    }

    /**
     * Expects a bare status without language bits; only 0, 1 and 2 have icons.
     */
    public static boolean isShowIcon(int status) {
        return status == KAISAI_STANDBY || status == KAISAI_ONGOING || status == KAISAI_ENDED;
    }
}
