/*
 * Keeps a top-panel fragment in step with call and media events. attachView stores the fragment,
 * sets its mute indicator from the endpoint controller's current media state, and then subscribes
 * to the service event bus. detachView unsubscribes before clearing the fragment. Speaker-mute
 * events update the indicator, and call-state events make the fragment register its lock-room
 * listener once the call is established.
 */
package com.dallezo.androidvideocalling.ui.manager;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MediaControlStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.fragment.TopPanelFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopPanelManager {

    private static final Logger LOG = LoggerFactory.getLogger(TopPanelManager.class);

    private TopPanelFragment topPanelFragment;

    public void attachView(TopPanelFragment fragment) {
        LOG.debug("attachView");
        this.topPanelFragment = fragment;

        EndpointController endpointController = VideoCallingService.getEndpointController();
        // With no controller, or a failing read, the fragment keeps its own mute display until the
        // first MediaControlStateChangedEvent arrives.
        if (endpointController != null) {
            try {
                fragment.setMuted(endpointController.getMediaControlsState().isSpeakerMuted());
            } catch (IllegalControllerStateException ex) {
                LOG.warn("getMediaControlsState() failed: " + ex);
            }
        }

        VideoCallingService.registerEventBus(this);
    }

    public void detachView() {
        LOG.debug("detachView");

        // Unsubscribing first stops new deliveries. The handlers still check for null in case an
        // event is already being delivered.
        VideoCallingService.unregisterEventBus(this);

        this.topPanelFragment = null;
    }

    /**
     * The outgoing video and presentation flags are only logged. The only effect is the listener
     * registration, which repeats on every CallStateChangedEvent while the call is established.
     */
    private void updateState(CallProperties callProperties) {
        boolean hasOutgoingVideo = callProperties.hasOutgoingVideo();
        boolean isOutgoingPresentationActive = callProperties
                .isOutgoingPresentationActive();

        LOG.debug("updateButtonsState: hasOutgoingVideo: " + hasOutgoingVideo + ", "
                + "isOutgoingPresentationActive=" + isOutgoingPresentationActive);

        if (callProperties.isCallEstablished()) {
            if (topPanelFragment!=null) {
                topPanelFragment.registerLockRoomListener();
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted the event, so the
     * fragment is touched only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaControlStateChangedEvent event) {
        LOG.debug("onMessageEvent(): MediaControlStateChangedEvent");

        boolean mute = event.getMediaControlsState().isSpeakerMuted();
        if (topPanelFragment != null) {
            topPanelFragment.setMuted(mute);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateChangedEvent event) {
        LOG.debug("onMessageEvent(): CallStateChangedEvent");
        updateState(event.getProperties());
    }
}
