package app.upgrade;

import app.board.PageEvent;
import app.core.editor.BrightnessSlider;
import app.core.style.StyleProvider;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.upgrade.event.SectionEvent;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a selectable upgrade option within a group.
 * Each option contains settings, UI controls, and utility functions.
 */
public final class UpgradeOption {
	// Option ID.
	private int id;

	// Option name.
	private String name;

	// Section this option belongs to.
	int sectionId;

	// List of settings belonging to this option.
	private ArrayList<UpgradeSetting> settings;

	/**
	 * Creates a new UpgradeOption.
	 *
	 * @param id the unique ID of this option.
	 * @param name the display name.
	 * @param sectionId the section this option belongs to.
	 */
	public UpgradeOption(int id, String name, int sectionId) {
		settings = new ArrayList<>();
		this.id = id;
		this.name = name;
		this.sectionId = sectionId;
	}

	/**
	 * Adds a setting to this option.
	 *
	 * @param setting the {@link UpgradeSetting} to be added.
	 */
	public final void addSetting(UpgradeSetting setting) {
		settings.add(setting);
	}

	/**
	 * @return the option ID.
	 */
	public final int getId() {
		return id;
	}

	/**
	 * @return the display name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the section ID.
	 */
	public final int getSectionId() {
		return sectionId;
	}

	/**
	 * Builds the UI controls for all settings in this option.
	 *
	 * @param stage the parent stage (for context menus).
	 * @return a VBox containing all generated controls.
	 */
	public final VBox buildControls(Stage stage) {
		VBox landBox = new VBox(5);

		for (final UpgradeSetting setting : settings) {

			Label label = null;

			// Checkbox settings carry their own label text, so no separate label is added for
			// them.
			if (!setting.getType().equalsIgnoreCase("selection")) {
				label = new Label(setting.getLabel());
				label.getStyleClass().add("StandardLabel");
				label.setWrapText(true);
				label.setPrefWidth(150);
				landBox.getChildren().add(label);
				VBox.setMargin(label, new Insets(5.0, 0.0, 0.0, 10.0));
			}

			if (setting.getType().equalsIgnoreCase("int")) {
				// The slider starts at the default, not at a restored value; syncControls moves it
				// afterwards.
				BrightnessSlider slider = new BrightnessSlider(setting.getMin(), setting.getMax(), setting.getStep(),
						setting.getDefaultInt());
				slider.setColors(StyleProvider.get().getColors().getAccent(), StyleProvider.get().getColors().getBorder());
				slider.setOnValueChanged((sliderValue, previousValue) -> {
					String value = setting.getValue();
					// The slider value is cut to an int and compared as text, so moves within the
					// same whole number post no event.
					if (value == null || !value.equalsIgnoreCase((int) sliderValue + "")) {
						setting.setValue((int) sliderValue + "");
						EventBusHolder.getBus().post(new SectionEvent(sectionId));
					}
				});
				landBox.getChildren().add(slider);
				VBox.setMargin(slider, new Insets(5.0, 0.0, 0.0, 10.0));
				setting.setControl(slider);
			} else if (setting.getType().equalsIgnoreCase("color")) {
				final ColorPicker picker = new ColorPicker();
				picker.setStyle("-fx-background-color: " + StyleProvider.get().getColors().getAccent()
						+ ";"
						+ "-fx-background-radius: 10 10 10 10;"
						+ "-fx-border-width: 0;"
						+ "-fx-pref-height: 26px;"
						+ "-fx-pref-width: 104px;");

				// Initialize with current value or default.
				if (setting.getValue() != null) {
					// A stored value wins over the default; an empty default leaves the picker at
					// its own initial color.
					Color currentColor = ColorUtils.parseColor(setting.getValue());
					picker.setValue(ColorUtils.toFx(currentColor));
				} else if (setting.getDefaultValue() != null && !setting.getDefaultValue().trim().isEmpty()) {
					Color defaultColor = ColorUtils.parseColor(setting.getDefaultValue());
					picker.setValue(ColorUtils.toFx(defaultColor));
				}

				picker.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent t) {
						String value = setting.getValue();
						String newValue = ColorUtils.toHex(ColorUtils.toAwt(picker.getValue()));
						if (value == null || !value.equalsIgnoreCase(newValue)) {
							setting.setValue(newValue);
							EventBusHolder.getBus().post(new SectionEvent(sectionId));
						}
						// Posted even when the color did not change, together with the PageEvent
						// from closing the popup.
						EventBusHolder.getBus().post(new PageEvent(true));
					}
				});


				picker.setOnHidden(e -> {
					EventBusHolder.getBus().post(new PageEvent(true));
				});

				// Consuming press and release keeps them from reaching parent handlers; the click
				// handler still runs.
				picker.setOnMousePressed(e -> e.consume());
				picker.setOnMouseReleased(e -> e.consume());

