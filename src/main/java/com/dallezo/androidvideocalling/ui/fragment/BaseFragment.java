/*
 * Base for the app's fragments. Once the view exists, it installs a view with id toolbar as the
 * activity's support action bar, with a close icon and the subclass's title. It also logs attach
 * and detach.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);

    protected Toolbar toolbar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepare Material Toolbar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Layouts without a toolbar view skip all action bar setup and leave toolbar null.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.close_up);
            activity.setSupportActionBar(toolbar);
            // Get the ActionBar here to configure the way it behaves.
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                // A null title leaves the action bar's current title in place.
                if (getActionBarTitle() != null) {
                    actionBar.setTitle(getActionBarTitle());
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LOG.info("✔ attached: " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOG.info("✖ detached: " + getClass().getSimpleName());
    }

    /**
     * Subclasses override this to supply a title; the default null sets none.
     */
    public String getActionBarTitle() {
        return null;
    }
}
