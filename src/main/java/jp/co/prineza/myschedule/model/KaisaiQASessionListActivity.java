/*
 * Hosts a single KaisaiSessionFragment showing sessions for a day chosen from today's date and the
 * current time. The fragment is found by its tag, and every confirm-dialog and password callback
 * the activity receives is forwarded to it. The header hides its right icon and shows the Q&A
 * title in the language read from preferences.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.KaisaiSessionFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class KaisaiQASessionListActivity extends AppVerCheckBaseActivity implements
		ConfirmDialogFragment.ConfirmDialogListener,
		OnCheckPasswordListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView( R.layout.kaisai_session_list_view );
		// The language is applied from preferences before setHeader sets the title text.
		ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());
		this.setHeader();
		
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so no duplicate is added.
		if(savedInstanceState == null){
			this.showFragment();
		}
	}
	
	private void setHeader(){
		ResourceUtils.setTitleBarColor(this, this.findViewById(R.id.header));
		
		//左アイコン
		ImageView imageLeft = this.findViewById(R.id.headerlefticon);
		if(imageLeft != null){
			MyResources.setHomeIconClick(this, imageLeft);
		}
		//タイトル
		TextView title = this.findViewById(R.id.headertitle);
		if(title != null){
			int titleId = ResourceConverter.convertId(R.string.ja_qandATweet);
			title.setText(titleId);
		}
		
		//右アイコン
		View rightIcon = this.findViewById(R.id.headerrighticon);
		if(rightIcon != null){
			rightIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/** フラグメント表示 */
	private void showFragment() {

		Context appCtx = this.getApplicationContext();
		String today = CalendarUtils.getNowDate("yyyyMMdd");
		
		// 今日の日付
		int nitteiId = MstNittei.getPkMstNittei(appCtx, today);
		// -1 means today is not a listed day. In that case the date comparison picks the fixed id
		// 51 when negative and 52 when positive; a result of 0 leaves -1.
		if (nitteiId == -1) {
			// 開催日以外の場合は開催日との前後関係で日程を決める
			int compareSoet = MstNittei.compareKaisaibiSort(appCtx, today);
			if (compareSoet < 0) {
				nitteiId = 51;
			} else if (compareSoet > 0) {
				nitteiId = 52;
			}
		}

		// フラグメントが発行済みか調べる
		KaisaiSessionFragment fragment = (KaisaiSessionFragment) this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		// Adds the fragment under the same tag that all the callbacks use to find it.
		if (fragment == null) {
			// フラグメント発行
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			String now = CalendarUtils.getNowDate("H:mm");	// 現在時刻を設定
			// If the current time cannot be formatted, no fragment is added.
			if(now != null){
				ft.add(R.id.fragment_container, KaisaiSessionFragment.newInstance(nitteiId, now, true), "KaisaiSessionFragment");
				ft.commit();
			}
		}
	}
	
	/**
	 * Each callback looks the fragment up by tag and does nothing if it is not attached.
	 */
	@Override
	public void onConfirmDialogPositiveClick(int dialogId) {
		// KaisaiSessionFragmentのメソッドを呼ぶ
		final KaisaiSessionFragment fragment = (KaisaiSessionFragment)this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		if (fragment != null) {
			fragment.onConfirmDialogPositive(dialogId);
		}
	}

	@Override
	public void onConfirmDialogNegativeClick(int dialogId) {
		// KaisaiSessionFragmentのメソッドを呼ぶ
		final KaisaiSessionFragment fragment = (KaisaiSessionFragment)this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		if (fragment != null) {
			fragment.onConfirmDialogNegative(dialogId);
		}
	}

	/**
	 * Only the position is forwarded; the dialog argument is not passed on.
	 */
	@Override
	public void onPasswordPassed(DialogFragment dialog, int position) {
		final KaisaiSessionFragment fragment = (KaisaiSessionFragment)this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		if (fragment != null) {
			fragment.onPasswordPassed(position);
		}
	}

	@Override
	public void onPasswordInvalid(DialogFragment dialog, int position) {
		final KaisaiSessionFragment fragment = (KaisaiSessionFragment)this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		if (fragment != null) {
			fragment.onPasswordInvalid(position);
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog, int position) {
		final KaisaiSessionFragment fragment = (KaisaiSessionFragment)this.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		if (fragment != null) {
			fragment.onNegativeClick(position);
		}
	}
}
