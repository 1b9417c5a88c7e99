/*
 * Hands every received broadcast, with its context and intent, to a native method along with the
 * native handle stored in nativeThis.
 */
package com.dallezo.mediaengine.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BroadcastReceiverCallbackHelper extends BroadcastReceiver
{
    private long nativeThis;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        nativeOnReceive(nativeThis, context, intent);
    }


    private native void nativeOnReceive(long nativeThis, Context context, Intent intent);
}
