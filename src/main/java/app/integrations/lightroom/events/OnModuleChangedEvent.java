package app.integrations.lightroom.events;

import app.core.actions.base.ActionBase;
import app.frames.Messages;

import java.util.HashSet;

/**
 * Event that fires when Lightroom switches to another module (ModuleChangeEvent); the actions after it get
 * the event's local values. No setting.
 */
public class OnModuleChangedEvent extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public OnModuleChangedEvent() {
		this.setMeta("kActionType", "LR_MODULE_CHANGE_EVENT");
		this.setMeta("kName", "When the Lightroom module changes");
		this.setMeta("kMN", Messages.getString("Lightroom.event.when_module_changed"));
		this.setMeta("kCI", 2);
		this.setMeta("kColorIndex", 0);
		this.setMeta("kIsEvent", true);
		this.setMeta("kIsEdit", false);
		this.setMeta("link_ref", "lightroom-when-module-changed");
	}

	@Override
	public final String describe() {
		return "When the Lightroom module changes";
	}

	@Override
	public final String getEventKey() {
		// The key must match the fired event's type, because the event is matched by it.
		return "LR_MODULE_CHANGE_EVENT";
	}
}
