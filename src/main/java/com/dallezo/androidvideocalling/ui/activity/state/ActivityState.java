/*
 * Contract for screen state that saves itself to, and restores itself from, a Context.
 */
package com.dallezo.androidvideocalling.ui.activity.state;

import android.content.Context;

public interface ActivityState {
    void save(Context context);

    void restore(Context context);
}
