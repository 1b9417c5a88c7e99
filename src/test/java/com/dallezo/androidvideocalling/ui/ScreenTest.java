package com.dallezo.androidvideocalling.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.DbHelper;
import com.dallezo.androidvideocalling.data.Rooms;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main screens as a user works them: MainActivity started as the app starts it, then taps and typing. */
public abstract class ScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    private ActivityController<MainActivity> controller;

    /** A phone whose user has allowed what the app asks for, and a new process: the app's singletons start again. */
    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        newProcess();
    }

    protected static void newProcess() {
        ReflectionHelpers.setStaticField(DbHelper.class, "database", null);
        ReflectionHelpers.setStaticField(Rooms.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivityState.class, "instance", null);
    }

    protected MainActivity launch(Intent intent) {
        close();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Leaves the activity, which lets go of the managers it registered with. */
    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    protected MainActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background work (the app's AsyncTasks) runs on its own threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected Fragment front() {
        Fragment front = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flFragmentContainer && fragment.isVisible()) front = fragment;
        }
        return front;
    }

    /** A view of the front page (hidden pages keep theirs), else of the window, e.g. the toolbar's menu. */
    protected <T extends View> T view(int id) {
        T view = front().getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    /** Then a user's pause, which also frees the app's guard against double taps. */
    protected void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void back() {
        main.onBackPressed();
        idle();
    }

    protected void openSettings(int row) {
        main.onSettingsClick();
        idle();
        tap(row);
    }
}
