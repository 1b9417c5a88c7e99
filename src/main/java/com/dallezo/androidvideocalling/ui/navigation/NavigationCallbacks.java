/*
 * Gives fragments access to the host's CustomFragmentsNavigation instance.
 */
package com.dallezo.androidvideocalling.ui.navigation;

public interface NavigationCallbacks {
    CustomFragmentsNavigation getNavigation();
}
