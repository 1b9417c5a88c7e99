/*
 * Supplies empty handlers for the three TextManagerEventListener callbacks (new message, edited
 * message, history save result), so subclasses override only what they need. The constructors
 * forward their Activity, View or Handler to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class TextManagerEventAdapter
    extends EventAdapter
    implements TextManagerEventListener
{
    public TextManagerEventAdapter(Activity activity)
    {
        super(activity);
    }

    public TextManagerEventAdapter(View view)
    {
        super(view);
    }

    public TextManagerEventAdapter(Handler handler)
    {
        super(handler);
    }

    /**
     * The parameter named author here receives what the listener interface names authorUri.
     */
    public void onIncomingMsg(String author, int id, String text) {
    }

    public void onIncomingMsgEdited(int id, String text) {

    }

    public void onHistorySave(DVTextHistoryError result, TextHistory histRecord) {

    }
}
