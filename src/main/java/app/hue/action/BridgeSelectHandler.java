/*
 * Serves either a colour-temperature action or a light-effect action: the constructor used decides
 * which owner is set, and handling stores that owner's chosen bridge, then reloads its lights.
 */
package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the chosen bridge address and refills the light list from that bridge.
 */
final class BridgeSelectHandler implements EventHandler<ActionEvent> {

	private HueColorTempAction colorTempOwner;
	private HueLightEffectAction effectOwner;

	BridgeSelectHandler(HueColorTempAction owner) {
		this.colorTempOwner = owner;
	}

	BridgeSelectHandler(HueLightEffectAction owner) {
		this.effectOwner = owner;
	}

	@Override
	public final void handle(ActionEvent event) {
		// The other owner stays null, so this check picks the constructor's owner.
		if (colorTempOwner != null) {
			colorTempOwner.bridgeIp = colorTempOwner.bridgeBox.getValue();
			colorTempOwner.populateLights();
		} else {
			effectOwner.setBridgeIp(effectOwner.bridgeBox.getValue());
			effectOwner.populateLightBox();
		}
	}
}
