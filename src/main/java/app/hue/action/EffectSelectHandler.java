/*
 * Whenever the effect box fires an action, passes the box's current selection to the owning
 * action's setEffect.
 */
package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class EffectSelectHandler implements EventHandler<ActionEvent>{
	private HueLightEffectAction action;
	
	EffectSelectHandler(HueLightEffectAction action){
		this.action = action;
	}
	
	@Override
	public final void handle(ActionEvent theEvent) {
		this.action.setEffect(this.action.effectBox.getValue());		
	}
}
