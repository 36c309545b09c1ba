package app.ui.theme.events;

/**
 * Posted on EventBusHolder's bus when the bridge pairing window closes, and by the backup settings
 * after a folder change.
 */
public final class BridgeStatusEvent {

	private final boolean connected;

	public BridgeStatusEvent(boolean connected) {
		this.connected = connected;
	}
}
