package app.board;

import java.net.URL;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Represents a toolbar icon button component with customizable icon and tooltip.
 * <p>
 * The `ToolbarIconButton` class extends `Button` to provide a button with an icon at its center.
 * The button can display a tooltip, change its style based on its selection or highlight state, and
 * offers methods to alter its appearance accordingly.
 */
public final class ToolbarIconButton extends Button {

	private final ImageView icon;
	
	private boolean selected;
	private boolean highlighted = false;
	
	public ToolbarIconButton(String tooltip, String data) {
		
		// Create a new image icon
		this.icon = new ImageView();
		
		// Load the icon image from the resource path
		URL svgUrl = this.getClass().getResource(data);
		// A missing resource leaves the icon empty instead of failing, so the button still shows
		// with its tooltip.
		if (svgUrl != null) {
			// Create image
			final Image image = new Image(svgUrl.toExternalForm());
			this.icon.setImage(image);
		}

		// Set the icon's styling
		icon.minWidth(20);
		icon.setFitWidth(20);
		icon.setFitHeight(20);
		icon.setPreserveRatio(true);
		icon.setSmooth(true);

		icon.setMouseTransparent(true);
		
		// Make this the button graphic
		this.setGraphic(this.icon);
		this.setTooltip(new Tooltip(tooltip));
		this.setAlignment(Pos.CENTER);
		this.setFocusTraversable(false);

		// Set paddings and cellsize
		this.setPadding(new Insets((double) 10));
		this.setMinWidth(44);
		this.setPrefWidth(44);
		this.setMaxWidth(44);
		this.setMinHeight(44);
		this.setPrefHeight(44);
		this.setMaxHeight(44);
		
		// Update the button style
		this.updateButtonStyle();
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
		this.updateButtonStyle();
	}
	
	/**
	 * Selected takes precedence over highlighted, and highlighted over the plain transparent
	 * style.
	 */
	private void updateButtonStyle() {
		// Paint selected button
		if (this.selected) {
			this.setStyle("-fx-background-color: #3e3e3e;"
					+ " -fx-background-radius: 0;" + " -fx-border-width: 0 0 0 0;"
					+ " -fx-border-color: #ffffff;" + " -fx-padding: 10;");
		} else if (this.highlighted) {
			this.setStyle("-fx-background-color: #b99105;"
					+ " -fx-background-radius: 0;" + " -fx-border-width: 0;" + " -fx-padding: 10;");
		} else {
			this.setStyle("-fx-background-color: transparent;"
					+ " -fx-background-radius: 0;" + " -fx-border-width: 0;" + " -fx-padding: 10;");
		}
	}

	/**
	 * Only sets the flag; the style changes on the next updateButtonStyle call, for example
	 * through setSelected, and there is no way to clear it.
	 */
	public final void setHighlighted() {
		this.highlighted = true;
	}
	
}
