package com.ixrovex.tdv.rockoftalk.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for started services, which Robolectric only records: a startService
 * creates the service if it isn't running and delivers the intent to onStartCommand, and a
 * stopService or stopSelf destroys it, as a device would. Stops (stopSelf included) are delivered
 * before starts, which is the order in which the app stops a service and starts it again.
 */
public class ServiceHost {

    private final Application application;
    private final ShadowApplication shadowApplication;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;

    public ServiceHost(Application application) {
        this.application = application;
        this.shadowApplication = shadowOf(application);
    }

    /**
     * Runs the main looper and delivers service starts and stops until nothing is left to do.
     */
    public void pump() {
        boolean worked = true;
        while (worked) {
            worked = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent stopped;
            while ((stopped = shadowApplication.getNextStoppedService()) != null) {
                destroy(className(stopped));
                worked = true;
            }
            for (String name : new ArrayList<>(running.keySet())) {
                if (stoppedBySelf(name)) {
                    destroy(name);
                    worked = true;
                }
            }
            // one start a pass: a stop that another thread sends while this start runs, before
            // its next start, is delivered first
            Intent started = shadowApplication.getNextStartedService();
            if (started != null) {
                start(started);
                worked = true;
            }
        }
    }

    /**
     * Lets the given time pass on the main looper in small steps, doing the host's part between
     * them.
     */
    public void advance(long millis) {
        long step = 100;
        for (long passed = 0; passed < millis; passed += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis - passed)));
            pump();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    public List<String> runningServices() {
        return new ArrayList<>(running.keySet());
    }

    private void start(Intent intent) {
        String name = className(intent);
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service class " + name, e);
            }
            running.put(name, controller);
        }
        lastStartIds.put(name, ++startId);
        controller.withIntent(intent).startCommand(0, startId);
    }

    /**
     * As on a device, stopSelf(startId) stops the service only when startId is its last start
     * (an IntentService that finished one intent while the next was delivered keeps running);
     * stopSelf() always stops it.
     */
    private boolean stoppedBySelf(String name) {
        ShadowService service = shadowOf(running.get(name).get());
        return service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name));
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    private String className(Intent intent) {
        if (intent.getComponent() == null) {
            throw new IllegalStateException("implicit service intent " + intent);
        }
        return intent.getComponent().getClassName();
    }

    public Application getApplication() {
        return application;
    }
}
