/*
 * Shows a small draggable overlay window over other apps while a call runs outside CallActivity.
 * It has video, mic and hangup buttons, plus a second layout that is shown while the screen is
 * being shared. showFloatingView inflates the view and adds it to the WindowManager, then wires
 * the touch and click handlers and picks the layout and start position. The owner then keeps it
 * current through updateIcons, onShareScreenStarted/Stopped and onOrientationChanged.
 * hideFloatingView removes the window and nulls floatingView, and every other method checks that
 * field and does nothing once the view is gone.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatingViewController {

    private static final Logger LOG = LoggerFactory.getLogger(FloatingViewController.class);

    /**
     * Non-null only while the overlay is attached; each method uses it as the "shown" flag.
     */
    private View floatingView;

    private WindowManager windowManager;
    private View defaultLayout;
    private View shareScreenLayout;

    private ShareScreenController shareScreenController;
    /**
     * The x/y offsets here are the overlay's live position: dragging and setToDefaultPosition
     * change them, then push them with updateViewLayout.
     */
    private WindowManager.LayoutParams floatingViewParams;

    private ImageView micIcon;
    private ImageView videoIcon;
    /**
     * Set on each show and only read later: it greys out both icons in updateIcons and allows the
     * hangup button to stop screen sharing.
     */
    private boolean isShareScreen;
    public static final String PREF_FLOATING_VIEW_NAME = "floatingViewName";

    public FloatingViewController(ShareScreenController controller) {
        this.shareScreenController = controller;
    }

    /**
     * isShareScreen is kept for the icon and hangup logic. isScreenSharing, or sharing already
     * active in the ShareScreenController, picks the share-screen layout on show. Any exception in
     * setup is logged and not rethrown, so callers get no error and the fields may be only partly
     * set.
     */
    void showFloatingView(Context context, boolean isShareScreen, boolean isScreenSharing) {
        LOG.debug("showFloatingView()");

        this.isShareScreen = isShareScreen;
        try {
            floatingView = LayoutInflater.from(context).inflate(R.layout.floating_view, null);
            defaultLayout = floatingView.findViewById(R.id.default_layout);
            shareScreenLayout = floatingView.findViewById(R.id.share_screen_layout);

            // Below Android O, overlays use TYPE_PHONE. From O on, apps must use
            // TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE keeps key input going to the app
            // underneath.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                floatingViewParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                floatingViewParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(floatingView, floatingViewParams);

            ViewConfiguration vc = ViewConfiguration.get(context);
            // Touch slop is the distance in pixels a finger may move and still count as a tap
            // rather than a drag.
            int mSlop = vc.getScaledTouchSlop();

            floatingView.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private boolean isClick;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener can still get events after hideFloatingView has nulled the
                    // view; returning false ignores them.
                    if (floatingView == null)
                        return false; //we were destroyed somehow.

                    switch (event.getAction()) {
                        // Saves the window's start position and the raw screen touch point; each
                        // later move is measured from these, not from the previous event.
                        case MotionEvent.ACTION_DOWN:
                            initialX = floatingViewParams.x;
                            initialY = floatingViewParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            isClick = true;
                            // Returning true on DOWN is needed for the view to receive the MOVE
                            // and UP events that follow.
                            return true;
                        case MotionEvent.ACTION_UP:
                            // If CallActivity is already in front, lifting the finger does nothing
                            // and the overlay stays.
                            if (VideoCallingApp.isCallActivityResumed()) {
                                //activity is already in front so nothing to do.
                                return true;
                            }
                            // isClick survives only if no MOVE went past the slop. In share-screen
                            // mode a tap stops sharing and then opens the call screen built by
                            // CallActivityHelper. Otherwise it opens CallActivity directly;
                            // NEW_TASK is needed because the context may not be an activity.
                            if (isClick) {
                                LOG.debug("floatingView clicked");
                                //our job here is to bring the activity to front.
                                if (shareScreenLayout.getVisibility() == View.VISIBLE) {
                                    // Launch CallActivity when screen sharing in progress
                                    if (VideoCallingService.getInstance() != null) {
                                        LOG.debug("floatingView - stopScreenSharing");
                                        VideoCallingService.getInstance().stopScreenSharing();

                                        Intent intent = new CallActivityHelper.IntentBuilder().build(context);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                                        try {
                                            pendingIntent.send(context, 0, intent);
                                        } catch (PendingIntent.CanceledException e) {
                                            LOG.error("failed to start CallActivity: " + e);
                                        }
                                    }
                                } else {
                                    // Launch the activity
                                    Intent intent = new Intent(context, CallActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                                    try {
                                        pendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        LOG.error("failed to start CallActivity: " + e);
                                    }
                                }

                                // After any tap the overlay is removed, since the call screen is
                                // expected to come to the front.
                                hideFloatingView();
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Position is the start position plus the finger's total travel. For
                            // example, a start of (0,0) with a touch at raw (100,200) that moves
                            // to (130,210) puts the window at (30,10).
                            floatingViewParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            floatingViewParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(floatingView, floatingViewParams);

                            // With a slop of 24 px, that same move of 30 px on x ends the tap, so
                            // lifting the finger only drops the window in place. Each axis is
                            // checked on its own.
                            if (Math.abs(initialTouchX - event.getRawX()) > mSlop)
                                isClick = false;

                            if (Math.abs(initialTouchY - event.getRawY()) > mSlop)
                                isClick = false;

                            return true;
                    }
                    return false;
                }
            });

            floatingView.findViewById(R.id.video_btn).setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onClickDebounced(View v) {
                    LOG.debug("Video button clicked");
                    CallProperties callProperties;
                    // With no call controller the tap is ignored; if reading the call properties
                    // fails, it is logged and the video state is left alone.
                    CallController callController = VideoCallingService.getCallController();
                    if (callController == null)
                        return;
                    try {
                        callProperties = callController.getCallProperties();
                    } catch (IllegalControllerStateException e) {
                        LOG.error("videoBtn onClick(): getCallProperties failed, " + e);
                        return;
                    }

                    // Toggles outgoing video from the current call properties rather than from the
                    // icon shown.
                    if (callProperties.hasOutgoingVideo())
                        VideoCallingService.getCallController().stopVideo();
                    else
                        VideoCallingService.getCallController().startVideo();
                }
            });

            floatingView.findViewById(R.id.mic_btn).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(View view) {
                    LOG.debug("Mic button clicked");
                    EndpointController endpointController = VideoCallingService.getEndpointController();
                    if (endpointController != null) {
                        MediaControlsState mediaControlsState;
                        try {
                            mediaControlsState = VideoCallingService.getEndpointController().getMediaControlsState();
                        } catch (IllegalControllerStateException e) {
                            LOG.error("micBtn onClick(): getMediaControlsState failed, " + e);
                            return;
                        }

                        // Sends the opposite of the current mute state, read fresh from the
                        // endpoint controller.
                        endpointController.muteMicrophone(!mediaControlsState.isMicMuted(), true);
                    }
                }
            });

            floatingView.findViewById(R.id.hangup_btn).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(View view) {
                    LOG.debug("Hangup button clicked");

                    CallController callController = VideoCallingService.getCallController();

                    // If there is no call controller there is no call to end, so the overlay is
                    // simply removed.
                    if(callController == null) {
                        hideFloatingView();
                        return;
                    }

                    // Defaults to false if the properties cannot be read, so the hangup still goes
                    // ahead without stopping sharing.
                    boolean isScreenSharing = false;
                    try {
                        isScreenSharing = callController.getCallProperties().isOutgoingPresentationActive();
                    } catch (IllegalControllerStateException e) {
                        LOG.error("onHangupClicked(): failed to getCallProperties: " + e);
                    }
                    // Screen sharing is stopped only when this overlay was shown in share-screen
                    // mode and the call reports an active outgoing presentation. The call is hung
                    // up in every case.
                    if (isShareScreen && isScreenSharing)
                        VideoCallingService.getInstance().stopScreenSharing();

                    callController.hangup();
                }
            });

            videoIcon = (ImageView) floatingView.findViewById(R.id.video_icon);
            micIcon = (ImageView) floatingView.findViewById(R.id.mic_icon);

            // Sets the icons at start; a failure to read the controllers' state leaves the
            // layout's default images.
            try {
                EndpointController endpointController = VideoCallingService.getEndpointController();
                CallController callController = VideoCallingService.getCallController();
                if (endpointController != null && callController != null)
                    updateIcons(endpointController.getMediaControlsState(),
                            callController.getCallProperties());
            } catch (IllegalControllerStateException e) {
                LOG.error("Failed to update icons: " + e);
            }

            if (shareScreenController.isSharingActive() || isScreenSharing) {
                defaultLayout.setVisibility(View.GONE);
                shareScreenLayout.setVisibility(View.VISIBLE);
            } else {
                defaultLayout.setVisibility(View.VISIBLE);
                shareScreenLayout.setVisibility(View.GONE);
            }

            // Must run after the layout visibility is chosen above, because the start position
            // depends on which layout is visible.
            setToDefaultPosition();
        } catch (Exception e) {
            LOG.error("showFloatingView(): Failed to show floating view: " + e);
        }
    }

    /**
     * Can be called more than once: the second call finds floatingView null and does nothing.
     */
    void hideFloatingView() {
        LOG.debug("hideFloatingView()");
        if (windowManager != null && floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    void updateIcons(MediaControlsState mediaControlsState, CallProperties callProperties) {
        if (floatingView == null) {
            return;
        }

        boolean isMicMuted = mediaControlsState.isMicMuted();
        boolean hasOutgoingVideo = callProperties.hasOutgoingVideo();

        LOG.debug("updateIcons: isMicMuted=" + isMicMuted + ", hasOutgoingVideo: " + hasOutgoingVideo);
        // In share-screen mode both icons show their disabled images whatever the mic and video
        // state is.
        if (isShareScreen) {
            micIcon.setBackgroundResource(R.drawable.mic_icon_small_disabled);
        } else {
            micIcon.setBackgroundResource(isMicMuted ? R.drawable.mic_icon_small_off : R.drawable.mic_icon_small_on);
        }
        if (isShareScreen)
            videoIcon.setBackgroundResource(R.drawable.call_disable_video);
        else
            videoIcon.setBackgroundResource(hasOutgoingVideo ? R.drawable.call_stop_video : R.drawable.call_start_video);
    }

    /**
     * Switching layouts also moves the overlay, since each layout has its own start position.
     */
    void onShareScreenStarted() {
        if (floatingView != null) {
            LOG.debug("onShareScreenStarted(): set shareScreenLayout visible");
            defaultLayout.setVisibility(View.GONE);
            shareScreenLayout.setVisibility(View.VISIBLE);
            setToDefaultPosition();
        }
    }

    void onShareScreenStopped() {
        if (floatingView != null) {
            LOG.debug("onShareScreenStopped(): set defaultLayout visible");
            defaultLayout.setVisibility(View.VISIBLE);
            shareScreenLayout.setVisibility(View.GONE);
            setToDefaultPosition();
        }
    }

    private void setToDefaultPosition() {
        if (floatingView == null) {  // Can be null due to onOrientationChanged
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        floatingView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The default layout goes to offset (0,0). The share-screen layout goes to half the width
        // and minus a quarter of the height; on a 1080×2340 display that is (540, −585).
        if (defaultLayout.getVisibility() == View.VISIBLE) {
            floatingViewParams.x = 0;
            floatingViewParams.y = 0;
        } else {
            floatingViewParams.x = screenWidth / 2;
            floatingViewParams.y = -screenHeight / 4;
        }

        windowManager.updateViewLayout(floatingView, floatingViewParams);
    }

    /**
     * Re-reads the display size so the start position follows the new width and height.
     */
    public void onOrientationChanged() {
        setToDefaultPosition();
    }
}
