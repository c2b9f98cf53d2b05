/*
 * Shows the venue map in a WebView, and can first refresh exhibitor data in the background.
 * onCreate either starts the update, when the intent asks for it on first creation and the device
 * is online, or goes straight to showContents. The update runs on the application executor and
 * posts its result to the main handler, where the progress dialog is closed, the map is shown and
 * any negative result is reported. showContents wraps the map image in HTML with a pin-drawing
 * script, and TenjiCustomClient places the pin for the intent's "id" once the page loads. The
 * volatile mIsCancel flag, set by onDestroy, is read by the worker thread and by the posted
 * callback; a separate company-login flow begun by startNameCardCheck ends in startTenjiActivity.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 会場表示画面のアクティビティクラスです。
 */
public class TenjiHallActivity extends AppVerCheckBaseActivity
        implements OnCheckPasswordListener {

    /** 会場地図画像 */
    public static final String TENJI_IMAGE = "place_all_100_ja.png";
    /** インテントのキー 会場データをアップデートする場合trueを指定する */
    private static final String INTENT_UPDATE = "update";

    /** 名刺交換アクティビティ(認証)起動識別用ID */
    private static final int REQUEST_NAMECARD = 1;
    /** [会社名ログイン]ダイアログ表示管理 */
    private NameCardAuthManager mNameCardAuthManager;
    /** True:更新処理を行う */
    private boolean mIsUpdate;
    /** プログレスダイアログ */
    private MyScheProgressDialog mProgressDialog;
    /** True:処理がキャンセルされた */
    private volatile boolean mIsCancel;

    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity starts. It is handed to NameCardAuthManager in startNameCardCheck.
     */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tenji_hall);
        // 言語の設定を反映させる．
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // 前画面からのバンドル
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, or without this key, no update runs.
            mIsUpdate = bundle.getBoolean(INTENT_UPDATE, false);
        }

        // タイトルバーの背景色設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout01));

        // ヘッダ部分にテキストを表示
        ((TextView)findViewById(R.id.textTenjiHall)).setText(getString(ResourceConverter.convertId(R.string.ja_tenjiHall)));

        // ホームボタン
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.home));

        // リストを表示する．
        ImageView listBtn = (ImageView) findViewById(R.id.goList);
        // クリック可能にさせる
        listBtn.setClickable(true);
        // Returning false leaves the event unconsumed, so the click listener below still fires
        // after the image swap.
        listBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // アクションダウンイベントへの対応
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 画像をTAP時の画像に変更
                    listBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list_tap));
                } else {
                    // 画像を元の画像に変更
                    listBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
                }
                return false;
            }
        });

        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TenjiHallActivity.this, TenjiTileListActivity.class);
                startActivity(intent);
            }
        });

        // 名刺交換認証アクティビティ 戻り処理
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result -> {
            // Both the result code and the request id must match before the exhibitor screen
            // opens.
            if (result.getResultCode() == Activity.RESULT_OK
                    && result.getRequestCode() == REQUEST_NAMECARD) {
                // 認証成功のため、出展者処理を行う
                startTenjiActivity();
            }
        });

        // The update runs only on first creation. A recreated activity, such as after rotation,
        // just shows the map again without downloading.
        if (savedInstanceState == null) {
            if (mIsUpdate) {
                if (Common.isConnected(this)) {
                    // 出展者データの更新実行
                    startUpdateTask();
                } else {
                    // インターネット接続されていない場合、更新をせずに表示する
                    showContents();
                }
            } else {
                showContents();
            }
        } else {
            showContents();
        }
    }

    @Override
    public void onResume() {
        // Resets the list button to its normal image, because the touch listener may have left the
        // tapped image on when the list screen opened.
        super.onResume();

        ((ImageView) findViewById(R.id.goList)).setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes whatever the company-login manager still has open.
        if (mNameCardAuthManager != null) {
            mNameCardAuthManager.finishAll();
        }
        // Setting this flag lets the running update stop through its isCancelled callback, and
        // routes any result still being posted to onCancelled.
        mIsCancel = true;
    }

    /**
     * キャンセルされた場合に実行される処理
     */
    public void onCancelled() {
        dismissProgressDialog();
    }

    /**
     * パスワードチェック OKが押された場合の処理です。
     * 出展者詳細へ遷移する処理を実行します。
     *
     * @param dialog ダイアログ
     * @param which 押下されたボタン
     */
    @Override
    public void onPasswordPassed(DialogFragment dialog, int which) {
        // Only the button value 1 proceeds; other values do nothing.
        if (which == 1) {
            startTenjiActivity();
        }
    }

    /**
     * パスワードチェック Cancelが押された場合の処理です。
     * 特に処理を行いません。
     *
     * @param dialog ダイアログ
     * @param which 押下されたボタン
     */
    @Override
    public void onNegativeClick(DialogFragment dialog, int which) {
    }

    /**
     * パスワードが合ってない場合の処理です。
     *
     * @param dialog ダイアログ
     * @param which 押下されたボタン
     */
    @Override
    public void onPasswordInvalid(DialogFragment dialog, int which) {
        TenjiHallActivity activity = TenjiHallActivity.this;

        UiUtils.showAlertDialog(activity, 13);
    }

    /**
     * 会社名ログインダイアログを表示します。
     *
     * @param id 認証後に遷移する対象のID
     */
    public void startNameCardCheck(int id) {
        // Each call replaces the previous manager, and startTenjiActivity reads the target id back
        // from the latest one.
        mNameCardAuthManager = new NameCardAuthManager(
                this,
                9,
                id,
                REQUEST_NAMECARD,
                false,
                mNameCardResultLauncher);
        mNameCardAuthManager.start();
    }

    /**
     * 出展者アクティビティへ遷移します。
     */
    private void startTenjiActivity() {
        // If startNameCardCheck was never called there is no manager, and nothing happens.
        if (mNameCardAuthManager != null) {
            int id = mNameCardAuthManager.getPkTrnId();
            // 出展者アクティビティへ遷移　引数:pkId
            TenjiActivity.checkAndstartTenjiActivity(
                    TenjiHallActivity.this,
                    id,
                    false);
        }
    }

    /**
     * 会場地図を表示します。
     */
    private void showContents() {
        LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayout02);

        File tenjiImage = new File(MyResources.getImgPath(this), ResourceConverter.convertFile(TENJI_IMAGE));

        String imageUrl = String.format("file://%s", tenjiImage.getPath());

        // 会場図上に座標を表示するＪＳ
        String js = ""
                + "<script type='text/javascript'>"
                + "var pin;"
                + "var writePin = function(x, y, scale) {"
                + "if (pin != null) { hidePin(); }"
                + "pin = document.createElement('img');"
                + "pin.src = 'pin.png';"
                + "pin.style.width = 14 / (scale / 100);"
                + "pin.style.height = 23 / (scale / 100);"
                + "pin.style.position = 'absolute';"
                + "pin.style.left = x - (7 / (scale / 100));"
                + "pin.style.top = - 23 / (scale / 100);"
                + "pin.distans = y - (23 / (scale / 100)) - (-23 / (scale / 100)) + 'px';"
                + "pin = document.body.appendChild(pin);"
                + "};"
                + "var dropPin = function() {"
                + "pin.style.webkitTransitionDuration = '500ms';"
                + "pin.style.webkitTransform = 'translate(0px, ' + pin.distans + ')'; };"
                + "var hidePin = function() {"
                + "pin.style.display = 'none';"
                + "};"
                + "</script>";

        // 会場図画像を表示するHTML
        String html = ""
                + "<html>"
                + "<head>"
                + js
                + "</head>"
                + "<body style='margin:0px;'>"
                + "<img src='%s' />"
                + "</body>"
                + "</html>";
        // The script sizes the pin inversely to the scale. At scale 100 it is 14 by 23 px at left
        // x−7 and top −23; at scale 200 it is 7 by 11.5 at left x−3.5. Its drop distance always
        // works out to y px, which dropPin animates over 500 ms. The template's only % sequence is
        // the img src, so format fills in just the image URL.
        html = String.format(html, imageUrl);

        int imageWidth = 0;
        int imageHeight = 0;
        // SharedPreferenceの画像ファイル別の画像サイズ(Width, height)を取得
        SharedPreferences shared = getSharedPreferences("imageSize", Activity.MODE_PRIVATE);
        // The size is cached under fixed "place_all_100" keys whatever file convertFile picks.
        // Once a positive size is stored, it is never recomputed.
        imageWidth = shared.getInt("place_all_100_width", 0);
        imageHeight = shared.getInt("place_all_100_height", 0);
        // Only the width is checked, so a stored width means the stored height is used as is.
        if (imageWidth <= 0) {
            // 取得できなければ画像バイナリデータから画像サイズを計算してSharedPreferenceに保存
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads the dimensions without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tenjiImage.getPath(), options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;

            // A failed decode leaves a non-positive width, which is not stored, so the size is
            // read from the file again next time.
            if (imageWidth > 0) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("place_all_100_width", imageWidth);
                editor.putInt("place_all_100_height", imageHeight);
                editor.commit();
            }
        }

        // The scale is a percentage that fits the image width to the screen. For example, a 1080
        // px display and a 2160 px image give 1080 * 100 / 2160 = 50. The same value becomes the
        // WebView's initial scale below.
        TenjiHallWebView webView = new TenjiHallWebView(
                this,
                Common.getDisplayWidth(this) * 100 / imageWidth,
                getLayoutInflater(),
                imageWidth,
                imageHeight
        );
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 縦Scrollbarをオーバーレイ表示
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);

        // 地図をピンチイン・アウト可能に
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // JavaScript有効化
        webView.getSettings().setJavaScriptEnabled(true);
        // 外部（ファイル）の画像表示
        webView.getSettings().setAllowFileAccess(true);

        // The client draws the pin after the page loads and records each scale change.
        webView.setWebViewClient(new TenjiCustomClient());

        webView.setInitialScale(Common.getDisplayWidth(this) * 100 / imageWidth);

        // WebView内のキャッシュを削除する
        webView.clearCache(true);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(param);

        // 画像フォルダをベースURLとしてHTMLを読み込む
        webView.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/", html, "text/html", "UTF-8", "about:blank");

        linear.addView(webView);
    }

    /**
     * 会場図表示用のWebViewクライアント
     */
    private class TenjiCustomClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Passed to executePin as the scale argument, and always 0 here.
            final Integer screenScale = 0;

            Bundle bundle = getIntent().getExtras();
            // Without extras, no pin is drawn and no scroll happens.
            if (bundle == null) {
                return;
            }

            // PK_Trnキー
            Integer id = getIntent().getExtras().getInt("id");

            // このタイミングで一発Pin表示＆移動
            TenjiHallWebView twv = (TenjiHallWebView) view;
            twv.executePin(id, screenScale, 0);
            // 対象エリアまでスクロールします。
            twv.scrollToArea();
        }

        /**
         * スケール変更時処理
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // 現在のスケールを保持する
            if (view instanceof TouchableWebView) {
                ((TouchableWebView)view).setCurrentScale(newScale);
            }
        }
    }

    /**
     * 出展者情報更新エラー時のエラーメッセージを表示する。
     * @param errorCode エラー値
     */
    private void showUpdateError(int errorCode) {
        // ExhibitorUpdater turns the error code into a message, which is shown under the
        // download-error title.
        String errorText = ExhibitorUpdater.getErrorText(getApplicationContext(), errorCode);
        Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_tenjiDownloadError)), errorText);
    }

    /**
     * 処理中ダイアログを生成し表示します。
     */
    private void showProgressDialog() {
        mProgressDialog = new MyScheProgressDialog(this);
        // Not cancellable, so the user cannot dismiss it while the update runs.
        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    /**
     * 開いているダイアログを閉じます。
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgressDialog();
        }
    }

    /**
     * 出展者情報更新処理を開始します
     */
    private void startUpdateTask() {
        // Cleared before starting, so a flag left from an earlier run does not cancel this one.
        mIsCancel = false;
        onPreExecute();
        MyScheduleApplication application = (MyScheduleApplication) getApplication();
        application.executor.execute(() -> {
            // Lowers the worker thread's priority so the download does not compete with the UI.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The cancel check is a lambda that reads the volatile flag, so the change made in
            // onDestroy is visible to the worker.
            Integer result = new ExhibitorUpdater()
                    .updateAll(getApplicationContext(), () -> isCancelled());
            // UI work must not run on the worker, so the result is handed to the main handler.
            notifyResult(result, application.mainHandler);
        });
    }

    /**
     * タスクがキャンセルされているかを確認する
     * @return キャンセルされている場合はtrue
     */
    private boolean isCancelled() {
        return mIsCancel;
    }

    /**
     * UIスレッドに結果だけ返します。
     * @param result タスクの実行結果
     * @param handler UIスレッドへの通知を行うHandler
     */
    private void notifyResult(final Integer result, final Handler handler) {
        handler.post(() -> {
            // Runs on the main thread. A cancelled run only closes the dialog; otherwise the map
            // is shown and the result is checked.
            if (mIsCancel) {
                onCancelled();
            } else {
                onPostExecute(result);
            }
            // Reset so the next startUpdateTask begins uncancelled.
            mIsCancel = false;
        });
    }

    /**
     * 一番最初に実行されるメソッド
     */
    public void onPreExecute() {
        showProgressDialog();
    }

    /**
     * タスクの実行結果を受け取り処理を行います。
     *
     * @param result 結果 負の値の場合はエラーとみなし、その値を表示します。
     */
    public void onPostExecute(Integer result) {
        // The map is shown whether or not the update failed. Any negative result, such as -3, is
        // also passed to showUpdateError.
        dismissProgressDialog();
        showContents();
        // エラーが発生した場合はエラー表示
        if (result < 0) {
            showUpdateError(result);
        }
    }

}
