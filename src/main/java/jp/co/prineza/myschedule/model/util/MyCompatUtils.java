/*
 * Wraps Android platform calls whose API changed across releases behind static helpers, each
 * checking Build.VERSION.SDK_INT and taking either the older or the newer path, so callers need no
 * version checks of their own. Most helpers stand alone. getDisplayWidth and getDisplayHeight
 * share the private getWindowSize path on API 30 and above and getDisplaySize below it.
 * setWebviewForceDark applies setContainerWebviewForceDark only when the current event's initial
 * database version allows it. No state is kept between calls.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.print.PrintDocumentAdapter;
import android.util.Size;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class MyCompatUtils {

    /**
     * Distinct result codes returned by getCameraFacing.
     */
    public static final int CAMERA_BACK_LENS = 1;
    public static final int CAMERA_FRONT_LENS = 2;
    public static final int CAMERA_UNKNOWN = 3;

    /**
     * Sets inPurgeable only below API 21; on newer releases, and for null options, nothing is
     * changed.
     */
    public static void setBitmapOptionsPurgeable(BitmapFactory.Options options) {
        if (options != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            options.inPurgeable = true;
        }
    }

    /**
     * Changes the WebView only below API 23; on later versions and for a null view this does
     * nothing.
     */
    public static void setWebViewVerticalScrollbarOverlay(WebView webview) {
        if (webview != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // スクロールバーが重ならない設定に
            webview.setVerticalScrollbarOverlay(true);
        }
    }

    /**
     * Walks the camera ids in the order CameraManager lists them and returns CAMERA_BACK_LENS at
     * the first back-facing lens, so a back lens wins even when a front lens is listed before it.
     * With front lenses but no back lens it returns CAMERA_FRONT_LENS. With no cameras, only other
     * facings, or any exception while querying, it returns CAMERA_UNKNOWN.
     */
    public static int getCameraFacing(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            boolean hasFrontLens = false;
            String[] cameraIds = manager.getCameraIdList();
            int length = cameraIds.length;
            for (int i = 0; i < length; i++) {
                String cameraId = cameraIds[i];
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // カメラの方向を取得
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return CAMERA_BACK_LENS;
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    hasFrontLens = true;
                }
            }

            // Reached only after the whole list was checked without finding a back lens.
            if (hasFrontLens) {
                return CAMERA_FRONT_LENS;
            }

        } catch (Exception ex) {
        }

        // Also the result when an exception thrown by getCameraIdList or getCameraCharacteristics
        // is swallowed above.
        return CAMERA_UNKNOWN;
    }

    /**
     * Returns null when either argument is null. Otherwise the WebView builds the adapter: from
     * API 21 documentName is passed to the named overload, and below that it is ignored.
     */
    public static PrintDocumentAdapter createDocumentAdapter(WebView mWebView, String documentName) {
        if (mWebView == null || documentName == null) {
            return null;
        }

        PrintDocumentAdapter printAdapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = mWebView.createPrintDocumentAdapter(documentName);
        } else {
            printAdapter = mWebView.createPrintDocumentAdapter();
        }

        return printAdapter;
    }

    /**
     * Applies width and height as the popup's layout mode only below API 23; on newer versions,
     * and for a null popup, it does nothing.
     */
    public static void setWindowLayout(PopupWindow popupWindow, int width, int height) {
        if (popupWindow == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutMode(width, height);
        }
    }

    /**
     * Fires one 500 ms vibration at default amplitude, using VibrationEffect from API 26 and the
     * older duration-only call below that. Nothing happens when the service is missing or the
     * device reports no vibrator.
     */
    public static void vibrate(Context context) {
        // バイブレーション反応
        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Below API 21 only, replaces the view's bottom padding with buttomPixel converted by
     * Common.pixelToDip and keeps the other three paddings. The float result is truncated to int,
     * so for example 10.8 becomes 10.
     */
    public static void adjustTimeBottom(View view, int buttomPixel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && view != null) {
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = (int) Common.pixelToDip(buttomPixel, view.getContext()); // 絶対値をdpに
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Tints with SRC_ATOP, which paints activeIconColor only where the drawable already has
     * pixels, so its shape and alpha are kept. API 29 and above use BlendModeColorFilter, and
     * older releases use the PorterDuff overload. A null drawable is ignored.
     */
    public static void setColorFilter(Drawable drawable, int activeIconColor) {
        if(drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(activeIconColor, BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * False for a null activity and below API 24, where isInMultiWindowMode is not called;
     * otherwise the activity's own answer.
     */
    public static boolean isInMultiWindow(Activity activity) {
        return (activity != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && activity.isInMultiWindowMode());
    }

    /**
     * When the initial database version is below 9, this method changes nothing on the WebView.
     */
    public static void setWebviewForceDark(WebView webview, Context context) {
        final String evCd = EventUtils.getEventCode(context);
        int dbVer = TrnEvent.getInitialDBVersion(context, evCd);    // 初期DBバージョンが９以上か
        if (dbVer >= 9) {
            setContainerWebviewForceDark(webview, context);
        }
    }

    /**
     * First sets web-theme-only darkening when the installed WebView supports that feature. Then,
     * on API 29 and above, it forces dark rendering on, but only while ResourceUtils reports a
     * dark theme; in a light theme FORCE_DARK is left as it was.
     */
    public static void setContainerWebviewForceDark(WebView webview, Context context){
        // 最適化機能の設定
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY))
            WebSettingsCompat.setForceDarkStrategy(webview.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 最適化機能の設定
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY))
                WebSettingsCompat.setForceDarkStrategy(webview.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
            // ダークモードのしきい値の設定
            if (webview != null && context != null && ResourceUtils.isDarkTheme(context)) {
                webview.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
            }
        }
    }

    /**
     * From API 23 passes MATCH_ALL so the result is not narrowed by default filtering. Below that
     * it passes no flags, since MATCH_ALL does not exist there.
     */
    public static List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MATCH_ALL:一致するアクティビティをすべて返す
            return packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        }
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * On API 30 and above, returns the window width minus the left and right navigation-bar and
     * cutout insets. Below that it returns the default display width from getDisplaySize, where a
     * null context leaves the Point at 0, so 0 is returned.
     */
    public static int getDisplayWidth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Size size = getWindowSize(context);
            return size.getWidth();
        } else {
            Point point = new Point();
            getDisplaySize(context, point);
            return point.x;
        }
    }

    /**
     * Height counterpart of getDisplayWidth with the same split. On API 30 and above the top and
     * bottom insets are subtracted, and below that a null context yields 0.
     */
    public static int getDisplayHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Size size = getWindowSize(context);
            return size.getHeight();
        } else {
            Point point = new Point();
            getDisplaySize(context, point);
            return point.y;
        }
    }

    /**
     * Hides the status and navigation bars and lets content draw behind them. Below API 30 this
     * uses system UI visibility flags, where IMMERSIVE_STICKY lets a swipe show the bars briefly;
     * from API 30 it uses the window's insets controller with the matching swipe behaviour. The
     * activity must not be null.
     */
    public static void setFullScreenForPoster(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            WindowInsetsController insetsController;
            // コンテンツを全画面に描画するように設定
            activity.getWindow().setDecorFitsSystemWindows(false);
            insetsController = activity.getWindow().getInsetsController();
            if (insetsController != null) {
                // システムバーを隠す
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // ナビゲーションバーを一時的に表示する動作を変更
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    /**
     * With isPoster true, hides only the status bar and leaves the navigation bar as it is; with
     * false, shows the status bar again. Below API 30, passing 0 clears every system UI visibility
     * flag on the decor view, not only the fullscreen flag, so flags set by setFullScreenForPoster
     * are cleared too.
     */
    public static void toggleStatusBarVisibility(Activity activity, boolean isPoster) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            activity.getWindow().getDecorView().
                    setSystemUiVisibility(isPoster ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
        } else {
            WindowInsetsController insetsController;
            insetsController = activity.getWindow().getInsetsController();
            if (insetsController != null) {
                if (isPoster) {
                    // ステータスバーを隠す
                    // スワイプでシステムバーを一時的に表示する動作に変更
                    insetsController.hide(WindowInsets.Type.statusBars());
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    // ステータスバーを表示
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            }
        }
    }

    /**
     * トーストまたはスナックバー表示
     * @param activity Activity
     * @param text 文字列
     * @param duration 表示期間. Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToastOrSnackbar(Activity activity, CharSequence text, int duration) {
        // Below API 30 a custom toast is shown, and from API 30 a snackbar. A duration of 0, the
        // value of Toast.LENGTH_SHORT, maps to Snackbar.LENGTH_SHORT, and any other value, such as
        // Toast.LENGTH_LONG, maps to Snackbar.LENGTH_LONG.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ViewUtils.showCustomToast(activity, text, duration);
        } else {
            ViewUtils.showSnackbar(activity, text, (duration == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG), null);
        }
    }

    /**
     * Usable area of the current window on API 30 and above: the window bounds minus the
     * navigation-bar and display-cutout insets, which are counted even while those bars are
     * hidden. For example, bounds of 1080 by 2400 with a 130 px bottom navigation inset and an 80
     * px top cutout give 1080 by 2190.
     */
    private static Size getWindowSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        Insets insets = windowMetrics.getWindowInsets()
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                        | WindowInsets.Type.displayCutout());
        int insetsWidth = insets.right + insets.left;
        int insetsHeight = insets.top + insets.bottom;
        Rect bounds = windowMetrics.getBounds();
        return new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
    }

    /**
     * Fills point with the default display's size; with a null context or point it returns without
     * touching point.
     */
    private static void getDisplaySize(Context context, Point point) {
        if (context == null || point == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
    }

}
