/*
 * Logs a marker through the app's logging, builds a LogsArchive and checks that the zip from
 * getBytes has an entry under the 121VideoCalling folder whose text contains the marker.
 */
package com.dallezo.androidvideocalling.logic.crashreporting;

import static org.junit.Assert.assertTrue;

import com.dallezo.androidvideocalling.VideoCallingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogsArchiveTest {

    @Test
    public void archiveHoldsTheAppLogFiles() throws IOException {
        // init runs Logging.startup again after the Application's own onCreate
        VideoCallingApp.init(RuntimeEnvironment.getApplication());
        // A distinctive text that can only show up in the archive if the logger writes to the
        // files it collects.
        LoggerFactory.getLogger(LogsArchiveTest.class).info("marker 4711");

        LogsArchive archive = new LogsArchive(RuntimeEnvironment.getApplication());
        // process builds the archive that getBytes returns below.
        archive.process(null);

        String appLog = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive.getBytes()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // When several entries match, the text of the last one read is kept.
                if (entry.getName().startsWith("121VideoCalling/")) {
                    appLog = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // The log text is the assertion message, so a failure shows what the file held.
        assertTrue(appLog, appLog != null && appLog.contains("marker 4711"));
    }
}
