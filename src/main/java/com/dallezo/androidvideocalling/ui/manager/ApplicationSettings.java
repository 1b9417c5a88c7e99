/*
 * Reads and writes the app's SIP account settings in one SharedPreferences store, returning empty
 * strings or false for anything missing. Constructors chain down to the one taking
 * SharedPreferences, so the no-argument form uses the default preferences of VideoCallingApp's
 * context. Besides the active settings, whole settings sets can be saved and loaded under a set
 * name, and the name of the set in use is stored on its own; setSipSettings writes a
 * SipRegSettings into the active keys. Each writer finishes with apply(), which updates memory at
 * once and writes to disk in the background.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.StringDef;
import androidx.preference.PreferenceScreen;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.data.SipRegSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApplicationSettings {

    public ApplicationSettings() {
        this(VideoCallingApp.getContext());
    }

    public ApplicationSettings(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Lets a preference screen and this class share the same backing store.
     */
    public ApplicationSettings(PreferenceScreen preferenceScreen) {
        this(preferenceScreen.getSharedPreferences());
    }

    public ApplicationSettings(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String getSipDisplayName() {
        return sharedPreferences.getString(SIP_SETTING_SIP_DISPLAY_NAME, "");
    }

    public void setSipDisplayName(String sipDisplayName) {
        sharedPreferences.edit().putString(SIP_SETTING_SIP_DISPLAY_NAME, sipDisplayName).apply();
    }

    public String getSipRegistrarURI() {
        return sharedPreferences.getString(SIP_SETTING_SIP_REGISTRAR_URI, "");
    }

    public void setSipRegistrarURI(String sipProxyUri) {
        sharedPreferences.edit().putString(SIP_SETTING_SIP_REGISTRAR_URI, sipProxyUri).apply();
    }

    public String getSipRegistrar() {
        return sharedPreferences.getString(SIP_SETTING_REGISTRAR, "");
    }

    public String getSipProxyURI() {
        return sharedPreferences.getString(SIP_SETTING_PROXY_URI, "");
    }

    public void setSipProxyUri(String sipProxyUri) {
        sharedPreferences.edit().putString(SIP_SETTING_PROXY_URI, sipProxyUri).apply();
    }

    public String getSipRegistrationLogin() {
        return sharedPreferences.getString(SIP_SETTING_SIP_REGISTRAR_LOGIN, "");
    }

    public void setSipRegistrationLogin(String sipRegistrarLogin) {
        sharedPreferences.edit().putString(SIP_SETTING_SIP_REGISTRAR_LOGIN, sipRegistrarLogin).apply();
    }

    public String getSipRegistrationPassword() {
        return sharedPreferences.getString(SIP_SETTING_SIP_REGISTRAR_PASSWORD, "");
    }

    public void setSipRegistrationPassword(String sipRegistrarPassword) {
        sharedPreferences.edit().putString(SIP_SETTING_SIP_REGISTRAR_PASSWORD, sipRegistrarPassword).apply();
    }

    public String getSipDeviceToken() {
        return sharedPreferences.getString(SIP_SETTING_DEVICE_TOKEN, "");
    }

    public void setSipDeviceToken(String sipDeviceToken) {
        sharedPreferences.edit().putString(SIP_SETTING_DEVICE_TOKEN, sipDeviceToken).apply();
    }

    /**
     * True whenever a device token is stored; an empty or missing token means no push wake-up.
     */
    public boolean isUsingPushWakeup() {
        return !TextUtils.isEmpty(getSipDeviceToken());
    }

    /**
     * A manual proxy is implied by a non-empty proxy URI; no separate flag is read.
     */
    public boolean isManualSIPProxy() {
        return !TextUtils.isEmpty(getSipProxyURI());
    }

    public boolean isSipRegistrationEnabled() {
        return sharedPreferences.getBoolean(SIP_SETTING_ENABLE_SIP, false);
    }

    public void setSipRegistrationEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(SIP_SETTING_ENABLE_SIP, enabled).apply();
    }

    /**
     * Computed as the negation of isManualSIPProxy rather than read from a stored flag, so it is
     * true exactly when no proxy URI is stored.
     */
    public boolean isSipBypassProxy() {
        return !isManualSIPProxy();
    }

    /**
     * All six active values go into one editor and one apply, so they are committed together. A
     * null field in sipSettings removes its key, which the getters then read back as an empty
     * string.
     */
    public void setSipSettings(boolean enabled, SipRegSettings sipSettings) {
        sharedPreferences.edit()
                .putBoolean(SIP_SETTING_ENABLE_SIP, enabled)
                .putString(SIP_SETTING_SIP_REGISTRAR_URI, sipSettings.URI)
                .putString(SIP_SETTING_SIP_REGISTRAR_LOGIN, sipSettings.authName)
                .putString(SIP_SETTING_SIP_REGISTRAR_PASSWORD, sipSettings.password)
                .putString(SIP_SETTING_PROXY_URI, sipSettings.proxy)
                .putString(SIP_SETTING_REGISTRAR, sipSettings.registrar)
                .apply();
    }

    /**
     * Keys are built from the set name: for example, "manual" gives
     * "sip_setting_manual_proxy_uri". These differ from the active keys, so saving a set leaves
     * the active settings unchanged, and the enabled flag is not part of a set.
     */
    public void saveSipSettingsSet(SipRegSettings settings, @SipSettingsSetName String setName) {
        sharedPreferences.edit()
                .putString("sip_setting_" + setName + "_sip_registrar_uri", settings.URI)
                .putString("sip_setting_" + setName + "_sip_registrar_login", settings.authName)
                .putString("sip_setting_" + setName + "_sip_registrar_password", settings.password)
                .putString("sip_setting_" + setName + "_proxy_uri", settings.proxy)
                .putString("sip_setting_" + setName + "_registrar", settings.registrar)
                .apply();
    }

    /**
     * Uses the same key scheme as saveSipSettingsSet; a set that was never saved loads with every
     * field empty rather than null.
     */
    public SipRegSettings loadSipSettingsSet(@SipSettingsSetName String setName) {

        SipRegSettings settings = new SipRegSettings();
        settings.URI = sharedPreferences.getString("sip_setting_" + setName + "_sip_registrar_uri", "");
        settings.authName = sharedPreferences.getString("sip_setting_" + setName + "_sip_registrar_login", "");
        settings.password = sharedPreferences.getString("sip_setting_" + setName + "_sip_registrar_password", "");
        settings.proxy = sharedPreferences.getString("sip_setting_" + setName + "_proxy_uri", "");
        settings.registrar = sharedPreferences.getString("sip_setting_" + setName + "_registrar", "");

        return settings;
    }

    public void setUsedSipSettingsSet(@SipSettingsSetName String setName) {
        sharedPreferences.edit().putString(SIP_SETTING_USED_SETTINGS_SET, setName).apply();
    }

    /**
     * Falls back to the provisioned set when none was chosen; the value is returned as stored,
     * with no check against the two names.
     */
    public @SipSettingsSetName
    String getUsedSipSettingsSet() {
        return sharedPreferences.getString(SIP_SETTING_USED_SETTINGS_SET, SIP_SETTINGS_SET_PROVISIONED);
    }

    /**
     * Single store behind every accessor, fixed at construction.
     */
    private SharedPreferences sharedPreferences;

    private static final String SIP_SETTING_SIP_DISPLAY_NAME = "sip_setting_sip_display_name";
    private static final String SIP_SETTING_SIP_REGISTRAR_URI = "sip_setting_sip_registrar_uri";
    public static final String SIP_SETTING_PROXY_LOGIN = "sip_setting_proxy_login";
    public static final String SIP_SETTING_PROXY_PASSWORD = "sip_setting_proxy_password";
    private static final String SIP_SETTING_REGISTRAR = "sip_setting_registrar";

    private static final String SIP_SETTING_PROXY_URI = "sip_setting_proxy_uri";

    private static final String SIP_SETTING_SIP_REGISTRAR_LOGIN = "sip_setting_sip_registrar_login";
    private static final String SIP_SETTING_SIP_REGISTRAR_PASSWORD = "sip_setting_sip_registrar_password";

    private static final String SIP_SETTING_DEVICE_TOKEN = "sip_setting_device_token";

    private static final String SIP_SETTING_ENABLE_SIP = "sip_setting_enable_sip";
    private static final String SIP_SETTING_SIP_BYPASS_PROXY = "sip_setting_sip_bypass_proxy";

    public static final String SIP_SETTING_USED_SETTINGS_SET = "sip_setting_used_settings_set";


    /**
     * A source-only lint annotation that limits set names to the two constants below; it adds no
     * runtime check, so setUsedSipSettingsSet stores any string it is given.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SIP_SETTINGS_SET_PROVISIONED, SIP_SETTINGS_SET_MANUAL})
    public @interface SipSettingsSetName {
    }

    public static final String SIP_SETTINGS_SET_PROVISIONED = "provisioned";
    public static final String SIP_SETTINGS_SET_MANUAL = "manual";

}
