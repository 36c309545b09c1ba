package app.core.actions.base;

import app.core.ui.AppCore.events.ActionChangedEvent;
import app.desktop.EventBusHolder;

import java.io.InputStream;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Builds the row an action shows in a button's action list: its title, its editor pane and bar
 * buttons (on/off, duplicate, delete, or buttons of the action's own). The bar buttons post an
 * ActionChangedEvent that the editor window acts on.
 */
public class ActionLayout {

	/** Called with the clicked button and its event. */
	@FunctionalInterface
	public interface ButtonHandler {
		void handle(Node view, ActionEvent event);
	}

	private final ActionBase action;
	private final HBox row = new HBox();

	public ActionLayout(ActionBase action) {
		this.action = action;
		row.setAlignment(Pos.CENTER_LEFT);
		row.setSpacing(6);
		row.getStyleClass().add("ActionLayout");
	}

	/** The action's title at the start of the row. */
	public final ActionLayout initLayout() {
		Label title = new Label(action.getTitle());
		title.getStyleClass().add("ActionLayoutTitle");
		row.getChildren().add(title);
		return this;
	}

	public final ActionLayout start() {
		return initLayout();
	}

	public final ActionLayout addHeader() {
		return initLayout();
	}

	/** The action's editor pane. */
	public final ActionLayout addContent() {
		Pane pane = action.createPane(0, 0, 0, 0, 0);
		if (pane != null) {
			row.getChildren().add(pane);
		}
		return this;
	}

	public final ActionLayout middle() {
		return addContent();
	}

	/** A check box switching the action on and off. */
	public final ActionLayout addToggle() {
		CheckBox toggle = new CheckBox();
		toggle.setSelected(action.isEnabled());
		toggle.selectedProperty().addListener((obs, oldValue, newValue) -> {
			action.setEnabled(newValue);
			EventBusHolder.getBus().post(new ActionChangedEvent(action, ActionChangedEvent.TOGGLED));
		});
		row.getChildren().add(toggle);
		return this;
	}

	public final ActionLayout addDuplicate() {
		return addButton("Duplicate", "toolbox_icon_duplicate.png",
				(view, event) -> EventBusHolder.getBus().post(new ActionChangedEvent(action, ActionChangedEvent.DUPLICATE)));
	}

	public final ActionLayout addDelete() {
		return addButton("Delete", "toolbox_icon_delete.png",
				(view, event) -> EventBusHolder.getBus().post(new ActionChangedEvent(action, ActionChangedEvent.DELETE)));
	}

	/** A button with a tooltip text and an icon from the class path (the text alone when absent). */
	public final ActionLayout addButton(String text, String icon, ButtonHandler handler) {
		Button button = new Button();
		Image image = null;
		if (icon != null) {
			try (InputStream in = ActionLayout.class.getResourceAsStream("/images/" + icon)) {
				if (in != null) {
					image = new Image(in, 16, 16, true, true);
				}
			} catch (Exception e) {
				image = null;
			}
		}
		if (image != null) {
			button.setGraphic(new ImageView(image));
		} else {
			button.setText(text);
		}
		button.setTooltip(new javafx.scene.control.Tooltip(text));
		button.setOnAction(e -> {
			if (handler != null) {
				handler.handle(button, e);
			}
		});
		HBox.setMargin(button, new Insets(0, 0, 0, 2));
		row.getChildren().add(button);
		return this;
	}

	public final HBox build() {
		return row;
	}
}
