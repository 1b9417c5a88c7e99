/*
 * Defines two callbacks, each receiving the Surface that was added or removed.
 */
package com.dallezo.mediaengine;

import android.view.Surface;

public interface WindowHandlesEventListener extends EventListener
{
    /*************************************************************************/

    public void onWindowHandleAdded(
        Surface windowHandle);

    public void onWindowHandleRemoved(
        Surface windowHandle);
}
