package com.dallezo.androidvideocalling.ui.activity.intent;

import android.content.ContextWrapper;

/**
 * This class is base abstract interface for implementation any proxies from {@link Intent} of some activities to concrete data-holder object.
 * <p>
 */

public interface ActivityIntent
{

    /**
     * Turns this object's data into an intent for its activity, using the given context to address
     * it.
     */
    void invoke(ContextWrapper contextWrapper);
}
