/*
 * Creates a stream marker through PluginRegistry, using a description that may contain variables
 * resolved at run time. Unlike the other actions, it keeps the description in a private field. It
 * serializes the description itself, with the enabled flag, through toJson and fromJson.
 * createPane builds a new row on every call, with either a TagEditor or a NumberListener,
 * depending on a preference. Both editors write edits straight back into the description field.
 * getTitle and getSummary build the list text from that same field.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.core.editor.NumberListener;
import app.core.editor.TagEditor;
import app.core.editor.ValueChangeListener;
import app.core.launcher.ActionContext2;
import app.core.theme.ThemeColors;
import app.core.actions.base.ActionBase;
import app.core.utilities.Pref;
import app.desktop.ColorUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public final class TwitchSetMarkerAction extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * Starts as an empty string, so getSummary and toJson work before fromJson or an editor sets a
	 * value.
	 */
	private String description = "";
	
	private TagEditor markerField;
	private NumberListener markerInput;


	public TwitchSetMarkerAction() {
		putAttribute("link_ref", "twitch-set-marker");
	
	}

	@Override
	public final void execute(ActionContext2 actionContext) {
		String theDescription = VariableResolver.resolve(description, actionContext);
		PluginRegistry.createStreamMarker(theDescription);
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	@Override
	public final String toJsonString() {
		return toJson().toString();
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		// fromJson does not check this type key; it reads only the description and the enabled
		// flag.
		json.put("KEY_TYPE", "KEY_TWITCH_SET_MARKER");
		json.put("kIEn", isEnabled());
		json.put("KEY_DEFAULT_DESCRIPTION",description);
		return json;
	}

	@Override
	public final void fromJson(String json) {
		JSONObject jsonData = new JSONObject(json);

		// Keys that are missing leave the current values untouched. When "kIEn" is present but not
		// a boolean, it becomes true.
		if(jsonData.has("KEY_DEFAULT_DESCRIPTION"))description = jsonData.getString("KEY_DEFAULT_DESCRIPTION");
		if(jsonData.has("kIEn"))setEnabled(jsonData.optBoolean("kIEn", true));

	}

	@Override
	public final String getTitle() {
		// For example, the description "goal" gives "[Twitch Set Marker] goal".
		return "[" + getName() + "] " + getSummary();
	}

	@Override
	public final String getName() {
		return "Twitch Set Marker";
	}

	@Override
	public final String getSummary() {
		// Descriptions of 35 or more characters are cut to their first 25 plus "...": a
		// 40-character text gives 28 characters. A 34-character text is returned whole.
		String result = "...";		
		int toPos = 25;
		if(description.length() < 35) {
			toPos = description.length();
			result = "";
		}
		result = description.substring(0, toPos) + result;	
		return result;
	}

	@Override
	public final Color getColor() {
		return ThemeColors.getColor(10);
	}

	@Override
	public final Color getEditColor() {
		return ThemeColors.getEditColor(10);
	}

	@Override
	public final boolean isEvent() {
		return false;
	}

	@Override
	public final Pane createPane(int width, int row, int hgap, int vgap, int cr) {
		String backgroundColorNormal = ColorUtils.toHex(getColor());
		String backgroundColorEdit = ColorUtils.toHex(getEditColor());
		final HBox pane = new HBox(0);
		final Label prefixLabel = new Label(Messages.getString("TwitchSetMarkerAction.prefix"));

		// The radius values run top-left, top-right, bottom-right, bottom-left, so only the
		// label's left corners are rounded, by vgap at the top and cr at the bottom.
		prefixLabel.setStyle(
				 "-fx-background-color: " + backgroundColorNormal + ";" +
				 "-fx-background-radius: " + vgap + " 0 0 " + cr + "; " +
				 "-fx-pref-height: 36px;" +
				 "-fx-padding: 0 0 0 20;" +
				 "-fx-text-fill: #ffffff;"
				 );
		pane.getChildren().add(prefixLabel);

		// INPUT CONTAINER
		final StackPane inputContainer = new StackPane();
		inputContainer.setStyle(
								 "-fx-background-color: " + backgroundColorNormal + ";" +
								 "\t-fx-pref-height: 36px;" +
								 "-fx-padding: 0 10 0 10;" +
								 "-fx-background-radius: 0 10 10 0;" +
								 "-fx-text-fill: #ffffff;"
				);

		if (Pref.getInstance().useTagEditor()) {
			markerField = new TagEditor(new ValueChangeListener() {

				@Override
				public void onValueChanged(String newValue) {
					setDescription(newValue);
				}
			});
			
			markerField.setColors(backgroundColorEdit, backgroundColorNormal);
			markerField.setText(description);

			inputContainer.getChildren().add(markerField);
		} else {
			markerInput = new NumberListener();
			markerInput.setColors(backgroundColorEdit, backgroundColorNormal);
			markerInput.setText(description);
			markerInput.getTextField().textProperty().addListener((obs, old, newValue) -> {
				// The comparison ignores case, so an edit that only changes letter case, such as
				// "goal" to "Goal", does not update the description.
				if (!old.equalsIgnoreCase(newValue)) {
					description = newValue;
					markerInput.refresh();
				}
			});

			// Platform.runLater queues this refresh on the JavaFX application thread to run after
			// the current code, including the add below, has finished.
			Platform.runLater(() -> {
				markerInput.refresh();
			});

			inputContainer.getChildren().add(markerInput);
		}

		pane.getChildren().add(inputContainer);
		
		// Both children get the same margins: row on top and hgap below.
		HBox.setMargin(prefixLabel, new Insets(row, 0, hgap, 0));
		HBox.setMargin(inputContainer, new Insets(row, 0, hgap, 0));
		return pane;
	}


}
