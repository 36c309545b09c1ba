package app.upgrade.events;

/**
 * Posted when a graphics upgrade setting changed; the target is the section it belongs to (2 for
 * pages).
 */
public class UpgradeSettingsEvent {
	private final int target;

	public UpgradeSettingsEvent(int target) {
		this.target = target;
	}

	public int getTarget() {
		return target;
	}
}
