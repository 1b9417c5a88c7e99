/*
 * Keeps the call-entry form values (display name, number, pin) as observables, loads them from
 * default shared preferences when an instance is created, and writes them back with save.
 * getInstance hands out a weakly held singleton. Once no caller keeps a strong reference, a later
 * call builds a new instance from whatever was last saved. setCallNumberAndPin splits an entered
 * address into number and pin, and composeCallUri joins them again, using up
 * temporaryInvitationPin if it is set.
 */
package com.dallezo.androidvideocalling.ui.activity.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.utils.SimpleObservable;
import com.dallezo.androidvideocalling.utils.Utils;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivityState implements ActivityState {
    private static final Logger LOG = LoggerFactory.getLogger(MainActivityState.class);
    /**
     * Preference keys shared by save and restore; renaming one leaves earlier stored values
     * unread.
     */
    private static final String KEY_TXT_NAME = "txt_name";
    private static final String KEY_TXT_NUMBER = "txt_number";
    private static final String KEY_PIN = "txt_pin";

    private static WeakReference<MainActivityState> instance;
    public SimpleObservable<String> name = new SimpleObservable<>("");
    public SimpleObservable<String> number = new SimpleObservable<>("");
    public SimpleObservable<String> pin = new SimpleObservable<>("");
    /**
     * A one-shot pin, read and cleared by composeCallUri.
     */
    public String temporaryInvitationPin;

    public static MainActivityState getInstance() {
        MainActivityState obj = instance == null ? null : instance.get();
        if (obj == null) {
            obj = new MainActivityState();
            instance = new WeakReference<>(obj);
        }
        return obj;
    }

    /**
     * Reached only through getInstance; it reads preferences with the application context so the
     * fields are filled before any caller sees them.
     */
    private MainActivityState() {
        restore(VideoCallingApp.getContext());
    }

    /**
     * Falls back to the device name when the name is null or empty, for example after the user
     * cleared the field.
     */
    public void repairEmptyCallName() {
        if (TextUtils.isEmpty(name.get())) {
            String deviceName = Utils.getDeviceName();
            name.set(deviceName);
        }
    }

    public String composeCallUri() {
        // A temporary invitation pin takes precedence over the pin field and is used only once
        String actualPin = temporaryInvitationPin != null ? temporaryInvitationPin : pin.get();
        temporaryInvitationPin = null;

        // The pin is inserted only for non-IP numbers. Number "room@host" with pin "1234" gives
        // "room:1234@host", and number "room" gives "room:1234". An empty pin or an IP address
        // returns the number unchanged.
        if (!TextUtils.isEmpty(actualPin) && !VideoCallingUtility.isValidIPAddress(number.get())) {

            String[] numberSplit = number.get().split("@");
            String composedNumber = numberSplit[0] + ":" + actualPin;

            if (numberSplit.length > 1) {
                composedNumber += "@" + numberSplit[1];
            }

            return composedNumber;
        } else {
            return number.get();
        }
    }

    /**
     * Decides what should be put to field "pin", and what should be put to field "number".
     * A value of the form "number:pin@host" is split into number "number@host" and the pin.
     */
    public void setCallNumberAndPin(String urlPin) {
        // An IP address carries no pin, so the stored pin is cleared.
        if (VideoCallingUtility.isValidIPAddress(urlPin)) {
            number.set(urlPin);
            pin.set("");
        } else {
            String[] numberSplit = urlPin.split("@");
            String[] pinSplit = numberSplit[0].split(":");

            if (numberSplit.length == 1) {
                // With no "@" and no ":", the whole value becomes the number and the pin keeps its
                // previous value. split drops trailing empty pieces, so "room:" yields one piece
                // and is stored as the number as is.
                if (pinSplit.length == 1) {
                    number.set(urlPin);
                } else if (pinSplit.length > 1) {
                    number.set(pinSplit[0]);
                    pin.set(pinSplit[1]);
                }
            } else {
                // "room:1234@host" gives number "room@host" and pin "1234"; "room@host" gives the
                // same number and clears the pin.
                String cutNumber = pinSplit[0] + "@" + numberSplit[1];
                number.set(cutNumber);
                if (pinSplit.length > 1) {
                    pin.set(pinSplit[1]);
                } else {
                    pin.set("");
                }
            }
        }
    }

    @Override
    public void save(final Context context) {
        LOG.trace("save()");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(KEY_TXT_NAME, name.get());
        ed.putString(KEY_TXT_NUMBER, number.get());
        ed.putString(KEY_PIN, pin.get());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        ed.apply();
        ApplicationSettings applicationSettings = new ApplicationSettings(context);
        // The name is also stored as the SIP display name through ApplicationSettings.
        applicationSettings.setSipDisplayName(name.get());
    }

    @Override
    public void restore(Context context) {
        LOG.trace("restore()");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing keys fall back to the device name for the name and to empty strings for number
        // and pin.
        name.set(pref.getString(KEY_TXT_NAME, Utils.getDeviceName()));
        number.set(pref.getString(KEY_TXT_NUMBER, ""));
        pin.set(pref.getString(KEY_PIN, ""));
    }
}
