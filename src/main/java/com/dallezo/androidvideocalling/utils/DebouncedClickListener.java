package com.dallezo.androidvideocalling.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onClickDebounced only when its ClickLock is free, then locks it for the lock's interval.
 * Listeners that share a lock block each other.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long DEFAULT_INTERVAL_MS = 500;

    private final ClickLock clickLock;

    public DebouncedClickListener() {
        this(new ClickLock(DEFAULT_INTERVAL_MS, false));
    }

    public DebouncedClickListener(ClickLock clickLock) {
        this.clickLock = clickLock;
    }

    @Override
    public final void onClick(View v) {
        if (clickLock.tryLock()) {
            onClickDebounced(v);
        }
    }

    public abstract void onClickDebounced(View v);

    /**
     * Frees itself once intervalMs has passed since it was locked. Setting lockedState to false
     * frees it at once.
     */
    public static class ClickLock {
        public boolean lockedState;
        private final long intervalMs;
        private long lockedAt;

        public ClickLock(long intervalMs, boolean lockedState) {
            this.intervalMs = intervalMs;
            this.lockedState = lockedState;
            this.lockedAt = SystemClock.elapsedRealtime();
        }

        synchronized boolean tryLock() {
            long now = SystemClock.elapsedRealtime();
            if (lockedState && now - lockedAt < intervalMs) {
                return false;
            }
            lockedState = true;
            lockedAt = now;
            return true;
        }
    }
}
