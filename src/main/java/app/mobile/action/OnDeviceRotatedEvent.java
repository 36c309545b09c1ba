package app.mobile.action;

import app.core.actions.base.ActionBase;
import app.frames.Messages;

import java.util.HashSet;

/**
 * Event that fires when a connected phone is rotated (MobileConnection.onDeviceRotated); the actions after it get
 * the event's local values. No setting.
 */
public class OnDeviceRotatedEvent extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public OnDeviceRotatedEvent() {
		this.setMeta("kActionType", "DEVICE_ROTATED_EVENT");
		this.setMeta("kName", "On device rotation");
		this.setMeta("kMN", Messages.getString("Action.utility_on_device_rotation"));
		this.setMeta("kCI", 2);
		this.setMeta("kColorIndex", 0);
		this.setMeta("kIsEvent", true);
		this.setMeta("kIsEdit", false);
		this.setMeta("link_ref", "on-device-rotation");
	}

	@Override
	public final String describe() {
		return "On device rotation";
	}

	@Override
	public final String getEventKey() {
		// The key must match the fired event's type, because the event is matched by it.
		return "DEVICE_ROTATED_EVENT";
	}
}
