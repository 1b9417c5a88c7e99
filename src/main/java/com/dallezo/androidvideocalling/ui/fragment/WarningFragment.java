/*
 * Shows a warning message with an OK button, an optional feedback button and a bottom link that
 * opens a web page, and reports button presses to the hosting activity. The factory methods put
 * the title, text and flags into arguments, which onCreate copies into fields. onViewCreated
 * records the orientation and calls reInitContentView, which swaps in the portrait or landscape
 * content layout and binds texts and listeners. onConfigurationChanged repeats that swap when the
 * orientation changes. The listener is the host context, set in onAttach and cleared in onDetach.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarningFragment extends BaseFragment {
    private static final Logger LOG = LoggerFactory.getLogger(WarningFragment.class) ;

    private static final String BOTTOM_TEXT_URL_JD_CLOUD = "https://portal.partner.example";
    private static final String BOTTOM_TEXT_URL = "https://www.vendor.example";

    /**
     * The host activity; it is null between onDetach and the next onAttach, hence the null checks
     * in the click handlers.
     */
    private OnWarningListener listener;
    private String title;
    private String text;
    private boolean viewForActivePresentation;
    private boolean showFeedbackBtn;

    /**
     * Orientation of the content layout now shown, compared in onConfigurationChanged to skip
     * needless rebuilds.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Fragment root, kept so the content child can be swapped without re-inflating the whole
     * fragment.
     */
    private ViewGroup rootView;

    /**
     * Leaves showFeedbackBtn unset, so onCreate's default of true shows the feedback button.
     */
    public static WarningFragment newInstance( String text) {
        WarningFragment fragment = new WarningFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    public static WarningFragment newInstance( String text, boolean showFeedbackBtn) {
        WarningFragment fragment = new WarningFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("showFeedbackBtn", showFeedbackBtn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always hides the feedback button; the title is displayed only when viewForActivePresentation
     * is true.
     */
    public static WarningFragment newInstance(String title, String text, boolean viewForActivePresentation) {
        WarningFragment fragment = new WarningFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putBoolean("showFeedbackBtn", false);
        args.putBoolean("viewForActivePresentation", viewForActivePresentation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its Java default: null texts and both flags false,
        // so the feedback button is hidden in that case.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            text = getArguments().getString("text");
            viewForActivePresentation = getArguments().getBoolean("viewForActivePresentation", false);
            // A missing key reads as true here, so the one-argument factory shows the button.
            showFeedbackBtn = getArguments().getBoolean("showFeedbackBtn", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warning, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        currentOrientation = getResources().getConfiguration().orientation;
        rootView = (ViewGroup) view;
        reInitContentView();
    }

    /**
     * Removes the view carrying the content_layout id and inflates fresh content, so every text
     * and listener is bound again from the fields. Any orientation other than portrait, including
     * undefined, picks the landscape layout.
     */
    private void reInitContentView() {
        View displayedContent = rootView.findViewById(R.id.content_layout);
        rootView.removeView(displayedContent);
        View newContent = null;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            newContent = View.inflate(rootView.getContext(), R.layout.fragment_warning_content, null);
        } else {
            newContent = View.inflate(rootView.getContext(), R.layout.fragment_warning_content_land, null);
        }
        // The content was inflated with no parent, so it needs explicit full-size layout params
        // here.
        rootView.addView(newContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvText = (TextView) newContent.findViewById(R.id.tvTextWarning);
        tvText.setText(text);

        Button bOk = (Button) newContent.findViewById(R.id.bOk);
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("☝ dialog warning OK clicked");
                if (null != listener) {
                    listener.onWarningOkClicked(WarningFragment.this);
                }
            }
        });

        Button bFeedBack = (Button) newContent.findViewById(R.id.bFeedBack);
        bFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("☝ dialog warning feedback clicked");
                if (null != listener) {
                    listener.onWarningFeedbackClicked(WarningFragment.this);
                }
            }
        });
        // GONE also frees the button's space in the layout.
        bFeedBack.setVisibility(showFeedbackBtn ? View.VISIBLE : View.GONE);

        // Otherwise the heading keeps the text defined in the layout.
        if (viewForActivePresentation) {
            TextView tvWarning = (TextView) newContent.findViewById(R.id.tvWarning);
            tvWarning.setText(title);
        }

        AppCompatTextView tvBottomText2 = (AppCompatTextView) newContent.findViewById(R.id.tvBottomText2);
        tvBottomText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("☝ dialog warning bottom link clicked");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(BOTTOM_TEXT_URL));
                // The activity starts only when one resolves, which avoids
                // ActivityNotFoundException on a device with no app able to view the link.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(i);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callbacks; any other context fails at attach time instead of
        // later on a click.
        if (context instanceof OnWarningListener) {
            listener = (OnWarningListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnWarningListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild runs only on a real orientation change; other configuration changes keep the
        // current view.
        if (newConfig.orientation != currentOrientation) {
            currentOrientation = newConfig.orientation;
            reInitContentView();
        }
    }

    public interface OnWarningListener {
        void onWarningOkClicked(WarningFragment warningFragment);
        void onWarningFeedbackClicked(WarningFragment warningFragment);
    }
}
