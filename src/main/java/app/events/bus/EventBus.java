package app.events.bus;

import app.core.actions.triggers.ActionTrigger;
import app.core.logging.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's own event bus: events (Event2), state changes and button activations are handed,
 * in the caller's thread, to every registered listener. The first listener, registered here, runs
 * the event actions of the buttons on the pages the phones show (ButtonEventDispatcher).
 */
public class EventBus {

	/** Receives everything fired on the bus. */
	public interface Listener {
		void onTrigger(ActionTrigger trigger);
	}

	private static final EventBus INSTANCE = new EventBus();

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	private EventBus() {
		listeners.add(new ButtonEventDispatcher());
	}

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public final void register(Listener listener) {
		listeners.add(listener);
	}

	public final void unregister(Listener listener) {
		listeners.remove(listener);
	}

	public final void fire(ActionTrigger trigger) {
		for (Listener listener : listeners) {
			try {
				listener.onTrigger(trigger);
			} catch (Exception e) {
				Logger.getInstance().error("Events", "Could not deliver " + trigger + ": " + e);
			}
		}
	}

	public final void post(ActionTrigger trigger) {
		fire(trigger);
	}

	/** Hands the activation to the action with this key. */
	public final void dispatch(ButtonActivation activation, String actionKey) {
		activation.setActionKey(actionKey);
		fire(activation);
	}
}
