/*
 * Shows a post-call rating form with a star bar, an email field and a message box, and sends what
 * the user entered as call-quality feedback on a background thread. The values given to
 * newInstance travel in the arguments bundle and are read back in onCreate. onViewCreated then
 * swaps the placeholder content for a portrait or landscape layout, which initContentLayout wires
 * up. Every text change re-checks the email and enables Send only when both fields are filled and
 * the email is well formed. The hosting activity must implement OnRatingListener, whose
 * closeRatingPopup is called by both the dismiss button and the done button.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.crashreporting.LogsArchive;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedback;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineInfo;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;
import com.dallezo.androidvideocalling.ui.view.RatingBar;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;
import com.dallezo.androidvideocalling.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class RatingFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger(RatingFragment.class);

    private static final String DISMISS_BUTTON_TYPE_KEY = "DISMISS_BUTTON_TYPE_KEY";
    private static final String CALL_USERNAME_KEY = "CALL_USERNAME_KEY";
    private static final String RATING_KEY = "RATING_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String ROOM_KEY = "ROOM_KEY";

    private static final String BOTTOM_LINK_JD_CLOUD = "https://portal.example";
    /**
     * Opened in a browser by the clickable phrase that initBottomText builds.
     */
    private static final String BOTTOM_LINK = "https://www.product.example";

    /**
     * sendFeedback joins this prefix, the star string and the user's message with single spaces.
     */
    private static final String FEEDBACK_MESSAGE_BASE = "Call Quality Feedback";

    private OnRatingListener listener;

    private RatingBar ratingBar;
    private EditText emailEditText;
    private EditText edMessage;
    private Button dismissBtn;
    private Button sendBtn;
    private ViewGroup rootView;
    private TextView bottomTextView;
    private View completeLayout;
    private View ratingLayout;
    private TextView emailErrorTextView;

    /**
     * These defaults stay in effect when the fragment is created without an arguments bundle.
     */
    private int dismissButtonType = DismissButtonType.CANCEL;
    private String callUsername = "";
    private int initialRating = 0;
    private String roomNumber = "";
    private String initialMessage = "";
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Snapshot of the form, taken on the UI thread at the moment Send is clicked, so that
     * sendFeedback never touches views from its background thread.
     */
    private int sentRating = 0;
    private String sentMessage = "";
    private String sentEmail = "";

    /**
     * The values go into the arguments bundle rather than fields, so they survive the fragment
     * being recreated; onCreate reads them back under the same keys.
     */
    public static RatingFragment newInstance(@DismissButtonType int buttonType, String username,
                                             int initialRating, String initialMessage,
                                             String roomNumber) {

        RatingFragment fragment = new RatingFragment();
        Bundle args = new Bundle();
        args.putInt(DISMISS_BUTTON_TYPE_KEY, buttonType);
        args.putString(CALL_USERNAME_KEY, username);
        args.putInt(RATING_KEY, initialRating);
        args.putString(MESSAGE_KEY, initialMessage);
        args.putString(ROOM_KEY, roomNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Source-only retention: the IntDef serves just lint checks on the buttonType parameter and
     * has no runtime cost.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DismissButtonType.CANCEL, DismissButtonType.SKIP})
    public @interface DismissButtonType {
        int CANCEL = 0;
        int SKIP = 1;
    }

    public interface OnRatingListener {
        void closeRatingPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getString with a default returns "" both when a key is missing and when it was
        // stored as null, so the string fields never end up null from here.
        if (args != null) {
            dismissButtonType = args.getInt(DISMISS_BUTTON_TYPE_KEY, DismissButtonType.CANCEL);
            callUsername = args.getString(CALL_USERNAME_KEY, "");
            roomNumber = args.getString(ROOM_KEY, "");
            initialRating = args.getInt(RATING_KEY, 0);
            initialMessage = args.getString(MESSAGE_KEY, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // When hosted by CallActivity, the activity's own orientation value is trusted over the
        // resource configuration.
        if (getActivity() instanceof CallActivity) {
            currentOrientation = ((CallActivity) getActivity()).getCurrentOrientation();
        } else {
            currentOrientation = getResources().getConfiguration().orientation;
        }
        rootView = (ViewGroup) view;
        // Tapping anywhere on the background that no child consumes closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
            }
        });

        View contentLayout = view.findViewById(R.id.content_layout);

        // The placeholder content is thrown away and replaced by an orientation-specific layout;
        // onConfigurationChanged repeats this same swap.
        rootView.removeView(contentLayout);
        View inflatedView;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            inflatedView = View.inflate(rootView.getContext(),
                    R.layout.fragment_rating_content, null);
        } else {
            inflatedView = View.inflate(rootView.getContext(),
                    R.layout.fragment_rating_content_land, null);
        }
        rootView.addView(inflatedView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        initContentLayout(inflatedView);
    }

    public int getDismissButtonType() {
        return dismissButtonType;
    }

    /**
     * Reads the live rating bar, so it only works after initContentLayout has bound ratingBar.
     */
    public int getRatingValue() {
        return ratingBar.getRating();
    }

    /**
     * Trimmed, so a message made only of spaces counts as blank in updateSendButtonAvailability.
     */
    public String getMessage() {
        String message = edMessage.getText().toString();
        return message.trim();
    }

    public String getEmail() {
        String email = emailEditText.getText().toString();
        return email.trim();
    }

    /**
     * Called once from onViewCreated and again after each orientation swap; every call rebinds all
     * view fields to the new tree and resets the rating, message and email to their initial or
     * cached values.
     */
    private void initContentLayout(@NonNull View view) {
        ratingBar = view.findViewById(R.id.rating_bar);
        ratingBar.setRating(initialRating);

        emailEditText = view.findViewById(R.id.edittext_email);
        String cachedEmail = AzureFeedbackHelper.getEmailCached(getActivity());
        emailEditText.setText(cachedEmail);
        // A valid cached email hides the field but leaves its text in place, so getEmail still
        // returns it and Send can be enabled once a message is typed.
        if (Patterns.EMAIL_ADDRESS.matcher(cachedEmail).matches()) {
            emailEditText.setVisibility(View.GONE);
        }
        emailErrorTextView = view.findViewById(R.id.textview_email_error);

        edMessage = view.findViewById(R.id.edMessage);
        edMessage.setText(initialMessage);
        // One watcher serves both fields; only afterTextChanged acts, so the Send state is
        // recomputed after every edit to either field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonAvailability();
            }
        };
        emailEditText.addTextChangedListener(watcher);
        edMessage.addTextChangedListener(watcher);

        dismissBtn = view.findViewById(R.id.bSkip);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("☝ dismiss click");
                if (listener != null) {
                    listener.closeRatingPopup();
                }
            }
        });
        updateDismissButtonText();

        sendBtn = view.findViewById(R.id.bSend);
        // The form is snapshotted and the send started, then the completion panel is shown at once
        // without waiting for the result; the outcome arrives later as a toast.
        sendBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View view) {
                LOG.info("☝ send click");
                Utils.hideSoftKeyboard(getActivity());

                // These reads must happen here on the UI thread, before the work moves to the
                // background thread.
                sentRating = getRatingValue();
                sentMessage = getMessage();
                sentEmail = getEmail();
                // AsyncTask.execute runs the Runnable on AsyncTask's shared serial executor, so
                // sends from several clicks run one after another.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendFeedback();
                    }
                });

                setCompleteLayoutVisible(true);
            }
        });
        // Sets the starting state from the prefilled values; for example, a valid cached email
        // with an empty initialMessage leaves Send disabled.
        updateSendButtonAvailability();

        bottomTextView = view.findViewById(R.id.bottom_text);
        // Without the app check, the divider is made INVISIBLE so it still takes up space, while
        // the text is removed entirely with GONE.
        if (!VideoCallingApp.isSdkUsedByConXApp(getContext())) {
            view.findViewById(R.id.bottom_layout)
                    .findViewById(R.id.gray_line_bottom).setVisibility(View.INVISIBLE);
            bottomTextView.setVisibility(View.GONE);
        } else {
            initBottomText();
        }

        ratingLayout = view.findViewById(R.id.rating_layout);
        completeLayout = view.findViewById(R.id.complete_layout);
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("☝ done click");
                if (listener != null) {
                    listener.closeRatingPopup();
                }
            }
        });
    }

    /**
     * The clickable phrase is formatted into the full sentence and then found again with indexOf,
     * so the span covers the phrase's first occurrence in the sentence.
     */
    private void initBottomText() {
        String bottomLinkText =
            getString(R.string.rating_popup_bottom_text_clickable);
        String bottomText =
            getString(R.string.rating_popup_bottom_text, bottomLinkText);
        SpannableString bottomSpannable = new SpannableString(bottomText);

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LOG.info("☝ join to community click");
                String str = BOTTOM_LINK;
                Uri uri = Uri.parse(str);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // Checking resolveActivity first avoids the ActivityNotFoundException that
                // startActivity throws when no app can open the URL.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        int start = bottomText.indexOf(bottomLinkText);
        bottomSpannable.setSpan(termsClick,
                start,
                start + bottomLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTextView.setText(bottomSpannable);
    }

    private void updateSendButtonAvailability() {
        boolean enabled = false;
        final String email = getEmail();
        final String message = getMessage();

        if (!StringUtils.isBlank(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setEmailError();
        } else {
            clearEmailError();

            if (!StringUtils.isBlank(message) && !StringUtils.isBlank(email)) {
                enabled = true;
            }
        }

        sendBtn.setEnabled(enabled);
    }

    private void setEmailError() {
        // The early return keeps repeated calls, one per keystroke, from re-setting the background
        // and text while the error is already showing.
        if (emailErrorTextView.getVisibility() == View.VISIBLE) {
            return;
        }

        emailEditText.setBackground(
                getActivity().getResources().getDrawable(R.drawable.red_rect, null));
        emailErrorTextView.setText(R.string.feedback_email_not_valid_message);
        emailErrorTextView.setVisibility(View.VISIBLE);
    }

    private void clearEmailError() {
        // Mirrors the check in setEmailError: nothing is reset while the error is already hidden.
        if (emailErrorTextView.getVisibility() == View.GONE) {
            return;
        }

        emailEditText.setBackground(
                getActivity().getResources().getDrawable(R.drawable.edittext_background, null));
        emailErrorTextView.setText("");
        emailErrorTextView.setVisibility(View.GONE);
    }

    private void updateDismissButtonText() {
        // This may run before the view exists or after detachment, and getString needs an attached
        // fragment, so both cases are skipped.
        if (dismissBtn == null || !isAdded()) {
            return;
        }
        String dismissText;
        if (dismissButtonType == DismissButtonType.SKIP) {
            dismissText = getString(R.string.skip_button);
        } else {
            dismissText = getString(R.string.cancel);
        }
        dismissBtn.setText(dismissText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOG.info("✔ attached: " + this.getClass().getSimpleName());

        // Failing fast here ensures listener is set for as long as the fragment is attached;
        // onDetach clears it again, which is why the click handlers check for null.
        if (context instanceof OnRatingListener) {
            listener = (OnRatingListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRatingListener");
        }
    }

    /**
     * Runs only when the host handles configuration changes itself; the content is rebuilt for the
     * new orientation while the user's input is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != currentOrientation) {
            currentOrientation = newConfig.orientation;
            View view = rootView.findViewById(R.id.content_layout);
            // The state must be captured before the old views are removed, because
            // initContentLayout resets the rating, message and email to their initial or cached
            // values.
            int rating = ratingBar.getRating();
            Editable message = edMessage.getText();
            Editable email = emailEditText.getText();
            boolean isCompleteLayoutVisible = completeLayout.getVisibility() == View.VISIBLE;

            rootView.removeView(view);
            // The field that had focus is about to be replaced, so the keyboard is closed rather
            // than left attached to a removed view.
            Utils.hideSoftKeyboard(getActivity());

            View inflatedView;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                inflatedView = View.inflate(rootView.getContext(),
                        R.layout.fragment_rating_content, null);
            } else {
                inflatedView = View.inflate(rootView.getContext(),
                        R.layout.fragment_rating_content_land, null);
            }
            rootView.addView(inflatedView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
            initContentLayout(inflatedView);

            // Restoring after initContentLayout overrides its defaults; setting the text also
            // fires the new watcher, which recomputes the Send button for the restored values.
            setCompleteLayoutVisible(isCompleteLayoutVisible);
            ratingBar.setRating(rating);
            edMessage.setText(message);
            emailEditText.setText(email);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOG.info("✖ detached: " + this.getClass().getSimpleName());

        listener = null;
    }

    /**
     * Exactly one of the two panels is visible at any time: the form or the completion message.
     */
    private void setCompleteLayoutVisible(boolean visible) {
        if (visible) {
            completeLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.GONE);
        } else {
            completeLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a background thread and uses the application context, so it can finish even if the
     * fragment has been detached in the meantime.
     */
    private void sendFeedback() {
        final Context appContext = VideoCallingApp.getContext();

        ArrayList<Uri> chosenFiles = new ArrayList<>();
        LogsArchive logsArchive = new LogsArchive(appContext);
        // If building the log archive fails, the partial archive is deleted and the feedback is
        // still sent, just without attachments.
        try {
            logsArchive.process(null);
            chosenFiles.add(Uri.fromFile(new File(logsArchive.getPath())));
        } catch (IOException e) {
            LOG.error("Exception while creating logs zip file: " + e.getMessage());
            logsArchive.delete();
        }

        AzureFeedback.Topic topic = AzureFeedback.Topic.CallQuality;
        StringBuilder rating = new StringBuilder();
        // The rating becomes a run of asterisks; for example, 3 gives "***" and a feedback text of
        // "Call Quality Feedback *** hi", while 0 gives the "No rating selected" marker.
        if (sentRating == 0) {
            rating.append("- No rating selected");
        } else {
            for (int i = 0; i < sentRating; i++) {
                rating.append('*');
            }
        }

        String feedbackText =
            FEEDBACK_MESSAGE_BASE + " " + rating + " " + sentMessage;

        String username =
            AzureFeedbackHelper.getUsernameCached(appContext);

        String email = sentEmail;
        // The email is cached before sending and whatever the outcome, so the next popup is
        // prefilled with it and hides the field if it is valid.
        AzureFeedbackHelper.cacheEmail(appContext, email);

        // A cached username wins; the username passed in for the call is used only when nothing
        // has been cached.
        if (TextUtils.isEmpty(username) && !TextUtils.isEmpty(callUsername)) {
            username = callUsername;
        }

        String feedbackPlatform = MediaEngineInfo.getMediaEngineID();
        String feedbackBuild = MediaEngineInfo.getMediaEngineVersion();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Uses the stored "locale" language preference, falling back to "en"; the country sent
        // comes separately from the system locale.
        String defaultLocale = prefs.getString("locale", Locale.ENGLISH.getLanguage());

        Locale currentLocale =
            LocaleOverrideContextWrapper.getSystemLocale(appContext.getResources().getConfiguration());

        final boolean result =  new AzureFeedback()
            .sendFeedback(appContext,
                          feedbackPlatform,
                          feedbackBuild,
                          topic,
                          username,
                          email,
                          feedbackText,
                          roomNumber,
                          defaultLocale,
                          currentLocale.getCountry(),
                          chosenFiles);

        // getActivity is null if the fragment was detached during the send, in which case no
        // result toast is shown; the archive is deleted afterwards in either case.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String str;

                    if (result) {
                        str = appContext.getString(R.string.feedback_result_toast_success_message);
                    } else {
                        str = appContext.getString(R.string.feedback_result_toast_fail_message);
                    }
                    Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
                }
            });
        }

        //Remove temp zip archive
        logsArchive.delete();
    }
}
