package app.mobile.action;

import app.core.actions.base.EventAction;

/**
 * Event that fires when a phone connects (MobileConnection.onDeviceConnected).
 */
public class OnDeviceConnectedEvent extends EventAction {

	public OnDeviceConnectedEvent() {
		super("DEVICE_CONNECTED_EVENT", "On device connection", "Action.utility_on_device_connection", "on-device-connection");
	}
}
