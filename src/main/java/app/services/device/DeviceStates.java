package app.services.device;

/**
 * The states of the devices (a phone's battery and screen states are registered by ConnectionManager.sendBatteryMenu when it connects). The tree has none of them to register at start.
 */
public final class DeviceStates {

	private DeviceStates() {
	}

	public static void registerStates() {
	}
}
