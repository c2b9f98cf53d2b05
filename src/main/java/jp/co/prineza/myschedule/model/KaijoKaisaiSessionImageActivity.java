/*
 * Shows a whole-venue or floor map image inside a WebView. The page's embedded JavaScript drops
 * animated pins for one room and draws speech balloons for sessions running now, with optional
 * congestion icons. onCreate picks the image from the "zumenId" extra and, for a room, has
 * editPinInfo compute pin scripts and a scroll target. It builds paging arrows from the distinct
 * map numbers, then either downloads congestion data (whose callback builds the WebView) or builds
 * the WebView at once. When loading finishes, CustomClient replays the stored pin scripts or shows
 * balloons, and page clicks come back through the "Android" interface.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dto.CongestionArray;
import jp.co.prineza.myschedule.dto.CongestionDto;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 全体マップを表示する画面
 *
 */
public class KaijoKaisaiSessionImageActivity extends AppVerCheckBaseActivity {

    /** 全体マップファイル  */
    private static final String VENUE_FORMAT = "place_all_ja.png";

    /** フロアマップファイル */
    private static final String FLOOR_FORMAT = "place_all_%02d_ja.png";
    
    /** 表示するマップ */
    private WebView webView_ = null;
    /** イメージビューID */
    private int zumenId_ = 0;
    /** pkMstKaijo */
    private int no_ = 0;

    /** 会場マップ選択ダイアログ */
    private AlertDialog kaijoDialog_ = null;
    /** 会場マップ選択ダイアログList */
    private ArrayAdapter<String> kaijoAdapter_ = null;
    /** 会場一覧用の表示名とpkMstKaijo(ツメラ)の対応部分 */
    private List<Kaijo> pkMstKaijoList_ = null;
    
    /**
     * Vertical scroll target in screen pixels, computed by editPinInfo and converted to page
     * pixels in scrollToByJS by dividing by mInitialScale.
     */
    private int scroll_y_final;
    /**
     * Taken from the "pkMstNittei" extra; when it equals 99, getHtml adds no click listener to
     * pins, and choosing a room in the dialog resets it to 0.
     */
    private int pkMstNittei_ = 0;
    /**
     * JavaScript URLs built by editPinInfo: one hidePin call, then a writePin and dropPin pair per
     * pin; null or empty means no pins, which makes onPageFinished show balloons instead.
     */
    private List<String> scriptList_ = null;
    /** 図面番号一覧  */
    private List<Integer> zumenList_ = null;
    /** マップの位置  */
    private int zumenIdx_ = 0;
    private boolean isOnPageFinished_ = false;
    /** 　焦点位置のマップの最大スクロール位置  */
    private int MaxScroll_y_ = 0;
    /**
     * Stays true unless editZumenInfo finds the current map number missing from the paged list, in
     * which case createWebView hides the arrow bar.
     */
    private boolean mIsZumenIdIncludePages = true;
    /**
     * Supplies the executor and main handler for the congestion request; cleared in onDestroy.
     */
    private MyScheduleApplication mMyApp;
    /**
     * Pending congestion request, cancelled in onDestroy if still set.
     */
    private HttpAsync mTask;
    private MyScheProgressDialog mProgressDialog;
    /**
     * Parsed congestion response; null when the request failed, returned an empty body or was
     * never made, and then balloons get no icons.
     */
    private CongestionDto mCongestionDto;
    /**
     * Image chosen in onCreate and reused by onFinishDownCongestion to build the WebView in start
     * mode.
     */
    private File mMapFile;
    /**
     * Percent zoom that makes the image fill the display width, set in createWebView; while it is
     * 0, showBalloons and scrollToByJS do nothing.
     */
    private int mInitialScale;
    /**
     * Substituted for session ids of 0 or less (poster rows carry 0), so tapping such a balloon
     * opens nothing.
     */
    private final int NO_SESSION_ID = Integer.MAX_VALUE;
    
    /** コンストラクタ */
    public KaijoKaisaiSessionImageActivity() {
    }

    /** onCreate */
    @SuppressLint("SetJavaScriptEnabled")
	@Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 多言語設定
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        mMyApp = (MyScheduleApplication) getApplication();
        String fileFormat;

        Bundle bundle = getIntent().getExtras();
        // A zumenId of 0 selects the whole-venue image, where String.format ignores the extra
        // argument; any other value fills the two-digit %02d of the floor pattern, e.g. 3 becomes
        // "03".
        zumenId_ = bundle.getInt("zumenId");
        fileFormat = (zumenId_ == 0) ? VENUE_FORMAT : FLOOR_FORMAT;
        mMapFile = new File(MyResources.getImgPath(this), String.format(ResourceConverter.convertFile(fileFormat), zumenId_));

        // 画像存在チェック
        if (mMapFile.exists()) {
        	// When the image file is absent, only the error layout is shown and setup stops, so no
        	// header, arrows or WebView exist for this instance.
        	setContentView(R.layout.kaijo_session_image_view);
        } else {
        	setContentView(R.layout.error_message);
            ((TextView) findViewById(R.id.TextView01)).setText(ResourceConverter.convertId(R.string.ja_noMapFile));
            return;
        }

        // 前画面でpkMstKaijo(ツメラ)が渡されている場合
        if (bundle.containsKey("pkMstKaijo")) {
            // editPinInfo has already swapped to the no_map layout when it returns false, so the
            // rest of setup is skipped.
            no_ = bundle.getInt("pkMstKaijo");

            // マップファイルが登録されていない場合
            if (!editPinInfo()) {
                return;
            }
        }

        if (bundle.containsKey("pkMstNittei")) {
        	pkMstNittei_ = bundle.getInt("pkMstNittei");
        }

