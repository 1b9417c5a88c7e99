package com.dallezo.androidvideocalling.ui.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.dallezo.androidvideocalling.R;

import java.lang.ref.WeakReference;

/**
 * The class that is responsible for managing of {@link Manifest.permission}.
 * Singleton. Uses activity context.
 * Usage:
 * 0. Declare all required permissions in the AndroidManifest.xml file.
 * 1. Declare required permissions in the permissions variable.
 * 2. Call function isAllPermissionsGranted(context) to check if all permissions are already granted.
 * 3. Call function requestAllPermissions(activity) to request required permissions
 * 4. Override function onRequestPermissionsResult() of the activity and
 *    call onRequestPermissionsResult() of this class.
 * 5. Override function onActivityResult() of the activity and
 *    call onActivityResult() of this class.
 */
public class PermissionsManager {

    /**
     * Request codes route results back here: 100 arrives via onRequestPermissionsResult, and the
     * other two arrive via onActivityResult. onActivityResult matches on the code alone, so other
     * requests from the same activity must not reuse them. All three fit in 16 bits.
     */
    private static final int ALL_PERMISSIONS_REQUEST_CODE = 100;
    private static final int OPEN_SETTINGS_FOR_ALL_PERMISSIONS_REQUEST_CODE = 2345;
    private static final int SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE = 65322;
    private static final String SHARED_PREFS_FILE_NAME = "PermissionsManager";
    /**
     * The stored key is the permission name, "_" and this suffix, e.g.
     * "android.permission.CAMERA_permission_never_ask_again".
     */
    private static final String PERMISSION_NEVER_ASK_AGAIN_PREFS_KEY = "permission_never_ask_again";
    /**
     * The whole list is checked and requested as one unit. Each entry must also be declared in the
     * manifest.
     */
    private static final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES
    };

    public interface Callback {
        void onAllPermissionsGranted();
        void onSomePermissionsDenied();
    }

    // Members
    private WeakReference<Callback> weakCallback;

    // Singleton implementation
    private static PermissionsManager instance;
    private PermissionsManager() { }
    /**
     * Created lazily on first use and shared across activities. That is why activities are passed
     * per call and the callback is held only weakly.
     */
    public static PermissionsManager getInstance() {
        if(instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Checks whether all required permissions are already granted or not
     * @param context a valid context to check permission for
     * @return true if all permissions are granted, false otherwise
     */
    public boolean isAllPermissionsGranted(Context context) {
        // Returns false at the first missing permission. An empty list would yield true.
        for(String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests all required permissions
     * @param activity a valid activity instance
     */
    public void requestAllPermissions(Activity activity) {
        requestAllPermissions(activity, null);
    }

    /**
     * Requests all required permissions
     * @param activity a valid activity instance
     * @param callback a callback for handling result of the request
     */
    public void requestAllPermissions(Activity activity, Callback callback) {
        // A weak reference keeps this singleton from holding the caller alive. Each call replaces
        // the previous callback. A null callback still produces a reference, so the result handler
        // simply skips notifying.
        weakCallback = new WeakReference<>(callback);
        for(String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Only missing permissions consult the stored flag, so a granted permission with
                // the flag set never blocks. If any missing permission is flagged, the system
                // dialog is skipped entirely and the settings prompt is shown instead.
                if(isPermissionNeverAskAgain(activity, permission)) {
                    // Permission was set as "never ask again", open settings window to ask manually
                    showDialogSettingsForAllPermissions(activity);
                    return;
                }
            }
        }
        // Every listed permission is requested, including ones already granted.
        ActivityCompat.requestPermissions(activity, permissions, ALL_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Common callback for handling result of the permission request
     * @param activity a valid activity instance
     * @param requestCode a valid request code
     * @param permissions a valid list of permissions
     * @param grantResults a valid grant results
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes are ignored and leave the stored callback untouched.
        if(requestCode == ALL_PERMISSIONS_REQUEST_CODE) {
            // grantResults runs parallel to permissions. An empty pair of arrays, e.g. from an
            // interrupted request, marks nothing.
            for(int i = 0; i < permissions.length; ++i) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Denied with no rationale to show is taken as "never ask again". This flag is
                    // only ever written as true, so from then on requests for that permission go
                    // to app settings.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        // Set "never ask again" for the permission
                        setPermissionIsNeverAskAgain(activity, permissions[i], true);
                    }
                }
            }
            Callback callback = weakCallback.get();
            // The outcome is decided from the live permission state, not from grantResults. The
            // overlay permission cannot be requested this way, so it is asked for separately. In
            // that branch no callback fires, and the flow continues in onActivityResult without
            // one.
            if(isAllPermissionsGranted(activity)) {
                if(!isDrawOverOtherAppsAllowed(activity)) {
                    askDrawOverOtherAppsPermission(activity);
                }
                else {
                    if(callback != null) {
                        callback.onAllPermissionsGranted();
                    }
                }
            }
            else {
                if(callback != null) {
                    callback.onSomePermissionsDenied();
                }
            }
            // The callback is one-shot per request.
            weakCallback.clear();
        }
    }

    /**
     * Common callback for handling result of the start activity for result operation
     * @param activity a valid activity instance
     * @param requestCode a valid request code
     * @param resultCode a valid result code
     * @param data an intent with the result data
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Both settings screens return through here. The result code is ignored because the user
        // leaves settings with Back, so the state is re-checked instead.
        if(requestCode == OPEN_SETTINGS_FOR_ALL_PERMISSIONS_REQUEST_CODE
            || requestCode == SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE) {
            if(!isAllPermissionsGranted(activity)) {
                // If a missing permission is still flagged, this shows the settings prompt again.
                // The loop repeats until everything is granted.
                requestAllPermissions(activity, null);
            }
            else if(!isDrawOverOtherAppsAllowed(activity)) {
                // Check the overlay permission again after 1 sec and ask for it if still not allowed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check is repeated after the delay, and the activity may have been
                        // closed meanwhile. A dialog must not be shown on a finishing or destroyed
                        // activity.
                        if(!activity.isDestroyed() && !activity.isFinishing() && !isDrawOverOtherAppsAllowed(activity)) {
                            askDrawOverOtherAppsPermission(activity);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Function for checking draw over other apps permission.
     * This permission is required on API 23 and above
     * @param context a valid context to check etc
     * @return true if permission is granted or API < 23.
     */
    public boolean isDrawOverOtherAppsAllowed(Context context) {
        // canDrawOverlays exists from API 23. Below that, the overlay permission is granted at
        // install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        return true;
    }

    /**
     * Function to ask for {@link android.Manifest.permission#SYSTEM_ALERT_WINDOW} manually, if required.
     * @param activity a valid activity.
     */
    public void askDrawOverOtherAppsPermission(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.android_permission_draw_over_other_apps_dialog_title))
                .setPositiveButton(activity.getString(R.string.android_permission_draw_over_other_apps_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open instructions to enable the permission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        // Returning from this screen lands in onActivityResult, which re-checks
                        // the permission.
                        activity.startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE);
                    }
                });

        // From API 30 the overlay screen opens the app list even with a package URI, so a separate
        // message text is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setMessage(activity.getString(R.string.android_permission_draw_over_other_apps_dialog_message_extended));
        }
        else {
            builder.setMessage(activity.getString(R.string.android_permission_draw_over_other_apps_dialog_message));
        }

        AlertDialog dialog = builder.create();
        // Each call builds a new dialog, so repeated calls can stack dialogs.
        dialog.show();
    }

    /**
     * Shows dialog that asks user to open settings to enable all required permissions.
     * This dialog shows when user declined permissions to approve and set "never ask again" for some of the permissions.
     * @param activity a valid activity instance
     */
    private void showDialogSettingsForAllPermissions(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).
                setMessage(activity.getString(R.string.permissions_denied_open_settings_message)).
                setPositiveButton(activity.getString(R.string.android_permissions_dialog_open_settings_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI for this app opens its details page, where permissions
                        // can be toggled.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, OPEN_SETTINGS_FOR_ALL_PERMISSIONS_REQUEST_CODE);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Checks if the permission is set as never ask again or not
     * @param context a valid context to check permission
     * @param permission permission to check
     * @return true if permission is set as "never to ask again", false otherwise
     */
    private boolean isPermissionNeverAskAgain(Context context, String permission) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(getPermissionPrefKey(permission), false);
    }

    /**
     * Set the permission as "never to ask again"
     * @param context a valid context to set permission
     * @param permission permission to set
     * @param isNeverAskAgain true to set permission as "never to ask again", false to remove from that set
     */
    private void setPermissionIsNeverAskAgain(Context context, String permission, boolean isNeverAskAgain) {
        SharedPreferences prefs = getPrefs(context);
        // apply() writes to disk asynchronously, but the new value is readable in-process
        // immediately.
        prefs.edit().putBoolean(getPermissionPrefKey(permission), isNeverAskAgain).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        // The file persists across restarts, so the flags last until app data is cleared.
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private String getPermissionPrefKey(String permission) {
        return permission + "_" + PERMISSION_NEVER_ASK_AGAIN_PREFS_KEY;
    }
}
