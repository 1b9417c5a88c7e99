/*
 * Stateless static helpers that check SIP-style addresses against fixed regexes and normalize
 * them. They turn dialed strings, hosts and address-of-record values into "sip:"-prefixed URIs,
 * strip prefixes, parameters and ports, and pull a connection string out of deep-link URIs.
 * Converters throw BadSipUriException or ValidationException on bad input, uriToConnectionString
 * returns null, and the predicates return false. Connection strings are accepted by the same four
 * patterns that dialNumberToSipURI uses.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.net.Uri;
import android.util.Base64;

import com.dallezo.androidvideocalling.logic.service.exceptions.BadSipUriException;
import com.dallezo.androidvideocalling.logic.service.exceptions.ValidationException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VideoCallingUtility {

    private static final Logger LOG = LoggerFactory.getLogger(VideoCallingUtility.class);

    /**
     * Address with user and host separated by '@', an optional sip: or sips: scheme and an
     * optional numeric port after either part.
     */
    private static final Pattern PATTERN_EMAIL_URI = Pattern.compile("^(sips?:)?([a-zA-Z0-9]+\\.)*[a-zA-Z0-9_.-]+(:[0-9]+)?@([a-zA-Z0-9_\\-\\.])+(:[0-9]+)?$");  // regex(break even) = sips:a.b.c-d-e_f_g.h.h2c_c32@server.name.director:5032
    /**
     * Bare number or dotted name with an optional trailing colon and digits and no '@', so
     * dialNumberToSipURI appends the domain itself.
     */
    private static final Pattern PATTERN_NUMBER_ONLY = Pattern.compile("^([a-zA-Z0-9_-]+\\.)*[a-zA-Z0-9_-]+:?([0-9]+)?$");
    /**
     * Requires a user, a colon segment and '@', and a host made only of letters and dots;
     * matches() makes it cover the whole string.
     */
    private static final Pattern PATTERN_SIP_INVITE_URI = Pattern.compile("^(sips?:)?[a-zA-Z0-9]+(:[a-zA-Z0-9]+)@([A-Za-z\\.])+");
    /**
     * IPv4 address with each octet limited to 0–255, an optional user@ part and an optional port
     * whose alternatives stop at 65535.
     */
    private static final Pattern PATTERN_IPV4_PORT = Pattern.compile("^(sips?:)?(([a-zA-Z0-9]+\\.)*[a-zA-Z0-9_.-]+(:[0-9]+)?@)?(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)(?::6553[0-5]|:655[0-2][0-9]|:65[0-4][0-9]{2}|:6[0-4][0-9]{3}|:[1-5]?[0-9]{4}|:[1-9][0-9]{0,3}?)?$");
    /**
     * A ";name=value" parameter; find() locates the first one, and everything from it onward is
     * cut.
     */
    private static final Pattern PATTERN_SIP_SUFFIX = Pattern.compile("(;[a-zA-Z]+=[0-9a-zA-Z]+)");
    private static final Pattern PATTERN_PORT_SUFFIX = Pattern.compile("(:[0-9]+)$");
    /**
     * Host name with at least one dot and a final label made of letters, an optional sip: (not
     * sips:) scheme and an optional port.
     */
    private static final Pattern PATTERN_SIP_HOST = Pattern.compile("^(sip:)?([a-zA-Z0-9_-]+\\.)*[a-zA-Z0-9_-]+\\.[a-zA-Z]+(:[0-9]+)?$");
    /**
     * user@host where the host ends in a letters-only label and carries no port; only the sip:
     * scheme is allowed.
     */
    private static final Pattern PATTERN_AOR = Pattern.compile("^(sip:)?([a-zA-Z0-9]+\\.)*[a-zA-Z0-9_.-]+(:[0-9]+)?@([a-zA-Z0-9_-]+\\.)*[a-zA-Z0-9_-]+\\.[a-zA-Z]+$");  // regex(break even) = sip:a.b.c-d-e_f_g.h.h2c_c32@server.name
    /**
     * Base64 characters with at most two '=' pads; the anchors make find() behave as a
     * whole-string match.
     */
    private static final Pattern PATTERN_BASE64 = Pattern.compile("^[a-zA-Z0-9+/]+={0,2}$");

    private static final String SIP_PREFIX = "sip:";
    private static final String SIPS_PREFIX = "sips:";

    private static final String INFOCUS_121_URI_SCHEME = "infocus-121";
    private static final String INFOCUS_121_URI_SCHEME_HTTP = "http";
    private static final String INFOCUS_121_URI_SCHEME_HTTPS = "https";
    private static final String INFOCUS_121_URI_DOMAIN = "direct.vendor.example";
    private static final String CONX_URI_DOMAIN = "meet.vendor.example";
    private static final String VIDEO_URI_DOMAIN = "video.vendor.example";
    private static final String INFOCUS_121_URI_DOMAIN_TEST = "testdirect.vendor-test.example";
    private static final String JOIN_CONXME_URI_DOMAIN = "join.vendor-one.example";
    private static final String JOIN_VCFXN_URI_DOMAIN = "join.vendor-two.example";
    private static final String CONX_URI_SCHEME = "conx";
    public static final String DALLEZO_CONX_URI_SCHEME = "dallezo-conx";
    private static final String INFOCUS_121_URI_PATH = "/launch";
    private static final String DALLEZO_CONX_URI_DOMAIN = "webrtc-call";
    private static final String REMOTE_CONTACT_C3C = "+com.dallezo.confapi.v";

    public static String dialNumberToSipURI(String number, String sipDomain) throws BadSipUriException {
        LOG.trace("dialNumberToSipURI()");

        String trimmedNumber = number.trim();

        if (StringUtils.isBlank(trimmedNumber)) {
            throw new BadSipUriException();
        }

        if (PATTERN_EMAIL_URI.matcher(trimmedNumber).matches()
                || PATTERN_SIP_INVITE_URI.matcher(trimmedNumber).matches()
                || PATTERN_IPV4_PORT.matcher(trimmedNumber).matches()) {
            return addSipPrefix(trimmedNumber);
        } else if (PATTERN_NUMBER_ONLY.matcher(trimmedNumber).matches()) {
            return SIP_PREFIX + trimmedNumber + "@" + sipDomain;
        } else {
            throw new BadSipUriException();
        }
    }

    /**
     * Accepts a dotted host name or an IPv4 address, e.g. "host.example" becomes
     * "sip:host.example".
     */
    public static String hostToSipHostURI(String host) throws BadSipUriException {
        LOG.trace("hostToSipHostURI()");

        if (StringUtils.isBlank(host) || !isValidSIPUri(host)) {
            throw new BadSipUriException();
        }

        return addSipPrefix(host);
    }

    public static String aorToSipHostURI(String aor) throws BadSipUriException {
        LOG.trace("hostToSipHostURI()");

        if (!PATTERN_AOR.matcher(aor).matches()) {
            throw new BadSipUriException();
        }

        // The user part of PATTERN_AOR cannot contain '@', so the first '@' always separates user
        // from host.
        return addSipPrefix(aor.substring(aor.indexOf("@") + 1));
    }

    public static String aorToHostURI(String aor) throws BadSipUriException {
        LOG.trace("aorToHostURI()");

        if (!PATTERN_AOR.matcher(aor).matches()) {
            throw new BadSipUriException();
        }

        return aor.substring(aor.indexOf("@") + 1);
    }

    public static String aorToSipAOR(String aor) throws BadSipUriException {
        LOG.trace("aorToSipAOR()");

        if (!PATTERN_AOR.matcher(aor).matches()) {
            throw new BadSipUriException();
        }

        return addSipPrefix(aor);
    }

    public static boolean isValidAOR(String aor) {
        return PATTERN_AOR.matcher(aor).matches();
    }

    public static boolean isValidSIPUri(String sipUri) {
        return PATTERN_SIP_HOST.matcher(sipUri).matches() || PATTERN_IPV4_PORT.matcher(sipUri).matches();
    }

    public static boolean isValidEmailUri(String uri) {
        return PATTERN_EMAIL_URI.matcher(uri).matches();
    }

    public static boolean isValidIPAddress(String addr) {
        return PATTERN_IPV4_PORT.matcher(addr).matches();
    }

    /**
     * Trims the input and leaves an existing sip: or sips: prefix untouched; the prefix check is
     * case-sensitive.
     */
    static String addSipPrefix(String uri) {
        LOG.trace("addSipPrefix()");
        String trimmedUri = uri.trim();
        if (!trimmedUri.startsWith(SIP_PREFIX) && !trimmedUri.startsWith(SIPS_PREFIX)) {
            return SIP_PREFIX + trimmedUri;
        }

        return trimmedUri;
    }

    public static String removeSipPrefixAndSuffix(String uri) throws ValidationException {
        LOG.trace("removeSipPrefixAndSuffix()");

        if (StringUtils.isBlank(uri)) {
            throw new ValidationException();
        }

        String trimmedUri = uri.trim();

        if (trimmedUri.startsWith(SIP_PREFIX)) {
            trimmedUri = trimmedUri.substring(SIP_PREFIX.length());
        } else if (trimmedUri.startsWith(SIPS_PREFIX)) {
            trimmedUri = trimmedUri.substring(SIPS_PREFIX.length());
        }
        // some parameters come with domain part. we have to cut it
        // ex.: 1234@sip.example;x-param=1234
        Matcher matcher = PATTERN_SIP_SUFFIX.matcher(trimmedUri);
        if (matcher.find()) {
            trimmedUri = trimmedUri.substring(0, matcher.start());
        }

        return trimmedUri;
    }

    /**
     * Cuts a trailing ":digits" from the trimmed input, e.g. "host.example:5060" gives
     * "host.example"; input without one is returned trimmed.
     */
    public static String removeSIPPort(String uri) throws ValidationException {
        LOG.trace("removeSipPrefix()");

        if (StringUtils.isBlank(uri)) {
            throw new ValidationException();
        }

        String trimmedUri = uri.trim();

        Matcher matcher = PATTERN_PORT_SUFFIX.matcher(trimmedUri);
        if (matcher.find()) {
            trimmedUri = trimmedUri.substring(0, matcher.start());
        }

        return trimmedUri;
    }

    /**
     * A scheme and host branch picks the raw text; that text is trimmed and URL-decoded, then
     * Base64 decoding is tried, with the URL-decoded text as the fallback. Null is returned when
     * no branch matches, when the chosen fragment or segment is absent, on a decoding error, or
     * when neither form passes validation.
     */
    public static String uriToConnectionString(Uri uri) {
        LOG.trace("uriToConnectionString()");

        // Supported formats:
        // 1. infocus-121://<connection string>
        // 2. conx://<connection string>
        // 3. http(s)://<launch host>/launch#<connection string>
        // 4. http(s)://<video or join host>/<connection string>
        // 5. dallezo-conx://webrtc-call/<connection string>

        String scheme = uri.getScheme();
        LOG.debug("uriToConnectionString(): scheme=" + scheme);

        String connectionString = null;

        if (INFOCUS_121_URI_SCHEME.equals(scheme)
                || CONX_URI_SCHEME.equals(scheme)) {
            connectionString = uri.toString().substring(scheme.length() + "://".length());
        } else if ((INFOCUS_121_URI_SCHEME_HTTP.equals(scheme)
                || INFOCUS_121_URI_SCHEME_HTTPS.equals(scheme))
                && (INFOCUS_121_URI_DOMAIN.equals(uri.getHost())
                || CONX_URI_DOMAIN.equals(uri.getHost())
                || INFOCUS_121_URI_DOMAIN_TEST.equals(uri.getHost()))
                && INFOCUS_121_URI_PATH.equals(uri.getPath())) {
            connectionString = uri.getFragment();
        } else if ((INFOCUS_121_URI_SCHEME_HTTP.equals(scheme)
                || INFOCUS_121_URI_SCHEME_HTTPS.equals(scheme))
                && (VIDEO_URI_DOMAIN.equals(uri.getHost())
                || JOIN_CONXME_URI_DOMAIN.equals(uri.getHost())
                || JOIN_VCFXN_URI_DOMAIN.equals(uri.getHost()))) {
            // the code is the last path segment
            connectionString = uri.getLastPathSegment();
        } else if (DALLEZO_CONX_URI_SCHEME.equals(scheme) && (DALLEZO_CONX_URI_DOMAIN.equals(uri.getHost()))) {
            connectionString = uri.getLastPathSegment();
        }

        if (connectionString == null) {
            LOG.error("uriToConnectionString(): Unsupported type of URI");
            return null;
        }

        String correctConnectionString = null;

        String trimmedConnectionString = connectionString.trim();

        LOG.info("Finded URL: " + trimmedConnectionString);

        String urlDecodedString;
        try {
            // URLDecoder turns '+' into a space, and a malformed '%' escape throws
            // IllegalArgumentException, which yields null.
            urlDecodedString = URLDecoder.decode(trimmedConnectionString, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LOG.warn("uriToConnectionString(): Exception: " + e.getMessage());
            return null;
        }

        // A plain value such as "1234" also fits the Base64 character set and gets decoded; the
        // decoded text is kept only if it passes validation, so otherwise the URL-decoded string
        // is checked instead.
        if (PATTERN_BASE64.matcher(urlDecodedString).find()) {
            try {
                byte[] data = Base64.decode(urlDecodedString, Base64.URL_SAFE);
                String base64DecodedString = new String(data, "UTF-8");

                if (isConnectionStringValid(base64DecodedString)) {
                    correctConnectionString = base64DecodedString.trim();
                }
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                LOG.warn("uriToConnectionString(): Exception: " + e.getMessage());
            }
        }

        // fall back to the URL decoded string if it is not a valid Base64 encoded one
        if (correctConnectionString == null) {
            if (isConnectionStringValid(urlDecodedString)) {
                correctConnectionString = urlDecodedString;
            } else {
                LOG.error("uriToConnectionString(): URL decoded and Base64 decoded strings aren't correct");
            }
        }

        return correctConnectionString;
    }

    /**
     * Plain substring test on the remote URI; null gives false.
     */
    public static boolean isC3CRemoteContact(String remotePartyURI) {
        if (remotePartyURI != null && remotePartyURI.contains(REMOTE_CONTACT_C3C)) {
            return true;
        }
        return false;
    }

    /**
     * Supported formats: number, email, IP.
     */
    private static boolean isConnectionStringValid(String connectionString) {
        // The same four patterns that dialNumberToSipURI accepts, so any accepted connection
        // string can be dialed.
        return PATTERN_EMAIL_URI.matcher(connectionString).matches()
                || PATTERN_SIP_INVITE_URI.matcher(connectionString).matches()
                || PATTERN_IPV4_PORT.matcher(connectionString).matches()
                || PATTERN_NUMBER_ONLY.matcher(connectionString).matches();
    }
}
