/*
 * Shows a still image of the presentation being sent in the current call, taken once from the call
 * controller when the view is built. A tap anywhere on the root view is passed to the inherited
 * onContentViewClicked.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutgoingPresentationFragment extends CallRootFragment
{
    private static final Logger LOG = LoggerFactory.getLogger(OutgoingPresentationFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LOG.debug("onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_outgoing_presentation, container, false);

        ImageView presentationImage = rootView.findViewById(R.id.presentation_image);

        // The image is read only here, so it does not change until the view is rebuilt; a null or
        // recycled bitmap leaves the ImageView with whatever the layout gives it.
        Bitmap bitmap = getPresentationImage();
        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                presentationImage.setImageBitmap(bitmap);
            }
        }

        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onContentViewClicked();
            }
        });

        return rootView;
    }

    private Bitmap getPresentationImage()
    {
        Bitmap bitmap = null;

        // Any exception, including a NullPointerException when there is no call controller, is
        // logged and turned into a null result, so building the view never fails on this lookup.
        try
        {
            bitmap = VideoCallingService.getCallController().getPresentationImage();
        }
        catch (Exception ex)
        {
            LOG.error("Failed to call getPresentationImage(): "+ ex.getMessage());
        }

        return bitmap;
    }
}
