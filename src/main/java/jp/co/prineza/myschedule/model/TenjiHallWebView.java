/*
 * Shows an exhibition hall map in a web view and marks one booth with a pin and a popup card. A
 * touch reaches touchedAction as image-based coordinates, which are matched against booth
 * rectangles in the local SQLite database. The resulting id goes to executePin, which reads the
 * exhibitor row, calls the page's JavaScript to draw and drop the pin, builds a PopupWindow and
 * posts it at the bottom or top depending on where the pin sits on screen. executePin also records
 * a scroll target that scrollToArea applies once. The popup is kept in popupWindow_ and dismissed
 * on the next touch or on detach.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;

import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.TenjiUtil;

/**
 * 展示場マップ　WebView
 */
public class TenjiHallWebView extends TouchableWebView {

    /**
     * 初回スクロール済みかどうか。
     */
    private boolean scrolled_ = false;

    /**
     * スクロール先のＸ座標。
     */
    private int scrollToX_ = 0;

    /**
     * スクロール先のＹ座標。
     */
    private int scrollToY_ = 0;

    /**
     * Set by casting the constructor's context, so the view must be created with an Activity; it
     * is used for database helpers, view lookups and the popup's click action.
     */
    private Activity activity_;

    /**
     * Popup for the current pin; executePin replaces it on each call, and touchedAction and
     * onDetachedFromWindow dismiss it.
     */
    private PopupWindow popupWindow_;

    /**
     * Sent to the page as the third argument of writePin.
     */
    private int initialScale_;

    private LayoutInflater layoutInflater_;

    /**
     * 画像の幅。
     */
    private int imageWidth_;

    /**
     * 画像の高さ。
     */
    private int imageHeight_;

    /**
     * Loads exhibitor logos from their URLs into the popup's logo view.
     */
    private ImageLoader imageLoader_;

    /**
     * @param context
     * @param initialDispZoom 初期表示の縮小率。
     * @param layoutInflater
     * @param w 画像の幅。
     * @param h 画像の高さ。
     */
    public TenjiHallWebView(Context context, int initialDispZoom, LayoutInflater layoutInflater, int w, int h) {
        super(context, 100, false);
        // Throws ClassCastException when the context is not an Activity.
        activity_ = (Activity) context;
        initialScale_ = initialDispZoom;
        layoutInflater_ = layoutInflater;
        imageWidth_ = w;
        imageHeight_ = h;
        imageLoader_ = new ImageLoader(context);
    }

    /**
    * ブースのピンを立て、ポップアップを表示する。
    * 座標が０の場合はＤＢよりピンの座標を取得する。
    * @param exhibitorId 会場ID。
    * @param peaceX
    * @param peaceY
    */
    public void executePin(int exhibitorId, int peaceX, int peaceY) {
        SQLiteDatabase db = null;

        // A readable database is opened on every call, and each return path below closes it.
        db = new MySQLiteOpenHelper(activity_).getReadableDatabase();

        Integer kaijokId = exhibitorId;
        Integer x = peaceX;
        Integer y = peaceY;

        // All three zero means nothing was chosen, so nothing is drawn.
        if ((kaijokId == 0) &&
                (peaceX == 0) &&
                (peaceY == 0)) {
            db.close();
            return;
        }

        // 座標が指定されていない場合はＤＢからピンの座標を取得する。
        if ((peaceX == 0) && (peaceY == 0)) {
            // Takes the first type 2 pin row for the booth; with no row the passed id and zero
            // coordinates are kept.
            Cursor cursor = db.query("mst_pin_zahyo", new String[] {
                    "fk_mst_kaijo", "x", "y"
                }, "fk_mst_kaijo=? AND type=2", new String[]{Integer.toString(exhibitorId)}, null, null, null);

            if (cursor.moveToFirst()) {
                kaijokId = cursor.getInt(0);
                x = cursor.getInt(1);
                y = cursor.getInt(2);
            }
            cursor.close();
        }

        if ((kaijokId == null) || (x == null) || (y == null)) {
            db.close();
            return;
        }

        // The exhibitor row is looked up by the same id; with no row, no pin or popup appears.
        Cursor cursor = db.query("trn_exhibitor", new String[] {
                "company", "area", "logo_url", "booth"
            }, "pk_trn_exhibitor=?", new String[] {
            String.valueOf(kaijokId)
        }, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return;
        }

        String name = cursor.getString(0);
        String area = cursor.getString(1);
        String logoUrl = cursor.getString(2);
        String booth = cursor.getString(3);
        // Bookmark state is turned into 1 or 0 for createPopupWindow.
        Integer bookmark = BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, kaijokId, db)?Integer.valueOf(1):Integer.valueOf(0);
        cursor.close();

