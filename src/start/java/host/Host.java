/*
 * Does the Android system's part for the app under Robolectric, as a device would: starts the
 * activities the app asks for (the launcher first), keeps their back stack and lifecycles,
 * delivers results, grants the runtime permissions the app asks for, runs the services the app
 * starts, and runs the main looper while the app's network threads work. Used by the start
 * command (Start) and by the tests. Every class the app uses comes from the project.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solnevia.android.live.websocket.WebSocketHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class Host {

    static {
        // bindService creates the real service and hands its binder over, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One activity on the back stack, with the request that started it. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode = -1;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private long lastStep = System.currentTimeMillis();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Service> services = new ArrayList<>();
    /** The SurfaceViews that have their surface. */
    private final Set<View> surfaces = new HashSet<>();
    /** Each activity that came to the front, in order. */
    public final List<String> shown = new ArrayList<>();

    public Host() {
        // The media player plays what the app hands it for the length of the media.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(mediaLength(ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    /**
     * The length in ms of the media at the address: an MP3 file (128 kbit/s, 44.1 kHz frames of
     * 417 bytes) is timed by its frames; other media count as 3 s.
     */
    static int mediaLength(String address) {
        if (address.endsWith(".mp3")) {
            try (InputStream in = address.startsWith("http") ? new URL(address).openStream()
                    : new FileInputStream(address.replace("file://", ""))) {
                return (int) (in.readAllBytes().length / 417 * 1152 * 1000L / 44100);
            } catch (IOException e) {
                return 0;
            }
        }
        return 3000;
    }

    /** Starts the app's launcher activity, found from its MAIN/LAUNCHER intent. */
    public static Host launch() {
        Host host = new Host();
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        return host;
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T front(Class<T> type) {
        Activity activity = front();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** Starts an activity as the system would on startActivity. */
    public Activity open(Intent intent) {
        Screen screen = new Screen();
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent == intent) {
            shadowOf(app).getNextStartedActivityForResult();
            screen.requester = front();
            screen.requestCode = forResult.requestCode;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The system's permission dialog, answered as a user who taps Allow (PERMISSION_GRANTED is 0).
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            screen.requester.onRequestPermissionsResult(screen.requestCode, names, new int[names.length]);
            return screen.requester;
        }
        int flags = intent.getFlags();
        boolean singleTask = launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK;
        // As on Android, CLEAR_TASK takes effect only together with NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
            for (Screen s : stack) {
                if (s.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.peek() != s) {
                        close(stack.pop());
                    }
                    if (singleTask) {
                        // The task's instance takes the intent and comes to the front.
                        s.controller.newIntent(intent).restart().resume();
                        shown(s.controller.get());
                        return s.controller.get();
                    }
                    close(stack.pop());
                    break;
                }
            }
        }
        Screen below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen.controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(screen);
        screen.controller.setup();
        shown(screen.controller.get());
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
        return screen.controller.get();
    }

    /** The activity's launch mode from the manifest (standard for one it doesn't declare). */
    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The back stack's activities by name, the front first. */
    public List<String> backStack() {
        List<String> names = new ArrayList<>();
        for (Screen screen : stack) {
            names.add(screen.controller.get().getClass().getSimpleName());
        }
        return names;
    }

    private void shown(Activity activity) {
        String name = activity.getClass().getSimpleName();
        shown.add(name);
        System.out.println("screen: " + name);
    }

    /** Ends the activity from the step it has reached: one already paused or stopped is not paused again. */
    private void close(Screen screen) {
        Activity activity = screen.controller.get();
        if (ReflectionHelpers.<Boolean>getField(activity, "mResumed")) {
            screen.controller.pause();
        }
        if (!ReflectionHelpers.<Boolean>getField(activity, "mStopped")) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** Runs the app for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, at most the given real time; tells whether it held. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** One round of the system's work: the main looper, then started activities and services, then finished activities. */
    public void step() {
        // The main looper's clock follows real time, so delayed work runs when it would on a device.
        // The clock is moved first, so what the app starts in this step (a track) runs from now; a
        // step moves it 100 ms at most, so the host's own slow work (starting a screen) doesn't make
        // the app's timers and media jump past what the network answers meanwhile.
        long now = System.currentTimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(now - lastStep, 100)));
        shadowOf(Looper.getMainLooper()).idle();
        lastStep = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        if (front() != null) {
            turnScreen();
        }
        updateSurfaces();
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasFront = screen == stack.peek();
                it.remove();
                close(screen);
                if (screen.requester != null && !screen.requester.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(activity);
                    ReflectionHelpers.callInstanceMethod(Activity.class, screen.requester, "onActivityResult",
                            ClassParameter.from(int.class, screen.requestCode),
                            ClassParameter.from(int.class, shadow.getResultCode()),
                            ClassParameter.from(Intent.class, shadow.getResultIntent()));
                }
                if (wasFront && !stack.isEmpty()) {
                    Screen back = stack.peek();
                    back.controller.restart().resume();
                    shown(back.controller.get());
                }
                it = stack.iterator();
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Turns the screen to the orientation the front activity asks for, as the window manager does. */
    private void turnScreen() {
        int asked = front().getRequestedOrientation();
        int now = app.getResources().getConfiguration().orientation;
        if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && now != Configuration.ORIENTATION_LANDSCAPE
                || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            turn(asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** Turns the device to landscape or portrait, as the user does; the front activity gets the new configuration. */
    public void turn(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        stack.peek().controller.configurationChange();
    }

    /**
     * Gives the front window's SurfaceViews their surfaces and takes them from windows that left
     * the front, as the window manager does.
     */
    private void updateSurfaces() {
        Set<View> front = new HashSet<>();
        if (front() != null) {
            findSurfaces(front().getWindow().getDecorView(), front);
        }
        for (View view : new ArrayList<>(surfaces)) {
            if (!front.contains(view)) {
                surfaces.remove(view);
                surface(view, false);
            }
        }
        for (View view : front) {
            if (surfaces.add(view)) {
                surface(view, true);
            }
        }
    }

    private static void surface(View view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    private static void findSurfaces(View view, Set<View> found) {
        if (view instanceof SurfaceView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSurfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                if (running.getClass() == type) {
                    running.onStartCommand(intent, 0, services.size());
                    return;
                }
            }
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size()).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses Back on the front activity. */
    public void back() {
        front().onBackPressed();
        step();
    }

    /** Presses Home: the front activity goes to the background (paused, stopped). */
    public void home() {
        stack.peek().controller.pause().stop();
        step();
    }

    /** Brings the app back from the background: the front activity restarts. */
    public void reopen() {
        stack.peek().controller.restart().resume();
        step();
    }

    /** Saves a PNG of the front activity's window. */
    public File screenshot(String name) throws IOException {
        View root = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Ends every activity and service and the app's connection, as the system does when the process ends. */
    public void close() {
        while (!stack.isEmpty()) {
            Screen screen = stack.pop();
            if (!screen.controller.get().isDestroyed()) {
                close(screen);
            }
        }
        for (Service service : services) {
            service.onDestroy();
        }
        WebSocketHelper.getInstance().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
