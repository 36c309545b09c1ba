package app.main;

import app.frames.Messages;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A screen of the main window: a VBox with the lifecycle the window drives, and an optional
 * overlay that covers it (shown where a screen needs an upgrade the connected phone lacks).
 */
public abstract class BaseScreen extends VBox {

	protected StackPane overlay = null;

	public void showOverlay(boolean show) {
		if (show && overlay == null) {
			Label text = new Label(Messages.get("BaseScreen.overlay_upgrade_required"));
			text.setWrapText(true);
			StackPane cover = new StackPane(text);
			cover.setAlignment(Pos.CENTER);
			cover.setStyle("-fx-background-color: rgba(0,0,0,0.6);");
			cover.setManaged(false);
			cover.resizeRelocate(0, 0, getWidth(), getHeight());
			widthProperty().addListener((o, a, b) -> cover.resize(b.doubleValue(), getHeight()));
			heightProperty().addListener((o, a, b) -> cover.resize(getWidth(), b.doubleValue()));
			overlay = cover;
			getChildren().add(cover);
		} else if (!show && overlay != null) {
			getChildren().remove(overlay);
			overlay = null;
		}
	}

	public void refreshControls() {
	}

	public void refresh() {
	}

	public void dispose() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onLayout() {
	}

	public void onEnter() {
	}

	public void setProTabVisible(boolean visible) {
	}
}
