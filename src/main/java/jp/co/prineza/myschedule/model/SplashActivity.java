/*
 * Shows the splash image, then after a delay opens LoginActivity or LoginMemberActivity, depending
 * on MySociety.isOnepas(), and finishes itself. From Android 12 on, a pre-draw listener holds back
 * drawing until the application's main handler sets mFinish after 3000 ms. Only then does it start
 * a second 3-second timer; older versions start that timer at once. onDestroy removes the pending
 * runnable so it cannot fire afterwards.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * スプラッシュ画面
 *
 */
public class SplashActivity extends FragmentActivity {

	/**スプラッシュを出すか（true:出す、false:出さない） */
	private final static boolean IS_SPLASH = true;
	/** メインハンドラ */
	Handler Handler_ = null;
	/** スプラッシュハンドラ */
	splashHandler Runnable_ = null;
	/**
	 * Read by the pre-draw listener, and set to true only by the delayed post in onCreate.
	 */
	boolean mFinish = false;

	/**
	 * 作成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スプラッシュ画面表示
		setContentView(R.layout.splash);
		ViewUtils.setStatusBarBackgroundByColor(this, ContextCompat.getColor(this, R.color.splashBack));
		// スプラッシュ画像
		ImageView splashImg = (ImageView)findViewById(R.id.splashImg);
		if(splashImg != null) {
			splashImg.setImageResource(R.drawable.splash_w720h1230);
		}

		// 画面遷移するタイマーをスタートする
		// Android 12以降
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			final View content = findViewById(android.R.id.content);
			content.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Check if the initial data is ready.
							if (mFinish) {
								// The content is ready; start drawing.
								content.getViewTreeObserver().removeOnPreDrawListener(this);
								// Returning false below skips each frame, so the content stays
								// undrawn until the listener is removed here and the timer starts.
								startSplashTimer();
								return true;
							} else {
								// The content is not ready; suspend.
								return false;
							}
						}
					});
			((MyScheduleApplication) getApplication()).mainHandler.postDelayed(() -> {
				mFinish = true;
			}, 3000);
		} else {
			startSplashTimer();
		}
	}

	/**
	 * 破棄
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runnable_ is null when the timer never started, e.g. when the activity is destroyed on
		// Android 12 before mFinish was set. Handler_ is used only after startSplashTimer has run.
		if(Runnable_ != null) {

			// スプラッシュ後の処理（画面遷移）処理タイマー停止
			Handler_.removeCallbacks(Runnable_);
		}

	}

	/**
	 * スプラッシュ画面後の処理（画面遷移）タイマー
	 */
	class splashHandler implements Runnable {

		/**
		 * 実行
		 */
		@Override
		public void run() {

			// 画面へ遷移
			startLogin();
		}
	}

	/**
	 * スプラッシュ画面後の処理（画面遷移）タイマー起動
	 */
	private void startSplashTimer() {

		// ハンドラインスタンス生成
		Handler_ = new Handler(Looper.getMainLooper());
		// Posted on the main looper, so startLogin runs on the UI thread.
		Runnable_ = new splashHandler();
		// 3秒後にタイマー
		Handler_.postDelayed(Runnable_, 3000);
	}

	/**
	 * ログイン画面へ遷移
	 */
	private void startLogin() {

		Intent intent;

		// isOnepas picks the login screen; finish below removes the splash from the back stack.
		if(!MySociety.isOnepas()){
			intent = new Intent(SplashActivity.this, LoginActivity.class);
		}
		else{
			intent = new Intent(SplashActivity.this, LoginMemberActivity.class);
		}

		// ログインへ遷移
		startActivity(intent);
		// スプラッシュ画面終了
		finish();
	}

}
