package app.hue.action;

/**
 * The light box handler of the brightness editor's second row: the same as LightChangeHandler.
 */
final class LightChangeHandlerAlt extends LightChangeHandler {

	LightChangeHandlerAlt(HueBrightnessAction owner) {
		super(owner);
	}
}
