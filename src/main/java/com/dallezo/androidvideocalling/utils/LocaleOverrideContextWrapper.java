package com.dallezo.androidvideocalling.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A context whose resources use the app's chosen locale instead of the device's.
 */
public class LocaleOverrideContextWrapper extends ContextWrapper {

    public LocaleOverrideContextWrapper(Context base) {
        super(base);
    }

    /**
     * localeCode is a language ("en") or a language and country ("zh_CN"). A bare language that
     * matches the current one leaves the locale, and so its country, as it is.
     */
    public static LocaleOverrideContextWrapper wrap(Context context, String localeCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale current = getSystemLocale(configuration);
        String[] parts = localeCode.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);

        if (!locale.getLanguage().equals(current.getLanguage())
                || (!locale.getCountry().isEmpty() && !locale.getCountry().equals(current.getCountry()))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(locale));
            } else {
                configuration.setLocale(locale);
            }
            context = context.createConfigurationContext(configuration);
        }
        return new LocaleOverrideContextWrapper(context);
    }

    /**
     * The primary locale of the given configuration.
     */
    public static Locale getSystemLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
