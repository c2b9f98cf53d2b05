/*
 * Holds stateless static helpers for views and screens: visibility checks, status bar tinting,
 * background touch feedback, toasts and snackbars, toggle button pairs, list dividers, hiding the
 * keyboard, and the event status icon. The status bar helpers chain together:
 * setStatusBarBackgroundByColor blends the colour with the mask through createStatusBarColor, then
 * applies the result through setStatusBarBackground. The resource-id toast helpers resolve text
 * and hand it to MyCompatUtils, while the CharSequence overload builds a custom toast view
 * directly. The only state kept is the original background colour held inside each touch listener
 * made by setBackgroundTouchColor.
 */
package jp.co.prineza.myschedule.view.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyDividerItemDecoration;

public class ViewUtils {

	/**
	 * ViewのVisibilityの返す.
	 *
	 * @param view Viewクラス
	 * @return boolean ture:表示、false:非表示
	 */
	public static boolean isVisible(View view) {
		// A null view counts as not visible, and INVISIBLE and GONE both give false.
		if (null != view && view.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * ステータスバーの色を変える(Android5以上のみ有効).
	 *
	 * @param activity アクティビティ
	 * @param color 色
	 */
	public static void setStatusBarBackgroundByColor(Activity activity, int color) {
		if (null != activity) {
			// The null check here means this path never reaches the -1 fallback in
			// createStatusBarColor.
			setStatusBarBackground(activity, createStatusBarColor(activity, color));
		}
	}
	
	/**
	 * ステータスバーを任意の色に変更する（Android5以上のみ有効）.
	 *
	 * @param activity アクティビティ
	 * @param color 色
	 */
	public static void setStatusBarBackground(Activity activity, int color) {
		// Below API 21 this does nothing, because Window.setStatusBarColor first exists at
		// Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (null != activity) {
				// ステータスバーの背景をアプリ側で描画する
				Window window = activity.getWindow();
				// The window has to draw system bar backgrounds itself for setStatusBarColor to
				// take effect.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// ステータスバー部分の背景色の変更
				window.setStatusBarColor(color);
			}
		}
	}

    /**
     * ステータスバーの背景色を作成　マスク色を重ねた後の配色を返す
	 *
	 * @param context コンテキスト
	 * @param color 色
	 * @return int 色
     */
	public static int createStatusBarColor(Context context, int color) {
		if (null != context) {
			// ステータスバーのマスク色と指定の色を混ぜた色を返す
			return ResourceUtils.mergeTwoColors(ContextCompat.getColor(context, R.color.containerStatusBarMask), color);
		} else {
			// As an ARGB int, -1 is 0xFFFFFFFF, so a caller that applies it gets opaque white.
			return -1;
		}
	}
	
	/**
	 * タッチ時の背景色の色変更 リソースにより指定
	 *
	 * @param view View
	 * @param changeColorId 変更する色のリソースID
	 */
	public static void setBackgroundTouchResourceColor(View view, int changeColorId) {
		// view must be non-null here, because its context is read before the null check in
		// setBackgroundTouchColor.
		setBackgroundTouchColor(view, ContextCompat.getColor(view.getContext(), changeColorId));
	}
	
