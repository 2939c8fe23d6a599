package com.ixrovex.tdv.rockoftalk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovex.stubs.BackendServer;
import com.ixrovex.stubs.VoiceAdServer;
import com.ixrovex.tdv.rockoftalk.activities.SplashScreenActivity;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.parse.ParseTestHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app on Robolectric, for the start (AppStart) and the tests: starts the
 * stand-in servers and points the app at them, runs the main looper, hosts started services and media,
 * grants the permissions the app asks for (as a user tapping Allow), starts each activity the app
 * starts and hands results back to the one that asked, and reports the task in front. Each screen that
 * comes to the front is printed (activity class and texts) and, when screens are kept, saved as a PNG
 * under target/screens/.
 *
 * The servers must be started before Robolectric creates the application (call startServers() from
 * a @BeforeClass), since the application builds the voice-ad client with its host in onCreate.
 */
public class AppDriver {

    /** A screen with nothing new for this long (real time), once the app loads no news, is waiting for the user. */
    private static final long QUIET_MS = 3000;

    /** Permissions a device grants at install; the others the user grants when asked. */
    private static final List<String> ASKED = Arrays.asList("android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE", "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

    public static BackendServer backend;
    public static VoiceAdServer voiceAd;

    /** Starts the stand-in servers (once per run) and points the app's host settings at them. */
    public static void startServers() throws IOException {
        if (backend == null) {
            backend = BackendServer.start();
            voiceAd = new VoiceAdServer().start();
        }
        backend.pointApp();
        voiceAd.pointApp();
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final ServiceHost services = new ServiceHost(application);
    private final HostMedia media = new HostMedia().install();
    private final Deque<Screen> stack = new ArrayDeque<Screen>();
    private final List<String> shown = new ArrayList<String>();
    private List<String> shownTexts;
    private final List<Intent> outside = new ArrayList<Intent>();
    private final java.util.Set<ShadowActivity.PermissionsRequest> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<ShadowActivity.PermissionsRequest, Boolean>());
    private final boolean keepScreens;
    private int shots;

    public AppDriver(boolean keepScreens) {
        this.keepScreens = keepScreens;
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        grantInstallPermissions();
    }

    /**
     * Process end: the screens are destroyed too, so that their receivers (the support
     * LocalBroadcastManager is static) hear nothing of the next run in this JVM, and Parse starts
     * afresh with the next application, as in a new process.
     */
    public void finish() {
        List<Screen> screens = new ArrayList<Screen>(stack);
        closeAll();
        for (Screen screen : screens) {
            screen.controller.destroy();
        }
        ParseTestHelper.destroy();
    }

    /**
     * The user leaves the app and the system ends its process: the screens are stopped, and, as when a
     * process is killed, not destroyed.
     */
    public void closeAll() {
        Screen front = stack.peek();
        if (front != null && !front.activity().isFinishing()) {
            front.controller.pause().stop();
        }
        stack.clear();
        frontTask(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        services.pump();
    }

    /** The running tasks as the system reports them: the one in front first. */
    private void frontTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    /** Puts the device in Sunnyvale (network location), near the stand-in's traffic incident and weather. */
    public static void placeDeviceInSunnyvale() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.3705);
        here.setLongitude(-122.0398);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Sends the intent to its activity and runs the app until it waits for the user. */
    public Activity launch(Intent intent) throws Exception {
        open(intent, -1);
        return runUntilQuiet();
    }

    /** A new user's way from the launcher to the main screen: the terms, Allow, and Skip on the login screen. */
    public Activity firstRunToMain() throws Exception {
        launch(launcherIntent());
        tap(R.id.on_boarding_play_iv);
        tap(R.id.allow_permissions_allow);
        return tap(R.id.tv_skip);
    }

    /** Taps the view of the front screen and runs the app until it waits for the user again. */
    public Activity tap(int viewId) throws Exception {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + viewId + " on " + top().getClass().getName());
        }
        view.performClick();
        return runUntilQuiet();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** The activity classes shown, in order. */
    public List<String> shown() {
        return shown;
    }

    /** The intents the app sent to other apps' screens. */
    public List<Intent> outside() {
        return outside;
    }

    public ServiceHost services() {
        return services;
    }

    public HostMedia media() {
        return media;
    }

