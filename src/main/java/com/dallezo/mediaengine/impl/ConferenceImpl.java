/*
 * Wraps a native conference instance, addressed by a long handle, behind the Conference interface.
 * Every query and action except release and the listener methods reads the handle into a local. It
 * throws AlreadyReleased when the handle is zero and otherwise passes it to a matching private
 * native method, returning that result unchanged. release frees the native instance once and
 * zeroes the handle, with finalize as a fallback, so afterwards those methods, and toString
 * through getID, throw. Events flow the other way: native code calls the private fire methods,
 * which wrap one listener call per registered listener in a Runnable for
 * EventDispatchHelper.dispatchCallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceEventListener;
import com.dallezo.mediaengine.CustomVideoLayout;
import com.dallezo.mediaengine.DVConferenceConnectionReasonCode;
import com.dallezo.mediaengine.DVConferenceConnectionState;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVConferenceVideoLayoutMode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantSelfVideoVisibility;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVParticipantVideoBroadcastState;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Declares no constructor and never assigns a non-zero handle itself, so nativeThis starts at the
 * long default of zero until something outside these methods sets it; until then every delegating
 * method throws AlreadyReleased.
 */
class ConferenceImpl implements Conference {
	/**
	 * Handle of the native instance; zero means there is none, either because it was released or
	 * because it was never set. Every delegating method copies it into a local first, so the zero
	 * check and the native call use the same value even if release changes the field in between.
	 */
	protected long nativeThis;

	/**
	 * Copy-on-write list: each fire loop iterates over a snapshot taken when the loop starts.
	 * Listeners added or removed during dispatch, even from inside a callback, cause no
	 * ConcurrentModificationException and only affect later events. Each add or remove copies the
	 * backing array, which suits a list read on every event and changed rarely.
	 */
	private CopyOnWriteArrayList<ConferenceEventListener> listeners = new CopyOnWriteArrayList<ConferenceEventListener>();
	
	/**
	 * Runs when the garbage collector finalizes this object and frees the native instance if
	 * release was never called; because release zeroes the handle, an earlier explicit release
	 * turns this into a no-op instead of a second free.
	 */
	@Override
	protected void finalize() {
		release();
	}
	
