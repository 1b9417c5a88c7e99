/*
 * Base for call-screen content fragments that lets a tap on the content reach the host activity.
 * onAttach keeps the host as CallRootFragmentCallbacks when it implements that interface, and
 * onDetach drops it.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CallRootFragment extends BaseFragment {
    private static final Logger LOG = LoggerFactory.getLogger(CallRootFragment.class);

    private CallRootFragmentCallbacks callbacks;

    public interface CallRootFragmentCallbacks {
        void onRootViewClicked();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        LOG.debug("onAttach");
        super.onAttach(context);
        // Hosts that do not implement the interface are accepted; taps then do nothing.
        if (context instanceof CallRootFragmentCallbacks) {
            callbacks = (CallRootFragmentCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        LOG.debug("onDetach");
        super.onDetach();
        // Cleared so a detached fragment neither holds nor calls the activity.
        callbacks = null;
    }

    protected void onContentViewClicked() {
        if (callbacks != null) {
            callbacks.onRootViewClicked();
        }
    }

}
