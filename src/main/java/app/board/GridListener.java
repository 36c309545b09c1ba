package app.board;

import app.core.editor.BrightnessSlider;

/**
 * Receives grid changes from GridSettings; the sliders are passed so the listener can correct
 * them.
 */
public interface GridListener {

	/**
	 * @param oldValue
	 * @param newValue
	 */
	void onMarginChanged(int oldValue, int newValue);

	/**
	 * @param newValue
	 */
	void onGroupButtonsChanged(boolean newValue);

	/**
	 * @param newValue
	 */
	void onGrowButtonsChanged(boolean newValue);

	/**
	 * @param oldValue
	 * @param newValue
	 * @param columnsSlider 
	 * @param rowsSlider 
	 */
	void onColumnsChanged(int oldValue, int newValue, BrightnessSlider columnsSlider, BrightnessSlider rowsSlider);

	/**
	 * @param oldValue
	 * @param newValue
	 * @param columnsSlider 
	 * @param rowsSlider 
	 */
	void onRowsChanged(int oldValue, int newValue, BrightnessSlider columnsSlider, BrightnessSlider rowsSlider);

	/**
	 * @param oldValue
	 * @param newValue
	 * @param buttonSpaceSlider 
	 */
	void onButtonSpaceChanged(int oldValue, int newValue, BrightnessSlider buttonSpaceSlider);

}
