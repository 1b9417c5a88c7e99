/*
 * Shows the in-call "more" panel. Five menu rows and a manage-participants button pass taps to the
 * host activity through Callback, while the mute-all and lock-room buttons act on the conference
 * directly through ConferenceHelper. onResume fetches the helper from the call controller and
 * subscribes to it, and onPause drops it again. Conference events are posted to the main looper,
 * where updateButtonStates rereads lock, mute and participant state and refreshes the buttons'
 * enabled flags, icon and labels.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreFragment extends Fragment
{
    private static final Logger LOG = LoggerFactory.getLogger(MoreFragment.class);

    /**
     * Contract the host must meet: onAttach throws unless the context implements it, and every tap
     * handler checks that listener is non-null, so taps after onDetach do nothing.
     */
    public interface Callback
    {
        void dismissMoreFragment();

        void onKeypadClicked();

        void onManageParticipantsClicked();

        void onStatisticsClicked();

        void onFeedbackClicked();

        void onCheckNetworkClicked();
    }

    private LinearLayout llCancel;
    private RelativeLayout llCheckNetwork;
    private RelativeLayout llFeedback;
    private RelativeLayout llKeypad;
    private RelativeLayout llStatistic;
    private Button btnMuteAll;
    private Button btnLockRoom;
    private Button btnManageParticipants;
    private Callback listener;
    private View panelView;

    /**
     * Non-null only from onResume until onPause, while conferenceEventsListener is registered on
     * it; when it is null, updateButtonStates falls back to disabled mute and lock buttons and the
     * unlocked look.
     */
    private ConferenceHelper confHelper;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static MoreFragment newInstance()
    {
        MoreFragment fragment = new MoreFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public MoreFragment()
    {
    }

    /**
     * Created on the main looper in onCreate, so refreshes triggered by conference events run on
     * the UI thread whichever thread delivers them.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    // Need to prevent another tap interim for short period time (750ms)
    private DebouncedClickListener.ClickLock simultaneousClickingLock = new DebouncedClickListener.ClickLock(750, false);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        panelView = view.findViewById(R.id.rlMainLayout);

        llCancel = view.findViewById(R.id.llCancel);
        // The cancel, statistics, feedback, check network, keypad and manage participants
        // listeners all share simultaneousClickingLock, so a tap on one is debounced against taps
        // on the others and not just against itself.
        llCancel.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ cancel click");
                if (listener != null)
                {
                    listener.dismissMoreFragment();
                }
            }
        });

        llStatistic = view.findViewById(R.id.llStatistic);
        llStatistic.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ statistics click");
                if (listener != null)
                {
                    listener.onStatisticsClicked();
                }
            }
        });

        llFeedback = view.findViewById(R.id.llFeedback);
        llFeedback.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ feedback click");
                if (listener != null)
                {
                    listener.onFeedbackClicked();
                }
            }
        });

        llCheckNetwork = view.findViewById(R.id.llCheckNetwork);
        llCheckNetwork.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ check network click");
                if (listener != null)
                {
                    listener.onCheckNetworkClicked();
                }
            }
        });

        llKeypad = view.findViewById(R.id.llKeypad);
        llKeypad.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ keypad click");
                if (listener != null)
                {
                    listener.onKeypadClicked();
                }
            }
        });

        btnMuteAll = view.findViewById(R.id.btnMuteAll);
        // Mute-all and lock-room get their own debouncers instead of the shared lock; each does
        // nothing while no helper is held, and mute-all checks canMuteAll again at tap time in
        // case the button's enabled state is stale.
        btnMuteAll.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ mute all click");
                if (confHelper != null)
                {
                    if (confHelper.canMuteAll())
                    {
                        confHelper.muteAll();
                    }
                }
            }
        });

        btnLockRoom = view.findViewById(R.id.btnLockRoom);
        btnLockRoom.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ lock room click");
                if (confHelper != null)
                {
                    // Toggles on the current state; the button itself is not redrawn here but on
                    // the next updateButtonStates, for example after onConferenceLockChanged
                    // arrives.
                    if (confHelper.isLocked())
                    {
                        confHelper.unLockRoom();
                    }
                    else
                    {
                        confHelper.lockRoom();
                    }
                }
            }
        });

        btnManageParticipants = view.findViewById(R.id.btnManageParticipants);
        btnManageParticipants.setOnClickListener(new DebouncedClickListener(simultaneousClickingLock)
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ manage participants click");
                if (listener != null)
                {
                    listener.onManageParticipantsClicked();
                }
            }
        });

        // confHelper is still null here because it is only obtained in onResume, so this first
        // pass shows disabled mute and lock buttons and the plain participants label until
        // onResume refreshes them.
        updateButtonStates();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clears the shared click lock, so a lock left set from before the fragment was paused
        // does not block the first taps after it returns.
        simultaneousClickingLock.lockedState = false;

        // Must come before updateButtonStates, which reads confHelper to fill in the lock, mute
        // and participant state.
        updateConfHelper();

        updateButtonStates();
    }

    @Override
    public void onPause()
    {
        // Unregisters before dropping the reference so the helper stops notifying a paused
        // fragment; updateConfHelper registers again on the next onResume, keeping at most one
        // registration.
        if (confHelper != null)
        {
            confHelper.unregisterListener(conferenceEventsListener);
            confHelper = null;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails fast when the host activity cannot receive the panel's navigation callbacks.
        if (context instanceof Callback)
        {
            listener = (Callback) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnMoreListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        listener = null;
    }

    /**
     * Every handled event only schedules a full refresh; none inspects its arguments, because
     * updateButtonStates rereads all state from the helper.
     */
    ConferenceHelper.ConferenceEventsListener conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter()
    {
        @Override
        public void onParticipantStateChanged(Participant participant, DVParticipantState state, DVParticipantReasonCode reason)
        {
            postUpdateButtonStates();
        }

        @Override
        public void onParticipantLeaveConference(Participant participant)
        {
            postUpdateButtonStates();
        }

        @Override
        public void onConferenceLockChanged()
        {
            postUpdateButtonStates();
        }

        @Override
        public void onMuteAllChanged(boolean mute, DVConferenceControlReasonCode reason)
        {
            postUpdateButtonStates();
        }
    };

    /**
     * Returns early when a helper is already held, so repeated calls never register the listener
     * twice; if there is no call controller or no helper yet, confHelper stays null and the next
     * onResume tries again.
     */
    public void updateConfHelper()
    {
        if (confHelper != null)
        {
            return;
        }

        CallController cc = VideoCallingService.getCallController();
        if (cc != null)
        {
            confHelper = cc.getConferenceHelper();
            if (confHelper != null)
            {
                confHelper.registerListener(conferenceEventsListener);
            }
        }
    }

    /**
     * Collects state into local defaults (all false, zero participants) and overwrites them only
     * when a controller or helper is available, then applies the result to the three buttons in a
     * single pass.
     */
    public void updateButtonStates()
    {
        LOG.trace("updateButtonStates()");

        boolean isCalledIntoConference = false;
        CallController callController = VideoCallingService.getCallController();
        if (callController != null)
        {
            isCalledIntoConference = callController.isCalledIntoConference();
        }

        boolean canMuteAll = false;
        boolean isLocked = false;
        boolean canModifyConferenceLock = false;
        int numParticipants = 0;
        if (confHelper != null)
        {
            isLocked = confHelper.isLocked();
            canModifyConferenceLock = confHelper.canModifyConferenceLock();
            canMuteAll = confHelper.canMuteAll();
            // Participants are counted only in a conference call, and only those in
            // DVPS_Connected; with four participants of which three are connected, numParticipants
            // is 3.
            if (isCalledIntoConference)
            {
                Participants participants = confHelper.getParticipants();
                final int total = participants.numParticipants();
                for (int i = 0; i < total; ++i)
                {
                    Participant p = participants.getParticipantByIndex(i);
                    if (p.getState() == DVParticipantState.DVPS_Connected)
                    {
                        ++numParticipants;
                    }
                }
            }
        }

        btnMuteAll.setEnabled(canMuteAll);

        btnLockRoom.setEnabled(canModifyConferenceLock);
        // A locked room shows the lock icon and the unlock text, so the label names the action the
        // next tap performs.
        final int lockUnLockedResId = isLocked ? R.drawable.more_lock_room : R.drawable.more_unlock_room;
        btnLockRoom.setCompoundDrawablesWithIntrinsicBounds(0, 0, lockUnLockedResId, 0);
        final int roomLockResId = isLocked ? R.string.call_more_title_unlock_room_text : R.string.call_more_title_lock_room_text;
        btnLockRoom.setText(roomLockResId);

        btnManageParticipants.setEnabled(isCalledIntoConference);
        // With 3 connected participants the label becomes the participants text followed by "
        // (3)"; with none, or outside a conference, it is the plain text.
        if (isCalledIntoConference && (numParticipants > 0))
        {
            String manageParticipantsTagS = getString(R.string.call_more_manage_participants_text) + " (" + numParticipants + ")";
            btnManageParticipants.setText(manageParticipantsTagS);
        }
        else
        {
            btnManageParticipants.setText(R.string.call_more_manage_participants_text);
        }
    }

    /**
     * Entry point for conference events: the refresh touches views, so it is posted to the
     * main-thread handler instead of running on the calling thread.
     */
    private void postUpdateButtonStates()
    {
        handler.post(this::updateButtonStates);
    }

}
