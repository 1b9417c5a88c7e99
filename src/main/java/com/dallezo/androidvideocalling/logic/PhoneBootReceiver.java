/*
 * Starts VideoCallingService on any broadcast it receives, ignoring the intent's contents, but
 * only when three conditions hold. Push wakeup must be off, SIP registration must be enabled, and
 * on API 23 and later the app must be exempt from battery optimizations.
 */
package com.dallezo.androidvideocalling.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneBootReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(PhoneBootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.trace("onReceive()");

        final ApplicationSettings settings = new ApplicationSettings(context);
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (!settings.isUsingPushWakeup() &&
                (Build.VERSION.SDK_INT < 23 || powerManager.isIgnoringBatteryOptimizations(context.getPackageName()))) {
            if (settings.isSipRegistrationEnabled()) {
                // Start application service
                context.startService(new Intent(context, VideoCallingService.class));
            }
        }
    }
}
