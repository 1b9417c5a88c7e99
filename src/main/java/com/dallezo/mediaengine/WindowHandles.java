/*
 * Declares a collection of android.view.Surface targets that can be added, removed one at a time
 * or all together, counted and read by index. Listeners of type WindowHandlesEventListener are
 * registered and unregistered on it.
 */
package com.dallezo.mediaengine;

import android.view.Surface;

public interface WindowHandles extends MediaEngineObject
{
    public void add(Surface windowHandle);
    public void remove(Surface windowHandle);
    public void removeAll();

    public Surface getWindowHandleByIndex(int index);
    public int numWindowHandles();


    /*************************************************************************/

    public void addEventListener(WindowHandlesEventListener listener);

    public void removeEventListener(WindowHandlesEventListener listener);
};
