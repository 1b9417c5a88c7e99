package com.dallezo.androidvideocalling.sdkexample;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dallezo.androidvideocalling.sdk.ConXMeEnum;
import com.dallezo.androidvideocalling.sdk.ConXMeSDK;

/**
 * A host app's part of the SDK: sets the four listeners, initializes, and once the initialize
 * listener has answered calls the rest of ConXMeSDK, printing what each call returns and what
 * each listener receives.
 */
public class SdkExampleActivity extends Activity {
    /** A join link the SDK parses: its last segment is "4711:1234@videocalling.example" in Base64. */
    static final String INVITATION_LINK = "https://join.vendor-one.example/NDcxMToxMjM0QHZpZGVvY2FsbGluZy5leGFtcGxl";
    /** A link the SDK can't parse: an unknown host. */
    static final String BAD_INVITATION_LINK = "https://unknown.example/meeting";

    private final ConXMeSDK sdk = ConXMeSDK.getInstance();

    /** How often each listener was called: initialize, meeting status, invitation, meeting ended. */
    final int[] heard = new int[4];

    static void print(String line) {
        System.out.println("[sdk-example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk.setInitializeListener(status -> {
            heard[0]++;
            print("initialize listener <- " + status);
        });
        sdk.setMeetingStatusListener((status, reason) -> {
            heard[1]++;
            print("meeting status listener <- " + status + ", " + reason);
        });
        sdk.setMeetingInvitationListener(uri -> {
            heard[2]++;
            print("meeting invitation listener <- " + uri);
        });
        sdk.setMeetingEndedListener(() -> {
            heard[3]++;
            print("meeting ended listener <- ended");
        });

        print("initialize(activity)");
        sdk.initialize(this);
        print("isInitialized() = " + sdk.isInitialized());
    }

    void setLanguage(ConXMeEnum.Language language) {
        print("setUILanguage(" + language + ")");
        sdk.setUILanguage(this, language);
        print("getUILanguage() = " + sdk.getUILanguage(this));
    }

    void join() {
        print("isInitialized() = " + sdk.isInitialized());
        print("joinMeeting(\"Host App User\", \"4711\", \"1234\", \"videocalling.example\", withCam, withMic)");
        sdk.joinMeeting(this, "Host App User", "4711", "1234", "videocalling.example", true, true);
    }

    void joinViaLink(String link) {
        print("joinMeetingViaInvitationLink(" + link + ")");
        sdk.joinMeetingViaInvitationLink(this, Uri.parse(link));
    }

    void queryAndLeave() {
        print("getContactURI() = \"" + sdk.getContactURI() + "\"");
        print("getSecureContactURI() = \"" + sdk.getSecureContactURI() + "\"");
        print("getRemoteDisplayName() = \"" + sdk.getRemoteDisplayName() + "\"");
        print("leaveMeeting()");
        sdk.leaveMeeting();
    }

    void terminate() {
        print("terminate()");
        sdk.terminate();
    }
}
