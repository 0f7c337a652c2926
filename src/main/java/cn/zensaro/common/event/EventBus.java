/*
 * Keeps one shared instance; getInstance and getDefault return the same object. It holds an
 * ordered list of subscriber objects. post copies that list under the lock, then scans each
 * subscriber's public methods by reflection. Matching onEvent methods are called directly, and
 * matching onEventMainThread methods are queued on the main looper. A receiver's failure is logged
 * and doesn't stop delivery to the others.
 */
package cn.zensaro.common.event;

import android.os.Handler;
import android.os.Looper;

import cn.zensaro.common.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the SDK's events to the registered receivers: each public method onEvent(X) (called on the posting
 * thread) or onEventMainThread(X) (called on the main thread) whose parameter type X accepts the event.
 */
public final class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        // A repeated register is ignored, so a subscriber is called only once per matching method
        // for each event.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** Whether some receiver takes events of this class. */
    public synchronized boolean hasSubscriber(Class<?> eventClass) {
        for (Object subscriber : subscribers) {
            // getMethods lists only public methods, inherited ones included. A receiver declared
            // onEvent(Object) therefore accepts every event class.
            for (Method method : subscriber.getClass().getMethods()) {
                if (accepts(method, eventClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void post(final Object event) {
        List<Object> receivers;
        synchronized (this) {
            // Delivery runs on a copy outside the lock. Registering or unregistering during
            // delivery then neither breaks the loop nor blocks on it, and doesn't change who gets
            // this event.
            receivers = new ArrayList<>(subscribers);
        }
        for (final Object subscriber : receivers) {
            // Every matching method is called. A String event reaches both onEvent(Object) and
            // onEvent(String), and a subscriber with both onEvent and onEventMainThread gets it
            // twice.
            for (final Method method : subscriber.getClass().getMethods()) {
                if (!accepts(method, event.getClass())) {
                    continue;
                }
                if (method.getName().equals("onEventMainThread")) {
                    // Handler.post always queues the call, even when post runs on the main thread.
                    // The receiver then runs after post returns, and it still gets the event if it
                    // unregisters in between.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscriber, method, event);
                        }
                    });
                } else {
                    invoke(subscriber, method, event);
                }
            }
        }
    }

    private static boolean accepts(Method method, Class<?> eventClass) {
        return (method.getName().equals("onEvent") || method.getName().equals("onEventMainThread"))
                && method.getParameterTypes().length == 1
                && method.getParameterTypes()[0].isAssignableFrom(eventClass);
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            // Without this, calling a public method of a non-public class, such as an anonymous
            // receiver, from this package raises IllegalAccessException.
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.error(TAG, "event receiver failed: " + method, e);
        }
    }
}
