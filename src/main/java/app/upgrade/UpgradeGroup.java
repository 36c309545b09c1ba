package app.upgrade;

import app.core.MainJavaFXApp;
import app.core.editor.TileView;
import app.core.loading.LoadingIndicator;
import app.desktop.EventBusHolder;
import app.upgrade.event.SectionEvent;

import java.util.ArrayList;

import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * Abstract base class for upgrade groups.
 * An upgrade group represents a category of upgrades.
 *
 * <p>
 * Each group contains a list of selectable {@link UpgradeOption}s and manages
 * the UI and state for that group, including serialization.
 * </p>
 */
public abstract class UpgradeGroup {

	// Options available in this group.
	protected ArrayList<UpgradeOption> options;

	// Panel that holds the controls of the selected option.
	private VBox detailsPanel;

	// Drop-down picker to select different options in this group.
	private ComboBox<String> dropDown;

	// The currently selected option.
	private UpgradeOption selectedOption;

	/**
	 * Constructs a new UpgradeGroup.
	 */
	public UpgradeGroup() {
		options = new ArrayList<>();
		detailsPanel = new VBox(5);
		dropDown = new ComboBox<>();
		selectedOption = null;
	}

	/**
	 * Returns the display title of this group.
	 *
	 * @return the name of the group.
	 */
	public abstract String getTitle();

	/**
	 * Returns the unique ID of this group.
	 *
	 * @return group ID.
	 */
	public abstract int getId();

