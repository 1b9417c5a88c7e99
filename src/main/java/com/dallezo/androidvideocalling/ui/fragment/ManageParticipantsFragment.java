/*
 * Shows the conference participants who are currently connected, one row each, with icons for
 * audio mute, video off and recording, and it highlights the active speaker. Conference events
 * reach conferenceEventsListener, which posts work to the main thread. Most events rebuild the
 * list from ConferenceHelper's participants through ParticipantAdapter.updateAdapter; a change of
 * active speaker only redraws the affected rows. The listener is registered in onResume and
 * removed in onPause. The host activity must implement OnManageParticipantsListener, and both the
 * invite button and taps on a row are forwarded to it.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVMediaMode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageParticipantsFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger(ManageParticipantsFragment.class);

    /**
     * Callbacks never touch the adapter directly; they post through this main-looper handler, so
     * RecyclerView and view updates run on the main thread whatever thread the event arrives on.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ParticipantAdapter adapter;
    private OnManageParticipantsListener listener;
    private LinearLayout inviteButton;
    private ConferenceHelper confHelper;

    /**
     * Any of these events can change who is connected or the mute, video or recording flags, so
     * each one triggers a full reload, except active-speaker changes.
     */
    ConferenceHelper.ConferenceEventsListener conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter() {

        @Override
        public void onParticipantStateChanged(Participant participant, DVParticipantState state, DVParticipantReasonCode reason) {
            onParticipantsNeedReload();
        }

        @Override
        public void onRecordingStateChanged(Conference conference, Participant participant, DVRecordingSessionState state, DVRSSReasonCode reason) {
            onParticipantsNeedReload();
        }

        @Override
        public void onMuteAllChanged(boolean mute, DVConferenceControlReasonCode reasonCode) {
            onParticipantsNeedReload();
        }

        @Override
        public void onActiveSpeakerChanged(Participant currentSpeaker, Participant previousSpeaker) {
            // Only the ID is kept; a null speaker clears the highlight, so just the previous
            // speaker's row is redrawn.
            uiHandler.post(() -> adapter.updateActiveSpeaker(currentSpeaker != null ? currentSpeaker.getID() : null));
        }

        @Override
        public void onMuteParticipant(Conference cursesConference,
                                      Participant participant,
                                      boolean muteAudio,
                                      boolean muteVideo,
                                      boolean isRemoteAction,
                                      DVParticipantReasonCode reason) {
            onParticipantsNeedReload();
        }

        @Override
        public void onUnmuteParticipant(Conference cursesConference, Participant participant, DVParticipantReasonCode reasonCode) {
            onParticipantsNeedReload();
        }

        @Override
        public void onParticipantLeaveConference(Participant participant) {
            onParticipantsNeedReload();
        }
    };

    /**
     * Arguments are an empty Bundle; the fragment reads everything from the running call instead.
     */
    public static ManageParticipantsFragment newInstance() {
        ManageParticipantsFragment fragment = new ManageParticipantsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created here, before onViewCreated and onResume, because both of them
        // call updateAdapter on it.
        adapter = new ParticipantAdapter();
        return inflater.inflate(R.layout.fragment_manage_participants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the RecyclerView and its adapter
        RecyclerView rvParticipants = view.findViewById(R.id.rvParticipants);
        rvParticipants.setHasFixedSize(true);
        rvParticipants.setAdapter(adapter);
        rvParticipants.setLayoutManager(new LinearLayoutManager(getActivity()));

        inviteButton = view.findViewById(R.id.invite_btn);

        inviteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ invite participants click");

                if (listener != null) {
                    try {
                        listener.onSendInvite();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The button stays disabled until updateAdapter finds the local participant connected.
        inviteButton.setEnabled(false);

        // Fills the list at once; if no call is active, the resulting NullPointerException is
        // caught inside updateAdapter and the list stays empty.
        adapter.updateAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the callback interface, or attaching fails immediately with a
        // RuntimeException.
        if (context instanceof OnManageParticipantsListener) {
            listener = (OnManageParticipantsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnManageParticipantsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the null checks in the click handlers ignore any taps that
        // arrive after detach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no call controller or no conference helper, no listener is registered, and onPause
        // then has nothing to remove.
        CallController cc = VideoCallingService.getCallController();
        if (cc != null) {
            confHelper = cc.getConferenceHelper();
            if (confHelper != null) {
                confHelper.registerListener(conferenceEventsListener);
                adapter.updateAdapter();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering stops conference events while the fragment is not visible; nulling the
        // field keeps a second onPause from unregistering again.
        if (confHelper != null) {
            confHelper.unregisterListener(conferenceEventsListener);
            confHelper = null;
        }
        super.onPause();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.call_more_manage_participants_text);
    }

    /**
     * Rebuilds on the main thread; updateAdapter itself skips the redraw when nothing relevant
     * changed.
     */
    private void onParticipantsNeedReload() {
        uiHandler.post(() -> {
            adapter.updateAdapter();
        });
    }

    public interface OnManageParticipantsListener {
        void onMute(Participant participant);

        void onSendInvite() throws UnsupportedEncodingException;
    }

    // adapter for rvParticipants

    private class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantHolder> {

        /**
         * Rows currently shown; replaced as a whole only when the rebuilt list differs from it.
         */
        private final ArrayList<ParticipantItem> list = new ArrayList<>();

        /**
         * Read by ParticipantHolder.bind to pick the active-speaker audio icon.
         */
        public String activeSpeakerId;

        @Override
        public ParticipantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_participant, parent, false);
            return new ParticipantHolder(view);
        }

        @Override
        public void onBindViewHolder(ParticipantHolder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private boolean muted(Participant participant) {
            return participant.getIsAudioMute() ||
                   participant.getIsMaintenance(); // maintenance participants count as muted
        }

        /**
         * Redraws only the rows of the old and new speaker instead of the whole list. Example: if
         * the speaker moves from the row at index 0 to the row at index 3, only
         * notifyItemChanged(0) and notifyItemChanged(3) run.
         */
        public void updateActiveSpeaker(String speakerId) {
            String prevSpeakerId = activeSpeakerId;
            activeSpeakerId = speakerId;
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).participant.getID();
                if (id.equals(prevSpeakerId) || id.equals(activeSpeakerId)) {
                    notifyItemChanged(i);
                }
            }
        }

        /**
         * Appends the count to the base title, e.g. 3 rows give "<title> (3)"; the host activity
         * must be an AppCompatActivity with a support action bar.
         */
        private void updateActionBarTitle(int participantsCount) {
            String newTitle = getString(R.string.call_more_manage_participants_text) + " (" + participantsCount + ")";
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(newTitle);
        }

        /**
         * Reads the active speaker and participants from the conference helper and keeps only the
         * connected ones, snapshotting their flags into ParticipantItems. It enables invite only
         * when the local participant is among them. A missing call controller, or getString on a
         * detached fragment, throws an exception that is caught below, which leaves the old rows
         * in place.
         */
        void updateAdapter() {
            try {
                CallController cc = VideoCallingService.getCallController();
                ConferenceHelper confHelper = cc.getConferenceHelper();

                // our current active speaker, before we change our adapter
                activeSpeakerId = confHelper.lastActiveSpeakerID;

                Participants participants = confHelper.getParticipants();
                int participantCount = participants.numParticipants();

                ArrayList<ParticipantItem> newList = new ArrayList<>();

                boolean selfConnected = false;

                for (int i = 0; i < participantCount; i++) {
                    Participant p = participants.getParticipantByIndex(i);
                    // Participants in any other state are left out of the rows and out of the
                    // count in the title.
                    if (p.getState() == DVParticipantState.DVPS_Connected) {
                        ParticipantItem pi = new ParticipantItem(p,
                                muted(p),
                                p.getVideoMode() == DVMediaMode.DVMM_INACTIVE,
                                p.getRecordingState() == DVRecordingSessionState.DVRSS_Recording);
                        newList.add(pi);

                        if (p.getIsSelf()) {
                            selfConnected = true;
                        }
                    }
                }

                inviteButton.setEnabled(selfConnected);

                // ParticipantItem.equals compares the ID and three flags. For example, if one
                // participant mutes audio, isMuted differs, so every row is redrawn and the title
                // is refreshed. Changes to other properties alone cause no redraw.
                if (!newList.equals(list)) {
                    list.clear();
                    list.addAll(newList);
                    adapter.notifyDataSetChanged();

                    // The title count follows the rows, so it counts connected participants only.
                    updateActionBarTitle(list.size());
                }
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        class ParticipantHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlLine;
            TextView tvName;
            ImageView ivMute, ivVideo, ivRecording;

            ParticipantHolder(View itemView) {
                super(itemView);
                rlLine = itemView.findViewById(R.id.rlLine);
                tvName = itemView.findViewById(R.id.tvName);
                ivMute = itemView.findViewById(R.id.ivMute);
                ivVideo = itemView.findViewById(R.id.ivVideo);

                ivRecording = itemView.findViewById(R.id.ivRecording);
            }

            void bind(ParticipantItem participantItem) {
                tvName.setText(participantItem.getParticipant().getDisplayName());
                final boolean activeSpeaker = participantItem.participant.getID().equals(activeSpeakerId);
                // Mute takes priority: a muted active speaker still gets the gray audio-off icon;
                // the active icon shows only for an unmuted active speaker.
                final int muteIconId = participantItem.isMuted() ? R.drawable.call_audio_off_gray :
                        activeSpeaker ? R.drawable.call_audio_on_active : R.drawable.call_audio_on_gray;
                ivMute.setImageResource(muteIconId);

                final int videoIconId = participantItem.isVideoMuted ? R.drawable.call_video_off_gray : R.drawable.call_video_on_gray;
                ivVideo.setImageResource(videoIconId);

                ivRecording.setVisibility(participantItem.isRecording() ? View.VISIBLE : View.GONE);

                // The listener is set again on every bind because holders are recycled, so it
                // always captures the participant now shown in this row.
                rlLine.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClickDebounced(View v) {
                        LOG.info("☝ on mute participant click");

                        if (listener != null) {
                            listener.onMute(participantItem.getParticipant());
                        }
                    }
                });
            }
        }
    }

    // one participant item for rvParticipants

    private static class ParticipantItem {
        /**
         * Snapshot of one connected participant's flags, taken when updateAdapter rebuilt the
         * list.
         */
        Participant participant;
        boolean isMuted;
        boolean isVideoMuted;
        boolean isRecording;

        ParticipantItem(Participant participant,
                        boolean isMuted,
                        boolean isVideoMuted,
                        boolean isRecording) {
            this.participant = participant;
            this.isMuted = isMuted;
            this.isVideoMuted = isVideoMuted;
            this.isRecording = isRecording;
        }

        public Participant getParticipant() {
            return participant;
        }


        boolean isMuted() {
            return isMuted;
        }

        boolean isRecording() {
            return isRecording;
        }

        /**
         * Two items are equal when they refer to the same participant ID and have the same three
         * flags, whatever the Participant object instance is; updateAdapter's list comparison
         * relies on this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParticipantItem that = (ParticipantItem) o;
            return isMuted == that.isMuted &&
                    isVideoMuted == that.isVideoMuted &&
                    isRecording == that.isRecording &&
                    Objects.equals(participant.getID(), that.participant.getID());
        }

        @Override
        public int hashCode() {
            // Hashes the same four values that equals compares, which keeps the two consistent.
            return Objects.hash(participant.getID(), isMuted, isVideoMuted, isRecording);
        }
    }
}
