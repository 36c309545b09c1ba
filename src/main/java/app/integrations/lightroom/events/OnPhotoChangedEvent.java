package app.integrations.lightroom.events;

import app.core.actions.base.EventAction;

/**
 * Event that fires when another photo is selected in Lightroom (PhotoChangeEvent).
 */
public class OnPhotoChangedEvent extends EventAction {

	public OnPhotoChangedEvent() {
		super("LR_PHOTO_CHANGE_EVENT", "When the selected Lightroom photo changes", "Lightroom.event.when_current_selected_image_changes", "lightroom-when-selected-image-changes");
	}
}
