/*
 * Inflates the on-hold layout and forwards taps anywhere on its root view to the host through
 * CallRootFragment.onContentViewClicked; it keeps no other state.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallOnHoldFragment extends CallRootFragment {
    private static final Logger LOG = LoggerFactory.getLogger(CallOnHoldFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_call_on_hold, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentViewClicked();
            }
        });
        return view;
    }
}
