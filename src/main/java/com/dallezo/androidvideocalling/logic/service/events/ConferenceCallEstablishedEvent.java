/*
 * Marker event with no data, signalling that a conference call has been established.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class ConferenceCallEstablishedEvent extends ServiceEvent {

    public ConferenceCallEstablishedEvent() {

    }
}
