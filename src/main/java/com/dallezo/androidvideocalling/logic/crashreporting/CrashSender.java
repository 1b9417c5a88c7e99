/*
 * Uploads one crash archive as a feedback item with the `Crash` topic through `AzureFeedback`. The
 * cached user name and email, the media engine id and version, the app language setting and the
 * system region are added, and the title and comment are left empty. The call runs synchronously
 * on the caller's thread and reports the result through `SendReportListener`.
 */
package com.dallezo.androidvideocalling.logic.crashreporting;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedback;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashSender {

    private static final Logger LOG = LoggerFactory.getLogger(CrashSender.class);

    /**
     * The context argument is not stored; `sendCrashReport` takes its own.
     */
    public CrashSender(Context context) {
    }

    /**
     * Blocks until `sendFeedback` returns, and needs `crashData.logsArchive` to be non-null. The
     * single attachment is a file URI for the archive's path. A null listener means the result is
     * only logged.
     */
    public void sendCrashReport(final Context context, final CrashData crashData, final SendReportListener listener) {
        LOG.debug("sendCrashReport(), crashData: " + crashData);
        ArrayList<Uri> attachmentUris = new ArrayList<>();
        attachmentUris.add(Uri.fromFile(new File(crashData.logsArchive.getPath())));
        AzureFeedback.Topic topic = AzureFeedback.Topic.Crash;
        String author = AzureFeedbackHelper.getUsernameCached(context);
        String authorEmail = AzureFeedbackHelper.getEmailCached(context);
        String title = "";
        String commentText = "";
        String meEngineId = AzureFeedbackHelper.getMediaEngineID(context);
        String meEngineVersion = AzureFeedbackHelper.getMediaEngineVersion(context);
        // The app language comes from the `locale` preference, defaulting to `"en"`.
        String appLanguage = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", Locale.ENGLISH.getLanguage());
        // The region is the country of the system locale read from the configuration, so it can
        // differ from the app's language setting.
        String appRegion = LocaleOverrideContextWrapper.getSystemLocale(context.getResources().getConfiguration()).getCountry();

        AzureFeedback azureFeedback = new AzureFeedback();
        boolean isUploaded = azureFeedback.sendFeedback(context, meEngineId, meEngineVersion, topic, author, authorEmail, title,
                commentText, appLanguage, appRegion, attachmentUris);

        if (isUploaded) {
            LOG.debug("Upload success");
            if (listener != null) {
                listener.onReportUploaded(crashData);
            }
        } else {
            LOG.error("Upload error");
            if (listener != null) {
                listener.onReportUploadFailed(crashData);
            }
        }
    }

    // listener interface

    public interface SendReportListener {
        /**
         * Both callbacks are invoked on the thread that called `sendCrashReport`.
         */
        void onReportUploaded(CrashData crashData);

        void onReportUploadFailed(CrashData crashData);
    }
}