				picker.setOnMouseClicked(e -> {
					// Any click, not only the right button, posts PageEvent(false) first.
					EventBusHolder.getBus().post(new PageEvent(false));
					if (e.getButton() == MouseButton.SECONDARY) {
						ContextMenu contextMenu = new ContextMenu();
						contextMenu.getStyleClass().add("GenericContextMenu");
						contextMenu.setStyle(StyleProvider.get().getMenuStyle());

						MenuItem addToRecent = new MenuItem();
						addToRecent.setText("Copy");
						addToRecent.setOnAction(event -> {
							ColorUtils.addRecent(picker.getValue());
						});
						contextMenu.getItems().add(addToRecent);

						// The separator is only shown when there is at least one recent color to
						// paste below it.
						int count = ColorUtils.getRecent().size();
						if (count > 0) {
							SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
							contextMenu.getItems().add(separatorMenuItem);
						}

						for (final javafx.scene.paint.Color color : ColorUtils.getRecent()) {
							String clrString = ColorUtils.toCssColor(color);
							MenuItem paste = new MenuItem();
							paste.setText(Messages.get("General.paste") + " " + clrString);
							HBox clr = new HBox();
							UiStyle.setPaneSize(clr, 16, 16);
							clr.setStyle("-fx-background-color: " + clrString);
							paste.setGraphic(clr);
							// Pastes a previously copied color.
							paste.setOnAction(pastedClrEvent -> {
								picker.setValue(color);
								String value = setting.getValue();
								String newValue = ColorUtils.toHex(ColorUtils.toAwt(picker.getValue()));
								if (value == null || !value.equalsIgnoreCase(newValue)) {
									setting.setValue(newValue);
									EventBusHolder.getBus().post(new SectionEvent(sectionId));
								}
								EventBusHolder.getBus().post(new PageEvent(true));
							});
							// Each paste item goes in at index 1, just after Copy, so recent
							// colors appear in reverse order of the list.
							contextMenu.getItems().add(1, paste);
						}
						contextMenu.show(stage, MouseInfo.getPointerInfo().getLocation().x,
								MouseInfo.getPointerInfo().getLocation().y);
						e.consume();
					}
				});

