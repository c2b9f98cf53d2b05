/*
 * Hosts SearchFragment alone in one screen. It picks the fragment's mode from two boolean extras,
 * where the speakers extra wins over the program extra and MODE_ALL is the default. It also
 * registers itself in Common.searchActivity_ so loadSpinnerData can be called from outside, and
 * clears that field on destroy only if the field still points to it. The back key first tries to
 * close the fragment's search history and goes back only when nothing was closed.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.fragment.SearchFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 検索画面Activityクラス<br>
 * 検索タブと同じキーワード検索（SearchFragment）を単独の画面で表示する。
 * トップページの app-speakers（人物検索）、app-program（プログラム検索）と、
 * マイリストの検索アイコンから起動される。
 */
public class SearchActivity extends AppVerCheckBaseActivity {

	/** キーID：人物（座長・演者）検索 */
	public static final String INTENT_IS_SPEAKERS = "isSpeakers";
	/** キーID：プログラム検索 */
	public static final String INTENT_IS_PROGRAM = "isProgram";

	/** 検索フラグメントタグ */
	private static final String SEARCH_FRAGMENT_TAG = "search_fragment";

	/** 検索モード（SearchFragment.MODE_*） */
	private int mMode = SearchFragment.MODE_ALL;

	/**
	 * 人物検索画面を起動するIntentを生成する
	 * @param context	{@link Context}
	 * @param isSpeakers	座長・演者の検索とする場合 true（false では全カテゴリの検索）
	 * @return インテント
	 */
	public static Intent createPersonIntent(Context context, boolean isSpeakers) {
		// This sets only the speakers extra; program mode needs the INTENT_IS_PROGRAM extra from
		// the caller.
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(INTENT_IS_SPEAKERS, isSpeakers);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);

		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		Intent intent = getIntent();
		if (intent != null) {
			// The speakers extra is checked first, so an intent with both extras true opens in
			// MODE_PERSON.
			if (intent.getBooleanExtra(INTENT_IS_SPEAKERS, false)) {
				mMode = SearchFragment.MODE_PERSON;
			} else if (intent.getBooleanExtra(INTENT_IS_PROGRAM, false)) {
				mMode = SearchFragment.MODE_PROGRAM;
			}
		}

		// setHeader runs after mMode is set, because the title depends on it.
		setHeader();

		// On recreation the fragment manager restores the fragment under its tag.
		if (savedInstanceState == null) {
			// The fragment is added only on a first creation, so exactly one SearchFragment sits
			// in the container under its tag.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragment_container, SearchFragment.newInstance(mMode), SEARCH_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}

		// MyResources が DB 更新後に loadSpinnerData を呼ぶ
		Common.searchActivity_ = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResourceUtils.setEventStatusBarColor(this);
	}

	@Override
	protected void onDestroy() {
		// Another search screen may have registered itself in the meantime.
		if (Common.searchActivity_ == this) {
			Common.searchActivity_ = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るキーはまず検索履歴を閉じる
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SearchFragment fragment = findFragment();
			// Returning true consumes the key when the fragment closed its history, so the
			// activity stays open.
			if (fragment != null && fragment.dismissHistoryLayout()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * イベントDB更新後のデータ再取得（MyResources から呼ばれる）<br>
	 * 表示中の検索結果の件数を更新後のDBから取り直す。
	 */
	public void loadSpinnerData() {
		SearchFragment fragment = findFragment();
		if (fragment != null) {
			fragment.reloadSearchResult();
		}
	}

	/**
	 * ヘッダー表示の初期化処理を行う。
	 */
	private void setHeader() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		// ホームアイコンのクリック
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));

		// MODE_PERSON gets the person-search title; the program and all-categories modes share the
		// general search title.
		int resourcesId = ResourceConverter.convertId(
				(mMode == SearchFragment.MODE_PERSON) ? R.string.ja_searchTitlePerson : R.string.ja_search);
		TextView title = (TextView) findViewById(R.id.headertitle);
		title.setText(resourcesId);

		// 右アイコン非表示
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	private SearchFragment findFragment() {
		// This returns null until the fragment has been added under its tag, so both callers check
		// for null.
		return (SearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
	}
}
