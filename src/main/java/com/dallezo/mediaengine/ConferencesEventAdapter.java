/*
 * Do-nothing implementation of ConferencesEventListener: override onConferenceCreated or
 * onConferenceRemoved as needed. Each constructor only forwards its Activity, View or Handler to
 * EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class ConferencesEventAdapter extends EventAdapter implements ConferencesEventListener {
	
	public ConferencesEventAdapter(Activity activity) {
		super(activity);
	}

	public ConferencesEventAdapter(View view) {
		super(view);
	}

	public ConferencesEventAdapter(Handler handler) {
		super(handler);
	}

	public void onConferenceCreated(Conference conference) {
	}
	
	public void onConferenceRemoved(Conference conference) {
	}
}
