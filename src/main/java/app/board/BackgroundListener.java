/*
 * Callbacks a background settings panel uses to report removal, a chosen image file, or a chosen
 * color.
 */
package app.board;

import java.io.File;

import javafx.scene.paint.Color;

public interface BackgroundListener {

	void onBackgroundRemoved();

	/**
	 * @param selectedFile
	 */
	void onBackgroundFileChosen(File selectedFile);

	/**
	 * @param value
	 */
	void onBackgroundColorChosen(Color value);

}
