/*
 * Hosts the device-sync settings screen: onCreate builds the header and adds one
 * SettingSyncFragment under a fixed tag. Every later callback, from the confirm dialog or from the
 * resource update, looks the fragment up by that tag and forwards the call to it. The activity
 * keeps no state of its own besides the tag. If no fragment is found under it, the callback is
 * dropped.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingSyncFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 他端末データ同期設定画面Activityクラス
 */
public class SettingSyncActivity
		extends AppVerCheckBaseActivity
		implements ConfirmDialogFragment.ConfirmDialogListener, MyResourceUpdateInterface
 {

	/** 同期設定ダイアログタグ **/
	private final String SETTING_CALENDAR_TAG = "setting_calendar_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);

		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		setHeader();

		SettingSyncFragment fragment = null;

		// The fragment is added only on a fresh start, because after recreation the
		// FragmentManager restores the one already tagged, and adding again would stack a second
		// instance in the same container.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragment = SettingSyncFragment.newInstance();
			fragmentTransaction.add(R.id.fragment_container, fragment, SETTING_CALENDAR_TAG);
			fragmentTransaction.commit();
		}

	}

	/**
	 * ヘッダー表示の初期化処理を行う。
	 */
	private void setHeader(){

		ImageView icon ;
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		icon = (ImageView)findViewById(R.id.headerlefticon);

		// ホームアイコンのクリック
		MyResources.setHomeIconClick(this, icon);

		// The title is set from the id returned by ResourceConverter.convertId, not from the ja_
		// id directly, and the language is set from preferences earlier in onCreate, before this
		// runs.
		int resourcesId = ResourceConverter.convertId(R.string.ja_deviceSyncSetting);

		TextView title = (TextView)findViewById(R.id.headertitle);
		title.setText(resourcesId);

		// 右アイコン非表示
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	/////////////////////////////////////////////////
	// 確認ダイアログ処理
	/////////////////////////////////////////////////

	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
		// 確認ダイアログ「はい」クリック時処理

		// 設定ダイアログフラグメント取得
		SettingSyncFragment fragment = findFragment();
		// A callback that arrives while no fragment is registered under the tag is silently
		// ignored; the same guard is repeated in the negative-click and endOfUpdate forwarders.
		if (fragment == null) {
			return;
		}

		// フラグメント処理
		fragment.onConfirmDialogPositiveClick(requestCode);
	}

	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
		// 確認ダイアログ「いいえ」クリック時処理

		// 設定ダイアログフラグメント取得
		SettingSyncFragment fragment = findFragment();
		if (fragment == null) {
			return;
		}

		// フラグメント処理
		fragment.onConfirmDialogNegativeClick(requestCode);
	}

	/////////////////////////////////////////////////
	// アップデート終了処理
	/////////////////////////////////////////////////

	@Override
	public void endOfUpdate(int errCode, Bundle hideProgressFlag) {
		// 設定ダイアログフラグメント取得
		SettingSyncFragment fragment = findFragment();
		// errCode and hideProgressFlag are handed to the fragment unchanged; the activity does not
		// interpret them.
		if (fragment == null) {
			return;
		}

		// フラグメント処理
		fragment.onEndOfUpdate(errCode, hideProgressFlag);
	}

	/////////////////////////////////////////////////
	// フラグメント
	/////////////////////////////////////////////////

	/**
	 * 設定ダイアログフラグメントを取得する。
	 * @return 設定ダイアログフラグメントインスタンス
	 */
	private SettingSyncFragment findFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// The lookup uses SETTING_CALENDAR_TAG, the same tag given in onCreate, and the cast below
		// expects only a SettingSyncFragment to be registered under it.
		Fragment fragment = fm.findFragmentByTag(SETTING_CALENDAR_TAG);

		if (fragment == null) {
			return null;
		}
		return (SettingSyncFragment) fragment;
	}
}
