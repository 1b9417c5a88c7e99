/*
 * Plays the part of the Android system for the app inside a single Robolectric test run. main
 * packs the actions into a system property, and Run replays them. Between actions, settle() runs
 * the main looper and starts services, activities and permission answers itself, where a phone
 * would hand that work to system processes.
 */
package com.dallezo.androidvideocalling.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The device's stand-in, not part of the app: it starts the app under Robolectric as a phone would
 * (the Application, then the launcher activity that the manifest names) and carries out a user's
 * actions, given as arguments or in a script file (-f file), one per line:
 * <pre>
 *   launch | open &lt;uri&gt; | tap &lt;id&gt; | type &lt;id&gt; &lt;text&gt; | back | key &lt;name&gt; | wait &lt;seconds&gt;
 *   screen | shot &lt;file.png&gt; | push key=value... | boot | notification | pick &lt;file&gt;...
 * </pre>
 * Ids are R.id names (the app's or android's), looked up in the front window, dialogs and menus
 * included. As the system it starts the activities and services the app asks for, and answers
 * permission requests and the overlay and "install unknown apps" settings screens with "allow"; its
 * browser, package installer and file picker print what they are asked (pick answers the picker).
 * Run it with stubs/device.
 */
public class Device {
    private static final String ACTIONS = "device.actions";

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // stubs/device hands the arguments over one per line, so that quoted texts keep their spaces
        if (args.length == 0 && System.getenv("DEVICE_ARGS") != null) {
            args = System.getenv("DEVICE_ARGS").split("\n");
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            switch (a) {
                case "": break;
                case "-f":
                    for (String line : Files.readAllLines(Paths.get(args[++i]))) {
                        if (!line.isBlank() && !line.trim().startsWith("#")) lines.add(line.trim());
                    }
                    break;
                case "open": case "tap": case "key": case "wait": case "shot": lines.add(a + " " + args[++i]); break;
                case "type": lines.add(a + " " + args[++i] + " " + args[++i]); break;
                case "push": case "pick": // the key=value pairs, or the files, that follow
                    StringBuilder words = new StringBuilder(a);
                    while (i + 1 < args.length && (a.equals("push") ? args[i + 1].contains("=") : new File(args[i + 1]).isFile())) {
                        words.append(' ').append(args[++i]);
                    }
                    lines.add(words.toString());
                    break;
                default: lines.add(a);
            }
        }
        // The run below happens in Robolectric's class loader, so the lines travel as a property.
        System.setProperty(ACTIONS, String.join("\n", lines));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.Browser");

    /** The picker's documents: files of this machine under content://device.files/&lt;path&gt;, with their name and size. */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "device.files";

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? file.getName()
                        : OpenableColumns.SIZE.equals(columns[i]) ? (Object) file.length() : null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Run {
        private final Application app = RuntimeEnvironment.getApplication();
        private final PackageManager pm = app.getPackageManager();
        /** The task's activities, the front one last; only that one is resumed. */
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
        private int toastsSeen, dialogsSeen, notificationsSeen, startId;
        /** The activity whose file picker is open, and its request code. */
        private ActivityController<? extends Activity> picker;
        private int pickerRequestCode;

        @Test
        public void run() throws Exception {
            // As a phone does at process start: the manifest's content providers (Firebase starts in one)
            for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
            // A phone has a default ringtone
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
            // and a microphone
            shadowOf(pm).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
            // and a browser
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            web.addDataScheme("https");
            shadowOf(pm).addActivityIfNotPresent(BROWSER);
            shadowOf(pm).addIntentFilterForActivity(BROWSER, web);
            Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
            for (String line : System.getProperty(ACTIONS).split("\n")) {
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                String[] w = line.split(" ", 3);
                try {
                    switch (w[0]) {
                        case "launch":
                            Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
                            if (launch == null) throw new NoSuchElementException("no launcher activity in the manifest");
                            start(launch, -1);
                            break;
                        case "open": start(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).setPackage(app.getPackageName()), -1); break;
                        case "tap": tap(find(w[1])); break;
                        case "type":
                            TextView field = (TextView) find(w[1]);
                            field.requestFocus();
                            field.setText(w.length > 2 ? w[2] : "");
                            break;
                        case "back": key(KeyEvent.KEYCODE_BACK); break;
                        case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
                        case "wait": pass((long) (Double.parseDouble(w[1]) * 1000)); break;
                        case "screen": screen(); break;
                        case "shot": shot(w[1]); break;
                        case "push": push(line.substring(4).trim()); break;
                        case "boot": boot(); break;
                        case "notification": notification(); break;
                        case "pick": pick(line.substring(4).trim().split(" ")); break;
                        default: throw new NoSuchElementException("unknown action");
                    }
                } catch (NoSuchElementException | ClassCastException e) {
                    System.out.println("  ! " + e.getMessage());
                }
                // Every action is followed by 500 ms of device time. A script therefore never runs
                // two actions back to back, as a faster user on a phone could.
                pass(500); // a user's pause
            }
            if (System.getenv("DEVICE_LOG") != null) { // the app's log files
                try (Stream<Path> files = Files.walk(app.getFilesDir().toPath())) {
                    for (Path log : files.filter(f -> f.toString().endsWith(".log")).toArray(Path[]::new)) {
                        System.out.println("== " + log.getFileName());
                        Files.readAllLines(log).forEach(System.out::println);
                    }
                }
            }
        }

