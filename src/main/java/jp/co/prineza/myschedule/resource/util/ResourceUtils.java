/*
 * Static helpers for colors, bitmaps and drawables used across the screens. Bitmaps come from
 * files under MyResources.getImgPath, either at full size, in RGB_565, or sampled down by powers
 * of two through decodeSampledBitmap and calculateInSampleSize. Bar colors are read as a
 * comma-separated list of hex codes from the SysGakkaiSettei table and indexed by the COLOR_
 * constants. Those colors feed tinted GradientDrawables, pressed-state StateListDrawables, title
 * bars and status bars. Under a dark UI mode, every bar-color consumer ignores the table and uses
 * fixed theme colors. Further helpers build badge and QR code bitmaps, look up bookmark icons,
 * blend colors and resolve theme attributes.
 */
package jp.co.prineza.myschedule.resource.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Hashtable;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * このクラスはresoucesに関するユーティリティクラスです。
 *
 */
public class ResourceUtils {

    /**
     * These values are positions in the comma-separated bar color list read by
     * getBarColorCode(Context, int), whose valid range is 0 to 3.
     */
    public static final int COLOR_HEADER = 0;
    public static final int COLOR_MYLIST_TEXT_ON = 1;
    public static final int COLOR_TEXT_BUTTON_TAP = 2;
    public static final int COLOR_MYLIST_TEXT_ON_TAP = 3;

    /**
     * 色リソースを16進数形式の文字列へ変換します。
     * 文字列の色コードは要らなければアルファ値を除去します。
     *
     * @param context       Context
     * @param resourceId    色リソースID
     * @param useAlpha      アルファ値を用いるか
     * @param hasHash       頭に"#"が必要か
     * @return  16進数文字列
     */
    public static String getColorString(Context context, int resourceId, boolean useAlpha, boolean hasHash) {
        // "%08x" prints the ARGB int as eight unsigned hex digits, so opaque 0xFF0099FF becomes
        // "ff0099ff"; dropping the first two digits removes alpha to give "0099ff".
        String colorString = String.format("%08x", ContextCompat.getColor(context, resourceId));
        if (!StringUtils.isEmpty(colorString)) {
            StringBuilder builder = new StringBuilder();
            if (hasHash) {
                builder.append("#");
            }
            builder.append(useAlpha ? colorString : colorString.substring(2));
            colorString = builder.toString();
        }
        return colorString;
    }

    /**
     * 画像リソース生成用のBitmapFactory.Optionsを返します。
     * Bitmapのデータ構造を16bitのRGB_565に変更することで、画像リソースを使ったときのメモリ使用量が半減します。
     * 再利用される可能性があるものはprueableに設定します。
     *
     * @return BitmapFactory.Option(RGB_565)
     */
    public static BitmapFactory.Options getToReduce565Options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The low screen density is set together with RGB_565, which stores 2 bytes per pixel
        // where ARGB_8888 stores 4.
        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
        MyCompatUtils.setBitmapOptionsPurgeable(options);

