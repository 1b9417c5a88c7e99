/*
 * Carries the target URL and display name of an offered call transfer. Both are set only in the
 * constructor and exposed through getters.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class CallTransferOfferedEvent extends ServiceEvent {
    private String targetURL;
    private String targetDisplayName;


    public CallTransferOfferedEvent(String targetURL, String targetDisplayName) {
        this.targetURL = targetURL;
        this.targetDisplayName = targetDisplayName;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public String getTargetDisplayName() {
        return targetDisplayName;
    }
}
