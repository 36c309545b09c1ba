/*
 * Copies the chosen light name onto its owning action and then calls selectLight with it; the
 * constructor used picks which of two action types is served.
 */
package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LightSelectHandler implements EventHandler<ActionEvent>{
	private HueLightEffectAction action;
	private HueColorTempAction colorTempAction;
	
	LightSelectHandler(HueLightEffectAction action){
		this.action = action;
	}

	LightSelectHandler(HueColorTempAction action){
		this.colorTempAction = action;
	}
	
	@Override
	public final void handle(ActionEvent theEvent) {
		// A set color temperature action takes precedence; otherwise the light effect action is
		// used.
		if(this.colorTempAction != null) {
			this.colorTempAction.lightName = this.colorTempAction.lightBox.getValue();
			this.colorTempAction.selectLight(this.colorTempAction.lightName);
			return;
		}
		this.action.lightName = this.action.lightBox.getValue();
		this.action.selectLight(this.action.lightName);
	}
}
