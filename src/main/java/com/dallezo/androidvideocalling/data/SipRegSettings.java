package com.dallezo.androidvideocalling.data;

/**
 * Holds SIP registration fields and an error string as public mutable values.
 */
public class SipRegSettings {
    public String URI;
    public String proxy;
    public String registrar;
    public String authName;
    public String password;
    public String error;
}
