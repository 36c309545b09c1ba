package app.core.controls;

/**
 * Kinds of premade controls the plug and play panel lists.
 */
public interface StateFormatter {
	int BUTTONS = 1;
	int SLIDERS = 2;
}
