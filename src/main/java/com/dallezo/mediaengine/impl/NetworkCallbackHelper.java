/*
 * Receives network change callbacks from the Android ConnectivityManager and relays them to a
 * native object through the handle in nativeThis. onAvailable, onLosing, onLost and
 * onLinkPropertiesChanged log the event and then forward it to native code. onUnavailable and
 * onCapabilitiesChanged only log. onLinkPropertiesChanged logs the interface, MAC address, link
 * addresses, routes, DNS servers and domains before forwarding.
 */
package com.dallezo.mediaengine.impl;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

/*
    Carries a pointer to our native instance and notifies it of network
    changes via private native methods.
*/
class NetworkCallbackHelper extends ConnectivityManager.NetworkCallback {
    private static final String TAG = NetworkCallbackHelper.class.getCanonicalName();
    /**
     * Passed as the first argument of each native callback; this class never assigns it.
     */
    private long nativeThis;

    /**
     * With a private constructor, no other Java class can create an instance.
     */
    private NetworkCallbackHelper() {}

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.d(TAG, "onAvailable: " + network.toString());
        // Forwarding happens after the super call and the log line, so native code sees the same
        // Network object the framework supplied.
        nativeOnAvailable(nativeThis, network);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Log.d(TAG, "onLosing: " + network.toString());
        nativeOnLosing(nativeThis, network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.d(TAG, "onLost: " + network.toString());
        nativeOnLost(nativeThis, network);
    }

    @Override
    public void onUnavailable() {
        // No native method exists for this event, so it is only logged.
        super.onUnavailable();
        Log.d(TAG, "onUnavailable: enter");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Capability changes are not forwarded; native code sees only availability, loss and
        // link-property changes.
        Log.d(TAG, "onCapabilitiesChanged: enter");
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
        super.onLinkPropertiesChanged(network, properties);
        Log.d(TAG, "onLinkPropertiesChanged: " + network.toString());

        // Interface name
        String interfaceName = properties.getInterfaceName();
        Log.d(TAG, "onLinkPropertiesChanged: interface name - " + interfaceName);

        // MAC address;
        try {
            // NetworkInterface.getByName returns null for an unknown name and throws on a null
            // name. Both cases end in the catch below, so a missing interface only costs the MAC
            // log line.
            NetworkInterface nif = NetworkInterface.getByName(interfaceName);
            byte[] mac = nif.getHardwareAddress();
            Log.d(TAG, "onLinkPropertiesChanged: MAC address  - " + Arrays.toString(mac));
        } catch (Exception ex) {
            // Catching here lets the method continue to the native call even when the MAC address
            // cannot be read.
            Log.e(TAG, "onLinkPropertiesChanged: failed to get MAC address." + ex);
        }

        // LinkAddress
        for (LinkAddress addr : properties.getLinkAddresses()) {
            {
                InetAddress inetAddress = addr.getAddress();
                Log.d(TAG, "onLinkPropertiesChanged: link address " + inetAddress.toString());
                // Each test matches the address against a standard class, and the matching ones
                // are logged independently, so one address can produce several lines.
                if (inetAddress.isLinkLocalAddress())
                    Log.d(TAG, "onLinkPropertiesChanged: is LinkLocalAddress - yes");
                if (inetAddress.isLoopbackAddress())
                    Log.d(TAG, "onLinkPropertiesChanged: is LoopbackAddress - yes");
                if (inetAddress.isMCGlobal())
                    Log.d(TAG, "onLinkPropertiesChanged: is MCGlobal - yes");
                if (inetAddress.isMCLinkLocal())
                    Log.d(TAG, "onLinkPropertiesChanged: is MCLinkLocal - yes");
                if (inetAddress.isMCNodeLocal())
                    Log.d(TAG, "onLinkPropertiesChanged: is MCNodeLocal - yes");
                if (inetAddress.isMCOrgLocal())
                    Log.d(TAG, "onLinkPropertiesChanged: is MCOrgLocal - yes");
                if (inetAddress.isMCSiteLocal())
                    Log.d(TAG, "onLinkPropertiesChanged: is MCSiteLocal - yes");
                if (inetAddress.isMulticastAddress())
                    Log.d(TAG, "onLinkPropertiesChanged: is MulticastAddress - yes");
                if (inetAddress.isSiteLocalAddress())
                    Log.d(TAG, "onLinkPropertiesChanged: is SiteLocalAddress - yes");
            }
        }

        // Route
        for (RouteInfo route : properties.getRoutes()) {
            // The route fields are only logged; routes reach native code only inside the
            // LinkProperties passed below.
            Log.d(TAG, "onLinkPropertiesChanged: route interface - " + route.getInterface());
            Log.d(TAG, "onLinkPropertiesChanged: route gateway - " + route.getGateway());
            Log.d(TAG, "onLinkPropertiesChanged: route destination - " + route.getDestination());
            Log.d(TAG, "onLinkPropertiesChanged: route is default - " + route.isDefaultRoute());
        }

        // DnsServers
        for(InetAddress addr : properties.getDnsServers()) {
            Log.d(TAG, "onLinkPropertiesChanged: dns - " + addr);
        }

        // Domains
        Log.d(TAG, "onLinkPropertiesChanged: domains - " + properties.getDomains());

        // The full LinkProperties object goes to native code after all logging, whether or not the
        // MAC lookup succeeded.
        nativeOnLinkPropertiesChanged(nativeThis, network, properties);
    }

    private native void nativeOnAvailable(long mediaEngineImplptr, Network network);
    private native void nativeOnLosing(long mediaEngineImplptr, Network network, int maxMsToLive);
    private native void nativeOnLost(long mediaEngineImplptr, Network network);
    private native void nativeOnLinkPropertiesChanged(long mediaEngineImplptr, Network network, LinkProperties properties);

}