        return options;
    }

    /**
     * 指定した幅・高さでリサイズしたBitmapをファイルから読み込み生成します。
     * リサイズした結果、元の画像サイズが指定サイズ以下の場合はリサイズしません。
     *
     * @param filePath           ファイルパス
     * @param reqWidth           型の幅
     * @param reqHeight          型の高さ
     * @param overridePreConfig  override preferredConfig
     * @return Bitmap(読み込み失敗時はnull)
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight,
                                             Bitmap.Config overridePreConfig) {

        if (StringUtils.isEmpty(filePath) || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        // Raw height and width of image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them unusable, the sample size stays 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // With null, the decoder's default config is kept.
        if (overridePreConfig != null) {
            options.inPreferredConfig = overridePreConfig;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Doubles the sample size while the half-size image still reaches the requested size on either
     * side, so the result is a power of two and the decoded image stays at least as large as
     * requested in one dimension.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // リサイズに必要なサンプルサイズを計算します
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: an 800 by 1000 px image with a 100 by 100 px request gives halves 400 and
            // 500, the loop stops at 8 (400/8 = 50 and 500/8 = 62 are both below 100), and the
            // decode yields 125 by 100 px.
            while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * アセット ImgフォルダからBitmapファイルを読み込み生成します。
     * 生成時の設定はgetToReduce565Options()にするため、WindowBackgroundなどメモリに常駐する
     * 画像リソースを使った場合は通常の読み込みに比べメモリ使用量が半分になります。
     *
     * @param context       Context
     * @param imgFileName   "images"ディレクトリ直下に格納されている画像ファイル名
     * @return Bitmap(ファイルが読み込めなかった場合はnull)
     */
    public static Bitmap getToReduceBitmapFromImgDir(Context context, String imgFileName) {

        File imgDirPath = MyResources.getImgPath(context);
        if (imgDirPath == null) {
            return null;
        }

        // Same decode as getToReduceBitmap; this only prefixes the image directory and returns
        // null when that directory is unavailable.
        return getToReduceBitmap(imgDirPath.getPath() + File.separator + imgFileName);
    }

    /**
     * Android ImgフォルダからBitmapファイルを読み込み生成します。
     *
     * @param context       Context
     * @param imgFileName   "images"ディレクトリ直下に格納されている画像ファイル名
     * @return ファイルを読み込んだBitmap(ファイルが読み込めなかった場合はnull)
     */
    public static Bitmap getBitmapFromImgDir(Context context, String imgFileName) {

        File imgDirPath = MyResources.getImgPath(context);
        if (imgDirPath == null) {
            return null;
        }

        return BitmapFactory.decodeFile(imgDirPath.getPath() + File.separator + imgFileName);
    }

    /**
     * アセット ImgフォルダからBitmapファイルを指定したサイズでリサイズして読み込み生成します。
     * このメソッドは、指定したサイズよりも枚像の大きさが小さい場合はリサイズ処理を行いません。
     *
     * @param context           Context
     * @param imgFileName       "images"ディレクトリ直下に格納されている画像ファイル名
     * @param reqWidth          型の幅
     * @param reqHeight         型の高さ
     * @param overrideConfig    override Bitmap.Config
     * @return サイズを指定して読み込んだBitmap(ファイルが読み込めなかった場合はnull)
     */
    public static Bitmap getSampledBitmapFromImgDir(Context context,
                                                    String imgFileName,
                                                    int reqWidth, int reqHeight,
                                                    Bitmap.Config overrideConfig) {
        File imgDirPath = MyResources.getImgPath(context);
        if (imgDirPath == null) {
            return null;
        }

        return decodeSampledBitmap(imgDirPath.getPath()
                + File.separator + imgFileName, reqWidth, reqHeight, overrideConfig);
    }

    /**
     * アセット ImgフォルダからBitmapDrawableファイルを読み込み生成します。
     *
     * @param context       Context
     * @param imgFileName   "images"ディレクトリ直下に格納されている画像ファイル名
     * @return ファイルを読み込んだBitmapDrawable(ファイルが読み込めなかった場合はnull)
     */
    public static BitmapDrawable getToReduceDrawableFromImgDir(Context context, String imgFileName) {

        File imgDirPath = MyResources.getImgPath(context);
        if (imgDirPath == null) {
            return null;
        }

        return Common.getToReduceDrawable(context,imgDirPath.getPath() + File.separator + imgFileName);
    }

    /**
     * ファイルパスからBitmapファイルを読み込み生成します。
     * 生成時の設定はgetToReduce565Options()にするため、WindowBackgroundなどメモリに常駐する
     * 画像リソースを使った場合は通常の読み込みに比べメモリ使用量が半分になります。
     *
     * @param assetsFileName    画像ファイルのパス
     * @return 生成したBitmap(ファイルが読み込めなかった場合はnull)
     */
    public static Bitmap getToReduceBitmap(String assetsFileName) {
        BitmapFactory.Options options = getToReduce565Options();
        try {
            // BitmapFactory returns null for a missing or undecodable file; an
            // IllegalArgumentException from the options is also turned into null.
            return BitmapFactory.decodeFile(assetsFileName, options);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }


    /**
     * 学会設定テーブルに色が設定されているのであれば、その色コードを返し、
     * 無い場合はデフォルト値の色コードを返します。
     *
     * @param context       Context
     * @param barIndex      barIndex
     * @param resourceId    色が無い場合用の色リソースID
     * @return 色コード(例:0099ff)
     */
    public static String getBarColorCode(Context context, int barIndex, int resourceId) {

        String colorString = context.getString(resourceId);
        String resultColorCode = "";
        if (colorString != null) {
            // A resource string like "#ff0099ff" (9 characters) loses "#" and the alpha digits; a
            // string like "#0099ff" loses only "#", giving "0099ff" in both cases.
            resultColorCode = colorString.length() == 9 ? colorString.substring(3) : colorString.substring(1);
        }

        String colorCode;
        // A table value for the index, when present and non-empty, replaces the resource default;
        // indexes outside 0 to 3 always use the default.
        if (barIndex >= 0 && barIndex <= 3) {
            colorCode = getBarColorCode(context, barIndex);
            if (!StringUtils.isEmpty(colorCode)) {
                resultColorCode = colorCode;
            }
        }
        return resultColorCode;
    }

    /**
     * 学会設定テーブルに色が設定されているのであれば、その色を返し、
     * 無い場合はデフォルト値の色を返します。
     *
     * @param context       Context
     * @param barIndex      barIndex
     * @param defaultColor  色が無い場合に使用する色
     * @return Color
     */
    public static int getBarColor(Context context, int barIndex, int defaultColor) {

        int resultColor = defaultColor;
        String colorCode;
        if (barIndex >= 0 && barIndex <= 3) {
            colorCode = getBarColorCode(context, barIndex);
            if (!StringUtils.isEmpty(colorCode)) {
                try {
                    // A malformed code in the table makes parseColor throw, which leaves
                    // defaultColor in place.
                    resultColor = Color.parseColor("#" + colorCode);
                } catch (IllegalArgumentException ignore) {
                }
            }
        }
        return resultColor;
    }

    /**
     * 学会設定テーブルから指定したindexのバーカラーコードを取得します。
     *
     * @param context       Context
     * @param barIndex      barIndex
     * @return String 色コード（例:0099ff）
     */
    public static String getBarColorCode(Context context, int barIndex) {

        String colorCode = null;
        if (barIndex >= 0 && barIndex <= 3) {
            // 1: バーカラー設定のカラム
            String barColorsString = SysGakkaiSettei.getString(context, SysGakkaiSettei.COL_BAR_COLORS_S);
            if (StringUtils.isEmpty(barColorsString)) {
                return null;
            }

            // For example, "ff0000, 00ff00" with index 1 gives "00ff00" after trimming; an index
            // past the end of the list gives null.
            String[] colors = barColorsString.split(",");
            if (colors != null && colors.length > barIndex)
                colorCode = colors[barIndex].trim();
        }
        return colorCode;
    }

    /**
     * 色を変更したものでGradientDrawableを作成します。
     *
     * @param context       Context
     * @param drawableResId 使用するリソースId
     * @param barIndex      使用色のbarIndex
     * @param defaultColor  barIndexが取得できない場合に使用する色
     * @return GradientDrawable
     */
    public static GradientDrawable createBarColorDrawable(
            Context context, int drawableResId, int barIndex, int defaultColor) {
        GradientDrawable drawable = null;
        // A dark UI mode ignores the table and the default, using the fixed title bar color.
        if (isDarkTheme(context)) {
            int color = ContextCompat.getColor(context, R.color.titleBarBackground);
            drawable = createCustomColorDrawable(context, drawableResId, color);
        } else {
            int barColor = getBarColor(context, barIndex, defaultColor);
            drawable = createCustomColorDrawable(context, drawableResId, barColor);
        }
        return drawable;
    }

    /**
     * ノーマルとタップ時のDrawableからStateListDrawabelを作成します。
     *
     * @param normal ノーマルのDrawable
     * @param pressed タップ時のDrawable
     * @return StateListDrawable
     */
    public static StateListDrawable createPressedDrawable(
            Drawable normal, Drawable pressed) {

        if (normal == null || pressed == null) {
            return null;
        }

        StateListDrawable drawable = new StateListDrawable();
        // The first entry matches any non-pressed state and the second matches pressed; either
        // Drawable being null gives null rather than a half-filled list.
        drawable.addState(new int[] {-android.R.attr.state_pressed}, normal);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);

        return drawable;
    }

    /**
     * ノーマルと状態変化時のDrawableからStateListDrawabelを作成します。
     *
     * @param normal ノーマルのDrawable
     * @param selected 状態変化時のDrawable
     * @return StateListDrawable
     */
    public static StateListDrawable createSelectedDrawable(
            Drawable normal, Drawable selected) {

        if (normal == null || selected == null) {
            return null;
        }

        StateListDrawable drawable = new StateListDrawable();
        // Works like createPressedDrawable, switching on the selected state instead of the pressed
        // state.
        drawable.addState(new int[] {-android.R.attr.state_selected}, normal);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);

        return drawable;
    }

    /**
     * 学会カラーもしくは現在のアプリのカラーを設定した一般ボタンのDrawableを作成します。
     *
     * @param context Context
     * @return StateListDrawable
     */
    public static StateListDrawable createBtnGeneralDrawabel(Context context) {

        // Index 0 of the bar colors colors the normal button and index 2 colors the pressed one;
        // the color resources are used in dark mode and whenever a code is missing or fails to
        // parse.
        int[] colorIds = new int[] {
                ResourceUtils.COLOR_HEADER,
                ResourceUtils.COLOR_TEXT_BUTTON_TAP};
        int[] buttonColors = new int[] {
                ContextCompat.getColor(context, R.color.titleBarBackground),
                ContextCompat.getColor(context, R.color.textBtnTap)};
        if(!isDarkTheme(context)) {
            String[] barColors = SysGakkaiSettei.getBarColors(context);
            if (barColors != null){
                try {
                    buttonColors[0] = Color.parseColor("#" + barColors[colorIds[0]]);
                } catch (IllegalArgumentException ignore) {
                }

                // Only the pressed color checks the list length; a list of two or fewer entries
                // keeps the textBtnTap color for it.
                if (barColors.length > colorIds[1]) {
                    try {
                        buttonColors[1] = Color.parseColor("#" + barColors[colorIds[1]]);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }

        GradientDrawable normal = createCustomColorDrawable(
                context, R.drawable.shape_button_general, buttonColors[0]);
        GradientDrawable pressed = createCustomColorDrawable(
                context, R.drawable.shape_button_general_pressed, buttonColors[1]);
        // Either shape resource failing to load gives null, and setTextBtnBackground then leaves
        // the button unchanged.
        if(normal == null || pressed == null)
            return null;

        return createPressedDrawable(normal, pressed);
    }

    /**
     * 学会カラーもしくは現在のアプリのカラーをタイトルバーに設定します。
     *
     * @param activity Activity
     * @param title タイトルとなるView
     */
    public static void setTitleBarColor(Activity activity, View title) {
        if(title == null || activity == null)
            return;
        if(isDarkTheme(activity)) {
            int backgroundColor = ContextCompat.getColor(activity, R.color.titleBarBackground);
            title.setBackgroundColor(backgroundColor);
        }else {
            int defaultColor = ContextCompat.getColor(activity, R.color.titleBarBackground);
            int color = getBarColor(activity, ResourceUtils.COLOR_HEADER, defaultColor);
            title.setBackgroundColor(color);
        }
        // Also colors the status bar, so a title bar and its status bar always change together.
        setEventStatusBarColor(activity);
    }

    /**
     * 学会カラーもしくは現在のアプリのカラーをイベントのステータスバーに設定します。
     *
     * @param activity Activity
     */
    public static void setEventStatusBarColor(Activity activity) {
        if(activity == null)
            return;
        // Dark mode uses black; otherwise the status bar takes bar index 2, falling back to
        // textBtnTap.
        if(isDarkTheme(activity)) {
            int backgroundColor = ContextCompat.getColor(activity, R.color.black);
            ViewUtils.setStatusBarBackground(activity, backgroundColor);
        }else {
            int defaultColor = ContextCompat.getColor(activity, R.color.textBtnTap);
            int color = getBarColor(activity, ResourceUtils.COLOR_TEXT_BUTTON_TAP, defaultColor);
            ViewUtils.setStatusBarBackground(activity, color);
        }

    }

    /**
     * カウント表示用ViewをBitmapにして返します。
     *
     * @param context Context
     * @param count  カウント値
     * @param drawableResId Drawableリソース
     * @return Bitmap
     */
    public static Bitmap createBadgeBitmap(Context context, int count, int drawableResId) {

        // Builds an off-screen TextView with the badge background and white bold 15dip text,
        // measures it, lays it out at its measured size and draws it into a bitmap of exactly that
        // size.
        TextView textView = new TextView(context, null, android.R.attr.textViewStyle);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setMaxLines(1);
        textView.setText(Integer.toString(count));
        textView.setBackgroundResource(drawableResId);

        // Horizontal padding comes from Common.pixelToDip(9) and the bottom padding from
        // Common.pixelToDip(2); the top padding is zero.
        int padding = (int) Common.pixelToDip(9, context);
        int bottomPadding = (int) Common.pixelToDip(2, context);
        textView.setPadding(padding, 0, padding, bottomPadding);
        textView.setGravity(Gravity.CENTER);

        textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = Bitmap.createBitmap(
                textView.getMeasuredWidth(),
                textView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        textView.draw(canvas);

        return bitmap;
    }

    /**
     * XMLデータを元にカラーを変更したGradientDrawableを作成します。
     *
     * @param context Context
     * @param xmlId 元となるXMLliのDrawableId
     * @param color 変更後の色
     * @return GradientDrawable
     */
    private static GradientDrawable createCustomColorDrawable(Context context, int xmlId, int color) {
        GradientDrawable drawable =
                (GradientDrawable) ContextCompat.getDrawable(context, xmlId);
        if(drawable != null)
            ((GradientDrawable) drawable.mutate()).setColor(color);
        return drawable;
    }

    /**
     * 2つの色をmergeして表示します。
     *
     * @param src ソースの色
     * @param dest デスティネーションの色
     * @return Color 計算された色
     */
    public static int mergeTwoColors(int src, int dest) {
        // The destination color is painted onto a 1x1 transparent bitmap, then the source is
        // blended with SRC_ATOP, keeping the destination's alpha; for example, 50% black over
        // opaque white reads back as an opaque mid gray.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(dest);
        canvas.drawColor(src, PorterDuff.Mode.SRC_ATOP);
        return bitmap.getPixel(0, 0);
    }

    /**
     * ダークテーマを使用しているかどうかを返します。
     *
     * @param context Context
     * @return boolean ダークテーマの場合true,ライトテーマの場合false
     */
    public static boolean isDarkTheme(Context context) {
        // A null context counts as light mode; otherwise only the night bits of uiMode are
        // compared.
        if(context == null)
            return false;
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * リスト項目選択背景のリソースIDを取得します。
     *
     * @param context Context
     * @return resourceId リスト項目選択背景
     */
    public static int getSectableItemBackgroundResource(Context context) {
        return getAttrColorResource(context, android.R.attr.selectableItemBackground);
    }

    /**
     * テーマ属性に対応するリソースIDを取得します。
     *
     * @param context Context
     * @param attrResource 属性ID
     * @return int 解決されたリソースID
     */
    public static int getAttrColorResource(Context context, int attrResource) {
        // resourceId stays 0 if the attribute cannot be resolved or resolves to a plain value
        // rather than a resource.
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrResource, outValue, true);
        return outValue.resourceId;
    }

    /**
     * QRコードからBitmapを作成します。
     *
     * @param datas QRコードのデータ
     * @param size QRコードのサイズ
     */
    public static Bitmap createQRCodeBitmap(String datas, int size){

        if (datas == null || datas.isEmpty()) {
            return null;
        }

        Writer writer = new QRCodeWriter();
        BitMatrix matrix = null;
        // 文字列データからQRコードを生成する.
        try {
            // The hints ask for UTF-8 text and no quiet-zone margin, so the code fills the whole
            // size by size matrix.
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, Integer.toString(0));
            matrix = writer.encode(datas, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }


        if(matrix == null)
            return null;

        // 色情報を格納した配列からBitmapを生成し, 返す.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        // Bitmap color setting.
        int bitmapColors[] = new int[size * size];
        // The matrix is copied row-major at y * size + x, with set modules black and the rest
        // white, both opaque.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (matrix.get(x, y)) {
                    bitmapColors[y * size + x] = 0xFF000000;    // Black
                } else {
                    bitmapColors[y * size + x] = 0xFFFFFFFF;    // White
                }
            }
        }
        bitmap.setPixels(bitmapColors, 0, size, 0, 0, size, size);

        return bitmap;
    }

    /**
     * テキストボタンの背景をセットします。
     *
     * @param activity Activity
     * @param button ボタンとなるView
     */
    public static void setTextBtnBackground(Activity activity, View button) {
        if(activity == null || button == null)
            return;
        StateListDrawable drawable = createBtnGeneralDrawabel(activity);
        if(drawable != null)
            button.setBackground(drawable);
    }

    /**
     * お気に入り用のアイコンのBitmapを取得します。
     *
     * @param context Context
     * @param intMasterID セッションID
     */
    public static Bitmap getBookmarkIconBySession(Context context, int intMasterID) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // Bookmark status 0 gives no icon, 1 gives the partial-bookmark icon, and any other
            // value gives the full bookmark icon.
            switch (Bookmark.bookmarkStatus(intMasterID, db)) {
                case 0: // お気に入りなし
                    return null;
                case 1: // 一部お気に入り
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_part);
                default:
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark);
            }
        } finally {
            // The helper is closed in finally on every return path where a database was opened.
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * フッターに使用する各ボタンのアイコンを取得します。
     *
     * @param activity Activity
     * @param intResourceID アイコンのDrawableリソースID
     */
    public static Drawable getFooterBtnIcon(Activity activity, int intResourceID) {
        Drawable icon = ContextCompat.getDrawable(activity, intResourceID);
        // The bounds are half the intrinsic size, each passed through Common.scale for this
        // activity.
        icon.setBounds(0, 0,
                Common.scale(activity, icon.getIntrinsicWidth() / 2),
                Common.scale(activity, icon.getIntrinsicHeight() / 2));
        return icon;
    }
}