	/**
	 * タッチ時の背景色の色変更 RGB値により指定
	 *
	 * @param view View
	 * @param changeColor 変更する色のRGB
	 */
	public static void setBackgroundTouchColor(View view, final int changeColor) {
		if (null != view) {
			// Each call installs a new listener that replaces any earlier one on the view;
			// mBackColor belongs to that listener and keeps the colour seen at the last
			// ACTION_DOWN so it can be restored on release.
			View.OnTouchListener listener = new View.OnTouchListener() {
				// 初期の色
				int mBackColor = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every branch returns false, so click and long-press handling on the view
					// still receives these events.
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						// タッチ時
						int blank = ContextCompat.getColor(v.getContext(), android.R.color.transparent);
						// タッチで変更した場合に初期に戻すために初期色を取得。
						Drawable background = v.getBackground();
						if (null != background) {
							// 背景色を変更するケースは普通に色を取得して乗算
							if (background instanceof ColorDrawable) {
								mBackColor = ((ColorDrawable)background).getColor();
								// A transparent background is replaced by changeColor as it is;
								// any other solid colour is blended with it through
								// ResourceUtils.mergeTwoColors.
								if (mBackColor == blank) {
									v.setBackgroundColor(changeColor);
								} else {
									v.setBackgroundColor(ResourceUtils.mergeTwoColors(changeColor, mBackColor));
								}
							} else {
						  		// 背景色がImageの場合はColorFilterにより色を変更
								MyCompatUtils.setColorFilter(background, changeColor);
							}
						} else {
							// 背景色なしの場合
							v.setBackgroundColor(changeColor);
							// 変更前の色はなしに設定
							mBackColor = blank;
						}
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						// タッチ終了時
						Drawable background = v.getBackground();
						if (null != background) {
							if (background instanceof ColorDrawable) {
								// Restores the colour saved at ACTION_DOWN; for a view that had no
								// background, the ColorDrawable set on touch is reset to
								// transparent rather than removed.
								v.setBackgroundColor(mBackColor);
							} else {
						  		// 背景色がImageの場合はColorFilterをクリアして色の変更を戻す
								background.clearColorFilter();
							}
						}
					}
					//タッチ時に親クラスへも通知が必要なのでtrueにしない
					return false;
				}
			};
			view.setOnTouchListener(listener);
		}
	}

	/**
	 * 登録削除用のトーストを表示.
	 *
	 * @param activity アクティビティ
	 * @param isRegister true:登録、false:削除
	 */
	public static void showRegDelCustomToast(Activity activity, final boolean isRegister) {
		// isRegister picks the registered or deleted string id, which goes through
		// ResourceConverter.convertId and is then shown for the short duration.
		showCustomToast(activity, ResourceConverter.convertId(isRegister ? R.string.ja_toastRegistered : R.string.ja_toastDeleted), Toast.LENGTH_SHORT);
	}

    /**
	 * Toastまたはスナックバーを表示する.
	 *
	 * @param activity アクティビティ
	 * @param resourceId リソースID
	 * @param duration 表示時間
	 */
    public static void showCustomToast(Activity activity, int resourceId, int duration) {
		// activity must be non-null; its getText resolves the id before the text goes to
		// MyCompatUtils.showToastOrSnackbar.
		MyCompatUtils.showToastOrSnackbar(activity, activity.getText(resourceId), duration);
    }

    /**
	 * カスタムToastを表示する.
	 *
	 * @param activity アクティビティ
	 * @param text テキスト
	 * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */
    public static void showCustomToast(Activity activity, CharSequence text, int duration) {
		Toast toast;

		LayoutInflater inflater = LayoutInflater.from(activity);
		// With a non-null container, the two-argument inflate attaches the new view to it and
		// returns the container; with null it returns the inflated view itself. Either way, the
		// text view is then looked up beneath whatever was returned.
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container));

		TextView tvText = layout.findViewById(R.id.text);
		tvText.setText(text);

		toast = new Toast(activity.getApplicationContext());
		toast.setDuration(duration);
		// The 64 dp offset from the bottom is converted to pixels for this display; at density 2.0
		// it becomes 128 px.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, activity.getResources().getDisplayMetrics()));
		toast.setView(layout);

		toast.show(); // Toast を表示
	}

	/**
	 * スナックバー表示.
	 *
	 * @param activity アクティビティ
	 * @param text テキスト
	 * @param duration 表示時間
	 * @param callback コールバック(null可)
	 * @return 表示できた場合true
	 */
	public static boolean showSnackbar(Activity activity, CharSequence text, int duration, Snackbar.Callback callback) {
		// This works only in layouts that contain the cordinatorLayout id; otherwise nothing is
		// shown and false is returned.
		View view = activity.findViewById(R.id.cordinatorLayout);
		if (view != null) {
			Snackbar snackbar = Snackbar.make(view, text, duration)
					.setBackgroundTint(ContextCompat.getColor(activity, R.color.dayNight555555andEEEEEE))
					.setTextColor(ContextCompat.getColor(activity, R.color.dayNightWhiteandBlack));
			if (callback != null) {
				snackbar.addCallback(callback);
			}
			snackbar.show();
			return true;
		}
		return false;
	}

	/**
	 * スナックバー表示.
	 *
	 * @param activity アクティビティ
	 * @param view 表示の起点となるView
	 * @param text テキスト
	 * @param duration 表示時間
	 * @param callback コールバック(null可)
	 * @return 常にtrue
	 */
	public static boolean showSnackbar(Activity activity, View view, CharSequence text, int duration, Snackbar.Callback callback) {
		// Unlike the other overload there is no lookup here, so view must be non-null and the
		// result is always true.
		Snackbar snackbar =  Snackbar.make(view, text, duration)
				.setBackgroundTint(ContextCompat.getColor(activity, R.color.dayNight555555andEEEEEE))
				.setTextColor(ContextCompat.getColor(activity, R.color.dayNightWhiteandBlack));
		if (callback != null) {
			snackbar.addCallback(callback);
		}
		snackbar.show();
		return true;
	}

	/**
	 * ２つのボタンを選択・非選択を切り替える.
	 *
	 * @param context コンテキスト
	 * @param btn1 ボタン
	 * @param btn2 ボタン
	 * @param isSelectbtn1 true:btnl1を選択状態に、false:btn2を選択状態に
	 */
	public static void switchToggleBtnSelect(Context context, Button btn1, Button btn2, boolean isSelectbtn1) {
		if (null != context && null != btn1 && null != btn2) {
			// The selected button becomes non-clickable and the other becomes clickable; e.g. with
			// isSelectbtn1 true, btn1 is selected and unclickable while btn2 is unselected and
			// clickable.
			MyResources.toggleTabButtonAttribute(context, btn1, isSelectbtn1);
			btn1.setClickable(!isSelectbtn1);
			MyResources.toggleTabButtonAttribute(context, btn2, !isSelectbtn1);
			btn2.setClickable(isSelectbtn1);
		}
	}

	/**
	 * 通常のDividerItemDecoration作成
	 * @param context コンテキスト
	 * @param llm LinearLayoutManager
	 * @param isNormal MyDividerItemDecorationに渡すフラグ
	 * @return DividerItemDecoration
	 */
	public static DividerItemDecoration createListDivider(Context context, LinearLayoutManager llm, boolean isNormal) {
		// Uses the shape_list_divider_1px drawable as the divider.
		return createListDivider(context, llm, isNormal, ContextCompat.getDrawable(context, R.drawable.shape_list_divider_1px));
	}
	/**
	 * DividerItemDecoration作成
	 * @param context コンテキスト
	 * @param llm LinearLayoutManager
	 * @param isNormal MyDividerItemDecorationに渡すフラグ
	 * @param day Dividerとして使うDrawable
	 * @return DividerItemDecoration
	 */
	public static DividerItemDecoration createListDivider(Context context, LinearLayoutManager llm, boolean isNormal, Drawable day) {
	 // Divider orientation follows the layout manager, so the same helper serves vertical and
	 // horizontal lists.
	 return new MyDividerItemDecoration(context, llm.getOrientation(), isNormal, day);
	}

	/**
	 * ソフトキーボードを閉じる.
	 *
	 * @param view 起点viewクラス
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the view, so a view that is not attached to a window has no
		// token to pass.
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 開催状況のアイコンを設定する(表示対象外またはアイコンなしの場合は非表示).
	 */
	public static void setKaisaiStatusIcon(ImageView ivStatus, KaisaiStatus status, KaisaiDateDto dto, boolean isHalfDisplay) {
		// The status type is computed from the schedule's id, its internal date, and its start and
		// end times, with isHalfDisplay passed through.
		int type = KaisaiStatus.getKaisaiStatus(dto.getPkMstNittei(), dto.getKaisaibiNaibu(), dto.getStartTime(), dto.getEndTime(), isHalfDisplay);
		boolean isSuccess = false;
		if (KaisaiStatus.isShowIcon(type)) {
			Bitmap icon = status.getIcon(ivStatus.getContext(), type);
			if (null != icon) {
				ivStatus.setImageBitmap(icon);
				isSuccess = true;
			}
		}
		// The icon stays visible only when the type calls for an icon and a bitmap was found;
		// otherwise GONE also frees its space in the layout.
		if (isSuccess) {
			ivStatus.setVisibility(View.VISIBLE);
		} else {
			ivStatus.setVisibility(View.GONE);
		}
	}
}
