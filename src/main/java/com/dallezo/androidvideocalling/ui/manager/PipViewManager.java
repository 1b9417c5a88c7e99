/*
 * Controls a picture-in-picture surface during a call: it decides whether the small view shows the
 * local camera or the incoming video, hands the view's Surface to the endpoint or call controller,
 * and tells the view how to size itself. create() reads the controllers and subscribes to service
 * events, and destroy() unsubscribes. attach() and detach() bind the UI view. When presentation
 * events arrive, switchVideoMode() moves the surface from the old video source to the new one and
 * resizes the view. Media control events update the cached camera state that switchCamera() reads.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.res.Configuration;
import android.view.Surface;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.MediaControlsState;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.IncomingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MediaControlStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.mediaengine.GeneralException;

import java.util.EnumSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipViewManager {

    private static final Logger LOG = LoggerFactory.getLogger(PipViewManager.class);

    /**
     * Implemented by the hosting UI. The manager asks it for the surface and the current
     * orientation, and tells it to resize.
     */
    public interface PipView {

        void updatePIPDimensions(boolean fromFullscreen);

        Surface getPipSurface();

        int getCurrentOrientation();
    }

    /**
     * IncomingVideo is chosen only when an outgoing presentation is active and incoming video
     * exists. Every other combination maps to SelfView.
     */
    private enum PipVideoMode {
        SelfView,
        IncomingVideo,
    }

    private CallController callController;
    private MediaControlsState mediaControlsState;

    private PipView pipView;
    private PipVideoMode videoMode = PipVideoMode.SelfView;

    public void create() {
        LOG.trace("create()");
        callController = VideoCallingService.getCallController();
        VideoCallingService.registerEventBus(this);

        // Registration happens before this early return, so destroy() still has a subscription to
        // remove even when no call controller exists.
        if(callController == null) {
            return;
        }

        try {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            mediaControlsState = endpointController.getMediaControlsState();

            // For example, if the user is presenting and the remote side sends video, the pip
            // shows the remote video. If the user is presenting without incoming video, it shows
            // self view.
            videoMode = (callController.getCallProperties().isOutgoingPresentationActive()
                    && callController.getCallProperties().hasIncomingVideo())? PipVideoMode.IncomingVideo : PipVideoMode.SelfView;

        } catch (IllegalControllerStateException e) {
            LOG.error("onCreate error: " + e.getMessage());
            return;
        }
    }

    public void destroy() {
        LOG.trace("destroy()");
        VideoCallingService.unregisterEventBus(this);
    }

    public void attach(PipView view) {
        LOG.trace("attach()");
        // A second attach() without a detach() in between throws instead of replacing the view.
        if(pipView != null) {
            throw new IllegalStateException("View already attached");
        }

        pipView = view;

        updatePIPDimensions(pipView.getCurrentOrientation(), videoMode);
    }

    public void detach() {
        LOG.trace("detach()");
        pipView = null;
    }

    public void switchCamera() {
        // This is null until create() or a media control event supplies state. With null, the next
        // camera chosen below is CAMERA_BACK.
        EndpointHelper.CameraType currentCamera = mediaControlsState != null ? mediaControlsState.getCameraType() : null;
        LOG.info("Switching the camera: currentCamera=" + currentCamera);

        // Only self view shows the local camera, so camera switching is ignored while the pip
        // shows incoming video.
        if(videoMode == PipVideoMode.SelfView) {

            EndpointController endpointController = VideoCallingService.getEndpointController();
            if(endpointController != null) {
                EndpointHelper.CameraType nextCameraType = currentCamera == EndpointHelper.CameraType.CAMERA_BACK
                        ? EndpointHelper.CameraType.CAMERA_FRONT : EndpointHelper.CameraType.CAMERA_BACK;
                endpointController.toggleCamera(nextCameraType);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LOG.trace("onConfigurationChanged()");

        if (pipView != null) {
            updatePIPDimensions(newConfig.orientation, videoMode);
        }
    }

    private void switchVideoMode(CallProperties properties) {

        PipVideoMode mode = (properties.isOutgoingPresentationActive() && properties.hasIncomingVideo())? PipVideoMode.IncomingVideo : PipVideoMode.SelfView;

        LOG.trace("switchVideoMode(): mode = " + mode);

        if (videoMode == mode) {
            LOG.trace("switchVideoMode(): video mode already " + mode);
            return;
        }

        // The old handle is detached while videoMode still holds the old mode, because
        // detachVideoHandle() picks its branch from videoMode. The new mode is set before
        // attaching so attachVideoHandle() uses the new source.
        if (pipView != null) {
            detachVideoHandle();
            videoMode = mode;
            attachVideoHandle();

            updatePIPDimensions(pipView.getCurrentOrientation(), mode);
        }

        // Records the mode even when no view is attached, so a later attach() sizes the view for
        // the current mode.
        videoMode = mode;
    }

    public void attachVideoHandle() {
        LOG.trace("attachVideoHandle(): videoMode = " + videoMode);

        if (callController == null) {
            return;
        }

        // This reads pipView without a null check, so a view must be attached before this is
        // called.
        Surface surface = pipView.getPipSurface();
        if(surface == null) {
            return;
        }

        switch (videoMode) {
            case SelfView:
                // Self video is routed to the surface only while a call is active.
                if (callController.isCallActive()) {
                    VideoCallingService.getEndpointController().showSelfVideo(true, surface);
                }
                break;
            case IncomingVideo:
                callController.attachVideoWindowHandle(surface);
                break;
        }
    }

    public void detachVideoHandle() {
        LOG.trace("detachVideoHandle(): videoMode = " + videoMode);

        switch (videoMode) {
            case SelfView:
                try {
                    if (VideoCallingService.getEndpointController() != null) {
                        // Passing false with a null surface takes self video off the pip surface.
                        // Failures are logged and not rethrown, so a mode switch still proceeds to
                        // attach.
                        VideoCallingService.getEndpointController().showSelfVideoSync(false, null);
                    }
                } catch (IllegalControllerStateException | IllegalHelperStateException | GeneralException e) {
                    LOG.error("failed to detach self video surface: " + e);
                }
                break;
            case IncomingVideo:
                if (callController != null) {
                    // A missing surface means there is nothing to detach from the call.
                    Surface surface = pipView.getPipSurface();
                    if(surface == null) {
                        return;
                    }
                    callController.detachVideoWindowHandle(surface);
                }
                break;
        }
    }

    private void updatePIPDimensions(int orientation, PipVideoMode mode) {
        LOG.trace("updatePIPDimensions(): orientation = " + orientation);
        boolean fromFullscreen = false;
        // Incoming video always sizes as fullscreen. Self view does so only in landscape, so self
        // view in portrait gets false.
        if (mode == PipVideoMode.IncomingVideo) {
            fromFullscreen = true;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fromFullscreen = true;
        }

        pipView.updatePIPDimensions(fromFullscreen);
    }

    /**
     * MAIN thread mode delivers these events on the main thread, so the view calls they trigger
     * run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OutgoingPresentationStateChangedEvent event) {
        LOG.debug("onMessageEvent(OutgoingPresentationStateChangedEvent)");
        switchVideoMode(event.getProperties());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IncomingPresentationStateChangedEvent event) {
        LOG.debug("onMessageEvent(IncomingPresentationStateChangedEvent)");
        switchVideoMode(event.getProperties());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaControlStateChangedEvent event) {
        EnumSet type = event.getMediaControlType();
        // This cached state is what switchCamera() uses to pick the opposite camera.
        mediaControlsState = event.getMediaControlsState();

        LOG.info("onMessageEvent(CallControlStateChangedEvent): type=" + type + ", cameraType=" + mediaControlsState.getCameraType()
                + ", isCameraMuted=" + mediaControlsState.isCameraMuted()
                + ", isSpeakerMuted=" + mediaControlsState.isSpeakerMuted()
                + ", isMicMuted=" + mediaControlsState.isMicMuted());
    }
}
