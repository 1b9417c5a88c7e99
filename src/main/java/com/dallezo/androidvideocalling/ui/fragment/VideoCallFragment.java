/*
 * Runs the call-setup form where the user enters a display name, a room number or SIP URI, and a
 * security code, then starts a video call, an audio call or a screen share. initView wires the
 * widgets and restores the fields from the shared MainActivityState. Each call button goes through
 * tryStartCall, which checks permissions and the network, then validates with checkName, checkRoom
 * and checkCode. Those checks also draw the error state and set the bName/bRoom/bCode flags. On
 * success the fields are saved to MainActivityState and Rooms, and the call is handed to the host
 * activity via OnCallListener. Observers subscribed in onAttach and removed in onDetach copy
 * outside changes of the shared state back into the fields.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.Rooms;
import com.dallezo.androidvideocalling.data.RoomsTable;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.logic.service.exceptions.BadSipUriException;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.PermissionsManager;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.ui.view.PasswordEditText;
import com.dallezo.androidvideocalling.ui.view.RoomSelectorTextView;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;
import com.dallezo.androidvideocalling.utils.SimpleObservable;
import com.dallezo.androidvideocalling.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Rooms.Callback so onRoomsChanged is told when the saved room list changes, and the
 * drop-down and rooms button stay current.
 */
public class VideoCallFragment extends BaseFragment implements Rooms.Callback {

  private static final Logger LOG = LoggerFactory.getLogger(VideoCallFragment.class);
  private LinearLayout llControls;
  private AppCompatEditText edName;
  private RoomSelectorTextView edNumber;
  private PasswordEditText edCode;
  private AppCompatTextView tvNameError;
  private AppCompatTextView tvNumberError;
  private AppCompatTextView tvCodeError;
  private View videoCallBtn;
  private View audioCallBtn;
  private View shareScreenBtn;
  private View ibShowRooms;
  private AppCompatCheckBox cbJoinMutedCamera;
  private AppCompatCheckBox cbJoinMutedMic;
  /**
   * The latest validation result for each field. The check methods and the focus listeners write
   * them, and tryStartCall recomputes all three before reading them.
   */
  private boolean bName = false;
  private boolean bRoom = false;
  private boolean bCode = false;
  /**
   * Process-wide singletons shared with other screens. Writes here are visible to every
   * subscriber.
   */
  private Rooms rooms = Rooms.getInstance();
  private MainActivityState mainActivityState = MainActivityState.getInstance();
  private RoomSelectorTextView.RoomsAdapter roomsAdapter;
  private PermissionsManager permissionsManager = PermissionsManager.getInstance();
  /**
   * The host activity, cast in onAttach and cleared in onDetach. While it is null, tryStartCall
   * validates nothing and starts no call.
   */
  private OnCallListener listener;

