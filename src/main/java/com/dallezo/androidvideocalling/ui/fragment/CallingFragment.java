/*
 * Inflates the fragment_calling layout as one of the call-root fragments and passes each tap on
 * its root view to the inherited onContentViewClicked, so the base class decides what a tap on the
 * call content does.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallingFragment extends CallRootFragment {

    private static final Logger LOG = LoggerFactory.getLogger(CallingFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_calling, container, false);

        // A plain click listener, so every tap reaches onContentViewClicked with no filtering of
        // rapid repeats.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentViewClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LOG.debug("onDestroyView()");
        super.onDestroyView();
    }
}
