package com.jaldafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.shadows.ShadowInstrumentation;

import standin.StandIn;

/**
 * The app as the tests and the start command run it: the stand-in servers start first, so that
 * DolphinApplication's own start finds them from its first connect. Robolectric ends each test
 * with onTerminate: the screens the test left open are closed there, and the replies already on
 * their way are handled, so that none lands in the next test.
 */
public class StandInApplication extends DolphinApplication {

    /** Each open screen and how far it has come: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> screens = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        try {
            // Before super.onCreate so the servers answer the app's first connect; if they fail to
            // start, the app does not start either.
            StandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Registered before super.onCreate so no screen goes untracked.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { screens.put(activity, 1); }
            public void onActivityStarted(Activity activity) { screens.put(activity, 2); }
            public void onActivityResumed(Activity activity) { screens.put(activity, 3); }
            // Pause steps back to 2 and stop to 1, so the number tells which closing calls a
            // screen still needs.
            public void onActivityPaused(Activity activity) { screens.put(activity, 2); }
            public void onActivityStopped(Activity activity) { screens.put(activity, 1); }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
        });
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Newest first, as the system closes them: their own onStop and onDestroy stop their polling.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // LinkedHashMap keeps creation order, so reversing it gives newest first; the copy lets
        // onDestroy remove entries while looping.
        List<Activity> open = new ArrayList<>(screens.keySet());
        Collections.reverse(open);
        for (Activity activity : open) {
            int state = screens.get(activity);
            activity.finish();
            // Only the calls a screen has not had: a resumed one is paused and stopped, a started
            // one only stopped.
            if (state == 3) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state >= 2) {
                instrumentation.callActivityOnStop(activity);
            }
            // Every open screen is destroyed, which also removes it from screens.
            instrumentation.callActivityOnDestroy(activity);
        }
        try {
            // Up to 10 s for replies to arrive and their callbacks to run on the main looper.
            long end = System.currentTimeMillis() + 10000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } while (requestsOut() > 0 && System.currentTimeMillis() < end);
            // Failing here keeps late replies from landing in the next test.
            if (requestsOut() > 0) {
                throw new IllegalStateException("requests still out 10 s after the screens closed");
            }
            // One more idle runs what the last reply posted.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /** The requests of both versions' clients not yet answered, or answered and not yet posted to the main thread. */
    private static int requestsOut() throws Exception {
        // Both clients are read by field name through reflection; renaming httpClient, instance,
        // restAdapter or httpExecutor breaks this.
        Dispatcher dispatcher = ((OkHttpClient) field(com.jaldafen.app.network.ApiClient.class, "httpClient").get(null)).dispatcher();
        int out = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
        Object client = field(com.renvitec.app.util.ApiClient.class, "instance").get(null);
        // The other version's client may not exist yet; then it has no requests.
        if (client != null) {
            Object adapter = field(com.renvitec.app.util.ApiClient.class, "restAdapter").get(client);
            ThreadPoolExecutor http = (ThreadPoolExecutor) field(adapter.getClass(), "httpExecutor").get(adapter);
            // Tasks running plus tasks waiting in its executor.
            out += http.getActiveCount() + http.getQueue().size();
        }
        return out;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Opens private fields to reflection.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
