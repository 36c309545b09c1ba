/*
 * Builds a fixed 270-pixel-wide notice panel with a warning-styled box holding a bold caption, a
 * wrapped message and a bordered hyperlink. All texts come from Messages, and the hyperlink opens
 * the upgrade dialog over the main window. Everything is built once in the constructor, and no
 * state is kept afterwards.
 */
package app.board;

import app.core.style.StyleProvider;
import app.frames.Messages;
import app.main.MainWindow;
import app.upgrade.UpgradeDialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Panel advertising the upgrade to the pro version.
 */
public final class UpgradeNoticePanel extends VBox {
	
	public UpgradeNoticePanel() {
		
		VBox mainPane = new VBox();
		// Binding the inner pane's preferred height to this panel's height makes its styled
		// background fill the whole panel.
		mainPane.prefHeightProperty().bind(this.heightProperty());
		mainPane.getStyleClass().add("panelSimple");
		mainPane.setStyle(StyleProvider.getInstance().getStyle());
		
		this.setPrefWidth(270);
		this.setMaxWidth(270);
		this.setMinWidth(270);
		
		this.getStyleClass().add("generalTabBackground");
		this.setStyle(StyleProvider.getInstance().getStyle());
		
		this.getChildren().add(mainPane);
		VBox.setVgrow(mainPane, Priority.SOMETIMES);
		this.setPadding(new Insets(2, 2, 2, 0));
		
		VBox midPane = new VBox();
		midPane.getStyleClass().add("warningPanel");
		mainPane.getChildren().add(midPane);
		// A 16-pixel margin on every side sets the warning box off from the panel edges.
		VBox.setMargin(midPane, new Insets(16, 16, 16, 16));
		
		Label caption = new Label(Messages.getString("Upgrades.pro_version_short"));
		caption.setStyle("-fx-font-weight: bold; -fx-font-size: 13px;"
				+ "-fx-font-family: 'Poppins', Arial, sans-serif;");
		midPane.getChildren().add(caption);
		VBox.setMargin(caption, new Insets(0, 0, 10, 0));
		
		Label msg = new Label(Messages.getString("MainFrame.Text_using_free_version_upgrade_for_full_functions")
		);
		msg.setWrapText(true);
		// Setting both the minimum and preferred height to 110 reserves room for several wrapped
		// lines of the message.
		msg.setMinHeight(110);
		msg.setPrefHeight(110);
		midPane.getChildren().add(msg);
		VBox.setVgrow(msg, Priority.ALWAYS);
		
		Hyperlink moreButton = new Hyperlink();
		moreButton
		.setStyle("\t-fx-text-fill: #ffffff;"
				+ "\t-fx-font-size: 12;"
				+ "\t-fx-padding: 4 10 4 10;" + "-fx-border-color: #dddddd;"
				+ "-fx-border-size: 1px;" + "-fx-border-radius: 6px;");
		// The link text is the localized more-info string converted to upper case with the default
		// locale.
		moreButton.setText(Messages.getString("General.more_info").toUpperCase());
		moreButton.setOnAction(new EventHandler<ActionEvent>() {
			
			// Clicking the link opens UpgradeDialog with MainWindow.MainWindow as its owner
			// argument.
			@Override
			public void handle(ActionEvent event) {
				// Open the upgrade dialog
				UpgradeDialog.show(MainWindow.MainWindow);
			}
		});
		midPane.getChildren().add(moreButton);
		VBox.setMargin(moreButton, new Insets(10, 0, 0, 0));

		
	}
	
}
