/*
 * Opens a camera by id through the camera2 API, streams YUV_420_888 frames into an ImageReader and
 * hands each frame's Y, U and V planes to a Camera2CallbackHelper. Calls must come in order:
 * setCallbackHelper, then openCamera, which starts a background HandlerThread and takes a
 * one-permit semaphore that the device state callback gives back. After onOpened comes
 * setPreviewSize, then createCaptureSession, and after onCaptureSessionConfigured, startPreview.
 * Device, session and frame callbacks all run on the background handler, and closeCamera tears
 * everything down and stops that thread.
 */
package com.dallezo.mediaengine.impl;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("!NullableProblems")
public class Camera2Helper {
    private static  String TAG = "Camera2Helper";
    private CameraDevice mCameraDevice;
    private CameraManager mCameraManager;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private ImageReader mImageReader;
    private CaptureRequest mPreviewRequest;
    private Size mPreviewSize;
    private Camera2CallbackHelper callbackHelper;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mCaptureSession;
    private byte[] YBytes;
    private byte[] UBytes;
    private byte[] VBytes;
    /**
     * One permit guards open and close: openCamera takes it, each device state callback returns
     * it, and closeCamera takes and returns it, so closing waits while an open request is still
     * pending.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * Every path first returns the semaphore permit taken by openCamera, so a waiting closeCamera
     * or a later openCamera can proceed.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            callbackHelper.onOpened();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            // The reader is dropped along with the device, so a new setPreviewSize call is needed
            // before another session can be created.
            if(null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            callbackHelper.onDisconnected();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            if(null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            callbackHelper.onError(error);
        }
    };

    /**
     * Runs on the background handler once per frame; because the reader holds at most one image,
     * the next frame cannot be acquired until this one is closed.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if ( null == image) {
                return;
            }

            Image.Plane[] planes = image.getPlanes();
            ByteBuffer Y = planes[0].getBuffer();
            ByteBuffer U = planes[1].getBuffer();
            ByteBuffer V = planes[2].getBuffer();
            // The plane arrays are kept across frames and replaced only when a plane's size
            // changes, such as on the first frame or after a new preview size, so the callback
            // receives the same arrays each time and their contents are overwritten by the next
            // frame.
            if(null == YBytes || YBytes.length != Y.remaining()){
                Log.d(TAG, "Allocated new Y buffer with size =  "+ Y.remaining());
                YBytes = new byte[Y.remaining()];
            }
            if(null == UBytes || UBytes.length != U.remaining()){
                Log.d(TAG, "Allocated new U buffer with size =  "+ U.remaining());
                UBytes = new byte[U.remaining()];
            }
            if(null == VBytes || VBytes.length != V.remaining()){
                Log.d(TAG, "Allocated new V buffer with size =  "+ V.remaining());
                VBytes = new byte[V.remaining()];
            }
            // The array lengths were matched to remaining() above, so each get fills its array
            // exactly.
            Y.get(YBytes);
            U.get(UBytes);
            V.get(VBytes);

            // The flag passed as nv21 is true when the U plane's pixel stride is 1, meaning its
            // chroma bytes are packed with no gaps; a stride of 2 gives false.
            boolean nv21 = planes[1].getPixelStride() == 1;
            int yStride = planes[0].getRowStride();
            int uvStride = planes[1].getRowStride();
            callbackHelper.onPreviewFrame(YBytes, UBytes, VBytes, yStride, uvStride, nv21);
            // Closing only after the callback returns frees the reader's single image slot for the
            // next frame.
            image.close();
        }
    };

    public Camera2Helper(CameraManager cameraManager) { this.mCameraManager = cameraManager; }

    public void setCallbackHelper(Camera2CallbackHelper callbackHelper) { this.callbackHelper = callbackHelper;}

    /**
     * Returns the id parsed as an int (for example "1" gives 1) once the open request is queued,
     * or -1 on failure; the open itself completes later through callbackHelper.onOpened or
     * onError. A lock timeout after 2500 ms is thrown inside the try and so also yields -1.
     */
    @SuppressLint("MissingPermission")
    public int openCamera(String id) {
        boolean locked = false;
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            locked = true;
            startBackgroundThread();
            Log.d(TAG, "Supported Camera API2 level: " + getSupportedHardwareLevel(id));
            mCameraManager.openCamera(id, mStateCallback, mBackgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "failed to open camera with id(" + id + "): " + e.getMessage());
            // Setup is undone only when the permit was actually taken, so a timeout never returns
            // a permit it does not hold.
            if (locked) {
                if (null != mBackgroundThread) {
                    stopBackgroundThread();
                }
                mCameraOpenCloseLock.release();
            }
            return -1;
        }
        return Integer.valueOf(id);
    }

    /**
     * Yields a hardware level name for the log, or "UNKNOWN" when the characteristics cannot be
     * read or no listed level matches; LEVEL_3 is checked only on API 24 and above.
     */
    private String getSupportedHardwareLevel(String id) {
        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
            Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                return "LEGACY";
            }
            if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                return "LIMITED";
            }
            if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                return "FULL";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                    return "LEVEL_3";
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to get camera supported hardware level: " + e.getMessage());
        }
        // Can't find hardware level
        return "UNKNOWN";
    }

    private void startBackgroundThread(){
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued on the looper run before it exits, and join waits
     * for the thread to end; the fields are cleared only if the join is not interrupted.
     */
    private void stopBackgroundThread(){
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to stop background thread: " + e.getMessage());
        }
    }

    /**
     * Must follow openCamera so that mBackgroundHandler exists and frames are delivered on the
     * background thread; each call makes a new reader with room for one image.
     */
    public void setPreviewSize(int width, int height){
        mPreviewSize = new Size(width, height);
        mImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888,/*maxImages*/1);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
    }

    /**
     * Does nothing until the device is open; the session is configured asynchronously, and the
     * preview request is only built in onConfigured, which startPreview depends on.
     */
    public void createCaptureSession() {
        if ( null == mCameraDevice)  {
            return;
        }
        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The device may have been disconnected or closed between the request and this
                    // callback.
                    if (null == mCameraDevice) {
                        return;
                    }
                    mCaptureSession = cameraCaptureSession;
                    // Auto focus should be continuous for camera preview.
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                            CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                    mPreviewRequest = mPreviewRequestBuilder.build();
                    callbackHelper.onCaptureSessionConfigured();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to create capture session: " + e.getMessage());
        }
    }

    /**
     * The repeating request keeps frames arriving in the image listener until stopPreview; it
     * needs the request and session set in onConfigured.
     */
    public void startPreview(){
        if ( null == mCameraDevice) {
            return;
        }

        try {
            mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to start preview: " + e.getMessage());
        }
    }

    public void stopPreview(){
        try {
            mCaptureSession.stopRepeating();
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to stop preview: " + e.getMessage());
        }
    }

    /**
     * Closes the session before the device and the reader last, then in all cases returns the
     * permit, drops the plane arrays so the next frame reallocates them, and stops the background
     * thread.
     */
    public void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to close camera: " + e.getMessage());
        } finally {
            mCameraOpenCloseLock.release();
            YBytes = null;
            UBytes = null;
            VBytes = null;
            stopBackgroundThread();
        }
    }
}
