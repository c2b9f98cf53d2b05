/*
 * Shows a map of facilities for one category, read from the local SQLite database, together with
 * the venue markers, and a detail panel for whichever marker is tapped. onCreate reads the
 * category extras and prepares the permission launcher and the fused location client. onStart
 * requests the map asynchronously, and onMapReady then runs initActivity, which styles the map,
 * moves the camera, adds the markers and wires the listeners. A marker tap fills the detail panel
 * and starts 5-second location updates that refresh the distance; clearToolButton hides the panel
 * and stops them. markerMap_ and currentMaker_ link map markers to facility keys for the panel and
 * the popup menu, and onStop clears both so the next onStart rebuilds the map.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 周辺マップ画面
 */
public class ShuhenMapActivity extends AppVerCheckBaseActivity implements OnMapReadyCallback {
	/** 地図の初期ズームのレベル */
	protected static final int MAP_INITIAL_ZOOM = 15;

	/** インテント用：初回の起動であるかどうか。初回の起動の場合は位置情報の権限を要求する */
	public static final String INTENT_FIRST_START = "firstStart";

	/** カテゴリ：会場 */
	protected static final int KAIJO = 0;
	/** カテゴリ：レストラン */
	protected static final int RESTAURANT = 3;
	/** マップ */
	private GoogleMap mapView_;
	/** 周辺施設と  Marker ID の対応表 */
	private Map<String, Integer> markerMap_ = new HashMap<String, Integer>();
	/** 選択された施設マーカー */
	private Marker currentMaker_ = null;
	/** メニューポップアップ */
	private PopupList Popup_ = null;
	/** Context */
	private Context Context_ = null;
	/** カテゴリ */
	private int category_;
	/**
	 * カテゴリ種別の名前
	 * 中間画面の施設名を設定する用
	 */
	private String categoryName_;
	/** カテゴリ詳細 */
	private Integer categoryShosai_;
	/** 画像読み込みクラス */
	private ImageLoader imageLoader_;
	/** 表示している施設の緯度 */
    private double DetailLatitude_;
    /** 表示している施設の経度 */
    private double DetailLongitude_;
    /** 初回起動フラグ */
    private boolean IsFirstStart_ = true;
    /** 位置情報の権限要求 */
    private ActivityResultLauncher<String[]> mLocationPermissionLauncher;

    /** 現在地取得用 */
    private FusedLocationProviderClient FusedLocationClient_;
    /** ロケーションコールバック */
    private LocationCallback LocationCallback_;
    /**
     * 位置情報要求オブジェクト<br>
     * {@link FusedLocationProviderClient#requestLocationUpdates}
     * に指定します
     */
    private LocationRequest LocationRequest_;
    /** ロケーションを取得している */
    private boolean RequestingLocationUpdates_;

	/**
	 * DBから学会名を取得
	 */
    private String getGakkaiName(SQLiteDatabase db) {
    	// Picks the row with the smallest mst_gakkai key, as reported by Gakkai.getMinPkMstGakkai.
    	// The moveToNext result is not checked, so at least one matching row must exist for
    	// getString to succeed.
    	String sql = "SELECT gakkai_name FROM mst_gakkai WHERE pk_mst_gakkai=" + Gakkai.getMinPkMstGakkai(this);

    	Cursor c = db.rawQuery(sql, null);
    	c.moveToNext();
    	String gakkaiName = c.getString(0);
    	c.close();
    	return gakkaiName;
    }

    /**
     * レストランカテゴリ取得
     * @param id   施設ID
     * @param db   DBオブジェクト
     * @return 名前一覧
     */
    protected String getRestCategoryName(int id, SQLiteDatabase db) {
    	// Each name is followed by one space, so two categories give "A B " with a trailing space,
    	// and a facility with no category rows gives "".
    	String CategoryName = "";

    	// Joins each facility's category links to the name master; display_order fixes the order
    	// of the names in the snippet.
    	String sql = "SELECT category_name "
    				+ "FROM trn_rest_category "
    				+ "INNER JOIN mst_rest_category_name "
    				+ "ON fk_mst_rest_category_name=pk_mst_rest_category_name "
    				+ "WHERE fk_trn_sisetu=? "
    				+ "ORDER BY display_order";

    	// The facility id is bound as a parameter rather than concatenated into the SQL.
    	Cursor cursor = db.rawQuery(sql, new String[] {Integer.toString(id)});
    	while(cursor.moveToNext()){
    		String categoryName = cursor.getString(0);
    		CategoryName += categoryName + " ";
    	}

    	cursor.close();
    	return CategoryName;
    }

