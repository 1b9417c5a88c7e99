/*
 * Declares a service that is started and stopped explicitly and reports recording changes to
 * listeners added and removed through its listener methods; getIsStarted reads back whether it is
 * started.
 */
package com.dallezo.mediaengine;

public interface RecordingNotificationService extends MediaEngineObject
{
    /*************************************************************************/

    public void start();

    public void stop();

    /*************************************************************************/

    public void addEventListener(RecordingNotificationServiceEventListener listener);

    public void removeEventListener(RecordingNotificationServiceEventListener listener);

    /*************************************************************************/

    public boolean getIsStarted();
}
