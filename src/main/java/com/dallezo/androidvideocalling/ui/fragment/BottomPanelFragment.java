/*
 * Bottom call panel holding video, microphone, share, more and end-call controls plus a keypad.
 * onCreateView inflates the layout and gives each control's container a debounced listener that
 * forwards to the BottomPanelViewCallbacks set by the host; with no callbacks set, taps are
 * ignored. The host drives the panel through the set*State methods, keypad show and hide, and the
 * collapse offset. These all touch views found in initViews, so onCreateView must have run first.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.view.KeyboardView;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BottomPanelFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger(BottomPanelFragment.class);

    /**
     * The buttons only draw icons; taps are handled by the ll* containers below.
     */
    protected Button bVideoOnOff;
    protected Button bMute;
    protected Button bEndCall;
    protected Button bMore;
    protected Button bShare;

    protected View llVideoOnOff;
    protected View llMute;
    protected View llEndCall;
    protected View llMore;
    protected View llShare;

    protected TextView tvMute;
    protected TextView tvVideoOnOff;
    protected TextView tvEndCall;
    protected TextView tvMore;
    protected TextView tvShare;

    /**
     * pnlBottom is the view moved by restoreCollapsiblePanelsPosition and handed to the host by
     * getBottomPanelView.
     */
    protected View pnlButtons;
    protected View pnlBottom;
    protected KeyboardView pnlKeyboard;

    /**
     * May be null or replaced at any time; each listener reads it at tap time, so setting it after
     * view creation still works.
     */
    private BottomPanelViewCallbacks callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_bottom_panel, container, false);
        initViews(view);
        return view;
    }

    /**
     * Each id looked up here must exist in fragment_bottom_panel, because the containers and the
     * keyboard are used immediately.
     */
    private void initViews(View view) {
        LOG.trace("initViews()");

        //get references
        {
            bVideoOnOff = (Button) view.findViewById(R.id.btn_stop_video);
            bMute = (Button) view.findViewById(R.id.btn_audio_on);
            bShare = (Button) view.findViewById(R.id.btn_share);
            bMore = (Button) view.findViewById(R.id.btn_more);
            bEndCall = (Button) view.findViewById(R.id.btn_end_call);

            llVideoOnOff = view.findViewById(R.id.ll_stop_video);
            // A DebouncedClickListener subclass; the host sees only onClickDebounced calls.
            llVideoOnOff.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(final View v) {
                    if (callbacks != null) {
                        callbacks.onVideoClicked();
                    }
                }
            });

            llMute = view.findViewById(R.id.ll_audio);
            llMute.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(final View v) {
                    if (callbacks != null) {
                        callbacks.onMicrophoneClicked();
                    }
                }
            });

            llShare = view.findViewById(R.id.ll_call_share);
            llShare.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(final View v) {
                    if (callbacks != null) {
                        // Passes the tapped container as the anchor view the host asks for.
                        callbacks.onShareClicked(v);
                    }
                }
            });

            llMore = view.findViewById(R.id.ll_call_more);
            llMore.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(final View v) {
                    if (callbacks != null) {
                        callbacks.onMoreClicked();
                    }
                }
            });

            llEndCall = view.findViewById(R.id.ll_end_call);
            llEndCall.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClickDebounced(final View v) {
                    if (callbacks != null) {
                        callbacks.onHangupClicked();
                    }
                }
            });

            tvVideoOnOff = (TextView) view.findViewById(R.id.tvVideoOnOff);
            tvMute = (TextView) view.findViewById(R.id.tvAudioOn);
            tvShare = (TextView) view.findViewById(R.id.tvShare);
            tvMore = (TextView) view.findViewById(R.id.tvMore);
            tvEndCall = (TextView) view.findViewById(R.id.tvEndCall);

            pnlButtons = view.findViewById(R.id.body_btns);
            pnlBottom = view.findViewById(R.id.relativeLayout);

            pnlKeyboard = view.findViewById(R.id.keyboard);
            // Keypad events go through the same callbacks object, which is why
            // BottomPanelViewCallbacks extends the keyboard listener.
            pnlKeyboard.setOnKeyboardClickListener(new KeyboardView.OnKeyboardClickListener() {
                @Override
                public void onKeyboardButton(int keyIndex) {
                    if (callbacks != null) {
                        callbacks.onKeyboardButton(keyIndex);
                    }
                }

                @Override
                public void onKeyboardClose() {
                    if (callbacks != null) {
                        callbacks.onKeyboardClose();
                    }
                }
            });
        }
    }

    public void setCallbacks(BottomPanelViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void showKeypad() {
        LOG.trace("showKeypad()");
        pnlKeyboard.setVisibility(View.VISIBLE);
    }

    public void hideKeypad() {
        LOG.trace("hideKeypad()");
        pnlKeyboard.setVisibility(View.GONE);
    }

    public boolean isKeypadVisible() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return pnlKeyboard.getVisibility() == View.VISIBLE;
    }

    public View getBottomPanelView() {
        return pnlBottom;
    }

    public void restoreCollapsiblePanelsPosition(boolean expanded) {
        LOG.trace("restoreCollapsiblePanelsPosition(), isExpanded=" + expanded);
        // Expanded puts the panel at its layout position; collapsed slides it down by
        // pnl_bottom_height, which getDimension returns in pixels (56dp at density 2 gives 112.0).
        float newY = expanded ? 0.0f : getResources().getDimension(R.dimen.pnl_bottom_height);
        pnlBottom.setTranslationY(newY);
    }

    public void showErrorMessage(int messageRes) {
        // The fragment must be attached, because getResources throws when it has no context.
        String message = getResources().getString(messageRes);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void setVideoButtonState(ToggleButtonState state) {
        // DISABLED only disables the container; no switch case matches it, so the icon and label
        // keep the last ON or OFF look.
        boolean enabled = (state != ToggleButtonState.DISABLED);
        llVideoOnOff.setEnabled(enabled);
        switch (state) {
            case ON: {
                bVideoOnOff.setBackgroundResource(R.drawable.btn_video_on);
                tvVideoOnOff.setText(R.string.call_video_on_button);
                break;
            }
            case OFF: {
                bVideoOnOff.setBackgroundResource(R.drawable.btn_video_off);
                tvVideoOnOff.setText(R.string.call_video_off_button);
                break;
            }
        }
    }

    public void setMicButtonState(ToggleButtonState state) {
        boolean enabled = (state != ToggleButtonState.DISABLED);
        llMute.setEnabled(enabled);
        switch (state) {
            case ON: {
                bMute.setBackgroundResource(R.drawable.btn_mic_on);
                // The label names what a tap does: mic ON reads "mute", OFF reads "unmute", just
                // as share ON offers stop sharing.
                tvMute.setText(R.string.mute);
                break;
            }
            case OFF: {
                bMute.setBackgroundResource(R.drawable.btn_mic_mute);
                tvMute.setText(R.string.unmute);
                break;
            }
        }
    }

    public void setShareButtonState(ToggleButtonState state) {
        boolean enabled = (state != ToggleButtonState.DISABLED);
        llShare.setEnabled(enabled);
        switch (state) {
            case ON: {
                bShare.setBackgroundResource(R.drawable.btn_outg_presentation_stop);
                tvShare.setText(R.string.call_stop_sharing_label);
                break;
            }
            case OFF: {
                bShare.setBackgroundResource(R.drawable.btn_outg_presentation);
                tvShare.setText(R.string.share_button);
                break;
            }
        }
    }

    /**
     * More has no toggle look, only separate enabled and disabled icons.
     */
    public void setMoreButtonEnabled(boolean enabled) {
        llMore.setEnabled(enabled);
        if (enabled) {
            bMore.setBackgroundResource(R.drawable.call_more);
        } else {
            bMore.setBackgroundResource(R.drawable.call_more_disabled);
        }
    }

    /**
     * Three-way state shared by the video, mic and share setters.
     */
    public enum ToggleButtonState {
        ON,
        OFF,
        DISABLED
    }

    /**
     * Host-implemented receiver for every tap on the panel; keypad key and close events come from
     * KeyboardView.OnKeyboardClickListener.
     */
    public interface BottomPanelViewCallbacks extends KeyboardView.OnKeyboardClickListener {
        void onVideoClicked();

        void onMicrophoneClicked();

        void onShareClicked(View anchorView);

        void onHangupClicked();

        void onMoreClicked();
    }
}