				landBox.getChildren().add(picker);
				picker.setPrefHeight(30);
				picker.setPrefWidth(120);
				VBox.setMargin(picker, new Insets(0.0, 0.0, 0.0, 10.0));
				setting.setControl(picker);
			} else if (setting.getType().equalsIgnoreCase("selection")) {
				CheckBox selected = new CheckBox(setting.getLabel());
				selected.setOnAction((e) -> {
					// Stored as the text "true" or "false"; syncControls reads it back
					// case-insensitively.
					setting.setValue(selected.isSelected() ? "true" : "false");
					EventBusHolder.getBus().post(new SectionEvent(sectionId));
				});
				landBox.getChildren().add(selected);
				VBox.setMargin(selected, new Insets(5.0, 0.0, 0.0, 10.0));
				setting.setControl(selected);
			} else if (setting.getType().equalsIgnoreCase("choice")) {
				ComboBox<String> combo = new ComboBox<String>();
				// The handler is set before the items and default are filled in, so setting the
				// default value may already fire it.
				combo.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent t) {
						String value = setting.getValue();
						String newValue = combo.getValue();
						if (value == null || !value.equalsIgnoreCase(newValue)) {
							setting.setValue(newValue);
							EventBusHolder.getBus().post(new SectionEvent(sectionId));
						}
					}
				});
				ArrayList<String> items = setting.getChoices();
				if (items == null) {
					items = new ArrayList<String>();
				}
				// An empty list gets one message item so the box is never blank; that text can
				// then be chosen as a value.
				if (items.size() <= 0) {
					items.add("Error: No items can be found for this option...");
				}
				combo.getItems().clear();
				combo.getItems().addAll(items);
				combo.setPrefWidth(120);
				combo.setPrefHeight(30);
				combo.getStyleClass().add("panelDropDown");
				if (setting.getDefaultValue() != null) {
					combo.setValue(setting.getDefaultValue());
				}
				VBox.setMargin(combo, new Insets(0.0, 0.0, 0.0, 10.0));
				landBox.getChildren().add(combo);
				setting.setControl(combo);
			}
		}
		return landBox;
	}

	/**
	 * Serializes this option and its settings to JSON.
	 *
	 * @return JSON representation of this option.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (UpgradeSetting setting : settings) {
			JSONObject obj = new JSONObject();
			// Each setting becomes its own one-key object in the array, for example
			// [{"size":"4"},{"tint":"#FF112233"}].
			obj.put(setting.getKey(), setting.getValue());
			array.put(obj);
		}
		json.put("array", array);
		return json;
	}

	/**
	 * Restores settings from JSON.
	 *
	 * @param json the saved JSON state.
	 */
	public final void fromJson(JSONObject json) {
		if (json.has("array")) {
			final JSONArray array = json.getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String keyName = keys.next();
					// getString fails on values that are not strings, such as numbers stored
					// without quotes.
					String value = obj.getString(keyName);
					for (UpgradeSetting setting : settings) {
						// Keys match case-insensitively and every matching setting gets the value;
						// unknown keys are skipped.
						if (setting.getKey().equalsIgnoreCase(keyName)) {
							setting.setValue(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Synchronizes UI controls with current setting values.
	 */
	public final void syncControls() {
		for (UpgradeSetting setting : settings) {
			if (setting.getType().equalsIgnoreCase("int")) {
				BrightnessSlider sl = (BrightnessSlider) setting.getControl();
				String valueString = setting.getValue();
				int value = 0;
				if (valueString != null) {
					// A value that is not an integer makes parseInt throw here; an empty string
					// also throws before the emptiness check below.
					value = Integer.parseInt(valueString);
				}
				if (sl != null && valueString != null && !valueString.trim().isEmpty()) {
					if (value != sl.getValue()) {
						sl.setValue(value);
					}
				}
			} else if (setting.getType().equalsIgnoreCase("color")) {
				if (setting.getValue() != null) {
					ColorPicker sl = (ColorPicker) setting.getControl();
					if (sl != null) {
						Color color = ColorUtils.parseColor(setting.getValue());
						sl.setValue(ColorUtils.toFx(color));
					}
				}
			} else if (setting.getType().equalsIgnoreCase("selection")) {
				if (setting.getValue() != null) {
					CheckBox box = (CheckBox) setting.getControl();
					if (box != null) {
						box.setSelected(setting.getValue().equalsIgnoreCase("true"));
					}
				}
			} else if (setting.getType().equalsIgnoreCase("choice")) {
				if (setting.getValue() != null) {
					ComboBox<String> combo = (ComboBox<String>) setting.getControl();
					String oldValue = setting.getValue();
					String currentValue = null;
					if (combo != null) {
						if (combo.getValue() != null) {
							currentValue = combo.getValue();
						}
						// Only changes the box when its value differs, to avoid firing its action
						// handler for no reason.
						if (currentValue == null || !oldValue.equalsIgnoreCase(currentValue)) {
							combo.setValue(setting.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether this option applies to a specific section.
	 *
	 * @param value the section ID.
	 * @return true if it belongs to that section.
	 */
	public final boolean matchesSection(int value) {
		if (sectionId == value) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves an integer setting value.
	 */
	public final int getIntSetting(String key, int defaultValue) {
		for (UpgradeSetting setting : settings) {
			if (setting.getKey().equalsIgnoreCase(key)) {
				try {
					// A null or non-numeric value falls back to the default.
					return Integer.parseInt(setting.getValue());
				} catch (NumberFormatException ignored) {
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Retrieves a string setting value.
	 */
	public final String getStringSetting(String key, String defaultValue) {
		for (UpgradeSetting setting : settings) {
			if (setting.getKey().equalsIgnoreCase(key)) {
				if (setting.getValue() == null) {
					return defaultValue;
				}
				// This compares references, so it only holds when the type is the same string
				// object as the literal.
				if (setting.getType() == "color") {
					// Move the alpha from the front (#AARRGGBB) to the end (#RRGGBBAA).
					String alpha = setting.getValue().substring(1, 3);
					return "#" + setting.getValue().substring(3) + alpha;
				} else {
					return setting.getValue();
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Gets the current value of a setting.
	 */
	public final String getSettingValue(String key) {
		for (UpgradeSetting setting : settings) {
			if (setting.getKey().equalsIgnoreCase(key)) {

				if (setting.getValue() == null) {
					// Unlike getStringSetting, an unset value falls back to the setting's own
					// default, unconverted.
					return setting.getDefaultValue();
				}

				if (setting.getType() == "color") {
					// Move the alpha from the front (#AARRGGBB) to the end (#RRGGBBAA).
					String alpha = setting.getValue().substring(1, 3);
					return "#" + setting.getValue().substring(3) + alpha;
				} else {
					return setting.getValue();
				}
			}
		}
		// An unknown key yields an empty string, not null.
		return "";
	}

	/**
	 * Applies default values to any unset settings.
	 */
	public final void applyDefaults() {
		// Settings whose type is none of the four known types are left unset.
		for (UpgradeSetting setting : settings) {
			if (setting.getType().equalsIgnoreCase("int")) {
				if (setting.getValue() == null) {
					setting.setValue(setting.getDefaultValue());
				}
			} else if (setting.getType().equalsIgnoreCase("color")) {
				if (setting.getValue() == null) {
					setting.setValue(setting.getDefaultValue());
				}
			} else if (setting.getType().equalsIgnoreCase("selection")) {
				if (setting.getValue() == null) {
					setting.setValue(setting.getDefaultValue());
				}
			} else if (setting.getType().equalsIgnoreCase("choice")) {
				if (setting.getValue() == null) {
					setting.setValue(setting.getDefaultValue());
				}
			}
		}
	}
}
