/*
 * Defines the callbacks for text messaging: an incoming message with its author URI and int id, a
 * later edit to a message by that id, and the result of a history save with its record.
 */
package com.dallezo.mediaengine;

public interface TextManagerEventListener extends EventListener
{
    /*************************************************************************/

    public void onIncomingMsg(String authorUri, int id, String text);

    public void onIncomingMsgEdited(int id, String text);

    /*************************************************************************/

    public void onHistorySave(DVTextHistoryError result, TextHistory histRecord);
}
