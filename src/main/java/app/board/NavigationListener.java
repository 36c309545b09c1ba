package app.board;

import javafx.scene.control.ComboBox;

/**
 * Receives navigation changes from NavigationSettings.
 */
public interface NavigationListener {

	/**
	 * @param newValue
	 */
	void onBlockAutoNavigationChanged(boolean newValue);

	/**
	 * @param oldValue
	 * @param newValue
	 */
	void onFilenameChanged(String oldValue, String newValue);

	/**
	 * @param page
	 */
	void onNavigationTargetChanged(String page);

	/**
	 * @param oldValue
	 * @param newValue
	 * @param navigationModeBox 
	 */
	void onNavigationModeChanged(String oldValue, String newValue, ComboBox<String> navigationModeBox);
}
