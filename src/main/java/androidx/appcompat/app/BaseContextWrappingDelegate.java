/*
 * Decorates another AppCompatDelegate so that a subclass can change the base context without
 * reimplementing the delegate. attachBaseContext2 lets the inner delegate produce its context
 * first, then hands that result to the subclass's wrap(Context). Every other override passes its
 * arguments straight through and returns the inner delegate's answer unchanged. The inner delegate
 * is fixed at construction, so lifecycle calls, content views, the action bar, window features and
 * night mode all follow it.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

/**
 * An AppCompatDelegate that forwards everything to the delegate it wraps, except that every base
 * context also goes through wrap(Context). It sits in this package because AppCompatDelegate's
 * constructor is package-private.
 */
public abstract class BaseContextWrappingDelegate extends AppCompatDelegate {

    /**
     * Target of every forwarded call, set once in the constructor; a null argument is not checked
     * there, so it would show up as a NullPointerException on the first forwarded call.
     */
    private final AppCompatDelegate wrapped;

    public BaseContextWrappingDelegate(AppCompatDelegate wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Returns the context to use in place of the given base context.
     */
    public abstract Context wrap(Context context);

    @Override
    public Context attachBaseContext2(Context context) {
        // The inner delegate runs first and wrap sees its return value, not the raw argument;
        // reversing the two would give the inner delegate the wrapped context and return its
        // result unwrapped.
        return wrap(wrapped.attachBaseContext2(context));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void attachBaseContext(Context context) {
        // The deprecated path does not call wrap, so only callers of attachBaseContext2 get the
        // wrapped context.
        wrapped.attachBaseContext(context);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return wrapped.getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        wrapped.setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return wrapped.getMenuInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        wrapped.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        wrapped.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        wrapped.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        wrapped.onStart();
    }

    @Override
    public void onStop() {
        wrapped.onStop();
    }

    @Override
    public void onPostResume() {
        wrapped.onPostResume();
    }

    @Override
    public void setTheme(int themeResId) {
        wrapped.setTheme(themeResId);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // The view type T is chosen by the caller and passed through to the inner delegate, which
        // does the lookup.
        return wrapped.findViewById(id);
    }

    @Override
    public void setContentView(View v) {
        wrapped.setContentView(v);
    }

    @Override
    public void setContentView(int resId) {
        wrapped.setContentView(resId);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        wrapped.setContentView(v, lp);
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        wrapped.addContentView(v, lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        wrapped.setTitle(title);
    }

    @Override
    public void invalidateOptionsMenu() {
        wrapped.invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        wrapped.onDestroy();
    }

    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        return wrapped.getDrawerToggleDelegate();
    }

    @Override
    public boolean requestWindowFeature(int featureId) {
        return wrapped.requestWindowFeature(featureId);
    }

    @Override
    public boolean hasWindowFeature(int featureId) {
        return wrapped.hasWindowFeature(featureId);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return wrapped.startSupportActionMode(callback);
    }

    @Override
    public void installViewFactory() {
        wrapped.installViewFactory();
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        // The context given here goes on unchanged; wrap applies only to the base context in
        // attachBaseContext2.
        return wrapped.createView(parent, name, context, attrs);
    }

    @Override
    public void setHandleNativeActionModesEnabled(boolean enabled) {
        wrapped.setHandleNativeActionModesEnabled(enabled);
    }

    @Override
    public boolean isHandleNativeActionModesEnabled() {
        return wrapped.isHandleNativeActionModesEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        wrapped.onSaveInstanceState(outState);
    }

    @Override
    public boolean applyDayNight() {
        // The inner delegate's day/night decision and its boolean result are reported as they are.
        return wrapped.applyDayNight();
    }

    @Override
    public void setLocalNightMode(int mode) {
        wrapped.setLocalNightMode(mode);
    }

    @Override
    public int getLocalNightMode() {
        return wrapped.getLocalNightMode();
    }
}
