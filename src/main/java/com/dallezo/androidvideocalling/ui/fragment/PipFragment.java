/*
 * Shows the small picture-in-picture video preview and hands its rendering Surface to a
 * PipViewManager created in onCreate. The manager is attached in onResume and detached in onPause,
 * and the video handle is attached and detached within that window. A Surface is built from each
 * new SurfaceTexture and released when it is replaced, when the texture is destroyed, or in
 * onDestroy. movePip and ensurePanelsNotOverlapPip move the preview vertically so that it clears
 * the top and bottom control panels, and tapping the preview asks the manager to switch camera.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;
import com.dallezo.androidvideocalling.ui.manager.PipViewManager;
import com.dallezo.androidvideocalling.ui.view.PnlPiPView;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipFragment extends BaseFragment implements PipViewManager.PipView, TextureView.SurfaceTextureListener
{
    private static final Logger LOG = LoggerFactory.getLogger(PipFragment.class);

    private TextureView textureView;
    /**
     * Set when movePip slides the preview away from a panel, so that collapsing the panels slides
     * it back to pipPositionBeforePanelExpand.
     */
    private boolean shouldMovePipOnPanelCollapse = true;
    private float pipPositionBeforePanelExpand = 0;
    private float pipPositionAfterPanelExpand = 0;

    /**
     * Returned through getCurrentOrientation; set in onCreateView and updated on every
     * configuration change.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private PnlPiPView pnlPipView;
    private PipViewManager pipViewManager;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    public static PipFragment newInstance()
    {
        return new PipFragment();
    }

    public PipFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG.trace("onCreate()");
        pipViewManager = new PipViewManager();
        pipViewManager.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LOG.debug("onCreateView()");

        // The layout is inflated into a new FrameLayout instead of the given container; initViews
        // empties that frame first, so it holds only the preview views.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        initViews(inflater, frameLayout);

        if (getActivity() instanceof CallActivity)
        {
            currentOrientation = ((CallActivity) getActivity()).getCurrentOrientation();
        }
        else
        {
            currentOrientation = getResources().getConfiguration().orientation;
        }
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LOG.trace("onConfigurationChanged()");
        currentOrientation = newConfig.orientation;
        pipViewManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LOG.trace("onPause()");
        // Detaches the video handle first and then the manager, reversing the order used in
        // onResume.
        pipViewManager.detachVideoHandle();
        pipViewManager.detach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LOG.trace("onResume()");

        // The manager must be attached before the video handle is attached below.
        pipViewManager.attach(this);

        // onSurfaceTextureAvailable fires only when a texture first becomes available, so a
        // texture that survived the pause is attached here directly.
        SurfaceTexture st = textureView.getSurfaceTexture();
        if (st != null)
        {
            attachVideoWindowHandle(st);
        }

        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.debug("onDestroy()");
        pipViewManager.destroy();
        // Releases the last Surface that the texture callbacks did not already release.
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
        surfaceTexture = null;
    }

    @Override
    public Surface getPipSurface()
    {
        return surface;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container)
    {
        LOG.trace("initViews()");

        container.removeAllViewsInLayout();

        // With a root given and no attach flag, the layout is attached to the container, so
        // rootView is the container itself and the lookups below search the inflated content.
        View rootView = inflater.inflate(R.layout.fragment_pip_view, container);
        textureView  = rootView.findViewById(R.id.pip_texture_view);
        pnlPipView = rootView.findViewById(R.id.pnl_pip_view);
        pnlPipView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onClickDebounced(View view)
            {
                LOG.info("☝ pip view click");
                pipViewManager.switchCamera();
            }
        });
    }

    public void movePip(boolean moving)
    {
        LOG.trace("movePip(), move=" + moving);
        // Does nothing when the fragment is not added, when the parent or preview has not been
        // laid out yet (height 0), or when the preview is hidden, because the positions below
        // depend on those heights.
        if (!isAdded())
        {
            LOG.trace("Fragment is not added to activity.");
            return;
        }

        if (((View) pnlPipView.getParent()).getHeight() == 0
                || pnlPipView.getHeight() == 0
                || (pnlPipView.getVisibility() != View.VISIBLE))
        {
            return;
        }

        if (moving)
        {
            shouldMovePipOnPanelCollapse = false;

            // Remembers where the preview sat before the panels expanded, so the collapse branch
            // can return it there.
            pipPositionBeforePanelExpand = pnlPipView.getY();

            if (isBottomPanelOverlapPip())
            {
                // Example: parent 1000 px, preview 200 px, bottom panel 100 px, margin 16 px gives
                // a target y of 1000 - 200 - 100 - 16 = 684, just above the bottom panel.
                pipPositionAfterPanelExpand = ((View) pnlPipView.getParent()).getHeight() - pnlPipView.getHeight() -
                        getResources().getDimension(R.dimen.pnl_bottom_height) - pnlPipView.getDefaultMargin();
            }
            else if (isTopPanelOverlapPip())
            {
                pipPositionAfterPanelExpand = getResources().getDimension(R.dimen.pnl_top_height) + pnlPipView.getDefaultMargin();
            }
            else
            {
                pipPositionAfterPanelExpand = pipPositionBeforePanelExpand;
            }

            // The preview is animated, and flagged to return later, only when it actually has to
            // move.
            if (pipPositionBeforePanelExpand != pipPositionAfterPanelExpand)
            {
                shouldMovePipOnPanelCollapse = true;
                pnlPipView.animate()
                        .y(pipPositionAfterPanelExpand)
                        .setInterpolator(new DecelerateInterpolator(1f))
                        .setDuration(300);
                LOG.debug("Moving to dy: " + pipPositionAfterPanelExpand);
            }
        }
        else
        {
            float pipPosition = pnlPipView.getY();

            // If the preview is no longer at the expanded-panel position, for example because
            // something else moved it, it is left where it is instead of being sent back.
            if (pipPosition != pipPositionAfterPanelExpand)
            {
                shouldMovePipOnPanelCollapse = false;
            }

            if (shouldMovePipOnPanelCollapse)
            {
                pnlPipView.animate()
                        .y(pipPositionBeforePanelExpand)
                        .setInterpolator(new DecelerateInterpolator(1f))
                        .setDuration(300);

                LOG.debug("Moving to dy: " + pipPositionBeforePanelExpand);
            }
        }
    }

    @Override
    public void updatePIPDimensions(boolean isLandscape)
    {
        LOG.trace("updatePIPDimensions(): isLandscape = " + isLandscape);

        // The dimension is truncated to whole pixels, and the 16/9 scaling uses integer division:
        // a base of 180 gives 320 x 180 in landscape and 180 x 320 in portrait, while a base of
        // 100 gives 177.
        int pipBaseOrientation = (int) getResources().getDimension(R.dimen.view_pip_height);

        // The longer side is 16/9 of the base size:
        // the width in landscape, the height in portrait.
        int width = isLandscape ? (pipBaseOrientation * 16 / 9) : pipBaseOrientation;
        int height = isLandscape ? pipBaseOrientation : pipBaseOrientation * 16 / 9;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        textureView.setLayoutParams(params);
    }

    @Override
    public int getCurrentOrientation()
    {
        return currentOrientation;
    }

    /**
     * Snaps the preview to the edge of a panel with no animation; the bottom panel is checked
     * before the top one, and nothing happens when shouldEnsure is false or neither panel
     * overlaps.
     */
    public void ensurePanelsNotOverlapPip(boolean shouldEnsure)
    {
        LOG.trace("ensurePanelsNotOverlapPip(): isPanelControlsExpanded =" + shouldEnsure);

        if (shouldEnsure && isBottomPanelOverlapPip())
        {
            float pipY = ((View) pnlPipView.getParent()).getHeight() - pnlPipView.getHeight() -
                    getResources().getDimension(R.dimen.pnl_bottom_height) - pnlPipView.getDefaultMargin();
            pnlPipView.setY(pipY);
        }
        else if (shouldEnsure && isTopPanelOverlapPip())
        {
            float pipY = getResources().getDimension(R.dimen.pnl_top_height) + pnlPipView.getDefaultMargin();
            pnlPipView.setY(pipY);
        }
    }

    private boolean isBottomPanelOverlapPip()
    {
        // The gap below the preview overlaps when it is no larger than the bottom panel plus the
        // margin: with parent 1000, preview 200, panel 100 and margin 16, any y of 684 or more
        // counts.
        return  ((View) pnlPipView.getParent()).getHeight()
                - (pnlPipView.getY() + pnlPipView.getHeight())
                <= getResources().getDimension(R.dimen.pnl_bottom_height)
                + pnlPipView.getDefaultMargin();
    }

    private boolean isTopPanelOverlapPip()
    {
        // Overlaps when the preview's top is within the top panel height plus the margin: with a
        // panel of 80 and a margin of 16, any y up to 96 counts.
        return pnlPipView.getY() <= getResources().getDimension(R.dimen.pnl_top_height) + pnlPipView.getDefaultMargin();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        LOG.debug("onSurfaceTextureAvailable");
        attachVideoWindowHandle(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        LOG.debug("onSurfaceTextureSizeChanged");
        attachVideoWindowHandle(surface);
    }

    private void attachVideoWindowHandle(SurfaceTexture surfaceTexture)
    {
        Surface previousSurface = this.surface;

        // A new Surface is built only for a different texture, so a size change on the same
        // texture keeps the existing Surface.
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture))
        {
            this.surfaceTexture = surfaceTexture;
            this.surface = new Surface(surfaceTexture);
        }

        boolean isResumed = isResumed();
        // While not resumed the manager is detached, so the replaced Surface is only released and
        // attaching waits for onResume.
        if (!isResumed)
        {
            if (previousSurface != null && previousSurface != this.surface)
            {
                previousSurface.release();
            }
            return;
        }

        // Any earlier handle is detached before the new one is attached, and the old Surface is
        // released only if it was replaced; releasing the Surface still in use would break the
        // current preview.
        if (previousSurface != null)
        {
            pipViewManager.detachVideoHandle();
            if (previousSurface != this.surface)
            {
                previousSurface.release();
            }
        }

        // Use surface to setup the video window handler
        pipViewManager.attachVideoHandle();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // Returning true lets the TextureView release the texture; the handle is detached and
        // the Surface made from it is released here.
        if (surface != null)
        {
            // When not resumed, onPause has already detached the handle, so only the Surface is
            // released.
            if (isResumed())
            {
                pipViewManager.detachVideoHandle();
            }
            surface.release();
            surface = null;
        }
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {

    }
}