	/**
	 * Builds the UI panel for this group, including the drop-down and settings.
	 *
	 * @param upgradePanel the parent VBox to hold the group UI.
	 * @param sectionId the section of the upgrade dialog to display options for.
	 * @param stage the JavaFX stage (used for context menus).
	 */
	public final void buildPanel(VBox upgradePanel, int sectionId, Stage stage) {
		// The old details panel is cleared before being replaced, so controls of a previous build
		// never stay attached to it.
		detailsPanel.getChildren().clear();
		upgradePanel.getChildren().clear();
		// A fresh drop-down is made on every build, so listeners added by earlier builds cannot
		// fire selectOption a second time.
		dropDown = new ComboBox<>();
		dropDown.getStyleClass().add("panelDropDown");
		dropDown.setPrefWidth(200);
		dropDown.setMaxWidth(200);
		dropDown.setMinWidth(200);

		// Only options of the requested section are listed; the selection itself may still belong
		// to another section.
		for (UpgradeOption option : options) {
			if (option.matchesSection(sectionId)) {
				dropDown.getItems().add(option.getName());
			}
		}

		if (selectedOption != null) {
			dropDown.setValue(selectedOption.getName());
		} else {
			// With nothing selected the box shows an empty value, not a placeholder.
			dropDown.setValue("");
		}
		// The listener is added after the initial value is set, so restoring the shown name does
		// not trigger a selection.
		dropDown.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
			// Switching between names that differ only in case is ignored, matching the
			// case-insensitive lookup in selectOption.
			if (oldVal == null || !oldVal.equalsIgnoreCase(newVal)) {
				selectOption(newVal, stage);
			}
		});

		upgradePanel.getChildren().add(dropDown);
		// Built after the drop-down so it sits below it in the parent panel.
		detailsPanel = new VBox(5);
		upgradePanel.getChildren().add(detailsPanel);
		VBox.setMargin(dropDown, new Insets(0, 0, 0, 10));

		// Rebuilds the controls of the remembered option; selectOption treats this as automatic
		// and posts no SectionEvent.
		if (selectedOption != null) {
			selectOption(selectedOption.getName(), stage);
		}
	}

	/**
	 * Handles selection of an option from the drop-down.
	 * Renders the appropriate controls for the selected option.
	 *
	 * @param value the name of the selected option.
	 * @param stage the parent stage.
	 */
	private void selectOption(String value, Stage stage) {
		// Re-selecting the current option (e.g. when the panel is rebuilt) posts no event.
		boolean isAuto = false;
		// Name comparison is case-insensitive, so two options whose names differ only in case
		// cannot be told apart.
		if (selectedOption != null && selectedOption.getName().equalsIgnoreCase(value)) {
			isAuto = true;
		}

		detailsPanel.getChildren().clear();

		// Every matching option is visited; if several share a name, the last one wins but
		// controls for all of them are added.
		for (UpgradeOption group : options) {
			if (group.getName().equalsIgnoreCase(value)) {
				selectedOption = group;
				// Defaults are filled in before the controls are built, so the new controls start
				// from a value and not null.
				selectedOption.applyDefaults();
				VBox options = selectedOption.buildControls(stage);
				detailsPanel.getChildren().add(options);
			}
		}

		// An unknown name leaves the previous selection in place, and its section is then posted
		// as an event.
		if (!isAuto && selectedOption != null) {
			EventBusHolder.getBus().post(new SectionEvent(selectedOption.getSectionId()));
		}
	}

	/**
	 * Restores the selected option from a JSON string.
	 *
	 * @param json the saved state in JSON format.
	 */
	public final void restoreState(String json) {
		// An empty string means no saved state and keeps the current selection; null is not
		// handled here.
		if (json.isEmpty()) {
			return;
		}

		JSONObject jsonObj = new JSONObject(json);
		if (jsonObj.has("optionId")) {
			for (UpgradeOption group : options) {
				// The option is matched by ID, not by name, so renaming an option does not break
				// saved states.
				if (group.getId() == jsonObj.getInt("optionId")) {
					selectedOption = group;
					// Sets the value of whichever drop-down exists now; a later buildPanel makes a
					// new one from selectedOption.
					dropDown.setValue(selectedOption.getName());
					if (jsonObj.has("data")) {
						selectedOption.fromJson(jsonObj.getJSONObject("data"));
					}
				}
			}
		}
	}

	/**
	 * Saves the currently selected option to a JSON string.
	 *
	 * @return JSON string representing the current selection.
	 */
	public final String saveState() {
		JSONObject jsonObj = new JSONObject();
		// Requires a selected option; with none, this dereferences null.
		jsonObj.put("optionId", selectedOption.getId());
		jsonObj.put("data", selectedOption.toJson());
		return jsonObj.toString();
	}

	/**
	 * Called to synchronize UI controls with internal settings.
	 */
	public final void syncOptions() {
		// All options are synced, not just the selected one; options never built have no control
		// attached.
		for (UpgradeOption group : options) {
			group.syncControls();
		}
	}

	/**
	 * Checks whether this group contains any options in the given section.
	 *
	 * @param value the section ID.
	 * @return true if this group has options in the section.
	 */
	public final boolean hasOption(int value) {
		for (UpgradeOption group : options) {
			if (group.matchesSection(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the currently selected option.
	 *
	 * @return selected {@link UpgradeOption}, or null if none selected.
	 */
	public final UpgradeOption getSelectedOption() {
		return selectedOption;
	}

	/**
	 * Clears the selection state.
	 */
	public final void clearSelection() {
		selectedOption = null;
	}

	/**
	 * Gets the parent group, if any.
	 *
	 * @return parent UpgradeGroup, or null.
	 */
	public UpgradeGroup getParentGroup() {
		// Groups are top-level by default; subclasses may return a parent.
		return null;
	}

	/**
	 * Returns a debug string of this group and current selection.
	 *
	 * @return string identifying this upgrade group and its option.
	 */
	@Override
	public String toString() {
		String selection = "Not Set";
		if (selectedOption != null) {
			selection = selectedOption.getId() + "";
		}
		return "GU Model -> Id:" + getId() + ", option id: " + selection;
	}

	/**
	 * Returns an UpgradeRequest that prompts the user to purchase a Pro upgrade.
	 *
	 * @return a new UpgradeRequest object.
	 */
	public UpgradeRequest createProUpgradePrompt() {
		// The -1 values are passed as given; their meaning lies in UpgradeRequest.
		return new UpgradeRequest(-1, -1, "Pro Upgrade Required",
				"You can buy this Graphics Upgrade through the mobile app.",
				"/resources/promo_page_pro_upgrade.png",
				MainJavaFXApp.siteUrl + "/faq.php?faqId=what-are-upgrades");
	}

    /**
     * Registers an animation timeline for the tile that contains the given pane.
     *
     * @param stackPane the StackPane to check for the parent TileView
     * @param timeline the animation timeline to be registered
     */
    protected static void attachTimeline(StackPane stackPane, Timeline timeline) {
      // Only panes placed directly inside a TileView get their timeline registered; others are
      // left alone.
      if (stackPane.getParent() instanceof TileView) {
        TileView tileView = (TileView)stackPane.getParent();
        int row = tileView.getRow();
        int column = tileView.getColumn();
        // A row or column of -1 is treated as a tile without a grid position, so nothing is
        // registered.
        if (row != -1 && column != -1) {
        	LoadingIndicator.getInstance().register(row, column, timeline);
        }
      }
    }
}
