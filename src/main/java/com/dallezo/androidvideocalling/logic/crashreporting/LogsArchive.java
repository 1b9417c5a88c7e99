/*
 * Represents one zip file of diagnostic data on disk. It is either new, with a random name in the
 * app's files directory, or an existing file opened by path. `process` opens the zip stream and
 * writes entries in a fixed order, then closes the stream even when a step throws. The order is
 * MediaEngine logs under `MediaEngine/`, app logs under `121VideoCalling/`, the logcat dump
 * (preceded by the saved Java trace) under `logcat/`, and Breakpad dumps under `Dumps/`.
 * `getBytes` reads the finished file into memory, and `delete` removes it.
 */
package com.dallezo.androidvideocalling.logic.crashreporting;

import android.content.Context;

import com.dallezo.androidvideocalling.logic.logging.Logging;
import com.dallezo.androidvideocalling.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsArchive {

    private static final Logger LOG = LoggerFactory.getLogger(LogsArchive.class);
    private static final String ME_LOGS_ROOT_DIR_NAME = "MediaEngine";
    private static final String APP_LOGS_ROOT_DIR_NAME = "121VideoCalling";
    private static final String LOGCAT_FILE_NAME = "logcat.txt";
    private static final String BREAKPAD_DUMPS_DIR_NAME = "Dumps";

    /**
     * Set before `process` is called; it is written at the start of the logcat entry.
     */
    public String javaStackTrace;
    private String path;
    private String filename;
    /**
     * Open only during `process`, between `createZipFile` and `closeZipFile`.
     */
    private FileOutputStream fileOutputStream;
    private ZipOutputStream zipOutputStream;

    public LogsArchive(Context context) {
        // A random UUID name such as `<uuid>.logs.zip` keeps each new archive from overwriting
        // another.
        filename = UUID.randomUUID().toString() + ".logs.zip";
        path = getFilesDirPath(context) + "/" + filename;
    }

    /**
     * No file is created or checked here; the name is the last path segment, for example
     * `/a/b/x.logs.zip` gives `x.logs.zip`.
     */
    public LogsArchive(Context context, String filePath) {
        path = filePath;
        filename = new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return filename;
    }

    /**
     * Uses the app's external files directory, or the internal files directory when
     * `getExternalFilesDir` returns null because shared storage is unavailable.
     */
    private String getFilesDirPath(Context context) {
        File sdCard = context.getExternalFilesDir(null);
        if (sdCard != null) {
            return sdCard.getAbsolutePath();
        }

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Any IOException stops the build, and the zip streams are still closed. The caller then deletes
     * the partial file. A null dump path skips the dumps.
     */
    public void process(String breakpadCrashFilesPath) throws IOException {
        LOG.info("Creating log zip file: " + path);
        createZipFile();
        try {
            addMELogsFiles();
            addAppLogFiles();
            addLogcatFile();
            if (breakpadCrashFilesPath != null) {
                addBreakpadDumps(breakpadCrashFilesPath);
            }
        } finally {
            closeZipFile();
        }
    }

    /**
     * Returns false when the file is missing or could not be removed.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean delete() {
        LOG.trace("delete()");
        File file = new File(path);
        boolean isDeleted = false;
        if (file != null && file.exists()) {
            isDeleted = file.delete();
            LOG.debug("Deleted temporary zip file=" + file.getPath() + ", isDeleted=" + isDeleted);
        }
        return isDeleted;
    }

    private void addMELogsFiles() throws IOException {
        LOG.trace("addMELogsFiles()");

        String MERootdir = Logging.getMELogRootDirectory();
        LOG.debug("Adding ME log files to zip archive; MERootdir = " + MERootdir);
        List<String> dirPaths = Logging.getMELogDirectories();
        for (String logsDir : dirPaths) {
            List<String> fileNames = Logging.getMELogFilesInDirectory(logsDir);
            for (String file : fileNames) {
                try {
                    byte[] buffer = new byte[1024];
                    FileInputStream fileInputStream = new FileInputStream(MERootdir + "/" + logsDir + "/" + file);
                    ZipEntry zipEntry = new ZipEntry(ME_LOGS_ROOT_DIR_NAME + "/" + logsDir + "/" + file);
                    zipOutputStream.putNextEntry(zipEntry);
                    int length;
                    while ((length = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                    zipOutputStream.closeEntry();
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the MediaEngine logs, any I/O error here propagates and stops the whole archive
     * build.
     */
    private void addAppLogFiles() throws IOException {
        LOG.trace("addAppLogFiles()");

        String appLogsDir = Logging.getAppLogRootDirectory();
        LOG.debug("Adding app log files to zip archive; file = " + appLogsDir);

        List<String> appFileList = Logging.retrieveAppLogFiles();
        for (String appFileName : appFileList) {
            byte[] buffer = new byte[1024];
            FileInputStream fileInputStream = new FileInputStream(appLogsDir + "/" + appFileName);
            ZipEntry zipEntry = new ZipEntry(APP_LOGS_ROOT_DIR_NAME + "/" + appFileName);
            zipOutputStream.putNextEntry(zipEntry);
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, length);
            }
            zipOutputStream.closeEntry();
            fileInputStream.close();
        }
    }

    private void createZipFile() throws IOException {
        LOG.trace("createZipFile()");
        // Opening the file output stream truncates any existing file at `path`.
        fileOutputStream = new FileOutputStream(path);
        zipOutputStream = new ZipOutputStream(fileOutputStream);
    }

    private void closeZipFile() throws IOException {
        LOG.trace("closeZipFile()");
        // Closing the zip stream finishes the archive by writing its central directory; without it
        // the file is not a readable zip.
        zipOutputStream.close();
        fileOutputStream.close();
    }

    /**
     * Runs `logcat -d -v time`, which dumps the current log buffer with timestamps and exits.
     * Returns null when the process cannot be started, and `addLogcatFile` then writes no logcat
     * entry.
     */
    public static InputStream logcatStream() {
        try {
            Process process = Runtime.getRuntime().exec("logcat -d -v time");
            return process.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addLogcatFile() throws IOException {
        LOG.trace("addLogcatFile()");

        try (InputStream reader = logcatStream()) {
            if (reader == null) return;

            ZipEntry zipEntry;
            // Gives the entry name `logcat/logcat.txt`.
            zipEntry = new ZipEntry(LOGCAT_FILE_NAME.replace(".txt", "") + "/" + LOGCAT_FILE_NAME);
            zipOutputStream.putNextEntry(zipEntry);

            byte[] buffer = new byte[1024];
            int length;

            if (javaStackTrace != null) {
                // The saved trace goes first in the entry, under a marker line, and the logcat
                // dump follows it.
                javaStackTrace = "--------- beginning of app-captured exception stack trace\n" + javaStackTrace + "\n";
                ByteArrayInputStream inputStream = new ByteArrayInputStream(javaStackTrace.getBytes());
                while ((length = inputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }
            }

            while ((length = reader.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, length);
            }
            zipOutputStream.closeEntry();
        }
    }

    private void addBreakpadDumps(String breakpadCrashFilesPath) throws IOException {
        LOG.trace("addBreakpadDumps()");

        // A missing directory means there are no dumps; each `.dmp` file found is copied to
        // `Dumps/<name>`.
        File dir = new File(breakpadCrashFilesPath + "/");
        if (!dir.exists()) {
            return;
        }

        File[] dumpFiles = dir.listFiles((dir1, name) -> name.endsWith(".dmp"));
        if (dumpFiles == null || dumpFiles.length == 0) {
            LOG.info("Dump files not found");
            return;
        }

        LOG.info(dumpFiles.length + " dump files found");

        for (File dumpFile : dumpFiles) {
            FileInputStream stream = new FileInputStream(dumpFile);
            ZipEntry zipEntry = new ZipEntry(BREAKPAD_DUMPS_DIR_NAME + "/" + dumpFile.getName());
            zipOutputStream.putNextEntry(zipEntry);
            Utils.streamCopy(stream, zipOutputStream);
            zipOutputStream.closeEntry();
            stream.close();
        }
    }

    /**
     * Loads the entire zip into memory for the AppCenter attachment, returning null if the file
     * cannot be read.
     */
    public byte[] getBytes() {
        byte[] bytes = null;
        try (FileInputStream stream = new FileInputStream(path)) {
            bytes = Utils.streamToBytes(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return bytes;
    }
}
