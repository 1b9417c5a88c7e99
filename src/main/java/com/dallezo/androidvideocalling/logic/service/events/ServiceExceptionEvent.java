/*
 * Reports a service exception, with a flag telling whether it is critical.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class ServiceExceptionEvent extends ServiceEvent {
    private boolean mIsCritical;

    public ServiceExceptionEvent(boolean isCritical) {
        mIsCritical = isCritical;
    }

    public boolean isCritical() {
        return mIsCritical;
    }
}
