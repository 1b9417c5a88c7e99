/*
 * Settings screen with four on/off switches: time counter, tagging users, highlight active speaker
 * and allowing the host to unmute. onCreate loads each value from MeetingPrefs into a boolean
 * field. onViewCreated paints each switch from its field and attaches a click handler that flips
 * the field, repaints the switch and writes the new value back to MeetingPrefs at once. The fields
 * must be loaded before the views are painted, and this holds because onCreate runs before
 * onViewCreated.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingSettingsFragment extends BaseSettingsFragment {

    private static final Logger LOG = LoggerFactory.getLogger(MeetingSettingsFragment.class);

    /**
     * Each switch has an "on" and an "off" label, and the label for the current value is drawn in
     * white.
     */
    private AppCompatTextView tvTCOn, tvTCOff;
    private AppCompatTextView tvTUOn, tvTUOff;
    private AppCompatTextView tvHLOn, tvHLOff;
    private AppCompatTextView tvAllowHostUnmuteOn, tvAllowHostUnmuteOff;

    /**
     * These defaults only matter until onCreate replaces them with the stored values.
     */
    private boolean isTimeCounterOn = true;
    private boolean isTaggingUsersOn = true;
    private boolean isHighLightOn = true;
    private boolean isAllowHostUnmuteOn = true;

    /**
     * No arguments are needed, because every value comes from MeetingPrefs.
     */
    public static MeetingSettingsFragment newInstance() {
        MeetingSettingsFragment fragment = new MeetingSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences are read once for each fragment instance; when the view is recreated,
        // the fields, which may already hold toggled values, are painted again.
        isTimeCounterOn = MeetingPrefs.isTimeCounterOn(getActivity());

        isTaggingUsersOn = MeetingPrefs.isTaggingUsersOn(getActivity());

        isHighLightOn = MeetingPrefs.isHighlightActiveSpeakerOn(getActivity());

        isAllowHostUnmuteOn = MeetingPrefs.isAllowHostUnmuteOn(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_settings, container, false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.meeting_settings_text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws if the fragment has no activity; the Resources instance is captured by all four
        // click lambdas.
        final Resources resources = Objects.requireNonNull(getActivity()).getResources();

        tvTCOn = view.findViewById(R.id.tvTCOn);
        tvTCOff = view.findViewById(R.id.tvTCOff);
        RelativeLayout tgTimeCounter = view.findViewById(R.id.tgTimeCounter);

        // On state: on_on background, "on" label white, "off" label colorPrimary. Off state
        // reverses the colors and uses on_off. The click handler below repaints with the same
        // scheme.
        if (isTimeCounterOn) {
            tgTimeCounter.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
            tvTCOn.setTextColor(resources.getColor(R.color.white, null));
            tvTCOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
        } else {
            tgTimeCounter.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
            tvTCOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
            tvTCOff.setTextColor(resources.getColor(R.color.white, null));
        }
        // Example: with a stored value of true, one tap sets the field to false, shows on_off with
        // the "off" label white, and saves false; a second tap restores true.
        tgTimeCounter.setOnClickListener(v -> {
            LOG.info("☝ time counter click");

            isTimeCounterOn = !isTimeCounterOn;
            if (isTimeCounterOn) {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
                tvTCOn.setTextColor(resources.getColor(R.color.white, null));
                tvTCOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
            } else {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
                tvTCOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
                tvTCOff.setTextColor(resources.getColor(R.color.white, null));
            }

            // Saved on every tap; the screen has no separate save step.
            MeetingPrefs.setTimeCounterOnOff(getActivity(), isTimeCounterOn);
        });

        // Tagging users uses the same paint, toggle and save pattern as the time counter.
        tvTUOn = view.findViewById(R.id.tvTUOn);
        tvTUOff = view.findViewById(R.id.tvTUOff);
        RelativeLayout tgTaggingUsers = view.findViewById(R.id.tgTaggingUsers);

        if (isTaggingUsersOn) {
            tgTaggingUsers.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
            tvTUOn.setTextColor(resources.getColor(R.color.white, null));
            tvTUOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
        } else {
            tgTaggingUsers.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
            tvTUOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
            tvTUOff.setTextColor(resources.getColor(R.color.white, null));
        }
        tgTaggingUsers.setOnClickListener(v -> {
            LOG.info("☝ tagging users click");

            isTaggingUsersOn = !isTaggingUsersOn;
            if (isTaggingUsersOn) {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
                tvTUOn.setTextColor(resources.getColor(R.color.white, null));
                tvTUOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
            } else {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
                tvTUOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
                tvTUOff.setTextColor(resources.getColor(R.color.white, null));
            }

            // Stored through its own setter, so this switch does not affect the other three
            // preferences.
            MeetingPrefs.setTaggingUsersOnOff(getActivity(), isTaggingUsersOn);
        });

        // Highlight-active-speaker switch, painted and toggled the same way.
        tvHLOn = view.findViewById(R.id.tvHLOn);
        tvHLOff = view.findViewById(R.id.tvHLOff);
        RelativeLayout tgHighLight = view.findViewById(R.id.tgHighLight);

        if (isHighLightOn) {
            tgHighLight.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
            tvHLOn.setTextColor(resources.getColor(R.color.white, null));
            tvHLOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
        } else {
            tgHighLight.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
            tvHLOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
            tvHLOff.setTextColor(resources.getColor(R.color.white, null));
        }
        tgHighLight.setOnClickListener(v -> {
            LOG.info("☝ highlight active speaker click");

            isHighLightOn = !isHighLightOn;
            if (isHighLightOn) {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
                tvHLOn.setTextColor(resources.getColor(R.color.white, null));
                tvHLOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
            } else {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
                tvHLOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
                tvHLOff.setTextColor(resources.getColor(R.color.white, null));
            }

            // Saved under the highlight-active-speaker preference, the one read in onCreate for
            // isHighLightOn.
            MeetingPrefs.setHighlightActiveSpeakerOnOff(getActivity(), isHighLightOn);
        });

        // Switch for letting the host unmute the user, same pattern as the others.
        tvAllowHostUnmuteOn = view.findViewById(R.id.tvAllowHostUnmuteOn);
        tvAllowHostUnmuteOff = view.findViewById(R.id.tvAllowHostUnmuteOff);
        RelativeLayout tgAllowHostUnmute = view.findViewById(R.id.tgAllowHostUnmute);

        if (isAllowHostUnmuteOn) {
            tgAllowHostUnmute.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
            tvAllowHostUnmuteOn.setTextColor(resources.getColor(R.color.white, null));
            tvAllowHostUnmuteOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
        } else {
            tgAllowHostUnmute.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
            tvAllowHostUnmuteOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
            tvAllowHostUnmuteOff.setTextColor(resources.getColor(R.color.white, null));
        }
        tgAllowHostUnmute.setOnClickListener(v -> {
            LOG.info("☝ allow host un-mute myself click");

            isAllowHostUnmuteOn = !isAllowHostUnmuteOn;
            if (isAllowHostUnmuteOn) {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_on, null));
                tvAllowHostUnmuteOn.setTextColor(resources.getColor(R.color.white, null));
                tvAllowHostUnmuteOff.setTextColor(resources.getColor(R.color.colorPrimary, null));
            } else {
                v.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.on_off, null));
                tvAllowHostUnmuteOn.setTextColor(resources.getColor(R.color.colorPrimary, null));
                tvAllowHostUnmuteOff.setTextColor(resources.getColor(R.color.white, null));
            }

            // Written immediately, so the preference already holds the new value when the fragment
            // is left.
            MeetingPrefs.setAllowHostUnmuteOnOff(getActivity(), isAllowHostUnmuteOn);
        });
    }
}
