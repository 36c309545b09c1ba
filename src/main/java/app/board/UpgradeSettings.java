/*
 * Builds the page upgrade panel: a heading, an explanation, a drop-down filled by ActionNotifier,
 * and an empty box where the chosen upgrade builds its own controls. Selection changes go to the
 * UpgradeListener together with that details box. setUpgrade loads a stored upgrade by id and
 * state, rebuilds its controls and, if a PageView was registered with setUpgradeChangeListener,
 * reports it as the current upgrade.
 */
package app.board;

import app.core.style.StyleProvider;
import app.frames.Messages;
import app.main.MainWindow;
import app.upgrade.ActionNotifier;
import app.upgrade.UpgradeGroup;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class UpgradeSettings extends VBox {
	
	private ComboBox<String> upgradeCombo;
	private VBox upgradeDetailsBox;
	/**
	 * Set only by setUpgradeChangeListener; it is separate from the UpgradeListener passed to the
	 * constructor.
	 */
	private PageView upgradeListener;

	/**
	 * @param width
	 * @param topMargin
	 * @param pageListener
	 */
	public UpgradeSettings(int width, int topMargin, UpgradeListener pageListener) {
		
		setPadding(new Insets(topMargin, 0, 0, 0));	// top right bottom left
		setSpacing(8);

		Label bgLbl = new Label(Messages.get("TouchObjectFrame.Label_page_graphic_upgrades").replace("Settings", "").replace("Instellingen", "").trim());
		bgLbl.getStyleClass().add("panelSubTitle");
		bgLbl.setStyle(StyleProvider.getInstance().getStyle());
		getChildren().add(bgLbl);
		VBox.setMargin(bgLbl, new Insets(0, 0, 0, 0));	// top right bottom left

		Label bgInfoLbl = new Label(Messages.get("SettingsFrame.Label_page_graphics_upgrade_explain"));
		bgInfoLbl.getStyleClass().add("StandardLabel");
		bgInfoLbl.setWrapText(true);
		bgInfoLbl.setPrefWidth(width - 35);
		getChildren().add(bgInfoLbl);
		VBox.setMargin(bgInfoLbl, new Insets(0, 0, 0, 10));	// top right bottom left

		upgradeCombo = new ComboBox<>();
		upgradeCombo.getStyleClass().add("panelDropDown");
		upgradeCombo.setPrefWidth(width - 35);
		upgradeCombo.setMaxWidth(width - 35);
		upgradeCombo.setMinWidth(width - 35);

		// list the available upgrades
		ActionNotifier.fillUpgradeList(upgradeCombo, 2);

		// select none upgrade
		upgradeCombo.setValue("No Upgrade");

		// notify the listener when the selection changes
		upgradeCombo.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> property, String oldValue, String newValue) -> {
			if (pageListener != null) {
				// The listener is added after the initial "No Upgrade" value, so that value is not
				// reported; later selections read upgradeDetailsBox when the event fires, after it
				// has been created below.
				pageListener.onUpgradeSelected(oldValue, newValue, upgradeDetailsBox);
			}
		});
		getChildren().add(upgradeCombo);
		VBox.setMargin(upgradeCombo, new Insets(0, 0, 10, 10));	// top right bottom left

		// Upgrades add their own controls to this box, spaced 5 apart.
		upgradeDetailsBox = new VBox(5);
		getChildren().add(upgradeDetailsBox);
		VBox.setMargin(upgradeDetailsBox, new Insets(0, 0, 20, 0));	// top right bottom left
	}
	

	/**
	 * @param id
	 * @param state
	 */
	public void setUpgrade(int id, String state) {
		// For id -1 nothing changes, not even the drop-down.
		if (id != -1) {
			UpgradeGroup u = ActionNotifier.getUpgrade(id);
			u.restoreState(state);
			applyUpgrade(id, state);
		}
	}
	
	/**
	 * @param id
	 * @param state
	 */
	private void applyUpgrade(int id, String state) {
		if (id != -1) {
			UpgradeGroup u = ActionNotifier.getUpgrade(id);
			u.restoreState(state);

			// notify
			if (upgradeListener != null) {
				upgradeListener.setCurrentUpgrade(u);
			}

			this.upgradeCombo.setValue(u.getTitle());
			u.buildPanel(upgradeDetailsBox, 2, MainWindow.MainWindow);
			u.syncOptions();
		}
		else {
			// For id -1 the drop-down is set to an empty string, not to "No Upgrade".
			upgradeCombo.setValue("");
		}
	}

	/**
	 * @return
	 */
	public String getSelectedUpgrade() {
		// Returns the displayed title string rather than an id, or null if the drop-down is
		// missing.
		if (this.upgradeCombo != null) {
			return this.upgradeCombo.getValue();
		}
		return null;
	}

	/**
	 * @param pageView
	 */
	public void setUpgradeChangeListener(PageView pageView) {		
		this.upgradeListener = pageView;
	}

}
