/*
 * Shows SIP registration state as a progress spinner or a success or warning icon, next to the
 * registered address or a status message. setSipStatus is called from outside with the
 * registration manager and decides visibility, icon and text; the view stays invisible until a
 * manager with a non-null state arrives. A tap either opens a menu to switch between the stored
 * manual and provisioned settings when registered, or hands off to the callback when not. A long
 * press copies the shown text to the clipboard. After a switch, a ten-second window keeps
 * reporting progress rather than an error while the new registration comes up.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.SipRegSettings;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;

public class SIPStatusView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Supplied by the host; without it taps do nothing. A null result from
     * getSipRegistrationManager stops the switch menu from opening.
     */
    public interface Callback {
        void onSipFailedClick();
        SipRegistrationManager getSipRegistrationManager();
    }

    /**
     * Milliseconds after a settings switch during which an unregistered state is shown as in
     * progress instead of as an error.
     */
    public static final int SIP_NUMBER_RECONFIGURATION_DEADLINE = 10 * 1000;

    private ProgressBar pbSIPRegistration;
    private ImageView ivSIPRegistrationState;
    /**
     * Copied from the manager on each setSipStatus and forced false after a switch; decides
     * whether a tap opens the switch menu.
     */
    private boolean sipRegistered = false;
    private TextView tvSipNumber;
    private Callback callback;
    /**
     * Time of the last settings switch in milliseconds since the epoch; zero until one happens, so
     * the grace window in setSipStatus starts out inactive.
     */
    private long sipNumberSwapStartTime;
    private ApplicationSettings settings;

    public SIPStatusView(Context context) {
        super(context);
        init();
    }

    public SIPStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SIPStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sip_status, this);

        // Hidden at runtime until setSipStatus shows it, but left visible in the layout editor so
        // the preview shows the content.
        if (!isInEditMode()) {
            setVisibility(INVISIBLE);
        }

        settings = new ApplicationSettings(getContext());

        tvSipNumber = findViewById(R.id.tvSipNumber);
        pbSIPRegistration = findViewById(R.id.pbSIPRegistration);
        ivSIPRegistrationState = findViewById(R.id.ivSIPRegistrationState);

        setOnClickListener(this);
        setOnLongClickListener(this);

    }

    /**
     * Registered users get the switch menu; otherwise the callback decides how to handle the
     * failed registration.
     */
    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (sipRegistered) {
            tryToSwapSIPNumber();
        } else {
            callback.onSipFailedClick();
        }
    }

    /**
     * Copies whatever tvSipNumber currently shows, which may be the address or a status message,
     * and consumes the long press so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        clipboardManager.setPrimaryClip(ClipData.newPlainText(getContext().getString(R.string.sip_registration_sign_in_address_label), tvSipNumber.getText()));

        Toast.makeText(getContext(), R.string.android_main_copied_to_clipboard_toast, Toast.LENGTH_SHORT).show();

        return true;
    }

    /**
     * Builds a two-item menu with the manual and provisioned URIs and checks the one in use;
     * picking the other item stores the other set and re-registers.
     */
    private void tryToSwapSIPNumber() {
        final SipRegSettings manual = settings.loadSipSettingsSet("manual");
        final String sipSettingsNameToSwapTo;
        final SipRegSettings sipSettingsToSwapTo;
        SipRegSettings provisioned = settings.loadSipSettingsSet("provisioned");
        final SipRegistrationManager sipMgr = callback.getSipRegistrationManager();
        //
        // If manual number is different from provisional number we can do the swap
        //
        if (sipMgr != null &&
                !TextUtils.isEmpty(manual.URI) && !TextUtils.isEmpty(provisioned.URI) &&
                !manual.URI.equals(provisioned.URI)) {
            // Any stored value other than "manual", including none, counts as the provisioned set
            // being in use, so the target is the manual set; with "manual" stored the target is
            // the provisioned set.
            String usedSipSettingsSet = settings.getUsedSipSettingsSet();
            if (!"manual".equals(usedSipSettingsSet)) {
                sipSettingsNameToSwapTo = "manual";
            } else {
                sipSettingsNameToSwapTo = "provisioned";
            }
            if ("manual".equals(usedSipSettingsSet)) {
                sipSettingsToSwapTo = provisioned;
            } else {
                sipSettingsToSwapTo = manual;
            }

            final PopupMenu popupMenu = new PopupMenu(getContext(), this);
            final Menu menu = popupMenu.getMenu();
            final int groupId = 1;

            // Both items share item id 0 and the same order, so the click listener tells them
            // apart only by their checked state.
            final MenuItem manualMenuItem = popupMenu.getMenu().add(groupId, 0, 0, manual.URI);
            final MenuItem provisionalMenuItem = popupMenu.getMenu().add(groupId, 0, 0, provisioned.URI);
            // Exclusive checkable group, so the menu shows a single mark on the set in use.
            menu.setGroupCheckable(groupId, true, true);
            if ("manual".equals(usedSipSettingsSet)) {
                manualMenuItem.setChecked(true);
            } else {
                provisionalMenuItem.setChecked(true);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Picking the set already in use does nothing; the only unchecked item is the
                    // other set, so the else branch always means a switch.
                    if (item.isChecked()) {
                        return false;
                    } else {
                        // Settings are written before re-registering; a failing register is only
                        // printed, and the state below still enters the grace window.
                        settings.setUsedSipSettingsSet(sipSettingsNameToSwapTo);
                        settings.setSipSettings(true, sipSettingsToSwapTo);
                        try {
                            sipMgr.register(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Marks the view unregistered and starts the grace window, so later
                        // setSipStatus calls show progress instead of the error for up to
                        // SIP_NUMBER_RECONFIGURATION_DEADLINE.
                        sipRegistered = false;
                        sipNumberSwapStartTime = System.currentTimeMillis();
                        return true;
                    }
                }
            });
            popupMenu.show();
        }
    }

    /**
     * A null manager leaves the view unchanged; a disabled manager or one with no state hides the
     * whole view.
     */
    public void setSipStatus(SipRegistrationManager sipRegistrationManager) {
        if (sipRegistrationManager == null) {
            return;
        }
        if (sipRegistrationManager.isDisabled() ||
                sipRegistrationManager.getSipRegistrationState() == null) {
            ivSIPRegistrationState.setVisibility(INVISIBLE);
            pbSIPRegistration.setVisibility(INVISIBLE);
            setVisibility(INVISIBLE);
        } else {
            sipRegistered = sipRegistrationManager.isRegistered();
            // While registering, the spinner replaces the icon and the text shows the in-progress
            // message in the primary color.
            if (sipRegistrationManager.isRegistering()) {
                pbSIPRegistration.setVisibility(VISIBLE);
                ivSIPRegistrationState.setVisibility(INVISIBLE);

                tvSipNumber.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvSipNumber.setText(R.string.main_sip_registration_in_progress_label);

            } else {
                // Within ten seconds of a switch an unregistered state still reads as in progress;
                // e.g. switched at t, unregistered at t+4000 shows the spinner, at t+12000 the red
                // warning and error text.
                if (System.currentTimeMillis() - sipNumberSwapStartTime < SIP_NUMBER_RECONFIGURATION_DEADLINE && !sipRegistered) {
                    pbSIPRegistration.setVisibility(VISIBLE);
                    ivSIPRegistrationState.setVisibility(INVISIBLE);

                    tvSipNumber.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvSipNumber.setText(R.string.main_sip_registration_in_progress_label);
                } else {
                    pbSIPRegistration.setVisibility(INVISIBLE);
                    ivSIPRegistrationState.setVisibility(VISIBLE);

                    // Outside the grace window the icon shows the result: a green check with the
                    // registrar URI in black when registered, a red warning with the error text in
                    // red otherwise.
                    ivSIPRegistrationState.setImageResource(sipRegistered ? R.drawable.ic_green_checkmark : R.drawable.ic_warning_red);

                    if (sipRegistered) {
                        tvSipNumber.setTextColor(getResources().getColor(R.color.black));
                        tvSipNumber.setText(settings.getSipRegistrarURI());
                    } else {
                        tvSipNumber.setTextColor(getResources().getColor(R.color.red));
                        tvSipNumber.setText(R.string.main_sip_registration_error_label);
                    }
                }
            }

            // Each branch that reaches here leaves the view visible.
            setVisibility(VISIBLE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
