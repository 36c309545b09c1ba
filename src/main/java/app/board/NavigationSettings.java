/*
 * Builds the page navigation panel: an explanation, a drop-down of navigation modes, a filename
 * text field, a toggle that blocks auto navigation on this page, and a button that opens a process
 * list. Mode, filename and toggle changes go to the NavigationListener given at construction. A
 * paste into the field is also reported as a navigation target by NavigationTextField, which reads
 * the package-private filenameField. The setters load a page's stored values into these controls.
 */
package app.board;

import app.core.editor.ToggleSwitch;
import app.core.style.StyleProvider;
import app.desktop.StringUtils;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.main.MainWindow;
import app.board.ProcessListDialog;

import java.awt.Point;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class NavigationSettings extends VBox {

	private ComboBox<String> navigationModeBox;
	/**
	 * Package-private because NavigationTextField reads this field's text after a paste.
	 */
	TextField filenameField;
	private ToggleSwitch blockAutoNavigationCheck;
	
	/**
	 * @param width
	 * @param topMargin
	 * @param pageListener
	 */
	public NavigationSettings(int width, int topMargin, NavigationListener pageListener) {

		setPadding(new Insets(topMargin, 0, 0, 0));	// top right bottom left
		setSpacing(8);

		// page navigation
		Label bgLbl = new Label(Messages.get("TouchObjectFrame.Label_navigation_settings").replace("Settings", "").replace("Instellingen", "").trim());
		bgLbl.getStyleClass().add("panelSubTitle");
		bgLbl.setStyle(StyleProvider.getInstance().getStyle());
		getChildren().add(bgLbl);

		Label lblInfo = new Label(Messages.get("MainStage.Label_explanation_page_navigation_when_process_is_active"));
		lblInfo.getStyleClass().add("whiteLabel");
		lblInfo.setWrapText(true);
		lblInfo.setPadding(new Insets(0, 10, 0, 10));	// top right bottom left
		lblInfo.setMaxHeight(Double.MAX_VALUE);
		// The text wraps within width - 10 and may grow vertically, so the explanation can take as
		// many lines as it needs.
		lblInfo.setPrefWidth(width - 10);
		VBox.setVgrow(lblInfo, Priority.ALWAYS);
		getChildren().add(lblInfo);

		navigationModeBox = new ComboBox<>();
		navigationModeBox.getStyleClass().add("panelDropDown");
		navigationModeBox.setStyle(StyleProvider.getInstance().getStyle());
		// Min, preferred and max widths are all width - 35, so the drop-down keeps one width
		// whatever its items are.
		navigationModeBox.setPrefWidth(width - 35);
		navigationModeBox.setMaxWidth(width - 35);
		navigationModeBox.setMinWidth(width - 35);

		// add navigation options
		navigationModeBox.getItems().add(Messages.get("MainStage.page_navigation_none"));
		navigationModeBox.getItems().add(Messages.get("MainStage.page_navigation_default_to_go_to"));
		navigationModeBox.getItems().add(Messages.get("MainStage.page_navigation_by_filename"));
		// The window-title mode is added only on Windows and Linux, so the list holds three or
		// four items.
		if (TrayManager.isWindows() || TrayManager.isLinux()) {
			navigationModeBox.getItems().add(Messages.get("MainStage.page_navigation_by_window_title"));
		}

		// select navigation mode
		navigationModeBox.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> property, String oldValue, String newValue) -> {
			if (pageListener != null) {
				pageListener.onNavigationModeChanged(oldValue, newValue, navigationModeBox);
			}
		});
		getChildren().add(navigationModeBox);
		VBox.setMargin(navigationModeBox, new Insets(0, 0, 0, 10));	// top right bottom left

		// This field is a NavigationTextField so that paste operations are also reported as a
		// navigation target.
		filenameField = new NavigationTextField(this, pageListener);
		filenameField.getStyleClass().add("StandardTextfield");
		filenameField.setMaxWidth(width - 35);
		getChildren().add(filenameField);
		VBox.setMargin(filenameField, new Insets(10, 0, 0, 10));	// top right bottom left
		// Every text change, whether typed, pasted or set by setFilenameText, reaches
		// onFilenameChanged; a paste that changes the text is reported here first and then to
		// onNavigationTargetChanged.
		filenameField.textProperty().addListener((ObservableValue<? extends String> property, String oldValue, String newValue) -> {
			if (pageListener != null) {
				pageListener.onFilenameChanged(oldValue, newValue);
			}
		});

		HBox autoNavigationBox = new HBox();

		Label infoLabel = new Label(Messages.get("MainStage.page_navigation_block_auto_navigation_when_on_this_page"));
		infoLabel.getStyleClass().add("StandardLabel");
		infoLabel.setWrapText(true);
		// The label width is width - 25 - 60, leaving room for the toggle beside it; a 300-wide
		// panel gives 215.
		UiStyle.setNodeWidth(infoLabel, width - 25 - 60);
		autoNavigationBox.getChildren().add(infoLabel);
		HBox.setMargin(infoLabel, new Insets(4, 10, 0, 10));	// top right bottom left

		// The callback's argument is not used; the switch's current state is read with isOn().
		blockAutoNavigationCheck = new ToggleSwitch(selected -> {
			if (pageListener != null) {
				pageListener.onBlockAutoNavigationChanged(blockAutoNavigationCheck.isOn());
			}
		});
		HBox.setMargin(blockAutoNavigationCheck, new Insets(8, 0, 0, 0));	// top right bottom left
		autoNavigationBox.getChildren().add(blockAutoNavigationCheck);

		getChildren().add(autoNavigationBox);
		VBox.setMargin(autoNavigationBox, new Insets(0, 0, 0, 0));	// top right bottom left

		Button button = new Button(Messages.get("AutoNavigation.show_processes_button_label"));
		button.getStyleClass().add("panelButton");
		button.setStyle(StyleProvider.getInstance().getStyle());
		button.setOnAction((ActionEvent t) -> {
			// A dialog is created only while ProcessListDialog.shown is false.
			if (!ProcessListDialog.shown.get()) {
				ProcessListDialog rd = new ProcessListDialog();
				rd.initOwner(MainWindow.MainWindow);
				// The position comes from a 700 by 400 size and the main window's position and
				// size.
				Point p = StringUtils.getCenteredPosition(700, 400, MainWindow.MainWindow.getX(), MainWindow.MainWindow.getY(), MainWindow.MainWindow.getWidth(), MainWindow.MainWindow.getHeight());
				rd.setX(p.x);
				rd.setY(p.y);
				rd.show();
			}
		});
		button.setPadding(new Insets(8, 20, 8, 20));	// top right bottom left
		VBox.setMargin(button, new Insets(8, 0, 0, 10));	// top right bottom left
		getChildren().add(button);
	}

	/**
	 * No null checks here; all three controls are created in the constructor.
	 */
	public void setNavigationMode(String mode) {		
		navigationModeBox.setValue(mode);
	}

	/**
	 * @param nextPage
	 */
	public void setFilenameText(String nextPage) {		
		// When the new text differs, the text listener fires, so the owner also gets
		// onFilenameChanged for this call.
		filenameField.setText(nextPage);
	}

	/**
	 * @param checked
	 */
	public void setBlockAutoNavigation(boolean checked) {		
		blockAutoNavigationCheck.setOn(checked);
	}
	
}
