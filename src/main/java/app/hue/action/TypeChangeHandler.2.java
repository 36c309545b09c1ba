package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the newly chosen source type and refills the light list to match it.
 */
final class TypeChangeHandler implements EventHandler<ActionEvent>
{
	private HueBrightnessAction owner;

	TypeChangeHandler(HueBrightnessAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		// Type must be stored before populateLights, which switches on the stored code.
		this.owner.setSourceType(HueLight.typeCode((String)this.owner.typeBox.getValue()));

		this.owner.populateLights();
	}
}
