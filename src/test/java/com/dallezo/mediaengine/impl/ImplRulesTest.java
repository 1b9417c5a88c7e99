/*
 * Checks three behaviours of the media engine's impl classes under Robolectric. A freshly built
 * MediaEngineImpl with no further setup throws AlreadyReleased from getVersion. Conference events
 * are posted to each listener's Handler rather than delivered during the fire call, and a removed
 * listener gets none. The MediaCodec-backed decoder reports the frame's width and height when the
 * codec's output format lacks stride fields.
 */
package com.dallezo.mediaengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceEventAdapter;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.Participant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImplRulesTest {

    @Test(expected = AlreadyReleased.class)
    public void callWithoutNativeHandleThrowsAlreadyReleased() {
        new MediaEngineImpl().getVersion();
    }

    @Test
    public void firedEventReachesListenerOnItsHandlerAndNotARemovedOne() {
        final ConferenceImpl conference = new ConferenceImpl();
        final List<String> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        ConferenceEventAdapter kept = new ConferenceEventAdapter(handler) {
            @Override
            public void onParticipantPresentationModeChanged(Conference c, Participant p, int mode, DVParticipantReasonCode rc) {
                got.add((c == conference) + " " + mode + " " + rc);
            }
        };
        ConferenceEventAdapter removed = new ConferenceEventAdapter(handler) {
            @Override
            public void onParticipantPresentationModeChanged(Conference c, Participant p, int mode, DVParticipantReasonCode rc) {
                got.add("removed");
            }
        };
        conference.addEventListener(kept);
        conference.addEventListener(removed);
        conference.removeEventListener(removed);

        // The fire method is invoked by reflection with a null participant, mode 2 and
        // DVPRC_Success, so the expected line below is "true 2 DVPRC_Success".
        ReflectionHelpers.callInstanceMethod(conference, "fireOnParticipantPresentationModeChanged",
                from(Participant.class, null), from(int.class, 2), from(DVParticipantReasonCode.class, DVParticipantReasonCode.DVPRC_Success));
        // Nothing has been delivered yet, because each listener's callback is posted to its
        // Handler and the main looper has not run.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The single entry shows that only the kept listener ran. Its "true" shows that the
        // callback received this very ConferenceImpl as its Conference argument.
        assertEquals(List.of("true 2 DVPRC_Success"), got);
    }

    /** The output format names no stride or slice height: rows of the full width, planes of the full height. */
    @Test
    public void decoderDeliversTheFrameOfAFormatWithoutStride() {
        // Registers an AVC decoder that advertises YUV420Planar at 64x48, so that the decoder has
        // a codec to pick when it opens.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 48))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        // The shadow codec uses 64-byte input and output buffers and copies each input into its
        // output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        AndroidMediaCodecDecoder decoder = new AndroidMediaCodecDecoder();
        assertTrue(decoder.open(64, 48));

        int[] params = new int[7];
        long[] timestamp = new long[1];
        byte[] frame = new byte[64];
        boolean decoded = false;
        // One decode call may not yet yield an output frame, so decoding is tried up to three
        // times and stops at the first call that returns true.
        for (int i = 0; i < 3 && !decoded; i++) {
            decoded = decoder.decode(new byte[] {1, 2, 3}, 3, 1000, frame, params, timestamp, false);
        }
        assertTrue(decoded);
        // The format carries no stride or slice height, so the decoder falls back to the full
        // width in params[3] and the full height in params[4].
        assertEquals(64, params[3]);
        assertEquals(48, params[4]);
        decoder.close();
    }
}
