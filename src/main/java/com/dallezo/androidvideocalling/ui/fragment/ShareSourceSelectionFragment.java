/*
 * Shows three choices for a share action: share an image, share the screen, or cancel, and passes
 * each one to the host through Callback. The host comes from the context in onAttach, only if it
 * implements Callback, and is dropped in onDetach. Taps made while detached, or under a host that
 * does not implement Callback, do nothing.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareSourceSelectionFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(ShareSourceSelectionFragment.class);
    private Callback listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof Callback) {
            listener = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_source_list, container, false);
    }

    /**
     * Each of the three text views maps to a single callback method, and the null check covers a
     * host without Callback.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.textview_share_image).setOnClickListener(v -> {
            LOG.info("☝ share image clicked");
            if (listener != null) {
                listener.onShareImage();
            }
        });
        view.findViewById(R.id.textview_share_screen).setOnClickListener(v -> {
            LOG.info("☝ share screen clicked");
            if (listener != null) {
                listener.onShareScreen();
            }
        });
        view.findViewById(R.id.textview_cancel).setOnClickListener(v -> {
            LOG.info("☝ share cancel clicked");
            if (listener != null) {
                listener.onShareCancel();
            }
        });
    }

    /**
     * Implemented by the hosting context; each tap on one of the three choices calls exactly one
     * of these methods.
     */
    public interface Callback {
        void onShareScreen();

        void onShareImage();

        void onShareCancel();
    }
}
