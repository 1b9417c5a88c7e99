/*
 * Carries the outcome of initialization: a success flag and a MediaEngineController failure code,
 * both stored as given.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.service.MediaEngineController;

public class ServiceInitializedEvent extends ServiceEvent {

    private boolean isSuccessful;
    /**
     * Set independently of isSuccessful. The constructor accepts any pairing, so a reader must
     * check the flag before trusting this code.
     */
    private MediaEngineController.MECInitializationFailureCode mecInitializationFailureCode;

    public ServiceInitializedEvent(boolean isSuccessful, MediaEngineController.MECInitializationFailureCode mecInitializationFailureCode) {
        this.isSuccessful = isSuccessful;
        this.mecInitializationFailureCode = mecInitializationFailureCode;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public MediaEngineController.MECInitializationFailureCode getFailureCode() {
        return mecInitializationFailureCode;
    }
}
