/*
 * Submits user feedback to Azure Storage. The constructor reads a connection string, letting a
 * system property override the embedded one, and gets references to a blob container, a table and
 * a queue. It sets the ready flag only if every step succeeds. sendFeedback then makes sure the
 * container and table exist, writes one table entity keyed by a fresh UUID, and uploads each
 * attachment as a blob under a folder named after that UUID. Last, it puts a queue message
 * carrying the entity's keys. The nested FeedbackData entity holds the table columns plus the blob
 * directory that the attachment uploads share.
 */
package com.dallezo.androidvideocalling.logic.feedbackreporting;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dallezo.androidvideocalling.utils.Utils;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.ServiceProperties;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.queue.CloudQueue;
import com.microsoft.azure.storage.queue.CloudQueueClient;
import com.microsoft.azure.storage.queue.CloudQueueMessage;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;
import com.microsoft.azure.storage.table.TableOperation;
import com.microsoft.azure.storage.table.TableServiceEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.UUID;

public class AzureFeedback
{
    private static final String TAG = "AzureFeedback";

    private static final String defaultProductFlavor = "conx";

    /**
     * Used only when the system property conx.feedback.storage is unset; the constructor parses
     * whichever string wins.
     */
    private static final String azureStorageConnString =
        "DefaultEndpointsProtocol=https;AccountName=crashlogs;AccountKey=<ACCOUNT_KEY>;EndpointSuffix=core.windows.net";

    /**
     * The constructor sets these three references; the send path creates the actual container,
     * table and queue with createIfNotExists when they are absent.
     */
    private CloudBlobContainer container;
    private CloudTable callQualityTable;
    private CloudQueue queue;
    /**
     * The constructor sets this as its last step, so a failure in parsing, reference lookup or the
     * service-properties round trip leaves it false, and sendFeedback then returns false without
     * touching storage.
     */
    private boolean readyToSendFeedback = false;

    public AzureFeedback() {
        try {
            // A malformed connection string raises URISyntaxException or InvalidKeyException; both
            // are caught below.
            CloudStorageAccount storageAccount =
                CloudStorageAccount.parse(System.getProperty("conx.feedback.storage", azureStorageConnString));

            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            CloudTableClient tableClient = storageAccount.createCloudTableClient();
            CloudQueueClient queueClient = storageAccount.createCloudQueueClient();

            container = blobClient.getContainerReference("conx-feedbacks");
            callQualityTable = tableClient.getTableReference("CallQualityFeedback");
            queue = queueClient.getQueueReference("conx-feedback-queue");

            // Pin the default storage service version to 2015-12-11.
            ServiceProperties prop = blobClient.downloadServiceProperties();
            prop.setDefaultServiceVersion("2015-12-11");
            // Writes the changed properties back to the account; a StorageException here or in the
            // download above skips the ready flag.
            blobClient.uploadServiceProperties(prop);

            readyToSendFeedback = true;
        }
        catch (URISyntaxException | InvalidKeyException | StorageException ex) {
            // The failure is only logged, so the object stays constructed but unable to send.
            Log.e(TAG, "Failed to initialize cloud storage: " + ex.getMessage());
        }
    }

    /**
     * sendFeedback stores the chosen constant's name() string as the entity's topic column.
     */
    public enum Topic {
        AudioQuality,
        VideoQuality,
        CallQuality,
        ScreenShare,
        Networking,
        DroppedCall,
        Other,
        Crash
    }

