/*
 * Hosts the home screen: it inflates the main layout, finds the child video call fragment, and
 * wires up the settings button, terms link, SIP status view and missed-call red dot. The host
 * activity must implement MainFragmentCallbacks; onAttach casts the context to it, and it supplies
 * the SIP registration manager and handles settings and SIP-failure clicks. Views are set up by
 * initViews from onCreateView. onResume and visibility changes refresh the SIP status and the red
 * dot. Call-key presses and click enabling are passed down to the video call fragment.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;
import com.dallezo.androidvideocalling.ui.view.SIPStatusView;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.androidvideocalling.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main fragment of the application.
 */
public class MainFragment extends BaseFragment  implements CustomFragmentsNavigation.BackStackFragment{
    private static final Logger LOG = LoggerFactory.getLogger( MainFragment.class );
    private VideoCallFragment videoCallFragment;
    private AppCompatImageView btnSettings;
    private SIPStatusView vSIPStatus;
    private ProgressBar pg;
    private RelativeLayout rlTerms;
    private View settingsRedDot;

    private MainFragmentCallbacks callbacks;

    @Override
    public View onCreateView( LayoutInflater  i_Inflater,
                              final ViewGroup i_Container,
                              Bundle          i_SavedInstanceState )
    {
        LOG.trace("onCreateView()");
        return initViews(i_Inflater);
    }

    @Override
    public void onViewCreated(View i_View, Bundle i_SavedInstanceState) {
        super.onViewCreated(i_View, i_SavedInstanceState);
        btnSettings = i_View.findViewById(R.id.btn_settings);

    }

    @Override
    public void onAttach( Context i_Context )
    {
        LOG.debug("onAttach");
        super.onAttach( i_Context );
        // Throws ClassCastException if the host does not implement MainFragmentCallbacks; the
        // reference is cleared again in onDetach.
        callbacks=(MainFragmentCallbacks)i_Context;
    }

    @Override
    public void onDetach()
    {
        LOG.debug("onDetach");
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LOG.debug("onResume");

        // Refreshes status that may have changed while paused.
        vSIPStatus.setSipStatus( callbacks.getSipRegistrationManager() );
        updateSettingsRedDotVisibility();
    }

    // Starts a call when the call key is released
    public boolean dispatchKeyEvent( KeyEvent i_KeyEvent )
    {
        boolean handled      = false;
        int     keyAction   = i_KeyEvent.getAction();
        int     keyCode      = i_KeyEvent.getKeyCode();

        LOG.trace("Keycode: " + keyCode + "; action" + keyAction + "; " + i_KeyEvent.toString() );
        // Only the call key is consumed; it is reported as handled on both press and release, but
        // a call starts only on release, so one press starts one call.
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_CALL:
                handled = true;
                if ( keyAction == KeyEvent.ACTION_UP )
                {
                    onKeyStartCall();
                }
                break;
            }

