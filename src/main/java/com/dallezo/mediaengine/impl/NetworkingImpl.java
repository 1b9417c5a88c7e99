/*
 * Wraps a native networking object whose handle is held in nativeThis, and exposes its state,
 * reason code, contact URLs, interface and IP-family choices, SIP, secure SIP, proxy, H323, RTP,
 * dual-video, user-agent, compatibility and media-encryption settings. Every public accessor
 * follows one pattern: read nativeThis into a local, throw AlreadyReleased when it is zero, and
 * otherwise pass the handle and any arguments straight to a matching private native method,
 * returning its result unchanged. The only methods that skip the throw are release and finalize.
 * No Java-side state exists beyond the handle, so every getter reads from the native side and
 * every setter writes to it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVNetworkingReasonCode;
import com.dallezo.mediaengine.DVNetworkingState;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;
import com.dallezo.mediaengine.DVSIPProxyMode;
import com.dallezo.mediaengine.DVSIPSecureTransport;
import com.dallezo.mediaengine.DVSIPTransport;
import com.dallezo.mediaengine.IpAddressFamily;

/**
 * Package-private, so code outside com.dallezo.mediaengine.impl can reach it only through the
 * Networking interface it implements.
 */
class NetworkingImpl implements com.dallezo.mediaengine.Networking {
        /**
         * Run by the garbage collector before the object is reclaimed. It delegates to release,
         * whose zero check keeps a handle of 0 from reaching native code, so finalizing an object
         * without a handle does nothing.
         */
        protected void finalize() {
                release();
        }

        /**
         * Unlike every other public method, a zero handle is ignored here rather than raising
         * AlreadyReleased. This is what lets finalize call it on any instance without throwing.
         */
        public void release() {
                // Copying the field into a local means the zero test and the native call see the
                // same value, even if nativeThis is changed between them.
                long tmp = nativeThis;
                if (tmp != 0) {
                        nativeRelease(tmp);
                }
        }

