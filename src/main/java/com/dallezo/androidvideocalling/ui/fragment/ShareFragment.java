/*
 * Shows a placeholder for screen sharing during a call, with the icon and message chosen by a
 * boolean argument that says whether an outgoing presentation is active. A tap anywhere on the
 * layout is passed to onContentViewClicked from CallRootFragment.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareFragment extends CallRootFragment {
    private static final Logger LOG = LoggerFactory.getLogger(ShareFragment.class);

    private static final String IS_OUTGOING_PRESENTATION_KEY = "isOutgoingPresentationActive";

    /**
     * The flag is carried in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static ShareFragment newInstance(boolean isOutgoingPresentationActive) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_OUTGOING_PRESENTATION_KEY, isOutgoingPresentationActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View layout = inflater.inflate(R.layout.fragment_share, container, false);
        TextView message = layout.findViewById(R.id.message);
        ImageView messageIcon = layout.findViewById(R.id.icon);
        // Missing arguments or a missing key both count as inactive, which gives the inactive icon
        // and message.
        boolean isOutgoingPresentationActive = getArguments() != null && getArguments().getBoolean(IS_OUTGOING_PRESENTATION_KEY, false);
        messageIcon.setImageResource(isOutgoingPresentationActive ? R.drawable.ic_sharing_mobile_active : R.drawable.ic_sharing_mobile_inactive);
        message.setText(isOutgoingPresentationActive ? R.string.sharing_screen_presentation_active_label : R.string.sharing_screen_presentation_inactive_message);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentViewClicked();
            }
        });
        return layout;
    }
}
