/*
 * Shows the call's top panel: the remote party's name, an optional call-duration label, a
 * room-lock indicator, a camera toggle and an audio button. The view is built in onCreateView.
 * After that the host activity drives the panel through setters, which must not run before then
 * because they touch the views. The audio and camera icons are restyled from three shared flags:
 * isMuted, isBluetooth and isShareScreen. Clicks go to the host through Callbacks, which is taken
 * in onAttach. The lock indicator follows the ConferenceHelper of the current CallController: its
 * listener is registered in onResume and removed in onPause.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.ConnectionString;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel on top of screen. It includes name label, call duration, lock room indicator, toggle camera and audio buttons
 */
public class TopPanelFragment extends BaseFragment {
    private static final Logger LOG = LoggerFactory.getLogger(TopPanelFragment.class);

    protected View panelTop;
    protected TextView lblName;
    protected ViewGroup vgLockRoom;
    protected TextView lblCallDuration;
    protected Button bToggleCamera;
    protected Button bAudio;
    protected FrameLayout flToggleCamera;
    protected FrameLayout flAudio;
    /**
     * Together with isBluetooth and isShareScreen, this picks the audio button drawable in
     * updateSpeakerButtonState.
     */
    protected boolean isMuted;

    /**
     * Bound to the main looper, so a lock-change event updates the indicator on the UI thread
     * whatever thread reports it.
     */
    private Handler handler;
    private Callbacks callbacks;
    /**
     * Non-null only while registered with a ConferenceHelper; null means nothing is registered,
     * and registerLockRoomListener relies on this to avoid registering twice.
     */
    private ConferenceHelper.ConferenceEventsListener conferenceEventsListener;
    protected boolean isBluetooth;
    private boolean isShareScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("onCreateView()");
        ViewGroup rootView = new FrameLayout(getActivity());
        initViews(inflater, rootView);
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup root) {
        LOG.trace("initViews()");
        isBluetooth = false;
        // Clears the root first, so calling initViews again on the same root does not stack a
        // second copy of the layout.
        root.removeAllViewsInLayout();
        // Because a root is passed, the layout is attached to it and v is the root itself, so the
        // lookups below search the whole inflated panel.
        View v = inflater.inflate(R.layout.fragment_top_panel, root);

        lblName = v.findViewById(R.id.lbl_name);
        lblCallDuration = v.findViewById(R.id.lbl_call_duration);
        // GONE rather than INVISIBLE, so when the time counter preference is off the label takes
        // no space; updateCallDuration still sets its text.
        if (MeetingPrefs.isTimeCounterOn(getActivity()))
            lblCallDuration.setVisibility(View.VISIBLE);
        else
            lblCallDuration.setVisibility(View.GONE);


        panelTop = v.findViewById(R.id.relativeLayout);
        flToggleCamera = v.findViewById(R.id.flToggleCamera);
        // The listener goes on the enclosing frame, not on the button. callbacks can be null if
        // the host does not implement Callbacks, and then the click is only logged.
        flToggleCamera.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ toggle camera clicked");
                if (callbacks != null) {
                    callbacks.onToggleCamera();
                }
            }
        });
        bToggleCamera = v.findViewById(R.id.bToggleCamera);

        flAudio = v.findViewById(R.id.flAudio);
        flAudio.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ audio clicked");
                if (callbacks != null) {
                    callbacks.onToggleSpeaker(flAudio);
                }
            }
        });
        bAudio = v.findViewById(R.id.bAudio);

        vgLockRoom = v.findViewById(R.id.vgLockRoom);
    }

    /**
     * Implemented by the host activity; onAttach casts the attaching context to this type.
     */
    public interface Callbacks {
        void onToggleCamera();

        void onToggleSpeaker(View v);
    }

    @Override
    public void onAttach(Context activity) {
        LOG.trace("onAttach()");
        super.onAttach(activity);
        // A failed cast is logged and leaves callbacks null, so panel clicks are ignored instead
        // of crashing.
        try {
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            LOG.error("Activity must implement BottomPanelFragment.Callbacks");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again the listener that onPause removed, and shows the lock state it missed.
        registerLockRoomListener();
        updatedLockRoomStatus();
    }

    @Override
    public void onPause() {
        // With no call controller or helper there is nothing registered to remove, and the field
        // keeps its value.
        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            ConferenceHelper helper = callController.getConferenceHelper();
            // Unregisters only if a listener was registered. The field is cleared afterwards so
            // the listener can be registered again.
            if (helper != null && conferenceEventsListener != null) {
                helper.unregisterListener(conferenceEventsListener);
                conferenceEventsListener = null;
            }
        }

        super.onPause();
    }

    /**
     * Picks the label text in this order: a non-blank displayName as given; otherwise a default
     * string if the URI does not parse; otherwise the room number for a C3 conference; otherwise
     * the name part of the URI. For example, a blank name with a parsable URI for a non-conference
     * peer shows only that URI's name part.
     */
    public void setDisplayName(CallProperties.RemotePeerType type, String displayName, String remoteURI) {
        LOG.trace("setDisplayName(), remotePeerType=" + type + ", displayName=" + displayName + ", remoteURI=" + remoteURI);
        ConnectionString remoteURIStruct = null;

        try {
            // A parse failure leaves remoteURIStruct null, which selects the default label when
            // the display name is blank.
            remoteURIStruct = ConnectionString.parse(remoteURI);
        } catch (ConnectionString.ParsingException e) {
            LOG.warn("Can not parse remoteUri", e);
        }

        if (StringUtils.isBlank(displayName)) {
            if (remoteURIStruct == null) {
                displayName = getResources().getString(R.string.call_recipient_name_default_value_text);
            } else if (type != CallProperties.RemotePeerType.PEER_C3CONFERENCE) {
                // If display name is blank then use only the name part of the URI
                displayName = remoteURIStruct.toString(false, false, true);
            } else {
                // If call is C3CONFERENCE then display room number from URI
                displayName = getString(R.string.call_room_number_text_format, remoteURIStruct.number);
            }
        }

        lblName.setText(displayName);
    }

    public View getTopPanelView() {
        return panelTop;
    }

    public void updateCallDuration(String callDuration) {
        lblCallDuration.setText(callDuration);
    }

    /**
     * Returns without doing anything when there is no call controller or helper. A listener is
     * created and registered only if none is held, so repeated calls such as each onResume
     * register at most one.
     */
    public void registerLockRoomListener() {
        CallController callController = VideoCallingService.getCallController();
        if (callController == null) {
            return;
        }

        ConferenceHelper helper = callController.getConferenceHelper();
        if (helper == null) {
            return;
        }

        if (conferenceEventsListener == null) {
            conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter() {
                @Override
                public void onConferenceLockChanged() {
                    // Posting through handler keeps the view change on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatedLockRoomStatus();
                        }
                    });
                }
            };

            helper.registerListener(conferenceEventsListener);
        }
    }

    /**
     * Leaves visibility unchanged when there is no controller or helper. INVISIBLE keeps the
     * indicator's space, so neighbouring views do not shift when the lock changes.
     */
    public void updatedLockRoomStatus() {
        CallController callController = VideoCallingService.getCallController();
        if (callController == null) {
            return;
        }

        ConferenceHelper helper = callController.getConferenceHelper();
        if (helper == null) {
            return;
        }

        if (helper.isLocked()) {
            vgLockRoom.setVisibility(View.VISIBLE);
        } else {
            vgLockRoom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When collapsed, the panel is moved up by the bottom panel's height dimension; for example, a
     * dimension of 150px gives a translationY of -150. When expanded it returns to 0.
     */
    public void restoreCollapsiblePanelsPosition(boolean isExpanded) {
        LOG.trace("restoreCollapsiblePanelsPosition(), isExpanded=" + isExpanded);
        if (isExpanded) {
            getTopPanelView().setTranslationY(0);
        } else {
            getTopPanelView().setTranslationY(-getResources().getDimension(R.dimen.pnl_bottom_height));
        }
    }

    public void setTextAppearance(boolean enableStyle) {
        if (!isAdded()) {
            return;
        }
    }

    public boolean getBluetoothState() {
        return isBluetooth;
    }

    /**
     * Stores the flag and redraws the audio button right away, so the view must already exist.
     */
    public void setBluetoothState(boolean isBluetooth) {
        this.isBluetooth = isBluetooth;
        updateSpeakerButtonState();
    }

    /**
     * Screen sharing outranks mute, and mute outranks the plain icon. For example, with
     * isBluetooth true, isShareScreen false and isMuted true, this gives call_bluetooth_mute; with
     * isShareScreen true it gives the disabled icon whatever isMuted is.
     */
    private void updateSpeakerButtonState() {
        if (isBluetooth) {
            bAudio.setBackgroundResource(
                    isShareScreen ? R.drawable.call_disable_bluetooth_mute : isMuted ? R.drawable.call_bluetooth_mute : R.drawable.call_bluetooth);
        } else {
            bAudio.setBackgroundResource(
                    isShareScreen ? R.drawable.call_disable_audio_mute : isMuted ? R.drawable.call_audio_mute : R.drawable.call_audio);
        }
    }

    private void updateToggleCameraIcon() {
        bToggleCamera.setBackgroundResource(isShareScreen ? R.drawable.call_rotate_camera_disabled : R.drawable.call_rotate_camera);
    }

    /**
     * Only changes the icon; it does not mute any audio itself.
     */
    public void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
        updateSpeakerButtonState();
    }

    /**
     * While sharing, both icons switch to their disabled drawables and the camera frame, the audio
     * button and the audio frame are disabled. Passing false restores all of them.
     */
    public void setShareScreen(boolean isShareScreen) {
        this.isShareScreen = isShareScreen;

        updateToggleCameraIcon();
        // A disabled view receives no clicks, so onToggleCamera is not called while the screen is
        // shared.
        flToggleCamera.setEnabled(!this.isShareScreen);

        updateSpeakerButtonState();
        bAudio.setEnabled(!this.isShareScreen);
        flAudio.setEnabled(!this.isShareScreen);
    }
}
