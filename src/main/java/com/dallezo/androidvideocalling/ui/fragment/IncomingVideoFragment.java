/*
 * Renders the remote participant's video in a TextureView, hands its Surface to the call
 * controller, and turns taps on the view into single or double clicks. When the call has incoming
 * video, onResume attaches the existing SurfaceTexture and sets this fragment as the texture
 * listener. The texture callbacks then go through attachVideoWindowHandle, which shares the cached
 * surfaceTexture and surface fields with them. onPause and texture destruction detach the cached
 * Surface from the controller. A tap waits 300 ms before it counts as a single click, so a second
 * tap inside that window can make a double click instead.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingVideoFragment extends CallRootFragment
    implements TextureView.SurfaceTextureListener
{
    private static final Logger LOG = LoggerFactory.getLogger( IncomingVideoFragment.class );

    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Window in milliseconds inside which a second tap counts as a double click; it is also the
     * delay before a single tap is delivered.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA_MS = 300;

    @Override
    public View onCreateView( LayoutInflater i_Inflater,
                              ViewGroup      i_Container,
                              Bundle         i_SavedInstanceState )
    {
        LOG.debug( "onCreateView()" );
        View view = i_Inflater.inflate( R.layout.fragment_incoming_video,
                                        i_Container, false );

        textureView = (TextureView) view.findViewById(R.id.incoming_video_texture_view);

        // Movement threshold in pixels: a press and release closer together than this count as a
        // tap rather than a drag.
        final int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        textureView.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener gesture state: where the last press began and when the last unmatched
            // tap happened; a lastClickTimestamp of 0 means there is no pending tap.
            private float initialTouchX;
            private float initialTouchY;
            private long lastClickTimestamp;
            // Holds the pending single-click runnable so that a second tap can cancel it.
            private Handler clickHandler = new Handler();
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Raw screen coordinates of the press and the release are compared; both
                        // axes must stay within touchSlop for the release to count as a tap.
                        if (Math.abs(initialTouchX - event.getRawX()) <= touchSlop &&
                                Math.abs(initialTouchY - event.getRawY()) <= touchSlop) {
                            long currentTimestamp = System.currentTimeMillis();
                            // Example: taps at 1000 ms and 1200 ms differ by 200, which is under
                            // 300, so the second tap is a double click; with taps at 1000 and
                            // 1400, the first single click fires at 1300 and the second tap opens
                            // a new window.
                            if(currentTimestamp - lastClickTimestamp < DOUBLE_CLICK_TIME_DELTA_MS) {
                                // Double Click
                                if (VideoCallingService.getCallController() != null)
                                VideoCallingService.getCallController().onLayoutDoubleClick((int) event.getRawX(),
                                        (int) event.getRawY(),
                                        textureView.getWidth(),
                                        textureView.getHeight());
                                // Resetting to 0 makes a third quick tap start a new pair instead
                                // of forming another double click; removing the callbacks drops
                                // the single click still pending from the first tap.
                                lastClickTimestamp = 0;
                                clickHandler.removeCallbacksAndMessages(null);
                            } else {
                                // The single click fires only if no second tap removes it within
                                // the window.
                                clickHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onContentViewClicked();
                                    }
                                }, DOUBLE_CLICK_TIME_DELTA_MS);
                                lastClickTimestamp = currentTimestamp;
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what makes this view receive the later
                // ACTION_UP.
                return true;
            }
        });

        // Clicks on the root view itself go to onContentViewClicked directly, with no double-click
        // delay.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentViewClicked();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        LOG.debug( "onResume()" );
        super.onResume();
        try {
            CallController callController = VideoCallingService.getCallController();
            // Surface setup happens only when the call properties report incoming video;
            // getCallProperties may throw, and that case is caught below.
            if (callController != null && callController.getCallProperties().hasIncomingVideo()) {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    // surfaceTexture may be null, if it hasn't been created yet
                    // we will attach when onSurfaceTextureAvailable is triggered
                    attachVideoWindowHandle(surfaceTexture);
                }
                // In any case set the listener on the texture to waiting for the creation of the surface
                textureView.setSurfaceTextureListener(this);
            }
        } catch (IllegalControllerStateException e) {
            LOG.debug("onResume - Failed to getCallProperties");
        }
    }

    @Override
    public void onPause()
    {
        LOG.debug( "onPause()" );
        super.onPause();
        // Passes the cached surface, which is null if no surface is currently attached.
        if (VideoCallingService.getCallController() != null)
            VideoCallingService.getCallController().detachVideoWindowHandle( surface );
    }

    @Override
    public void onDestroyView()
    {
        LOG.debug( "onDestroyView()" );
        super.onDestroyView();
    }

    /**
     * TextureView.SurfaceTextureListener methods
     */

    @Override
    public void onSurfaceTextureAvailable(
        SurfaceTexture surface,
        int            width,
        int            height )
    {
        LOG.debug( "onSurfaceTextureAvailable" );
        attachVideoWindowHandle(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed( SurfaceTexture surface )
    {
        // The Surface is detached from the controller only while resumed, because onPause has
        // already detached it otherwise. It is then released and both caches are cleared, so the
        // next texture gets a new Surface; returning true lets TextureView release the
        // SurfaceTexture.
        if (this.surface != null) {
            CallController callController = VideoCallingService.getCallController();
            if (isResumed() && callController != null) {
                callController.detachVideoWindowHandle(this.surface);
            }
            this.surface.release();
            this.surface = null;
        }
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(
        SurfaceTexture surface,
        int            width,
        int            height )
    {
        LOG.debug("onSurfaceTextureSizeChanged");
        attachVideoWindowHandle(surface);
    }

    @Override
    public void onSurfaceTextureUpdated( SurfaceTexture surface )
    {
    }

    /**
     * A new Surface is built only for a texture that differs from the cached one. While resumed,
     * the previous Surface is detached and the current one attached. The old Surface is released
     * only when replaced; for example, a size change on the same texture leaves oldSurface equal
     * to surface, so it is detached and reattached but kept.
     */
    private void attachVideoWindowHandle(SurfaceTexture surfaceTexture) {
        Surface oldSurface = this.surface;
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture = surfaceTexture;
            this.surface = new Surface(surfaceTexture);
        }

        if (isResumed()) {
            CallController callController = VideoCallingService.getCallController();
            if (callController != null) {
                if (oldSurface != null) {
                    callController.detachVideoWindowHandle(oldSurface);
                }
                callController.attachVideoWindowHandle(surface);
            }
        }
        if (oldSurface != null && oldSurface != surface) {
            oldSurface.release();
        }
    }
}
