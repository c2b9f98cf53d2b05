/*
 * Reads the stored font size from row 3 of the sys_settei table, adds a step to it, writes it
 * back, and redraws a pair of shrink and enlarge image buttons to match the new value. It then
 * saves the size through MyFontSize and tells the hosting Activity to re-apply its fonts through
 * FontCallbackInterface. The Activity and both buttons are held through weak references, so
 * setFontSize does nothing once any of them has been collected. Each enabled button's click
 * handler calls setFontSize again with -2 or +2, so after the first call the buttons drive all
 * further changes themselves.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.exception.ParamException;

/**
 * フォントサイズ
 * 
 * ・フォントサイズはアプリ内で共有するため一か所で管理する
 * ・フォントサイズの変更を行う画面でImageViewが必要なため、それを画面のActivityから渡す。
 * ・Activityがフォントサイズ実行インターフェースをimplementsしていれば実行
 */
public class FontUtil {
	
	public static final int FONT_SIZE_DEFAULT = 14;
	/**
	 * The enlarge button stays enabled only while the stored size is below this value; from 18, a
	 * +2 click gives 20, and 20 greys the button out.
	 */
	public static final int FONT_SIZE_MAX = 20;
	
	/**
	 * Weak references keep this helper from holding a finished screen and its views in memory; the
	 * getters below return null once they are cleared.
	 */
	private WeakReference<Activity> mActivityRef = null;
	private WeakReference<ImageView> mSmallBtnRef = null;
	private WeakReference<ImageView> mLargeBtnRef = null;
	
	public FontUtil(Activity activity, ImageView smallBtn, ImageView largeBtn) {
		// The Activity is later cast to FontCallbackInterface, so a non-implementing or null
		// Activity is rejected here with ParamException.
		if(activity == null || !(activity instanceof FontCallbackInterface)) {
			throw new ParamException();
		}
		
		mActivityRef = new WeakReference<Activity>(activity);
		mSmallBtnRef = new WeakReference<ImageView>(smallBtn);
		mLargeBtnRef = new WeakReference<ImageView>(largeBtn);
	}
	
	
	/**
	 * nFontBy is added to the stored size, so passing 0 only refreshes the buttons and re-notifies
	 * the Activity without changing the size.
	 */
	public void setFontSize(int nFontBy) {
		ImageView fontminBtn = getSmallBtn();
		ImageView fontmaxBtn = getLargeBtn();
		Activity activity = getActivity();
		
		if(activity != null && fontminBtn != null && fontmaxBtn != null) {
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
			SQLiteDatabase db = helper.getReadableDatabase();
			Integer fontsize = 0;
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3", new String[] {});
				c.moveToFirst();
				fontsize = c.getInt(0);
			} finally {
				if(c != null) {
					c.close();
					c = null;
				}
			}
			// No clamping happens here: stored 14 with nFontBy -2 gives 12, which is written back
			// as is; the limits come only from disabling the buttons below.
			fontsize = fontsize + nFontBy;
			ContentValues cv = new ContentValues();
			cv.put("font_size", fontsize);
			db.update("sys_settei", cv, "pk_sys_settei=3",null);
			
			// Shrinking is allowed only above 12, so at 14 a -2 click yields 12 and the button is
			// greyed and disabled.
			if (fontsize > 12) {
				fontminBtn.setEnabled(true);
				fontminBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
				// Shows the tapped image on ACTION_DOWN and the normal image for any other action;
				// returning false leaves the event unconsumed, so the click listener still fires.
				fontminBtn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_DOWN) {
							((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
						} else {
							((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
						}
						return false;
					}
				});
				fontminBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
						// Re-enters setFontSize, which rereads the database and rebuilds both
						// buttons' state for the new size.
						setFontSize(-2);
					}
				});
			} else{
				fontminBtn.setEnabled(false);
				fontminBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
			}
			
			if (fontsize < FONT_SIZE_MAX) {
				fontmaxBtn.setEnabled(true);
				fontmaxBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
				fontmaxBtn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_DOWN) {
							((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
						} else {
							((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
						}
						return false;
					}
				});
				fontmaxBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
						setFontSize(2);
					}
				});
			} else {
				fontmaxBtn.setEnabled(false);
				fontmaxBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
			}
			// The database is closed only after the update and both button refreshes have
			// finished.
			db.close();
			
			// save font size
			MyFontSize.saveFontSize(activity, fontsize);
			
			// フォントサイズを実装しているActivityに通知する
			((FontCallbackInterface)activity).doToModifyFont();
		}
	}
	
	private Activity getActivity() {
		Activity activity = null;
		if(mActivityRef != null) {
			activity = mActivityRef.get();
		}
		
		return activity;
	}
	
	private ImageView getSmallBtn() {
		ImageView v = null;
		if(mSmallBtnRef != null) {
			v = mSmallBtnRef.get();
		}
		
		return v;
	}
	
	private ImageView getLargeBtn() {
		ImageView v = null;
		if(mLargeBtnRef != null) {
			v = mLargeBtnRef.get();
		}
		
		return v;
	}

}
