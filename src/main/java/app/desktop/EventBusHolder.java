/*
 * Holds one static Guava EventBus; both accessors return that same instance for posting and
 * subscribing.
 */
package app.desktop;

import com.google.common.eventbus.EventBus;

public final class EventBusHolder {

    private static EventBus bus = new EventBus();

    public static EventBus getBus() {
        return bus;
    }

    public static EventBus getInstance() {
        return getBus();
    }

}
