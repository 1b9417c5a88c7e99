package com.dallezo.androidvideocalling.logic.logging;

import android.content.Context;

import com.dallezo.androidvideocalling.VideoCallingApp;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the slf4j backend (logback-android) so the app's logs go to rolling files, and tells
 * LogsArchive where the app's and the media engine's log files are. App logs live in "logs" under
 * the internal files directory. The media engine writes its logs in directories under its app
 * files path, the external files directory (see MediaEngineHelper).
 */
public class Logging {

    private static final Logger LOG = LoggerFactory.getLogger(Logging.class);
    private static final String APP_LOGS_DIR_NAME = "logs";
    private static final String APP_LOG_FILE_NAME = "app";
    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
    private static final String MAX_FILE_SIZE = "1MB";
    private static final int MAX_FILE_COUNT = 5;

    /**
     * Needs VideoCallingApp's application context. It may run more than once (onCreate and init):
     * each call drops the previous set-up and configures again.
     */
    public static synchronized void startup() {
        String logDir = getAppLogRootDirectory();
        new File(logDir).mkdirs();

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.reset();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern(LOG_PATTERN);
        encoder.start();

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(loggerContext);
        appender.setFile(logDir + "/" + APP_LOG_FILE_NAME + ".log");

        // app.log rolls over to app.1.log ... app.4.log, so at most MAX_FILE_COUNT files are kept.
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.setParent(appender);
        rollingPolicy.setFileNamePattern(logDir + "/" + APP_LOG_FILE_NAME + ".%i.log");
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(MAX_FILE_COUNT - 1);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.setMaxFileSize(FileSize.valueOf(MAX_FILE_SIZE));
        triggeringPolicy.start();

        appender.setEncoder(encoder);
        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.start();

        ch.qos.logback.classic.Logger root = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.DEBUG);
        root.addAppender(appender);

        LOG.info("Logging started, log directory: " + logDir);
    }

    public static String getAppLogRootDirectory() {
        return getContext().getFilesDir().getAbsolutePath() + "/" + APP_LOGS_DIR_NAME;
    }

    /**
     * Names, relative to getAppLogRootDirectory(), of the readable log files.
     */
    public static List<String> retrieveAppLogFiles() {
        return listNames(getAppLogRootDirectory(), file -> file.isFile() && file.canRead());
    }

    /**
     * The media engine's app files path, or null without external storage.
     */
    public static String getMELogRootDirectory() {
        File dir = getContext().getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * Names of the directories under getMELogRootDirectory().
     */
    public static List<String> getMELogDirectories() {
        return listNames(getMELogRootDirectory(), File::isDirectory);
    }

    /**
     * Names of the files in the given directory under getMELogRootDirectory().
     */
    public static List<String> getMELogFilesInDirectory(String dir) {
        String root = getMELogRootDirectory();
        return listNames(root != null ? root + "/" + dir : null, File::isFile);
    }

    private static List<String> listNames(String path, FileFilter filter) {
        List<String> names = new ArrayList<>();
        File[] files = path != null ? new File(path).listFiles(filter) : null;
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    private static Context getContext() {
        return VideoCallingApp.getApplication();
    }
}
