package app.mobile.action;

import app.core.actions.base.EventAction;

/**
 * Event that fires when a connected phone is rotated (MobileConnection.onDeviceRotated).
 */
public class OnDeviceRotatedEvent extends EventAction {

	public OnDeviceRotatedEvent() {
		super("DEVICE_ROTATED_EVENT", "On device rotation", "Action.utility_on_device_rotation", "on-device-rotation");
	}
}
