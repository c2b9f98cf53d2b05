/*
 * Shows one facility, picked by the int extra "id" in the launching Intent, on a Google Map: its
 * name, address, phone, image, distance from the user, and a bookmark button with a popup menu.
 * onCreate sets up the views, the location-permission launcher and the fused location client.
 * onStart checks that Play services is available and asks for the map, and onMapReady stores it
 * and runs initActivity. initActivity configures the map and calls setOverlays, which reads the
 * facility row, places the marker and fills the detail views. The converted coordinates in
 * latitude_ and longitude_ are shared by the distance text and the directions URL, and onResume
 * and onPause start and stop location updates.
 */
package jp.co.prineza.myschedule.model;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 施設マップ画面
 */
public class ShisetuBookmarkActivity extends AppVerCheckBaseActivity implements OnMapReadyCallback {

	/** マップの縮尺 */
	protected static final int MAP_INITIAL_ZOOM = 15;

	/** ImageLoader */
	private ImageLoader imageLoader_;

	/** マーカーIDとIDの関連マップ */
	private Map<String, Integer> markerMap_ = new HashMap<String, Integer>();

	/** 施設情報Bean */
	private ShisetuInfoBean bean_;

	/** 緯度 */
	private double latitude_ = 0;

	/** 経度 */
	private double longitude_ = 0;

	/** ポップアップ */
	private PopupList Popup_ = null;

	/** マイリストアイコン */
	private View MyListBtn_;

	/** コンテキスト */
	private Context Context_ = null;

	/** ID */
	private int id_;
	/** Google Map */
	private GoogleMap mapView_;

	/** 初回のみ位置情報の権限を要求するためのフラグ */
	private boolean IsFromOnCreate_ = true;

	/**
	 * Registered in onCreate. initActivity launches it only while IsFromOnCreate_ is still true,
	 * and its result enables the my-location layer and starts updates only when both fine and
	 * coarse location are granted.
	 */
	private ActivityResultLauncher<String[]> mLocationPermissionLauncher;
	private FusedLocationProviderClient FusedLocationClient_;
	private LocationCallback LocationCallback_;
	private LocationRequest LocationRequest_;
	/**
	 * True while LocationCallback_ is registered with the fused client. Because it is checked,
	 * repeated calls from onResume, setOverlays and the permission result register the callback at
	 * most once, and onPause removes it only when it is registered.
	 */
	private boolean RequestingLocationUpdates_;

