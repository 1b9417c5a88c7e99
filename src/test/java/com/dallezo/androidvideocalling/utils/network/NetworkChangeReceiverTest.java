/*
 * Checks that NetworkChangeReceiver passes whether a network is up to its listener as a boolean.
 * With Robolectric's default active network the first broadcast reports true; after the active
 * network info is cleared, the same broadcast reports false.
 */
package com.dallezo.androidvideocalling.utils.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void listenerHearsWhetherTheNetworkIsUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Boolean> seen = new ArrayList<>();
        // The listener records each report in order, so the final list shows both calls and their
        // sequence.
        NetworkChangeReceiver.NetworkChangeListener listener = seen::add;
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.setNetworkChangeListener(listener);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver.onReceive(context, intent);
        // A null active network info is what makes the second report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(context, intent);

        assertEquals(List.of(true, false), seen);
    }
}
