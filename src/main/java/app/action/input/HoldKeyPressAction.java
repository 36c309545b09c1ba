package app.action.input;

import app.WindowsFuncJNI;
import app.core.actions.ActionUtils;
import app.core.config.ActionDefaults;
import app.core.actions.base.ActionBase;
import app.core.actions.base.ActionLayout;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.action.input.events.KeyPressEvent;
import app.core.theme.ColorScheme;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.TrayManager;
import app.frames.Messages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Low-level action that presses the listed keys down and does not release them; keys are sent in
 * list order.
 */
public final class HoldKeyPressAction extends ActionBase {

	public HoldKeyPressAction() {
		put("link_ref", "hold_key_press");

		// init key codes
		keyCodes =  new ArrayList<>();
	}

	@Override
	public void execute(ActionContext2 context) {

		// check if valid
		if (!isValid()) {
			// invalid action
			Logger.getInstance().error("Actions", "The hold key action is not valid and is not executed");

			return;
		}

		// press keys
		if (TrayManager.isLinux()) {
			for (int i = 0; i < keyCodes.size(); i++) {

				byte keyType = keyCodes.get(i).getKind();
				String keyValue = keyCodes.get(i).getKey();
				int keyFlag = keyCodes.get(i).getLevel();

				EventBusHolder.getBus().post(new KeyPressEvent(keyType, keyValue, keyFlag));
			}
		} else {
			// raw key gen
			for (int i = 0; i < keyCodes.size(); i++) {

				byte keyType = keyCodes.get(i).getKind();
				int keyFlag = keyCodes.get(i).getLevel();

				// The key kind byte is masked to 0-255 so that values above 127, which are
				// negative as a byte, reach the native side unsigned.
				new WindowsFuncJNI().doRawKeyPressDownV2(((int) keyType & 0xFF), keyFlag);
			}

		}
	}

	// Allowed keys to use this action
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	private int flag = 0;

	private ArrayList<ActionUtils> keyCodes;

	/**
	 * A new id is generated per instance; fromJson replaces it when the JSON has KEY_ID, so a
	 * saved action keeps its id.
	 */
	private String keyId = ActionDefaults.newId();

	/**
	 * Returns the key type string.
	 *
	 * @return the key type
	 */
	@Override
	public String getKeyType() {
		return "KEY_HOLD_ACTION";
	}

	/**
	 * Appends key codes to list.
	 *
	 * @param keyCode the key code
	 */
	public void addKey(ActionUtils keyCode) {
		keyCodes.add(keyCode);
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		json.put("KEY_TYPE", getKeyType());
		json.put("kIEn", isEnabled());

		// key codes
		ArrayList<String> key = new ArrayList<>();
		for (ActionUtils code : this.keyCodes) {
			key.add(code.toString());
		}
		json.put("KEY_KEYCODES", key);

		// key id
		json.put("KEY_ID", keyId);

		return json;
	}

	@Override
	public void fromJson(String jsonStr) {
		// The list is cleared first so a load replaces the keys instead of appending to them.
		keyCodes.clear();

		// parse key codes
		JSONObject json = new JSONObject(jsonStr);
		if (json.has("KEY_KEYCODES")) {

			JSONArray keyCodesArr = (JSONArray)json.getJSONArray("KEY_KEYCODES");

			for (int i = 0; i < keyCodesArr.length(); i++) {

				ActionUtils code = ActionUtils.fromString(keyCodesArr.getString(i));

				keyCodes.add(code);
			}
		}

		// parse key id
		if (json.has("KEY_ID")) {
			keyId = json.getString("KEY_ID");
		}

		// parse state
		if (json.has("kIEn")) {
			// kIEn is read only when present; otherwise the enabled state stays as it was.
			setEnabled(json.optBoolean("kIEn", true));
		}
	}

	/**
	 * Returns the display name of this action.
	 *
	 * @return the name
	 */
	@Override
	public String getDisplayName() {

		return "[" + getTitle() + "] " + getKeysText();
	}

	@Override
	public String getTitle() {
		return "Low-level Hold Key Press";
	}

