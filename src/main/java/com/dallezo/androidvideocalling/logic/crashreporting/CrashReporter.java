/*
 * Gathers evidence from earlier crashes into a zip archive and sends it, either silently or after
 * asking the user in a dialog. The evidence is native `.dmp` files in the Breakpad/AppCenter
 * minidump directory plus a Java stack trace that this class's uncaught-exception handler saved to
 * preferences. `getInstance` returns one shared object. `startHandleCrashes` starts AppCenter,
 * building the archive first on a background thread when an earlier run left evidence, and then
 * installs the handler. `checkForCrashes` takes over the archive under `logsArchiveSync` and
 * passes it to `sendCrashReports`, which uploads through `CrashSender`. `onSendingComplete`
 * deletes the files, shows a toast and clears the shared state. Preference keys carry the dump
 * path, archive filename and trace across process restarts.
 */
package com.dallezo.androidvideocalling.logic.crashreporting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;
import com.dallezo.androidvideocalling.ui.view.CrashSendDialog;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.ingestion.AppCenterIngestion;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CrashReporter.class);

    /**
     * Preference keys that carry state from one process run to the next: the user's always-send
     * choice, the last minidump directory, the saved Java trace and the path of an archive built
     * but not yet sent or dismissed.
     */
    private static final String ALWAYS_SEND_PREF_KEY = "always_send_crash_reports";
    private static final String APPCENTER_BREAKPAD_DUMPS_PATH_PREF_KEY = "appcenter_breakpad_path";
    private static final String JAVA_STACK_TRACE_PREF_KEY = "java_stacktrace";
    private static final String LOG_ARCHIVE_FILENAME_PREF_KEY = "log_archive_filename";

    private Context appContext;
    private String breakpadCrashFilesPath;
    private CrashSender crashSender;
    /**
     * Created by the first `getInstance` call; the context passed in later calls is not used.
     */
    private static CrashReporter instance;
    /**
     * Set by `checkForCrashes` and cleared by `finishProcessing`, so a second check is refused
     * while a dialog or upload for the first is still pending.
     */
    private boolean isProcessing;
    /**
     * Guards `logsArchive`, which the startup archive thread, the AppCenter attachment callback
     * and the check_crashes thread all read or replace.
     */
    private final Object logsArchiveSync = new Object();
    private LogsArchive logsArchive;
    private final SharedPreferences prefs;

    /**
     * The handler that was the default before this one; `uncaughtException` hands every throwable
     * on to it after saving the trace, so the platform's normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler systemExceptionsHandler;

    private CrashReporter(Context context) {
        appContext = context.getApplicationContext();
        crashSender = new CrashSender(appContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Starting value only: `initAppcenter` replaces it with the stored path from the last run
        // and then with the SDK's minidump directory.
        breakpadCrashFilesPath = context.getFilesDir().getAbsolutePath();
    }

    /**
     * Lazily creates the single instance on first use; the first caller's context decides which
     * application context is kept.
     */
    public static CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context);
        }

        return instance;
    }

    public void startHandleCrashes() {
        LOG.debug("startHandleCrashes()");

        // AppCenter is started only when the kept context is an `Application`; otherwise
        // `breakpadCrashFilesPath` stays the files directory.
        if (appContext instanceof Application) {
            initAppcenter((Application) appContext);
        }

        LOG.debug("set custom exception handler");
        // The current default is read before it is replaced, so the chain in `uncaughtException`
        // points at the earlier handler and not back at this object.
        systemExceptionsHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Used to move work back onto the main looper: the second `initAppcenter` pass, the crash
     * dialog and the result toast.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set before re-entering `initAppcenter`, so the second pass skips archive building even when
     * `createLogsArchive` returned null and `logsArchive` is still null.
     */
    private boolean archivePassDone;

    private void initAppcenter(Application app) {
        // Two passes. If an earlier run stored a dump directory and left dumps or a Java trace
        // behind, the archive is built off the main thread from that old directory first. Only
        // then does AppCenter start, which replaces breakpadCrashFilesPath. The re-entry skips
        // this pass and goes straight to the SDK start.
        if (logsArchive == null && !archivePassDone && prefs.contains(APPCENTER_BREAKPAD_DUMPS_PATH_PREF_KEY)) {
            // Discover previous Breakpad files path from the Preferences:
            breakpadCrashFilesPath = prefs.getString(APPCENTER_BREAKPAD_DUMPS_PATH_PREF_KEY, null);

            // Detect crash reports and create logs archive if needed.
            // It may take some time, so do it on separate thread:
            if (searchForDumpFiles().length > 0 || prefs.contains(JAVA_STACK_TRACE_PREF_KEY)) {
                new Thread() {
                    @Override
                    public void run() {
                        // Building under the lock stops the AppCenter attachment callback from
                        // creating a second archive at the same time.
                        synchronized (logsArchiveSync) {
                            if (logsArchive == null) {
                                logsArchive = createLogsArchive();
                            }
                        }
                        // The re-entry is posted to the main looper, so `AppCenter.start` runs
                        // there rather than on this worker thread.
                        mainHandler.post(() -> {
                            archivePassDone = true;
                            initAppcenter(app);
                        });
                    }
                }.start();
                return;
            }
        }

        LOG.debug("init appcenter sdk");

        // Registered before `AppCenter.start` is called.
        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public void onSendingFailed(ErrorReport report, Exception e) {
                LOG.error("AbstractCrashesListener.onSendingFailed()");
            }

            @Override
            public void onSendingSucceeded(ErrorReport report) {
                LOG.info("AbstractCrashesListener.onSendingSucceeded()");
            }

            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                LOG.trace("AbstractCrashesListener.getErrorAttachments()");

                // The archive is built here if the startup pass did not make one. It is then read
                // fully into memory while the lock is held. The object stays in `logsArchive`, so
                // a later `checkForCrashes` picks up the same file. Returning null means no
                // attachment, which happens when there is no archive or `getBytes` failed.
                byte[] bytes = null;
                LogsArchive archive;
                synchronized (logsArchiveSync) {
                    if (logsArchive == null) {
                        logsArchive = createLogsArchive();
                    }
                    archive = logsArchive;
                    if (archive != null) {
                        bytes = archive.getBytes();
                    }
                }
                if (bytes != null) {
                    LOG.info("Crash logs found");
                    return Collections.singletonList(
                            ErrorAttachmentLog.attachmentWithBinary(
                                    bytes,
                                    archive.getName(),
                                    "application/zip"));
                } else {
                    LOG.error("Crash logs not found!");
                    return null;
                }
            }
        });

        // The ingestion URL can be overridden with the system property `conx.appcenter.url`;
        // without it the SDK's default log URL is used.
        AppCenter.setLogUrl(System.getProperty("conx.appcenter.url", AppCenterIngestion.DEFAULT_LOG_URL));
        AppCenter.start(app, appContext.getString(R.string.appcenter_app_id), Analytics.class, Crashes.class);

        // `get()` waits for the SDK's minidump directory. The directory is saved so the next
        // launch's first pass in `initAppcenter` looks for dumps there.
        breakpadCrashFilesPath = Crashes.getMinidumpDirectory().get();
        prefs.edit().putString(APPCENTER_BREAKPAD_DUMPS_PATH_PREF_KEY, breakpadCrashFilesPath).apply();
        LOG.debug("Breakpad crash folder selected: " + breakpadCrashFilesPath);
    }

    /**
     * Static accessor; calling it can create the singleton as a side effect.
     */
    public static String getBreakpadCrashFilesPath(Context context) {
        CrashReporter inst = CrashReporter.getInstance(context);
        return inst.breakpadCrashFilesPath;
    }

    /**
     * Only archives that already exist are considered: the in-memory one is taken and the field
     * set to null so it is handed out once, or else the file named in preferences is used if it is
     * still on disk. No new archive is built here. If nothing is found, `isProcessing` is released
     * at once; otherwise it stays set until the dialog is dismissed or the upload finishes.
     */
    public void checkForCrashes(Activity activity) {
        if (isProcessing) {
            LOG.debug("dismiss checkForCrashes(): already processing");
            return;
        }
        isProcessing = true;

        // Check crashes in background thread
        new Thread("check_crashes_thread") {
            @Override
            public void run() {
                final CrashData crashData = new CrashData();

                synchronized (logsArchiveSync) {
                    if (logsArchive != null) {
                        crashData.logsArchive = logsArchive;
                        logsArchive = null;
                    } else {
                        String logArchiveFileName = prefs.getString(LOG_ARCHIVE_FILENAME_PREF_KEY, null);
                        if (logArchiveFileName != null && new File(logArchiveFileName).exists()) {
                            crashData.logsArchive = new LogsArchive(appContext, logArchiveFileName);
                        }
                    }
                }

                if (crashData.logsArchive != null) {
                    LOG.debug("checkForCrashes: found");

                    // Just send if 'always send crash reports' set and we have email
                    boolean sendSilently = prefs.getBoolean(ALWAYS_SEND_PREF_KEY, false)
                            && !AzureFeedbackHelper.getEmailCached(activity).isEmpty();

                    if (sendSilently) {
                        sendCrashReports(crashData);
                    } else {
                        // Show dialog in main thread
                        mainHandler.post(() -> showDialog(activity, crashData));
                    }
                } else {
                    // No crashes, then nothing to do
                    LOG.debug("checkForCrashes: no crashes found ");
                    finishProcessing();
                }
            }
        }.start();
    }

    /**
     * Tries to create the directory, so a missing one becomes empty, and returns no names only
     * when it neither was created nor exists. For example, a directory holding `a.dmp` and `b.txt`
     * gives `["a.dmp"]`.
     */
    private String[] searchForDumpFiles() {
        final File dir = new File(breakpadCrashFilesPath + "/");
        if (!dir.mkdir() && !dir.exists()) {
            return new String[0];
        }
        return dir.list((dir1, name) -> name.endsWith(".dmp"));
    }

    private void showDialog(Activity activity, CrashData crashData) {
        // The check ran on a background thread, so the activity may have closed by the time this
        // runs on the main looper.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LOG.debug("showDialog() return, activity is finishing or destroyed");
            return;
        }

        CrashSendDialog.CrashDialogCallbacks callbacks = new CrashSendDialog.CrashDialogCallbacks() {
            @Override
            public void onSend(AlertDialog dlg) {
                LOG.debug("dialog Send clicked");
                sendCrashReports(crashData);
                dlg.dismiss();
            }

            @Override
            public void onAlwaysSend(AlertDialog dlg) {
                LOG.debug("dialog Always Send clicked");
                // Saved so later checks upload silently, provided a cached email exists.
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(ALWAYS_SEND_PREF_KEY, true).apply();
                sendCrashReports(crashData);
                dlg.dismiss();
            }

            @Override
            public void onDismiss(AlertDialog dlg) {
                LOG.debug("dialog Dismiss clicked");
                // Dismissing discards the archive and saved trace without sending them.
                deleteCrashFiles(crashData);
                finishProcessing();
                dlg.dismiss();
            }
        };

        CrashSendDialog crashSendDialog = new CrashSendDialog(callbacks);
        crashSendDialog.show(activity);
    }

    /**
     * An archive file named in preferences is reused if it still exists. Otherwise a new one is
     * built from logs, logcat, the saved Java trace and the dumps in `breakpadCrashFilesPath`. If
     * building throws, the partial zip is deleted and null is returned, and the preference is left
     * unchanged.
     */
    private LogsArchive createLogsArchive() {
        LOG.debug("createLogsArchive()");
        LogsArchive archive = null;

        String logArchiveFileName = prefs.getString(LOG_ARCHIVE_FILENAME_PREF_KEY, null);
        if (logArchiveFileName != null) {
            File f = new File(logArchiveFileName);
            if (f.exists()) {
                LOG.info("Found crash log file.");
                archive = new LogsArchive(appContext, logArchiveFileName);
            }
        }

        if (archive == null) {
            archive = new LogsArchive(appContext);
            if (prefs.contains(JAVA_STACK_TRACE_PREF_KEY)) {
                archive.javaStackTrace = prefs.getString(JAVA_STACK_TRACE_PREF_KEY, null);
            }
            try {
                archive.process(breakpadCrashFilesPath);
            } catch (IOException e) {
                LOG.error("Exception while creating logs zip file: " + e);
                archive.delete();
                return null;
            }
        }

        // `commit()` writes synchronously, so the path is stored before the archive is returned
        // and can be found again after a restart.
        prefs.edit().putString(LOG_ARCHIVE_FILENAME_PREF_KEY, archive.getPath()).commit();
        return archive;
    }

    /**
     * Removes the archive file together with its preference and the saved Java trace, so the next
     * launch finds nothing to report from this crash.
     */
    private void deleteCrashFiles(CrashData crashData) {
        LOG.debug("deleteCrashFiles(), crashData=" + crashData);
        if (crashData.logsArchive != null) {
            boolean isDeleted = crashData.logsArchive.delete();
            prefs.edit().remove(LOG_ARCHIVE_FILENAME_PREF_KEY).apply();
            LOG.debug("deleted logsArchive - isDeleted=" + isDeleted);
        }

        if (prefs.contains(JAVA_STACK_TRACE_PREF_KEY)) {
            prefs.edit().remove(JAVA_STACK_TRACE_PREF_KEY).apply();
        }
    }

    /**
     * The upload runs on its own thread because `CrashSender.sendCrashReport` blocks until
     * `sendFeedback` returns; the listener callbacks run on that thread too.
     */
    private void sendCrashReports(final CrashData crashData) {
        LOG.trace("sendCrashReports()");

        new Thread("sending_reports_thread") {
            @Override
            public void run() {
                CrashSender.SendReportListener listener = new CrashSender.SendReportListener() {
                    @Override
                    public void onReportUploaded(CrashData crashData) {
                        LOG.debug("onReportUploaded");
                        onSendingComplete(crashData, true);
                    }

                    @Override
                    public void onReportUploadFailed(CrashData crashData) {
                        LOG.debug("onReportUploadFailed");
                        onSendingComplete(crashData, false);
                    }
                };
                crashSender.sendCrashReport(appContext, crashData, listener);
            }
        }.start();
    }

    /**
     * Crash files are deleted whether or not the upload succeeded; only the toast text differs.
     */
    private void onSendingComplete(CrashData crashData, boolean isSuccess) {
        if (isSuccess) {
            deleteCrashFiles(crashData);
        } else {
            deleteCrashFiles(crashData);
        }

        // Called on the sending thread, so the toast is posted to the main looper.
        mainHandler.post(() -> {
            LOG.debug("show toast message - isSuccess=" + isSuccess);
            int messageId = isSuccess ? R.string.crash_report_successfully_sent_message : R.string.crash_report_failed_to_send_message;
            Toast.makeText(VideoCallingApp.getContext(), messageId, Toast.LENGTH_SHORT).show();
        });

        finishProcessing();
    }

    /**
     * Clears the in-memory archive and the busy flag so the next `checkForCrashes` can run.
     */
    private void finishProcessing() {
        LOG.debug("finishProcessing()");
        logsArchive = null;
        isProcessing = false;
    }

    /**
     * Saves the trace with a synchronous `commit()` so it is written while the process is still
     * alive. On the next launch `initAppcenter` sees the key and `createLogsArchive` puts the
     * trace in the archive. The throwable is then passed to the earlier default handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LOG.trace("uncaughtException()");
        String stackTrace = ExceptionUtils.getStackTrace(throwable);
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(JAVA_STACK_TRACE_PREF_KEY, stackTrace).commit();
        if (systemExceptionsHandler != null) {
            systemExceptionsHandler.uncaughtException(thread, throwable);
        }
    }
}
