package com.dallezo.androidvideocalling.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.BaseContextWrappingDelegate;
import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This a general Activity class that consists of common logic implementation.
 * The differences between {@link BaseActivity} and {@link FuncActivity} are
 * that {@link FuncActivity} allows video calling functions.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Lifecycle logging for this class and every subclass goes through this logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BaseActivity.class);


    private static final String CHECK_NETWORK_WEBSITE = "http://speedtest.example";
    protected SharedPreferences prefs;

    /**
     * True only between onResumeFragments() and onPause(), which means fragments are resumed too,
     * not just the activity.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        setContentView(getLayoutId());
    }

    /**
     * A getter for layout ID.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onResumeFragments() {
        LOG.trace("onResumeFragments()");
        super.onResumeFragments();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        LOG.trace("onPause()");
        // Cleared before super.onPause(), so nothing called during the pause sees the activity as
        // still resumed.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the latest intent instead of the one that first created the
        // activity.
        setIntent(intent);
    }

    protected void showActionBarWithTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(title);
        }
    }

    public void onCheckNetwork() {
        LOG.trace("onCheckNetwork()");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(CHECK_NETWORK_WEBSITE));
        // Starts the browser only if some activity can handle the link, so startActivity() cannot
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Wraps {@code context} to cap the screen density at the stable device density
     * and to apply the locale override stored in the preferences.
     *
     * @param context The base context.
     * @return A context to initialize this activity with.
     */
    protected Context wrapContext(Context context) {
        // DENSITY_DEVICE_STABLE exists only from API 24, so older devices skip the density cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Fix for scaling issue on HD+ screen pixel per inch.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Configuration configuration = context.getResources().getConfiguration();
            // Only a density above the stable value is lowered. For example, 480 dpi on a device
            // with a stable 420 dpi is set back to 420, while a smaller density stays as it is.
            if (metrics.densityDpi > DisplayMetrics.DENSITY_DEVICE_STABLE) {
                configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                context = context.createConfigurationContext(configuration);
            }
        }

        // Wrap context after scaling fixed.
        return LocaleOverrideContextWrapper.wrap(context, PreferenceManager
                .getDefaultSharedPreferences(VideoCallingApp.getContext())
                .getString("locale", Locale.getDefault().getLanguage()));
    }

    // A reference to the AppCompatDelegate base wrapper that's set on the current instance. The
    // same instance is always returned by getDelegate().
    AppCompatDelegate baseContextWrappingDelegate;

    @Override
    public AppCompatDelegate getDelegate() {
        // Created lazily, once per activity, so every call returns the same delegate.
        if (baseContextWrappingDelegate == null) {
            // Wrap the base context delegate so that every base context goes through wrapContext().
            baseContextWrappingDelegate = new BaseContextWrappingDelegate(super.getDelegate()) {
                @Override
                public Context wrap(Context context) {
                    return BaseActivity.this.wrapContext(context);
                }
            };
        }
        return baseContextWrappingDelegate;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        Context context = super.createConfigurationContext(overrideConfiguration);

        // Contexts derived from this activity also get the density cap and locale override, not
        // just its base context.
        return wrapContext(context);
    }
}
