/*
 * Settings-style screen that inflates the about layout, writes a fixed version string into its
 * text view, and titles the toolbar with the about text.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutFragment extends BaseSettingsFragment {
    private static final Logger LOG = LoggerFactory.getLogger(AboutFragment.class);
    private TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        tvVersion = view.findViewById(R.id.tvVestion);
        tvVersion.setText("6.2.0.27");
        return view;
    }

    /**
     * BaseFragment.onViewCreated reads this to set the action bar title.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.about_text);
    }

    @Override
    public void onResume() {
        // Runs after BaseSettingsFragment.onResume and leaves the back arrow on the toolbar that
        // BaseFragment.onViewCreated found in this layout.
        super.onResume();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
    }
}
