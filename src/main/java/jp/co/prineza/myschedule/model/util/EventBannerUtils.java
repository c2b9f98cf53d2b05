/*
 * Supports an event banner: it turns a comma-separated settings text into a small DTO, sizes a
 * banner from the display dimensions, decides whether a full-screen banner may show, and starts or
 * stops a WebView carousel's autoplay. hasIntervalSecPassed, setFullDispDate and
 * setFullSettingsOff share two SysKoukoku entries, the interval and the last display time. The
 * last display time is written and read in the same "yyyy/MM/dd HH:mm:ss" pattern. Once
 * setFullDispDate records a display, the check waits a full interval again, and setFullSettingsOff
 * makes it return false.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.webkit.WebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.SysKoukoku;
import jp.co.prineza.myschedule.model.Common;

public class EventBannerUtils {

    public static class ContainerBannerDto {
        // コンテナーバナー表示するか
        public boolean isShowBanner;
        // 全画面表示するか
        public boolean isShowFull;
        // 全画面表示間隔(秒)
        public int fullIntervalSec;
    }

    /**
     * テキスト読み込んで変換
     * テキストのフオマット：
     * コンテナーバナー表示するか,全画面表示するか,全画面表示間隔(秒)
     */
    public static ContainerBannerDto parse(String text) {
        ContainerBannerDto dto = null;
        if (!StringUtils.isEmpty(text)) {
            // Line breaks are removed before splitting so a trailing newline cannot stick to the
            // third field. For example, "1,0,30\n" gives banner on, full off and 30 seconds.
            String t = text.replaceAll("[\r\n]", "").trim();
            String[] textArr = t.split(",");
            // Fewer than three fields yields null, and any extra fields are ignored.
            if (textArr.length >= 3) {
                dto = new ContainerBannerDto();
                dto.isShowBanner = "1".equals(textArr[0].trim());
                dto.isShowFull = "1".equals(textArr[1].trim());
                try {
                    int sec = Integer.parseInt(textArr[2].trim());
                    dto.fullIntervalSec = sec;
                } catch (NumberFormatException nfe) {
                    // A non-numeric interval discards the whole DTO, so callers see null just as
                    // for missing text.
                    dto = null;
                }
            }
        }
        return dto;
    }

    public static int getSuitableBannerHeight(Context context) {
        Point point = getSuitableBannerSize(context);
        return point.y;
    }

    public static Point getSuitableBannerSize(Context context) {
        int width = Common.getDisplayWidth(context);
        // Two candidate heights are taken, and the smaller one wins. For a 1080x1920 display they
        // are 168.75 and 186.24, so the height is 168 and the width stays 1080.
        double heightByWidth = width * 0.15625d;
        int height = Common.getDisplayHeight(context);
        double heightByHeight = height * 0.097d;
        if (heightByWidth < heightByHeight) {
            height = (int) heightByWidth;
        } else {
            height = (int) heightByHeight;
            // When the display height limits the banner, the width shrinks to keep the same
            // proportion. For 1920x1080 the height is 104 and the width is 670.
            width = (int) (heightByHeight / 0.15625d);
        }
        return new Point(width, height);
    }

    /**
     * 全画面表示可能かどうかを調査
     * * 1) 「全画面表示間隔(秒)」が 0 以下の場合は表示しない。
     * * 2) 「全画面表示」で最後に表示した時間が無い場合は、表示する。
     * * 3) 最後に表示した時間 + 「全画面表示間隔(秒)」 <= 現在時間 である場合は、表示する。
     * * 4) いずれでもない場合は、表示しない。
     */
    public static boolean hasIntervalSecPassed(Context context) {
        boolean ret = false;
        try {
            long intervalSec = SysKoukoku.getInteger(context, SysKoukoku.TYPE_FULL_INTERVAL_I);
            if (intervalSec > 0) {
                long intervalMillis = TimeUnit.SECONDS.toMillis(intervalSec);
                String lastDateStr = SysKoukoku.getString(context, SysKoukoku.TYPE_FULL_DISPLAY_DATE_S);
                // With no stored time this stays 0, so any positive interval has already passed
                // and the banner shows.
                long lastDateMillis = 0l;
                if (!StringUtils.isEmpty(lastDateStr)) {
                    // 「2017/07/28 15:18:24」
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date lastDate = sdf.parse(lastDateStr);
                    Calendar c = Calendar.getInstance();
                    c.setTime(lastDate);
                    lastDateMillis = c.getTimeInMillis();
                }
                // An exact hit counts as passed: a last display at 10:00:00 with 3600 seconds
                // allows showing at 11:00:00.
                ret = !(lastDateMillis + intervalMillis > Calendar.getInstance().getTimeInMillis());
            }
        } catch (SQLiteException sqle) {
            ret = false;
        } catch (ParseException pe) {
            ret = false;
        }
        return ret;
    }

    /**
     * 全画面表示成功時間登録
     */
    public static void setFullDispDate(Context context) {
        long millis = Calendar.getInstance().getTimeInMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String datetime = sdf.format(c.getTime());
        SysKoukoku.update(context, SysKoukoku.TYPE_FULL_DISPLAY_DATE_S, datetime);
    }

    public static void setFullSettingsOff(Context context) {
        // An interval of 0 makes hasIntervalSecPassed return false, and the cleared date means a
        // later non-zero interval allows an immediate display.
        SysKoukoku.update(context, SysKoukoku.TYPE_FULL_INTERVAL_I, 0);
        SysKoukoku.update(context, SysKoukoku.TYPE_FULL_DISPLAY_DATE_S, "");
    }

    /**
     * バナーAutoplayコントロールするJavaScript
     *
     * @param ctrl true のとき、Autoplayスタート<br>false のとき、Autoplay終止<br>
     */
    public static void ctrlBannerAutoplay(WebView webView, boolean ctrl) {
        if (webView == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("var mySwiper=");
        builder.append("document.querySelector('.swiper-container2').swiper;");
        builder.append("mySwiper.");
        if (ctrl) {
            builder.append("startAutoplay();");
        } else {
            builder.append("stopAutoplay()");
        }
        // No result callback is passed, so the script's outcome is not reported back.
        webView.evaluateJavascript(builder.toString(), null);
    }

}