        return handled;
    }

    public void onKeyStartCall()
    {
        LOG.trace( "onKeyStartCall()" );
        // Relies on initViews having found the child video call fragment.
        videoCallFragment.onKeyStartCall();
    }

    private View initViews( LayoutInflater i_Inflater )
    {
        LOG.trace( "initViews()" );
        // Inflated with no parent, so the inflater does not apply layout params from the root
        // element of fragment_main.
        View v = i_Inflater.inflate( R.layout.fragment_main, null );

        // Looked up by id in the child fragment manager; onKeyStartCall and clickEnable rely on
        // this lookup having found the fragment.
        videoCallFragment = (VideoCallFragment)(getChildFragmentManager().findFragmentById( R.id.video_call_fragment ));

        // A release on the background hides the soft keyboard, and every touch here is consumed.
        v.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    Utils.hideSoftKeyboard(getActivity());
                return true;

            }
        });
        btnSettings = v.findViewById( R.id.btn_settings );
        btnSettings.setOnClickListener(new DebouncedClickListener() {
            @Override public void onClickDebounced(View v) {
                onSettingsClick();
            }
        } );

        pg = v.findViewById(R.id.pgInit);

        rlTerms = v.findViewById(R.id.tvTerms);
        // The terms link pushes TermsOfUseFragment through the activity's navigation, so the host
        // must be a MainActivity.
        rlTerms.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ Terms and Cond. click");
                ((MainActivity) getActivity()).getNavigation().put(new TermsOfUseFragment(), null);
            }
        } );

        vSIPStatus = v.findViewById( R.id.vSIPStatus );
        // The status view asks back for the registration manager and reports failure clicks; both
        // are forwarded to the host activity.
        vSIPStatus.setCallback(new SIPStatusView.Callback() {
            @Override
            public void onSipFailedClick() {
                ((MainFragmentCallbacks)getActivity()).onSipFailedClick();
            }

            @Override
            public SipRegistrationManager getSipRegistrationManager() {
                return callbacks.getSipRegistrationManager();
            }
        });

        settingsRedDot = v.findViewById(R.id.settings_red_dot);
        return v;
    }

    /**
     * Click handler for settings button
     */
    public void onSettingsClick()
    {
        LOG.info( "☝ onSettingsClick" );
        // callbacks is null after onDetach, so a click arriving then is ignored.
        if (callbacks != null)
            callbacks.onSettingsClick();
    }

    /**
     * Enables or disables clicks in the video call fragment.
     * @param i_Enabled boolean
     */
    public void clickEnable( boolean i_Enabled )
    {
        videoCallFragment.setClickEnabled(i_Enabled);
    }

    /**
     * Updates the SIP registration status shown in the view, if the fragment is added.
     * @param i_SipRegistrationManager object containing the SIP client's registration status
     */
    public void updateSipRegistrationStatus( final SipRegistrationManager i_SipRegistrationManager )
    {
        LOG.trace( "updateSipRegistrationStatus()" );
        // Updates are dropped while the fragment is not added; onResume sets the current status
        // again anyway.
        if ( !isAdded() )
        {
            return;
        }
        vSIPStatus.setSipStatus( i_SipRegistrationManager );
    }

    public void setProgressBarVisibility( boolean i_Visible )
    {
        // Hidden with INVISIBLE rather than GONE, so the bar keeps its layout space.
        pg.setVisibility( i_Visible ? View.VISIBLE : View.INVISIBLE );
    }

    public boolean isProgressBarVisible()
    {
        return pg.getVisibility() == View.VISIBLE;
    }

    /**
     * Called when the visibility of the fragment changes.
     * @param i_FragmentVisible boolean indicating if fragment is visible
     */
    @Override public void onVisibilityChanged(boolean i_FragmentVisible)
    {
        LOG.debug( "onVisibilityChanged: fragmentVisible=" + i_FragmentVisible );
        // The red dot is refreshed here only while resumed, because onResume refreshes it
        // otherwise.
        if( this.isResumed() )
        {
            updateSettingsRedDotVisibility();
        }
    }

    private void updateSettingsRedDotVisibility()
    {
        // The dot shows while there are new missed calls and is removed from the layout otherwise.
        int redDotVisibility = MissedCallsPrefs.hasNewMissedCalls(getActivity()) ?
                View.VISIBLE : View.GONE;
        settingsRedDot.setVisibility(redDotVisibility);
    }

    /**
     * Callbacks implemented by the host activity.
     */
    public interface MainFragmentCallbacks {
        void onAudioOnlyCallClick();
        void onAudioVideoCallClick();
        void onRecentCallsClick();
        void onSettingsClick();
        void onSipFailedClick();
        SipRegistrationManager getSipRegistrationManager();
    }

    @Override
    public boolean handleBackPress() {
        // Always returns false, leaving the back press to the caller.
        return false;
    }

    @Override
    public boolean shouldDetachOnHide() {
        return false;
    }
}
