// Stand-in for the QR scanner's cn.bingoogolapple.qrcode.core.QRCodeView: no camera; scans an image file a person gives.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Scanner view. While spotting, {@link #scanImage(String)} decodes the given image and hands the text to the delegate. */
public abstract class QRCodeView extends FrameLayout {
    /** Told of a decoded code, or that the camera failed. */
    public interface a {
        void a(String result);

        void a();
    }

    private static QRCodeView spotting;
    private a delegate;
    private boolean cameraOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(a delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera; here the "camera" is the images a person gives. */
    public void c() {
        cameraOpen = true;
    }

    /** Starts looking for a code. */
    public void a() {
        if (cameraOpen) {
            spotting = this;
        }
    }

    /** Starts looking for a code again, as when coming back to the screen. */
    public void e() {
        a();
    }

    /** Closes the camera and stops looking. */
    public void d() {
        cameraOpen = false;
        if (spotting == this) {
            spotting = null;
        }
    }

    /** Releases the view. */
    public void h() {
        d();
        delegate = null;
    }

    /** Decodes the code in the image file; null when it holds none. */
    protected abstract String decode(String imagePath);

    /**
     * Entry point for a person: shows the image at this path to the scanner that is looking for a code.
     * Returns the decoded text (also handed to the delegate, and the scanner stops looking), or null.
     */
    public static String scanImage(String imagePath) {
        QRCodeView view = spotting;
        if (view == null) {
            return null;
        }
        String text = view.decode(imagePath);
        if (text != null) {
            spotting = null;
            if (view.delegate != null) {
                view.delegate.a(text);
            }
        }
        return text;
    }
}
