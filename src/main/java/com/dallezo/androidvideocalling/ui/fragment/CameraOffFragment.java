/*
 * Inflates the fragment_camera_off layout as one of the call-root fragments and routes taps on its
 * root view to the inherited onContentViewClicked.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraOffFragment extends CallRootFragment {

    private static final Logger LOG = LoggerFactory.getLogger(CameraOffFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_camera_off, container, false);

        // Taps arrive through DebouncedClickListener's onClickDebounced hook rather than onClick,
        // so any filtering of repeated taps is up to that class.
        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View view) {
                onContentViewClicked();
            }
        });

        return rootView;
    }
}
