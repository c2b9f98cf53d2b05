/*
 * Shows the facilities of one category as a list, taking the category, its name, an optional
 * detail category and a reference position from the launching intent. The facility query reads ids
 * and coordinates from SQLite, converts each point to world datum, and measures its distance to
 * the reference position. It then sorts the ids nearest first into sortArray_, which writeList
 * hands to a LazyAdapter for the ListView. onStop empties that list and detaches the adapter, and
 * onStart queries and builds the list again. For the restaurant category, a footer button opens a
 * detail-category dialog that reruns the query with the chosen filter.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;

/**
 * 施設一覧表示アクティビティ
 * 各カテゴリの施設を一覧表示する
 */
public class ShisetuListActivity extends AppVerCheckBaseActivity implements LocationListener {

	/**
	 * Replaced on each writeList call; onDestroy clears its image cache, so it must already exist
	 * from onStart.
	 */
	private LazyAdapter adapter_;
	private MyProgressDialog progressDialog_;
	/**
	 * Reference point for distances; when the intent carries none, every distance is 0 and the
	 * list keeps id order.
	 */
	private Location myPoint_;
	private int category_;
	private String categoryName_;
	/**
	 * One list shared by the query, which fills it, and the adapter, which holds the same
	 * reference.
	 */
	private ArrayList<SortData> sortArray_;
	private LocationManager locationManager_;
	private Location location_;
	/**
	 * Lets onLocationChanged rebuild the list on the first fix only.
	 */
	private boolean gotLocation_ = false;
	/**
	 * First visible row, saved in onStop and restored by writeList so the scroll position survives
	 * a restart.
	 */
	private int position_ = 0;
	/**
	 * 0 or null means no detail filter; otherwise it is both the query parameter and the row index
	 * in the dialog list.
	 */
	private Integer categoryShosai_; 		// 飲食・お土産カテゴリ時の詳細カテゴリ
	private static final int RESTAURANT = 3; // レストランカテゴリ
	private ArrayAdapter<String> mCategoryAdapter;
	private AlertDialog mCategoryDialog = null;


