/*
 * Forwards the display rotation to the media engine. While an activity is attached, the
 * OrientationEventListener reads the display rotation on each sensor report and calls
 * updateMELayoutConfiguration only when that rotation differs from the last one it forwarded;
 * attachActivity also pushes the current rotation once. On devices without an accelerometer
 * nothing is forwarded, because rotation_enabled stays false.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.mediaengine.DVOrientation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage screen orientation.
 */
public class OrientationManager
{
    private static final Logger LOG = LoggerFactory.getLogger(OrientationManager.class);

    /** Listener reacting to the device changing orientation */
    private OrientationEventListener listener;

    /**
     * Set once in the constructor when an accelerometer exists; it gates
     * updateMELayoutConfiguration and is what hasAccelerometer returns.
     */
    private boolean rotation_enabled = false;
    /**
     * Constructor context, used for the immediate update in attachActivity.
     */
    private Context context;

    public OrientationManager(final Context context)
    {
        LOG.info("Creating orientationListener");

        this.context = context;

        listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL)
        {
            // The last rotation this listener forwarded, starting at ROTATION_0, so a first report
            // with the display already at 0 sends nothing; attachActivity's own update covers that
            // case.
            private int rotation = Surface.ROTATION_0;

            @Override
            public void onOrientationChanged(int orientation)
            {
                // The application context is used here instead of the constructor context.
                Context calleeContext = VideoCallingApp.getContext();
                if (calleeContext == null)
                {
                    // no application context, nothing to update
                    return;
                }

                int new_rotation = ((WindowManager)calleeContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();

                // Sensor reports arrive far more often than the display rotates, so the engine is
                // called only on a real change; rotation is recorded only after the update
                // returns.
                if(rotation != new_rotation)
                {
                    try
                    {
                        updateMELayoutConfiguration(calleeContext);
                    }
                    catch (RuntimeException e)
                    {
                        LOG.error("OrientationEventListener.onOrientationChanged", e);
                        throw new RuntimeException(e);
                    }
                    rotation = new_rotation;
                }
            }
        };

        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
        {
            rotation_enabled = true;
        }
    }

    public void attachActivity()
    {
        LOG.trace("attachActivity");

        listener.enable();

        // The listener reacts only to changes, so the current rotation is pushed here at once.
        updateMELayoutConfiguration(context);
    }

    public void detachActivity()
    {
        LOG.trace("detachActivity");

        listener.disable();
    }

    /**
     * Passes the current display rotation to the media engine as the device rotation.
     */
    public void updateMELayoutConfiguration(Context calleeContext)
    {
        LOG.trace("updateMELayoutConfiguration()");

        if (!rotation_enabled)
        {
            LOG.trace("updateMELayoutConfiguration(): rotation is disabled. Skipped.");
            return;
        }

        int rotation = ((WindowManager)calleeContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Any value outside the four Surface constants falls back to portrait.
        DVOrientation dvorientation = DVOrientation.DVO_Portrait;
        switch(rotation)
        {
        case Surface.ROTATION_0:
            dvorientation = DVOrientation.DVO_Portrait;
            break;

        // ROTATION_90 maps to DVO_LandscapeRight and ROTATION_270 to DVO_LandscapeLeft.
        case Surface.ROTATION_90:
            dvorientation = DVOrientation.DVO_LandscapeRight;
            break;

        case Surface.ROTATION_180:
            dvorientation = DVOrientation.DVO_PortraitUpsideDown;
            break;

        case Surface.ROTATION_270:
            dvorientation = DVOrientation.DVO_LandscapeLeft;
            break;
        }

        try
        {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            // When there is no endpoint controller, the update is skipped without error.
            if (endpointController != null)
            {
                endpointController.setDeviceRotation(dvorientation);
            }
        }
        catch (RuntimeException e)
        {
            LOG.error("OrientM.updateMELayoutConfiguration", e);
            // The error is logged, then rethrown wrapped, so it still reaches the caller.
            throw new RuntimeException(e);
        }
    }

    /** Checks if accelerometer to get changing device orientation exists */
    public boolean hasAccelerometer()
    {
        return rotation_enabled;
    }
}
