/*
 * Builds a vertical panel of background controls, a color picker and two action buttons, that
 * report to the BackgroundListener given at construction. Picking a color posts a PageEvent(true)
 * on the event bus and then passes the color to the listener. The first button opens an image file
 * chooser only after an upgrade dialog approves, and the second asks the listener to remove the
 * background. A null listener is checked before each listener call; setColor lets the owner load a
 * stored color into the picker.
 */
package app.board;

import app.core.style.StyleProvider;
import app.core.utilities.Pref;
import app.core.widgets.DialogFactory;
import app.desktop.EventBusHolder;
import app.frames.Messages;
import app.main.MainWindow;
import app.board.PageEvent;
import app.upgrade.UpgradeDialog;
import app.upgrade.UpgradeRequest;
import app.upgrade.UpgradeRequestFactory;

import java.io.File;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

public final class BackgroundSettings extends VBox {

	private ColorPicker colorPicker;

	/**
	 *
	 * @param width
	 * @param topMargin
	 * @param pageListener
	 */
	public BackgroundSettings(int width, int topMargin, BackgroundListener pageListener) {

		setPadding(new Insets(topMargin, 0, 0, 0));	// top right bottom left
		setSpacing(8);

		// The words "Settings" and "Instellingen" are removed from the localized heading and the
		// rest is trimmed, so "Background Settings" becomes "Background".
		Label bgLbl = new Label(Messages.get("TouchObjectFrame.Label_background_settings").replace("Settings", "").replace("Instellingen", "").trim());
		bgLbl.getStyleClass().add("panelSubTitle");
		bgLbl.setStyle(StyleProvider.getInstance().getStyle());
		getChildren().add(bgLbl);

		colorPicker = DialogFactory.createColorPicker(this, width - 30, Messages.get("General.color"), (ActionEvent ae) -> {
			if (pageListener != null) {
				EventBusHolder.getBus().post(new PageEvent(true));
				// update UI
				pageListener.onBackgroundColorChosen(colorPicker.getValue());
			}
		}, MainWindow.MainWindow);
		// Closing the picker posts a PageEvent even when no color was picked or the listener is
		// null, unlike the action handler above.
		colorPicker.setOnHidden(e -> {
			EventBusHolder.getBus().post(new PageEvent(true));
		});

		ArrayList<String> items = new ArrayList<>();
		items.add(Messages.get("Button.Change_background"));
		items.add(Messages.get("Button.Remove_Background"));

		DialogFactory.createActionButtons(this, 10, Messages.get("General.actions"), 240, 165, items, (index, button) -> {

			switch (index) {
				case 0:
					// The file chooser opens only when the upgrade dialog returns RESULT_APPROVED;
					// any other result ends the click with no callback.
					final UpgradeRequest up = UpgradeRequestFactory.create(806);
					up.message = Messages.get("ProUpgrade.msg_page_wallpaper_needs_pro");

					int option = UpgradeDialog.show(2, up, false, false);
					if (option == UpgradeDialog.RESULT_APPROVED) {
						// open the file chooser
						String dir = Pref.getInstance().getLastImageDirectory();

						FileChooser fileChooser = new FileChooser();
						fileChooser.setTitle(Messages.get("TouchObjectFrame.open_file_image_title"));
						fileChooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter(Messages.get("General_open_file_jpg_png"), "*.jpg", "*.png")
						);
						// The last image directory becomes the starting folder only if it exists;
						// otherwise the chooser uses its own default.
						File initialDir = new File(dir);
						if (initialDir.exists()) {
							fileChooser.setInitialDirectory(initialDir);
						}
						File selectedFile = fileChooser.showOpenDialog(MainWindow.MainWindow);
						// showOpenDialog returns null when the user cancels, so nothing is
						// reported then.
						if (selectedFile != null) {
							if (pageListener != null) {
								pageListener.onBackgroundFileChosen(selectedFile);
							}
						}
					}
					break;

				case 1:
					// remove the background
					if (pageListener != null) {
						pageListener.onBackgroundRemoved();
					}
					break;
			}
		});
	}

	public void setColor(Color color) {
		if (colorPicker != null) {
			colorPicker.setValue(color);
		}
	}
}
