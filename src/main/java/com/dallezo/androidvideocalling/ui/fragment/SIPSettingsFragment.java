/*
 * Shows a SIP registration form and drives registration from it through the SipRegistrationManager
 * that the host activity supplies in onAttach. When the view is created, the form is filled from
 * whichever settings set is marked as used, and the stored proxy is split into host and port. The
 * register button works as a toggle. If registration is enabled, it turns registration off and
 * unregisters. Otherwise it validates the fields, saves them as the "manual" set and registers.
 * updateUIState turns the manager's state and the enabled flag into the status strip, the button
 * label, field locking and a result dialog; the dialog appears only after a user-started attempt
 * leaves REGISTERING.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.data.SipRegSettings;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper.SipRegistrationErrorCode;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper.SipRegistrationState;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.androidvideocalling.utils.Utils;
import com.dallezo.androidvideocalling.utils.network.NetworkUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SIPSettingsFragment extends  BaseFragment {

	private static final Logger LOG = LoggerFactory.getLogger(SIPSettingsFragment.class);

	// region Fields
	private Dialog dialog;

	/**
	 * Root layout; it takes focus while registered so that focus leaves the fields that get
	 * disabled.
	 */
	private RelativeLayout rlRoot;
	/**
	 * Container whose EditTexts are enabled or disabled recursively by makeEditTextsEditable.
	 */
	private FrameLayout flForm;
	private LinearLayout llRegistrationStatus;
	private TextView tvRegistrationStatus;
	private ContentLoadingProgressBar pbSIPRegistration;
	private EditText etSigninAddress;
	private EditText etUserName;
	private EditText etPassword;
	private EditText etProxyServer;
	private EditText etProxyPort;
	private EditText etRegistrar;
	private Button btnRegister;
	private TextView tvClearAllFields;
	private TextView tvSubmitResult;

	/**
	 * The host activity, cast in onAttach; it supplies the registration manager and is told about
	 * register and unregister actions.
	 */
	private SettingsFragmentCallbacks callbacks = null;
	private ApplicationSettings mApplicationSettings;
	private SipRegistrationManager mSipRegistrationManager;
	/**
	 * Set true only when a tapped register passes validation. It gates the result dialogs and the
	 * rollback on failure in onSIPRegistrationResult, and is cleared when that attempt ends.
	 */
	private boolean mSIPRegistrationInitiatedManually = false;
	/**
	 * Effective state drawn by the last full updateUIState pass. Dialogs need it to be
	 * REGISTERING, so repeated updates in the same state do not reopen them.
	 */
	private SipRegistrationState mPreviousSipState  = SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED;

	// endregion

	// region LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onViewCreated reads it; onDetach also uses it to auto-save.
		mApplicationSettings = new ApplicationSettings(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Do not call getView() here, it will be null
		View v = inflater.inflate(R.layout.fragment_sip_settings, container, false);
		return v;
	}

	/**
	 * Finds views, sets click actions and fills in the form.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		LOG.trace("onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
		toolbar.setTitle(R.string.sip_registration_actionbar_title);

		rlRoot = (RelativeLayout)view.findViewById(R.id.rlRoot);
		flForm = (FrameLayout)view.findViewById(R.id.flForm);
		llRegistrationStatus = (LinearLayout)view.findViewById(R.id.llRegistrationStatus);
		tvRegistrationStatus = (TextView)view.findViewById(R.id.tvRegistrationStatus);
		pbSIPRegistration = (ContentLoadingProgressBar)view.findViewById(R.id.pbSIPRegistration);
		etSigninAddress = (EditText)view.findViewById(R.id.etSigninAddress);
		etUserName = (EditText)view.findViewById(R.id.etUserName);
		etPassword = (EditText)view.findViewById(R.id.etPassword);
		etRegistrar = (EditText)view.findViewById(R.id.etRegistrar);
		etProxyServer = (EditText)view.findViewById(R.id.etProxyServer);
		etProxyPort = (EditText)view.findViewById(R.id.etProxyPort);
		tvSubmitResult = (TextView)view.findViewById(R.id.tvSubmitResult);

		btnRegister = (Button) view.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClickDebounced(View v) {
				onRegisterClick();
			}
		});
		tvClearAllFields = ((TextView)view.findViewById(R.id.tvClearAllFields));
		tvClearAllFields.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClickDebounced(View v) {
				onClearAllFieldsClick();
			}
		});

		/*
		Fill in the forms
		 */
		SipRegSettings loadedSettings;

		// Any value other than "manual", including null, falls back to the provisioned set.
		if ("manual".equals(mApplicationSettings.getUsedSipSettingsSet())){
			loadedSettings = mApplicationSettings.loadSipSettingsSet("manual");
		}
		else
		{
			loadedSettings = mApplicationSettings.loadSipSettingsSet("provisioned");
		}

		etSigninAddress.setText(loadedSettings.URI);
		etUserName.setText(loadedSettings.authName);
		etPassword.setText(loadedSettings.password);

		String proxy = loadedSettings.proxy;
		if (null != proxy)
		{
			int colonIndex = proxy.lastIndexOf(':');
			if (colonIndex > -1)
			{
				String port = proxy.substring(colonIndex + 1);
				if(port.matches("[0-9]+"))
				{
					etProxyServer.setText(proxy.substring(0, colonIndex));
					etProxyPort.setText(port);
				}
				else
				{
					etProxyServer.setText(proxy);
				}
			}
			else
				etProxyServer.setText(proxy);
		}

		etRegistrar.setText(loadedSettings.registrar);

		// Needs mSipRegistrationManager, which onAttach sets before the view exists.
		updateUIState();

		// Runs asynchronously each time the view is created; the result only updates stored
		// settings, not the form.
		updateFCMToken();
	}

	/**
	 * Handles a registration result. It returns early without a view because updateUIState writes
	 * to views. Results are ignored once registration has been switched off.
	 */
	public void onSIPRegistrationResult()
	{
		LOG.trace("onSIPRegistrationResult()");
		if (null == getView())
			return;

		if (mApplicationSettings.isSipRegistrationEnabled())
		{
			// This first pass runs with registration still enabled, so a failure draws the Error
			// state and can show the failure dialog.
			updateUIState();

			// A failed user-started attempt is rolled back: registration is disabled, unregistered
			// and the host notified. The second updateUIState then draws Disabled with a Register
			// button and hides the error text below the form. The dialog from the first pass still
			// shows the reason.
			if (mSipRegistrationManager.isRegistrationFailed() && mSIPRegistrationInitiatedManually)
			{
				mSIPRegistrationInitiatedManually = false;
				mApplicationSettings.setSipRegistrationEnabled(false);
				try {
					mSipRegistrationManager.unregister(getContext());
				} catch (Exception e) {
					// An unregister exception only produces a toast; the host is still notified
					// and the UI redrawn.
					e.printStackTrace();
					Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
				}

				callbacks.onSIPUnRegister();
				updateUIState();
			}
			else if (mSipRegistrationManager.isRegistered() && mSIPRegistrationInitiatedManually)
			{
				// Cleared after updateUIState has already used it to decide on the completion
				// dialog.
				mSIPRegistrationInitiatedManually = false;
			}
		}
	}
	// endregion

	// region UI methods
	private void updateFCMToken()
	{
		LOG.trace("updateFCMToken()");
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							LOG.warn("FCM getInstanceId failed", task.getException());
							return;
						}
						// Stored only when it differs from the saved token.
						String token = task.getResult().getToken();
						LOG.debug("FCM token received");
						if (!mApplicationSettings.getSipDeviceToken().equals(token))
						{
							mApplicationSettings.setSipDeviceToken(token);
						}
					}
				});
	}

	private void updateUIState() {

		LOG.trace("updateUIState()");

		// A null state means the engine is not ready yet. The method then shows a toast and leaves
		// every view and mPreviousSipState untouched.
		SipRegistrationState sipState = mSipRegistrationManager.getSipRegistrationState();
		SipRegistrationErrorCode sipErrorCode = mSipRegistrationManager.getSipRegistrationErrorCode();

		int statusBgColor;
		String statusText;
		int statusColor;

		String submitText = "";
		int iconRes = R.drawable.ic_warning;
		String dialogTitle = "";
		String dialogMessage = "";

		boolean showDialog = false;
		boolean toCloseActivity = false;

		if (null == sipState)
		{
			Toast.makeText(getActivity(), R.string.service_is_initializing_message, Toast.LENGTH_SHORT).show();
			return;
		}

		LOG.debug("SIP state: "+ sipState);
		LOG.debug("SIP enabled: "+ mApplicationSettings.isSipRegistrationEnabled());
		// Works out the effective state. A disabled flag overrides the manager, and NOT_REGISTERED
		// without a failure is shown as REGISTERING because an attempt is still in progress.
		if (!mApplicationSettings.isSipRegistrationEnabled())
		{
			sipState = SipRegistrationState.SIP_REG_STATE_DISABLED;
		}
		else if ((SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED == sipState) &&
				(false == mSipRegistrationManager.isRegistrationFailed()))
		{
			sipState = SipRegistrationState.SIP_REG_STATE_REGISTERING;
		}

		switch (sipState)
		{
			case SIP_REG_STATE_REGISTERING:
			{
				statusText = getString(R.string.sip_registration_registering);
				statusBgColor = Color.parseColor("#111590D4");
				statusColor = Color.parseColor("#1590D4");
				break;
			}
			case SIP_REG_STATE_REGISTERED:
			{
				statusText = getString(R.string.sip_registration_registered_state_label);
				statusBgColor = Color.parseColor("#1100A07A");
				statusColor = Color.parseColor("#00A07A");
				// Shown only for a user-started attempt whose previous drawn state was
				// REGISTERING. toCloseActivity marks success; the OK handler uses it to choose the
				// battery-optimisation check.
				showDialog = mSIPRegistrationInitiatedManually && (mPreviousSipState == SipRegistrationState.SIP_REG_STATE_REGISTERING);
				dialogTitle = getString(R.string.sip_registration_complete_message);
				dialogMessage = getString(R.string.sip_registration_complete_description);
				iconRes = R.drawable.ic_green_checkmark;
				toCloseActivity = true;
				break;
			}
			// Covers DISABLED and any other state. Enabled and failed draws Error. Enabled and not
			// failed returns without changing the screen or mPreviousSipState.
			default:
			{
				if (!mApplicationSettings.isSipRegistrationEnabled())
				{
					statusText = getString(R.string.disabled_label);
					statusBgColor = Color.parseColor("#11868C9B");
					statusColor = Color.parseColor("#2D2D2D");
					break;
				}
				else if (mSipRegistrationManager.isRegistrationFailed())
				{
					statusText = getString(R.string.error);
					statusBgColor = Color.parseColor("#11F93B3D");
					statusColor = Color.parseColor("#F93B3D");

					// With no error code the text stays empty, so the dialog message is empty and
					// the result line is hidden.
					if (null != sipErrorCode)
						submitText = EndpointHelper.translateSIPRegistrationReasonCode(getContext(), sipErrorCode) + '\n' + getString(R.string.please_check_and_try_again_message);
					else
						submitText = "";
					dialogTitle = getString(R.string.sip_registration_failed_message);
					dialogMessage = submitText;
					iconRes = R.drawable.ic_warning;
					showDialog = mSIPRegistrationInitiatedManually && (mPreviousSipState == SipRegistrationState.SIP_REG_STATE_REGISTERING);
					toCloseActivity = false;

					break;
				}
				else
					return;
			}
		}

		//Save current state.
		mPreviousSipState  = sipState;

		tvSubmitResult.setText(submitText);
		// Empty text hides the line so it takes no space.
		tvSubmitResult.setVisibility(submitText.equals("") ? View.GONE : View.VISIBLE);

		tvRegistrationStatus.setText(statusText);
		tvRegistrationStatus.setTextColor(statusColor);
		llRegistrationStatus.setBackgroundColor(statusBgColor);

		// The spinner tracks the effective state, so it also shows for NOT_REGISTERED without a
		// failure.
		pbSIPRegistration.setVisibility((SipRegistrationState.SIP_REG_STATE_REGISTERING == sipState) ? View.VISIBLE : View.GONE);

		// Fields are locked only when enabled and registered. Enabled and registered gives
		// "Unregister", disabled fields and a hidden clear link. Enabled but not registered gives
		// "Cancel" with editable fields. Disabled gives "Register".
		boolean rootViewHasFocus = mApplicationSettings.isSipRegistrationEnabled() && mSipRegistrationManager.isRegistered();
		String buttonText = mApplicationSettings.isSipRegistrationEnabled() ?
				getString(mSipRegistrationManager.isRegistered() ? R.string.sip_registration_unregister_button : R.string.cancel) :
				getString(R.string.register_button);
		btnRegister.setText(buttonText);
		// Undoes the disabling done in onRegisterClick, except on the early returns above.
		btnRegister.setEnabled(true);

		if (rootViewHasFocus)
			rlRoot.requestFocus();

		makeEditTextsEditable(flForm, !rootViewHasFocus);
		tvClearAllFields.setVisibility(rootViewHasFocus ? View.GONE : View.VISIBLE);

		if (showDialog)
			showDialog(dialogTitle, dialogMessage, iconRes, toCloseActivity, sipErrorCode);
	}

	/**
	 * Replaces any dialog still showing. Because it is not cancelable, only OK closes it.
	 */
	private void showDialog(String title, String message, int icon, boolean toCloseActivity, SipRegistrationErrorCode sipErrorCode)
	{
		LOG.trace("showDialog()");

		if (null != dialog && dialog.isShowing())
			dialog.dismiss();
		dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog);
		dialog.setContentView(R.layout.dialog_registration);
		dialog.setCancelable(false); //Prevent cancel when click around.

		ImageView ivDlgIcon = dialog.findViewById(R.id.ivDlgIcon);
		TextView tvDlgTitle = dialog.findViewById(R.id.tvDlgTitle);
		TextView tvDlgMessage = dialog.findViewById(R.id.tvDlgMessage);
		Button btnDlgOk = dialog.findViewById(R.id.btnDlgOk);
		btnDlgOk.setOnClickListener(v -> {
			LOG.info("☝ dialog registration OK clicked");
			Context activity = getActivity();
			// The fragment may have been detached by the time OK is tapped.
			if (null == activity)
				return;

			dialog.dismiss();

			// After success without push wakeup, and only on Android M and later, an explanation
			// dialog appears if the app is not exempt from battery optimisation. Below M nothing
			// happens.
			if (toCloseActivity && !mApplicationSettings.isUsingPushWakeup())
			{
				PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					if (!pm.isIgnoringBatteryOptimizations(activity.getPackageName()))
						showIgnoreBatteryExplanationDialog();
				}

			} else {
				// On any other outcome the fields behind the error code are highlighted.
				// Authentication failure marks user name and password, and an unsupported URI
				// scheme marks the address. Other codes only close the dialog.
				if (sipErrorCode == SipRegistrationErrorCode.SIP_REG_ERROR_AUTHENTICATION_FAILED)
				{
					etUserName.requestFocus();
					errBlink(etUserName);
					errBlink(etPassword);
				}
				else if (sipErrorCode == SipRegistrationErrorCode.SIP_REG_ERROR_UNSUPPORTED_URI_SCHEME)
				{
					etSigninAddress.requestFocus();
					errBlink(etSigninAddress);
				}
			}
		});

		ivDlgIcon.setImageResource(icon);
		tvDlgTitle.setText(title);
		tvDlgMessage.setText(message);
		dialog.show();
	}

	/**
	 * The red background stays until clearErrorsHighlighting. Opacity goes from 1 to 0.25 over 300
	 * ms and repeats 3 times in reverse, so it plays 4 times (1.2 s) and ends fully opaque.
	 */
	private void errBlink(View view)
	{
		view.setBackgroundResource(R.drawable.red_rect);
		Animation errBlinkAnim = new AlphaAnimation(1, .25f);
		errBlinkAnim.setDuration(300);
		errBlinkAnim.setInterpolator(new AccelerateInterpolator());
		errBlinkAnim.setRepeatCount(3);
		errBlinkAnim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(errBlinkAnim);
	}

	/**
	 * Has only a positive button; it can still be dismissed by back or an outside tap, since it is
	 * cancelable by default.
	 */
	private void showIgnoreBatteryExplanationDialog()
	{
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.android_sip_registration_disable_battery_optimisation_title))
				.setMessage(getString(R.string.android_sip_registration_disable_battery_optimisation_message))
				.setPositiveButton(getString(R.string.android_sip_registration_open_settings_button), (dialogInterface, i) -> {
					LOG.info("☝ run in background dialog Open Settings button clicked");
					requestIgnoreBatteryOptimizations();
				})
				.create();
		dlg.show();
	}

	/**
	 * Checks the exemption again and checks that some activity handles the settings intent, since
	 * startActivity throws ActivityNotFoundException when none does.
	 */
	private void requestIgnoreBatteryOptimizations() {

		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
				Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Walks the tree depth first. Only focusable EditTexts are toggled; others keep their enabled
	 * state.
	 */
	private void makeEditTextsEditable(ViewGroup v, boolean editable)
	{
		for (int i=0; i<v.getChildCount(); i++)
		{
			View child = v.getChildAt(i);
			if (child instanceof ViewGroup)
				makeEditTextsEditable((ViewGroup)child, editable);
			else if (child instanceof EditText)
			{
				if (child.isFocusable())
					child.setEnabled(editable);
			}
		}
	}
	// endregion

	// region Control methods
	private void onRegisterClick()
	{
		// Checks run in order: engine ready, network available, then clear old highlights. The
		// first failure stops with a toast.
		LOG.info("☝ register clicked");
		Utils.hideSoftKeyboard(getActivity());

		if (null == mSipRegistrationManager.getSipRegistrationState())
		{
			Toast.makeText(getActivity(), R.string.service_is_initializing_message, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(getActivity()))
		{
			VideoCallingApp.showToast(R.string.network_down_message);
			return;
		}

		clearErrorsHighlighting();

		// When enabled, whether registered or still registering, this acts as Unregister or
		// Cancel. The flag is cleared before updateUIState, so the redraw shows Disabled and no
		// dialog.
		if (mApplicationSettings.isSipRegistrationEnabled())
		{
			mApplicationSettings.setSipRegistrationEnabled(false);
			try {
				mSipRegistrationManager.unregister(getContext());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}

			updateUIState();
			callbacks.onSIPUnRegister();
			mSIPRegistrationInitiatedManually = false;
			return;
		}

		// Invalid data leaves the error shown by displayFormVerifycationError and starts nothing.
		if (!verifyManualSipSettingsFormData())
			return;

		SipRegSettings sipSettings;
		// The fields are saved as the manual set and marked as used before registering, so
		// reopening the screen shows them.
		sipSettings = extractAndSaveSIPSettings(true);
		mApplicationSettings.setSipSettings(true, sipSettings);

		// Registration starts only with a host attached. The button disabled here is normally
		// re-enabled by the updateUIState call at the end.
		if (null != callbacks)
		{
			btnRegister.setEnabled(false);
			tvSubmitResult.setVisibility(View.GONE);

			// Set before register() so that any later result is treated as user-started.
			mSIPRegistrationInitiatedManually = true;
			try {
				mSipRegistrationManager.register(getContext());
			} catch (Exception e) {
				// A failure is only logged and toasted; the host is still notified and the UI
				// redrawn.
				LOG.error("MA.onSIPRegister failed with exception: " + e.getMessage());
				Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
			callbacks.onSIPRegister();
			updateUIState();
		}
	}

	/**
	 * Clearing is refused while registration is enabled. The handler checks again because the
	 * state can change while the dialog is open. Only the fields are emptied; saved settings
	 * change on the next register or onDetach.
	 */
	private void onClearAllFieldsClick()
	{
		LOG.info("☝ clear all fields clicked");
		if (mApplicationSettings.isSipRegistrationEnabled())
			return;

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.sip_registration_clear_all_fields_button) + '?')
				.setPositiveButton(R.string.clear_button, (dialog, which) -> {
					if (mApplicationSettings.isSipRegistrationEnabled())
						return;
					etSigninAddress.setText("");
					etUserName.setText("");
					etPassword.setText("");
					etProxyServer.setText("");
					etProxyPort.setText("");
					etRegistrar.setText("");
					clearErrorsHighlighting();
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> {})
				.show();
	}

	/**
	 * Restores the normal background on every field and hides the error line.
	 */
	private void clearErrorsHighlighting()
	{
		LOG.trace("clearErrorsHighlighting()");
		etUserName.setBackgroundResource(R.drawable.edittext_background);
		etPassword.setBackgroundResource(R.drawable.edittext_background);
		etSigninAddress.setBackgroundResource(R.drawable.edittext_background);
		etSigninAddress.setBackgroundResource(R.drawable.edittext_background);
		etProxyServer.setBackgroundResource(R.drawable.edittext_background);
		etProxyPort.setBackgroundResource(R.drawable.edittext_background);
		etRegistrar.setBackgroundResource(R.drawable.edittext_background);
		tvSubmitResult.setVisibility(View.GONE);
	}

	/**
	 * Reads the trimmed fields into a new settings object and always saves it as the manual set;
	 * setAsUsedSettings only decides whether that set becomes the used one. The proxy becomes
	 * "host:port" when a port is typed: "proxy.example.org" and "5060" give
	 * "proxy.example.org:5060". An empty server with port "5060" is saved as ":5060". This only
	 * happens through onDetach, since validation rejects it.
	 */
	private SipRegSettings extractAndSaveSIPSettings(boolean setAsUsedSettings)
	{
		LOG.trace("extractAndSaveSIPSettings(saveAsUsedSettingsSet: "+ setAsUsedSettings +")");

		SipRegSettings manualSipReg = new SipRegSettings();

		// read data from text boxes
		manualSipReg.URI = etSigninAddress.getText().toString().trim();
		manualSipReg.authName = etUserName.getText().toString().trim();
		manualSipReg.password = etPassword.getText().toString().trim();

		String tempProxyServer = etProxyServer.getText().toString().trim();
		String tempProxyPort = etProxyPort.getText().toString().trim();
		manualSipReg.registrar = etRegistrar.getText().toString().trim();

		manualSipReg.proxy = tempProxyServer.isEmpty() ? "" : tempProxyServer;
		if (!TextUtils.isEmpty(tempProxyPort)) {
			manualSipReg.proxy += ":" + tempProxyPort;
		}

		mApplicationSettings.saveSipSettingsSet(manualSipReg, "manual");
		if (setAsUsedSettings)
			mApplicationSettings.setUsedSipSettingsSet("manual");
		return manualSipReg;
	}

	/**
	 * Checks run in a fixed order and the first failure returns false, so only one message shows
	 * at a time. Password is not checked.
	 */
	private boolean verifyManualSipSettingsFormData()
	{
		LOG.trace("verifyManualSipSettingsFormData()");

		boolean isSuccess = true;
		String URI = etSigninAddress.getText().toString().trim();
		String authName = etUserName.getText().toString().trim();
		String tempProxyServer = etProxyServer.getText().toString().trim();
		String tempProxyPort = etProxyPort.getText().toString().trim();
		String registrar = etRegistrar.getText().toString().trim();

		if (StringUtils.isBlank(URI))
		{
			LOG.info("Trying to sip register. SIP Registrar URI is empty");
			displayFormVerifycationError(R.string.sip_registration_error_empty_sip_registrar_uri_message, etSigninAddress);
			return false;
		}

		if (!VideoCallingUtility.isValidAOR(URI))
		{
			LOG.info("Trying to sip register. SIP Registrar URI is incorrect");
			displayFormVerifycationError(R.string.sip_registration_error_incorrect_sip_registrar_uri_message, etSigninAddress);
			return false;
		}

		if (StringUtils.isBlank(authName))
		{
			LOG.info("Trying to sip register. SIP Registrar user name is empty");
			displayFormVerifycationError(R.string.sip_registration_error_empty_sip_user_name_message, etUserName);
			return false;
		}

		// The registrar is optional and is validated only when present.
		if (!TextUtils.isEmpty(registrar) && !VideoCallingUtility.isValidSIPUri(registrar)) {
			LOG.info("Trying to sip register. SIP Registrar is incorrect");
			displayFormVerifycationError(R.string.sip_registration_error_incorrect_sip_registrar_message, etRegistrar);
			return false;
		}

		// A port alone is rejected; a server alone is allowed.
		if (!TextUtils.isEmpty(tempProxyServer) || !TextUtils.isEmpty(tempProxyPort))
		{
			// proxy is entered, proxy port is optional but proxy Server - not
			if (TextUtils.isEmpty(tempProxyServer)) {
				displayFormVerifycationError(R.string.sip_registration_error_sip_proxy_should_not_be_empty_message, etProxyServer);
				return false;
			}

			if (!tempProxyPort.isEmpty()) {
				try {
					// Integer.decode also accepts "0x" or "#" hex and leading-zero octal, so
					// "0x13C4" is 5060. The value must be 1 to 65535: "5060" passes, while "0" and
					// "70000" fail.
					int port = Integer.decode(tempProxyPort);
					isSuccess = port <= 0xFFFF && port > 0;
				} catch (NumberFormatException e) {
					isSuccess = false;
				}
				// Appended so the URI check sees "host:port".
				tempProxyServer += ":" + tempProxyPort;
			}
			// Both proxy fields are marked red, so no single field is passed to the error helper.
			if (!isSuccess || !VideoCallingUtility.isValidSIPUri(tempProxyServer))
			{
				LOG.info("Trying to sip register. SIP Registrar proxy is incorrect");
				etProxyServer.setBackgroundResource(R.drawable.red_rect);
				etProxyPort.setBackgroundResource(R.drawable.red_rect);
				displayFormVerifycationError(R.string.sip_registration_error_incorrect_sip_proxy_uri_message, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Re-enables the register button; the field, when given, gets a red background until
	 * clearErrorsHighlighting.
	 */
	private void displayFormVerifycationError(int errorCodeResource, EditText editText)
	{
		LOG.trace("displayFormVerifycationError()");
		tvSubmitResult.setText(errorCodeResource);
		tvSubmitResult.setVisibility(View.VISIBLE);
		btnRegister.setEnabled(true);
		if (null != editText)
			editText.setBackgroundResource(R.drawable.red_rect);
	}
	// endregion

	// region Fragment methods overrides

	@Override
	public void onAttach(Context context) {
		LOG.trace("onAttach()");
		super.onAttach(context);
		// The host must implement SettingsFragmentCallbacks, or this cast throws
		// ClassCastException.
		callbacks = (SettingsFragmentCallbacks)context;
		mSipRegistrationManager = callbacks.getSipRegistrationManager();
		// Seeds the previous state from the manager, which Android sets before onCreate and
		// onViewCreated run.
		mPreviousSipState = mSipRegistrationManager.getSipRegistrationState();
	}

	@Override
	public void onDetach() {
		LOG.trace("onDetach()");

		//Auto save current fields data on exit
		extractAndSaveSIPSettings(false);

		super.onDetach();
	}

	// endregion

	@Override
	public String getActionBarTitle() {
		return getString(R.string.settings_text);
	}

	// region Callbacks interface
	public interface SettingsFragmentCallbacks {
		/**
		 * Called after each register attempt, even when register() threw.
		 */
		void onSIPRegister();
		/**
		 * Called after a user unregister and after a failed user-started attempt is rolled back.
		 */
		void onSIPUnRegister();
		/**
		 * Read once in onAttach and used for every state query in this fragment.
		 */
		SipRegistrationManager getSipRegistrationManager();
	}
	// endregion
}
