/*
 * Polls call statistics every five seconds on the main thread and hands each new snapshot to the
 * attached callback. attachActivity resets the stored statistics, picks up the current call helper
 * and starts the polling loop. detachActivity stops the loop and drops the helper and the
 * callback. Each poll passes the previous snapshot to the helper, which returns the next one.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.os.Handler;
import android.os.Looper;

import com.dallezo.androidvideocalling.logic.mediaengine.CallHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.CallStatistics;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsUpdateManager {
	private static final Logger LOG = LoggerFactory.getLogger(StatisticsUpdateManager.class);

	/**
	 * Statistics update timer period in milliseconds.
	 */
	private static final int STATISTICS_TIMER_PERIOD = 5 * 1000;

	public interface Callback {
		void onCallStatisticsUpdated(CallStatistics aCallStatistics);
	}
	
	/**
	 * There is only one callback; attaching again replaces it.
	 */
	private Callback callback = null;
	private CallHelper callHelper;
	private CallStatistics callStatistics;

	private Handler statisticsTimerHandler = new Handler(Looper.getMainLooper());
	private Runnable statisticsTimerRunnable = new Runnable() {
		@Override
		public void run() {
			LOG.debug("Updating call statistics");
			CallStatistics lastCallStatistics = getCallStatistics();
			CallStatistics newCallStatistics = null;
			// Nothing is fetched unless both a callback and a helper are present. The loop still
			// reschedules itself, so polling goes on until detach.
			if (callback != null && callHelper != null) {
				try {
					// On the first poll after attach, the previous snapshot is the empty
					// CallStatistics(null) created there.
					newCallStatistics = callHelper.getStatistics(lastCallStatistics);
				} catch (IllegalHelperStateException e) {
					LOG.warn("StatisticsTimerRunnable.run()", e);
				}
			}
			// A null result or a helper exception keeps the previous snapshot and skips the
			// callback.
			if (newCallStatistics != null) {
				callStatistics = newCallStatistics;
				LOG.debug("Call Stats: " + newCallStatistics.getLogString());
				if (callback != null)
					callback.onCallStatisticsUpdated(callStatistics);
			}
			// Only removeCallbacks in detachActivity ends this self-rescheduling loop.
			statisticsTimerHandler.postDelayed(this, STATISTICS_TIMER_PERIOD);
		}
	};

	public void attachActivity(Callback aFragment) {
		LOG.trace("attachActivity()");
		callback = aFragment;
		callStatistics = new CallStatistics(null);

		CallController callController = VideoCallingService.getCallController();
		if (callController != null)
			callHelper = callController.getCallHelper();
		
		// Each attach posts another copy of the runnable, so attach is to be paired with
		// detachActivity, whose removeCallbacks drops every pending copy.
		statisticsTimerHandler.post(statisticsTimerRunnable);
	}

	public void detachActivity() {
		LOG.trace("detachActivity()");
		statisticsTimerHandler.removeCallbacks(statisticsTimerRunnable);
		// callStatistics is kept, so getCallStatistics still returns the last snapshot after
		// detach.
		callHelper = null;
		callback = null;
	}

	public CallStatistics getCallStatistics() {
		return callStatistics;
	}
}
