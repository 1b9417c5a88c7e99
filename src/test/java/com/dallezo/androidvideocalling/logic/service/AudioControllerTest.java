/*
 * Checks the AudioController singleton under Robolectric. The first test checks that loudspeaker
 * toggles reach subscribers of its audio-mode value in order. The second checks that starting a
 * call with no headset turns the speakerphone on. The second test clears the static instance
 * first, so getInstance builds a new controller rather than returning the one the first test used.
 */
package com.dallezo.androidvideocalling.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Test
    public void loudspeakerToggleIsPublishedToSubscribers() {
        AudioController controller = AudioController.getInstance(RuntimeEnvironment.getApplication());
        controller.updateAudioModeStatus();
        List<AudioController.AudioMode> seen = new ArrayList<>();
        // The expected list holds only the two toggled values, so this test expects subscribing
        // not to replay the current mode into seen.
        controller.getAudioMode().subscribe(seen::add);

        controller.toggleLoudspeaker();
        // Two toggles go from speaker to loudspeaker and back, giving the list LOUDSPEAKER then
        // SPEAKER.
        controller.toggleLoudspeaker();

        assertEquals(List.of(AudioController.AudioMode.LOUDSPEAKER, AudioController.AudioMode.SPEAKER), seen);
    }

    @Test
    public void aCallWithNoHeadsetStartsOnTheLoudspeaker() {
        ReflectionHelpers.setStaticField(AudioController.class, "instance", null);
        AudioController controller = AudioController.getInstance(RuntimeEnvironment.getApplication());

        controller.onCallStarted();
        assertTrue(controller.getAudioManager().isSpeakerphoneOn());
        assertEquals(AudioController.AudioMode.LOUDSPEAKER, controller.getAudioMode().get());
        // Ends the call started above so it is not left running after the assertions.
        controller.onCallStopped();
    }
}