	/**
	 * Idempotent: the first call with a non-zero handle frees the native instance and zeroes the
	 * field, and later calls find zero and do nothing. Registered listeners are left in the list.
	 */
	@Override
	public void release() {
		long nativeThis = this.nativeThis;
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			// Zeroing after the free is what makes later getters throw AlreadyReleased and keeps
			// finalize from passing the freed handle to nativeRelease again.
			this.nativeThis = 0;
		}
	}
	
	@Override
	public Participants getParticipants() {
		long nativeThis = this.nativeThis;
		// Same guard as in every delegating method below: a zero handle means the native instance
		// is gone, so the call fails with AlreadyReleased instead of handing zero to native code.
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The collection comes straight from native code on each call; nothing is cached on the
		// Java side.
		return nativeGetParticipants(nativeThis);
	}

	@Override
	public CustomVideoLayout getCustomVideoLayout() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The layout object is produced by native code; this class keeps no reference to it.
		return nativeGetCustomVideoLayout(nativeThis);
	}

	@Override
	public String getID() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Also used by toString, so a released conference cannot be turned into a string without
		// AlreadyReleased being thrown.
		return nativeGetID(nativeThis);
	}

	@Override
	public String getURI() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetURI(nativeThis);
	}

	@Override
	public String getConversationID() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetConversationID(nativeThis);
	}
	
	@Override
	public String getGuestPin() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetGuestPin(nativeThis);	
	}

	@Override
	public String getInvitationFromURI() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetInvitationFromURI(nativeThis);
	}
	
	@Override
	public String getInvitationFromDisplayName() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetInvitationFromDisplayName(nativeThis);
	}

	@Override
	public int getSIPResultCode() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The SIP status code is returned as a raw int from native code, with no mapping or range
		// check here.
		return nativeGetSIPResultCode(nativeThis);
	}

	@Override
	public Call getCall() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Only reads a Call from native code; createCall, initialize and accept also return a Call
		// but go through their own native entry points.
		return nativeGetCall(nativeThis);
	}

	@Override
	public DVConferenceConnectionState getConnectionState() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Connection state and the two reason-code getters below each make a separate native call,
		// and nothing here reads them together under a lock, so a state and a reason read one
		// after another are not taken as one snapshot.
		return nativeGetConnectionState(nativeThis);
	}

	@Override
	public DVConferenceConnectionReasonCode getConnectionReasonCode() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetConnectionReasonCode(nativeThis);
	}

	@Override
	public DVConferenceControlReasonCode getControlReasonCode() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetControlReasonCode(nativeThis);
	}

	@Override
	public boolean getCanModifyConferenceLock() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The permission getters below each query native code separately, and none of them is
		// consulted by the action methods in this class, so muteAll, unmuteAll and modifyLock are
		// forwarded even when the matching getter would return false.
		return nativeGetCanModifyConferenceLock(nativeThis);
	}

	@Override
	public boolean getCanMuteAll() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetCanMuteAll(nativeThis);
	}

	@Override
	public boolean getCanUnmuteAll() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetCanUnmuteAll(nativeThis);
	}

	@Override
	public boolean getCanMuteOtherParticipant() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetCanMuteOtherParticipant(nativeThis);
	}
	
	@Override
	public boolean getCanUnmuteOtherParticipant() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetCanUnmuteOtherParticipant(nativeThis);
	}
	
	@Override
	public boolean getIsLocked() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetIsLocked(nativeThis);
	}

	@Override
	public boolean getIsSTTEnabled() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetIsSTTEnabled(nativeThis);
	}

	@Override
	public String[] getVideoLayouts() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The array is returned exactly as native code produced it, with no defensive copy made in
		// Java.
		return nativeGetVideoLayouts(nativeThis);
	}
	
	@Override
	public boolean getIsMuteAll() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetIsMuteAll(nativeThis);
	}

	@Override
	public boolean getIsFailureResponsesIgnored() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetIsFailureResponsesIgnored(nativeThis);
	}

	@Override
	public DVConferenceVideoLayoutMode getVideoLayoutMode() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetVideoLayoutMode(nativeThis);
	}

	@Override
	public Participant getActiveSpeaker() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Active speaker and presenter are read from native code on every call; the fire methods
		// for their changes pass new and previous values to listeners without updating any
		// Java-side field.
		return nativeGetActiveSpeaker(nativeThis);
	}
	
	@Override
	public Participant getPresenter() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeGetPresenter(nativeThis);
	}

	@Override
	public DVRecordingSessionState getRecordingState() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// This getter reports the conference-wide recording state, whereas
		// fireOnRecordingStateChanged also carries a Participant with each change.
		return nativeGetRecordingState(nativeThis);
	}

	@Override
	public void setIgnoreFailureResponses(boolean ignore) {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Forwards the flag only; the Java side stores nothing, so getIsFailureResponsesIgnored
		// reports whatever the native instance returns.
		nativeSetIgnoreFailureResponses(nativeThis, ignore);
	}

	@Override
	public void setVideoLayoutMode(DVConferenceVideoLayoutMode mode) {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The mode enum is passed to native code as is; null is not rejected on the Java side.
		nativeSetVideoLayoutMode(nativeThis, mode);
	}

	@Override
	public Call createCall() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// createCall, initialize and accept each return the Call produced by their native
		// counterpart; nothing in this class records or tracks it.
		return nativeCreateCall(nativeThis);
	}

	@Override
	public Call initialize() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeInitialize(nativeThis);
	}

	@Override
	public Call accept() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		return nativeAccept(nativeThis);
	}

	@Override
	public void reject() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		nativeReject(nativeThis);
	}
	
	@Override
	public void leave() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Leaving does not release the handle, so getters keep reaching native code until release
		// or finalization frees the instance.
		nativeLeave(nativeThis);
	}

	@Override
	public void muteAll() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		nativeMuteAll(nativeThis);
	}

	@Override
	public void unmuteAll() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		nativeUnmuteAll(nativeThis);
	}

	@Override
	public void remove() {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// Like leave, this keeps the handle; release or finalization is still what frees the
		// native instance.
		nativeRemove(nativeThis);
	}

	@Override
	public void modifyLock(boolean locked) {
		long nativeThis = this.nativeThis;
		if (nativeThis == 0) throw new AlreadyReleased();
		
		// The requested lock value is forwarded as given; getIsLocked is a separate native read
		// and nothing on the Java side is updated here.
		nativeModifyLock(nativeThis, locked);
	}

	@Override
	public void addEventListener(ConferenceEventListener listener) {
		// No null or handle check: listeners can be added after release. Adding the same listener
		// twice makes it receive every event twice, once per list entry.
		listeners.add(listener);
	}
	
	@Override
	public void removeEventListener(ConferenceEventListener listener) {
		// Removes only the first equal entry, so a listener added twice stays registered once;
		// removing an absent listener does nothing. A fire loop already running keeps its snapshot
		// and may still dispatch to the removed listener.
		listeners.remove(listener);
	}
	
	// Callbacks invoked from native code; their names and signatures must match the native side.
	
	private void fireOnNewConferenceConnectionState(final DVConferenceConnectionState newState, final DVConferenceConnectionReasonCode reasonCode) {
		// Iterates the snapshot; with no listeners registered the event is simply dropped.
		for (final ConferenceEventListener listener : listeners) {
			// Each listener gets its own Runnable, so EventDispatchHelper decides per listener how
			// the callback runs; the event arguments are captured as final values when the
			// Runnable is built.
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// ConferenceImpl.this is needed because inside the anonymous Runnable a
						// plain this would refer to the Runnable, not to the conference.
						listener.onNewConferenceConnectionState(ConferenceImpl.this, newState, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnPendingUserAction() {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper
					.dispatchCallback(listener, new Runnable() {
						public void run() {
							// Passes only the conference; listeners learn anything further through
							// the getters, which throw if the conference was released before the
							// callback runs.
							listener.onPendingUserAction(ConferenceImpl.this);
						}
					});
		}
	}

	private void fireOnUserActionComplete(final DVConferenceControlReasonCode code, final String data) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					// The reason code and data string reach listeners exactly as native code
					// supplied them, with no parsing here.
					listener.onUserActionComplete(ConferenceImpl.this, code, data);
				}
			});
		}
	}
	
	private void fireOnParticipantStateChanged(final Participant pParticipant, final DVParticipantState newState, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener, 
				new Runnable() {
					public void run() {
						// Participant objects are passed on as native code created them; the
						// conference keeps no Java-side participant list that would need updating
						// here.
						listener.onParticipantStateChanged(ConferenceImpl.this, pParticipant, newState, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantLeaveConference(final Participant pParticipant) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantLeaveConference(ConferenceImpl.this, pParticipant);
					}
				}
			);
		}
	}
	
	private void fireOnConferenceLockChanged(final boolean newLockValue, final DVConferenceControlReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Carries the new lock value and reason with the event; getIsLocked, by
						// contrast, reads the native state when called.
						listener.onConferenceLockChanged(ConferenceImpl.this, newLockValue, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnActiveSpeakerChanged(final Participant activeSpeaker, final Participant prevActiveSpeaker) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener, 
				new Runnable() {
					public void run() {
						// Current speaker first, previous speaker second; both are forwarded
						// untouched.
						listener.onActiveSpeakerChanged(ConferenceImpl.this, activeSpeaker, prevActiveSpeaker);
					}
				}
			);
		}
	}
	
	private void fireOnMuteAllChanged(final boolean newMuteValue, final DVConferenceControlReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onMuteAllChanged(ConferenceImpl.this, newMuteValue, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantVideoBroadcastStateChanged(final Participant pParticipant, 
			final DVParticipantVideoBroadcastState videoBroadcastState,
			final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener, 
				new Runnable() {
					public void run() {
						listener.onParticipantVideoBroadcastStateChanged(ConferenceImpl.this, 
								pParticipant, videoBroadcastState, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantSelfVideoVisibilityChanged(final Participant pParticipant, 
			final DVParticipantSelfVideoVisibility selfVideoVisibility,
			final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantSelfVideoVisibilityChanged(ConferenceImpl.this, 
								pParticipant, selfVideoVisibility, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantVideoLayoutChanged(final Participant pParticipant, 
			final String videoLayout,
			final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantVideoLayoutChanged(ConferenceImpl.this, 
								pParticipant, videoLayout, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnVideoLayoutModeChanged(final CustomVideoLayout customVideoLayout, 
			final DVConferenceVideoLayoutMode newModeValue,
			final DVConferenceControlReasonCode reasonCode) {
	
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// The custom layout arrives with the event, so listeners can use it
						// without calling getCustomVideoLayout, which throws after release.
						listener.onVideoLayoutModeChanged(ConferenceImpl.this, 
								customVideoLayout, newModeValue, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnCustomVideoLayoutChanged(final DVConferenceControlReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
					new Runnable() {
						public void run() {
							listener.onCustomVideoLayoutChanged(ConferenceImpl.this, reasonCode);
						}
					}
			);
		}
	}
	
	private void fireOnParticipantTaggingSettingChanged(final Participant pParticipant,
			final boolean newValue, final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantTaggingSettingChanged(
								ConferenceImpl.this, pParticipant, newValue, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnActiveSpeakerHighlightingSettingChanged(final Participant pParticipant,
			final boolean newValue, final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onActiveSpeakerHighlightingSettingChanged(
								ConferenceImpl.this, pParticipant, newValue, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnVideoLayoutsUpdated() {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Carries no layout list; a listener that needs it calls getVideoLayouts,
						// which reads the list from native code again.
						listener.onVideoLayoutsUpdated(ConferenceImpl.this);
					}
				}
			);
		}
	}
	
	private void fireOnPartiallyInService() {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
				 	public void run() {
						// PartiallyInService and BackInService carry only the conference and no
						// reason code.
						listener.onPartiallyInService(ConferenceImpl.this);
					}
				}
			);
		}
	}
	
	private void fireOnBackInService() {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
				 	public void run() {
						listener.onBackInService(ConferenceImpl.this);
					}
				}
			);
		}
	}
	
	private void fireOnMuteParticipant(final Participant pParticipant,
			final boolean muted_via_focus, final boolean is_self_mute, final boolean is_remote_mute,
			final DVParticipantReasonCode reasonCode) {
		
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// The three booleans are forwarded in the order the listener method
						// declares them; since all share one type, swapping any two here would
						// still compile while mixing up focus, self and remote mute.
						listener.onMuteParticipant(ConferenceImpl.this, pParticipant, 
								muted_via_focus, is_self_mute, is_remote_mute, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnUnmuteParticipant(final Participant pParticipant, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onUnmuteParticipant(ConferenceImpl.this, pParticipant, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnUnmuteParticipantMicrophone(final Participant pParticipant) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onUnmuteParticipantMicrophone(ConferenceImpl.this, pParticipant);
					}
				}
			);
		}
	}
	
	private void fireOnHoldParticipant(final Participant pParticipant, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onHoldParticipant(ConferenceImpl.this, pParticipant, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnResumeParticipant(final Participant pParticipant, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onResumeParticipant(ConferenceImpl.this, pParticipant, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantAudioModeChanged(final Participant pParticipant, final int new_mode, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// The mode arrives as a raw int; it is not converted or range-checked
						// before listeners receive it, and the video, presentation and text
						// variants below behave the same way.
						listener.onParticipantAudioModeChanged(ConferenceImpl.this, pParticipant, new_mode, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantVideoModeChanged(final Participant pParticipant, final int new_mode, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantVideoModeChanged(ConferenceImpl.this, pParticipant, new_mode, reasonCode);
					}
				}
			);
		}
	}
	
	private void fireOnParticipantPresentationModeChanged(final Participant pParticipant, final int new_mode, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantPresentationModeChanged(ConferenceImpl.this, pParticipant, new_mode, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnParticipantTextModeChanged(final Participant pParticipant, final int new_mode, final DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantTextModeChanged(ConferenceImpl.this, pParticipant, new_mode, reasonCode);
					}
				}
			);
		}
	}

	/**
	 * These parameters are not declared final, yet the anonymous Runnable can capture them because
	 * they are effectively final, which needs Java 8 or later; assigning to any of them in this
	 * method would stop compilation.
	 */
	private void fireOnParticipantAudioMuteNotificationComplete(Participant pParticipant, boolean audio_mute, DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantAudioMuteNotificationComplete(ConferenceImpl.this, pParticipant, audio_mute, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnParticipantVideoMuteNotificationComplete(Participant pParticipant, boolean video_mute, DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantVideoMuteNotificationComplete(ConferenceImpl.this, pParticipant, video_mute, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnParticipantLocalRecordingNotificationComplete(Participant pParticipant, boolean is_active, DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantLocalRecordingNotificationComplete(ConferenceImpl.this, pParticipant, is_active, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnParticipantClickComplete(Participant pParticipant, int xPosition, int yPosition, int windowWidth, int windowHeight, DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Click position and window size go to listeners unchanged; no scaling of
						// the coordinates against the window dimensions happens here.
						listener.onParticipantClickComplete(ConferenceImpl.this, pParticipant, xPosition, yPosition, windowWidth, windowHeight, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnSetParticipantLanguageComplete(Participant pParticipant, DVParticipantReasonCode reasonCode) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onSetParticipantLanguageComplete(ConferenceImpl.this, pParticipant, reasonCode);
					}
				}
			);
		}
	}

	private void fireOnParticipantSpeakingLanguageChanged(Participant pParticipant, String old_value, String new_value) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Old value first, then new value, in the same order for the speaking,
						// translation and transcription variants.
						listener.onParticipantSpeakingLanguageChanged(ConferenceImpl.this, pParticipant, old_value, new_value);
					}
				}
			);
		}
	}

	private void fireOnParticipantTranslationLanguageChanged(Participant pParticipant, String old_value, String new_value) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantTranslationLanguageChanged(ConferenceImpl.this, pParticipant, old_value, new_value);
					}
				}
			);
		}
	}

	private void fireOnParticipantTranscriptionLanguageChanged(Participant pParticipant, String old_value, String new_value) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						listener.onParticipantTranscriptionLanguageChanged(ConferenceImpl.this, pParticipant, old_value, new_value);
					}
				}
			);
		}
	}

	private void fireOnRecordingStateChanged(Participant pParticipant, DVRecordingSessionState state, DVRSSReasonCode reason_code) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Also carries a participant and an RSS reason code, unlike
						// getRecordingState, which returns only the state.
						listener.onRecordingStateChanged(ConferenceImpl.this, pParticipant, state, reason_code);
					}
				}
			);
		}
	}

	private void fireOnConferenceEnded() {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
					new Runnable() {
						public void run() {
							// Does not release the handle; getters still reach native code after
							// this event unless release is called.
							listener.onConferenceEnded(ConferenceImpl.this);
						}
					}
			);
		}
	}
	
	private void fireOnPresenterChanged(Participant presenter, Participant prev_presenter) {
		for (final ConferenceEventListener listener : listeners) {
			EventDispatchHelper.dispatchCallback(listener,
				new Runnable() {
					public void run() {
						// Current presenter first and previous second, the same order
						// onActiveSpeakerChanged uses.
						listener.onPresenterChanged(ConferenceImpl.this, presenter, prev_presenter);
					}
				}
			);
		}
	}

	/**
	 * Delegates to getID, so printing or logging a released conference throws AlreadyReleased
	 * rather than returning a placeholder.
	 */
	public String toString() {
		return getID();
	}

	
	// Native method declarations
	
	private native java.lang.String nativeGetID(long _native);
	/**
	 * Each native method takes the handle as an argument instead of reading nativeThis, so the
	 * Java wrapper checks the value once and passes exactly that checked value.
	 */
	private native java.lang.String nativeGetURI(long _native);
	private native java.lang.String nativeGetConversationID(long _native);
	private native java.lang.String nativeGetGuestPin(long _native);
	private native java.lang.String nativeGetInvitationFromURI(long _native);
	private native java.lang.String nativeGetInvitationFromDisplayName(long _native);
	private native int nativeGetSIPResultCode(long _native);
	
	private native Call nativeGetCall(long _native);
	
	private native DVConferenceConnectionState nativeGetConnectionState(long _native);
	private native DVConferenceConnectionReasonCode nativeGetConnectionReasonCode(long _native);
	private native DVConferenceControlReasonCode nativeGetControlReasonCode(long _native);
	
	private native boolean nativeGetCanModifyConferenceLock(long _native);
	private native boolean nativeGetCanMuteAll(long _native);
	private native boolean nativeGetCanUnmuteAll(long _native);
	private native boolean nativeGetCanMuteOtherParticipant(long _native);
	private native boolean nativeGetCanUnmuteOtherParticipant(long _native);
	private native boolean nativeGetIsLocked(long _native);
	private native boolean nativeGetIsSTTEnabled(long _native);
	private native boolean nativeGetIsMuteAll(long _native);
	private native boolean nativeGetIsFailureResponsesIgnored(long _native);
	/**
	 * Video layout names come back as a String array built on the native side.
	 */
	private native java.lang.String [] nativeGetVideoLayouts(long _native);
	
	private native DVConferenceVideoLayoutMode nativeGetVideoLayoutMode(long _native);
	
	private native Participants nativeGetParticipants(long _native);
	
	private native void nativeSetIgnoreFailureResponses(long _native, boolean ignore);
	private native void nativeSetVideoLayoutMode(long _native, DVConferenceVideoLayoutMode mode);
	
	/** Frees the native instance. */
	private native void nativeRelease(long _native);
	
	/**
	 * JNI binds these declarations by class, method name and signature, so renaming one or
	 * changing its parameters needs the matching native function changed as well.
	 */
	private native Call nativeCreateCall(long _native);
	private native Call nativeInitialize(long _native);
	/** Accept the conference invitation. */
	private native Call nativeAccept(long _native);
	
	/** Reject the conference invitation. */
	private native void nativeReject(long _native);
	
	/** Leave the conference **/
	private native void nativeLeave(long _native);
	
	/** mute all participants */
	private native void nativeMuteAll(long _native);
	
	/** unmute all participants */
	private native void nativeUnmuteAll(long _native);
	
	/** remove the conference */
	private native void nativeRemove(long _native);
	
	/**
	 * Takes the desired lock state as a plain boolean alongside the handle.
	 */
	private native void nativeModifyLock(long _native, boolean locked);
	private native CustomVideoLayout nativeGetCustomVideoLayout(long _native);
	private native Participant nativeGetActiveSpeaker(long _native); 
	private native Participant nativeGetPresenter(long _native); 
	
	/**
	 * Recording state comes back as the DVRecordingSessionState enum object created by native
	 * code.
	 */
	private native DVRecordingSessionState nativeGetRecordingState(long _native);
}
