/*
 * Ties an activity's Callback to the service event bus lifetime: attachActivity stores the
 * callback and registers this object, and detachActivity unregisters it and clears the callback,
 * so calls should be made in pairs.
 */
package com.dallezo.androidvideocalling.ui.manager;

import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallControlPanelManager {

    private static final Logger LOG = LoggerFactory.getLogger(CallControlPanelManager.class);

    private Callback callback = null;


    public void attachActivity(Callback callback) {
        LOG.trace("attachActivity()");

        this.callback = callback;
        VideoCallingService.registerEventBus(this);
    }

    public void detachActivity() {
        LOG.trace("detachActivity()");

        VideoCallingService.unregisterEventBus(this);
        this.callback = null;
    }

    public interface Callback {

    }
}
