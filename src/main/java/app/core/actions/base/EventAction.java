package app.core.actions.base;

import app.frames.Messages;

import java.util.HashSet;
import java.util.List;

/**
 * An event action that starts the actions after it when a bus event of its own type is fired
 * (ButtonEventDispatcher); those actions get the event's local values. It has no setting unless a
 * subclass adds one.
 */
public class EventAction extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(List.of(0, 1, 9, 3));

	protected EventAction(String type, String name, String labelKey, String link) {
		this.setMeta("kActionType", type);
		this.setMeta("kName", name);
		this.setMeta("kMN", Messages.getString(labelKey));
		this.setMeta("kCI", 2);
		this.setMeta("kColorIndex", 0);
		this.setMeta("kIsEvent", true);
		this.setMeta("kIsEdit", false);
		this.setMeta("link_ref", link);
	}

	@Override
	public String describe() {
		return (String) this.getMeta("kName");
	}

	@Override
	public final String getEventKey() {
		// The key must match the fired event's type, because the event is matched by it.
		return getActionType();
	}
}
