/*
 * Handles an action from the owner's typeBox by turning the selected String into a code with
 * HueLight.typeCode and storing it as the source type, then repopulating the lights.
 */
package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TypeChangeHandlerAlt implements EventHandler<ActionEvent>
{
	private HueBrightnessAction owner;

	TypeChangeHandlerAlt(HueBrightnessAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		this.owner.setSourceType(HueLight.typeCode((String)this.owner.typeBox.getValue()));

		this.owner.populateLights();
	}
}