    /**
     * Runs the main looper and the host's part until the app's news load (first run, reload) is
     * done and then nothing changes for a while.
     */
    public Activity runUntilQuiet() throws Exception {
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastChange < QUIET_MS && !stack.isEmpty()) {
            services.advance(200);
            Thread.sleep(50);
            if (step() || NewsPlayApplication.getInstance().getNewsPlayManager().isLoadingData()) {
                lastChange = System.currentTimeMillis();
            }
        }
        if (!stack.isEmpty() && !texts(top().getWindow().getDecorView()).equals(shownTexts)) {
            show(top()); // the screen changed since it came to the front: as the user now sees it
        }
        System.out.println("[start] waits for the user on "
                + (stack.isEmpty() ? "no screen" : top().getClass().getName()));
        return top();
    }

    /**
     * Runs the main looper and the host's part for this long of the app's time, opening and closing
     * the screens the app starts and finishes.
     */
    public void advance(long millis) throws Exception {
        services.advance(millis);
        if (!stack.isEmpty()) {
            step();
        }
    }

    /** One pass of the host's work; true when something changed. */
    private boolean step() throws Exception {
        Screen front = stack.peek();
        ShadowActivity shadow = shadowOf(front.activity());
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        if (ask != null && answered.add(ask)) {
            shadowOf(application).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            System.out.println("[start] allow " + Arrays.toString(ask.requestedPermissions));
            front.activity().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
            return true;
        }
        // every activity the app starts, from any context (requestCode -1 when no result is asked)
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        if (next != null) {
            open(next.intent, next.requestCode);
            return true;
        }
        for (Screen screen : stack) {
            if (screen.activity().isFinishing()) {
                close(screen);
                return true;
            }
        }
        return false;
    }

    private void close(Screen screen) throws Exception {
        boolean wasFront = screen == stack.peek();
        stack.remove(screen);
        ShadowActivity finished = shadowOf(screen.activity());
        if (wasFront) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
        Screen caller = stack.peek();
        if (caller != null && wasFront) {
            if (screen.requestCode >= 0) {
                shadowOf(caller.activity()).callOnActivityResult(screen.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
            if (!caller.activity().isFinishing()) {
                caller.controller.restart().resume();
                show(caller.activity());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the permission dialog: the host answers it as the user (see step)
        }
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo found = application.getPackageManager().resolveActivity(intent, 0);
            if (found == null || !application.getPackageName().equals(found.activityInfo.packageName)) {
                // another app's screen (browser, mail, store): the host here has none
                System.out.println("[start] outside the app: " + intent);
                outside.add(intent);
                return;
            }
            intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (reuse(cls, intent, application.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode)) {
            return;
        }
        System.out.println("[start] start " + cls.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        Screen below = stack.peek();
        boolean belowShows = below != null && !below.activity().isFinishing();
        if (belowShows) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(new Screen(controller, requestCode));
        if (belowShows) {
            below.controller.stop();
        }
        services.pump();
        show(controller.get());
    }

    /**
     * The manifest's launch mode and the intent's flags, as a device takes them: a singleTask screen, or
     * one started with CLEAR_TOP and SINGLE_TOP, that stands in the task has the ones above it destroyed
     * (the system ends them: the app's finish() is not called); a singleTop one only when it is in front.
     * It gets the intent through onNewIntent and comes to the front.
     */
    private boolean reuse(Class<? extends Activity> cls, Intent intent, int launchMode) throws Exception {
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean clearTop = singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = singleTask || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        Screen found = null;
        for (Screen screen : stack) {
            if (screen.activity().getClass() == cls && !screen.activity().isFinishing()) {
                found = screen;
                break;
            }
            if (!clearTop) {
                break; // singleTop alone reuses only the screen in front
            }
        }
        if (found == null || !singleTop) {
            return false;
        }
        System.out.println("[start] to the front " + cls.getName());
        Screen top = stack.peek();
        while (stack.peek() != found) {
            Screen above = stack.pop();
            if (above == top) {
                above.controller.pause(); // the others were stopped when a screen came over them
            }
            above.controller.stop().destroy();
        }
        if (found == top) {
            found.controller.pause().newIntent(intent).resume();
        } else {
            found.controller.newIntent(intent).restart().resume();
        }
        show(found.activity());
        return true;
    }

    /** Prints the screen's activity and texts and saves it as a PNG. */
    private void show(Activity activity) throws Exception {
        shown.add(activity.getClass().getName());
        frontTask(activity.getComponentName());
        System.out.println("[start] screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        shownTexts = texts(root);
        for (String text : shownTexts) {
            System.out.println("[start]   text: " + text);
        }
        if (!keepScreens) {
            return;
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start]   saved " + png);
    }

    /** The texts the screen shows, in layout order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        addTexts(root, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** As an install does: the manifest's permissions that need no user's answer. */
    private void grantInstallPermissions() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                if (!ASKED.contains(permission)) {
                    shadowOf(application).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
