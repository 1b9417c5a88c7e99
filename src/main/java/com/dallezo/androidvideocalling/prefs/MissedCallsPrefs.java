/*
 * Keeps missed-call state in a private SharedPreferences file: a flag for unseen missed calls and
 * a set of notification ids. Ids are stored as a string set, since SharedPreferences has no
 * integer-set type; saveNotificationId adds to it, getSavedNotificationIds parses it back to
 * integers, and clearSavedNotificationIds empties it.
 */
package com.dallezo.androidvideocalling.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MissedCallsPrefs {
    private static final String SHARED_PREFS_FILE_NAME = "MissedCallsPrefs";

    private static final String HAS_NEW_MISSED_CALLS_PREF_KEY = "has_new_missed_calls";
    private static final String MISSED_CALLS_NOTIFICATION_IDS_PREF_KEY = "missed_calls_notification_ids";

    public static void setHasNewMissedCalls(Context context, boolean hasNew){
        getSharedPrefs(context).edit().putBoolean(HAS_NEW_MISSED_CALLS_PREF_KEY, hasNew).apply();
    }

    public static boolean hasNewMissedCalls(Context context){
        return getSharedPrefs(context).getBoolean(HAS_NEW_MISSED_CALLS_PREF_KEY, false);
    }

    public static void saveNotificationId(Context context, int notificationId){
        String notificationIdStr = String.valueOf(notificationId);

        Set<String> notificationIdsSet = getSharedPrefs(context).getStringSet(MISSED_CALLS_NOTIFICATION_IDS_PREF_KEY, null);
        // Null means no id has been saved yet.
        if(notificationIdsSet == null){
            notificationIdsSet = new HashSet<>();
        } else {
            // The stored set must not be modified in place, or the change is not persisted
            notificationIdsSet = new HashSet<>(notificationIdsSet);
        }

        // Set semantics make repeats harmless: saving 7 twice still leaves {"7"}.
        notificationIdsSet.add(notificationIdStr);
        getSharedPrefs(context).edit().putStringSet(MISSED_CALLS_NOTIFICATION_IDS_PREF_KEY, notificationIdsSet).apply();
    }

    public static Set<Integer> getSavedNotificationIds(Context context){
        Set<String> notificationIdsSetStr = getSharedPrefs(context).getStringSet(MISSED_CALLS_NOTIFICATION_IDS_PREF_KEY, null);
        Set<Integer> notificationIdsSet = new HashSet<>();

        // Returns an empty set rather than null when nothing was saved.
        if(notificationIdsSetStr == null){
            return notificationIdsSet;
        }

        for(String notificationIdStr : notificationIdsSetStr){
            // Values were written by String.valueOf(int), so they parse back exactly; "-3" becomes
            // -3.
            notificationIdsSet.add(Integer.parseInt(notificationIdStr));
        }
        return notificationIdsSet;
    }

    public static void clearSavedNotificationIds(Context context){
        // Writes an empty set instead of removing the key; getSavedNotificationIds returns an
        // empty set in both cases.
        getSharedPrefs(context).edit().putStringSet(MISSED_CALLS_NOTIFICATION_IDS_PREF_KEY, new HashSet<String>()).apply();
    }

    private static SharedPreferences getSharedPrefs(Context context){
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }
}
