package app.board;

import javafx.scene.layout.VBox;

/**
 * Receives upgrade choices from UpgradeSettings.
 */
public interface UpgradeListener {

	/**
	 * @param oldValue
	 * @param newValue
	 * @param details 
	 */
	void onUpgradeSelected(String oldValue, String newValue, VBox details);

}
