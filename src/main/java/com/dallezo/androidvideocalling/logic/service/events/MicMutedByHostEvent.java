/*
 * Marker event with no payload, signalling that the host muted the local microphone.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class MicMutedByHostEvent extends ServiceEvent {
    public MicMutedByHostEvent() {
    }
}
