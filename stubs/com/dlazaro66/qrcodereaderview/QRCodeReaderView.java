/*
 * Stand-in for the QRCodeReaderView library (not served by any registry): a SurfaceView showing the
 * back camera's preview through android.hardware.Camera, each preview frame decoded with ZXing.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview on this view's surface and decodes each preview frame with
 * ZXing's QR reader, reporting the text and points, or a miss, to the listener. The camera opens
 * only when the camera manager's startPreview is called. Surface creation re-attaches a started
 * preview, and surface destruction stops and releases the camera. A listener must be set before
 * previewing, because every outcome calls it.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private OnQRCodeReadListener mOnQRCodeReadListener;
    private final CameraManager mCameraManager = new CameraManager();
    private final QRCodeReader mQRCodeReader = new QRCodeReader();

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] resultPoints = result.getResultPoints();
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            mOnQRCodeReadListener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException e) {
            mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
        } finally {
            mQRCodeReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCameraManager.showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.release();
    }

    /**
     * Opens the back camera when the preview is first started; with none, the listener's
     * cameraNotFound() is called.
     */
    public class CameraManager {

        private Camera mCamera;
        private boolean mPreviewing = false;

        public void startPreview() {
            if (mCamera == null) {
                mCamera = openBackCamera();
                if (mCamera == null) {
                    mOnQRCodeReadListener.cameraNotFound();
                    return;
                }
            }
            mPreviewing = true;
            showPreview();
        }

        public void stopPreview() {
            mPreviewing = false;
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
        }

        private void showPreview() {
            if (mCamera == null || !mPreviewing) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(QRCodeReaderView.this);
            mCamera.startPreview();
        }

        private void release() {
            stopPreview();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

        private Camera openBackCamera() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return Camera.open(id);
                }
            }
            return null;
        }
    }
}
