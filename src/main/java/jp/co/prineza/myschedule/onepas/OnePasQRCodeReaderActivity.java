/*
 * Specialises the shared QR reader screen for this flow: it sets its own layout and header text,
 * lays a centred frame image over the camera preview, and on a detected code opens
 * OnePasQRReadResultActivity and closes itself. The frame is added 300 ms after the preview's
 * first layout change through the application's main handler, and it is sized by
 * getSuitableViewWidth from the preview's measured width and height.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.samples.vision.face.multitracker.ui.camera.CameraSourcePreview;
import com.google.android.gms.vision.barcode.Barcode;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.QRCodeReaderActivity;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class OnePasQRCodeReaderActivity extends QRCodeReaderActivity {

    private CameraSourcePreview mPreview2;

    /**
     * OnePass用QRCode読み取り画面のIntentを生成する
     * @param context Context
     * @return Intent
     */
    public static Intent createOnePasIntent(final Context context) {
        return new Intent(context, OnePasQRCodeReaderActivity.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.onepas_qrcode_reader_view;
    }

    @Override
    protected void setViews() {
        TextView headerTv = findViewById(R.id.headertitle);
        if (headerTv != null) {
            headerTv.setText(getText(R.string.op_QRScanner));
        }

        // プレビュー生成が完了した時に実行する
        CameraSourcePreview preview = findViewById(R.id.preview);
        if (preview != null) {
            preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        final View view,
                        final int left,
                        final int top,
                        final int right,
                        final int bottom,
                        final int oldLeft,
                        final int oldTop,
                        final int oldRight,
                        final int oldBottom) {

                    // プレビュー用viewのサイズを参照して、枠画像を表示する
                    int width = right - left;
                    int hight = bottom - top;
                    // 少し遅らせてから追加する
                    MyScheduleApplication app = (MyScheduleApplication) getApplication();
                    app.mainHandler.postDelayed(
                            () -> {
                                addFrameImageView(width, hight);
                            },
                            300 /* ms */
                    );

                    // 一度処理した後は解除しておく
                    view.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private void addFrameImageView(final double width, final double hight) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(R.drawable.qrframe);
        // The computed width is truncated to int, the height fills the parent, and FIT_CENTER
        // keeps the frame image's aspect ratio inside that box.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) getSuitableViewWidth(width, hight), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        //レイアウトで指定した値を更新
        iv.setLayoutParams(lp);
        FrameLayout frameLayout = findViewById(R.id.previewLayout);
        frameLayout.addView(iv);
    }

    /**
     * プレビュー画面の大きさから適切な枠の幅（左右余白を除く）を算出する。
     * @param width プレビュー画面の幅
     * @param hight プレビュー画面の高さ
     * @return 枠の幅。高さ/幅の比が1.33以下なら高さの3/4、それ以外はプレビューの幅から左右余白幅を引いた値。
     */
    private double getSuitableViewWidth(final double width, final double hight) {

        // A preview of 1080×1200 has ratio 1.11, which is at most 1.33, giving 1200×3/4 −
        // 2×px(20dp) = 900 − margins; a 1080×1440 preview has ratio 1.333…, just above 1.33, so it
        // takes the width branch, 1080 − 2×px(20dp).
        final double ONE_PAS_QRCODE_RATIO = 1.33;
        double actualRatio = hight / width;
        if (actualRatio <= ONE_PAS_QRCODE_RATIO) {
            // 高さから幅を算出
            return hight * 3 / 4 - Common.getPixelFromDip(this, 20) * 2.0;
        }

        // 縦長な端末の場合、幅から
        return width - Common.getPixelFromDip(this, 20) * 2.0;
    }

    /**
     * カメラの画像から取得したBarcodeオブジェクトからQRコードの文字列を取得し、結果画面へ遷移する。
     * 文字列が空でなければ、このアクティビティを終了する。
     * 既に画面破棄済み、または終了中の場合は何もしない。
     * @param barcode バーコード
     */
    @Override
    public void onDetectBarcode(final Barcode barcode) {
        // Once finish() has been called, isFinishing is true, so later detections after a
        // successful scan are dropped and do not open another result screen.
        if (barcode == null || isDestroyed() || isFinishing()) {
            return;
        }
        String qrcodeString = barcode.rawValue;

        // 空でなければ処理を実行する
        if (!StringUtils.isEmpty(qrcodeString)) {
            Intent intent = OnePasQRReadResultActivity.createIntent(this, qrcodeString);
            if (intent != null) {
                startActivity(intent);
            }
            finish();
        }

    }
}
