package app.core.analysis;

import app.desktop.EventBusHolder;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Closes the analysis stage and detaches it from the event bus.
 */
final class TitleBarHandler implements EventHandler<Event> {

	/**
	 * The owning stage to analyze 
	 */
	private AnalyzeAppStage owner;
	
	/**
	 * @param owner analyze app stage
	 */
	TitleBarHandler(AnalyzeAppStage owner) {
		this.owner = owner;
	}
	@Override
	public void handle(Event event) {
		// Cleared first so the active flag is already false when the window goes away.
		AnalyzeAppStage.active.set(false);
		// Unregistered before closing so the closed stage no longer gets bus events.
		EventBusHolder.getBus().unregister(owner);
		owner.close();
	}

}
