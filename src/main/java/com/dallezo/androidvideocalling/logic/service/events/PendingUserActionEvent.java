/*
 * Marker event with no data, signalling that a user action is pending.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class PendingUserActionEvent extends ServiceEvent {

    public PendingUserActionEvent() {

    }
}
