/*
 * Shows a portrait venue screen with two parts: a WebView holding an all-venue map image scaled to
 * the display width, and below it one tappable row per facility from SysSisetu. The vertical
 * scroll offset is saved and restored across recreation. Before the rows are built, addZumenNo
 * gives each facility with an empty file name a sequence number in place of one. Tapping a row
 * opens a viewer chosen from that file name. The header's right icon queries the local database
 * for venues that have map files and drawing numbers 1 to 99, and lists them in a dialog; choosing
 * one opens KaijoKaisaiSessionImageActivity for that venue.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysSisetu;
import jp.co.prineza.myschedule.dto.SysSisetuArray;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

// 会場一覧表示
public class KaijoList2Activity extends AppVerCheckBaseActivity {
	/** [定数] ポジションパラメータ */
	private static final String CC_POSITION = "position";

	/** ダイアログ */
	private AlertDialog dKaijoDialog = null;

	/** アダプタ */
	private ArrayAdapter<String> aKaijoAdapter = null;

	/** 会場リスト */
	private List<Kaijo> lKaijoList = null;

	/** リスト */
	private List<SysSisetuArray> mKaijoList = null;

	
    /**
     * Pairs a venue primary key with a drawing number; showKaijoList creates every instance with 0
     * as the number.
     */
    private class Kaijo {
    	private Kaijo (int mkaijo_, int num_) {
    		pkMstKaijo_ = mkaijo_;
    		zumenNo_ = num_;
    	}
		private int getPkMstKaijo() {
			return pkMstKaijo_;
		}
		private int getZumenNo() {
			return zumenNo_;
		}
		private int pkMstKaijo_ = 0;
		private int zumenNo_ = 0;
    }

	/** DPからスケール */
	private int scale(int dp) {
		// Converts dp to pixels, adding 0.5 so the cast rounds to nearest, e.g. 50dp at density
		// 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131.
		return (int)(dp * this.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** onCreate() */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// コンテントビュー・ヘッダー設定
		this.setContentView(R.layout.kaijo_list2_view);
		this.setHeader(this);

		// レイアウト取得
		LinearLayout rootLayout = this.findViewById(R.id.layout);
		// 画像設定
		TouchableWebView webView = new TouchableWebView(this, 0, true);
	    // Consumes an ACTION_DOWN that arrives within 400 ms of a recorded ACTION_UP, so the
	    // WebView never receives that second tap. Only events not consumed update the stored
	    // action and time.
	    webView.setOnTouchListener(new View.OnTouchListener() {
			private int action_ = 0;
			private long time_ = 0;
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (this.isDoubleTap(e.getAction(), e.getEventTime())) {
					return true;
				}
				this.action_ = e.getAction();
				this.time_ = e.getEventTime();
				return false;
			}
			private boolean isDoubleTap(int action, long time) {
				// Example: an UP at 1000 ms, then a DOWN at 1300 ms, gives 1000 + 400 > 1300, so
				// the DOWN counts as a double tap.
				return (action == MotionEvent.ACTION_DOWN && this.action_ == MotionEvent.ACTION_UP && this.time_ + 400 > time);
			}
		});
	    // ContextがKaijoListであることを示す
	    webView.setKaijoList(true);
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
	    webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setLoadWithOverviewMode(true); // WebViewのズーム機能で横幅を画面幅に
	    webView.getSettings().setUseWideViewPort(true); // viewportタグで指定した横幅に合わせる
	    webView.getSettings().setBuiltInZoomControls(false); // ズームコントロールの非表示
	    
	     // ファイル読み込み
	    webView.getSettings().setAllowFileAccess(true);
	
	    // 画像ファイル
	    File eventAllMap = new File(MyResources.getImgPath(this)
	    			, ResourceConverter.convertFile("place_all_ja.png"));
	    // HTML作成
	    String html = String.format(
	    		"<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
	    				+ "<body style='margin:0px;'><img src=\"file://%s\" /></body></html>"
	    				, eventAllMap.getPath());
	    webView.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/", html, "text/html", "UTF-8", "about:blank");
	
	    // 画面に合わせて初期ズーム率算出＆設定
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
	    // no pixel buffer.
	    options.inJustDecodeBounds = true;
	    try {
	    	BitmapFactory.decodeFile(eventAllMap.getPath(), options);
	    } catch (OutOfMemoryError e) {
	    	// Retries once after requesting garbage collection; a second OutOfMemoryError is not
	    	// caught.
	    	System.gc();
	    	BitmapFactory.decodeFile(eventAllMap.getPath(), options);
	    }
	    double lScale = 1.0D;
	    // If outWidth stays 0 the scale remains 1.0 (100%). Example: a 1080 px display and a 2160
	    // px wide image give 0.5, so the initial scale is 50.
	    if (options.outWidth != 0) {
	        lScale = (double) Common.getDisplayWidth(this) / options.outWidth;
	    }
	    int initialScale = (int) (lScale * 100);
	    webView.setInitialScale(initialScale);			

		// WebView用レイアウトパラメータ取得＆設定
	    // 高さ
	    int calcHeight = (int)(options.outHeight * lScale);
		// 横幅
		int calcWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(calcWidth, calcHeight);
		webView.setLayoutParams(webLayoutParams);
		// ズーム操作定義
	    webView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public void onScaleChanged(WebView view, float oldScale, float newScale) {
	    		// Passes each new zoom level to the TouchableWebView so it tracks the current
	    		// scale.
	    		if (view instanceof TouchableWebView) {
				    ((TouchableWebView)view).setCurrentScale(newScale);
	    		}
	    	}
	    });
		rootLayout.addView(webView);

		// 展示場データ取得
		this.mKaijoList = addZumenNo(SysSisetu.getSisetuAndFileList(this));
		// With no facilities, no rows or divider are added and the saved scroll position is not
		// restored.
		if (this.mKaijoList.isEmpty()) {
			return;
		}

		// リスト設定
		ArrayAdapter<SysSisetuArray> adapter = new ArrayAdapter<SysSisetuArray>(
				this, android.R.layout.simple_list_item_1, this.mKaijoList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SysSisetuArray sisetu = this.getItem(position);
				if (sisetu == null) {
					return super.getView(position, convertView, parent);
				}
				// Each row shows column 2 as its name, using the configured font size and a fixed
				// 50dp height.
				TextView v = (TextView)super.getView(position, convertView, parent);
				String kaijoName = sisetu.get(2);
				v.setText((kaijoName == null)? "" : kaijoName);
				v.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				v.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
				// 行の高さを50dpに設定する
				v.setHeight(KaijoList2Activity.this.scale(50));
				v.setMinimumHeight(KaijoList2Activity.this.scale(50));
				// 背景色設定
				v.setBackgroundResource(ResourceUtils.getSectableItemBackgroundResource(this.getContext()));
				return v;
			}
		};
		// Rows are built with the adapter but added straight to the LinearLayout, not to a
		// ListView. Each row therefore stores its index as a tag, which the click handler maps
		// back to mKaijoList.
		for (int i = 0, contentCount = adapter.getCount(); i < contentCount; i++) {
			// アイテムとレイアウトとクリックイベントを関連付け
			View listItem = adapter.getView(i, null, rootLayout);
			listItem.setTag(Integer.valueOf(i));
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if ((obj instanceof Integer)) {
						KaijoList2Activity.this.onItemClick(((Integer)obj).intValue());
					}
				}
			});
			rootLayout.addView(listItem);
		}

		// ボーダー線を挿入
		View frame = new View(this);
		// A 1 px tall, full-width view added after the last row acts as a border line.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		frame.setLayoutParams(params);
		rootLayout.addView(frame);
		
        // A position of 0 is never saved, so getInt's default of 0 means there is no offset to
        // restore.
        if (savedInstanceState != null) {
        	int position = savedInstanceState.getInt(CC_POSITION);
        	if (position != 0) {
        		// スクロール位置を復元
        		View vRoot = this.findViewById(R.id.layoutScroll);
        		if (vRoot != null) {
	        		vRoot.setScrollY(position);
        		}
        	}
        }
	}

	/** onSaveInstanceState */
	@Override
	protected void onSaveInstanceState(Bundle oSaveInstanceState) {
		super.onSaveInstanceState(oSaveInstanceState);
		
		View vRoot = this.findViewById(R.id.layoutScroll);
		if (vRoot != null) {
			int position = vRoot.getScrollY();
			if (position != 0) {
				// Only a non-zero offset is stored.
				oSaveInstanceState.putInt(CC_POSITION, position);
			}
		}		
	}

	/** リストクリック */
	private void onItemClick(final int position) {
		// リストクリック
		this.startSecondActivity(this.mKaijoList.get(position));
	}

	/** アクティビティ起動 */
	private void startSecondActivity(SysSisetuArray sisetuArray) {
		Intent intent = null;
		
		// Column 3 holds a file name, or a sequence number written by addZumenNo.
		String fileName = sisetuArray.get(3);
		if (StringUtils.isEmpty(fileName)) {
			// ファイル名なしの場合は何もしない
			return;
		}
		String exten = FileUtils.getExtension(fileName);
		// A name without an extension is parsed as an integer drawing id, e.g. "3" opens the
		// session image with zumenId 3. A non-numeric name does nothing.
		if (StringUtils.isEmpty(exten)) {
			try {
				// 拡張子なしはzumenIdをパラメータで渡す
				Intent kaijoIntent = new Intent(this, KaijoKaisaiSessionImageActivity.class);
				int zumenId = Integer.parseInt(fileName);
				kaijoIntent.putExtra("zumenId", zumenId);
				// アクティビティ開始
				this.startActivity(kaijoIntent);
			} catch (NumberFormatException e) {
				// 数値でない場合は何もしない
				return;
			}
			return;
		}
		// PDF is checked first, then image types, then an exact "html" extension; any other
		// extension leaves intent null and nothing starts. The PDF branch displays itself without
		// an intent.
		if (FileUtils.isPdf(fileName)) {
			// PDF
			UiUtils.showResHtmlPdfFromEvent(this, fileName);

		} else if (FileUtils.isImageFile(fileName)) {
			// 展示場図
			intent = ZuhyoActivity.createTitleIntent(this, sisetuArray.get(2), fileName);

		} else if (exten.equals("html")) {
			// WebView
			intent = WebViewActivity.createIntent(this, sisetuArray.get(2), fileName);
		}

		// アクティビティ開始
		if (intent != null) {
			this.startActivity(intent);
		}
	}

	/** zumenNo付与 */
	private static List<SysSisetuArray> addZumenNo(List<SysSisetuArray> list) {
		// Numbers only rows with an empty file name, in list order. For example, rows [a.pdf, "",
		// b.png, null] become [a.pdf, "1", b.png, "2"]. The list is changed in place and the same
		// object is returned.
		int zumenNo = 1;
		for (int i = 0, listSize = list.size(); i < listSize; i++) {
			SysSisetuArray sisetu = list.get(i);
			String fileName = sisetu.get(3);
			// ファイル名はnullでも空文字列でも無い場合はスキップする
			if (StringUtils.isEmpty(fileName)) {
				// ファイル名が空の場合は連番を振る
				sisetu.put(3, Integer.toString(zumenNo));
				zumenNo++;
			}
		}
		return list;
	}	

	/** 会場リスト */
	private void showKaijoList() {
		this.lKaijoList = new ArrayList<Kaijo>();
		List<String> kaijoList = new ArrayList<String>();
		// DB接続
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(this);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = hlpr.getReadableDatabase();

			// Returns distinct venue keys in ascending order for venues with a non-empty map file
			// and at least one coordinate row whose drawing number is between 1 and 99.
			String query = "SELECT DISTINCT mk.pk_mst_kaijo FROM mst_kaijo_zahyo AS mkz INNER JOIN mst_kaijo AS mk ON mkz.fk_mst_kaijo = mk.pk_mst_kaijo " +
                           "WHERE mk.map_file!='' AND mk.map_file IS NOT NULL AND mkz.zumen_no BETWEEN 1 AND 99 ORDER BY mk.pk_mst_kaijo";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				int pkMstKaijo = cursor.getInt(0);
				// Looks up each venue name using the same open database before the cursor and
				// helper are closed.
				String kaijoName = jp.co.prineza.myschedule.dbaccess.Kaijo.getKaijoName(db, pkMstKaijo);
				// 空文字列はリストに追加しない
				if (StringUtils.isEmpty(kaijoName))
					continue;
				this.lKaijoList.add(new Kaijo(pkMstKaijo, 0));
				kaijoList.add(kaijoName);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				// Closing the helper also closes the database it opened.
				hlpr.close();
			}
		}
		// With no named venues, pressing the header button shows nothing.
		if (this.lKaijoList.isEmpty()) {
			// ボタンを押しても何も表示させない
			return;
		}
		this.aKaijoAdapter = new ArrayAdapter<String>(this, R.layout.single_checked_textview12, kaijoList);

		// ダイアログ生成
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		
		// ダイアログタイトル
		String dialogTitle = ResourceConverter.convertString(this, ResourceConverter.STRING_VENUE, R.string.ja_searchKaijo);
		builder.setTitle(dialogTitle);
		
		View view = LayoutInflater.from(this).inflate(R.layout.single_list_view, null);
		// Outside multi-window mode the adapter is attached to the inflated view before the dialog
		// is created.
		if (!MyCompatUtils.isInMultiWindow(this)) { 
			ListView lv = view.findViewById(R.id.listView);
			this.setKaijoListAdapter(lv);
		}
        builder.setView(view);
		this.dKaijoDialog = builder.create();
		this.dKaijoDialog.show();
		
		// In multi-window mode the list view is looked up from the shown dialog and the adapter is
		// set 20 ms later on the main looper.
		if (MyCompatUtils.isInMultiWindow(this)) { 
			// マルチウインドウ時はHandlerにより遅延してアダプタを設定
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					// ここでも同じ処理を再度実行する。
			        ListView lv = (ListView)KaijoList2Activity.this.dKaijoDialog.findViewById(R.id.listView);
					KaijoList2Activity.this.setKaijoListAdapter(lv);
			    }
			}, 20L);
		}
	}

	/** リストにアダプタを設定 */
	private void setKaijoListAdapter(ListView lv) {
		if (lv != null) {
			lv.setAdapter(this.aKaijoAdapter);
			// The first venue starts checked.
			lv.setItemChecked(0, true);
	
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KaijoList2Activity.this.dKaijoDialog.dismiss();
	
					// The dialog is dismissed first; the clicked position indexes lKaijoList,
					// which has the same order as the adapter's strings.
					KaijoList2Activity.this.startKaijoKaisaiSessionImage(KaijoList2Activity.this.lKaijoList.get(position).getPkMstKaijo());
				}
			});
		}
	}

	/** アクティビティ起動 */
	private void startKaijoKaisaiSessionImage(int pkMstKaijo) {
		Intent intent = new Intent(this, KaijoKaisaiSessionImageActivity.class);
		int zumenNo = KaijoKaisaiSessionImageActivity.getZumenNo(this.getApplicationContext(), pkMstKaijo);
		
		// A drawing number of 0 or less means the venue has no drawing, so no screen opens.
		if (zumenNo <= 0) {
			// 図面なしの場合は何もしない
			return;
		}
		intent.putExtra("pkMstKaijo", pkMstKaijo);
		intent.putExtra("zumenId", zumenNo);
		this.startActivity(intent);
	}

	/** ヘッダーの設定 */
	private void setHeader(Activity activity) {
		// Colors the title bar, wires the left icon to home, and sets the localized title.
		ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.header));
		//左アイコン設定
		ImageView favoleft = this.findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, favoleft);
		
		// Actionbar title   会場一覧 
		int  resid = ResourceConverter.convertId(R.string.ja_kaijoList);
		TextView title = this.findViewById(R.id.headertitle);
		title.setText(resid);

		ImageView favoright = this.findViewById(R.id.headerrighticon);
		// The right icon is optional in the layout; when present, it opens the venue search
		// dialog.
		if (favoright != null) { 
			favoright.setImageResource(R.drawable.map_search_selector);
			favoright.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KaijoList2Activity.this.showKaijoList();
				}
			});
		}
	}
}
