package com.dallezo.androidvideocalling.data;

import com.dallezo.androidvideocalling.BuildConfig;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionString implements Serializable {
    public static class ParsingException extends Exception {
        public ParsingException(String message) {
            super(message);
        }
    }

    public String originalConnectionString;

    public String scheme = "sip";

    public String number;
    public String password;
    public String ip;
    public String host;
    public int port = 5060;

    public static ConnectionString parse(String str) throws ParsingException {
        // Capture groups used below: 2 is the domain or "localhost", 4 is the dotted IPv4 address,
        // and 8 is the port. The port has at most five digits, so parseInt cannot overflow.
        String regex = "^((?<domain>((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}|localhost)|(?<ipaddr>(([0-9]{1,3}\\.){3})[0-9]{1,3}))(:(?<port>[0-9]{1,5}))?$";
        Pattern pattern = Pattern.compile(regex);

        ConnectionString conStr = new ConnectionString();

        // The input keeps its case so a password stays as typed; other parts are lowercased.
        String connectionString = str.trim();
        conStr.originalConnectionString = connectionString;

        // sips switches the default port to 5061. The prefix check ignores case, but the substring
        // keeps the rest of the input as typed.
        if (connectionString.toLowerCase().startsWith("sips:")) {
            conStr.scheme = "sips";
            conStr.port = 5061;
            connectionString = connectionString.substring(5);
        } else if (connectionString.toLowerCase().startsWith("sip:")) {
            connectionString = connectionString.substring(4);
        }
        if (!connectionString.contains("@")) {
            Matcher matcher = pattern.matcher(connectionString);
            if (!matcher.matches()) { // No host specified => default host
                connectionString += "@" + BuildConfig.DEFAULT_HOST_URI;
            }
        }
        if (connectionString.contains("@")) {
            // Only the text before the first '@' is read as the user part. A second '@' stays in
            // the remainder and makes the host match fail.
            String[] chunks = connectionString.split("@");
            if (chunks[0].contains(":")) {
                String[] params = chunks[0].split(":");
                conStr.number = params[0].toLowerCase();
                if (params.length > 1) {
                    conStr.password = params[1];
                }
            } else {
                conStr.number = chunks[0].toLowerCase();
            }
            connectionString = connectionString.substring(chunks[0].length() + 1);
        }

        Matcher matcher = pattern.matcher(connectionString);
        if (!matcher.matches()) {
            throw new ParsingException("Can not parse host/port part");
        }
        // An IPv4 address fills ip and leaves host null; a domain fills host in lowercase. parse
        // always sets one of the two.
        if (matcher.group(4) != null) {
            conStr.ip = matcher.group(4);
        } else if (matcher.group(2) != null) {
            conStr.host = matcher.group(2).toLowerCase();
        }
        if (matcher.group(8) != null) {
            conStr.port = Integer.parseInt(matcher.group(8));
        }

        return conStr;
    }

    @Override
    public String toString() {
        return toString(false, false, true);
    }
    public String toString(boolean includeScheme, boolean includePassword, boolean includeHost) {
        if (number == null) {
            String portSuffix = port != 5060 ? ":" + port : "";
            return ipOrHost() + portSuffix;
        } else {
            String scheme = (includeScheme && this.scheme != null) ? this.scheme + ":" : "";
            String port = "sip".equals(this.scheme) && this.port == 5060 ? "" : ":" + this.port;
            String password = includePassword && this.password != null ? ":" + this.password : "";
            String hostString = includeHost ? ("@" + this.ipOrHost() + port) : "";

            return scheme + this.number + password + hostString;
        }
    }

    public String ipOrHost() {
        return host == null ? ip : host;
    }
}
