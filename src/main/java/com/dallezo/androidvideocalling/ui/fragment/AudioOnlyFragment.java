/*
 * Call-screen content for audio-only calls: it shows an optional poor-bandwidth note and the
 * current active speaker's name. The poor-bandwidth flag travels in the fragment arguments from
 * newInstance to onCreateView. Between onResume and onPause the fragment listens to the current
 * call's ConferenceHelper and posts speaker changes to the main looper before touching the label.
 * Taps on the root view reach the host through CallRootFragment.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.mediaengine.Participant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioOnlyFragment extends CallRootFragment {
    private static final Logger LOG = LoggerFactory.getLogger(AudioOnlyFragment.class);
    private static final String IS_POOR_BANDWIDTH_KEY = "isPoorBandwidth";
    /**
     * A main-looper handler, so label updates run on the UI thread whichever thread delivers
     * conference events.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView tvActiveSpeaker;
    /**
     * Held only between onResume and onPause, so onPause unregisters from the same helper it
     * registered with.
     */
    private ConferenceHelper confHelper;

    public static AudioOnlyFragment newInstance(boolean isPoorBandwidth) {
        AudioOnlyFragment f = new AudioOnlyFragment();

        // Supply the poor bandwidth flag as an argument.
        Bundle args = new Bundle();
        // The framework keeps arguments when it recreates the fragment, unlike constructor
        // parameters.
        args.putBoolean(IS_POOR_BANDWIDTH_KEY, isPoorBandwidth);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_audio_only, container, false);
        // Missing arguments or a missing key count as false, which hides the note.
        boolean isPoorBandwidth = getArguments() != null ? getArguments().getBoolean(IS_POOR_BANDWIDTH_KEY, false) : false;
        TextView messageSmallTv = view.findViewById(R.id.message_small);
        messageSmallTv.setVisibility(isPoorBandwidth ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentViewClicked();
            }
        });

        tvActiveSpeaker = view.findViewById(R.id.tvActiveSpeaker);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no active call controller or no helper, nothing is registered and the speaker label
        // never updates.
        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            confHelper = callController.getConferenceHelper();
            if (confHelper != null) {
                confHelper.registerListener(conferenceEventsListener);
            }
        }
    }

    ConferenceHelper.ConferenceEventsListener conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter() {
        @Override
        public void onActiveSpeakerChanged(Participant currentActiveSpeaker, Participant previousActiveSpeaker) {
            // The name is computed before posting so the runnable captures a fixed value; a null
            // speaker hides the label and clears its text.
            String name = currentActiveSpeaker != null ? currentActiveSpeaker.getDisplayName() : null;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvActiveSpeaker.setVisibility(name != null ? View.VISIBLE : View.GONE);
                    tvActiveSpeaker.setText(name == null ? "" : name);
                }
            });
        }
    };

    @Override
    public void onPause() {
        // Undoes the onResume registration so a paused fragment gets no events; clearing the field
        // keeps a second pause from unregistering again.
        if (confHelper != null) {
            confHelper.unregisterListener(conferenceEventsListener);
            confHelper = null;
        }

        super.onPause();
    }
}
