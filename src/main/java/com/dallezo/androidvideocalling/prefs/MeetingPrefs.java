/*
 * Stores the user's meeting options as booleans in one private SharedPreferences file, through
 * static getter/setter pairs that each read or write one key. Setters use apply, which updates the
 * in-memory values at once and writes to disk in the background, so a getter called right after
 * sees the new value. Getters fall back to a default when nothing was saved: the mic joins muted,
 * the camera joins on, the media-state dialog is shown, and the time counter, user tagging,
 * active-speaker highlight and host unmute are all on.
 */
package com.dallezo.androidvideocalling.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class MeetingPrefs {
    /**
     * Every method goes through getSharedPrefs with this name; renaming it makes previously saved
     * values unreadable.
     */
    private static final String SHARED_PREFS_FILE_NAME = "MeetingPrefs";

    private static final String JOIN_MUTED_MIC_PREF_KEY = "join_muted_mic";
    private static final String JOIN_MUTED_CAMERA_PREF_KEY = "join_muted_camera";
    private static final String DONT_SHOW_MUTED_MEDIA_PREF_KEY = "dont_show_muted_media";
    private static final String TIME_COUNTER_PREF_KEY = "time_counter";
    private static final String TAGGING_USERS_PREF_KEY = "tagging_users";
    private static final String HIGHLIGHT_ACTIVE_SPEAKER_PREF_KEY = "highlight_active_speaker";
    private static final String ALLOW_HOST_UNMUTE_PREF_KEY = "allow_host_unmute";

    public static void setJoinWithMutedMic(Context context, boolean isMuted){
        getSharedPrefs(context).edit().putBoolean(JOIN_MUTED_MIC_PREF_KEY, isMuted).apply();
    }

    public static boolean isJoinWithMutedMic(Context context){
        // Defaults to true, so on a first join the microphone starts muted.
        return getSharedPrefs(context).getBoolean(JOIN_MUTED_MIC_PREF_KEY, true);
    }

    public static void setJoinWithMutedCamera(Context context, boolean isCameraOff){
        getSharedPrefs(context).edit().putBoolean(JOIN_MUTED_CAMERA_PREF_KEY, isCameraOff).apply();
    }

    public static boolean isJoinWithMutedCamera(Context context){
        // Defaults to false, so on a first join the camera starts on.
        return getSharedPrefs(context).getBoolean(JOIN_MUTED_CAMERA_PREF_KEY, false);
    }

    /**
     * The argument is stored as given under the "don't show" key, so passing true makes
     * isDontShowMediaStateDialog return true.
     */
    public static void setDontShowMediaStateDialog(Context context, boolean showDialog){
        getSharedPrefs(context).edit().putBoolean(DONT_SHOW_MUTED_MEDIA_PREF_KEY, showDialog).apply();
    }

    public static boolean isDontShowMediaStateDialog(Context context){
        // Defaults to false, meaning the dialog is shown until a true value is saved.
        return getSharedPrefs(context).getBoolean(DONT_SHOW_MUTED_MEDIA_PREF_KEY, false);
    }

    public static void setTimeCounterOnOff(Context context, boolean on){
        getSharedPrefs(context).edit().putBoolean(TIME_COUNTER_PREF_KEY, on).apply();
    }

    public static boolean isTimeCounterOn(Context context){
        return getSharedPrefs(context).getBoolean(TIME_COUNTER_PREF_KEY, true);
    }

    public static void setTaggingUsersOnOff(Context context, boolean on){
        getSharedPrefs(context).edit().putBoolean(TAGGING_USERS_PREF_KEY, on).apply();
    }

    public static boolean isTaggingUsersOn(Context context){
        return getSharedPrefs(context).getBoolean(TAGGING_USERS_PREF_KEY, true);
    }

    public static void setHighlightActiveSpeakerOnOff(Context context, boolean on){
        getSharedPrefs(context).edit().putBoolean(HIGHLIGHT_ACTIVE_SPEAKER_PREF_KEY, on).apply();
    }

    public static boolean isHighlightActiveSpeakerOn(Context context){
        return getSharedPrefs(context).getBoolean(HIGHLIGHT_ACTIVE_SPEAKER_PREF_KEY, true);
    }

    public static void setAllowHostUnmuteOnOff(Context context, boolean on){
        getSharedPrefs(context).edit().putBoolean(ALLOW_HOST_UNMUTE_PREF_KEY, on).apply();
    }

    public static boolean isAllowHostUnmuteOn(Context context){
        return getSharedPrefs(context).getBoolean(ALLOW_HOST_UNMUTE_PREF_KEY, true);
    }

    /**
     * Looked up on every call; MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getSharedPrefs(Context context){
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }
}
