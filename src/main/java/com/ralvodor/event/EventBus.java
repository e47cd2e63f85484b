/*
 * Delivers posted objects to methods found by name on registered objects. On first registration,
 * findMethods scans a class's public methods, and the result is cached per class. register adds
 * one Subscription per found method to a shared list. post walks that list and calls each matching
 * method in place, through a main-thread Handler, or on a cached thread pool, depending on its
 * mode. unregister marks subscriptions inactive before removing them, so deliveries already queued
 * are dropped. All state is static.
 */
package com.ralvodor.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's event bus. A registered object receives every posted event whose type matches the
 * single parameter of one of its public methods named:
 * <ul>
 * <li>{@code onEvent(X)}: called on the posting thread;</li>
 * <li>{@code onEventMainThread(X)}: called on the main thread;</li>
 * <li>{@code onEventBackgroundThread(X)}: called off the main thread (on the posting thread when
 * that is already a background thread);</li>
 * <li>{@code onEventAsync(X)}: always called on a pool thread.</li>
 * </ul>
 * A method also receives events of subclasses of X. Inherited public methods count too.
 */
public final class EventBus {
    private static final String TAG = "EventBus";

    private static final int MODE_POSTING = 0;
    private static final int MODE_MAIN = 1;
    private static final int MODE_BACKGROUND = 2;
    private static final int MODE_ASYNC = 3;

    /**
     * Filled only from register; a class's list is kept for the life of the process.
     */
    private static final Map<Class<?>, List<SubscriberMethod>> METHOD_CACHE = new ConcurrentHashMap<>();
    /**
     * post iterates a snapshot, so a register or unregister during a post neither throws nor
     * changes that pass.
     */
    private static final List<Subscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();
    /**
     * Creates threads as needed and reuses idle ones; gives no order between events.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created lazily under the class lock in enqueueMain.
     */
    private static Handler mainHandler;

    private EventBus() {
    }

    /** Registers the object's event methods. Registering an object twice has no further effect. */
    public static synchronized void register(Object subscriber) {
        // Compares by identity, so two equal but distinct objects both register.
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        // A class with onEvent(LogoutEvent) and onEventMainThread(Object) gets two subscriptions;
        // the second receives every event.
        for (SubscriberMethod method : findMethods(subscriber.getClass())) {
            SUBSCRIPTIONS.add(new Subscription(subscriber, method));
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> removed = new ArrayList<>();
        for (Subscription s : SUBSCRIPTIONS) {
            if (s.subscriber == subscriber) {
                // Volatile, so runnables already queued on other threads see the change.
                s.active = false;
                removed.add(s);
            }
        }
        SUBSCRIPTIONS.removeAll(removed);
    }

    /**
     * Not synchronized; reads the current snapshot and compares by identity.
     */
    public static boolean isRegistered(Object subscriber) {
        for (Subscription s : SUBSCRIPTIONS) {
            if (s.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    /** Delivers the event to every registered method whose parameter type accepts it. */
    public static void post(Object event) {
        if (event == null) {
            return;
        }
        Class<?> eventType = event.getClass();
        // Checked once per post and used for every subscription.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription s : SUBSCRIPTIONS) {
            // The parameter type must be the event's class or a supertype or interface of it;
            // onEvent(Object) receives everything.
            if (!s.method.eventType.isAssignableFrom(eventType)) {
                continue;
            }
            switch (s.method.mode) {
                case MODE_MAIN:
                    if (onMain) {
                        invoke(s, event);
                    } else {
                        enqueueMain(s, event);
                    }
                    break;
                case MODE_BACKGROUND:
                    // From the main thread the call moves to the pool; from any other thread it
                    // runs in place.
                    if (onMain) {
                        enqueueAsync(s, event);
                    } else {
                        invoke(s, event);
                    }
                    break;
                case MODE_ASYNC:
                    enqueueAsync(s, event);
                    break;
                default:
                    // Runs in place, so a slow subscriber delays the subscribers after it and the
                    // return of post.
                    invoke(s, event);
                    break;
            }
        }
    }

    /** Posts the load state of a web page (see {@link WebLoadStateEvent}). */
    public static void postWebLoadState(int state) {
        post(new WebLoadStateEvent(state));
    }

    private static void enqueueMain(final Subscription s, final Object event) {
        Handler handler;
        synchronized (EventBus.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        // Runs after the work already queued on the main thread, in the order posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invoke(s, event);
            }
        });
    }

    private static void enqueueAsync(final Subscription s, final Object event) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                invoke(s, event);
            }
        });
    }

    private static void invoke(Subscription s, Object event) {
        // A subscriber unregistered after the event was queued gets nothing.
        if (!s.active) {
            return;
        }
        try {
            s.method.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            // Logs the subscriber's own exception; delivery to the remaining subscriptions goes
            // on.
            Log.e(TAG, "Could not dispatch event " + event.getClass().getName() + " to "
                    + s.subscriber.getClass().getName(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Could not access " + s.method.method, e);
        }
    }

    private static List<SubscriberMethod> findMethods(Class<?> type) {
        List<SubscriberMethod> cached = METHOD_CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        List<SubscriberMethod> list = new ArrayList<>();
        // getMethods returns public methods only, inherited ones included, so a private or
        // protected onEvent is ignored.
        for (Method m : type.getMethods()) {
            int mode = modeOf(m.getName());
            // Bridge and synthetic copies are skipped so one handler is not registered twice under
            // an erased parameter type.
            if (mode < 0 || m.isBridge() || m.isSynthetic() || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            // Exactly one parameter of a class or interface type; onEvent(int) or
            // onEvent(String[]) is ignored.
            if (params.length != 1 || params[0].isPrimitive() || params[0].isArray()) {
                continue;
            }
            // Lets invoke reach public methods declared in non-public classes.
            m.setAccessible(true);
            list.add(new SubscriberMethod(m, params[0], mode));
        }
        // An empty list is cached too, so a class without handlers is scanned once.
        METHOD_CACHE.put(type, list);
        return list;
    }

    private static int modeOf(String name) {
        switch (name) {
            case "onEvent":
                return MODE_POSTING;
            case "onEventMainThread":
                return MODE_MAIN;
            case "onEventBackgroundThread":
                return MODE_BACKGROUND;
            case "onEventAsync":
                return MODE_ASYNC;
            default:
                // Any other name is not an event method.
                return -1;
        }
    }

    private static final class SubscriberMethod {
        final Method method;
        final Class<?> eventType;
        final int mode;

        SubscriberMethod(Method method, Class<?> eventType, int mode) {
            this.method = method;
            this.eventType = eventType;
            this.mode = mode;
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final SubscriberMethod method;
        /**
         * Cleared by unregister; read by invoke, possibly on another thread.
         */
        volatile boolean active = true;

        Subscription(Object subscriber, SubscriberMethod method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }
}
