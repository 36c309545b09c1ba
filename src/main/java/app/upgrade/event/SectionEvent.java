package app.upgrade.event;

import app.upgrade.events.UpgradeSettingsEvent;

/**
 * The upgrade-settings event under the name the upgrade options post it by; subscribers of
 * UpgradeSettingsEvent receive it.
 */
public final class SectionEvent extends UpgradeSettingsEvent {
	public SectionEvent(int sectionId) {
		super(sectionId);
	}
}
