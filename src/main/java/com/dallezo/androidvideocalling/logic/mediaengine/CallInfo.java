package com.dallezo.androidvideocalling.logic.mediaengine;

/**
 * The app's copy of the remote party of a call, taken from the engine's CallInfo.
 */
public class CallInfo {

    private final String remoteContact;
    private final String remoteDisplayName;
    private final String remoteURL;

    public CallInfo(String remoteContact, String remoteDisplayName, String remoteURL) {
        this.remoteContact = remoteContact;
        this.remoteDisplayName = remoteDisplayName;
        this.remoteURL = remoteURL;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }

    public String getRemoteURL() {
        return remoteURL;
    }
}
