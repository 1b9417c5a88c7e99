package com.dallezo.androidvideocalling.logic.service.events;

/**
 * Has no fields; its type alone signals that the incoming call was declined.
 */
public class CallDeclinedEvent extends ServiceEvent {
}