	/**
	 * オーバーレイを設定する。
	 *
	 * @param id 施設ID
	 */
	@SuppressWarnings("deprecation")
	protected void setOverlays(int id) {

		// Reads a single row by primary key. The cursor is closed in the finally block, and the
		// database is closed further down, once the row has been read.
		SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
		Cursor csr = null;

		int pk = 0;
		String shisetuName = "";
		int geodetic = 0;
		String address = null;
		String tel = null;
		String imageUrl = null;
		try {
			// The column order in this SELECT must match the indexes 0 to 7 used by the getters
			// below.
			csr = db.rawQuery("SELECT pk_trn_sisetu, sisetu_name, latitude, longitude, geodetic, address, tel, image_url FROM trn_sisetu WHERE pk_trn_sisetu=?", new String[]{Integer.toString(id)});
			csr.moveToNext();
			pk = csr.getInt(0);
			shisetuName = Common.toPlainText(csr.getString(1));
			latitude_ = csr.getDouble(2);
			longitude_ = csr.getDouble(3);
			geodetic = csr.getInt(4);
			address = csr.getString(5);
			tel = csr.getString(6);
			imageUrl = csr.getString(7);

		} finally {
			if (csr != null) {
				csr.close();
			}
		}

		/*
		 * 施設Bean情報を作成する準備
		 * 設定データが緯度経度のため準備
		 */
		latitude_ = MapUtils.convertToWorldDatumLatitude(latitude_, longitude_, geodetic);
		// From here on latitude_ and longitude_ hold the values converted according to the row's
		// geodetic code. The marker, the camera, the distance text and the directions bean all use
		// these values.
		longitude_ = MapUtils.convertToWorldDatumLongitude(latitude_, longitude_, geodetic);

		((TextView)findViewById(R.id.title)).setText(shisetuName);

		db.close();

		// Coordinates are stored as strings from Double.toString, so 35.5 becomes "35.5", and
		// startMaps puts them into the directions URL unchanged.
		bean_ = new ShisetuInfoBean(shisetuName, Double.toString(latitude_), Double.toString(longitude_));
		MarkerOptions option = new MarkerOptions();
		option.position(new LatLng(latitude_, longitude_));
		Marker marker = mapView_.addMarker(option);
		// Links the marker's id string to the facility primary key read from the row.
		markerMap_.put(marker.getId(), pk);

		// マーカーの中心をマップ座標の中心に移動。
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude_, longitude_), MAP_INITIAL_ZOOM);
		// Centres the facility at MAP_INITIAL_ZOOM, which is 15.
		mapView_.moveCamera(update);

		// Fills the distance text straight away from the last known location. The location updates
		// started at the end of this method later overwrite it.
		editDistance();

		// 住所
		if (address == null || "".equals(address.trim())) {
			((TextView)findViewById(R.id.textAddress)).setVisibility(android.view.View.GONE);
		} else {
			((TextView)findViewById(R.id.textAddress)).setVisibility(android.view.View.VISIBLE);
			((TextView)findViewById(R.id.textAddress)).setText(address);
		}
		
		// 電話
		TextView telView = (TextView)findViewById(R.id.textTel);
		// A null or whitespace-only number hides the view. Tablets get plain text, and other
		// devices get a tappable, underlined number with the extra phone info line.
		if (tel == null || "".equals(tel.trim())) {
			telView.setVisibility(android.view.View.GONE);
		} else {
			telView.setVisibility(android.view.View.VISIBLE);
			if (Common.isTablet(this)) {
				telView.setTextColor(ContextCompat.getColor(this, R.color.dayNightTextColor));
				telView.setText(tel);
			} else {
				telView.setTextColor(ContextCompat.getColor(this, R.color.containerIconBlue));
				
				// SPANNABLE keeps the underline span built by Common.getTelWithUnderLine on the
				// number returned by Common.getTelNo.
				telView.setText(Common.getTelWithUnderLine(Common.getTelNo(tel)), TextView.BufferType.SPANNABLE);

				telView.setBackgroundResource(ResourceUtils.getSectableItemBackgroundResource(this));
				
				// 電話
				View telClickLayout = findViewById(R.id.telClickLayout);
				if (telClickLayout != null) {
					// The click is taken on the surrounding layout, which looks up textTel inside
					// the clicked view and dials the text it currently shows. If textTel is not
					// found there, the click does nothing.
					telClickLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// 電話
							TextView telView = (TextView) v.findViewById(R.id.textTel);
							if (telView != null) {
								Common.doTel(ShisetuBookmarkActivity.this, telView.getText().toString());
							}
						}
					});
				}
				
				// 電話情報
				((TextView)findViewById(R.id.textTelInfo)).setText(Common.getTelInfo(tel));
			}
		}


		// 画像
		ImageView image = (ImageView)findViewById(R.id.image);
		// The remote image loads only when a URL is present and the device is connected. Otherwise
		// a bundled placeholder file under MyResources.getImgPath is decoded and shown.
		if (imageUrl != null && !"".equals(imageUrl) && Common.isConnected(this)) {
			image.setVisibility(View.VISIBLE);
			imageLoader_.DisplayImage(imageUrl, image);
		} else {
			Bitmap noimage = BitmapFactory.decodeFile((new File(MyResources.getImgPath(this), "noimage_facilities_nearby.png")).getPath());
			image.setImageBitmap(noimage);
		}

		// Runs after the coordinates are set, so every location callback measures the distance
		// against this facility.
		startLocationUpdates();
	}

	/**
	 * Registers LocationCallback_ for LocationRequest_. It returns early if updates are already
	 * running, permission is missing or there is no client. The flag is set only after the call
	 * returns without a SecurityException, so a failed attempt is retried on the next onResume.
	 */
	private void startLocationUpdates() {
		if (RequestingLocationUpdates_ || !PermissionUtils.checkLocation(this) || FusedLocationClient_ == null) {
			return;
		}

		try {
			FusedLocationClient_.requestLocationUpdates(LocationRequest_,LocationCallback_,null);
			RequestingLocationUpdates_ = true;
		} catch (SecurityException ignored) {
		}
	}

	private void stopLocationUpdates() {
		// Mirrors startLocationUpdates. When permission has been revoked meanwhile, the callback
		// is not removed here and the flag stays true.
		if (!RequestingLocationUpdates_ || !PermissionUtils.checkLocation(this) || FusedLocationClient_ == null) {
			return;
		}
		FusedLocationClient_.removeLocationUpdates(LocationCallback_);
		RequestingLocationUpdates_ = false;
	}

	/**
	 * 距離を編集する。
	 */
	private void editDistance() {

		// Shows the "unknown" text straight away when permission is missing, getLastLocation
		// throws SecurityException or the task is null. Otherwise the text is filled
		// asynchronously when the task succeeds.
		FusedLocationProviderClient client = null;
		if (PermissionUtils.checkLocation(this)) {
			client = FusedLocationClient_;
		}

		Task<Location> task = null;
		if (client != null) {
			try {
				task = client.getLastLocation();
			} catch (SecurityException e) {
				setDistanceToView(null);
				return;
			}
		} else {
			setDistanceToView(null);
			return;
		}

		if (task == null) {
			setDistanceToView(null);
			return;
		}

		// The activity-scoped overload drops the listener when the activity stops. A successful
		// task with no last fix delivers null, which shows "unknown".
		task.addOnSuccessListener(this, new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				setDistanceToView(location);
			}
		});
	}

	private void setDistanceToView(Location currentLocation) {
		String distanceStr = null;
		if (currentLocation != null) {
			LatLng destination = new LatLng(latitude_, longitude_);
			// The distance is truncated to an int and given an "m" suffix, so 1234.9 becomes
			// "1234m". The whole string is prefixed with the distance-from-current-location label.
			distanceStr = String.format("%dm"
				, (int)Common.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), destination.latitude, destination.longitude));
		} else {
			distanceStr = getString(ResourceConverter.convertId(R.string.ja_unknown));
		}
		String str = getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + distanceStr;
		((TextView)findViewById(R.id.textDistance)).setText(str);
	}

	/**
	 * Intentのデータをもとに初期化処理を行う。地図の準備完了時に呼びだされる。
	 */
	private void initActivity() {

		// With permission already held, the my-location layer is switched on. Otherwise the
		// permission prompt is shown only on the first map-ready call, because IsFromOnCreate_ is
		// cleared below and later onStart cycles that reach here again do not prompt.
		if (PermissionUtils.checkLocation(this)) {
			try {
				mapView_.setMyLocationEnabled(true);
			} catch (SecurityException ignored) {
			}
		} else if (IsFromOnCreate_ && mLocationPermissionLauncher != null) {
			PermissionUtils.launchLocation(mLocationPermissionLauncher);
		}
		IsFromOnCreate_ = false;

		// Requires Intent extras to exist, because getExtras() returns null without them and this
		// line then throws. A missing "id" key gives 0.
		id_ = getIntent().getExtras().getInt("id");

		ShuhenMapActivity.setMapStyle(this, mapView_);
		mapView_.setIndoorEnabled(false);
		UiSettings setting = mapView_.getUiSettings();
		setting.setMyLocationButtonEnabled(false);
		setting.setRotateGesturesEnabled(false);
		setting.setZoomControlsEnabled(false);
		setting.setMapToolbarEnabled(false);
		MapsInitializer.initialize(this);

		// Must run after mapView_ is assigned, which is why initActivity is only called from
		// onMapReady.
		setOverlays(id_);

		// 地図画面
		if (!Common.isConnected(this)) {
			// ネットワークに接続していない状態
			UiUtils.showAlertDialog(this, AlertDialogFragment.MESSAGE_MAP_NO_CONNECTION);
		}

		MyListBtn_ = findViewById(R.id.mylistbutton);

		// マイリストアイコンのイメージテキスト化
		boolean isBookmarked;
		// Reads the bookmark state once to pick the ON or OFF icon. Each click on the button reads
		// it again, so the popup reflects changes made since.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			isBookmarked = BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, id_, db);
		} finally {
			if (db != null) {
				helper.close();
			}
		}

		MyResources.setMyListViewImageText(this, MyListBtn_, isBookmarked ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);

		MyListBtn_.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Context context = v.getContext();
						MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
						SQLiteDatabase db = null;

						try {
							db = helper.getReadableDatabase();

							// マイリストの登録／削除判定
							boolean mylistFlg = false;
							// The same kind the popup listener passes to updateBookmark and
							// isBookmarked.
							int list = BookmarkOther.TYPE_SHISETU;
							mylistFlg = BookmarkOther.isBookmarked(list, id_, db);

							// 外部メニューがあるか判定
							boolean externalMenuisExists = false;
							// getShisetuUrl returns "" when the row is absent, and a NULL column
							// can give null, so both cases mean there is no external menu entry.
							String url = getShisetuUrl(id_, db);
							if (url != null && !"".equals(url)) {
								externalMenuisExists = true;
							}
							// ポップアップリスト値の設定
				    		SparseIntArray mapList = new SparseIntArray();

							// マイリスト
							if (!mylistFlg) {
								// Keys 0, 5 and 6 match the cases in the popup listener's switch.
								// Key 0 carries 0 when the facility is not bookmarked and 1 when
								// it is, key 5 is added only when a URL exists, and key 6 is
								// always added. For example, a bookmarked facility with a URL
								// gives {0:1, 5:2, 6:2}.
								mapList.append(0, 0); //登録
							} else {
								mapList.append(0, 1); //削除
							}

				        	// 外部メニュー
				        	if (externalMenuisExists) {
				        		mapList.append(5, 2);
				        	}
				        	// 指定の場所
				        	mapList.append(6, 2);

				        	// ポップアップの作成
							helper.close();
							// A new popup is built on each click, replacing the previous Popup_.
							Popup_= new PopupList(context,MyListBtn_, mapList);

							Popup_.setClickListener(getPopupListListener());
							Popup_.show();
						}
						finally {
							if (db != null) {
								helper.close();
							}
						}
					}
				});

		ResourceUtils.setTitleBarColor(this,findViewById(R.id.footer));

		// Declared final so the touch listener can swap its icon.
		final ImageView gpsBtn = (ImageView)findViewById(R.id.gps);
		//Resource対応
		gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));

		gpsBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					//Resource対応
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
				} else {
					//Resource対応
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps_tap));
				}

				// Returning false leaves the event unconsumed, so the click listener still runs
				// showCurrentLocation after the pressed icon is shown.
				return false;
			}
		});
		gpsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// GPSが有効になっているか判定し現在位置を画面中心へスクロールを行う
				showCurrentLocation();
			}
		});
	}

	/**
	 * Missing permission shows the permission dialog. Otherwise the camera moves to the last known
	 * location at zoom 15 when GPS is allowed, the map and client exist and a fix is available.
	 * Each other outcome shows the location error dialog.
	 */
	private void showCurrentLocation() {
		if (!PermissionUtils.checkLocation(this)) {
			showPermissionErrorDialog();
			return;
		}
		if (Common.isAllowedGPS(getApplicationContext()) && mapView_ != null && FusedLocationClient_ != null) {
			Task<Location> task;
			try {
				task = FusedLocationClient_.getLastLocation();
			} catch (SecurityException e) {
				showLocationErrorDialog();
				return;
			}

			if (task != null) {
				task.addOnSuccessListener(this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						if (location != null) {
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
									new LatLng(location.getLatitude(), location.getLongitude()), MAP_INITIAL_ZOOM);
							mapView_.moveCamera(update);
						} else {
							showLocationErrorDialog();
						}
					}
				});
				// Returns once the listener is registered, so the dialog below is skipped and the
				// asynchronous result decides what is shown.
				return;
			}
		}
		// Reached when GPS is not allowed, the map or client is missing, or getLastLocation
		// returned no task.
		showLocationErrorDialog();
	}

	/**
	 * Uses an empty title and shares its message text with showLocationErrorDialog.
	 */
	private void showPermissionErrorDialog() {
		Common.showDialog(
				this,
				"",
				getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
	}

	private void showLocationErrorDialog() {
		Common.showDialog(
				this,
				getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)),
				getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail))
			);
	}

	/**
	 * ポップアップ選択時の処理
	 */
	private PopupListOnItemClickListener getPopupListListener() {
		// Each call opens its own helper on Context_, the application context. Case 0 updates the
		// bookmark, flags the bookmark list for refresh, then reads the state back. Case 5
		// re-reads the URL and opens it. Case 6 opens directions, and any other position leaves db
		// null so nothing is closed.
		return new PopupListOnItemClickListener() {
			public void onItemClick(int nPosition, int nItem)
			{
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
				SQLiteDatabase db = null;
				try
				{
					switch(nPosition)
					{
					case 0:
						// マイリスト
						db = helper.getWritableDatabase();
						BookmarkOther.updateBookmark(BookmarkOther.TYPE_SHISETU, id_, db);
						Common.setRefreshForBookmark(ShisetuBookmarkActivity.this);
						// The state is read back from the database after the update, so the toast
						// and the icon follow the stored state rather than an assumed one.
						boolean mylistFlg = BookmarkOther.isBookmarked(BookmarkOther.TYPE_SHISETU, id_, db);
						// 処理結果のメッセージ表示
						MyResources.showRegDelToast(ShisetuBookmarkActivity.this, mylistFlg);
						if(mylistFlg){
							MyResources.setMyListViewImageText(ShisetuBookmarkActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_ON);
						} else {
							MyResources.setMyListViewImageText(ShisetuBookmarkActivity.this, MyListBtn_, MyResources.MYLIST_BUTTON_OFF);
						}
						break;
					case 5:
						// 外部メニュー
						db = helper.getWritableDatabase();
						String url = getShisetuUrl(id_, db);
						startMyActivity(url);
						break;
					case 6:
						// 指定の場所
						startMaps(bean_);
						break;
					}
				}
				finally
				{
					if (db != null) {
						helper.close();
					}
				}
			}
		};
	}

	/**
	 * 指定の場所でのGoogle Mapの起動
	 *
	 * @param selbean 施設情報Bean
	 *
	 */
	private void startMaps(ShisetuInfoBean selbean) {
		// Uses the same gate as showCurrentLocation and also requires a non-null bean. For
		// example, a fix at 35.0,139.0 and a bean holding "35.6","139.7" give a URL with
		// saddr=35.0,139.0 and daddr=35.6,139.7.
		if (!PermissionUtils.checkLocation(this)) {
			showPermissionErrorDialog();
			return;
		}
		if (Common.isAllowedGPS(Context_) && mapView_ != null && FusedLocationClient_ != null && selbean != null) {
			Task<Location> task;
			try {
				task = FusedLocationClient_.getLastLocation();
			} catch (SecurityException e) {
				showLocationErrorDialog();
				return;
			}

			if (task != null) {
				task.addOnSuccessListener(this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						if (location != null) {
							String url = String.format("https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
								Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), selbean.getLatitude(), selbean.getLongitude());
							startMyActivity(url);
						} else {
							showLocationErrorDialog();
						}
					}
				});
				return;
			}
		}
		showLocationErrorDialog();
	}

	/**
	 * 
	 * 施設URL取得
	 * @param id 施設ID
	 * @param db SQLiteDatabase
	 * @return 施設URL(該当なしの場合は空文字)
	 * 
	 */
	private String getShisetuUrl(int id, SQLiteDatabase db) {
		// Returns "" when no row matches. For a matching row with a NULL url, getString returns
		// null, which is why callers check both.
		Cursor csr = null;
		try {
			csr = db.rawQuery("SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?", new String[]{Integer.toString(id)});
			if (csr.moveToNext()) {
				return csr.getString(0);
			}
			else {
				return "";
			}
		} finally {
			if (csr != null) {
				csr.close();
			}
		}
	}
	
	/**
	 * 暗黙的インテントでブラウザを起動する。
	 * 
	 * @param url 起動するURL
	 */
	private void startMyActivity(String url) {

		// 暗黙的インテントでブラウザを起動する
		Intent intent = new Intent();
		// Lets any app that handles ACTION_VIEW for the parsed URI open it.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Activity作成時に呼び出される
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls below.
		setContentView(R.layout.shisetu_bookmark_view);
		
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// The application context is kept for the popup listener's database helper and the GPS
		// check in startMaps.
		Context_ = getApplicationContext();

		imageLoader_ = new ImageLoader(this);

		ResourceUtils.setTitleBarColor(this,findViewById(R.id.header));

		// Headerのホームアイコンクリックイベントを設定する。
		ImageView home = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, home);

		// Registered here because registerForActivityResult has to be called before the activity
		// is started. A permission missing from the result counts as not granted, so granting
		// coarse location alone changes nothing.
		mLocationPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			result -> {
				Boolean fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION) != null ? result.get(Manifest.permission.ACCESS_FINE_LOCATION) : false;
				Boolean coarseLocationGranted = result.get(Manifest.permission.ACCESS_COARSE_LOCATION) != null ? result.get(Manifest.permission.ACCESS_COARSE_LOCATION) : false;
				if (fineLocationGranted && coarseLocationGranted) {
					if (mapView_ != null) {
						try {
							mapView_.setMyLocationEnabled(true);
						} catch (SecurityException ignored) {
						}
						startLocationUpdates();
					}
				}
			}
		);

		// The client, callback and request are created once. Each location result updates the
		// distance text, and a null result shows "unknown".
		FusedLocationClient_ = LocationServices.getFusedLocationProviderClient(this);
		LocationCallback_ = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					setDistanceToView(null);
				} else {
					setDistanceToView(locationResult.getLastLocation());
				}
			}
		};
		// Reuses the request settings built by ShuhenMapActivity.
		LocationRequest_ = ShuhenMapActivity.createLocationRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without Play services the details are hidden and the bookmark button is greyed out.
		// getMapAsync is then not called, so initActivity never runs and the button gets no click
		// listener.
		int error = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (error != ConnectionResult.SUCCESS) {
			findViewById(R.id.shisetuDetail).setVisibility(View.GONE);
			MyResources.setMyListViewImageText(this, findViewById(R.id.mylistbutton), MyResources.MYLIST_BUTTON_GRAYOUT);

			return;
		}

		findViewById(R.id.shisetuDetail).setVisibility(View.VISIBLE);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
		if (mapFragment != null) {
			// Runs on every onStart, so onMapReady and initActivity run again each time the
			// activity becomes visible.
			mapFragment.getMapAsync(this);
		}
	}

	public void onResume()
	{
		super.onResume();

		// Location updates run only while the activity is in the foreground, and the
		// RequestingLocationUpdates_ flag stops this call from duplicating the one made in
		// setOverlays.
		startLocationUpdates();
	}
	
	public void onPause()
	{
		super.onPause();

		stopLocationUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (imageLoader_ != null) {
			// Clears the image loader's cache each time the activity leaves the screen.
			imageLoader_.clearCache();
		}
	}

	/**
	* バックキーを押した際に画面を閉じる
	*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			// バックボタンを押した際に画面を終了させる。
			finish();
		}

		// Back is reported as handled. Other keys go to the default handling.
		return true;
	}

	/**
	 * 施設情報Beanのプライベートクラス
	 */
	private class ShisetuInfoBean {

		/** 施設名 */
		private String sisetuName = "";

		/** 緯度 */
		private String latitude = "";

		/** 経度 */
		private String longitude = "";

		/**
		 * Holds the name and the coordinate strings built in setOverlays. startMaps reads only the
		 * coordinates.
		 */
		public ShisetuInfoBean(String sisetuName, String latitude, String longitude) {
			this.sisetuName = sisetuName;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public String getSisetuName() {
			return sisetuName;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// mapView_ stays null until this point, and the null checks in the permission result,
		// showCurrentLocation and startMaps depend on that.
		mapView_ = googleMap;
		initActivity();
	}

}
