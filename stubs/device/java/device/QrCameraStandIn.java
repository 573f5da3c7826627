// Stand-in for the phone's back camera pointed at a QR code: preview frames of a rendered code, handed to the app's camera preview through the camera Robolectric stands in for (ShadowCamera).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.DisplayUtils;

/**
 * The camera shows what it is pointed at: each show() is one preview frame (NV21) of a QR code that fills most of the
 * scanner's viewfinder, delivered to the preview callback the app's scanner set on the camera, as the camera does while
 * it previews. Opening the camera and the preview surface are the system's part: the scanner's camera thread is let
 * finish, and its SurfaceView is told, once, that its surface exists.
 */
public final class QrCameraStandIn {

    private static final int FRAME_MILLIS = 100;

    private QrCameraStandIn() {
    }

    /** Gives the phone a back camera (mounted at 90 degrees, as phones are). Call before the screen opens the camera. */
    public static void phoneCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Points the camera at a QR code of this text for one frame; false when the screen had no camera previewing (or no permission). */
    public static boolean show(Activity activity, String text) {
        BarcodeScannerView scanner = find(activity.getWindow().getDecorView());
        // Without the permission the camera service refuses the app, so no frame reaches it.
        if (scanner == null || activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return false;
        HandlerThread cameraThread = ReflectionHelpers.getField(scanner, "mCameraHandlerThread");
        if (cameraThread != null && cameraThread.getLooper() != null) shadowOf(cameraThread.getLooper()).idle();
        Host.advance(FRAME_MILLIS);
        CameraPreview preview = ReflectionHelpers.getField(scanner, "mPreview");
        CameraWrapper camera = ReflectionHelpers.getField(scanner, "mCameraWrapper");
        if (preview == null || camera == null) return false;
        if (!(Boolean) ReflectionHelpers.getField(preview, "mSurfaceCreated")) {
            surfaceReady(preview);
            Host.advance(FRAME_MILLIS);
        }
        if (!shadowOf(camera.mCamera).isPreviewing()) return false;
        shadowOf(camera.mCamera).invokePreviewCallback(frame(scanner, camera.mCamera.getParameters().getPreviewSize(), text));
        Host.advance(FRAME_MILLIS);
        Host.advance(FRAME_MILLIS);
        return true;
    }

    private static BarcodeScannerView find(View view) {
        if (view instanceof BarcodeScannerView) return (BarcodeScannerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BarcodeScannerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the window system does when the SurfaceView's surface is made: created, then changed to its size. */
    private static void surfaceReady(CameraPreview preview) {
        SurfaceHolder holder = preview.getHolder();
        Surface surface = new Surface();
        SurfaceHolder ready = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(holder, args));
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(ready);
            callback.surfaceChanged(ready, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
    }

    /** An NV21 frame of the preview size: white, with the code centred in the part of the picture the scanner reads. */
    private static byte[] frame(BarcodeScannerView scanner, Camera.Size size, String text) {
        int width = size.width, height = size.height;
        boolean turned = DisplayUtils.getScreenOrientation(scanner.getContext()) == Configuration.ORIENTATION_PORTRAIT
                && scanner.getRotationCount() % 2 == 1;
        Rect read = scanner.getFramingRectInPreview(turned ? height : width, turned ? width : height);
        int side = read == null ? Math.min(width, height) : Math.min(read.width(), read.height()) * 9 / 10;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
