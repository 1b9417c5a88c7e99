/*
 * Keeps feedback-related values in a private SharedPreferences file: the user's name and email,
 * the media engine id and version, and the number of calls after which a rating popup is shown.
 * Callers pick that number with generateCallsCountToShowRatingPopup and store it with
 * setCallsCountToShowRatingPopup. Until a number is stored, reads return
 * CALLS_COUNT_TO_SHOW_RATING_UNKNOWN. The string getters return "" when nothing is cached.
 */
package com.dallezo.androidvideocalling.logic.feedbackreporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineInfo;

import java.util.concurrent.ThreadLocalRandom;

public class AzureFeedbackHelper {

    // Stored calls count when none has been cached yet
    public static final int CALLS_COUNT_TO_SHOW_RATING_UNKNOWN = -1;

    /**
     * Both bounds are inclusive in generateCallsCountToShowRatingPopup.
     */
    private static final int CALLS_COUNT_TO_SHOW_RATING_MIN = 5;

    private static final int CALLS_COUNT_TO_SHOW_RATING_MAX = 8;

    private static final String SHARED_PREFS_FILE_NAME = "AzureFeedbackHelper";

    private static final String CALLS_COUNT_TO_SHOW_RATING_POPUP_PREF_KEY =
        "calls_count_to_show_rating_popup";

    private static final String USERNAME_PREF_KEY = "username";

    private static final String EMAIL_PREF_KEY = "email";

    private static final String MEDIA_ENGINE_ID_KEY = "media_engine_id";

    private static final String MEDIA_ENGINE_VERSION_KEY = "media_engine_version";

    /**
     * nextInt excludes its upper bound, hence MAX + 1; the result is 5, 6, 7 or 8.
     */
    public static int generateCallsCountToShowRatingPopup()
    {
        // Using a pseudo-random number from a range of [MIN..MAX]
        return ThreadLocalRandom.current().nextInt(
            CALLS_COUNT_TO_SHOW_RATING_MIN,
            CALLS_COUNT_TO_SHOW_RATING_MAX + 1);
    }

    /**
     * apply() writes to disk in the background, while getUsernameCached in the same process sees
     * the new value at once.
     */
    public static void cacheUsername(Context c, String username)
    {
        getSharedPrefs(c)
            .edit()
            .putString(USERNAME_PREF_KEY, username)
            .apply();
    }

    public static String getUsernameCached(Context c)
    {
        return getSharedPrefs(c).getString(USERNAME_PREF_KEY, "");
    }

    /**
     * Stores the second argument under the email key, despite its parameter name.
     */
    public static void cacheEmail(Context c, String username)
    {
        getSharedPrefs(c)
            .edit()
            .putString(EMAIL_PREF_KEY, username)
            .apply();
    }

    public static String getEmailCached(Context c)
    {
        return getSharedPrefs(c).getString(EMAIL_PREF_KEY, "");
    }

    public static void setCallsCountToShowRatingPopup(Context c, int number)
    {
        getSharedPrefs(c)
            .edit()
            .putInt(CALLS_COUNT_TO_SHOW_RATING_POPUP_PREF_KEY, number)
            .apply();
    }

    /**
     * Returns -1 (CALLS_COUNT_TO_SHOW_RATING_UNKNOWN) until setCallsCountToShowRatingPopup has
     * stored a value.
     */
    public static int getCallsCountToShowRatingPopupCached(Context c)
    {
        return getSharedPrefs(c).getInt(
            CALLS_COUNT_TO_SHOW_RATING_POPUP_PREF_KEY,
            CALLS_COUNT_TO_SHOW_RATING_UNKNOWN);
    }

    /**
     * Every accessor goes through this one file in MODE_PRIVATE, so all the keys share a single
     * store.
     */
    private static SharedPreferences getSharedPrefs(Context c)
    {
        return c.getSharedPreferences(
            SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records MediaEngineInfo's current id and version in a single edit, so both are applied
     * together.
     */
    public static void cacheMediaEngineInfo(Context c)
    {
        getSharedPrefs(c)
            .edit()
            .putString(MEDIA_ENGINE_ID_KEY, MediaEngineInfo.getMediaEngineID())
            .putString(MEDIA_ENGINE_VERSION_KEY, MediaEngineInfo.getMediaEngineVersion())
            .apply();
    }

    public static String getMediaEngineID(Context c)
    {
        return getSharedPrefs(c).getString(MEDIA_ENGINE_ID_KEY, "");
    }

    public static String getMediaEngineVersion(Context c)
    {
        return getSharedPrefs(c).getString(MEDIA_ENGINE_VERSION_KEY, "");
    }

}
