/*
 * Shows an incoming call over the lock screen, wakes the display, and passes accept or decline to
 * the shared IncomingCallManager, which reports back through the Callback methods. onCreate and
 * onNewIntent read the caller data from the intent into the manager, and updateCallInfoUI then
 * reads it back from the manager's fields. The activity is attached to the manager only between
 * onStart and onStop. A started call resets the call state and opens the call screen in a cleared
 * task, a failure closes this screen, and a finished call also removes its task.
 */
package com.dallezo.androidvideocalling.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.intent.IncomingCallActivityIntent;
import com.dallezo.androidvideocalling.ui.activity.state.CallActivityState;
import com.dallezo.androidvideocalling.ui.manager.IncomingCallManager;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity class provides an interface for incoming call activity.
 */
public class IncomingCallActivity extends AppCompatActivity implements IncomingCallManager.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(IncomingCallActivity.class);

    /**
     * Singleton fetched in the constructor, so it is available before onCreate and survives this
     * activity being recreated.
     */
    private IncomingCallManager incomingCallManager;

    private TextView txtViewRemoteURL;
    private View btnAcceptAudioVideoLayout;
    private View flProgress;

    /**
     * Created in onCreate, acquired with a timeout in onResume and released in onPause, so the
     * screen stays bright only while this screen is in front.
     */
    private PowerManager.WakeLock screenWakelock;


    public IncomingCallActivity() {
        incomingCallManager = IncomingCallManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
        super.onCreate(savedInstanceState);

        // These flags let the window show over the keyguard, turn the screen on and keep it on
        // while the window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes the acquire in onResume turn the screen on; the tag is just
        // the class's simple name.
        screenWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, IncomingCallActivity.class.getSimpleName());
        setContentView(R.layout.activity_incoming_call);

        IncomingCallActivityIntent incomingCallIntent = new IncomingCallActivityIntent(getIntent());

        String remoteName = incomingCallIntent.getRemoteDisplayName();
        String remoteURL = incomingCallIntent.getRemoteURL();
        boolean isAudioOnly = incomingCallIntent.isAudioOnly();
        // Must run before updateCallInfoUI, which reads remoteURL and isAudioOnly from the manager
        // rather than from the intent.
        incomingCallManager.setCallData(remoteName, remoteURL, isAudioOnly);

        // Hardware volume keys adjust the ring volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING);
        setupView();
        updateCallInfoUI();

    }

    @Override
    protected void onResume() {
        LOG.debug("✔ onResume()");
        super.onResume();
        // 5 * 60 * 1000 = 300000 ms, so the lock releases itself after five minutes even if
        // onPause never runs.
        screenWakelock.acquire(5 * 60 * 1000L /*5 minutes*/);
    }

    @Override
    protected void onPause() {
        LOG.debug("✖ onPause()");
        super.onPause();

        // The timed acquire may already have expired, and releasing a lock that is not held
        // throws, hence the isHeld check.
        if (screenWakelock.isHeld()) {
            screenWakelock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a decline before the screen closes.
        onDeclineClick();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        LOG.debug("onDestroy()");
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        LOG.debug("onStart()");
        // Pairs with detachActivity in onStop, so manager callbacks reach this activity only while
        // it is started.
        incomingCallManager.attachActivity(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LOG.debug("onStop()");
        incomingCallManager.detachActivity();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LOG.trace("onNewIntent()");
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest call, not the one
        // that created the activity.
        setIntent(intent);


        IncomingCallActivityIntent incomingCallIntent = new IncomingCallActivityIntent(intent);
        String remoteName = incomingCallIntent.getRemoteDisplayName();
        String remoteURL = incomingCallIntent.getRemoteURL();
        boolean isAudioOnly = incomingCallIntent.isAudioOnly();

        incomingCallManager.setCallData(remoteName, remoteURL, isAudioOnly);
        updateCallInfoUI();

        // Once the new call data is set, the manager checks whether an accept or decline that is
        // still waiting can now go ahead.
        incomingCallManager.checkPendingActionCanBePerformed();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the "locale" preference, defaulting to the device language; this class does not
        // extend BaseActivity, so it wraps the context itself and skips the density cap.
        super.attachBaseContext(LocaleOverrideContextWrapper.wrap(base,
                PreferenceManager.getDefaultSharedPreferences(VideoCallingApp.getContext())
                        .getString("locale", Locale.getDefault().getLanguage())));
    }

    private void setupView() {
        txtViewRemoteURL = (TextView) findViewById(R.id.txt_remote_url);

        Button btnAcceptAudioOnly = findViewById(R.id.btn_accept_audio_call);
        Button btnAcceptAudioVideo = findViewById(R.id.btn_accept_av_call);
        Button btnDeclineCall = findViewById(R.id.btn_decline_call);

        btnAcceptAudioVideoLayout = findViewById(R.id.btn_accept_av_call_layout);
        flProgress = findViewById(R.id.flProgress);

        // true accepts audio only, false accepts audio and video.
        btnAcceptAudioOnly.setOnClickListener(view -> onAcceptClick(true));
        btnAcceptAudioVideo.setOnClickListener(view -> onAcceptClick(false));
        btnDeclineCall.setOnClickListener(view -> onDeclineClick());
    }


    private void updateCallInfoUI() {
        // A null URL hides the text view instead of showing an empty line.
        if (incomingCallManager.remoteURL == null) {
            txtViewRemoteURL.setVisibility(View.GONE);
        } else {
            txtViewRemoteURL.setText(incomingCallManager.remoteURL);
            txtViewRemoteURL.setVisibility(View.VISIBLE);
        }


        // An audio-only offer hides the audio-video accept layout, leaving only audio accept and
        // decline.
        if (incomingCallManager.isAudioOnly) {
            btnAcceptAudioVideoLayout.setVisibility(View.GONE);
        } else {
            btnAcceptAudioVideoLayout.setVisibility(View.VISIBLE);
        }
    }


    public void onAcceptClick(boolean isAudioOnly) {
        LOG.debug("☝ Accepting incoming call: isAudioOnly=" + isAudioOnly);
        incomingCallManager.acceptCall(isAudioOnly);

        // While the manager still has the action pending, a progress overlay is shown; a later
        // callback closes or replaces this screen.
        if (incomingCallManager.hasPendingAction()) {
            flProgress.setVisibility(View.VISIBLE);
        }
    }

    public void onDeclineClick() {
        LOG.debug("☝ Declining incoming call");
        incomingCallManager.declineCall();

        if (incomingCallManager.hasPendingAction()) {
            flProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        LOG.trace("onKeyCode: " + keyCode + "; action" + action + "; " + event.toString());
        // Only logs the key; the event is handled as usual.
        return super.dispatchKeyEvent(event);
    }

    private void startCallActivity(boolean isAudioOnly) {
        LOG.info("startCallActivity(): Starting CallActivity");
        Intent intent = new CallActivityHelper.IntentBuilder().build(this);
        // NEW_TASK with CLEAR_TASK starts the call screen in a fresh task, and finish then closes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }


    @Override
    public void onFailure() {
        LOG.trace("onFailure()");
        finish();
    }

    @Override
    public void onCallStarted(boolean isAudioOnly) {
        LOG.trace("onCallStarted()");
        // Clears any leftover call screen state before the call screen starts.
        CallActivityState.getInstance().resetState();
        startCallActivity(isAudioOnly);
    }

    @Override
    public void onCallFinished() {
        LOG.trace("onCallFinished()");
        // Closes the screen and also removes its task from the recent apps list.
        finishAndRemoveTask();
    }
}
