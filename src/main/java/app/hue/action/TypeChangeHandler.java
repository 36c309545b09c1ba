package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Keeps sourceType in step with the type chooser and reloads the light list for the new type.
 */
final class TypeChangeHandler implements EventHandler<ActionEvent> {
	
	private HueColorTempAction owner;
	
	TypeChangeHandler(HueColorTempAction owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event) {
		// The label is mapped back to the numeric code, so the labels must match those added in
		// buildControls.
		owner.sourceType = HueLight.typeCode(owner.typeBox.getValue());
		owner.populateLights();
	}
}
