/*
 * Settings screens replace the close icon set in onViewCreated with a back arrow on each resume.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import com.dallezo.androidvideocalling.R;

public class BaseSettingsFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
    }
}
