/*
 * Stand-in for the QR code reader view (com.dlazaro66.qrcodereaderview, not served here). It has no
 * camera: read(text) hands a read text to the listener, as a camera frame holding that code would.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /** The preview of a camera that is not there. */
    public static class CameraManager {
        public void startPreview() {
        }

        public void stopPreview() {
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Stub only: the real view decodes camera frames and passes the code's corner points; here the
     * array is always empty.
     */
    public void read(String text) {
        if (listener != null)
            listener.onQRCodeRead(text, new PointF[0]);
    }
}
