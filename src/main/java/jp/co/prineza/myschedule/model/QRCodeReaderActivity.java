/*
 * Scans QR codes with the Play Services Vision camera pipeline and returns the first
 * alphanumeric-only value as an OK result, then finishes. The camera source is built and started
 * after the preview's first layout, once its size is known, and is started again on each resume.
 * It is stopped on pause and released on destroy. Detections arrive in onDetectBarcode through the
 * tracker factory that createCameraSource registers.
 */
package jp.co.prineza.myschedule.model;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.samples.vision.face.multitracker.BarcodeTrackerFactory;
import com.google.android.gms.samples.vision.face.multitracker.OnDetectBarcodeListener;
import com.google.android.gms.samples.vision.face.multitracker.ui.camera.CameraSourcePreview;
import com.google.android.gms.samples.vision.face.multitracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import jp.co.prineza.myschedule.common.GetQRCodeARContract;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class QRCodeReaderActivity extends AppVerCheckBaseActivity
        implements OnDetectBarcodeListener {

    private static final String TAG = "QRCodeReaderActivity";
    private static final int RC_HANDLE_GMS = 9001;
    private CameraSource mCameraSource = null;
    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResource());
        setViews();

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        // The preview has no size before layout, so creation waits for the first layout change.
        // The listener then removes itself, so the source is built only once.
        mPreview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                createCameraSource();
                startCameraSource();
                mPreview.removeOnLayoutChangeListener(this);
            }
        });

        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the source is still null, and the layout listener starts it instead.
        if (mCameraSource != null) {
            startCameraSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    /**
     * Protected so a subclass can supply another layout. setViews expects topExplain and
     * bottomExplain views in that layout.
     */
    protected int getLayoutResource() {
        return R.layout.qrcode_reader_view;
    }

    protected void setViews() {
        int resId = ResourceConverter.convertId(R.string.ja_readQrcodeOnCard);
        TextView tv = (TextView) findViewById(R.id.topExplain);
        tv.setText(resId);
        tv = (TextView) findViewById(R.id.bottomExplain);
        tv.setText(resId);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, QRCodeReaderActivity.class);
    }

    private void createCameraSource(){
        if(null == mPreview){
            return;
        }

        Context context = getApplicationContext();

        BarcodeDetector detector =
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        BarcodeTrackerFactory factory = new BarcodeTrackerFactory(mGraphicOverlay);
        factory.setOnDetectBarcodeListener(this);
        detector.setProcessor(new MultiProcessor.Builder<>(factory).build());

        int width, height;
        // In portrait, width and height are swapped so the requested preview size follows the
        // camera's landscape-based sizing.
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            width = mPreview.getHeight();
            height = mPreview.getWidth();
        } else {
            width = mPreview.getWidth();
            height = mPreview.getHeight();
        }

        int facing;
        // A value of 2 from getCameraFacing picks the front camera; any other value picks the back
        // camera.
        if (MyCompatUtils.getCameraFacing(this) == 2) {
            facing = CameraSource.CAMERA_FACING_FRONT;
        } else {
            facing = CameraSource.CAMERA_FACING_BACK;
        }

        mCameraSource = new CameraSource.Builder(context, detector)
                .setFacing(facing)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(width, height)
                .setRequestedFps(15.0f)
                .build();
    }

    private void startCameraSource(){
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The error dialog is shown, but the method still goes on to try starting the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void onDetectBarcode(Barcode barcode) {
        if (barcode == null) return;
        String qrcode = barcode.rawValue;
        if (!StringUtils.isEmpty(qrcode)) {
            // Empty or non-alphanumeric values are ignored and scanning continues.
            if (!Common.isMatchOnlyAlphabetNumber(qrcode)) {
                return;
            }

            setResult(RESULT_OK, GetQRCodeARContract.createQRCodeIntent(qrcode));

            // The detector can report again before the activity is gone, so finish is called only
            // once.
            if (!isDestroyed() && !isFinishing()) {
                finish();
            }
        }
    }
}
