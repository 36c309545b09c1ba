package app.integrations.lightroom.events;

import app.desktop.EventBusHolder;
import app.events.bus.EventBus;

import com.google.common.eventbus.Subscribe;

/**
 * Hands the Lightroom events posted on EventBusHolder's bus to the event actions of the buttons
 * (the program's EventBus), with the local values of their context.
 */
public final class LightroomEventRelay {

    private static boolean registered = false;

    private LightroomEventRelay() {
    }

    public static synchronized void register() {
        if (!registered) {
            EventBusHolder.getBus().register(new LightroomEventRelay());
            registered = true;
        }
    }

    @Subscribe
    public void onConnected(ConnectedEvent event) {
        EventBus.getInstance().fire(event);
    }

    @Subscribe
    public void onModuleChange(ModuleChangeEvent event) {
        EventBus.getInstance().fire(event);
    }

    @Subscribe
    public void onPhotoChange(PhotoChangeEvent event) {
        EventBus.getInstance().fire(event);
    }
}
