/*
 * Sends feedback through AzureFeedback and reads it back from the storage named by the
 * conx.feedback.storage property: a row in the CallQualityFeedback table, blobs in the
 * conx-feedbacks container under the row's folder path, and a message on conx-feedback-queue. It
 * also checks that an attachment that no longer exists, or a server that answers but is no
 * storage, makes sendFeedback return false.
 */
package com.dallezo.androidvideocalling.logic.feedbackreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.dallezo.stubs.UpdateServer;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.BlobListingDetails;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.microsoft.azure.storage.queue.CloudQueueMessage;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.DynamicTableEntity;
import com.microsoft.azure.storage.table.TableQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.UUID;

/** Against the storage stand-in that .ci/run starts (README, Outside servers). */
@RunWith(RobolectricTestRunner.class)
public class AzureFeedbackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The entity whose message is the given text, as the storage holds it. */
    public static DynamicTableEntity feedbackWithMessage(String message) throws Exception {
        CloudTable table = CloudStorageAccount.parse(System.getProperty("conx.feedback.storage"))
                .createCloudTableClient().getTableReference("CallQualityFeedback");
        if (!table.exists()) {
            return null;
        }
        Iterator<DynamicTableEntity> found = table.execute(TableQuery.from(DynamicTableEntity.class).where(
                        TableQuery.generateFilterCondition("message", TableQuery.QueryComparisons.EQUAL, message))).iterator();
        return found.hasNext() ? found.next() : null;
    }

    /** The blobs under the entity's folder, with their metadata. */
    static ArrayList<CloudBlob> attachments(DynamicTableEntity entity) throws Exception {
        CloudStorageAccount storage = CloudStorageAccount.parse(System.getProperty("conx.feedback.storage"));
        ArrayList<CloudBlob> blobs = new ArrayList<>();
        for (ListBlobItem item : storage.createCloudBlobClient().getContainerReference("conx-feedbacks").listBlobs(
                entity.getProperties().get("folderpath").getValueAsString() + "/", true,
                EnumSet.of(BlobListingDetails.METADATA), null, null)) {
            blobs.add((CloudBlob) item);
        }
        return blobs;
    }

    @Test
    public void feedbackLandsInTableBlobsAndQueueEachTime() throws Exception {
        // A three-byte file in the cache directory is the attachment for both sends.
        File screenshot = new File(context.getCacheDir(), "screenshot.png");
        Files.write(screenshot.toPath(), new byte[] {1, 2, 3});
        // Two rounds, so each send must make its own row, blob and queue message.
        for (int i = 0; i < 2; i++) {
            String message = "Sound cut out " + UUID.randomUUID();
            // The version "6.2.0 (build 27)" must come back as partition key "6.2.0", with the
            // build part dropped.
            assertTrue(new AzureFeedback().sendFeedback(context, "me-1", "6.2.0 (build 27)", AzureFeedback.Topic.Networking,
                    "Ann", "ann@example.com", message, "1234", "en", "US",
                    new ArrayList<>(Collections.singletonList(Uri.fromFile(screenshot)))));

            DynamicTableEntity entity = feedbackWithMessage(message);
            assertEquals("6.2.0", entity.getPartitionKey());
            assertEquals("Networking", entity.getProperties().get("topic").getValueAsString());
            assertEquals("ann@example.com", entity.getProperties().get("email").getValueAsString());
            assertEquals("1234", entity.getProperties().get("room").getValueAsString());
            // The folder path is android/ plus the row key, which links the row to its blobs.
            assertEquals("android/" + entity.getRowKey(), entity.getProperties().get("folderpath").getValueAsString());

            // Only the first blob is checked; its metadata carries the original file name and the
            // row key.
            CloudBlob blob = attachments(entity).get(0);
            assertEquals("screenshot.png", blob.getMetadata().get("OriginalFileName"));
            assertEquals(entity.getRowKey(), blob.getMetadata().get("FeedbackRowKey"));

            boolean queued = false;
            // Takes up to 32 messages with a one-second visibility timeout and passes if any reads
            // row key, a bar, then partition key.
            for (CloudQueueMessage m : CloudStorageAccount.parse(System.getProperty("conx.feedback.storage"))
                    .createCloudQueueClient().getQueueReference("conx-feedback-queue").retrieveMessages(32, 1, null, null)) {
                queued |= m.getMessageContentAsString().equals(entity.getRowKey() + "|" + entity.getPartitionKey());
            }
            assertTrue(queued);
        }

        // An attachment that is gone by the time it is sent fails the feedback
        assertFalse(new AzureFeedback().sendFeedback(context, "me-1", "6.2.0", AzureFeedback.Topic.Other, "Ann", "ann@example.com",
                "gone", "", "en", "US", new ArrayList<>(Collections.singletonList(Uri.fromFile(new File(context.getCacheDir(), "gone.png"))))));
    }

    /** A server that is not the storage: every request fails at once (the client retries an unreachable one for minutes). */
    @Test
    public void storageFailureSendsNothing() throws Exception {
        // Given 0 as the port; the port actually used is read back with getPort.
        UpdateServer notStorage = new UpdateServer(context.getCacheDir(), 0);
        // Kept so the finally block can restore the real connection string for the other tests.
        String storage = System.getProperty("conx.feedback.storage");
        String url = "http://127.0.0.1:" + notStorage.getPort() + "/a;";
        System.setProperty("conx.feedback.storage", "AccountName=a;AccountKey=a2V5;BlobEndpoint=" + url + "QueueEndpoint=" + url + "TableEndpoint=" + url);
        try {
            // No attachments are passed, so the failure can only come from the storage calls.
            assertFalse(new AzureFeedback().sendFeedback(context, "me-1", "6.2.0", AzureFeedback.Topic.Other,
                    "Ann", "ann@example.com", "lost", "", "en", "US", null));
        } finally {
            // Restoring the property and stopping the server happen even when the assert fails.
            System.setProperty("conx.feedback.storage", storage);
            notStorage.stop();
        }
    }
}