	// get key composition
	@Override
	public String getKeysText() {
		// Builds "A + B + C": each key adds " + name", and the leading three characters are cut
		// off. For keys A and B this gives " + A + B", then "A + B".
		String nameStr = "";

		for (ActionUtils key : keyCodes) {
			nameStr += " + " + key.getKey();
		}

		// remove first
		if (nameStr.length() > 2) {
			nameStr = nameStr.substring(3);
		}

		return nameStr;
	}

	// get action colors
	@Override
	public Color getBackgroundColor() {
		return ColorScheme.ThemeColors.getLightColor(4);
	}

	@Override
	public Color getTextColor() {
		return ColorScheme.ThemeColors.getDarkColor(4);
	}

	/**
	 * Returns the key codes in the hold key action.
	 *
	 * @return the key codes
	 */
	public ArrayList<ActionUtils> getKeyCodes() {
		return keyCodes;
	}

	/**
	 * Sets the key codes of the hold key action.
	 *
	 * @param keyCodes the key codes
	 */
	public void setKeyCodes(ArrayList<ActionUtils> keyCodes) {
		// The list is stored as passed, not copied, so the caller and this action then share it.
		this.keyCodes = keyCodes;
	}

	/**
	 * Returns the unique key id.
	 *
	 * @return the key id
	 */
	public String getKeyId() {
		return keyId;
	}

	@Override
	public boolean supportsRepeat() {
		return true;
	}

	@Override
	public boolean isValid() {
		// An action with no keys is invalid and execute does nothing.
		if (keyCodes == null || keyCodes.size() == 0) {
			return false;
		}

		return super.isValid();
	}

    @Override
    public Node createEditor() {
        return new ActionLayout(this)
                .addHeader()
                .addContent().build();
    }

	// create pane
	@Override
	public Pane createPane(int themeColor, int accentColor, int lightKeysColor, int darkKeysColor, int secondaryBackColor) {
		// The color parameters are used here as margins: lightKeysColor as the bottom margin and
		// accentColor as the key row's top margin.
		int bottomMargin = lightKeysColor;
		int topMargin = accentColor;

		// fixed background color

		String lightColor = ColorUtils.toHex(ColorScheme.ThemeColors.getLightColor(4));
		String darkColor = ColorUtils.toHex(ColorScheme.ThemeColors.getDarkColor(4));

		// create pane
		HBox container = new HBox(0);

		{ // add label
			Label label = new Label(Messages.getString("HoldKeyPressAction.prefix"));
			label.setStyle(
					"-fx-background-color: " + lightColor + ";" +
					"-fx-background-radius: 10 0 0 0;" +
					" -fx-pref-height: 44px;" +
					"-fx-padding: 0 10 0 20;" +
					"-fx-text-fill: #ffffff;"
					);

			// add
			container.getChildren().add(label);
		}

		// key codes row
		HBox container2 = new HBox();
		container2.setStyle(
				"-fx-background-color: " + lightColor + ";" +
				"-fx-background-radius: 0 10 10 0;" +
				" -fx-pref-height: 44px;" +
				"-fx-padding: 0 20 0 0;" +
				"-fx-text-fill: #ffffff;"
				);

		boolean isFirst = true;
		for (ActionUtils code : keyCodes) {
			// A "+" label goes before every key except the first, so keys display as A + B.
			if (!isFirst) {
				// create plus label
				Label label = new Label("+");
				label.getStyleClass().add("KeyPressPlus");

				container2.getChildren().add(label);

				// set top margin
				HBox.setMargin(label, new Insets(3, 0, 0, 0));
			} else {
				isFirst = false;
			}

			// create button
			Button button = new Button(code.getKey()
					.replace("French ", "")
					.replace("German ", ""));
			button.getStyleClass().add("KeyboardButton");

			container2.getChildren().add(button);

			// set top and bottom margins
			HBox.setMargin(button, new Insets(4, 0, 4, 0));
		}

		// add pane
		container.getChildren().add(container2);

		{ // set label top and bottom margins
			// Index 0 is the prefix label and 1 the key row, which is the order they were added
			// above.
			HBox.setMargin(container.getChildren().get(0), new Insets(8, 0, bottomMargin, 0));

			// set key row top and bottom margins
			HBox.setMargin(container.getChildren().get(1), new Insets(topMargin, 0, bottomMargin, 0));
		}

		return container;
	}

}
