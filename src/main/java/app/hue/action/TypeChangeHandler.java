/*
 * When the type selection changes, the chosen label is turned into a type code and stored on the
 * owning action, and then that action's light or entity list is refilled.
 */
package app.hue.action;

import app.hue.HueLight;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TypeChangeHandler implements EventHandler<ActionEvent> {
	
	private HueColorTempAction owner;
	private HueBrightnessAction brightnessOwner;
	private HueSetColorTempAction colorTempOwner;
	
	TypeChangeHandler(HueColorTempAction owner) {
		this.owner = owner;
	}

	TypeChangeHandler(HueBrightnessAction owner)
	{
		this.brightnessOwner = owner;
	}

	TypeChangeHandler(HueSetColorTempAction owner) {
		this.colorTempOwner = owner;
	}

	@Override
	public final void handle(ActionEvent event) {
		// Each constructor sets just one owner field. The brightness owner is checked first, then
		// the colour-temperature-setting owner, and otherwise the colour-temp owner must be
		// non-null.
		if (brightnessOwner != null) {
			this.brightnessOwner.setSourceType(HueLight.typeCode((String)this.brightnessOwner.typeBox.getValue()));

			this.brightnessOwner.populateLights();
			return;
		}
		if (colorTempOwner != null) {
			colorTempOwner.sourceType = HueLight.typeCode(colorTempOwner.typeCombo.getValue());
			colorTempOwner.populateEntities();
			return;
		}
		owner.sourceType = HueLight.typeCode(owner.typeBox.getValue());
		owner.populateLights();
	}
}
