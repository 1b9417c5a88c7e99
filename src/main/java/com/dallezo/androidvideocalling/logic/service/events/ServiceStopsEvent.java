/*
 * Marker event with no fields, signalling that the service is stopping.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class ServiceStopsEvent extends ServiceEvent {
}