        private ActivityController<? extends Activity> top() {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }

        /** Lets ms of device time pass; background threads get the same time for real. */
        private void pass(long ms) throws Exception {
            settle(0);
            for (; ms > 0; ms -= 100) {
                // Device time advances in whole 100 ms steps, each matched by a real 100 ms sleep
                // for background threads. The count rounds up, so "wait 0.25" runs three steps and
                // passes 300 ms, not 250.
                Thread.sleep(100);
                settle(100);
            }
        }

        /** Runs the main looper for ms of device time and does what the app asked of the system. */
        private void settle(long ms) throws ReflectiveOperationException {
            shadowOf(Looper.getMainLooper()).idle();
            system();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            system();
        }

        private void system() throws ReflectiveOperationException {
            for (boolean busy = true; busy; ) {
                busy = false;
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    busy = true;
                    String name = pm.resolveService(intent, 0).serviceInfo.name;
                    ServiceController<? extends Service> service = services.get(name);
                    if (service == null) {
                        System.out.println("  (system: starts " + name.substring(name.lastIndexOf('.') + 1) + ")");
                        services.put(name, service = Robolectric.buildService(loadClass(name, Service.class), intent).create());
                    }
                    service.withIntent(intent).startCommand(0, ++startId);
                }
                while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                    busy |= stopService(pm.resolveService(intent, 0).serviceInfo.name);
                }
                for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
                    if (shadowOf(s.getValue().get()).isStoppedBySelf()) busy |= stopService(s.getKey());
                }
                ShadowActivity.IntentForResult started;
                while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                    shadowOf(app).getNextStartedActivity();
                    busy = true;
                    start(started.intent, started.requestCode);
                }
                for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                    if (c.get().isFinishing()) {
                        busy = true;
                        finish(c);
                    }
                }
                // The permission dialog: the user allows
                ActivityController<? extends Activity> top = top();
                ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top.get()).getLastRequestedPermission();
                if (request != null && answered.put(top.get(), request) != request) {
                    busy = true;
                    System.out.println("  (system: allowed " + String.join(", ", request.requestedPermissions) + ")");
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    // Every permission is granted at once with no prompt, unlike Android, where
                    // the user may deny. The zero-filled results array reports each one as
                    // PackageManager.PERMISSION_GRANTED, whose value is 0.
                    top.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[request.requestedPermissions.length]);
                }
                if (busy) shadowOf(Looper.getMainLooper()).idle();
            }
        }

        private boolean stopService(String name) {
            ServiceController<? extends Service> service = services.remove(name);
            if (service == null) return false;
            if (shadowOf(service.get()).isForegroundStopped() && !shadowOf(service.get()).getNotificationShouldRemoved()) {
                // stopForeground(false) leaves the notification to the user, as on a phone
                ReflectionHelpers.setField(Shadow.extract(service.get()), "lastForegroundNotificationAttached", false);
            }
            service.destroy();
            return true;
        }

        private void start(Intent intent, int requestCode) throws ReflectiveOperationException {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            // Only this app's own activities are ever started. On Android, an intent that resolves
            // to another package would open that app. Here it only prints a line, records the
            // picker or sets a setting, and the task list is left unchanged.
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                String action = intent.getAction();
                if (info != null && BROWSER.getPackageName().equals(info.activityInfo.packageName)) {
                    System.out.println("  (system: browser opens " + intent.getDataString() + ")");
                } else if (Intent.ACTION_INSTALL_PACKAGE.equals(action)) {
                    System.out.println("  (system: installs " + intent.getDataString() + ")");
                } else if (Intent.ACTION_CHOOSER.equals(action) && top() != null) {
                    System.out.println("  (system: file picker open, answer with pick)");
                    picker = top();
                    pickerRequestCode = requestCode;
                } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action) && top() != null) {
                    System.out.println("  (system: overlay settings, allowed)");
                    ShadowSettings.setCanDrawOverlays(true);
                    shadowOf(top().get()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                } else if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(action)) {
                    System.out.println("  (system: install unknown apps settings, allowed)");
                    shadowOf(pm).setCanRequestPackageInstalls(true);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) { // answered in system()
                    System.out.println("  (system: nothing here handles " + intent + ")");
                }
                return;
            }
            Class<? extends Activity> cls = loadClass(info.activityInfo.name, Activity.class);
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (top() != null) finish(top());
            }
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : activities) if (c.get().getClass() == cls) existing = c;
            int mode = info.activityInfo.launchMode;
            boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // LAUNCH_SINGLE_INSTANCE is handled like LAUNCH_SINGLE_TASK here, since both are at
            // least LAUNCH_SINGLE_TASK. On Android a singleInstance activity lives alone in a task
            // of its own, whereas this device keeps a single list as its only task.
            if (existing != null && (mode >= ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                while (top() != existing) finish(top());
                if (!singleTop) finish(existing);
            }
            boolean reorder = (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
            if (existing != null && existing == top() && (singleTop || reorder)) {
                existing.pause().newIntent(intent).resume();
                return;
            }
            if (existing != null && reorder) {
                top().pause().stop();
                activities.remove(existing);
                activities.add(existing);
                existing.newIntent(intent).restart().resume();
                return;
            }
            if (top() != null) top().pause().stop();
            activities.add(Robolectric.buildActivity(cls, intent).setup());
        }

        private void finish(ActivityController<? extends Activity> c) {
            boolean front = c == top();
            if (front) c.pause().stop();
            c.destroy();
            activities.remove(c);
            if (front && top() != null) top().restart().resume();
        }

        private static <T> Class<? extends T> loadClass(String name, Class<T> type) throws ClassNotFoundException {
            return Class.forName(name).asSubclass(type);
        }

        /** The windows on screen, bottom first: the front activity's and the dialogs and menus above it. */
        private List<View> windows() {
            List<View> decors = new ArrayList<>();
            for (ActivityController<? extends Activity> c : activities) decors.add(c.get().getWindow().getDecorView());
            View front = top() == null ? null : top().get().getWindow().getDecorView();
            List<View> windows = new ArrayList<>(); // the front activity's dialogs stay above it
            if (front != null && front.isShown()) windows.add(front);
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.isShown() && !decors.contains(root)) windows.add(root);
            }
            return windows;
        }

        private View find(String name) {
            List<View> windows = windows();
            if (windows.isEmpty()) throw new NoSuchElementException("no window");
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(name.replace("android:", ""), "id", "android");
            View found = find(windows.get(windows.size() - 1), id);
            if (found == null && id == android.R.id.home) { // a toolbar's navigation button has no id of its own
                View toolbar = find(windows.get(windows.size() - 1), androidx.appcompat.widget.Toolbar.class);
                found = toolbar == null ? null : ReflectionHelpers.getField(toolbar, "mNavButtonView");
            }
            if (found == null && id == 0) found = find(windows.get(windows.size() - 1), name); // a shown text, e.g. a list row's
            if (found == null) throw new NoSuchElementException("no view " + name + " on screen");
            return found;
        }

        /** The top-most shown view with that id (an Integer), of that class or showing that text (a String). */
        private static View find(View view, Object idOrClass) {
            if (!view.isShown()) return null;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), idOrClass);
                    if (found != null) return found;
                }
            }
            boolean match = idOrClass instanceof Class ? ((Class<?>) idOrClass).isInstance(view)
                    : idOrClass instanceof String ? view instanceof TextView && idOrClass.equals(((TextView) view).getText().toString())
                    : idOrClass.equals(view.getId());
            return match ? view : null;
        }

        /**
         * As a finger would: the view or its nearest clickable parent is clicked, a list's row (a dropdown's, a spinner's)
         * picked, a link in a text clicked.
         */
        private static void tap(View view) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) view).getText();
                ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
                if (links.length > 0) {
                    links[0].onClick(view);
                    return;
                }
            }
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            view.performClick();
        }

        /** A key pressed and released, as the front window gets it: back, or any KeyEvent name such as CALL. */
        private void key(int code) {
            List<View> windows = windows();
            if (windows.isEmpty()) throw new NoSuchElementException("no window");
            View front = windows.get(windows.size() - 1);
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }

        private void screen() {
            System.out.println("  [" + (top() == null ? "home screen" : top().get().getClass().getSimpleName()) + "]");
            for (View window : windows()) print(window);
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
            }
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
                StringBuilder texts = new StringBuilder();
                collectTexts(dialogs.get(dialogsSeen).getWindow().getDecorView(), texts);
                System.out.println("  dialog:" + texts);
            }
            List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
            for (; notificationsSeen < notifications.size(); notificationsSeen++) {
                Bundle extras = notifications.get(notificationsSeen).extras;
                System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        /** One line per shown text, progress bar or clickable view that has an id. */
        private void print(View view) {
            if (!view.isShown()) return;
            String text = text(view);
            String id = view.getId() != View.NO_ID ? idName(view.getId())
                    : view.getParent() instanceof androidx.appcompat.widget.Toolbar
                    && view == ReflectionHelpers.getField(view.getParent(), "mNavButtonView") ? "android:home" : null;
            if (text != null) {
                System.out.println("  " + (id == null ? "" : id + ": ") + text);
            } else if (view instanceof WebView) {
                System.out.println("  " + id + ": (page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
            } else if (id != null && view instanceof ProgressBar) {
                System.out.println("  " + id + ": (progress)");
            } else if (id != null && view.isClickable()) {
                System.out.println("  " + id + ": [" + view.getClass().getSimpleName() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }

        /** What a TextView shows (hints in brackets, passwords as dots), or null. */
        private static String text(View view) {
            if (!(view instanceof TextView)) return null;
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (tv.getTransformationMethod() != null) text = tv.getTransformationMethod().getTransformation(text, tv);
            if (text.length() == 0 && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            if (view instanceof CompoundButton) text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            return text.toString().trim().isEmpty() ? null : text.toString().replace('\n', ' ');
        }

        private void collectTexts(View view, StringBuilder texts) {
            String text = text(view);
            if (text != null) texts.append(' ').append(text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }

        private String idName(int id) {
            try {
                String name = app.getResources().getResourceEntryName(id);
                return "android".equals(app.getResources().getResourcePackageName(id)) ? "android:" + name : name;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Draws the windows on screen into a PNG, dimming behind dialogs as the system does. */
        private void shot(String file) throws Exception {
            int width = app.getResources().getDisplayMetrics().widthPixels;
            int height = app.getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            for (View window : windows()) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // The dim is drawn as black with alpha dimAmount * 255 over everything drawn
                    // so far. For example, a dimAmount of 0.6 gives alpha 153.
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                if (window.getWidth() == 0) {
                    window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    window.layout(0, 0, width, height);
                }
                Rect frame = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, window.getWidth(),
                        window.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (" + width + "x" + height + " written to " + file + ")");
        }

        /** A data message as the push service delivers it. */
        private void push(String pairs) throws Exception {
            Bundle data = new Bundle();
            Matcher pair = Pattern.compile("(\\S+?)=(.*?)(?=\\s+\\S+?=|$)").matcher(pairs);
            while (pair.find()) data.putString(pair.group(1), pair.group(2));
            ResolveInfo info = pm.resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
            if (info == null) throw new NoSuchElementException("no push service in the manifest");
            ServiceController<? extends Service> service =
                    Robolectric.buildService(loadClass(info.serviceInfo.name, Service.class)).create();
            ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage(data));
            settle(0);
            service.destroy();
        }

        /** The user taps the newest notification. */
        private void notification() throws Exception {
            List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
            if (notifications.isEmpty()) throw new NoSuchElementException("no notification");
            // The notification stays in the manager's list after the tap even when it is set to
            // auto-cancel, whereas Android would remove such a notification when it is tapped.
            notifications.get(notifications.size() - 1).contentIntent.send();
        }

        /** The user picks these files of the current directory in the open file picker. */
        private void pick(String[] names) {
            if (picker == null || !activities.contains(picker)) throw new NoSuchElementException("no file picker open");
            ClipData picked = null;
            for (String name : names) {
                File file = new File(name).getAbsoluteFile();
                if (!file.isFile()) throw new NoSuchElementException("no file " + name);
                ClipData.Item item = new ClipData.Item(new Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).path(file.getPath()).build());
                if (picked == null) picked = new ClipData(null, new String[]{"*/*"}, item);
                else picked.addItem(item);
            }
            Intent data = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data.setClipData(picked);
            shadowOf(picker.get()).callOnActivityResult(pickerRequestCode, Activity.RESULT_OK, data);
            picker = null;
        }

        private void boot() throws Exception {
            Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(boot, 0);
            if (receivers.isEmpty()) throw new NoSuchElementException("no boot receiver in the manifest");
            for (ResolveInfo receiver : receivers) {
                // Each receiver is created through its no-argument constructor and handed the
                // broadcast directly, with the Application as its context, instead of having the
                // broadcast delivered by the system.
                loadClass(receiver.activityInfo.name, BroadcastReceiver.class).getDeclaredConstructor().newInstance().onReceive(app, boot);
            }
        }
    }
}