        scrollToX_ = x;
        // A pin below the first screenful of the fit-to-width map keeps its own y as the scroll
        // target, otherwise half of it; with a default height of 800, y 1200 gives 1200 and y 600
        // gives 300.
        if (this.getDefaultWebViewHeight() < y) {
            scrollToY_ = y;
        } else {
            scrollToY_ = y / 2;
        }

        // writePin gets the pin position and scale first, then dropPin runs as a separate call.
        evaluateJavascript(String.format("javascript:writePin(%d, %d, %d)", x, y, this.initialScale_), null);
        evaluateJavascript("javascript:dropPin();", null);

        popupWindow_ = createPopupWindow(kaijokId, name, TenjiUtil.getAreaBooth("", booth), logoUrl, bookmark);

        boolean showAtBottom;
        // IDのみ指定された場合
        if ((peaceX == 0) && (peaceY == 0)) {
            // Both values are in screen pixels at the current zoom: the pin's offset within its
            // screenful, and the map left below it. For example, default height 800, view height
            // 800, scale 1, image height 3000 and y 1000 give 200 and 2000, so the popup goes to
            // the bottom.
            float peaceYFrame = y % getDefaultWebViewHeight();
            float peaceYDisp = peaceYFrame / mCurrentScale;
            float peaceYLowerDisp = (imageHeight_ - y) / mCurrentScale;

            if (!(peaceYLowerDisp < (getDefaultWebViewHeight() / 2f)) && (peaceYDisp < (this.getHeight() / 2))) {
                showAtBottom = true;
            } else {
                showAtBottom = false;
            }
        } else {
            // タッチされた座標が指定された場合
            float peaceYAdjusted = peaceY * mCurrentScale - this.getScrollY();
            if (peaceYAdjusted < (this.getHeight() / 2)) {
                showAtBottom = true;
            } else {
                showAtBottom = false;
            }
        }
        final boolean isBottomPopup = showAtBottom;

        // ポップウインドウの表示。
        activity_.findViewById(R.id.LinearLayout02).post(new Runnable() {
            public void run() {
                if (isBottomPopup) {
                    popupWindow_.showAtLocation((View) activity_.findViewById(R.id.LinearLayout02), Gravity.BOTTOM, 0, 0);
                } else {
                    int[] loc = new int[2];
                    TenjiHallWebView.this.getLocationInWindow(loc);
                    popupWindow_.showAtLocation((View) activity_.findViewById(R.id.LinearLayout02), Gravity.TOP, 0, loc[1]);
                }
            }
        });

