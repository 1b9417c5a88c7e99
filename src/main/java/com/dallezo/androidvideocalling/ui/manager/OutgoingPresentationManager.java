/*
 * Lets the user pick an image and share it as an outgoing presentation in the current call, and
 * shows toasts when starting one fails. The pick is handed off in steps:
 * showOutgoingPresentationFilePicker launches a system chooser, onActivityResult only stores the
 * returned URI, and the next attachActivity starts the presentation with it and clears it.
 * isOutgoingPresentationActive mirrors the presentation state, read from the call controller on
 * attach and updated by event bus events while attached; the picker is not opened while a
 * presentation is active.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.app.Activity;
import android.content.Intent;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStartFailedEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages showing outgoing presentation controls: image picker, stop presentation and error messages.
 */
public class OutgoingPresentationManager
{
    private static final Logger LOG = LoggerFactory.getLogger(OutgoingPresentationManager.class);

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PICK_FILE_RESULT_CODE = 1;

    /**
     * URI string kept between onActivityResult and the next attachActivity; null means nothing is
     * waiting to start.
     */
    private String outgoingPresentationImagePicked = null;

    /**
     * Cached presentation state; if no call controller exists on attach, it keeps its previous
     * value.
     */
    private boolean isOutgoingPresentationActive;

    private Activity activity = null;

    public void attachActivity(Activity activity) throws IllegalControllerStateException
    {
        LOG.trace("attachActivity()");

        this.activity = activity;

        VideoCallingService.registerEventBus(this);

        CallController callController = VideoCallingService.getCallController();
        if(callController != null)
        {
            isOutgoingPresentationActive = callController.getCallProperties().isOutgoingPresentationActive();
        }


        // Example: the chooser returns a URI, which is stored; the activity then attaches and the
        // presentation starts once, and the field is cleared so a later attach does not start it
        // again.
        if (outgoingPresentationImagePicked != null)
        {
            onImageFilePicked(outgoingPresentationImagePicked);
            outgoingPresentationImagePicked = null;
        }
    }

    public void detachActivity()
    {
        LOG.trace("detachActivity()");

        VideoCallingService.unregisterEventBus(this);

        this.activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for this request code with a data URI is kept; a cancel, another
        // request code or empty data is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FILE_RESULT_CODE)
        {
            if (data != null && data.getData() != null)
            {
                String filePickedUri = data.getData().toString();
                LOG.debug("Image picked for outgoing presentation: " + filePickedUri);

                outgoingPresentationImagePicked = filePickedUri;
            }
        }
    }

    public void showOutgoingPresentationFilePicker()
    {
        LOG.info("openOutgoingPresentation()");

        // The picker is not opened while a presentation runs; stopOutgoingPresentation must end it
        // first.
        if (!isOutgoingPresentationActive)
        {
            showImageFilePicker();
        }
    }

    public void stopOutgoingPresentation()
    {
        LOG.debug("Stopping outgoing presentation");

        CallController callController = VideoCallingService.getCallController();
        if (callController != null)
        {
            callController.stopOutgoingPresentation();
        }
    }

    private void showImageFilePicker()
    {
        LOG.trace("showImageFilePicker()");

        // startActivityForResult needs an attached activity; without one, the request is logged
        // and dropped.
        if (activity == null)
        {
            LOG.info("Failed to show Image File Picker. Activity is NULL");
            return;
        }

        // Let the user pick an image
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME filter limits the chooser to image content.
        intent.setType("image/*");

        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getResources().getString(R.string.presentation_select_picture_text)),
                PICK_FILE_RESULT_CODE);
    }

    private void onImageFilePicked(String filePickedUri)
    {
        LOG.info("Image file is picked, trying to start outgoing presentation");

        CallController callController = VideoCallingService.getCallController();
        if(callController != null)
        {
            // No result is returned here; a failure to start arrives later as an
            // OutgoingPresentationStartFailedEvent.
            callController.startOutgoingPresentationImage(filePickedUri);
        }
    }

    /**
     * Event bus events
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OutgoingPresentationStateChangedEvent event)
    {
        boolean newState = event.getProperties().isOutgoingPresentationActive();
        LOG.debug("OutgPM.onMessageEvent(): OutgoingPresentationStateChangedEvent: isActive=" + newState);

        // Kept current only while attached, since the subscription is removed in detachActivity.
        this.isOutgoingPresentationActive = newState;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OutgoingPresentationStartFailedEvent event)
    {
        OutgoingPresentationStartFailedEvent.ErrorCode errorCode = event.getErrorCode();
        LOG.debug("OutgPM.onMessageEvent(): OutgoingPresentationStartFailedEvent: errorCode=" + errorCode);

        // Only out-of-memory and load-failed errors reach the user as toasts; other codes are
        // logged only.
        switch (errorCode)
        {
        case ERROR_CODE_OUT_OF_MEMORY:
            VideoCallingApp.showToast(R.string.presentation_error_out_of_memory);
            break;
        case ERROR_CODE_LOAD_FAILED:
            VideoCallingApp.showToast(R.string.presentation_error_file_open_failed);
            break;
        default:
            // error is not relevant for UI to display
            break;
        }
    }
}
