package com.dallezo.androidvideocalling.logic.crashreporting;

/**
 * What CrashReporter hands to CrashSender for one crash report.
 */
public class CrashData {

    LogsArchive logsArchive;

    @Override
    public String toString() {
        return "CrashData{logsArchive=" + (logsArchive != null ? logsArchive.getPath() : null) + "}";
    }
}
