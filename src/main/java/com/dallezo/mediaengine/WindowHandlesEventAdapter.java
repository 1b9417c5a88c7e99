/*
 * Gives WindowHandlesEventListener empty onWindowHandleAdded and onWindowHandleRemoved bodies, so
 * a subclass overrides only the one it needs. The constructors pass their Activity, View or
 * Handler to EventAdapter unchanged.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

public class WindowHandlesEventAdapter
    extends EventAdapter
    implements WindowHandlesEventListener
{
    public WindowHandlesEventAdapter(Activity activity)
    {
        super(activity);
    }

    public WindowHandlesEventAdapter(View view)
    {
        super(view);
    }

    public WindowHandlesEventAdapter(Handler handler)
    {
        super(handler);
    }

    public void onWindowHandleAdded(Surface windowHandles)
    {

    }

    public void onWindowHandleRemoved(Surface windowHandles)
    {

    }
}
