/*
 * Hosts a swipeable pager of incoming-stream pages chosen by a video type passed in the fragment
 * arguments. onCreateView reads the type, builds a SurfacesPagerAdapter on the child fragment
 * manager and ties the dot tabs to the pager. applyType later changes the type on that same
 * adapter. The adapter's getCount and getItem both read its type field, so a type change followed
 * by notifyDataSetChanged rebuilds the page set. With both pages present the dots are shown and a
 * delayed post scrolls the pager forward after one second.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallezo.androidvideocalling.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoContainerFragment extends BaseFragment {
    private static final Logger LOG = LoggerFactory.getLogger(VideoContainerFragment.class) ;

    /**
     * Bundle key under which newInstance stores the type and onCreateView reads it back.
     */
    private static final String VIDEO_TYPE_KEY = "videoType";
    /**
     * Delay in milliseconds between showing both pages and the automatic smooth scroll.
     */
    private static final int AUTOMATIC_SCROLL_TO_PRESENTATION_DELAY_MS = 1000;

    private ViewPager surfacesPager;
    private TabLayout tabLayout;
    private SurfacesPagerAdapter surfacesPagerAdapter;

    /**
     * The type travels in the argument Bundle because arguments survive fragment re-creation by
     * the framework; a field set here would be lost.
     */
    public static VideoContainerFragment newInstance(@VideoType int type) {
        VideoContainerFragment fragment = new VideoContainerFragment();
        Bundle args = new Bundle();
        args.putInt(VIDEO_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoContainerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_video_container, container, false);
        surfacesPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_dots);

        // Falls back to VIDEO_ONLY when there are no arguments or the key is missing, which gives
        // a single video page.
        int type = VideoType.VIDEO_ONLY;
        if (getArguments() != null) {
            type = getArguments().getInt(VIDEO_TYPE_KEY, VideoType.VIDEO_ONLY);
        }

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        surfacesPagerAdapter =
                new SurfacesPagerAdapter(getChildFragmentManager(), type);
        surfacesPager.setAdapter(surfacesPagerAdapter);

        // One dot per adapter page, kept in step with the adapter's count.
        tabLayout.setupWithViewPager(surfacesPager);
        if (type == VideoType.VIDEO_AND_PRESENTATION) {
            tabLayout.setVisibility(View.VISIBLE);
            // switch to the presentation page after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    surfacesPager.setCurrentItem(2, true);
                }
            }, AUTOMATIC_SCROLL_TO_PRESENTATION_DELAY_MS);
        } else {
            // INVISIBLE rather than GONE keeps the dot strip's space in the layout.
            tabLayout.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Must run after onCreateView, since it uses the adapter and tab layout created there. The
     * adapter rebuilds only when the type differs, but tab visibility and the delayed scroll run
     * on every call.
     */
    public void applyType(@VideoType int type) {
        surfacesPagerAdapter.applyType(type);
        if (type == VideoType.VIDEO_AND_PRESENTATION) {
            tabLayout.setVisibility(View.VISIBLE);
            // switch to the presentation page after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    surfacesPager.setCurrentItem(2, true);
                }
            }, AUTOMATIC_SCROLL_TO_PRESENTATION_DELAY_MS);
        } else {
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VideoType.VIDEO_ONLY, VideoType.PRESENTATION_ONLY, VideoType.VIDEO_AND_PRESENTATION})
    public @interface VideoType {
        int VIDEO_ONLY = 0;
        int PRESENTATION_ONLY = 1;
        int VIDEO_AND_PRESENTATION = 2;
    }

    /**
     * Pages per type: VIDEO_AND_PRESENTATION gives video at 0 and presentation at 1,
     * PRESENTATION_ONLY gives presentation at 0, and VIDEO_ONLY gives video at 0.
     */
    public class SurfacesPagerAdapter extends FragmentStatePagerAdapter {
        @VideoType
        private int type;

        public SurfacesPagerAdapter(FragmentManager fm, @VideoType int type) {
            super(fm);
            this.type = type;
        }

        /**
         * Equal types are skipped so the page fragments are not re-created needlessly; a change
         * calls notifyDataSetChanged, which makes the pager re-read getCount.
         */
        public void applyType(int type) {
            if (this.type != type) {
                this.type = type;
                notifyDataSetChanged();
            }
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
         * position 0 can switch between the video and presentation fragment after a type change.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (type == VideoType.PRESENTATION_ONLY) {
                    return new IncomingPresentationFragment();
                } else {
                    return new IncomingVideoFragment();
                }
            } else if (position == 1) {
                return new IncomingPresentationFragment();
            } else {
                return null;
            }
        }

        /**
         * Any value outside the three types yields zero pages.
         */
        @Override
        public int getCount() {
            switch (type) {
                case VideoType.VIDEO_ONLY:
                case VideoType.PRESENTATION_ONLY:
                    return 1;
                case VideoType.VIDEO_AND_PRESENTATION:
                    return 2;
                default:
                    return 0;
            }
        }
    }
}
