/*
 * Shows the remote side's shared presentation in a zoomable texture view and hands that view's
 * Surface to the call controller as the presentation window. On resume it registers for conference
 * events. If an incoming presentation is active, it attaches the existing SurfaceTexture and sets
 * itself as the texture listener so later texture callbacks can supply one. On pause it
 * unregisters and detaches the window synchronously. onResume and the texture callbacks all go
 * through attachVideoWindowHandle, which caches one Surface per SurfaceTexture in the
 * surfaceTexture and surface fields. A presenter change resets the zoom on the UI thread.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.view.ZoomableTextureView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingPresentationFragment extends CallRootFragment implements TextureView.SurfaceTextureListener {
    private static final Logger LOG = LoggerFactory.getLogger(IncomingPresentationFragment.class);

    private ZoomableTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private ConferenceHelper conferenceHelper;

    /**
     * The zoom reset is posted through runOnUiThread because view changes must run on the UI
     * thread; it is skipped when getActivity() returns null.
     */
    ConferenceHelper.ConferenceEventsListener conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter() {

        @Override
        public void onPresenterChanged() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textureView.resetScale();
                    }
                });
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_incoming_presentation,
                container, false);

        textureView = (ZoomableTextureView) view.findViewById(R.id.incoming_presentation_texture_view);

        // Clicks on the zoomable view are forwarded to onContentViewClicked.
        textureView.setOnViewClickListener(new ZoomableTextureView.OnViewClickListener(){
            @Override
            public void onClick() {
                onContentViewClicked();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        LOG.debug("onResume()");
        super.onResume();
        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            // The helper is kept so onPause can unregister the same listener that is registered
            // here.
            conferenceHelper = callController.getConferenceHelper();

            if (conferenceHelper != null) {
                conferenceHelper.registerListener(conferenceEventsListener);
            }

            try {
                if (callController.getCallProperties().isIncomingPresentationActive()) {
                    // The texture may already exist, for example when returning from pause; if
                    // not, onSurfaceTextureAvailable attaches it once this listener is set.
                    if (textureView.getSurfaceTexture() != null) {
                        attachVideoWindowHandle(textureView.getSurfaceTexture());
                    }
                    // The listener is set only in this branch, when the call properties report an
                    // active incoming presentation.
                    textureView.setSurfaceTextureListener(this);
                }
            } catch (IllegalControllerStateException e) {
                LOG.debug("onResume - Failed to getCallProperties");
            }
        }
    }

    @Override
    public void onPause() {
        LOG.debug("onPause()");
        super.onPause();
        if (conferenceHelper != null) {
            conferenceHelper.unregisterListener(conferenceEventsListener);
            // Cleared so the next onResume fetches the helper from the current controller again.
            conferenceHelper = null;
        }

        try {
            CallController callController = VideoCallingService.getCallController();
            if (callController != null) {
                // Passing null detaches the presentation window; the cached Surface stays in
                // this.surface for reuse or for release when the texture is destroyed.
                callController.setPresentationWindowHandleSync(null);
            }
        } catch (IllegalControllerStateException | IllegalHelperStateException e) {
            LOG.error("failed to detach presentation surface: " + e);
        }
    }

    @Override
    public void onDestroyView() {
        LOG.debug("onDestroyView()");
        super.onDestroyView();
    }

    /**
     * TextureView.SurfaceTextureListener methods
     */

    @Override
    public void onSurfaceTextureAvailable(
            SurfaceTexture surface,
            int width,
            int height) {
        LOG.debug("onSurfaceTextureAvailable");
        attachVideoWindowHandle(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases the Surface built over this texture and forgets both fields, so the next attach
        // builds a new Surface; returning true lets TextureView release the SurfaceTexture itself.
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(
            SurfaceTexture surface,
            int width,
            int height) {
        LOG.debug("onSurfaceTextureSizeChanged");

        // A size change resets the current zoom before the handle is attached again.
        if (textureView != null) {
            textureView.resetScale();
        }

        attachVideoWindowHandle(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * A new Surface is built only when the texture differs from the cached one, so repeated calls
     * with the same texture reuse it. While resumed and a controller exists, any previous window
     * is detached synchronously before the current Surface is attached. The old Surface is
     * released only if it was replaced; for example, a size change on the same texture leaves
     * oldSurface equal to surface, so it is detached and reattached but not released.
     */
    private void attachVideoWindowHandle(SurfaceTexture surfaceTexture) {
        Surface oldSurface = this.surface;
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture = surfaceTexture;
            this.surface = new Surface(surfaceTexture);
        }

        // While not resumed only the cache is updated; onResume attaches it later.
        if (isResumed()) {
            CallController callController = VideoCallingService.getCallController();
            if (callController != null) {
                if (oldSurface != null) {
                    try {
                        callController.setPresentationWindowHandleSync(null);
                    } catch (IllegalControllerStateException | IllegalHelperStateException e) {
                        LOG.error("failed to detach presentation surface: " + e);
                    }
                }
                callController.setPresentationWindowHandle(surface);
            }
        }
        if (oldSurface != null && oldSurface != this.surface) {
            oldSurface.release();
        }
    }

}