    /**
     * オーバーレイを設定する
     * @param category カテゴリ番号
     * @param db DBオブジェクト
     */
    protected void setOverlays(int category, SQLiteDatabase db) {
    	// 検索条件
    	Cursor c;
    	// KAIJO always filters on category_l. Other categories filter through the restaurant link
    	// table only when categoryShosai_ is non-zero. For example, category 3 with
    	// categoryShosai_ 0 falls to the last branch and loads every row with category_l = 3.
    	if (category == KAIJO) {
    		// 施設データ
			c = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu WHERE category_l=? ORDER BY pk_trn_sisetu",
					new String[] { Integer.toString(category) });
    	} else if (categoryShosai_ != null && categoryShosai_ != 0) {
    		// 施設データ
			c = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu " +
							"INNER JOIN trn_rest_category ON pk_trn_sisetu=fk_trn_sisetu " +
							"WHERE fk_mst_rest_category_name=? ORDER BY pk_trn_sisetu",
					new String[] { categoryShosai_.toString() });
    	} else {
    		// 施設データ
			c = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu WHERE category_l=? ORDER BY pk_trn_sisetu",
					new String[] { Integer.toString(category) });
    	}

		// Each result row becomes one marker, and the row's primary key is kept in markerMap_
		// under that marker's id.
		while(c.moveToNext()) {
			int id				= c.getInt(0);
			String sisetuName	= Common.toPlainText(c.getString(1));
			double latitudeWgs	= c.getDouble(2);
			double longitudeWgs	= c.getDouble(3);
			int gpsType			= c.getInt(4);

			// The longitude conversion receives the latitude that was already converted, not the
			// stored one, so these two calls must stay in this order.
			double latitude     = MapUtils.convertToWorldDatumLatitude(latitudeWgs, longitudeWgs, gpsType);
			double longitude    = MapUtils.convertToWorldDatumLongitude(latitude, longitudeWgs, gpsType);

			String snipetName = "";
			BitmapDescriptor bmp = null;

			// The snippet is chosen by the category argument, not category_. Venues show the
			// gakkai short name, restaurants show their space-joined sub-category names, and any
			// other category keeps an empty snippet.
			switch (category) {
			case KAIJO:
				// 会場種別
				snipetName = SysGakkaiSettei.getString(this, SysGakkaiSettei.COL_GAKKAI_NAME_S);
				// When the short-name setting is empty, the name is read from mst_gakkai through
				// getGakkaiName instead.
				if (StringUtils.isEmpty(snipetName)) {
					// 学会名
					snipetName = getGakkaiName(db);
				}
				// マーカーの画像
				bmp = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_kaijo));
				break;

			case RESTAURANT:
				// 施設細目
				snipetName = getRestCategoryName(id, db);
				// マーカーの画像
				bmp = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_sisetu));
				break;

			default:
				// マーカーの画像
				bmp = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_sisetu));
				break;
			}

			// The title is the name after Common.toPlainText, and the snippet appears under it in
			// the default info window.
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(latitude, longitude));
			markerOptions.title(sisetuName);
			markerOptions.snippet(snipetName);
			markerOptions.icon(bmp);

			// マーカーを追加
			Marker m = mapView_.addMarker(markerOptions);

			// 対応させておく(id,施設）
			markerMap_.put(m.getId() , id);
 		}

		// The database is not closed here because callers pass one shared handle and close it
		// themselves.
		c.close();

	}

    /**
     * 最初の会場地点を設定する
     */
    private void getPointOfFirstKaijo() {
		// Opens its own readable database because it is called from initActivity, outside
		// setShisetu's connection.
		SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// 施設データ
		Cursor c = db.rawQuery(
				"SELECT latitude,longitude,geodetic FROM trn_sisetu WHERE category_l=? ORDER BY pk_trn_sisetu",
				new String[] { Integer.toString(KAIJO) });

    	// 移動先の座標
    	if(c.moveToNext()) {
    		double latitudeWgs  = c.getDouble(0);
    		double longitudeWgs = c.getDouble(1);
    		int gpsType         = c.getInt(2);

    		double Latitude     = MapUtils.convertToWorldDatumLatitude(latitudeWgs, longitudeWgs, gpsType);
    		double Longitude    = MapUtils.convertToWorldDatumLongitude(Latitude, longitudeWgs, gpsType);

    		// Only the first venue in primary-key order is used. When there is no venue row the
    		// camera is not moved.
    		CameraUpdate update = CameraUpdateFactory.newLatLngZoom( new LatLng(Latitude, Longitude), MAP_INITIAL_ZOOM);

    		mapView_.moveCamera(update);
    	}

    	c.close();
    	db.close();

	}

    /***
     * マップ情報をセット
     */
    protected void setShisetu() {
		// One readable connection serves both setOverlays calls and is closed after the second
		// one.
		SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// 引数のカテゴリをセット
		setOverlays(category_, db);

		// 会場を設定
		setOverlays(KAIJO, db);

		// The category markers are added before the venue markers, so both sets are present in
		// markerMap_ when the first tap can arrive.
		db.close();
	}

    /**
     * activity読み込み
     */
    private void initActivity() {
    	// 位置情報へのアクセス権限
    	if(PermissionUtils.checkLocation(this)){
    		// A SecurityException here is swallowed, leaving the my-location layer off.
    		try {
        		// 地図上に現在地を表示
    			mapView_.setMyLocationEnabled(true);
			    } catch(SecurityException e){
		    }
		} else {
			// 要求
			if (IsFirstStart_ && (mLocationPermissionLauncher != null)) {
				// 初回起動の場合は、パーミッションを要求する。
				PermissionUtils.launchLocation(mLocationPermissionLauncher);
			}
		}
    	// Cleared after the first pass so that a later onMapReady, after onStop and onStart, does
    	// not ask for the permission again.
    	IsFirstStart_ = false;

    	// 会場詳細の範囲内のタッチを無効にする(背景へのタッチ対策)
    	findViewById(R.id.shisetuDetail).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the panel, so taps inside it never reach
				// the map below and fire onMapClick.
				return true;
			}
    	});

    	// The panel starts hidden and updates are stopped, because distance updates only matter
    	// while the panel is visible.
    	findViewById(R.id.shisetuDetail).setVisibility(View.GONE);
    	stopLocationUpdates();

    	// Applies the dark map style when the app theme is dark, falling back to the normal map
    	// type.
    	setMapStyle(this, mapView_);

		mapView_.setIndoorEnabled(false);

		// The built-in location button is turned off because the custom gps ImageView does that
		// job.
		UiSettings uiSettings = mapView_.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(false); // 自分の位置にカメラを移動
		uiSettings.setRotateGesturesEnabled(false); // 地図の回転
		uiSettings.setZoomControlsEnabled(false);   // ズームコントロール
		uiSettings.setMapToolbarEnabled(false);

		mapView_.setOnMarkerClickListener(new OnMarkerClickListener() {
			// Returning false keeps the default marker behaviour, which centres the camera and
			// opens the title/snippet info window.
			@Override
			public boolean onMarkerClick(Marker marker) {

				// 施設詳細
				findViewById(R.id.shisetuDetail).setVisibility(View.VISIBLE);

				// 施設詳細表示データ設定
				editShisetuDetail(marker);

				// 通常の動作をそのまま実行
				return false;
			}
		});

		// A tap on empty map hides the panel, stops updates and resets the MyList button.
		mapView_.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// ボタンクリア
				clearToolButton();
			}
		});

		// Initialises the Maps SDK before setOverlays, which calls BitmapDescriptorFactory and
		// needs it initialised.
		MapsInitializer.initialize(this);

    	// 最初の会場座標へ地図移動
		getPointOfFirstKaijo();

		// 施設をマップに設定
		setShisetu();

		// Markers come from the local database, so they are still placed offline; only a warning
		// is shown.
		if (!Common.isConnected(this)) {	// ネットワークに接続できないときの処理
			// ポップアップを出す
			UiUtils.showAlertDialog(this, AlertDialogFragment.MESSAGE_MAP_NO_CONNECTION);
		}

		// ヘッダー部にタイトルとイベント設定
		setHeaderTitleAndRightIcon();

		// 自分の位置へPanさせるボタンを画像化
		ImageView gpsBtn = (ImageView) findViewById(R.id.gps);
		// The touch listener swaps to the pressed image on ACTION_DOWN and back on any other
		// action. Returning false lets the click listener below still fire.
		gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
		gpsBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventAction = event.getAction();
				switch (eventAction) {
				case MotionEvent.ACTION_DOWN:
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps_tap));
					break;

				default:
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
					break;
				}

				return false;
			}
		});

		// 自分の位置へPanさせるボタンクリックイベント
		gpsBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the detail panel first, so pan-to-self does not leave a stale panel or
				// running updates.
				clearToolButton();

				// 現在位置表示
				showCurrentLocation();
			}
		});

    }

    /**
     * 地図上に現在地を表示
     */
    private void showCurrentLocation() {
		// A missing permission and an unusable location (GPS off, no map, no client) lead to
		// different dialogs.
		if (!PermissionUtils.checkLocation(this)) {
    		showPermissionErrorDialog(); // 位置情報へのアクセス権が無し
    		return;
    	}

		if (!Common.isAllowedGPS(getApplicationContext()) || (mapView_ == null) || (FusedLocationClient_ == null)) {
    		showLocationErrorDialog(); // 位置情報へのアクセスが不許可
    		return;
    	}

		// 位置情報検索
	    Task<Location> locationTask = null;
        try {
            // getLastLocation is asynchronous and may succeed with a null Location when no recent
            // fix exists, which onSuccess handles.
            locationTask = FusedLocationClient_.getLastLocation();
        } catch(SecurityException e){
        	showPermissionErrorDialog(); // 位置情報へのアクセス権が無し
        	return;
	    }

        if (locationTask == null) {
        	showLocationErrorDialog(); // 位置情報を取得できなかった
        	return;
        }

        // Passing the activity scopes the listener, so it is removed when the activity stops.
        locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>(){
			@Override
			public void onSuccess(Location location) {
				if(location != null){
					// Uses the same zoom as the initial venue view.
					CameraUpdate currentLatLng = CameraUpdateFactory.newLatLngZoom( new LatLng(location.getLatitude(), location.getLongitude()), MAP_INITIAL_ZOOM);
					mapView_.moveCamera( currentLatLng );
				} else {
					showLocationErrorDialog(); // 位置情報を取得できなかった
				}
			}
		});
    }

    /**
     * 位置情報へのアクセス権が無しのダイアログを表示する
     */
    private void showPermissionErrorDialog() {
    	// The permission dialog has an empty title and reuses the detail text of the location
    	// dialog.
    	Common.showDialog(this, "", getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
    }

    /**
     * 位置情報が利用できない場合のダイアログを表示する
     */
    private void showLocationErrorDialog() {
    	Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)), getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
    }

    /**
     * 下のツールボタンをクリアする
     */
    private void clearToolButton() {

		// 施設詳細
		findViewById(R.id.shisetuDetail).setVisibility(View.GONE);
		// Distance updates only feed the detail panel, so hiding the panel also stops them.
		stopLocationUpdates();

		// MyListの画像設定
		MyResources.setMyListViewImageText(this, findViewById(R.id.mylistbutton), MyResources.MYLIST_BUTTON_GRAYOUT);
		// タップしたマーカーをリセット
		if (currentMaker_ != null) {
			// Only the info window is hidden; currentMaker_ keeps the last tapped marker.
			currentMaker_.hideInfoWindow();
		}
	}

    /**
     * 施設詳細の内容を編集する
     * @param marker クリックマーカー
     */
	private void editShisetuDetail(Marker marker) {
		// Stored first because the MyList popup and startMaps read the current marker later, after
		// this method returns.
		currentMaker_ = marker;

		SQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// 施設IDを取得
		Integer sisetuId = markerMap_.get(marker.getId());

		String address = "";
		String tel = "";
		String imageUrl = "";
		int CategoryL = -1;
		Cursor c = null;
		try{
			// The marker's id was stored in markerMap_ by setOverlays, which gives the facility
			// key used here. moveToNext is not checked, so the row must exist.
			c = db.rawQuery("SELECT image_url, address, tel, category_l FROM trn_sisetu WHERE pk_trn_sisetu=?", new String[] {sisetuId.toString()});
			c.moveToNext();
			imageUrl = c.getString(0);
			address = c.getString(1);
			tel = c.getString(2);
			CategoryL = c.getInt(3);
		} finally {
			if(c != null){
				c.close();
			}
		}

		// 選んだ地点の座標
		double latitude = marker.getPosition().latitude;
		// Uses the marker's converted position rather than the stored latitude and longitude, so
		// the distance and the later directions match the shown pin.
		double longitude = marker.getPosition().longitude;

    	// 距離を計算
    	editDistance(latitude, longitude);

    	// 住所
    	if(address == null || "".equals(address.trim())){
    		((TextView) (findViewById(R.id.textAddress))).setVisibility(View.GONE);
    	} else {
    		((TextView) (findViewById(R.id.textAddress))).setVisibility(View.VISIBLE);
    		((TextView) (findViewById(R.id.textAddress))).setText(address);
    	}

    	TextView textTel = ((TextView) (findViewById(R.id.textTel)));
    	// A null or blank number hides the telephone row entirely.
    	if(tel == null || "".equals(tel.trim())){
    		textTel.setVisibility(View.GONE);
    	} else {
    		textTel.setVisibility(View.VISIBLE);
    		// On tablets the number is plain text. On phones it is underlined, blue and tappable,
    		// and an info line from Common.getTelInfo is filled in as well.
    		if(Common.isTablet(this)){
    			textTel.setTextColor(ContextCompat.getColor(this, R.color.dayNightTextColor));
    			textTel.setText(tel);
    		}
    		else{
    			textTel.setTextColor(ContextCompat.getColor(this, R.color.containerIconBlue));
    			textTel.setText(Common.getTelWithUnderLine(Common.getTelNo(tel)), BufferType.SPANNABLE);
    			// タッチ時の背景を設定
    			int back = ResourceUtils.getSectableItemBackgroundResource(this);
    			textTel.setBackgroundResource(back);
    			// 電話アイコン用クリックレイアウトにクリックイベント登録
    			View telClickLayout = findViewById(R.id.telClickLayout);
    			if (telClickLayout != null) {
    				// The listener reads the number from the clicked layout's own child view at
    				// tap time, so it dials whatever number is currently shown.
    				telClickLayout.setOnClickListener(new OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						// ダイアルをコールする
    						TextView textTel = ((TextView) (v.findViewById(R.id.textTel)));
    						// v.findViewById searches only v's subtree, so it returns null if
    						// textTel is not inside telClickLayout.
    						if(textTel != null){
    							Common.doTel(ShuhenMapActivity.this, textTel.getText().toString());
    						}
    					}
    				});
    			}

    			((TextView) (findViewById(R.id.textTelInfo))).setText(Common.getTelInfo(tel));
    		}
    	}

     	// The target coordinates are saved before updates start, so the first callback to
     	// updateDistance measures against this facility.
     	DetailLatitude_  = latitude;
     	DetailLongitude_ = longitude;
 		startLocationUpdates();

    	// 画像
		ImageView imageView = (ImageView)findViewById(R.id.image);
		// The bundled placeholder image is used when there is no URL or no network, because
		// ImageLoader would have to download it.
		if(imageUrl == null || "".equals(imageUrl) || !Common.isConnected(this)){
			imageView.setImageBitmap(BitmapFactory.decodeFile(
					new File(MyResources.getImgPath(this), "noimage_facilities_nearby.png").getPath()));
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageLoader_.DisplayImage(imageUrl, imageView);
		}

		// MyListの画像設定
		View myListBtn = findViewById(R.id.mylistbutton);
		// Reads the bookmark state with this method's open database, before it is closed at the
		// end.
		MyResources.setMyListViewImageText(this, myListBtn, !BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, sisetuId, db) ? MyResources.MYLIST_BUTTON_OFF : MyResources.MYLIST_BUTTON_ON);
		// MyListに登録したタップ時のイベント
		myListBtn.setTag(sisetuId);
		// A new listener replaces the previous one on each marker tap.
		myListBtn.setOnClickListener(new OnClickListener() {

			/**
			 * クリック部分の処理
			 * @param v クリック部分のビュー 
			 */
			@Override
			public void onClick(View v) {
				Context context = v.getContext();

				SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
				SQLiteDatabase db = null;
				try {
					db = helper.getReadableDatabase();

		        	// クリックしたイベント取得
					Integer id = markerMap_.get(currentMaker_.getId());
					boolean bookmarked = BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, id.intValue(), db);

					// The URL counts as present only if it is non-null and non-empty; only then is
					// item 5 offered.
					String Url = getShisetuUrl(id, db);
					boolean existUrl = false;
					if ((Url != null) && (!Url.equals(""))) {
						existUrl = true;
					}

		        	// The keys are the popup item ids handled in getPopupListListener (0 MyList, 5
		        	// URL, 6 maps). Item 0's value is 1 if bookmarked, else 0, and the values are
		        	// passed to PopupList as they are.
		        	SparseIntArray itemArray = new SparseIntArray();

					itemArray.append(0, bookmarked ? 1 : 0);
		        	if (existUrl) {
		        		itemArray.append(5, 2);
		        	}
		        	itemArray.append(6, 2);

					// All data is read by this point, so the helper is released before the popup
					// is built.
					helper.close();
		            Popup_ = new PopupList(context, myListBtn, itemArray);
					Popup_.setClickListener(getPopupListListener());
		            Popup_.show();
				} finally { 
		            if(db != null) {
		            	helper.close();
		            }
				}
			}
		});

    	Cursor cursor = null;
    	try {
	    	String sql =
	    		"SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?";
	    	cursor = db.rawQuery(sql, new String[] {Integer.toString(sisetuId)});
	    	cursor.moveToNext();
	    	cursor.getString(0);
    	} finally {
			// Closes the cursor and the database opened at the top of editShisetuDetail, whose
			// handle the bookmark check above also used.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			if(db != null){
				db.close();
				db = null;
			}
    	}
	}

    /**
     * ロケーションの取得を開始する
     */
    private void startLocationUpdates() {
    	if (!PermissionUtils.checkLocation(this)) {
    		return; // 位置情報へのアクセス権が無い場合は何もしない
    	}

    	// The flag prevents registering the same callback twice; it is set only after the request
    	// succeeds.
    	if (RequestingLocationUpdates_) {
    		return; // 既に開始されている場合は何もしない
    	}

        if (FusedLocationClient_ == null) {
        	return; // クライアント未生成
        }

        try {
            // A null Looper delivers the callbacks on the calling thread's looper, here the main
            // thread, so the callback can touch views.
            FusedLocationClient_.requestLocationUpdates(LocationRequest_, LocationCallback_, null);
            RequestingLocationUpdates_ = true;
        } catch(SecurityException e){
        	return;
	    }
    }

    /**
     * ロケーションの取得を停止する
     */
    private void stopLocationUpdates() {
    	if (!PermissionUtils.checkLocation(this)) {
    		return; // 位置情報へのアクセス権が無い場合は何もしない
    	}

    	// Without a running request there is nothing to remove, and the flag stays false.
    	if (!RequestingLocationUpdates_) {
    		return; // 開始していない場合は何もしない
    	}

    	if (FusedLocationClient_ == null) {
        	return; // クライアント未生成
    	}

    	FusedLocationClient_.removeLocationUpdates(LocationCallback_);
    	// Reset so that the next marker tap can start updates again.
    	RequestingLocationUpdates_ = false;
    }

	/**
	 * ポップアップ用リスナーの取得
	 */
	private PopupListOnItemClickListener getPopupListListener() {

		return new PopupListOnItemClickListener(){
			@Override
			public void onItemClick(int id, int index){
				// Uses the application context stored in onCreate for the database helper.
				SQLiteOpenHelper hlpMnj = new MySQLiteOpenHelper(Context_);
				SQLiteDatabase dbMnj = null;

				try {
					ShuhenMapActivity me = ShuhenMapActivity.this;
					Integer sisete_id = null;

					// The cases match the keys put into itemArray in the MyList click listener.
					switch(id){
					case 0:
						// MyList
						dbMnj = hlpMnj.getWritableDatabase();

				    	sisete_id = markerMap_.get(currentMaker_.getId());
				    	BookmarkOther.updateBookmark(BookmarkOther.TYPE_SHISETU, sisete_id, dbMnj);
				    	Common.setRefreshForBookmark(me);

						// 登録/解除トースト表示
						boolean bookmarked = BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, sisete_id.intValue(), dbMnj);
						MyResources.showRegDelToast(me, bookmarked);

						// 施設詳細/MyList
						View myListBtn = findViewById(R.id.mylistbutton);
						if(bookmarked){
							MyResources.setMyListViewImageText(me, myListBtn, MyResources.MYLIST_BUTTON_ON);
						} else {
							MyResources.setMyListViewImageText(me, myListBtn, MyResources.MYLIST_BUTTON_OFF);
						}

						break;

					case 5:
						dbMnj = hlpMnj.getReadableDatabase();

				    	// URLを取得
				    	Integer shisetu_id = markerMap_.get(currentMaker_.getId());
				    	String url = getShisetuUrl(shisetu_id.intValue(), dbMnj);

						// ブラウザ起動
				    	startMyActivity(url);
						break;

					// No database is opened here, so dbMnj stays null and the finally block skips
					// the close.
					case 6:
						// 地図
						startMaps();
						break;
					}

				} finally {
					// The helper is closed only when one of the cases opened a database.
					if (dbMnj != null) {
						hlpMnj.close();
						dbMnj = null;
					}
				}
			}
		};
	}

	/**
	 * 施設URLを取得する
	 * @param shisetu_id 施設ID
	 * @param db DBオブジェクト
	 * @return 施設URL
	 */
	private String getShisetuUrl(int shisetu_id, SQLiteDatabase db) {
		Cursor cursor = null;

		try {
	    	String sql =
	    		"SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?";
	    	cursor = db.rawQuery(sql, new String[] {Integer.toString(shisetu_id)});
	    	// Returns "" when no row matches. The column itself may be null, so callers check for
	    	// both null and empty.
	    	if (cursor.moveToNext()) {
	    		return cursor.getString(0);
	    	}
			return "";
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}

    /**
     * 距離を更新する
     * @param location 現在位置
     */
    private void updateDistance(Location location) {
    	 // Measures against the facility saved by editShisetuDetail; a null location shows the
    	 // unknown text.
    	 setDistanceToView(location, DetailLatitude_, DetailLongitude_);
    }

    /**
     * 距離を計算する
     * @param latitude_find  施設緯度
     * @param longitude_find 施設経度
     */
    private void editDistance(double latitude_find, double longitude_find) {
    	// Every failure path still writes the label, with a null location, so the panel never
    	// keeps the previous facility's distance.
    	if (!PermissionUtils.checkLocation(this)) {
    		setDistanceToView(null, latitude_find, longitude_find); // 位置情報へのアクセス権が無しの場合
    		return;
    	}

    	if (FusedLocationClient_ == null) {
    		setDistanceToView(null, latitude_find, longitude_find); // ロケーターが生成できない場合
    		return;
    	}

    	// 位置情報検索
	    Task<Location> locationTask = null;
        try {
            locationTask = FusedLocationClient_.getLastLocation();
        } catch(SecurityException e){
        	setDistanceToView(null, latitude_find, longitude_find); // 位置情報へのアクセス権が無しの場合
        	return;
	    }

        if (locationTask == null) {
        	setDistanceToView(null, latitude_find, longitude_find); // 位置情報を取得できなかった
        	return;
        }

        // These copies are what the success listener captures for the asynchronous result.
        final double latitude = latitude_find;
        final double longitude = longitude_find;

        locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>(){
			@Override
			public void onSuccess(Location location) {
				// The location may be null when there is no recent fix; setDistanceToView shows
				// unknown in that case.
				setDistanceToView(location, latitude, longitude);
			}
		});

    }

    /**
     * 距離をViewに設定する
     * @param location  現在位置
     * @param latitude  施設緯度
     * @param longitude 施設経度
     */
    private void setDistanceToView(Location location, double latitude, double longitude) {
    	String text = "";

		// A cleared map after onStop or a missing fix both yield the unknown text.
		if ((mapView_ == null) || (location == null)) {
			text = getString(ResourceConverter.convertId(R.string.ja_unknown));
		} else {
	    	// The int cast truncates, so 123.9 becomes "123m".
	    	int distance = (int) Common.getDistance(location.getLatitude(), location.getLongitude(), latitude, longitude);
	    	text = String.format("%dm", distance);
		}

    	// The text is the fixed prefix followed by either the distance or the unknown text.
    	text = getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + text;
    	((TextView) (findViewById(R.id.textDistance))).setText(text);
    }

    /**
     * URLを起動する
     * @param url 起動するURL
     */
    private void startMyActivity(String url){
    	// Opens the URL with whatever app handles ACTION_VIEW for it.
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	startActivity(intent);
    }

    /**
     * 地図アプリを起動する
     */
    private void startMaps(){
    	if (!PermissionUtils.checkLocation(this)) {
    		showPermissionErrorDialog(); // 位置情報へのアクセス権が無し
    		return;
    	}

    	// currentMaker_ is required here because the destination is the tapped marker.
    	if (!Common.isAllowedGPS(this) || (mapView_ == null) || (currentMaker_ == null) || (FusedLocationClient_ == null)) {
    		showLocationErrorDialog(); // 位置情報へのアクセスが出来ない
    		return;
    	}

    	// 位置情報検索
	    Task<Location> locationTask = null;
        try {
            locationTask = FusedLocationClient_.getLastLocation();
        } catch(SecurityException e){
        	showPermissionErrorDialog(); // 位置情報へのアクセス権が無し
        	return;
	    }

        if (locationTask == null) {
    		showLocationErrorDialog(); // 位置情報へのアクセスが出来ない
    		return;
    	}

        locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>(){
			@Override
			public void onSuccess(Location location) {
				if(location != null){
					// Double.toString always writes '.', so the coordinates stay valid in the URL
					// whatever the device locale; saddr is the current fix and daddr is the
					// marker.
					String url = String.format("https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
						Double.toString(location.getLatitude()), Double.toString(location.getLongitude()),
						Double.toString(currentMaker_.getPosition().latitude), Double.toString(currentMaker_.getPosition().longitude));
			    	// ブラウザ起動
			    	startMyActivity(url);
				} else {
					showLocationErrorDialog(); // 位置情報を取得できなかった
				}
			}
		});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.shuhen_map_view);

    	// リソース
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		Context_ = getApplicationContext();

		setHeaderLeftIcon();

		// タイトルバーの色設定
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

		// MyListの画像設定
		MyResources.setMyListViewImageText(this, findViewById(R.id.mylistbutton), MyResources.MYLIST_BUTTON_GRAYOUT);

		// registerForActivityResult must be called before the activity reaches STARTED, so it is
		// done here. A permission missing from the result counts as not granted, and both fine and
		// coarse must be granted to turn on the location layer.
		mLocationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
 			  result -> {
					boolean isFineLocationGranted = false;
					if (result.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != null) {
						isFineLocationGranted = result.get(android.Manifest.permission.ACCESS_FINE_LOCATION);
					}
					boolean isCoarseLocationGranted = false;
					if (result.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) != null) {
						isCoarseLocationGranted = result.get(android.Manifest.permission.ACCESS_COARSE_LOCATION);
					}
					if (isFineLocationGranted && isCoarseLocationGranted) {
						if (mapView_ != null) {
							try {
								// 地図上に現在地を表示
								mapView_.setMyLocationEnabled(true);
							} catch (SecurityException e) {

							}
						}
					}
				});

    	// The client and callback exist before any marker tap, and startLocationUpdates and
    	// stopLocationUpdates rely on them.
    	FusedLocationClient_ = LocationServices.getFusedLocationProviderClient(this);
    	LocationCallback_ = new LocationCallback(){
    	    @Override
    	    public void onLocationResult(LocationResult locationResult) {
    	    	// A null result still updates the label, showing the unknown text.
    	    	if (locationResult == null) {
    	    		updateDistance(null);
    	    	} else {
    	    		updateDistance(locationResult.getLastLocation());
    	    	}
    	    }
    	};

    	LocationRequest_ = createLocationRequest();

    	imageLoader_ = new ImageLoader(this);

    	// カテゴリ
		category_ = getIntent().getExtras().getInt("category");
		// getExtras must not be null. getInt returns 0 when categoryShosai is absent, and
		// setOverlays treats 0 as no sub-category filter.
		categoryName_ = getIntent().getExtras().getString("categoryName");
		categoryShosai_ = getIntent().getExtras().getInt("categoryShosai");
    	// 初回起動かどうか
    	IsFirstStart_ = getIntent().getBooleanExtra(INTENT_FIRST_START, false);
    }

    @Override
    protected void onStart(){
    	super.onStart();

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		int available = googleApi.isGooglePlayServicesAvailable(this);
		// Without Play services the gps button is disabled and grayed, and the map is never
		// requested, so initActivity never runs.
		if (available != ConnectionResult.SUCCESS) {
			ImageView gpsBtn = (ImageView) findViewById(R.id.gps);
			gpsBtn.setEnabled(false);
			gpsBtn.setImageResource(R.drawable.gps_gray);
			return;
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview);
		if (mapFragment != null) {
			// onMapReady follows asynchronously. Because onStop clears the map and markerMap_,
			// each start rebuilds the markers.
			mapFragment.getMapAsync(this);
		}
    }

    @Override
    public void onResume() {
        super.onResume();

    	// Returning to the screen closes any open panel and resets the MyList button.
    	stopLocationUpdates();
    	clearToolButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    	// No location updates run while the activity is not in the foreground.
    	stopLocationUpdates();
    }

    protected void onStop() {
    	super.onStop();
        clearToolButton();

    	// リソースの解放
    	if (mapView_ != null) {
    		// Removes all markers and drops the map reference; the next onMapReady sets it again.
    		mapView_.clear();
    		mapView_ = null;
    	}

    	// Marker ids are no longer valid after the map is cleared, so the lookup table is emptied
    	// with it.
    	markerMap_.clear();

    	if (imageLoader_ != null) {
    		imageLoader_.clearCache();
    	}
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るキーで画面を終了する
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back finishes the activity directly and reports the key as handled.
            	finish();
                return true;
        }

        // Only Back is consumed here; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public void onMapReady(GoogleMap map) {
		mapView_ = map;
		// Setup runs only once the map exists, because initActivity uses mapView_ throughout.
		initActivity();
	}

    /**
     * 位置情報要求オブジェクトを生成します
     * @return 位置情報要求オブジェクト
     */
    public static LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        // Requests high-accuracy fixes every 5000 ms, with the fastest interval capped at the same
        // 5000 ms.
        locationRequest.setInterval(5000).setFastestInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    /**
     * 地図スタイルを設定します<br>
     * 現在のアプリテーマがダークテーマの場合は黒ベースの地図に
     * @param activity 対象アクティビティ
     * @param map 対象のマップ
     */
    public static void setMapStyle(Activity activity, GoogleMap map) {
    	if ((activity == null) || (map == null)) {
    		return;
    	}

		// A light theme uses the normal map type; a dark theme loads the raw JSON style.
		if (!ResourceUtils.isDarkTheme(activity)) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else {
	    	try {
	            // Customise the styling of the base map using a JSON object defined in a raw resource file.
		    	if (!map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_json))) {
		    		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    		return;
		        }
	        } catch (Resources.NotFoundException e) {
	        	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	        }
		}
    }

    /**
     * ヘッダーの左アイコンを設定する
     */
    private void setHeaderLeftIcon() {
		ImageView topView = (ImageView) findViewById(R.id.headerlefticon);
		topView.setImageResource(R.drawable.wn_button_top_selector);
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-left icon finishes the screen, the same as Back.
				finish();
			}
		});
    }

	/**
	 * ヘッダーのタイトルと右アイコンを設定する
	 */
	private void setHeaderTitleAndRightIcon() {
		TextView title = (TextView) findViewById(R.id.headertitle);
		// categoryName_ is the title passed in by the caller's intent.
		title.setText(categoryName_);

		// 右アイコンを設定する
		ImageView rightIconView = (ImageView) findViewById(R.id.headerrighticon);
		rightIconView.setImageResource(R.drawable.wn_button_list_selector);
		rightIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 現在位置をとってリスト画面に移行
				getMyLocationAndStartListActivity();

				// 周辺マップ画面を終了させる
				finish();
			}
		});
	}

    /**
     * 現在位置を取得しリスト画面を起動する
     */
    private void getMyLocationAndStartListActivity() {
		// Without permission, a client, a task, or on a SecurityException, control falls through
		// to start the list with no location. The return at the end of the try prevents a second
		// start.
		if(PermissionUtils.checkLocation(this)){
			if (FusedLocationClient_ != null) {
				Task<Location> locationTask = null;
		        try {
		            locationTask = FusedLocationClient_.getLastLocation();
		            if (locationTask != null) {
		            	// 現在位置を取得してリスト画面を起動する
		            	locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>(){
		    				@Override
		    				public void onSuccess(Location location) {
	    						startShisetuListActivity(location);
		    				}
		    			});

		            	return;
		            }
		        } catch (SecurityException e) {

		        }
			}
		}

		// 現位置が無しの状態でリスト画面を起動する
		startShisetuListActivity(null);
	}

	/**
	 * 施設リスト画面を起動する
	 * @param myLocation 現在位置
	 */
    private void startShisetuListActivity(Location myLocation) {
    	Intent intent = new Intent(this, ShisetuListActivity.class);
    	// Uses the same extra keys that onCreate reads, so the list screen receives the same
    	// category filter; myPoint may be null.
    	intent.putExtra("myPoint", myLocation);
    	intent.putExtra("category", category_);
    	intent.putExtra("categoryName", categoryName_);
    	intent.putExtra("categoryShosai", categoryShosai_);
    	startActivity(intent);
    }

}
