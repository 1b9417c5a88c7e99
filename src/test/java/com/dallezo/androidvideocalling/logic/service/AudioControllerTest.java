package com.dallezo.androidvideocalling.logic.service;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Test
    public void loudspeakerToggleIsPublishedToSubscribers() {
        AudioController controller = AudioController.getInstance(RuntimeEnvironment.getApplication());
        controller.updateAudioModeStatus();
        List<AudioController.AudioMode> seen = new ArrayList<>();
        controller.getAudioMode().subscribe(seen::add);

        controller.toggleLoudspeaker();
        controller.toggleLoudspeaker();

        assertEquals(List.of(AudioController.AudioMode.LOUDSPEAKER, AudioController.AudioMode.SPEAKER), seen);
    }
}
