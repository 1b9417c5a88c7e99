/*
 * Collects a feedback report (name, e-mail, optional room number, message, topic and attached
 * files), checks it on the UI thread, then sends it on a background thread along with a freshly
 * built logs archive. onSendClick reads and validates the fields, caches name and e-mail, locks
 * the form and shows progress, then hands off to sendFeedback. sendFeedback builds the list of
 * URIs, gathers locale, country and media-engine details, makes one blocking send and posts the
 * outcome back to the UI thread. The inner FilesAdapter holds the attachments picked in
 * onActivityResult and flags rows whose running total passes the size limit, and that limit also
 * blocks sending.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.crashreporting.LogsArchive;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedback;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineInfo;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.view.ProgressViewWithText;
import com.dallezo.androidvideocalling.ui.view.TopicSelectorView;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;
import com.dallezo.androidvideocalling.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger(FeedbackFragment.class);
    /**
     * Opened from the clickable phrase that initBottomText sets up in the bottom text.
     */
    private static final String SUPPORT_SITE_LINK = "https://www.support-site.example/site/resources";
    private static final String SUPPORT_SITE_LINK_JD_CLOUD = "https://partner-cloud.example/site/resources";
    /**
     * Request code given to startActivityForResult in onUploadFilesClick; onActivityResult acts
     * only on results carrying it.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Limit in megabytes on the combined size of all attachments; it is filled into the label and
     * warning strings, and a total above it blocks sending.
     */
    private static final int UPLOADED_FILES_MAX_SIZE_MB = 10;
    private Button btnSendFeedback;
    private ScrollView scrollView;
    private EditText userNameView, emailView, roomNumberView, messageView;
    private TextView userNameErrorView, emailErrorView, messageErrorView;
    private ProgressViewWithText progressViewWithText;
    private TextView bottomTextView;
    private RecyclerView filesRecyclerView;
    private FilesAdapter filesAdapter;
    private View uploadFilesBtn;
    private TopicSelectorView topicSelectorView;

    /**
     * Trimmed field values captured by onSendClick on the UI thread and read later by sendFeedback
     * on the background thread.
     */
    private String userName, email, roomNumberString, message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.trace("onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        scrollView = rootView.findViewById(R.id.scrollView);
        // Hides the keyboard when a touch on the scroll view ends; returning false leaves the
        // event to the scroll view, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Utils.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });

        // Username
        userNameView = rootView.findViewById(R.id.username_view);
        // Prefilled from the values cached by the helper, which onSendClick stores after a report
        // passes validation.
        userNameView.setText(AzureFeedbackHelper.getUsernameCached(getActivity()));
        userNameErrorView = rootView.findViewById(R.id.username_error_view);
        // Clear error on text change
        userNameView.addTextChangedListener(new ErrorCleaner(userNameView, userNameErrorView));

        // E-mail
        emailView = rootView.findViewById(R.id.email_view);
        emailView.setText(AzureFeedbackHelper.getEmailCached(getActivity()));
        emailErrorView = rootView.findViewById(R.id.email_error_view);
        // Clear error on text change
        emailView.addTextChangedListener(new ErrorCleaner(emailView, emailErrorView));

        // Room number
        roomNumberView = rootView.findViewById(R.id.room_number_view);

        // Message
        messageView = rootView.findViewById(R.id.message_view);
        messageErrorView = rootView.findViewById(R.id.message_error_view);
        // Clear error on text change
        messageView.addTextChangedListener(new ErrorCleaner(messageView, messageErrorView));
        // Capture click on the message view to prevent competition between
        // the scroll of the root scroll view and the message text view.
        // Capture the moving finger to hide the keyboard.
        messageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The three actions form one gesture on the message box: down claims it from the
                // scroll view, move hides the keyboard, and up hands it back.
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down on the message box, the parent scroll view may
                        // not take over the gesture, so the multi-line text can scroll on its own.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Gives touch handling back to the scroll view; without this the parent
                        // stays locked out after the finger lifts.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Utils.hideSoftKeyboard(getActivity());
                        break;
                }

                // false lets the EditText still handle the touch itself (cursor placement, text
                // scrolling).
                return false;
            }
        });

        // Progress view with text
        progressViewWithText = rootView.findViewById(R.id.progress_with_text);

        // Bottom text view
        bottomTextView = rootView.findViewById(R.id.bottom_text);
        // Must run after bottomTextView is assigned on the line above.
        initBottomText();

        // Send feedback button
        btnSendFeedback = rootView.findViewById(R.id.btn_feedback_send);
        btnSendFeedback.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View view) {
                onSendClick();
            }
        });

        // Upload files button
        uploadFilesBtn = rootView.findViewById(R.id.btn_upload_files);
        uploadFilesBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View view) {
                onUploadFilesClick();
            }
        });

        // Max files size label
        TextView maxFilesSizeLabelView = rootView.findViewById(R.id.max_files_size_label);
        // Fills UPLOADED_FILES_MAX_SIZE_MB (10) into the label string, so the shown limit always
        // matches the one enforced.
        maxFilesSizeLabelView.setText(getString(R.string.android_feedback_max_files_size_label, UPLOADED_FILES_MAX_SIZE_MB));

        // Files list
        filesRecyclerView = rootView.findViewById(R.id.files_recycler_view);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created before any picker result can arrive, since onActivityResult and onSendClick both
        // use it.
        filesAdapter = new FilesAdapter();
        filesRecyclerView.setAdapter(filesAdapter);

        // Topic selector view
        topicSelectorView = rootView.findViewById(R.id.topic_selector);

        return rootView;
    }

    /**
     * Builds the bottom text by putting the clickable phrase into the feedback_bottom_text format,
     * then finds where the phrase landed and makes only that range a link. For example, a
     * 9-character phrase found at index 20 gives a span from 20 to 29, end exclusive. The
     * formatted text must contain the phrase verbatim for indexOf to find it.
     */
    private void initBottomText() {

        String clickableMessageText = getString(R.string.feedback_bottom_text_clickable);
        String messageText = getString(R.string.feedback_bottom_text, clickableMessageText);

        SpannableString ss = new SpannableString(messageText);
        int clickableMessageTextStart = messageText.indexOf(clickableMessageText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Link colour comes from colorPrimary with no underline, replacing the default
                // link styling.
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                LOG.info("☝ support click");
                Uri link = Uri.parse(SUPPORT_SITE_LINK);
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                // Starts the browser intent only when some app can handle ACTION_VIEW for the
                // link, so startActivity never gets an intent that nothing can receive.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        };

        ss.setSpan(clickableSpan, clickableMessageTextStart, clickableMessageTextStart + clickableMessageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what passes taps on to the ClickableSpan; without it the span
        // would only be styled, not clickable.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTextView.setText(ss);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.feedback_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back arrow is set only when the host is MainActivity; toolbar comes from the base
        // fragment.
        if (getActivity() instanceof MainActivity) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
        }
    }

    @Override
    public void onDetach() {
        LOG.trace("onDetach()");
        super.onDetach();
    }

    /**
     * Turns a picker result into FileToUpload entries. A multi-selection arrives as ClipData and a
     * single pick as getData, and ClipData is checked first. Each entry gets its display name and
     * its size in MB from Utils, and the adapter then adds only the ones not already listed. A
     * cancelled result or another request code changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {

            List<FileToUpload> files = new ArrayList<>();

            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                int currentItem = 0;
                while (currentItem < count) {
                    Uri fileUri = data.getClipData().getItemAt(currentItem).getUri();
                    FileToUpload attachedFile = new FileToUpload(fileUri, Utils.getFileName(getActivity(), fileUri), Utils.getFileSizeMB(getActivity(), fileUri));
                    files.add(attachedFile);
                    currentItem = currentItem + 1;
                }
            } else if (data.getData() != null) {
                Uri fileUri = data.getData();
                FileToUpload attachedFile = new FileToUpload(fileUri, Utils.getFileName(getActivity(), fileUri), Utils.getFileSizeMB(getActivity(), fileUri));
                files.add(attachedFile);
            }

            filesAdapter.addFiles(files);
        }
    }

    /**
     * Opens the system document picker for openable files of any MIME type, with multiple
     * selection allowed; the result comes back to onActivityResult under FILE_SELECT_CODE. If no
     * activity can handle the chooser, a short toast is shown instead.
     */
    private void onUploadFilesClick() {
        LOG.info("☝ upload files click");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs every check before returning, so all failing fields show their errors at once rather
     * than only the first. Name and message must be non-blank; e-mail must be non-blank and match
     * Patterns.EMAIL_ADDRESS; room number is optional. An attachment total over the limit also
     * blocks sending, with the red rows the adapter already drew as the only sign of it.
     */
    private void onSendClick() {
        LOG.info("☝ onSendClick()");

        boolean isError = false;

        // Values are trimmed, so a field holding only spaces counts as blank.
        userName = userNameView.getText().toString().trim();
        email = emailView.getText().toString().trim();
        roomNumberString = roomNumberView.getText().toString().trim();
        message = messageView.getText().toString().trim();

        if (StringUtils.isBlank(userName)) {
            isError = true;
            setError(userNameView, userNameErrorView, R.string.feedback_empty_username_message);
        }

        if (StringUtils.isBlank(message)) {
            isError = true;
            setError(messageView, messageErrorView, R.string.feedback_empty_message_message);
        }

        if (StringUtils.isBlank(email)) {
            isError = true;
            setError(emailView, emailErrorView, R.string.feedback_empty_email_message);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isError = true;
            setError(emailView, emailErrorView, R.string.feedback_email_not_valid_message);
        }

        if (filesAdapter.isSizeLimitReached()) {
            isError = true;
        }

        // Bail out if we have errors
        if (isError) {
            return;
        }

        // Cache username and e-mail
        AzureFeedbackHelper.cacheUsername(getActivity(), userName);
        // Both values are stored only after validation passes and before the send, so they are
        // kept even if the upload later fails.
        AzureFeedbackHelper.cacheEmail(getActivity(), email);

        LOG.info("Sending the feedback");

        // Locks the fields, buttons and attachment deletion so nothing changes while the
        // background send reads them; the UI-thread callback in sendFeedback enables them again.
        setUiEnabled(false);

        // Show progress
        progressViewWithText.setVisibility(View.VISIBLE);
        progressViewWithText.showProgress();

        // Hide soft keyboard
        Utils.hideSoftKeyboard(getActivity());

        // Send feedback
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread through AsyncTask.execute, because building the archive
                // and making the send both block.
                sendFeedback();
            }
        });
    }

    private void setUiEnabled(boolean enabled) {
        userNameView.setEnabled(enabled);
        emailView.setEnabled(enabled);
        roomNumberView.setEnabled(enabled);
        messageView.setEnabled(enabled);
        btnSendFeedback.setEnabled(enabled);
        uploadFilesBtn.setEnabled(enabled);

        // Rebinds every row so each delete button picks up the new enabled state.
        filesAdapter.setDeleteEnabled(enabled);
    }

    /**
     * Runs on a background thread. The URI list starts with the logs archive (if it could be
     * built) followed by the attachments. The topic comes from the selector, the language from the
     * stored locale preference and the country from the system locale. Everything goes out in one
     * blocking call whose boolean result is posted to the UI thread, and the temporary archive is
     * deleted at the end whatever the outcome.
     */
    private void sendFeedback() {
        LOG.trace("sendFeedback()");
        // Application context, so building the archive and sending do not depend on the fragment's
        // activity, which may be gone by the time the send ends.
        final Context context = VideoCallingApp.getContext();

        boolean result;
        ArrayList<Uri> filesUris = new ArrayList<>();
        // Create logs zip and add its Uri to the array
        LogsArchive logsArchive = new LogsArchive(context);

        try {
            // If building the archive fails, the partial archive is deleted and the feedback is
            // still sent, only without logs.
            logsArchive.process(null);
            filesUris.add(Uri.fromFile(new File(logsArchive.getPath())));
        } catch (IOException e) {
            LOG.error("Exception while creating logs zip file: " + e.getMessage());

            // Delete incomplete archive
            logsArchive.delete();
        }

        // Add other files
        if (!filesAdapter.getFiles().isEmpty()) {
            for (FileToUpload file : filesAdapter.getFiles()) {
                filesUris.add(file.getUri());
            }
        }

        LOG.debug("Sending feedback with logs");
        AzureFeedback.Topic topic = getFeedbackTopic(topicSelectorView.getTopicID());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the English language code when no locale preference has been stored.
        String lang = prefs.getString("locale", Locale.ENGLISH.getLanguage());
        Configuration configuration = context.getResources().getConfiguration();
        // Country is taken from the system locale rather than the language preference above, so
        // the two may differ.
        Locale locale = LocaleOverrideContextWrapper.getSystemLocale(configuration);
        String countryCode = locale.getCountry();
        String engineId = MediaEngineInfo.getMediaEngineID();
        String engineVersion = MediaEngineInfo.getMediaEngineVersion();
        result = new AzureFeedback().sendFeedback(context, engineId,
                engineVersion,
                topic,
                userName, email, message,
                roomNumberString, lang,
                countryCode, filesUris);

        // The fragment may have been detached during the send; then no result is shown and only
        // the archive cleanup below runs.
        if (getActivity() != null) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final boolean resultCopy = result;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = "";

                    if (resultCopy) {
                        message = getResources().getString(R.string.feedback_submitted_successfully_message);
                        progressViewWithText.showSuccessMessage(message);

                        // Clear the feedback content
                        messageView.setText("");
                        // After a successful send only the message, attachments and topic are
                        // reset; name, e-mail and room number stay filled for another report.
                        filesAdapter.removeAllFiles();
                        topicSelectorView.selectDefaultTopic();
                    } else {
                        message = getResources().getString(R.string.feedback_sending_failed_message);
                        progressViewWithText.showErrorMessage(message);
                    }

                    // Runs after either outcome, so a failed report can be sent again unchanged.
                    setUiEnabled(true);
                }
            });
        }

        // Delete temporary logs archive
        logsArchive.delete();
    }

    /**
     * Marks a field invalid with a red background and a visible error text; clearError puts back
     * the normal background and hides the text.
     */
    private void setError(EditText editText, TextView errorView, int messageId) {
        editText.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
        errorView.setText(messageId);
        errorView.setVisibility(View.VISIBLE);
    }

    private void clearError(EditText editText, TextView errorView) {
        editText.setBackground(getActivity().getResources().getDrawable(R.drawable.edittext_background));
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Compares the selector's topic ID with string resource IDs to pick a report topic; any ID
     * that matches none of them becomes Other.
     */
    private AzureFeedback.Topic getFeedbackTopic(int selectedTopicID) {
        if (selectedTopicID == R.string.feedback_topic_audio_quality) {
            return AzureFeedback.Topic.AudioQuality;
        } else if (selectedTopicID == R.string.feedback_topic_video_quality) {
            return AzureFeedback.Topic.VideoQuality;
        } else if (selectedTopicID == R.string.feedback_topic_screen_share) {
            return AzureFeedback.Topic.ScreenShare;
        } else if (selectedTopicID == R.string.feedback_topic_network) {
            return AzureFeedback.Topic.Networking;
        } else if (selectedTopicID == R.string.feedback_topic_dropped_call) {
            return AzureFeedback.Topic.DroppedCall;
        } else {
            return AzureFeedback.Topic.Other;
        }
    }

    // ErrorCleaner
    private class ErrorCleaner implements TextWatcher {

        /**
         * The field and the error view this watcher resets; each validated field gets its own
         * instance.
         */
        private EditText editText;
        private TextView errorView;

        public ErrorCleaner(EditText editText, TextView errorView) {
            this.editText = editText;
            this.errorView = errorView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs on every change, including setText from code, so prefilling in onCreateView or
         * clearing the message after a send also resets the error state.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Clear the error
            clearError(editText, errorView);
        }
    }

    // FilesAdapter
    private class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

        /**
         * Attachment list shown by the RecyclerView and read by sendFeedback; removeAllFiles swaps
         * in a new list instead of clearing this one.
         */
        private List<FileToUpload> files;
        /**
         * Set through setUiEnabled; every row binds its delete button to this value.
         */
        private boolean isDeleteEnabled;

        public FilesAdapter() {
            files = new ArrayList<>();
            isDeleteEnabled = true;
        }

        /**
         * Skips entries equal to ones already listed (same URI and file name), so picking the same
         * document twice leaves one row. The scroll afterwards moves the outer scroll view, which
         * holds the list, to bring the new rows into view.
         */
        public void addFiles(List<FileToUpload> files) {

            // Add only files that were not added earlier
            for (FileToUpload file : files) {
                if (!this.files.contains(file)) {
                    this.files.add(file);
                }
            }

            notifyDataSetChanged();

            // Scroll to the bottom so the user can see the just attached file.
            scrollView.scrollTo(0, scrollView.getBottom());
        }

        public void setDeleteEnabled(boolean enabled) {
            this.isDeleteEnabled = enabled;
            notifyDataSetChanged();
        }

        public List<FileToUpload> getFiles() {
            return files;
        }

        public void removeAllFiles() {
            files = new ArrayList<>();
            notifyDataSetChanged();
        }

        /**
         * Compares the total of all files (the running total at the last position) with the limit;
         * an empty list is never over it. For example, files of 4, 5 and 2 MB total 11, which is
         * over 10.
         */
        public boolean isSizeLimitReached() {
            boolean isSizeLimitReached = false;

            if (files.size() != 0) {
                float sizeMb = calcTotalSizeUntilPosition(files.size() - 1);
                isSizeLimitReached = sizeMb > UPLOADED_FILES_MAX_SIZE_MB;
            }

            return isSizeLimitReached;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_upload_files_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.fileNameView.setText(files.get(position).getFileName());

            // The listener is set again on every bind and reads the holder's adapter position at
            // click time, so it removes the row where it is now, not where it was first bound.
            holder.deleteBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(View view) {
                    LOG.info("☝ on delete file clicked");
                    files.remove(holder.getAdapterPosition());
                    // Refreshes every row rather than just one removal, because removing a file
                    // changes the running total, and so the warning, of every later row.
                    notifyDataSetChanged();
                }
            });

            holder.deleteBtn.setEnabled(isDeleteEnabled);

            // View file size status
            float totalSizeMb = calcTotalSizeUntilPosition(position);

            if (totalSizeMb > UPLOADED_FILES_MAX_SIZE_MB) {
                holder.warningView.setVisibility(View.VISIBLE);
                holder.warningView.setText(getString(R.string.android_feedback_file_too_big_message, UPLOADED_FILES_MAX_SIZE_MB));
                holder.bgView.setBackgroundResource(R.drawable.upload_files_item_bg_red);
            } else {
                holder.warningView.setVisibility(View.GONE);
                holder.bgView.setBackgroundResource(R.drawable.upload_files_item_bg_gray);
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        // Total size of the files from the first one up to and including the given position
        private float calcTotalSizeUntilPosition(int position) {
            float totalSize = 0;

            // Sums indices 0 through position inclusive; a position at or past the end of the
            // list, or a negative one, gives 0.
            for (int i = 0; i <= position; i++) {
                if (position < files.size()) {
                    totalSize += files.get(i).getSizeMb();
                }
            }

            return totalSize;
        }

        /**
         * Holds the row's subviews looked up once, so binding reuses them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView fileNameView;
            private View deleteBtn;
            private TextView warningView;
            private View bgView;

            public ViewHolder(View itemView) {
                super(itemView);

                bgView = itemView.findViewById(R.id.bg);
                fileNameView = itemView.findViewById(R.id.file_name);
                deleteBtn = itemView.findViewById(R.id.btn_delete);
                warningView = itemView.findViewById(R.id.warning_message);
            }
        }
    }

    // FileToUpload
    private class FileToUpload {
        /**
         * Content URI from the picker, passed as it is to the sender.
         */
        private Uri uri;
        private String fileName;
        /**
         * Size in megabytes as returned by Utils.getFileSizeMB; summed for the limit checks.
         */
        private float sizeMb;

        public FileToUpload(Uri uri, String fileName, float sizeMb) {
            this.uri = uri;
            this.fileName = fileName;
            this.sizeMb = sizeMb;
        }

        public Uri getUri() {
            return uri;
        }

        public String getFileName() {
            return fileName;
        }

        public float getSizeMb() {
            return sizeMb;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileToUpload that = (FileToUpload) o;
            return Objects.equals(uri, that.uri) &&
                    Objects.equals(fileName, that.fileName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uri, fileName);
        }
    }
}
