package com.dallezo.androidvideocalling.logic.service.events;

/**
 * Base of the events VideoCallingService posts on the EventBus.
 */
public abstract class ServiceEvent {
}
