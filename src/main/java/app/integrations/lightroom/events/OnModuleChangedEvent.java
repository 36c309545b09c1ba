package app.integrations.lightroom.events;

import app.core.actions.base.EventAction;

/**
 * Event that fires when Lightroom switches to another module (ModuleChangeEvent).
 */
public class OnModuleChangedEvent extends EventAction {

	public OnModuleChangedEvent() {
		super("LR_MODULE_CHANGE_EVENT", "When the Lightroom module changes", "Lightroom.event.when_module_changed", "lightroom-when-module-changed");
	}
}
