package app.mobile.action;

import app.core.actions.base.ActionBase;
import app.frames.Messages;

import java.util.HashSet;

/**
 * Event that fires when a phone connects (MobileConnection.onDeviceConnected); the actions after it get
 * the event's local values. No setting.
 */
public class OnDeviceConnectedEvent extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public OnDeviceConnectedEvent() {
		this.setMeta("kActionType", "DEVICE_CONNECTED_EVENT");
		this.setMeta("kName", "On device connection");
		this.setMeta("kMN", Messages.getString("Action.utility_on_device_connection"));
		this.setMeta("kCI", 2);
		this.setMeta("kColorIndex", 0);
		this.setMeta("kIsEvent", true);
		this.setMeta("kIsEdit", false);
		this.setMeta("link_ref", "on-device-connection");
	}

	@Override
	public final String describe() {
		return "On device connection";
	}

	@Override
	public final String getEventKey() {
		// The key must match the fired event's type, because the event is matched by it.
		return "DEVICE_CONNECTED_EVENT";
	}
}
