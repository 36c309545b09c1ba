package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Handler for the row with the slider; stores the chosen bridge address, then refills the light
 * list from that bridge.
 */
final class BridgeChangeHandlerAlt implements EventHandler<ActionEvent>
{
	private HueBrightnessAction owner;

	BridgeChangeHandlerAlt(HueBrightnessAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		this.owner.setValue("kB", this.owner.bridgeBox.getValue());
		this.owner.populateLights();
	}
}