    /**
     * Returns false when not ready, when meInstanceId or appVersion is empty, or when a storage
     * call throws. Otherwise it returns true, unless the attachment upload reports failure. The
     * queue message is still sent after a failed upload, and a failure of the message itself is
     * only logged.
     */
    public boolean sendFeedback(Context context,
                                String meInstanceId,
                                String appVersion,
                                Topic feedbackTopic,
                                String feedbackUsername,
                                String feedbackEmail,
                                String feedbackMessage,
                                String feedbackRoom,
                                String feedbackLocale,
                                String feedbackRegion,
                                ArrayList<Uri> attachmentUris) {
        boolean result = false;

        if (readyToSendFeedback && !meInstanceId.isEmpty() && !appVersion.isEmpty()) {
            try {
                // Create the container if it doesn't already exist.
                container.createIfNotExists(BlobContainerPublicAccessType.BLOB, new BlobRequestOptions(), new OperationContext());

                // Create the table if it doesn't already exist.
                callQualityTable.createIfNotExists();

                // The one random UUID serves as the row key and as the attachment folder name,
                // which ties the table row to its blobs.
                UUID feedbackID = UUID.randomUUID();

                // Create an object to add to the table
                String attachmentFolderPath =
                    "android/" + feedbackID;
                // For a UUID u, the attachments land under the virtual folder "android/u" inside
                // the conx-feedbacks container.
                CloudBlobDirectory attachmentFolder =
                    container.getDirectoryReference(attachmentFolderPath);

                FeedbackData feedbackData = new FeedbackData(
                    feedbackID,
                    meInstanceId,
                    appVersion,
                    attachmentFolderPath,
                    feedbackLocale,
                    feedbackRegion);

                // Share the folder access through the entity, so that all the
                // attachments may use it
                feedbackData.attachmentDir = attachmentFolder;
                feedbackData.setFeedback(
                    feedbackTopic.name(),
                    feedbackUsername,
                    feedbackEmail,
                    feedbackMessage,
                    feedbackRoom);

                // From here on, attachment metadata and the queue message read their keys from the
                // entity that the table operation returns.
                feedbackData = insertFeedback(feedbackData);
                result = true;

                // now, when every piece of feedback is inserted, we can start uploading the screenshots,
                // if some were included
                if (attachmentUris != null && attachmentUris.size() > 0) {
                    // This overwrites the true set above, so one failed upload makes the whole
                    // call report false even though the row was already written.
                    result = uploadFilesAddedIntoFeedback(context, feedbackData, attachmentUris);
                }
                sendCloudMessage(feedbackData);
            }
            catch (StorageException | URISyntaxException ex) {
                Log.e(TAG, "Failed to send feedback: " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * insertOrMerge adds the row, or merges these columns into a row already stored under the same
     * partition and row key; a StorageException propagates to sendFeedback.
     */
    private FeedbackData insertFeedback(FeedbackData feedbackData)
        throws StorageException
    {
        TableOperation insertOrReplace = TableOperation.insertOrMerge(feedbackData);
        FeedbackData result =
            callQualityTable.execute(insertOrReplace).getResultAsType();
        return result;
    }

    /**
     * The message body is "rowKey|partitionKey", for example "<uuid>|2.4.1". A UUID contains no
     * '|', so the first '|' separates the two keys. Only a StorageException is caught, and it is
     * logged.
     */
    private void sendCloudMessage(FeedbackData feedbackData) {
        try {
            queue.createIfNotExists();
            String rowKey = feedbackData.getRowKey();
            String partKey = feedbackData.getPartitionKey();
            String feedbackStr = rowKey + "|" + partKey;
            CloudQueueMessage message = new CloudQueueMessage(feedbackStr);
            queue.addMessage(message);
        } catch (StorageException ex) {
            Log.e(TAG, "Failed to send cloud message: " + ex.getMessage());
        }
    }

    /**
     * Returns false for a null context or entity, and on the first failing attachment; blobs
     * uploaded before that failure remain in storage. Each blob gets a random UUID name inside the
     * feedback's folder, while the user-visible name goes into metadata and Content-Disposition.
     */
    private boolean uploadFilesAddedIntoFeedback(Context context,
                                                 FeedbackData feedbackData,
                                                 ArrayList<Uri> attachmentUris)
    {
        if (context == null || feedbackData == null) {
            return false;
        }

        try {
            for (int i = 0; i < attachmentUris.size(); i++) {
                Uri fileUri = attachmentUris.get(i);

                String originalAttachmentFileName =
                    Utils.getFileName(context, fileUri);

                ContentResolver contentResolver = context.getContentResolver();
                String extension = null;
                if ("content".equals(fileUri.getScheme())) {
                    String mime = contentResolver.getType(fileUri);
                    extension =
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                }
                // The check uses endsWith without a dot. A name "shot" with MIME image/png becomes
                // "shot.png", and "shot.png" stays unchanged.
                boolean attachmentNeedsExt =
                    extension != null && !originalAttachmentFileName.endsWith(extension);

                if (attachmentNeedsExt) {
                    originalAttachmentFileName += "." + extension;
                }

                String attachmentName = UUID.randomUUID().toString();
                CloudBlockBlob blob =
                    feedbackData.attachmentDir.getBlockBlobReference(attachmentName);
                // These metadata entries let a blob be traced back to its table row without
                // parsing the folder path.
                blob.getMetadata().put("FeedbackRowKey", feedbackData.getRowKey());
                blob.getMetadata().put("FeedbackPartitionKey", feedbackData.getPartitionKey());
                blob.getMetadata().put("OriginalFileName", originalAttachmentFileName);
                blob.getProperties().setContentDisposition(
                    "attachment; filename=" + originalAttachmentFileName);

                InputStream attachmentStream =
                    context.getContentResolver().openInputStream(fileUri);
                try {
                    // A length of -1 tells the storage SDK the stream length is unknown, so it
                    // reads the stream to its end.
                    blob.upload(attachmentStream, -1);
                } finally {
                    // Closing in finally releases the content stream even when the upload throws.
                    attachmentStream.close();
                }
            }
        } catch (URISyntaxException | StorageException | IOException ex) {
            // Logged at debug level; the loop stops at the first failure.
            Log.d(TAG, "Failed to upload attachments: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A table entity whose public String fields, exposed through lowercase get/set pairs, carry
     * the feedback columns. attachmentDir holds the blob folder for the uploads and has no get/set
     * pair.
     */
    public static class FeedbackData
        extends TableServiceEntity
    {
        public String meinstanceid;
        public String osversion;
        public String osplatform;
        public String osfullname;
        public String appversion;
        public String folderpath;
        public String locale;
        public String region;
        public String username;
        public String email;
        public String message;
        public String room;
        public String topic;

        public CloudBlobDirectory attachmentDir;

        public void settopic(String text) {
            this.topic = text;
        }
        public String gettopic() { return this.topic; }

        public String getmeinstanceid() { return this.meinstanceid; }
        public void setmeinstanceid(String text) { this.meinstanceid = text; }

        public String getosversion() { return this.osversion; }
        public void setosversion(String text) { this.osversion = text; }

        public String getosplatform() { return this.osplatform; }
        public void setosplatform(String text) { this.osplatform = text; }

        public String getosfullname() {
            return this.osfullname;
        }
        public void setosfullname(String text) {
            this.osfullname = text;
        }

        public String getappversion() { return this.appversion; }
        public void setappversion(String text) { this.appversion = text; }

        public String getfolderpath() { return this.folderpath; }
        public void setfolderpath(String text) { this.folderpath = text; }

        public String getlocale() { return this.locale; }
        public void setlocale(String text) { this.locale = text; }

        public String getregion() { return this.region; }
        public void setregion(String text) { this.region = text; }

        public String getusername() { return this.username; }
        public void setusername(String text) { this.username = text; }

        public String getemail() { return this.email; }
        public void setemail(String text) { this.email = text; }

        public String getroom() { return this.room; }
        public void setroom(String text) { this.room = text; }

        public String getmessage() { return this.message; }
        public void setmessage(String text) { this.message = text; }

        public FeedbackData(UUID feedbackID,
                            String meInstanceId,
                            String appVersion,
                            String attachmentFolderPath,
                            String locale,
                            String region)
        {
            // Partition key - app version up to the first space,
            // row key - feedback ID
            this.rowKey = feedbackID.toString();
            // For appVersion "2.4.1 (build 57)", the partition key becomes "2.4.1" and the
            // appversion column becomes "2.4.1-(build-57)". A version without spaces is used whole
            // for both.
            int spaceIndex = appVersion.indexOf(' ');
            this.partitionKey = spaceIndex >= 0
                ? appVersion.substring(0, spaceIndex)
                : appVersion;

            this.meinstanceid = meInstanceId;

            // Device details come from android.os.Build when the entity is constructed, not from
            // the caller.
            this.osversion = Build.VERSION.RELEASE;
            this.osplatform =
                "Android (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
            this.osfullname = "Android OS";

            this.appversion = appVersion.replace(' ', '-');
            this.folderpath = attachmentFolderPath;
            this.locale = locale;
            this.region = region;
        }

        /**
         * Fills the user-entered columns; sendFeedback calls it after the constructor and before
         * insertFeedback, so the inserted row includes them.
         */
        public void setFeedback(String feedbackTopic,
                                String feedbackUsername,
                                String feedbackEmail,
                                String feedbackMessage,
                                String room)
        {
            this.topic = feedbackTopic;
            this.username = feedbackUsername;
            this.email = feedbackEmail;
            this.message = feedbackMessage;
            this.room = room;
        }
    }
}
