package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the chosen light name, then resolves its id and type from the current bridge. A null
 * value, as while the list is cleared, keeps the stored light.
 */
class LightChangeHandler implements EventHandler<ActionEvent>
{
	private HueBrightnessAction owner;

	LightChangeHandler(HueBrightnessAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event)
	{
		String name = this.owner.lightBox.getValue();
		if (name == null) return;

		this.owner.setValue("KEY_LIGHT_NAME_VALUE", name);
		this.owner.selectLight(name);
	}
}