	/**
	 * カテゴリIDから施設IDを取得する
	 */
	private void setShisetuIds(){
		// DB接続
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		double distance;

		sortArray_.clear();
		Cursor cursor;

		String sql;
		// A non-zero detail category switches to a join on trn_rest_category; choosing dialog row
		// 2, for example, queries fk_mst_rest_category_name = 2.
		if(categoryShosai_ != null && categoryShosai_ != 0){// 詳細カテゴリ選択あり
			String[] params = {Integer.toString(categoryShosai_)};
			// カテゴリから施設IDを取得
			sql = "SELECT pk_trn_sisetu,latitude,longitude,geodetic FROM trn_sisetu INNER JOIN trn_rest_category ON pk_trn_sisetu=fk_trn_sisetu WHERE fk_mst_rest_category_name=? ORDER BY pk_trn_sisetu";
			cursor = db.rawQuery(sql, params);
		} else { // 詳細カテゴリ選択無し
			String[] param = {Integer.toString(category_)};
			// カテゴリから施設IDを取得
			sql = "SELECT pk_trn_sisetu,latitude,longitude,geodetic FROM trn_sisetu WHERE category_l=? ORDER BY pk_trn_sisetu";
			cursor = db.rawQuery(sql, param);
		}

		while(cursor.moveToNext()){
			double latitude = cursor.getDouble(1);
			double longitude = cursor.getDouble(2);
			int geodetic = cursor.getInt(3);
			double worldDatumLatitude = MapUtils.convertToWorldDatumLatitude(latitude, longitude, geodetic);
			// Longitude conversion takes the already converted latitude, so these two calls must
			// stay in this order.
			double worldDatumLongitude = MapUtils.convertToWorldDatumLongitude(worldDatumLatitude, longitude, geodetic);
			LatLng point = new LatLng(worldDatumLatitude, worldDatumLongitude);
			if(myPoint_ != null){
				distance = Common.getDistance(myPoint_.getLatitude(), myPoint_.getLongitude(), point.latitude, point.longitude);
			} else {
				distance = 0;
			}
			// The distance is truncated to an int, so 123.9 is stored as 123 and sorting works in
			// whole units.
			sortArray_.add(new SortData(cursor.getInt(0), (int) distance));
		}
		cursor.close();

		// 距離でソート
		if(myPoint_ != null){
			// Sorts only when a reference point exists, because otherwise all distances are 0.
			Collections.sort(sortArray_, new Comparator<SortData>() {
                @Override
				public int compare(SortData s1, SortData s2) {
					// Ascending order by subtraction: distances 120 and 450 give -330, so the
					// facility at 120 comes first.
					return (s1.distance_ - s2.distance_);
				}
			});
		}
		// データベース閉じる
		db.close();

		// データが無い場合の処理
		TextView empty = findViewById(R.id.noData); // Viewを取得
		// An empty result hides the list and shows the no-data text instead.
		if(sortArray_.size() == 0){
			((ListView)findViewById(R.id.list)).setVisibility(View.GONE); // リストを非表示
			empty.setVisibility(View.VISIBLE); // データが無い場合のViewを表示
            String text = getString(ResourceConverter.convertId(R.string.ja_noBookmarkShisetu));
			empty.setText(text);//テキスト切り替え
		} else{
			((ListView)findViewById(R.id.list)).setVisibility(View.VISIBLE);  // リストを表示
			empty.setVisibility(View.GONE); // データが無い場合のViewを非表示
		}

	} // end setShisetuIds()

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shisetu_list_view);

        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());

		category_ = getIntent().getExtras().getInt("category");
		categoryName_ = getIntent().getExtras().getString("categoryName");
        // Bundle.getInt returns 0 when the extra is missing, which this class treats as no detail
        // filter.
        categoryShosai_ = getIntent().getExtras().getInt("categoryShosai");
		myPoint_ = (Location)getIntent().getExtras().get("myPoint");
		sortArray_ = new ArrayList<>();
		position_ = 0;

		setHeader();

		// ローカライズ
		Button mButton = findViewById(R.id.shosaiCategory);
        mButton.setText(getString(ResourceConverter.convertId(R.string.ja_shisetuSyosaiCategory)));

		//ボタンビューを表示
        StateListDrawable d = ResourceUtils.createBtnGeneralDrawabel(this);
		if (d != null && mButton != null) {
			mButton.setBackground(d);
		}

		//絞り込みボタンを表示
		if(category_ == RESTAURANT){
			// 施設一覧（飲食・お土産カテゴリの場合）
			//フッター
			LinearLayout footer = findViewById(R.id.footer);
			ResourceUtils.setTitleBarColor(this, footer);
		}else{
	        mButton.setVisibility(View.INVISIBLE);
			LinearLayout footer = findViewById(R.id.footer);
			ResourceUtils.setTitleBarColor(this, footer);
	        footer.setVisibility(View.GONE);
	    }

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDetailCategory();
			}
		});
	}

	@Override
	protected void onStart(){
		// onStop cleared sortArray_ and detached the adapter, so each start must query and build
		// the list again.
		super.onStart();

		// 施設IDを取得
		setShisetuIds();

		// 一覧系に展開
		writeList();
	}

	@Override
	protected void onStop(){
		super.onStop();
		if(locationManager_ != null){
			// GPS監視を終了する
			locationManager_.removeUpdates(this);
		}
		if(progressDialog_ != null){
			progressDialog_.dismiss();
		}
		if(sortArray_ != null){
		sortArray_.clear();
		}
		if(adapter_ != null){
			adapter_.imageLoader.clearCache();
		}
		// The scroll position is read before the adapter is detached, because detaching loses it.
		position_ = ((ListView)findViewById(R.id.list)).getFirstVisiblePosition();
		((ListView)findViewById(R.id.list)).setAdapter(null);// メモリ開放
	}

	@Override
	public void onLocationChanged(Location location) {
		// Later fixes are ignored once the first one has rebuilt the list.
		if(!gotLocation_){ // 初回のみ
			gotLocation_ = true;
			sortArray_.clear();
			location_ = location;
			// 施設IDを取得
			setShisetuIds();
			// 一覧系に展開
			writeList();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onDestroy(){
		adapter_.imageLoader.clearCache();
		((ListView)findViewById(R.id.list)).setAdapter(null);
		adapter_ = null;
		super.onDestroy();
	}

	private void selectDetailCategory(){
		// 詳細カテゴリ抽出
		final ArrayList<String> categoryArray = getCategoryDetails();
		mCategoryAdapter = new ArrayAdapter<>(this, R.layout.single_checked_textview, categoryArray);

		// カテゴリ選択ダイアログを作成し表示
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(ResourceConverter.convertId(R.string.ja_shisetuSyosaiCategory));

		View view = LayoutInflater.from(ShisetuListActivity.this).inflate(R.layout.single_list_view, null);
		// In single-window mode the adapter goes on the inflated view before the dialog is shown.
		if (!MyCompatUtils.isInMultiWindow(this)) {
			ListView listView = view.findViewById(R.id.listView);
			setSyosaiListAdapter(listView);
		}

		builder.setView(view);
		mCategoryDialog = builder.create();
		mCategoryDialog.show();
		// In multi-window mode the list is found through the dialog after show, and the adapter is
		// set 20 ms later on the main looper.
		if (MyCompatUtils.isInMultiWindow(this)) {
			// マルチウィンドウ時は表示後にアダプタを設定する
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					setSyosaiListAdapter((ListView) mCategoryDialog.findViewById(R.id.listView));
				}
			}, 20);
		}
	}

	private void setSyosaiListAdapter(ListView listView) {
		listView.setAdapter(mCategoryAdapter);
		// The stored value is used directly as a list position, which matches because row 0 is the
		// unselected entry and row n holds the name whose key is n.
		listView.setItemChecked(categoryShosai_, true);
		listView.setSelection(categoryShosai_);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 表示をDBのINDEX対応に修正
				categoryShosai_ = position;
				// 施設IDを取得
				setShisetuIds();
				// 一覧系に展開
				writeList();
				// The dialog closes only after the list has been rebuilt for the new filter.
				mCategoryDialog.dismiss();
			}

		});
	}

	private ArrayList<String> getCategoryDetails(){
		// DB接続
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor;
		String sql = "SELECT pk_mst_rest_category_name, category_name FROM mst_rest_category_name ORDER BY pk_mst_rest_category_name ASC";
		cursor = db.rawQuery(sql, null);
	    ArrayList<String> categoryArray= new ArrayList<>();

	    // 「未選択」
        String text = getString(ResourceConverter.convertId(R.string.ja_noSelect));
        // Row 0 is the unselected entry, so database keys line up with list positions.
        categoryArray.add(0, text);

		// カテゴリ配列にセット
	    int id;
	    String name;
		while(cursor.moveToNext()){
			// つなぎのため、DBのINDEX表示+1に対してrowNum="0"=未選択
			id = cursor.getInt(0);
			name = cursor.getString(1);
			// Inserting at index id requires keys ascending from 1 without gaps, since
			// ArrayList.add(index, e) accepts only index <= size; keys 1, 2, 3 then land at rows
			// 1, 2, 3.
			categoryArray.add(id, name);
		}
		cursor.close();
		// データベース閉じる
		db.close();
		return categoryArray;
	}

	private void writeList(){
		// 施設リストの表示
		adapter_ = new LazyAdapter(this, sortArray_, Common.isAllowedGPS(this), myPoint_) { // リストの作成
			@Override
			protected void onChangeRegDelState(boolean isReg) {
				showRegDelToast(isReg);
			}
		};
		// Any earlier adapter is simply replaced; the new one is attached and scrolled to the
		// saved position below.
		adapter_.notifyDataSetChanged();
		((ListView)findViewById(R.id.list)).setAdapter(adapter_);
		((ListView)findViewById(R.id.list)).setSelection(position_);
	}

	/**
	 * 登録/解除メッセージトースト
	 * @param isReg true:登録 false:解除
	 */
	private void showRegDelToast(boolean isReg) {
		// isReg true reports a registration and false a deletion.
		MyResources.showRegDelToast(this, isReg);
	}

	/**
	 * ヘッダーをセット
	 */
	private void setHeader() {
        // ヘッダーをつける
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		ImageView backBtn = findViewById(R.id.headerlefticon);

		backBtn.setImageResource(R.drawable.wn_button_top_selector);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back icon only closes this screen.
				finish();
			}
		});

        TextView headerString = findViewById(R.id.headertitle);
		headerString.setText(categoryName_);

        ImageView gotomap = findViewById(R.id.headerrighticon);

		gotomap.setImageResource(R.drawable.wn_button_map_selector);
		gotomap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Mapビューの準備中のメッセージ表示
				progressDialog_ = new MyProgressDialog(ShisetuListActivity.this);
                progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_preparingMap)));
				progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog_.show();

				Intent intent = new Intent(ShisetuListActivity.this, ShuhenMapActivity.class);
				intent.putExtra("category", category_);//カテゴリID
				intent.putExtra("categoryName", categoryName_);//カテゴリ名
				// The detail category is passed on, so the map applies the same filter as this
				// list.
				intent.putExtra("categoryShosai", categoryShosai_);
				startActivity(intent);

				// このページを閉じる
				finish();
			}
		});
	}
}
