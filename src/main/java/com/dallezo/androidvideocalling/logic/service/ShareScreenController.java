/*
 * Captures the device screen through a MediaProjection into a virtual display that renders into an
 * ImageReader, copies each RGBA frame into a reused Bitmap and passes it to the CallController.
 * The first frame starts the outgoing presentation and later frames update it. setCallController
 * must be called before startScreenSharing. Image callbacks and the projection's stop callback
 * both run on one dedicated HandlerThread. stopScreenSharing only stops the projection, and the
 * resulting onStop callback runs finalizeSharing, which releases everything and clears
 * isSharingActive; onOrientationChanged rebuilds the reader and thread at a recomputed size while
 * sharing continues.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStartFailedEvent;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareScreenController implements ImageReader.OnImageAvailableListener {

    private static final Logger LOG = LoggerFactory.getLogger(ShareScreenController.class);

    /**
     * False until the first frame has gone to startOutgoingPresentationImageSync; after that,
     * frames go to updatePresentationFrameSync. Reset on each start.
     */
    private boolean isFirstFrameSent;
    /**
     * A Configuration orientation constant; it picks which side the encoder limit and the 1080 cap
     * apply to, and whether the cached bitmap's shape is stale.
     */
    private int screenOrientation;

    private CallController callController;
    private MediaProjection.Callback mediaProjectionCallback;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    private HandlerThread shareScreenThread;
    private Handler handler;
    /**
     * Reused across frames; replaced when its shape disagrees with the orientation, and recycled
     * in finalizeSharing.
     */
    private Bitmap frameBitmap;
    /**
     * Set true only at the end of startScreenSharing and false only in finalizeSharing; the
     * capture thread reads it without locking.
     */
    private boolean isSharingActive;
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    public void setCallController(CallController callController) {
        this.callController = callController;
    }

    /**
     * @param context    the context used to access the window manager and display metrics
     * @param resultData the MediaProjection to capture the screen from
     */
    public void startScreenSharing(Context context, MediaProjection resultData, int screenOrientation) {
        LOG.trace("startScreenSharing()");

        if (isSharingActive) {
            LOG.warn("unable to start screen sharing: already started");
            return;
        }

        if (resultData == null) {
            LOG.error("unable to start screen sharing: mediaProjection == null");
            return;
        }

        if (callController == null) {
            LOG.error("unable to start screen sharing: callController == null");
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LOG.error("unable to start screen sharing: windowManager == null");
            return;
        }

        mediaProjection = resultData;
        this.screenOrientation = screenOrientation;
        shareScreenThread = new HandlerThread("share_screen_thread");
        shareScreenThread.start();
        // One handler serves both the reader listener and the projection callback, so frame
        // handling and finalizeSharing from onStop never run at the same time.
        handler = new Handler(shareScreenThread.getLooper());
        Display windowDisplay = windowManager.getDefaultDisplay();

        Point displaySize = new Point();
        windowDisplay.getRealSize(displaySize);

        Size screenShareSize = calculateShareScreenSize(displaySize);

        // start capture reader
        imageReader = ImageReader.newInstance(screenShareSize.getWidth(), screenShareSize.getHeight(), PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, handler);

        // onStop fires when the projection stops, whether from stopScreenSharing or from the
        // system, and performs the actual cleanup on the capture thread.
        mediaProjectionCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LOG.debug("MediaProjection.Callback Stop()");
                finalizeSharing();
            }
        };

        mediaProjection.registerCallback(mediaProjectionCallback, handler);

        // The virtual display is created at the same size as the reader, so each frame fills one
        // reader image.
        virtualDisplay = mediaProjection.createVirtualDisplay("share_screen",
                screenShareSize.getWidth(),
                screenShareSize.getHeight(),
                context.getResources().getDisplayMetrics().densityDpi,
                VIRTUAL_DISPLAY_FLAGS,
                imageReader.getSurface(),
                null,
                null);

        isFirstFrameSent = false;
        // Set only after every resource is wired, so other methods treating it as "fully started"
        // see complete state.
        isSharingActive = true;
    }

    /**
     * Ends the outgoing presentation first, then stops the projection; cleanup happens later in
     * the onStop callback, so isSharingActive stays true until that callback runs.
     */
    public void stopScreenSharing() {
        LOG.trace("stopScreenSharing()");

        if (!isSharingActive) {
            LOG.warn("unable to stop screen sharing: sharing not active");
            return;
        }

        if (callController != null && callController.isOutgoingPresentationActive()) {
            callController.stopOutgoingPresentation();
        }

        // stopping the projection triggers the callback that finalizes sharing
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    public boolean isSharingActive() {
        return isSharingActive;
    }

    /**
     * Reads the largest width an AVC encoder supports and, if the screen's long side exceeds it,
     * scales the long side down to it while keeping the aspect ratio, then applies the 1080 cap.
     * Example, portrait 1440x2960 with limit 1920: height becomes 1920, width 1920/(2960/1440) ≈
     * 934.05, the cap leaves it, giving 934x1920. If no encoder can be created, the display size
     * goes to the cap unchanged.
     */
    private Size calculateShareScreenSize(Point displaySize) {
        float width = displaySize.x;
        float height = displaySize.y;

        // detect screen encoder limits, according to screen orientation
        MediaCodec screenEncoder = null;
        try {
            screenEncoder = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException ignore) {
        }

        if (screenEncoder != null) {
            MediaCodecInfo.CodecCapabilities encoderCaps = screenEncoder.getCodecInfo().getCapabilitiesForType("video/avc");
            MediaCodecInfo.VideoCapabilities videoCaps = encoderCaps.getVideoCapabilities();

            //TODO handle supported height limits
            final int supportedWidth = videoCaps.getSupportedWidths().getUpper();
            // In portrait the encoder's width limit is compared against the display's height, the
            // long side.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (supportedWidth < displaySize.y) {
                    // switching horizontal and vertical parameters, as we have portrait orientation
                    height = supportedWidth;
                    width = (float) supportedWidth / ((float) displaySize.y / displaySize.x);
                }
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (supportedWidth < displaySize.x) {
                    height = (float) supportedWidth / ((float) displaySize.x / displaySize.y);
                    width = supportedWidth;
                }
            }

            // The encoder is created only to read its capabilities and is released at once.
            screenEncoder.release();
        }

        // limit screen share size to 1080p
        return limitToMaxScreenShareSize(width, height);
    }

    /**
     * Caps the short side (width in portrait, height in landscape) at 1080 and scales the other
     * side by the same factor; other orientation values pass unchanged. Example, landscape
     * 2960x1440: factor 1080/1440 = 0.75 gives 2220x1080. Casting to int drops fractions.
     */
    private Size limitToMaxScreenShareSize(float width, float height) {
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (width > 1080) {
                height *= (float) 1080 / width;
                width = 1080;
            }
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (height > 1080) {
                width *= (float) 1080 / height;
                height = 1080;
            }
        }

        Size screenShareSize = new Size((int) width, (int) height);
        return screenShareSize;
    }

    /**
     * Recomputes the capture size, then swaps in a new thread and reader. Inside the lock it
     * detaches the listener and quits the old thread, so a synchronized finalizeSharing cannot
     * interleave; it then waits for the old thread to exit. A pending onStop can still run
     * finalizeSharing on the old thread before it exits, which is why isSharingActive is checked
     * again after the join.
     */
    public void onOrientationChanged(Context context, int orientation) {
        LOG.trace("onConfigurationChanged()");

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LOG.error("unable to handle onOrientationChanged: windowManager == null");
            return;
        }

        if (!isSharingActive) {
            LOG.warn("unable to handle onOrientationChanged: sharing is inactive");
            return;
        }

        screenOrientation = orientation;
        Display windowDisplay = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        windowDisplay.getRealSize(displaySize);

        Size screenShareSize = calculateShareScreenSize(displaySize);

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        // re-create imageReader with appropriate size
        HandlerThread oldThread;
        synchronized (this) {
            if (!isSharingActive) {
                return;
            }
            imageReader.setOnImageAvailableListener(null, null);
            oldThread = shareScreenThread;
            oldThread.quitSafely();
        }
        try {
            // Waits until the old thread has finished, so no onImageAvailable is still using the
            // old reader when it is closed below. An interrupt is printed and the rebuild goes on.
            oldThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!isSharingActive) {
            return;
        }

        // The display is detached from the old surface before that surface's reader is closed.
        virtualDisplay.setSurface(null);
        imageReader.close();

        shareScreenThread = new HandlerThread("share_screen_thread");
        shareScreenThread.start();
        handler = new Handler(shareScreenThread.getLooper());

        // re-register callback, as it depends on Handler, that should be destroyed
        mediaProjection.unregisterCallback(mediaProjectionCallback);
        mediaProjection.registerCallback(mediaProjectionCallback, handler);

        imageReader = ImageReader.newInstance(screenShareSize.getWidth(), screenShareSize.getHeight(), PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, handler);

        // Resized before the new surface is attached, so frames arrive at the size the new reader
        // expects.
        virtualDisplay.resize(screenShareSize.getWidth(), screenShareSize.getHeight(), densityDpi);

        virtualDisplay.setSurface(imageReader.getSurface());
    }

    /**
     * Synchronized against the rebuild block in onOrientationChanged; the isSharingActive check
     * makes repeat calls no-ops. It usually runs on the capture thread itself via onStop, so the
     * thread is told to quit but not joined.
     */
    private synchronized void finalizeSharing() {
        LOG.debug("finalizeSharing()");

        if (!isSharingActive) {
            return;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
        }

        imageReader.close();

        shareScreenThread.quitSafely();
        shareScreenThread = null;
        handler = null;

        if (mediaProjectionCallback != null) {
            mediaProjection.unregisterCallback(mediaProjectionCallback);
        }

        mediaProjection = null;

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }

        frameBitmap = null;

        isSharingActive = false;
    }

    /**
     * Runs on the capture thread. Rows in plane 0 may be padded, so the bitmap is made wide enough
     * to hold each padded row. Example: width 934, pixelStride 4, rowStride 3776 gives padding 40
     * bytes and frameWidth 944; the controller still gets the real 934 width.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (!isSharingActive) {
            return;
        }

        LOG.trace("onImageAvailable()");
        Image image = null;
        Image.Plane p;
        image = reader.acquireNextImage();
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int pixelStride, rowPadding;
            p = image.getPlanes()[0];
            ByteBuffer buffer = p.getBuffer();
            pixelStride = p.getPixelStride();
            rowPadding = p.getRowStride() - pixelStride * width;
            int frameWidth = width + rowPadding / pixelStride;

            // A landscape-shaped bitmap in portrait, or the reverse, is dropped so one matching
            // the new frame size is created.
            if (frameBitmap != null
                    && (frameBitmap.getWidth() > frameBitmap.getHeight()
                    && screenOrientation == Configuration.ORIENTATION_PORTRAIT
                    || frameBitmap.getWidth() < frameBitmap.getHeight()
                    && screenOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                frameBitmap = null;
            }

            if (frameBitmap == null) {
                try {
                    frameBitmap = Bitmap.createBitmap(frameWidth, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    // On allocation failure the failure is reported, the image is closed so the
                    // reader is not left full, and sharing is stopped.
                    callController.onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode.ERROR_CODE_OUT_OF_MEMORY);
                    image.close();
                    stopScreenSharing();
                    return;
                }
            }
            // The buffer belongs to the image, so the copy must finish before the image is closed.
            frameBitmap.copyPixelsFromBuffer(buffer);
            image.close();

            if (isFirstFrameSent) {
                LOG.trace("updatePresentationFrame");
                callController.updatePresentationFrameSync(frameBitmap, width, height);
            } else {
                LOG.trace("startOutgoingPresentationImage");
                // isFirstFrameSent is set whether the start succeeds or throws; on a throw,
                // sharing is stopped.
                try {
                    callController.startOutgoingPresentationImageSync(frameBitmap, width, height);
                } catch (IllegalHelperStateException e) {
                    LOG.error("failed to startOutgoingPresentationImageSync: " + e);
                    stopScreenSharing();
                }
                isFirstFrameSent = true;
            }
        }
    }
}
