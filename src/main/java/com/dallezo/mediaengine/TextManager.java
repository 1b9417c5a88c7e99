/*
 * Declares text messaging in which sendMsg returns an int, and editMsg and the three getters take
 * an int id. Listeners registered through addEventListener receive TextManagerEventListener
 * callbacks.
 */
package com.dallezo.mediaengine;

public interface TextManager extends MediaEngineObject
{
    /*************************************************************************/

    public int  sendMsg(String msg);
    public void editMsg(int id, String msg);

    /*************************************************************************/

    public void addEventListener(TextManagerEventListener listener);
    /**
     * Has no public modifier, but interface members are implicitly public, so it is as visible as
     * the other methods.
     */
    void removeEventListener(TextManagerEventListener listener);

    /*************************************************************************/

    public String getMsgText(int id);
    public String getMsgAuthor(int id);
    public String getMsgTime(int id);
}