        // Closing here does not affect the posted Runnable, which uses only the popup and views.
        db.close();
    }


    /**
     * ＷｅｂＶｉｅｗをタッチする度にコールされ、どこをタッチしたかがわかる。
     * @param imageBasedX 画像基準のＸ座標値。
     * @param imageBasedY 画像基準のＹ座標値。
     */
    @Override
    protected void touchedAction(int imageBasedX, int imageBasedY) {
        String xStr = Integer.toString(imageBasedX);
        String yStr = Integer.toString(imageBasedY);
        // The old pin and popup are cleared on every touch, even one that hits no booth.
        evaluateJavascript("javascript:hidePin();", null);

        if ((popupWindow_ != null) && popupWindow_.isShowing()) {
            popupWindow_.dismiss();
        }

        SQLiteDatabase db = new MySQLiteOpenHelper(activity_).getReadableDatabase();
        // Bounds are inclusive on all four edges, and only drawing 100 is searched; the first
        // matching row wins and 0 means no booth.
        Cursor cur = db.query("mst_kaijo_zahyo", new String[] {
            "fk_mst_kaijo"
        }, "zumen_no=100 AND x1<=? AND ?<=x2 AND y1<=? AND ?<=y2", new String[] { xStr, xStr, yStr, yStr }, null, null, null);

        int exhibitorId = 0;
        if (cur.moveToNext()) {
            exhibitorId = cur.getInt(0);
        }
        cur.close();
        db.close();
        if (exhibitorId == 0)
            return;

        // Passing the touch point makes executePin skip the pin table unless both coordinates are
        // 0.
        executePin(exhibitorId, imageBasedX, imageBasedY);
    }

    /**
     * View height in image pixels at fit-to-width scale: view height 1000, display width 1080 and
     * image width 2160 give a rate of 0.5 and a height of 2000.
     */
    private float getDefaultWebViewHeight() {
        return (this.getHeight() / getRate());
    }

    /**
     * View height in image pixels at the current zoom.
     */
    private float getWebViewHeight() {
        return (this.getHeight() / this.mCurrentScale);
    }

    /*
     * [デバイスの幅]/[画像の幅]=rate
     */
    private float getRate() {
        return (float)Common.getDisplayWidth(activity_)/(float)imageWidth_;
    }

    private PopupWindow createPopupWindow(int exhibitorId, String name, String area, String logoUrl, Integer bookmark) {
        LinearLayout popupLayout = (LinearLayout) layoutInflater_.inflate(R.layout.tenji_popup, null);
        TextView nameText = (TextView) popupLayout.findViewById(R.id.name);
        TextView areaText = (TextView) popupLayout.findViewById(R.id.booth);
        ImageView logoImage = (ImageView) popupLayout.findViewById(R.id.logo);
        ImageView arrowImage = (ImageView) popupLayout.findViewById(R.id.arrow);
        ImageView bookmarkImage = (ImageView) popupLayout.findViewById(R.id.bookmark);

        nameText.setText(getCutName(name));
        areaText.setText(area);
        // The logo loads only when online and the URL is non-empty; otherwise its view is removed
        // from the layout.
        if (Common.isConnected(activity_) && (logoUrl != null) && !"".equals(logoUrl)) {
            imageLoader_.DisplayImage(logoUrl, logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
        }
        // The arrow is decoded from the app's image folder on each call; decodeFile returns null
        // when the file can't be read, which leaves the arrow blank.
        Bitmap bi = BitmapFactory.decodeFile(new File(MyResources.getImgPath(activity_), "arrow03.png").getPath());
        arrowImage.setImageBitmap(bi);

        if (bookmark == 1) {
            bookmarkImage.setVisibility(View.VISIBLE);
        } else {
            bookmarkImage.setVisibility(View.INVISIBLE);
        }

        // The id stored as tag is read back on click and passed to startNameCardCheck; other host
        // activity types ignore the click.
        popupLayout.setTag(Integer.valueOf(exhibitorId));
        popupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity_ instanceof TenjiHallActivity) {
                    Integer flag = (Integer) v.getTag();
                    ((TenjiHallActivity) activity_).startNameCardCheck(flag);
                }
            }
        });

        PopupWindow popupWindow = new PopupWindow(activity_);
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT: full width, with
        // height fitted to content.
        MyCompatUtils.setWindowLayout(popupWindow, -1, -2);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-2);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity_, R.drawable.popup));
        popupWindow.setContentView(popupLayout);

        return popupWindow;
    }

    private String getCutName(String name) {
        // Names over 100 characters become the first 99 plus an ellipsis, 100 in all; null and
        // shorter names are returned unchanged.
        if (name != null && name.length() > 100) {
            StringBuffer sb = new StringBuffer();
            sb.append(name.substring(0, 99));
            sb.append("…");
            return sb.toString();
        } else {
            return name;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissing here keeps the popup window from outliving the map view.
        if ((popupWindow_ != null) && popupWindow_.isShowing()) {
            popupWindow_.dismiss();
            popupWindow_ = null;
        }
    }

    public void scrollToArea() {
        // Runs only once: scrolled_ is set even on the first call, so later pins never rescroll.
        // The target is centered; with target (1500, 900), display width 1080 and a view 1600 high
        // at scale 2, it scrolls to (960, 500.0).
        if (!scrolled_) {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:window.scroll(");
            // スクロール先が画面の中央になるようにする。
            sb.append(scrollToX_ - Common.getDisplayWidth(activity_)/2);
            sb.append(", ");
            sb.append(scrollToY_ - (getWebViewHeight()/2));
            sb.append(");");
            evaluateJavascript(sb.toString(), null);
        }
        scrolled_ = true;
    }
}