        // ヘッダ表示
        setHeader(this);
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.moveButtons));
        
        // セッションボタン表示
        initFloatBtn();
        View floatBtn = findViewById(R.id.floatBtn);
        if (floatBtn != null) {
        	floatBtn.setVisibility(View.VISIBLE);
        }

        // マップページング処理
        editZumenInfo();

        // Without a room, congestion data is fetched first when possible, and
        // onFinishDownCongestion builds the WebView in MODE_START; if no request is started, the
        // WebView is built now. With a room, no congestion request is made at start.
        if (!bundle.containsKey("pkMstKaijo")) {
        	if (!downCongestionDegree(MODE_START )) {
        		createWebView(mMapFile.getPath());
        	}
		} else {
			createWebView(mMapFile.getPath());
		}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Clears the moving flag that JavaScriptInterface sets before launching another screen, so
    	// pin and balloon taps work again after returning.
    	if (webView_!= null && webView_ instanceof TouchableWebView) {
	    	((TouchableWebView)webView_).setMoving(false);
    	}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog and cancels any pending congestion request together with
		// dropping references.
		dismissProgressDialog();
		mProgressDialog = null;
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = null;
		mMyApp = null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView(String filePath) {
        int visibility;
        // The whole-venue map uses a plain WebView with the header hidden; floor maps use
        // TouchableWebView, which tracks the moving flag and current scale, with the header shown.
        if (zumenId_ == 0) {
            webView_= new WebView(this);
            visibility = View.GONE;
        } else {
            webView_= new TouchableWebView(this, zumenId_, false);
            visibility = View.VISIBLE;
        }

        findViewById(R.id.header).setVisibility(visibility);
        View moveButtons = findViewById(R.id.moveButtons);
        // isSingleMap reads the arrow enabled states that editZumenInfo sets, so editZumenInfo
        // must have run before this point.
        if (isSingleMap() || !mIsZumenIdIncludePages) {
            moveButtons.setVisibility(View.GONE);
        }else {
            moveButtons.setVisibility(visibility);
        }

        // Kept invisible until onPageFinished, which makes it visible after scrolling or a short
        // delay.
        webView_.setVisibility(View.INVISIBLE);

        // スクロールバーが消える
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView_);

        // ピンチイン/ズームアウトする
        webView_.getSettings().setBuiltInZoomControls(true);
        webView_.getSettings().setDisplayZoomControls(false);

        // 画像を画面にぴったりにする
        webView_.getSettings().setUseWideViewPort(true);
        webView_.getSettings().setLoadWithOverviewMode(true);

        // 全マップ表示用にjavaScriptを有効にする
        webView_.getSettings().setJavaScriptEnabled(true);

        // キャッシュを使用しない
        webView_.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // File access is needed because the page loads pin.png, balloon.css and the map image from
        // local files.
        webView_.getSettings().setAllowFileAccess(true);

        // The name "Android" matches the calls in the pin and balloon click handlers built by
        // getHtml and appendBalloonsJS.
        webView_.addJavascriptInterface(new JavaScriptInterface(this),"Android");
        webView_.setWebViewClient(new CustomClient());
        webView_.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));

        // The base URL is the image directory with a trailing slash so the relative names pin.png
        // and balloon.css resolve inside it.
        webView_.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/", getHtml(filePath), "text/html", "UTF-8", "about:blank");

        LinearLayout ll = findViewById(R.id.LinearLayout02);
        ll.removeAllViews();

        // Only the bounds are decoded to read the image width; on OutOfMemoryError it retries once
        // after a garbage collection request.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
        	BitmapFactory.decodeFile(filePath, options);
        } catch (java.lang.OutOfMemoryError e) {
			System.gc();
			BitmapFactory.decodeFile(filePath, options);
		}
        // Integer percent, e.g. a 1080 px wide display and a 2160 px wide image give 1080*100/2160
        // = 50.
        mInitialScale = Common.getDisplayWidth(this)*100/options.outWidth;
        webView_.setInitialScale(mInitialScale);

        // The container was emptied first, so it holds only the newly built WebView.
        ll.addView(webView_);
    }
    
    private boolean isSingleMap() {
        View prevPage = findViewById(R.id.prepage);
        View nextPage = findViewById(R.id.nextpage);
        // True only when both arrows exist and both are disabled, meaning editZumenInfo found no
        // neighbouring map in either direction.
        return prevPage != null && nextPage != null && !prevPage.isEnabled() && !nextPage.isEnabled();
    }

    /**
     * Webに読み込むデータを作成
     *
     * @param path
     * @return html
     */
    private String getHtml(String path) {

        // The body has zero margin so image pixel coordinates equal page coordinates, which the
        // pin and balloon positions rely on.
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><script type='text/javascript'>");

        sb.append("var pins = new Array();");
        // Sizes are divided by scale/100 so a pin appears at constant screen size at the initial
        // zoom: with scale 50 it is 80x126 page px, shown as 40x63. It starts just above the page
        // top, and distans reduces to y, so translating by it puts the pin's bottom tip at y.
        sb.append("var writePin = function(no, x, y, scale) {");
        sb.append("pins[no] = document.createElement('img');");
        sb.append("pins[no].src = 'pin.png';");
        sb.append("pins[no].style.width = 40 / (scale / 100);");
        sb.append("pins[no].style.height = 63 / (scale / 100);");
        sb.append("pins[no].style.position = 'absolute';");
        sb.append("pins[no].style.left = x - (20 / (scale / 100));");
        sb.append("pins[no].style.top = - 63 / (scale / 100);");
        sb.append("pins[no].distans = y - (63 / (scale / 100)) - (-63 / (scale / 100)) + 'px';");
        sb.append("pins[no] = document.body.appendChild(pins[no]);};");

        sb.append("var count = " + "0" + ";");
        // The global count makes only the very first dropPin call wait 500 ms and retry; later
        // calls animate at once with a 500 ms transition.
        sb.append("var dropPin = function(no) {");
        sb.append("if (count == 0) {");
        sb.append("count++;setTimeout(function(){dropPin(no)}, 500);return;}");
        // Pin taps open the room's session list only on floor maps and when pkMstNittei_ is not
        // 99.
        if (zumenId_ > 0 && pkMstNittei_ != 99) {
        	sb.append("pins[no].addEventListener('click',  function() {Android.showSessionByKaijo()}, true);");
        }
        sb.append("pins[no].style.webkitTransitionDuration = '500ms';");
        sb.append("pins[no].style.webkitTransform = 'translate(0px, ' + pins[no].distans + ')'; };");

        sb.append("var hidePin = function() {");
        sb.append("for (var i = 0; pins.length; i++) {");
        sb.append("pins[i].style.display = 'none';");
        sb.append("}");
        sb.append("};");

        // The balloon functions go into the same script element, so writeBalloon and
        // deleteAllBalloon can be called by evaluateJavascript.
        appendBalloonsJS(sb);
        sb.append("</script>");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"balloon.css\">");
        sb.append("</head>");
        sb.append("<body style='margin:0px;'>");
        sb.append("<img src='file://").append(path).append("' />");
        sb.append("</body></html>");

        return sb.toString();
    }

    /**
     * 会場一覧用データクラス
     */
    private class Kaijo {
        /**
         * One entry per dialog row, at the same index as the displayed name; showKaijoList stores
         * 0 as the map number, and the number actually used comes from getZumenNo.
         */
        private int pkMstKaijo_ = 0;
        private int zumenNo_ = 0;

        private Kaijo(int pkMstKaijo, int zumenNo) {
            pkMstKaijo_ = pkMstKaijo;
            zumenNo_ = zumenNo;
        }

        private int getPkMstKaijo() {
            return pkMstKaijo_;
        }

        private int getZumenNo() {
            return zumenNo_;
        }
    }

    private void showKaijoList() {
        pkMstKaijoList_ = new ArrayList<>();
        List<String> kaijoNames = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        int selected = 0;
        try {
            db = helper.getReadableDatabase();
            // Lists distinct rooms that have a non-empty map_file and at least one coordinate row
            // with zumen_no from 1 to 99, ordered by room key.
            c = db.rawQuery("SELECT DISTINCT mk.pk_mst_kaijo FROM mst_kaijo_zahyo AS mkz " +
                            "INNER JOIN mst_kaijo AS mk ON mkz.fk_mst_kaijo = mk.pk_mst_kaijo " +
                            "WHERE mk.map_file!='' AND mk.map_file IS NOT NULL " +
                            "AND mkz.zumen_no BETWEEN 1 AND 99 " +
                            "ORDER BY mk.pk_mst_kaijo",
                    null);
            while (c.moveToNext()) {
                int pkMstKaijo = c.getInt(0);
                String kaijoName = jp.co.prineza.myschedule.dbaccess.Kaijo.getKaijoName(db, pkMstKaijo);
                // Rooms without a name are skipped in both lists together, so names and entries
                // keep identical indices.
                if (StringUtils.isEmpty(kaijoName)) {
                    continue;
                }
                pkMstKaijoList_.add(new Kaijo(pkMstKaijo, 0));
                kaijoNames.add(kaijoName);
                // The current room becomes the preselected row; if it is not listed, row 0 stays
                // selected.
                if (no_ == pkMstKaijo) {
                	selected = pkMstKaijoList_.size() - 1;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                helper.close();
            }
        }

        // 会場がない場合は何もしない
        if (kaijoNames.isEmpty()) {
            return;
        }

        // アダプター生成
        kaijoAdapter_ = new ArrayAdapter<>(this, R.layout.single_checked_textview12, kaijoNames);
        // ダイアログ生成
        MaterialAlertDialogBuilder dialogBuilder= new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(ResourceConverter.convertString(this, ResourceConverter.STRING_VENUE, R.string.ja_searchKaijo));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.single_list_view, null);
        // ListView設定
        if (!MyCompatUtils.isInMultiWindow(this)) {
        	setKaijoListAdapter((ListView) dialogView.findViewById(R.id.listView), selected);
        }
        dialogBuilder.setView(dialogView);
        // ダイアログ表示
        kaijoDialog_ = dialogBuilder.create();
        kaijoDialog_.show();
        if (MyCompatUtils.isInMultiWindow(this)) {
        	// Final copy so the delayed Runnable can read the selected index.
        	final int SELECTED_ID = selected;
        	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			setKaijoListAdapter((ListView) kaijoDialog_.findViewById(R.id.listView), SELECTED_ID);
        		}
        	}, 20);
        }
    }

    private void setKaijoListAdapter(ListView listView, int position) {
        listView.setAdapter(kaijoAdapter_);
        // Checks and scrolls to the current room so the dialog opens on it.
        listView.setItemChecked(position, true);
        listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
                kaijoDialog_.dismiss();
                // Clearing pkMstNittei_ lets pins become clickable on the new page, and the float
                // button is deselected because the new page will draw pins, not balloons.
                pkMstNittei_ = 0;
                ImageView imageView = findViewById(R.id.floatBtn);
                if (imageView != null) {
                	imageView.setSelected(false);
                }

                // 選択したアイテムと一致しているpkMstKaijo（ツメラ）と表示順を取得
                int pkMstKaijo = pkMstKaijoList_.get(position).getPkMstKaijo();
                int zumenNo = getZumenNo(getApplicationContext(), pkMstKaijo);
                // A room whose map file yields no positive number leaves the dialog closed and the
                // current map unchanged.
                if (zumenNo <= 0) {
                    return;
                }

                // グローバル変数に代入
                zumenId_ = zumenNo;
                no_ = pkMstKaijo;
                if (imageView != null) {
                	imageView.setVisibility(View.VISIBLE);
                }
                isOnPageFinished_ = false;

                // マップの表示
                editPinInfo();
                File file = new File(MyResources.getImgPath(KaijoKaisaiSessionImageActivity.this), String.format(ResourceConverter.convertFile(FLOOR_FORMAT), zumenId_));
                createWebView(file.getPath());
            }
        });
    }

    /**
     * 会場マップのzumen_noを取得
     *
     * @param context    コンテキスト
     * @param pkMstKaijo 会場(ツメラ)
     * @return 会場のzumen_noまたは失敗時は<0
     */
    public static int getZumenNo(Context context, int pkMstKaijo) {
        // Removes every non-digit and parses the rest: "floor_3.png" gives 3 and "a1_b2.png" gives
        // 12. An empty or null name, a name with no digits, or too many digits to fit an int
        // returns -1.
        String mapFile = jp.co.prineza.myschedule.dbaccess.Kaijo.getMapFile(context, pkMstKaijo);
        if (StringUtils.isEmpty(mapFile)) {
            return -1;
        }
        try {
            return Integer.parseInt(mapFile.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** zumenNoを取得
     *　左右の矢印でマップを切り替えられるようにする
     */
    private void editZumenInfo() {
        // Distinct map numbers 1 to 10 in ascending order form the paging sequence; zumenIdx_ is
        // the position of the current number, and it keeps its previous value (initially 0) when
        // the number is absent.
        zumenList_ = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        try {
            db = helper.getReadableDatabase();
            c = db.rawQuery("SELECT DISTINCT mst_kaijo_zahyo.zumen_no FROM mst_kaijo_zahyo " +
                            "WHERE mst_kaijo_zahyo.zumen_no BETWEEN 1 AND 10 " +
                            "ORDER BY mst_kaijo_zahyo.zumen_no", null);

            int i=0;
            while (c.moveToNext()) {
                zumenList_.add(c.getInt(0));
                if (c.getInt(0) == zumenId_) {
                	zumenIdx_ = i;
                }
                i++;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // 左矢印
        ImageView prevPage = findViewById(R.id.prepage);
        prevPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Shows the pressed image on ACTION_DOWN and the normal image on any other action;
                // returning false lets the click listener still fire.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                	((ImageView)view).setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
                } else {
                	((ImageView)view).setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
                }
                return false;
            }
        });
        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Opens the previous map in the paging order; the click only arrives while the
            	// arrow is enabled.
            	restartActivity(zumenIdx_-1);
            }

        });

        // Enabled only when there is more than one map and the current one is not the first.
        if (zumenList_ != null && zumenList_.size() > 1 && zumenIdx_ != 0) {
        	prevPage.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
        	prevPage.setEnabled(true);
        } else {
        	prevPage.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        	prevPage.setEnabled(false);
        }

        // 右矢印
        ImageView nextPage = findViewById(R.id.nextpage);
        nextPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                	((ImageView)view).setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
                } else {
                	((ImageView)view).setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
                }
                return false;
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	restartActivity(zumenIdx_+1);
            }
        });

        // Enabled only when there is more than one map and the current one is not the last.
        if (zumenList_ != null && zumenList_.size() > 1 && zumenIdx_ != zumenList_.size()-1) {
        	nextPage.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
        	nextPage.setEnabled(true);
        } else {
        	nextPage.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        	nextPage.setEnabled(false);
        }

        if (zumenList_ != null) {
            // False for the whole-venue map (number 0) or any map number outside 1 to 10, which
            // hides the arrow bar.
            mIsZumenIdIncludePages = zumenList_.contains(zumenId_);
        }
    }

    private void restartActivity(int pos) {
        // The new instance receives only "zumenId", so room pins and pkMstNittei are not carried
        // over and the new page shows balloons instead.
        finish();

        Intent intent = new Intent(this, KaijoKaisaiSessionImageActivity.class);
        intent.putExtra("zumenId", zumenList_.get(pos));
        startActivity(intent);
    }

    /**
     * 会場のピン情報を取得し、ピン表示用のスクリプトを作成する
     * マップファイルが登録されていない場合はfalse
     */
    private boolean editPinInfo() {

        // 会場のマップファイル名を取得
        SQLiteDatabase db = null;
        Cursor c = null;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        db = helper.getReadableDatabase();
        // Reads the map_file of room no_ from the first cursor row.
        c = db.query("mst_kaijo", new String[] { "map_file" }, "pk_mst_kaijo=?", new String[] {String.valueOf(no_)}, null, null, null);
        c.moveToNext();

        String mapFile = c.getString(0);
        c.close();

        // マップファイルq登録されていなかったら処理を終了/エラーメッセージ表示
        if (mapFile == null || "".equals(mapFile)) {
            db.close();
            setContentView(R.layout.no_map);
	        ((TextView) findViewById(R.id.TextView01)).setText(ResourceConverter.convertId(R.string.ja_noKaijoMapFile));
            return false;
        }

        // ピン情報を取得
        c = db.query("mst_pin_zahyo", new String[] { "x", "y" }, "fk_mst_kaijo=? AND type=1", new String[] {
                String.valueOf(no_) }, null, null, null);

        int[] arrayX = new int[c.getCount()];
        int[] arrayY = new int[c.getCount()];
        
        int i = 0;
        while (c.moveToNext()) {
            int x = c.getInt(0);
            int y = c.getInt(1);

           arrayX[i]= (int) (x * 1.0f);
           arrayY[i] = (int) (y * 1.0f);
            i++;
        }
        c.close();
        db.close();

        // 画像イメージのサイズを取得
        SharedPreferences sp = getSharedPreferences("imageSize", 0);
        int width = sp.getInt(mapFile + "_width", 0);
        int height = sp.getInt(mapFile + "_height", 0);

        // 画像サイズが保存されていない場合は画像ファイルから取得
        if (width == 0) {

            // ファイル名からファイルを取得
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Every "." in map_file becomes "_ja." before conversion, e.g. "floor_3.png" becomes
            // "floor_3_ja.png".
            BitmapFactory.decodeFile(new File(MyResources.getImgPath(this), ResourceConverter.convertFile(mapFile.replace(".", "_ja."))).getPath(), options);

            // 画像のサイズ
            width = options.outWidth;
            height = options.outHeight;

            // sharedPreferencesに保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(mapFile + "_width", width);
            editor.putInt(mapFile + "_height", height);
            // commit writes the cached sizes synchronously before continuing.
            editor.commit();
        }

        // 画面の横幅に対する表示倍率(%)
        int scale = Common.getDisplayWidth(this) * 100 / width;

        // ピンが画面中央に表示されるようにスクロール位置を求める
        scroll_y_final = (arrayY.length > 0 ? arrayY[0] * scale/100 : 0) - Common.getDisplayHeight(this) / 2;
        // 画面サイズより画像が小さい時対応
        MaxScroll_y_ = height * scale/100 - Common.getDisplayHeight(this);
        if (scroll_y_final + Common.getDisplayHeight(this) >= height * scale/100) {
            scroll_y_final = MaxScroll_y_;
        }

        // When the image is shorter than the screen or the pin is near the top, a negative target
        // is raised to 0.
        if (scroll_y_final < 0) {
            scroll_y_final = 0;
        }

        // scriptを保存
        scriptList_ = new ArrayList<>();
        scriptList_.add("javascript:hidePin()");
        for (i = 0; i < arrayX.length; i++) {
            scriptList_.add(String.format("javascript:writePin(%d, %d, %d, %d)", i, arrayX[i], arrayY[i], scale));
            scriptList_.add(String.format("javascript:dropPin(%d)", i));
        }

        // Refreshes the arrows for the current zumenId_, which matters when a room was chosen from
        // the dialog.
        editZumenInfo();

        return true;
    }

    /**
     * 下の方に表示されているピンにおいては見えるようにする。onPageFinishedの時には画像が読み込まれていないっぽい。よって空白分スクロール量が少ない
     */
    private int getScrollHeightForSomeNearBottoms() {
    	int statusBarHeight = Common.scale(this, Common.getStatusBarHeight());
    	int headerHeight = ((LinearLayout)findViewById(R.id.header)).getHeight();
    	int moveButtonsHeight = ((LinearLayout)findViewById(R.id.moveButtons)).getHeight();
    	// Extra scroll equal to the status bar, header and arrow bar heights is added only when
    	// the image is taller than the screen and the target was pushed to the maximum; otherwise
    	// 0.
    	int scroll_height = ((MaxScroll_y_ > 0 && scroll_y_final >= MaxScroll_y_)? headerHeight+moveButtonsHeight+statusBarHeight : 0);
    	return scroll_height;
    }

    private void setHeader(Activity activity) {

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // ヘッダー左アイコン
        MyResources.setHomeIconClick(activity, (ImageView)findViewById(R.id.headerlefticon));

        // ヘッダータイトル
        int id = ResourceConverter.convertId(R.string.ja_floorList);
        ((TextView) findViewById(R.id.headertitle)).setText(id);

        // 検索ボタン 会場マップを選択するのに、会場マップが登録されている会場は全てリストで表示してあげる
        // タイトル部分に検索ボタンを表示して会場一覧を表示して会場を選択すれば、その会場のマップを表示するようにする
        ImageView image = findViewById(R.id.headerrighticon);
        // The search icon opens the room selection dialog.
        if (image != null) {
            image.setImageResource(R.drawable.map_search_selector);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKaijoList();
                }
            });
        }
    }

    private void initFloatBtn() {
    	ImageView imageView = findViewById(R.id.floatBtn);
    	if (imageView!= null) {
    		// Starts selected when there are no pins, since the page will show balloons then.
    		imageView.setSelected(scriptList_ == null || scriptList_.size() == 0);
    		imageView.setImageResource(ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
    		imageView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(final View v) {
    	            // When a congestion request starts, the button is selected at once and
    	            // balloons appear in onFinishDownCongestion; otherwise balloons are drawn
    	            // directly and the button is selected only if showBalloons succeeds. A
    	            // selected button removes all balloons instead.
    	            if (!v.isSelected()) {
    	            	if (!downCongestionDegree(MODE_FLOAT_BTN)) {
    		                if (showBalloons()) {
    		                    v.setSelected(true);
    	            		}
    	            	} else {
    	            		v.setSelected(true);
    	            	}
    	            }else {
    	                deleteAllBalloon();
    	                v.setSelected(false);
    	            }
    			}
    		});
    	}
    }
    private boolean showBalloons() {
	    // Returning false leaves the float button unselected; this happens on the whole-venue map,
	    // without a WebView, or before mInitialScale is known.
	    if (zumenId_ == 0 || webView_ == null) {
	    	return false;
	    }
	    if (mInitialScale == 0) {
	    	return false;
	    }
   		// Matches the stored map_file, which has no "_ja" suffix, e.g. zumenId 3 gives
   		// "place_all_03.png".
   		String fileName = String.format("place_all_%02d.png", zumenId_);
        Context context = getApplicationContext();
        int pkNittei = MstNittei.getPkMstNittei(context, CalendarUtils.getNowDate("yyyyMMdd"));
		// -1 means today is not an event day; returning true with no balloons still lets the
		// button turn on.
		if (pkNittei == -1) {
			//会期期間外
			return true;
		}
        String nowTime = CalendarUtils.getNowDate("HH:mm");
        List<Map<String, Object>> kaisaiSessionAtKaijo = null;
        try {
            kaisaiSessionAtKaijo = getKaisaiSessionAtKaijo(context, fileName, pkNittei, nowTime);
			if (kaisaiSessionAtKaijo == null) {
				return false;
			}
        } catch (SQLiteException ex) {
			return false;
		}
		
		// No session running now is also treated as success.
		if (kaisaiSessionAtKaijo.size() == 0) {
	    	return true;
	    }
		String sessionName;
		int sesssionId;
		int i = 0;
		// Counteracts the initial zoom so balloons keep a fixed screen size, e.g. density 2.0 and
		// mInitialScale 50 give 2.0*0.5*100/50 = 2.00.
		double scale = context.getResources().getDisplayMetrics().density * 0.5 * 100.0 / mInitialScale;
		CongestionArray icon = null;
		String initialIconSrc = mCongestionDto != null ? mCongestionDto.getInitialIconUrl() : null;
		String iconSrc;
		String date = KaisaiSessionList2Activity.getCongestionFormatYMD(this, pkNittei);
		String endtime;
		int spotX, spotY;
		for (Map<String, Object> map : kaisaiSessionAtKaijo) {
			// Poster rows carry id 0 and so become NO_SESSION_ID.
			sesssionId = (Integer)map.get("pk_trn_session");
			sesssionId = (sesssionId > 0) ? sesssionId : NO_SESSION_ID;
            // セッション名が取得できない場合はバルーンを表示しない
            if (map.get("session_name") == null) {
                continue;
            } else {
                sessionName = (String) map.get("session_name");
            }
			if (sessionName.isEmpty()) {
				continue;
			}
			// Escapes double quotes because the name is embedded in a double-quoted JavaScript
			// string literal.
			sessionName = sessionName.replace("\"", "\\\"");
			spotX = (Integer)map.get("x");
			spotY = (Integer)map.get("y");
			// The room's congestion icon is used only when the session's start time is not after
			// the entry's update time. This is a plain string comparison, so it orders correctly
			// only when both use the same fixed-width date format; later starts get the initial
			// icon, and a room without an entry gets none.
			icon = getCongestionInfo((Integer)map.get("pk_mst_kaijo"));
			iconSrc = null;
			if (icon != null) {
				endtime = icon.get(CongestionArray.UPDATED_AT_S);
			 	if ((date + " " + map.get("start_time") + ":00").compareTo(endtime) <= 0) {
			 		iconSrc = icon.get(CongestionArray.STATUS_ICON_S);
			 	} else {
			 		iconSrc = initialIconSrc;
			 	}
			}
			// The balloon is offset from the pin point, and the pin point itself is passed for
			// placing the icon. i counts only drawn balloons, so the JavaScript arrays stay dense
			// for deleteAllBalloon.
			webView_.evaluateJavascript("javascript:writeBalloon(" + Integer.toString(i) + // number
	                                ", " + Integer.toString(spotX - 92) + // left
	                                ", " + Integer.toString(spotY - 88) + // top
	                                ", " + String.format(Locale.US, "%.2f", scale) + // 倍率
	                                ", \"" +sessionName +"\"" +  // 名前
	                                ", " + Integer.toString(sesssionId) + // セッションID
	                                ", \"" +(iconSrc != null ? iconSrc : "") +"\"" + // 混雑状況URL
	                                ", " + Integer.toString(spotX) +
		                            ", " + Integer.toString(spotY) +
	                                ")",null);

			i++;
		}
    	return true;
    	
    }

    /**
     * Removes all balloons and congestion icons from the page if a WebView exists.
     */
    private void deleteAllBalloon() {
    	if (webView_ != null) {
    		webView_.evaluateJavascript("javascript:deleteAllBalloon()",null);
    	}
    }

    private static StringBuilder appendBalloonsJS(StringBuilder sb) {
        sb.append("var balloons = new Array();");
        sb.append("var congestions = new Array();");
        // Builds a div styled by balloon.css's "balloon" class and scaled by the given factor; a
        // tap calls showSessionFromBalloon. The name is added as a text node, so it shows as text.
        // The optional icon is placed relative to the pin, scaled from its top-left corner and
        // kept in congestions for removal.
        sb.append("var writeBalloon = function(no, x, y, scale, sessionName, pkTrnSession, iconUrl, pinX, pinY) {");
        sb.append("balloons[no] = document.createElement('div');");
        sb.append("balloons[no].className = 'balloon';");
        sb.append("balloons[no].style.left = x;");
        sb.append("balloons[no].style.top = y;");
        sb.append("balloons[no].style.webkitTransform = 'scale(' + scale + ')';");
        sb.append("balloons[no].addEventListener('click', ");
        sb.append("function(){Android.showSessionFromBalloon(pkTrnSession)}, ");
        sb.append("true);");
        sb.append("var textNode = document.createTextNode(unescapeHTML(sessionName));");
        sb.append("var pElement = document.createElement('p');");
        sb.append("pElement.appendChild(textNode);");
        sb.append("balloons[no].appendChild(pElement);");
        sb.append("document.body.appendChild(balloons[no]);");
        // 混雑状況アイコンを表示する
        sb.append("if(iconUrl){" +
        			"var imgTag = document.createElement('img');" +
        			"imgTag = document.createElement('img');" +
        			"imgTag.style.position = 'absolute';" +
        			"imgTag.style.left = pinX+(88-10)*scale;" +
        			"var iconSize = 48 * 0.9;" +
        			"imgTag.style.top = pinY-(85 + (iconSize - 10)) *scale;" +
        			"imgTag.style.width = iconSize;" +
        			"imgTag.style.height = iconSize;" +
        			"imgTag.style.webkitTransform = 'scale(' + scale + ')';" +
        			//左上点を起点にしてバルーンに合わせて大きさを変更する
        			"imgTag.style.webkitTransformOrigin=\"0% 0%\";" +
        			"imgTag.src = iconUrl;" +
        			"document.body.appendChild(imgTag);" +
        			"congestions.push(imgTag);}");
        sb.append("};");
        sb.append("var deleteAllBalloon = function() {");
        // Removes balloons from the last index down, then the icons, and empties both arrays so
        // numbering restarts at 0.
        sb.append("for (var i = balloons.length - 1;i >= 0; i--) {");
        sb.append("document.body.removeChild(balloons[i]);");
        sb.append("}");
        // アイコンも削除する
        sb.append("congestions.forEach(function(value){document.body.removeChild(value);});");
        sb.append("balloons = [];");
        sb.append("congestions = [];");
        sb.append("};");
        // Turns every <br> form into a space and removes the first match of any other tag. Parsing
        // via innerHTML then decodes entities, so "A<br>B&amp;C" becomes "A B&C".
        sb.append("function unescapeHTML(html){");
        sb.append("var htmlNode = document.createElement('div');");
        // <br>を空白に置換する
        sb.append("html = html.replace(/<(b|B)(r|R)>/g,' ');");
        // その他のタグを除去する
        sb.append("html = html.replace(/<[a-zA-Z\\/].*?>/,'');");
        sb.append("htmlNode.innerHTML = html;");
        sb.append("return htmlNode.textContent;");
        sb.append("};");
        return sb;
    }

	private static List<Map<String, Object>> getKaisaiSessionAtKaijo(Context context, String fileName, int pkNittei, String nowTime) throws SQLiteException {
		SQLiteDatabase db = null;
		Cursor c = null;
		List<Map<String, Object>> kaisaiSessionAtKaijo = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		try {
	        db = helper.getReadableDatabase();
	        String[] dataSessionNames = {"pk_trn_session", "session_name", "x", "y", "start_time", "pk_mst_kaijo"};
            kaisaiSessionAtKaijo = new ArrayList<>();
            c = db.rawQuery(buildSQL(fileName, pkNittei, nowTime), null);
	
	        while(c.moveToNext()) {
	            int col;
	        	Map<String, Object> map = new HashMap<>();
	            // Columns 0, 2, 3 and 5 are read as ints and 1 and 4 as strings; this depends on
	            // both SELECT lists in buildSQL keeping this column order.
	            for (col = 0; col < 6; col++) {
	                switch(col) {
	                    case 0:
	                    case 2:
	                    case 3:
	                    case 5:
	                        map.put(dataSessionNames[col], c.getInt(col));
	                        break;
	                    case 1:
	                    case 4:
	                        map.put(dataSessionNames[col], c.getString(col));
	                        break;
	                }
	            }
	            kaisaiSessionAtKaijo.add(map);
	        }
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				// Closes the helper in all cases; an SQLiteException still reaches the caller
				// after cleanup.
				helper.close();
			}
		}
        return kaisaiSessionAtKaijo;
	}
    
    private static String buildSQL(String fileName, int pkNittei, String nowTime) {
		// UNION merges poster rows and session rows and drops rows that are identical in all six
		// columns.
		return buildPosterSQL(fileName, pkNittei, nowTime) + " UNION " + buildSesssionSQL(fileName, pkNittei, nowTime);
    }
    
    private static String buildPosterSQL(String fileName, int pkNittei, String nowTime) {
        // Times such as "9:30" get a leading zero when their second character is ':' so they
        // compare correctly as text with the "HH:mm" current time; these rows carry session id 0.
        return	"SELECT 0 AS pk_trn_session, name AS session_name, x, y, start_time, pk_mst_kaijo FROM " +
				"(SELECT fk_mst_nittei, fk_mst_kaijo, name, CASE substr(mds.start_time,2,1) WHEN ':' THEN '0'||mds.start_time " +
				"ELSE mds.start_time END AS start_time, " +
				"CASE substr(mds.end_time,2,1) WHEN ':' THEN '0'||mds.end_time " +
				"ELSE mds.end_time END AS end_time " +
				"FROM mst_duplicate_session AS mds) AS mds2 " +
	        	"INNER JOIN mst_kaijo ON mds2.fk_mst_kaijo=pk_mst_kaijo" +
	        	buildCommonSessionSQL(fileName, pkNittei, nowTime);
    }

    private static String buildSesssionSQL(String fileName, int pkNittei, String nowTime) {
        // Takes sessions from vw_session except those lying within a duplicate-session entry on
        // the same day and room. For example, an entry from 9:00 to 12:00 becomes "09:00"-"12:00"
        // and excludes a 10:00-11:00 session there, leaving that entry's poster row instead.
        return	"SELECT pk_trn_session, session_name, x, y, start_time, pk_mst_kaijo FROM (" +
                "SELECT * " +
                "FROM vw_session AS vs1 " +
                "WHERE NOT EXISTS(" +
                "SELECT * " +
                "FROM (" +
                        "SELECT pk_trn_session, name, " +
                        "vs2.start_time AS vs_start_time, vs2.end_time AS vs_end_time, " +
                        "CASE substr(mds.start_time,2,1) " +
                            "WHEN ':' THEN '0'||mds.start_time ELSE mds.start_time " +
                        "END AS mds_start_time, " +
                        "CASE substr(mds.end_time,2,1) " +
                            "WHEN ':' THEN '0'||mds.end_time ELSE mds.end_time " +
                        "END AS mds_end_time " +
                "FROM vw_session AS vs2 INNER JOIN mst_duplicate_session AS mds " +
                "ON vs2.fk_mst_nittei=mds.fk_mst_nittei AND vs2.fk_mst_kaijo=mds.fk_mst_kaijo" +
                ") AS ds " +
                "WHERE  vs1.pk_trn_session=ds.pk_trn_session AND " +
                "mds_start_time<=vs_start_time AND vs_end_time<= mds_end_time" +
                ")" +
                ")" +
                " AS vs INNER JOIN mst_kaijo ON vs.fk_mst_kaijo=pk_mst_kaijo" +
                buildCommonSessionSQL(fileName, pkNittei, nowTime);
    }
    
    private static String buildCommonSessionSQL(String fileName, int pkNittei, String nowTime) {
		// Attaches the room's type 1 pin coordinates and keeps rows for this map file and day that
		// are running now: start at or before nowTime and end strictly after it.
		return  " INNER JOIN mst_pin_zahyo AS mpz ON mpz.fk_mst_kaijo=pk_mst_kaijo AND type=1 " +
		        "WHERE map_file='" + fileName + "' AND " +
		        "fk_mst_nittei=" + Integer.toString(pkNittei) +  " AND " +
        	    "start_time<='" + nowTime + "' AND end_time>'" + nowTime + "'";
    }
    
    private void showProgressDialog() {
        mProgressDialog = new MyScheProgressDialog(this);
        // The dialog cannot be cancelled by the user and is dismissed by the request callbacks.
        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}
	
	private void dismissProgressDialog() {
        if (mProgressDialog != null) {
        	mProgressDialog.dismissProgressDialog();
        }
	}

	private void onFinishDownCongestion(HttpResult<String> result) {
		// A null result, an exception or an empty body shows an alert and clears mCongestionDto,
		// yet the map or balloons are still shown afterwards without icons.
		if (result == null || result.mException != null) {
	    	UiUtils.showAlertDialog(this,
	    			getString(ResourceConverter.convertId(R.string.ja_cannotGetCongestion)),
	    			result != null ? OnePasCommon.getErrMessage(result.mException) : "");
	    	mCongestionDto = null;
		} else {
			if (!StringUtils.isEmpty(result.mData)) {
				mCongestionDto = JSONUtils.getCongestionDto(result.mData);
			} else {
	    		UiUtils.showAlertDialog(this,
	    				getString(ResourceConverter.convertId(R.string.ja_cannotGetCongestion)),
	    				"");
	    		mCongestionDto = null;
			}
		}
		// mMode was set by downCongestionDegree: start mode builds the WebView for the first time,
		// and float-button mode draws the balloons.
		if (mMode == MODE_START) {
			// マップを表示する
			if (mMapFile != null) {
				createWebView(mMapFile.getPath());
			}
		} else {
			showBalloons();
		}
	   
	}

	private boolean downCongestionDegree(int mode) {
		boolean ret = false;
		int pkNittei = MstNittei.isInCongressDay(this, Calendar.getInstance());
		String url = KaisaiSessionList2Activity.getCongestionUrl(this);
		// A request is made only on an event day, with a non-empty URL and a network connection.
		// mMode is set before the request so the callback takes the right path, and true tells the
		// caller not to draw anything itself.
		if (pkNittei != -1 && !StringUtils.isEmpty(url) && Common.isConnected(this)){
			mMode = mode;
			requestCongestionDegree(url);
			ret = true;
		}
		return ret;
	}
	private static final int MODE_START = 1;
	private static final int MODE_FLOAT_BTN = 2;
	private int mMode ;
	private void requestCongestionDegree(String url) {
		mTask = new HttpAsync(new HttpAsyncCallback<String>() {
			@Override
			public void onCancelled(HttpResult<String> result, int seq) {
				// キャンセル時
				dismissProgressDialog();
			}
			@Override
			public void onComplete(HttpResult<String> result, int seq) {
				dismissProgressDialog();
				onFinishDownCongestion(result);
			}
		});
		// The progress dialog is shown only when requestGet returns 0; both callbacks dismiss it.
		if (mTask.requestGet(url, mMyApp.executor, mMyApp.mainHandler) == 0) {
	    	// ダイアログ表示
	    	showProgressDialog();
		}
	}
	
	private CongestionArray getCongestionInfo(int pkKaijo) {
		if (mCongestionDto != null) {
			SparseArrayCompat<CongestionArray> array = mCongestionDto.getPlaceArray();
			if (array != null) {
				// Looks up the room key in the place array; null when there is no DTO, no array or
				// no entry for that room.
				return array.get(pkKaijo);
			}
		}
		return null;
	}


    /** Jsの関数 */
    class JavaScriptInterface {

        /**
         * WebView calls these methods on its own background thread; both ignore taps on a plain
         * WebView (the whole-venue map) and while the moving flag is set, which prevents launching
         * twice before onResume clears it.
         */
        Context context_;

        JavaScriptInterface(Context c) {
            context_ = c;
        }

        @JavascriptInterface
        public void showSessionByKaijo() {
        	if (webView_ instanceof TouchableWebView == false) {
        		return;
        	}
        	if (((TouchableWebView)webView_).isMoving()) {
        		return;
        	}
            Intent intent = new Intent(context_, KaijoKaisaiSessionListActivity.class);
            // The session list screen receives the current room key as a string.
            intent.putExtra("kaijoNo", Integer.toString(no_));
        	((TouchableWebView)webView_).setMoving(true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showSessionFromBalloon(int sesssionId) {
        	if (webView_ instanceof TouchableWebView == false) {
        		return;
        	}
        	if (((TouchableWebView)webView_).isMoving()) {
        		return;
        	}
        	// Balloons of poster rows carry NO_SESSION_ID and open nothing; other ids go to the
        	// session screen as a string under "text".
        	if (sesssionId != NO_SESSION_ID) {
	        	((TouchableWebView)webView_).setMoving(true);
				Intent intent = new Intent(context_, SessionInfoActivity.class);
				intent.putExtra("text", Integer.toString(sesssionId));
				startActivity(intent);
        	}
        }
    }
    
    public static boolean isExistsWideMap(Context context) {
		// Reports whether the whole-venue image exists in the image directory.
		File wideMap = new File(MyResources.getImgPath(context), ResourceConverter.convertFile(VENUE_FORMAT));
		return wideMap.exists();
    }
    private class CustomClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // With no pin scripts, the view is shown and balloons are drawn after 300 ms,
            // selecting the float button when that succeeds.
            if (scriptList_ == null || scriptList_.size() == 0) {
            	webView_.setVisibility(View.VISIBLE);
            	 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
 	                @Override
 	                public void run() {
 	                	if (webView_!= null) {
		                	if (showBalloons()) {
			                	ImageView imageView = findViewById(R.id.floatBtn);
			                	if (imageView != null) {
			                		imageView.setSelected(true);
			                	}			                	
		                	}
 	                	}
 	                   }
 	                 }, 300);
            	return;
            }
            // Otherwise the page is scrolled to the pin first, then after 300 ms the view is shown
            // and each script runs i*100 ms later: hidePin at 0 ms, the first writePin at 100 ms,
            // the first dropPin at 200 ms.
            scrollToByJS(view);
            // ピンを表示する
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);

                    for (int i = 0; i < scriptList_.size(); i++) {
                        final String script = scriptList_.get(i);
                        final int num = i;

                        // ズレて落ちてくるようにする
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.evaluateJavascript(script,null);
                            }
                        }, num * 100); // number * 100後に実行
                    }
                }
            }, 300);
        }

        private void scrollToByJS(WebView view) {
        	if (view == null || mInitialScale == 0) {
        		return;
        	}
        	// Converts the screen-pixel target to page pixels, e.g. 1080 at scale 50 gives 2160,
        	// then adds the bar heights when the target was clamped to the bottom.
        	view.evaluateJavascript("javascript:window.scroll(0, "
                    + Integer.toString(scroll_y_final*100/mInitialScale+getScrollHeightForSomeNearBottoms())
                    + ");",null);
        }
        
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
        	// Records the current zoom on TouchableWebView.
        	if (view instanceof TouchableWebView) {
        		((TouchableWebView)view).setCurrentScale(newScale);
        	}
        }

    }
}