        /**
         * Same guard as every accessor below. For example, with nativeThis at 0, getState() throws
         * AlreadyReleased before any native code runs; with a nonzero handle, it returns the
         * DVNetworkingState enum the native side produces.
         */
        public DVNetworkingState getState() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetState(tmp);
        }

        public DVNetworkingReasonCode getReasonCode() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetReasonCode(tmp);
        }

        /**
         * The plain and secure contact URLs come from two separate native calls. This class does
         * not build or combine them.
         */
        public String getContactURL() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetContactURL(tmp);
        }

        public String getSecureContactURL() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSecureContactURL(tmp);
        }

        /**
         * Returns whatever array the native side builds. This method neither copies it nor checks
         * it for null.
         */
        public String[] getNetworkInterfaces() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetNetworkInterfaces(tmp);
        }

        /**
         * Pairs with getPreferredInterface: this getter reports the interface in use, while the
         * other reports the one that was requested through setPreferredInterface.
         */
        public String getActiveInterface() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetActiveInterface(tmp);
        }

        /**
         * Counterpart of getPreferredIpAddressFamily: this getter reads the family currently in
         * use, while the other reads the preference set by setPreferredIpAddressFamily.
         */
        public IpAddressFamily getIpAddressFamily() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetIpAddressFamily(tmp);
        }

        public String getPreferredInterface() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPreferredInterface(tmp);
        }

        public boolean getUseOtherInterfacesIfPreferredNotAvailable() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetUseOtherInterfacesIfPreferredNotAvailable(tmp);
        }

        public IpAddressFamily getPreferredIpAddressFamily() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPreferredIpAddressFamily(tmp);
        }

        public boolean getIsOtherAddressFamilyAllowed() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetIsOtherAddressFamilyAllowed(tmp);
        }

        /**
         * Both values go to native code in one call. Because the flag is a boxed Boolean, a caller
         * can pass null, and neither argument is checked here. The values can be read back through
         * getPreferredInterface and getUseOtherInterfacesIfPreferredNotAvailable.
         */
        public void setPreferredInterface(String preferredInterface, Boolean useOtherInterfaceIfPreferredNotAvailable) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetPreferredInterface(tmp, preferredInterface, useOtherInterfaceIfPreferredNotAvailable);
        }

        /**
         * Writes the preference that getPreferredIpAddressFamily and
         * getIsOtherAddressFamilyAllowed return. Both arguments are objects, so null can be
         * passed, and this method does not check them.
         */
        public void setPreferredIpAddressFamily(IpAddressFamily preferredIpAddressFamily, Boolean allowOtherIpAddressFamily) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetPreferredIpAddressFamily(tmp, preferredIpAddressFamily, allowOtherIpAddressFamily);
        }

        public String getSIPDisplayName() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPDisplayName(tmp);
        }

        /**
         * The plain port read here and the secure port from getPreferredSecureSIPPort are separate
         * values, written through setSIPSettings and setSecureSIPSettings respectively.
         */
        public int getPreferredSIPPort() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPreferredSIPPort(tmp);
        }

        public DVSIPTransport getSIPTransport() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPTransport(tmp);
        }

        public int getMaximumSIPRequestSizeForUDP() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetMaximumSIPRequestSizeForUDP(tmp);
        }

        /**
         * transport is a raw Integer, while getSIPTransport returns a DVSIPTransport enum. The
         * caller therefore supplies a number, not the enum, and no conversion or range check
         * happens in this class. All four arguments are boxed and are forwarded unchecked, so null
         * reaches native code unchanged.
         */
        public void setSIPSettings(String displayName, Integer preferredSIPPort, Integer transport, Integer maximumSIPRequestSizeForUDP) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetSIPSettings(tmp, displayName, preferredSIPPort, transport, maximumSIPRequestSizeForUDP);
        }

        /**
         * Takes exactly the same four arguments as setSIPSettings. The only difference visible
         * here is that it forwards them to nativeSetSIPDefaults instead of nativeSetSIPSettings.
         */
        public void setSIPDefaults(String displayName, Integer preferredSIPPort, Integer transport, Integer maximumSIPRequestSizeForUDP) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetSIPDefaults(tmp, displayName, preferredSIPPort, transport, maximumSIPRequestSizeForUDP);
        }

            public int getPreferredSecureSIPPort() {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    return nativeGetPreferredSecureSIPPort(tmp);
            }

            public DVSIPSecureTransport getSecureSIPTransport() {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    return nativeGetSecureSIPTransport(tmp);
            }

            public boolean getEnableBestEffortIncomingTLS() {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    return nativeGetEnableBestEffortIncomingTLS(tmp);
            }

            public boolean getEnableBestEffortOutgoingTLS() {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    return nativeGetEnableBestEffortOutgoingTLS(tmp);
            }

            /**
             * Sets the secure port, the transport and both best-effort TLS flags in one call. As
             * with setSIPSettings, transport is an Integer, while getSecureSIPTransport returns a
             * DVSIPSecureTransport. Each value can be read back through its own getter above.
             */
            public void setSecureSIPSettings(Integer preferredSIPPort, Integer transport, Boolean enableBestEffortIncomingTLS, Boolean enableBestEffortOutgoingTLS) {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    nativeSetSecureSIPSettings(tmp, preferredSIPPort, transport, enableBestEffortIncomingTLS, enableBestEffortOutgoingTLS);
            }

            /**
             * Takes the same arguments as setSecureSIPSettings. It differs here only in calling
             * nativeSetSecureSIPDefaults.
             */
            public void setSecureSIPDefaults(Integer preferredSIPPort, Integer transport, Boolean enableBestEffortIncomingTLS, Boolean enableBestEffortOutgoingTLS) {
                    long tmp = nativeThis;
                    if (tmp == 0) {throw new AlreadyReleased();}
                    nativeSetSecureSIPDefaults(tmp, preferredSIPPort, transport, enableBestEffortIncomingTLS, enableBestEffortOutgoingTLS);
            }

        public DVSIPProxyMode getSIPProxyMode() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPProxyMode(tmp);
        }

        public String getSIPProxy() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPProxy(tmp);
        }

        public String getAlternativeSIPProxy() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetAlternativeSIPProxy(tmp);
        }

        /**
         * Reads the proxy the native side reports as current. This is distinct from the configured
         * primary and alternative proxies returned by getSIPProxy and getAlternativeSIPProxy.
         */
        public String getCurrentSIPProxy() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetCurrentSIPProxy(tmp);
        }

        public String getSIPProxyUser() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPProxyUser(tmp);
        }

        /**
         * Returns the password string exactly as the native side supplies it. This class neither
         * stores nor alters it.
         */
        public String getSIPProxyPassword() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPProxyPassword(tmp);
        }

        public boolean getSIPProxyDomainCallsOnly() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPProxyDomainCallsOnly(tmp);
        }

        /**
         * Writes all seven proxy values in a single native call, so changing one of them means
         * passing the others again. sipProxyIsOutboundProxy has no matching getter in this class,
         * so it can be set but not read back through it. Every argument is an object and is passed
         * unchecked.
         */
        public void setSIPProxy(DVSIPProxyMode sipProxyMode, String sipProxy, String alternativeSIPProxy, String sipProxyUser, String sipProxyPassword, Boolean sipProxyDomainCallsOnly, Boolean sipProxyIsOutboundProxy) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetSIPProxy(tmp, sipProxyMode, sipProxy, alternativeSIPProxy, sipProxyUser, sipProxyPassword, sipProxyDomainCallsOnly, sipProxyIsOutboundProxy);
        }

        /**
         * getH323Enabled reads the flag that setH323Enabled writes. The port getters instead
         * reflect setH323Settings.
         */
        public boolean getH323Enabled() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetH323Enabled(tmp);
        }

        public String getH323ContactURL() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetH323ContactURL(tmp);
        }

        /**
         * getH323RASPort reads the RAS port reported by the native side. getPreferredH323RASPort
         * reads the preference given to setH323Settings.
         */
        public int getH323RASPort() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetH323RASPort(tmp);
        }

        public int getPreferredH323Port() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPreferredH323Port(tmp);
        }

        public int getPreferredH323RASPort() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPreferredH323RASPort(tmp);
        }

        /**
         * Both ports are boxed Integer values passed unchecked. The enabled flag is set
         * separately, through setH323Enabled.
         */
        public void setH323Settings(Integer preferredH323Port, Integer preferredH323RASPort) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetH323Settings(tmp, preferredH323Port, preferredH323RASPort);
        }

        /**
         * Takes a primitive boolean, so unlike the boxed setters it cannot be given null.
         */
        public void setH323Enabled(boolean h323Enabled) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetH323Enabled(tmp, h323Enabled);
        }

        /**
         * getRTPFirstPort and getRTPLastPort read back the two ends of the port range given to
         * setRTP. This class does not compare them.
         */
        public int getRTPFirstPort() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetRTPFirstPort(tmp);
        }

        public int getRTPLastPort() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetRTPLastPort(tmp);
        }

        public int getMaximumRTPPacketSize() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetMaximumRTPPacketSize(tmp);
        }

        /**
         * The TOS getters return a Java byte, which is signed, while setRTP takes the same values
         * as Integer. To compare a value read here with the int that was set, mask it: for
         * example, (byte)0xB8 reads as -72, and -72 & 0xFF gives 184.
         */
        public byte getAudioTOS() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetAudioTOS(tmp);
        }

        public byte getVideoTOS() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetVideoTOS(tmp);
        }

        public byte getRtcpTOS() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetRtcpTOS(tmp);
        }

        /**
         * Sends all six RTP values in one native call. No check is made here that rtpFirstPort is
         * below rtpLastPort, that the TOS values fit in a byte, or that any argument is non-null.
         */
        public void setRTP(Integer rtpFirstPort, Integer rtpLastPort, Integer maximumRTPPacketSize, Integer audioTOS, Integer videoTOS, Integer rtcpTOS) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetRTP(tmp, rtpFirstPort, rtpLastPort, maximumRTPPacketSize, audioTOS, videoTOS, rtcpTOS);
        }

        /**
         * Takes the same arguments as setRTP. The only visible difference is that it forwards them
         * to nativeSetRTPDefaults.
         */
        public void setRTPDefaults(Integer rtpFirstPort, Integer rtpLastPort, Integer maximumRTPPacketSize, Integer audioTOS, Integer videoTOS, Integer rtcpTOS) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetRTPDefaults(tmp, rtpFirstPort, rtpLastPort, maximumRTPPacketSize, audioTOS, videoTOS, rtcpTOS);
        }

        public boolean getEnableRTCPMultiplexing() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetEnableRTCPMultiplexing(tmp);
        }

        /**
         * Primitive boolean, forwarded as is. getEnableRTCPMultiplexing reads it back.
         */
        public void setEnableRTCPMultiplexing(boolean enableRTCPMultiplexing) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetEnableRTCPMultiplexing(tmp, enableRTCPMultiplexing);
        }

        public String getSIPUserAgent() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPUserAgent(tmp);
        }

        /**
         * The string is forwarded unchanged, and getSIPUserAgent returns the native side's value.
         */
        public void setSIPUserAgent(String sipUserAgent) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetSIPUserAgent(tmp, sipUserAgent);
        }

        public boolean getEnableLifeSizeDualVideo() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetEnableLifeSizeDualVideo(tmp);
        }

        public boolean getFavorPrimaryVideo() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetFavorPrimaryVideo(tmp);
        }

        public boolean getEnableBfcp() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetEnableBfcp(tmp);
        }

        /**
         * Sets three flags together, each read back by its own getter: getEnableLifeSizeDualVideo,
         * getFavorPrimaryVideo and getEnableBfcp. The flags are boxed, so null can be passed.
         */
        public void setDualVideo(Boolean enableLifeSizeDualVideo, Boolean favorPrimaryVideo, Boolean enableBfcp) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetDualVideo(tmp, enableLifeSizeDualVideo, favorPrimaryVideo, enableBfcp);
        }

        public DVSIPCompatibilityMode getSIPCompatibilityMode() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetSIPCompatibilityMode(tmp);
        }

        /**
         * The enum is forwarded directly. Unlike the transport setters, this setter and its getter
         * use the same type.
         */
        public void setSIPCompatibilityMode(DVSIPCompatibilityMode sipCompatibilityMode) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetSIPCompatibilityMode(tmp, sipCompatibilityMode);
        }

        /**
         * The policy is a plain int in both directions. This class applies no enum or range to it.
         */
        public int getMediaEncryptionPolicy() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetMediaEncryptionPolicy(tmp);
        }

        public void setMediaEncryptionPolicy(int mediaEncryptionPolicy) {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeSetMediaEncryptionPolicy(tmp, mediaEncryptionPolicy);
        }

        /**
         * Handle to the native object. A value of 0 means no native object, and every public
         * method except release throws AlreadyReleased in that case. It is protected, and no
         * method in this class assigns it.
         */
        protected long nativeThis;
        /**
         * Each native method takes the handle as its first parameter and mirrors one public
         * method. All are private and every call site tests the handle first, so each is reached
         * only with a nonzero handle.
         */
        private native String nativeGetActiveInterface(long tmp);
        private native String nativeGetAlternativeSIPProxy(long tmp);
        private native byte nativeGetAudioTOS(long tmp);
        private native String nativeGetContactURL(long tmp);
        private native String nativeGetCurrentSIPProxy(long tmp);
            private native boolean nativeGetEnableBestEffortIncomingTLS(long tmp);
            private native boolean nativeGetEnableBestEffortOutgoingTLS(long tmp);
            private native boolean nativeGetEnableBfcp(long tmp);
        private native boolean nativeGetEnableLifeSizeDualVideo(long tmp);
        private native boolean nativeGetEnableRTCPMultiplexing(long tmp);
        private native boolean nativeGetFavorPrimaryVideo(long tmp);
        private native String nativeGetH323ContactURL(long tmp);
        private native boolean nativeGetH323Enabled(long tmp);
        private native int nativeGetH323RASPort(long tmp);
        private native IpAddressFamily nativeGetIpAddressFamily(long tmp);
        private native boolean nativeGetIsOtherAddressFamilyAllowed(long tmp);
        private native int nativeGetMaximumRTPPacketSize(long tmp);
        private native int nativeGetMaximumSIPRequestSizeForUDP(long tmp);
        private native int nativeGetMediaEncryptionPolicy(long tmp);
        private native String[] nativeGetNetworkInterfaces(long tmp);
        private native int nativeGetPreferredH323Port(long tmp);
        private native int nativeGetPreferredH323RASPort(long tmp);
        private native String nativeGetPreferredInterface(long tmp);
        private native IpAddressFamily nativeGetPreferredIpAddressFamily(long tmp);
        private native int nativeGetPreferredSIPPort(long tmp);
        private native int nativeGetPreferredSecureSIPPort(long tmp);
        private native int nativeGetRTPFirstPort(long tmp);
        private native int nativeGetRTPLastPort(long tmp);
        private native DVNetworkingReasonCode nativeGetReasonCode(long tmp);
        private native byte nativeGetRtcpTOS(long tmp);
        private native DVSIPCompatibilityMode nativeGetSIPCompatibilityMode(long tmp);
        private native String nativeGetSIPDisplayName(long tmp);
        private native String nativeGetSIPProxy(long tmp);
        private native boolean nativeGetSIPProxyDomainCallsOnly(long tmp);
        private native DVSIPProxyMode nativeGetSIPProxyMode(long tmp);
        private native String nativeGetSIPProxyPassword(long tmp);
        private native String nativeGetSIPProxyUser(long tmp);
        private native DVSIPTransport nativeGetSIPTransport(long tmp);
        private native String nativeGetSIPUserAgent(long tmp);
        private native String nativeGetSecureContactURL(long tmp);
            private native DVSIPSecureTransport nativeGetSecureSIPTransport(long tmp);
        private native DVNetworkingState nativeGetState(long tmp);
        private native boolean nativeGetUseOtherInterfacesIfPreferredNotAvailable(long tmp);
        private native byte nativeGetVideoTOS(long tmp);
        /**
         * Called only from release, and only after the handle has been checked as nonzero.
         */
        private native void nativeRelease(long tmp);
        private native void nativeSetDualVideo(long tmp, Boolean enableLifeSizeDualVideo, Boolean favorPrimaryVideo, Boolean enableBfcp);
        private native void nativeSetEnableRTCPMultiplexing(long tmp, boolean enableRTCPMultiplexing);
        private native void nativeSetH323Enabled(long tmp, boolean h323Enabled);
        private native void nativeSetH323Settings(long tmp, Integer preferredH323Port, Integer preferredH323RASPort);
        private native void nativeSetMediaEncryptionPolicy(long tmp, int mediaEncryptionPolicy);
        private native void nativeSetPreferredInterface(long tmp, String preferredInterface, Boolean useOtherInterfaceIfPreferredNotAvailable);
        private native void nativeSetPreferredIpAddressFamily(long tmp, IpAddressFamily preferredIpAddressFamily, Boolean allowOtherIpAddressFamily);
        private native void nativeSetRTP(long tmp, Integer rtpFirstPort, Integer rtpLastPort, Integer maximumRTPPacketSize, Integer audioTOS, Integer videoTOS, Integer rtcpTOS);
        private native void nativeSetRTPDefaults(long tmp, Integer rtpFirstPort, Integer rtpLastPort, Integer maximumRTPPacketSize, Integer audioTOS, Integer videoTOS, Integer rtcpTOS);
        private native void nativeSetSIPCompatibilityMode(long tmp, DVSIPCompatibilityMode sipCompatibilityMode);
        private native void nativeSetSIPDefaults(long tmp, String displayName, Integer preferredSIPPort, Integer transport, Integer maximumSIPRequestSizeForUDP);
        private native void nativeSetSIPProxy(long tmp, DVSIPProxyMode sipProxyMode, String sipProxy, String alternativeSIPProxy, String sipProxyUser, String sipProxyPassword, Boolean sipProxyDomainCallsOnly, Boolean sipProxyIsOutboundProxy);
        private native void nativeSetSIPSettings(long tmp, String displayName, Integer preferredSIPPort, Integer transport, Integer maximumSIPRequestSizeForUDP);
        private native void nativeSetSIPUserAgent(long tmp, String sipUserAgent);
            private native void nativeSetSecureSIPDefaults(long tmp, Integer preferredSIPPort, Integer transport, Boolean enableBestEffortIncomingTLS, Boolean enableBestEffortOutgoingTLS);
            private native void nativeSetSecureSIPSettings(long tmp, Integer preferredSIPPort, Integer transport, Boolean enableBestEffortIncomingTLS, Boolean enableBestEffortOutgoingTLS);
}