  public VideoCallFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_video_call, container, false);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  public void initView(View view) {
    ScrollView scrollView = view.findViewById(R.id.scrollView);
    // Hides the keyboard when a finger lifts off the scroll area. Returning false lets the
    // ScrollView still handle the touch and scroll.
    scrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Utils.hideSoftKeyboard(getActivity());
        }
        return false;
      }
    });

    llControls = view.findViewById(R.id.llControls);

    // Display name
    tvNameError = view.findViewById(R.id.tv_your_name_error);
    edName = (AppCompatEditText) view.findViewById(R.id.edName);
    // Prefills the name from the shared state.
    edName.setText(mainActivityState.name.get());
    edName.setOnFocusChangeListener(userNameFocusChangeListener);
    // The name is treated as valid without a check, so a blank field shows no error until the user
    // leaves it or tries to call.
    bName = true;

    // Room number or SIP URI
    tvNumberError = view.findViewById(R.id.tv_meering_room_error);
    edNumber = (RoomSelectorTextView) view.findViewById(R.id.edNumber);
    edNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // checkRoom paints the error state first. On focus loss, an invalid but non-empty entry
        // has that error wiped again, so only an empty field keeps its error visible. Gaining
        // focus always clears it.
        bRoom = checkRoom(edNumber.getText().toString());

        if (!hasFocus) {
          if (!bRoom) {
            if (!edNumber.getText().toString().isEmpty()) {
              edNumber.setBackground(
                  getActivity().getResources().getDrawable(R.drawable.edittext_background));
              tvNumberError.setVisibility(View.INVISIBLE);
            }
          }
        } else {
          edNumber.setBackground(
              getActivity().getResources().getDrawable(R.drawable.edittext_background));
          tvNumberError.setVisibility(View.INVISIBLE);
        }
      }
    });
    edNumber.addTextChangedListener(roomNumberTextWatcher);
    edNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked drop-down row is a saved room. Its URI and PIN are copied into the form.
        final RoomsTable.RoomData roomData = (RoomsTable.RoomData) roomsAdapter.getItem(position);
        // The watcher is detached while the URI is set. Otherwise afterTextChanged would see the
        // old text was a saved room and blank the PIN, which is set explicitly below.
        edNumber.removeTextChangedListener(roomNumberTextWatcher);
        edNumber.setText(roomData.uri, false);
        edNumber.addTextChangedListener(roomNumberTextWatcher);
        // Saved PINs are shown masked, with no reveal icon.
        edCode.applyViewType(PasswordEditText.ViewType.PASSWORD_HIDDEN_NO_ICON);
        edCode.setText(roomData.pin);
        bRoom = checkRoom(roomData.uri);
        bCode = checkCode(roomData.pin);
      }
    });
    // The adapter comes from the room field itself. onRoomsChanged does nothing until this
    // assignment has run.
    this.roomsAdapter = (RoomSelectorTextView.RoomsAdapter) edNumber.getAdapter();
    this.roomsAdapter.setRooms(this.rooms.getRooms());
    ibShowRooms = view.findViewById(R.id.ibShowRooms);
    ibShowRooms.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClickDebounced(View v) {
        // Filters with an empty constraint before opening the drop-down, so the list is not
        // narrowed by what is already typed.
        roomsAdapter.getFilter().filter("");
        edNumber.showDropDown();
      }
    });
    // The rooms button appears only when more than one saved room exists. For example, with one
    // saved room it is GONE, and with two it is VISIBLE.
    ibShowRooms.setVisibility(
        (this.rooms.getRooms() != null) && (this.rooms.getRooms().size() > 1) ? View.VISIBLE
            : View.GONE);
    // Like bName, the room starts as valid so the form opens without error markers.
    bRoom = true;

    // Security code
    tvCodeError = view.findViewById(R.id.tv_sequrity_code_error);
    edCode = view.findViewById(R.id.edCode);
    edCode.setTypeface(null, Typeface.NORMAL);
    // An empty code passes, since checkCode only rejects codes longer than 30 characters.
    bCode = checkCode(edCode.getText().toString());

    // Buttons
    videoCallBtn = view.findViewById(R.id.video_call_btn);
    videoCallBtn.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClickDebounced(View view) {
        tryStartCall(CallType.VIDEO_CALL);
      }
    });

    audioCallBtn = view.findViewById(R.id.audio_call_btn);
    audioCallBtn.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClickDebounced(View view) {
        tryStartCall(CallType.AUDIO_CALL);
      }
    });

    shareScreenBtn = view.findViewById(R.id.share_screen_btn);
    shareScreenBtn.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClickDebounced(View view) {
        tryStartCall(CallType.SHARE_SCREEN);
      }
    });

    // The saved number is restored with the watcher detached. This keeps a room lookup from
    // clearing or replacing the PIN, which is restored from the shared state on the next lines.
    edNumber.removeTextChangedListener(roomNumberTextWatcher);
    edNumber.setText(mainActivityState.number.get(), false);
    edNumber.addTextChangedListener(roomNumberTextWatcher);
    edCode.setText(mainActivityState.pin.get());

    cbJoinMutedMic = view.findViewById(R.id.join_muted_mic_checkbox);
    // Mute-on-join choices are read from MeetingPrefs here, and each toggle writes straight back
    // to them.
    boolean joinWithMutedMic = MeetingPrefs.isJoinWithMutedMic(getActivity());
    cbJoinMutedMic.setChecked(joinWithMutedMic);
    cbJoinMutedMic.setOnCheckedChangeListener(
        (CompoundButton buttonView, boolean isChecked) -> MeetingPrefs.setJoinWithMutedMic(
            buttonView.getContext(), isChecked));

    cbJoinMutedCamera = view.findViewById(R.id.join_muted_camera_checkbox);
    boolean joinWithMutedCamera = MeetingPrefs.isJoinWithMutedCamera(getActivity());
    cbJoinMutedCamera.setChecked(joinWithMutedCamera);
    cbJoinMutedCamera.setOnCheckedChangeListener(
        (CompoundButton buttonView, boolean isChecked) -> {
          MeetingPrefs.setJoinWithMutedCamera(buttonView.getContext(), isChecked);
        });
  }

  // UI Event Handlers

  private void tryStartCall(CallType callType) {
    // Logs the requested call type.
    LOG.info("☝ tryStartCall: " + callType);
    // Each gate returns after prompting the user. The call is not resumed, so the user taps the
    // button again once the permission is granted or the network is back.
    if (!permissionsManager.isAllPermissionsGranted(getActivity())) {
      permissionsManager.requestAllPermissions(getActivity(), permissionsCallback);
      return;
    }
    if (!permissionsManager.isDrawOverOtherAppsAllowed(getActivity())) {
      permissionsManager.askDrawOverOtherAppsPermission(getActivity());
      return;
    }
    if (listener != null && listener.isNetworkDown()) {
      listener.showNetworkWarning();
      return;
    }
    if (listener != null) {
      // Moving focus to the container fires the fields' focus-loss listeners first. For example,
      // the name listener may save a changed name before validation runs.
      llControls.requestFocus();
      // Newlines are stripped and the name is trimmed. A blank name falls back to the device name,
      // which is also written into the field.
      String name = edName.getText().toString().trim().replace("\n", "");
      if (name.isEmpty()) {
        name = Utils.getDeviceName();
        // Show the device name in the name field as well
        edName.setText(name);
      }
      bName = checkName(name);

      // All three checks run even if an earlier one fails, so every field's error is shown at
      // once.
      String uri = edNumber.getText().toString().trim();
      bRoom = checkRoom(uri);
      String code = edCode.getText().toString().trim();
      bCode = checkCode(code);
      // Only after all three pass are the values persisted. The room and code are also saved as a
      // room entry, so the room later appears in the drop-down and auto-fills its PIN.
      if (bName && bRoom && bCode) {
        mainActivityState.name.set(name);
        mainActivityState.number.set(uri);
        mainActivityState.pin.set(code);
        mainActivityState.save(getContext());
        rooms.saveOrUpdateRoomData(uri, code);

        // Routes to the listener method that matches the button pressed. The same name, URI and
        // code go to each.
        switch (callType) {
          case VIDEO_CALL:
            listener.onVideoCall(name, uri, code);
            break;
          case AUDIO_CALL:
            listener.onAudioCall(name, uri, code);
            break;
          case SHARE_SCREEN:
            listener.onShareScreen(name, uri, code);
            break;
        }
      }
    }
  }

  /**
   * On focus loss, a non-empty invalid name has its error hidden again. A valid name that differs
   * from the stored one is saved. If the calling service is operational and SIP registration is
   * not disabled, the new name is also pushed as the SIP display name. Any failure there is
   * printed and ignored.
   */
  View.OnFocusChangeListener userNameFocusChangeListener =
      new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          String userName = edName.getText().toString().trim();
          bName = checkName(userName);
          if (!hasFocus) {
            if (!bName) {
              if (!userName.isEmpty()) {
                // Reset error if format or length incorrect and field has not empty name.
                edName.setBackground(
                    getActivity().getResources().getDrawable(R.drawable.edittext_background));
                tvNameError.setVisibility(View.INVISIBLE);
              }
            } else {
              if (!userName.equals(mainActivityState.name.get())) {
                // Stored name is changed, try to apply it to already initialized SIP Registrator
                mainActivityState.name.set(userName);
                mainActivityState.save(getContext());
                if (VideoCallingService.isOperational()
                    && !SipRegistrationManager.getInstance()
                        .isDisabled()) {
                  try {
                    VideoCallingService.getEndpointController()
                        .setSipDisplayName(userName);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          } else {
            edName.setBackground(
                getActivity().getResources().getDrawable(R.drawable.edittext_background));
            tvNameError.setVisibility(View.INVISIBLE);
          }
        }
      };

  /**
   * Passed to requestAllPermissions. Both handlers are empty, so granting or denying permissions
   * triggers nothing in this fragment.
   */
  PermissionsManager.Callback permissionsCallback = new PermissionsManager.Callback() {
    @Override
    public void onAllPermissionsGranted() {

    }

    @Override
    public void onSomePermissionsDenied() {

    }
  };

  /**
   * Subscribed in onAttach, which may run before initView. The null check skips updates that
   * arrive before the views exist.
   */
  SimpleObservable.Observer<String> nameChangeListener = new SimpleObservable.Observer<String>() {
    @Override
    public void onChanged(String value) {
      if (edName != null) {
        edName.setText(value);
      }
    }
  };

  /**
   * Detaches the room watcher around the update so an outside change to the number does not clear
   * or overwrite the code field.
   */
  SimpleObservable.Observer<String> numberChangeListener = new SimpleObservable.Observer<String>() {
    @Override
    public void onChanged(String value) {
      if (edNumber != null) {
        edNumber.removeTextChangedListener(roomNumberTextWatcher);
        edNumber.setText(value, false);
        edNumber.addTextChangedListener(roomNumberTextWatcher);
      }
    }
  };

  SimpleObservable.Observer<String> pinChangeListener = new SimpleObservable.Observer<String>() {
    @Override
    public void onChanged(String value) {
      if (edCode != null) {
        edCode.setText(value);
      }
    }
  };

  /**
   * Keeps the PIN field in step with typed room numbers. textPrior holds the text as it was just
   * before each edit.
   */
  TextWatcher roomNumberTextWatcher = new TextWatcher() {
    String textPrior;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      textPrior = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      final String textNew = s.toString();
      // Fires when the text is replaced with the same value. Nothing changed, so the code field is
      // left alone.
      if (textPrior.equals(textNew)) {
        return;
      }
      // Leaving a saved room clears the code and returns without checking the new text. For
      // example, if "1234" is saved and the user types "12345", the code is blanked. Moving
      // directly from one saved room to another therefore also just clears it, which is why the
      // item-click handler sets the PIN itself.
      final RoomsTable.RoomData roomDataPrior = rooms.find(textPrior);
      if (roomDataPrior != null) {
        edCode.setText("");
        return;
      }
      // Typing into an exact saved room fills in its PIN, masked.
      final RoomsTable.RoomData roomDataNew = rooms.find(textNew);
      if (roomDataNew != null) {
        edCode.applyViewType(PasswordEditText.ViewType.PASSWORD_HIDDEN_NO_ICON);
        edCode.setText(roomDataNew.pin);
      }
    }
  };

  // Callbacks

  public void onKeyStartCall() {
    // A hardware-key start always places a video call.
    LOG.trace("onKeyStartCall()");
    tryStartCall(CallType.VIDEO_CALL);
  }

  // Lifecycle & State

  @Override
  public void onAttach(Context context) {
    // The host must implement OnCallListener. Any other context fails fast with a
    // RuntimeException.
    super.onAttach(context);
    if (context instanceof OnCallListener) {
      listener = (OnCallListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnCallListener and OnValidCall");
    }

    // Subscriptions are made here and removed in onDetach, so updates cannot reach a detached
    // fragment.
    rooms.subscribe(this);
    mainActivityState.name.subscribe(nameChangeListener);
    mainActivityState.number.subscribe(numberChangeListener);
    mainActivityState.pin.subscribe(pinChangeListener);
  }

  @Override
  public void onDetach() {
    // Unsubscribes before the listener is cleared, so no observer runs against a null listener.
    mainActivityState.pin.unsubscribe(pinChangeListener);
    mainActivityState.number.unsubscribe(numberChangeListener);
    mainActivityState.name.unsubscribe(nameChangeListener);
    rooms.unsubscribe(this);
    super.onDetach();
    listener = null;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // When the page is hidden, the current field text is copied into the shared state untrimmed
    // and without calling save(). saveAll is the method that also persists it.
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      if (getView() == null) return;

      mainActivityState.name.set(edName.getText().toString());
      mainActivityState.number.set(edNumber.getText().toString());
      mainActivityState.pin.set(edCode.getText().toString());
    }
  }

  @Override
  public void onRoomsChanged(List<RoomsTable.RoomData> list) {
    // Skipped until initView has obtained the adapter.
    if (this.roomsAdapter == null) {
      return;
    }
    this.roomsAdapter.setRooms(list);
    // The same rule as initView: the button is shown only for more than one room.
    ibShowRooms.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
  }

  // UI Validation

  private boolean checkName(String userName) {
    // Rejects an empty name or one longer than 100 characters. For example, 100 characters pass
    // and 101 fail. Every branch re-enables the call buttons so the user can retry after fixing
    // the field.
    if (userName.isEmpty()) {
      bName = false;
      edName.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
      tvNameError.setText(R.string.main_user_name_empty_message);
      tvNameError.setVisibility(View.VISIBLE);
      setButtonsEnabled(true);
      return false;
    } else {
      if (userName.length() > 100) {
        bName = false;
        edName.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
        tvNameError.setText(R.string.main_user_name_more100_message);
        tvNameError.setVisibility(View.VISIBLE);
        setButtonsEnabled(true);
        return false;
      } else {
        bName = true;
        tvNameError.setVisibility(View.INVISIBLE);
        edName.setBackground(
            getActivity().getResources().getDrawable(R.drawable.edittext_background));
      }
    }
    setButtonsEnabled(true);
    return true;
  }

  /**
   * An empty entry is rejected first. Anything else must be an email-style URI, purely letters and
   * digits, a SIP URI or an AOR. Then it must be at most 60 characters, and it must not dial the
   * registered account itself.
   */
  private boolean checkRoom(String number) {
    if (number.isEmpty()) {
      bRoom = false;
      edNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
      tvNumberError.setText(R.string.main_room_empty_message);
      tvNumberError.setVisibility(View.VISIBLE);
      setButtonsEnabled(true);
      return false;
    }

    // "room42" passes as alphanumeric. "room 42" has a space, so it passes only if one of the URI
    // or AOR validators accepts it.
    if (VideoCallingUtility.isValidEmailUri(number) == true
        || StringUtils.isAlphanumeric(number) == true
        || VideoCallingUtility.isValidSIPUri(number) == true
        || VideoCallingUtility.isValidAOR(number) == true) {

      // A 61-character URI fails here even though its format matched.
      if (number.length() > 60) {
        bRoom = false;
        edNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
        tvNumberError.setText(R.string.main_room_more60_message);
        tvNumberError.setVisibility(View.VISIBLE);
        setButtonsEnabled(true);
        return false;
      }

      if (checkCallingYourself(number)) {
        tvNumberError.setText(R.string.main_room_cannot_call_yourself_message);
        tvNumberError.setVisibility(View.VISIBLE);
        edNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
        setButtonsEnabled(true);
        return false;
      } else {
        bRoom = true;
        tvNumberError.setVisibility(View.INVISIBLE);
        edNumber.setBackground(
            getActivity().getResources().getDrawable(R.drawable.edittext_background));
      }
    } else {
      bRoom = false;
      edNumber.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
      tvNumberError.setText(R.string.main_room_wrong_format_message);
      tvNumberError.setVisibility(View.VISIBLE);
      setButtonsEnabled(true);
      return false;
    }
    setButtonsEnabled(true);
    return true;
  }

  /**
   * Only length is checked. An empty code is valid, 30 characters pass, and 31 fail.
   */
  private boolean checkCode(String code) {
    if (code.length() > 30) {
      bCode = false;
      edCode.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rect));
      tvCodeError.setText(R.string.main_code_more30_message);
      tvCodeError.setVisibility(View.VISIBLE);
      setButtonsEnabled(true);
      return false;
    } else {
      bCode = true;
      tvCodeError.setVisibility(View.INVISIBLE);
      edCode.setBackground(
          getActivity().getResources().getDrawable(R.drawable.edittext_background));
    }
    return true;
  }

  /**
   * Applies only when SIP registration is enabled. The dialed number is expanded to a SIP URI on
   * the registrar's host, and it counts as the user's own account if the result contains the
   * registrar AOR. If expansion throws BadSipUriException, the result stays null and the number is
   * treated as not self.
   */
  private boolean checkCallingYourself(String number) {
    ApplicationSettings applicationSettings = new ApplicationSettings(getContext());
    if (applicationSettings.isSipRegistrationEnabled()) {
      String sipRegistrarAOR = applicationSettings.getSipRegistrarURI();
      String dialNummerToSipURI = null;
      boolean callingYoursef = false;
      try {
        dialNummerToSipURI = VideoCallingUtility.dialNumberToSipURI(number,
            VideoCallingUtility.aorToHostURI(sipRegistrarAOR));
      } catch (BadSipUriException exception) {
      }

      if (dialNummerToSipURI != null) {
        if (dialNummerToSipURI.contains(sipRegistrarAOR)) {
          callingYoursef = true;
        }
      }

      if (callingYoursef) {
        // Trying to call our self
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  // Tab functionality

  public void saveAll() {
    // Does nothing before the view exists. Otherwise it copies the fields into the shared state
    // and persists them, unlike setUserVisibleHint.
    if (getView() == null) return;

    mainActivityState.name.set(edName.getText().toString());
    mainActivityState.number.set(edNumber.getText().toString());
    mainActivityState.pin.set(edCode.getText().toString());
    mainActivityState.save(getContext());
  }

  public void setClickEnabled(boolean enable) {
    // Called from outside the fragment, possibly before initView has set the fields. The resulting
    // NullPointerException is only logged at trace level.
    try {
      edName.setEnabled(enable);
      edNumber.setEnabled(enable);
      edCode.setEnabled(enable);
      setButtonsEnabled(enable);
    } catch (NullPointerException e) {
      LOG.trace("setClickEnabled error: " + e.getMessage());
    }
  }

  /**
   * Assumes initView has already run, since all three buttons are dereferenced.
   */
  private void setButtonsEnabled(boolean enable) {
    videoCallBtn.setEnabled(enable);
    audioCallBtn.setEnabled(enable);
    shareScreenBtn.setEnabled(enable);
  }

  /**
   * Implemented by the host activity. isNetworkDown gates every call attempt, and one of the three
   * call methods receives the validated name, number and PIN.
   */
  public interface OnCallListener {
    boolean isNetworkDown();

    void showNetworkWarning();

    void onVideoCall(String name, String number, String pin);

    void onAudioCall(String name, String number, String pin);

    void onShareScreen(String name, String number, String pin);
  }

  /**
   * Selects which OnCallListener method tryStartCall invokes.
   */
  public enum CallType {
    AUDIO_CALL,
    VIDEO_CALL,
    SHARE_SCREEN
  }
}
