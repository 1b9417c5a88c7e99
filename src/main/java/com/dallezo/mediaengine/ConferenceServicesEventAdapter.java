/*
 * Empty-bodied base for ConferenceServicesEventListener, so a subclass overrides only the created
 * or removed callback it needs. The constructors only forward to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class ConferenceServicesEventAdapter extends EventAdapter implements ConferenceServicesEventListener {
	
	public ConferenceServicesEventAdapter(Activity activity) {
		super(activity);
	}

	public ConferenceServicesEventAdapter(View view) {
		super(view);
	}

	public ConferenceServicesEventAdapter(Handler handler) {
		super(handler);
	}

	public void onConferenceServiceCreated(ConferenceService conferenceService) {
	}
	
	public void onConferenceServiceRemoved(ConferenceService conferenceService) {
	}
}
