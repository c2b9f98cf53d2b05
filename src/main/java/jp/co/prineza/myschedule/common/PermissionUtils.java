package jp.co.prineza.myschedule.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

/**
 * 実行時パーミッション（カレンダー、カメラ、位置情報）の確認と要求.
 * The requests go through launchers that the callers registered with
 * ActivityResultContracts.RequestMultiplePermissions / RequestPermission.
 */
public class PermissionUtils {

	/** カレンダーのパーミッション */
	private static final String[] CALENDAR_PERMISSIONS = {
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR
	};

	/** 位置情報のパーミッション */
	private static final String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/** カメラのパーミッション */
	private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

	/**
	 * カレンダーの読み書きが許可されているか
	 * @param context
	 * @return true=許可済み
	 */
	public static boolean checkCalendar(Context context) {
		return isGranted(context, CALENDAR_PERMISSIONS);
	}

	/**
	 * カメラが許可されているか
	 * @param context
	 * @return true=許可済み
	 */
	public static boolean checkCamera(Context context) {
		return isGranted(context, new String[] {CAMERA_PERMISSION});
	}

	/**
	 * 位置情報（詳細・おおよそ）が許可されているか
	 * @param context
	 * @return true=許可済み
	 */
	public static boolean checkLocation(Context context) {
		return isGranted(context, LOCATION_PERMISSIONS);
	}

	/**
	 * カレンダーのパーミッションを要求する
	 * @param launcher RequestMultiplePermissions で登録したランチャー
	 */
	public static void launchCalendar(ActivityResultLauncher<String[]> launcher) {
		launcher.launch(CALENDAR_PERMISSIONS);
	}

	/**
	 * 位置情報のパーミッションを要求する
	 * @param launcher RequestMultiplePermissions で登録したランチャー
	 */
	public static void launchLocation(ActivityResultLauncher<String[]> launcher) {
		launcher.launch(LOCATION_PERMISSIONS);
	}

	/**
	 * カメラのパーミッションを要求する
	 * @param launcher RequestPermission で登録したランチャー
	 */
	public static void launchCamera(ActivityResultLauncher<String> launcher) {
		launcher.launch(CAMERA_PERMISSION);
	}

	/**
	 * すべてのパーミッションが許可されているか
	 */
	private static boolean isGranted(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
