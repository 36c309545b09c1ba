package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.editor.BrightnessSlider;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Action that shifts the colour temperature of a Hue light, room or zone by a fixed step relative
 * to its current value. The step is not an absolute setting.
 */
public class HueColorTempAction extends ActionBase {

	/**
	 * Filled once in the static block below. It is public and mutable, so any caller can add or
	 * remove entries.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	
	String lightName = "";
	private String lightId = "";
	String bridgeIp = "";
	/**
	 * Signed slider offset in the range -500 to 500, in steps of 50. It is not an absolute Kelvin
	 * value, although getDetail shows it as one.
	 */
	private int kelvin = 0;
	/**
	 * 1 = light, 2 = room, 3 = zone. The same codes drive execute, getActionPrefix, populateLights
	 * and selectLight.
	 */
	int sourceType = 1;
	
	/**
	 * These are package-visible so that the separate cell and handler classes can read the current
	 * selection.
	 */
	ComboBox<String> bridgeBox, typeBox, lightBox;
	private BrightnessSlider kelvinSlider;
	
	
	public HueColorTempAction() {
		setProperty("link_ref", "hue-change-color-temp");
	}
	
	
	@Override
	public final void execute(ActionContext2 data) {
		// A stored bridge address that no longer matches any connected bridge falls back to the
		// first known bridge. The action is dropped with a logged error only when no bridge exists
		// at all.
		HueBridge bridge = null;
		if((bridge = HueManager.findBridge(bridgeIp)) == null) {
			bridge = HueManager.firstBridge();
		}
		if(bridge == null) {
			Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
			return;
		}
		
		JSONObject data2 = new JSONObject();
		// slider steps of 50 are converted into a mirek delta
		float delta = (kelvin / 50f) * 3.81f;
		data2.put("color_temperature_delta", 
				new JSONObject()
					.put("action", delta >= 0 ? "down" : "up")
					.put("mirek_delta", Math.abs((int)delta))
				);

		// sourceType 1 targets a single light, 2 a room and 3 a zone. Rooms and zones are
		// addressed through their grouped_light resource, and any other value sends nothing.
		if(sourceType == 1) {
			HueLight light = HueManager.findResourceByName(lightId);
			HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/"+light.deviceType, data2.toString());
		}
		else if(sourceType == 2) {
			HueLight light = HueManager.findResourceOfType(lightId, 2);
			HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/"+light.parentId, data2.toString());
		}
		else if(sourceType == 3) {
			HueLight light = HueManager.findResourceOfType(lightId, 3);
			HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/"+light.parentId, data2.toString());
		}
	}
	
	
	@Override
	public final String getActionId() {
		return "HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION";
	}

	@Override
	public final String toJsonString() {
		return toJson().toString();
	}
	
	/**
	 * The key names must stay as they are, because loadFromJson reads the same keys back. The
	 * Kelvin offset is stored under KEY_BRIGHTNESS_CHANGE_VALUE.
	 */
	@Override
	public final JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("KEY_TYPE", getActionId());
		obj.put("kIEn", isEnabled());
		obj.put("KEY_LIGHT_NAME_VALUE", lightName);
		obj.put("KEY_BRIGHTNESS_CHANGE_VALUE", kelvin);
		obj.put("KEY_LIGHT_ID_VALUE", lightId);
		obj.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
		obj.put("kB", bridgeIp);
		return obj;
	}
	
	/**
	 * Each key is optional, and a missing key leaves the field's default in place. A key present
	 * with the wrong JSON type makes getString or getInt throw.
	 */
	@Override
	public final void loadFromJson(String jsonData) {
		JSONObject obj = new JSONObject(jsonData);
		if(obj.has("KEY_LIGHT_NAME_VALUE"))	lightName	= obj.getString("KEY_LIGHT_NAME_VALUE");
		if(obj.has("KEY_BRIGHTNESS_CHANGE_VALUE")) kelvin = obj.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
		if(obj.has("KEY_LIGHT_ID_VALUE")) lightId = obj.getString("KEY_LIGHT_ID_VALUE");
		if(obj.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) sourceType = obj.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		if(obj.has("kB")) bridgeIp = obj.getString("kB");
		// The enabled flag is only touched when its key exists, and a non-boolean value counts as
		// enabled.
		if(obj.has("kIEn"))	setEnabled(obj.optBoolean("kIEn", true));
	}
	
	
	@Override
	public final String getTitle() {
		return "[" + getActionPrefix() + "] " + getDetail();
	}
	
	@Override
	public final String getActionPrefix() {
		return switch(sourceType) {
		case 1	-> Messages.getString("Action.Hue_change_color_temp_prefix")  + " " + Messages.getString("Option.Hue_type_light");
		case 2		-> Messages.getString("Action.Hue_change_color_temp_prefix") + " " + Messages.getString("Option.Hue_type_room");
		case 3		-> Messages.getString("Action.Hue_change_color_temp_prefix") + " " + Messages.getString("Option.Hue_type_zone");
		// Fallback text for an unknown sourceType, which is not localised.
		default -> "Change Color Temperature for";
		};
	}
	
	
	@Override
	public final String getDetail() {
		return lightName + " with " + kelvin + " Kelvin";
	}
	
	@Override
	public final Color getPrimaryColor() {
		return HueColors.ThemeColors.getPrimary(12);
	}
	
	@Override
	public final Color getSecondaryColor() {
		return HueColors.ThemeColors.getSecondary(12);
	}
	
	@Override
	public final boolean isHoldable() {
		return false;
	}


	/**
	 * Builds one row: prefix label, bridge chooser, type chooser, light chooser, "by" label, then
	 * the Kelvin slider. Each call replaces the combo boxes and slider held in the fields.
	 */
	@Override
	public final Pane buildControls(int padLeft, int padTop, int padBottom, int borderSize, int padRight) {
		
		String primary = ColorUtils.toHex(getPrimaryColor());
		String secondary = ColorUtils.toHex(getSecondaryColor());
		
		HBox box = new HBox(0);

		Label lbl1 = new Label(getActionPrefix());
		lbl1.setStyle(
				"-fx-background-color: " + primary + ";" + 
				"-fx-background-radius: "+borderSize+" 0 0 "+padRight+"; -fx-pref-height: 36px;" +
						"-fx-padding: 0 0 0 20;" +
						"-fx-text-fill: #ffffff;"
		);
		box.getChildren().add(lbl1);
		
		StackPane bridgePane = new StackPane();
		bridgePane.setStyle(
				"-fx-background-color: " + primary + ";" +
						"	-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 0 0 0;" +
						"-fx-text-fill: #ffffff;"
		);
		
		bridgeBox = new ComboBox<>();
		bridgeBox.setStyle(
				"-fx-background-color: " + secondary+";" +
						"-fx-background-radius: 10 10 10 10;" + 
						"-fx-border-width: 0px;"+
						"-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 10;" +
						"-fx-font-size: 13px;"
				);
		bridgeBox.setCellFactory(view -> {
			return new LightCell(this, secondary);
		});
		bridgeBox.setButtonCell(new BridgeButtonCell(this));
		bridgeBox.setOnAction(new BridgeSelectHandler(this));
		// The stored address is set before the items are filled, so populateBridges only picks the
		// first bridge when nothing was stored.
		bridgeBox.setValue(bridgeIp);
		bridgePane.getChildren().add(bridgeBox);
		box.getChildren().add(bridgePane);
		
		StackPane typePane = new StackPane();
		typePane.setStyle(
				"-fx-background-color: " + primary + ";" +
						"	-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 0 0 0;" +
						"-fx-text-fill: #ffffff;"
		);
		
		typeBox = new ComboBox<>();
		typeBox.setStyle(
				"-fx-background-color: " + secondary+";" +
						"-fx-background-radius: 10 10 10 10;" + 
						"-fx-border-width: 0px;"+
						"-fx-text-fill: #ffffff;" +
						"-fx-font-size: 13px;"
				);
		typeBox.setCellFactory(view -> {
			return new TypeCell(this, secondary);
		});
		typeBox.setOnAction(new TypeChangeHandler(this));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_light"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_zone"));
		typeBox.setValue(HueLight.typeLabel(sourceType));
		// typeLabel may yield null or an empty string for an unknown code. In that case the
		// display falls back to "light", but sourceType itself is left unchanged.
		if(typeBox.getValue() == null || typeBox.getValue().isEmpty()) typeBox.setValue(Messages.getString("Option.Hue_type_light"));
		typePane.getChildren().add(typeBox);
		box.getChildren().add(typePane);
		
		StackPane lightPane = new StackPane();
		lightPane.setStyle(
				"-fx-background-color: " + primary + ";" +
						"	-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 0 0 0;" +
						"-fx-text-fill: #ffffff;"
		);
		
		lightBox = new ComboBox<>();
		lightBox.setStyle(
				"-fx-background-color: " + secondary+";" +
						"-fx-background-radius: 10 10 10 10;" + 
						"-fx-border-width: 0px;"+
						"-fx-text-fill: #ffffff;" +
						"-fx-font-size: 13px;"
				);
		lightBox.setCellFactory(view -> {
			return new LightNameCell(this, secondary);
		});
		lightBox.setOnAction(new LightSelectHandler(this));
		lightBox.setValue(lightName);
		lightPane.getChildren().add(lightBox);
		box.getChildren().add(lightPane);
		
		
		Label lbl2 = new Label("by");
		lbl2.setStyle(
				"-fx-background-color: " + primary + ";" +
						"-fx-pref-height: 36px;" +
						"-fx-text-fill: #ffffff;"
		);
		box.getChildren().add(lbl2);
		
		
		StackPane kelvinPane = new StackPane();
		kelvinPane.setStyle(
				"-fx-background-color: " + primary + ";" +
						"	-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 10 10 0;" +
						"-fx-text-fill: #ffffff;"
		);
		
		kelvinSlider = new BrightnessSlider();
		// Only the first listener value is used, truncated to an int.
		kelvinSlider.setListener((double v, double v2) -> {
			this.kelvin = (int)v;			
		});
		kelvinSlider.setMin(-500);
		kelvinSlider.setMax(500);
		kelvinSlider.setStep(50);
		kelvinSlider.setColors(secondary, primary);
		// The range is set before the value so that a stored offset within -500 to 500 is not
		// clamped against the slider's default bounds.
		kelvinSlider.setValue(kelvin);
		kelvinPane.getChildren().add(kelvinSlider);
		box.getChildren().add(kelvinPane);
		
		HBox.setMargin(lbl1, new Insets(padTop, 0, padBottom, 0));
		HBox.setMargin(lbl2, new Insets(padTop, 0, padBottom, 0));
		HBox.setMargin(bridgePane, new Insets(padTop, 0, padBottom, 0));
		HBox.setMargin(typePane, new Insets(padTop, 0, padBottom, 0));
		HBox.setMargin(lightPane, new Insets(padTop, 0, padBottom, 0));
		HBox.setMargin(kelvinPane, new Insets(padTop, 0, padBottom, 0));

		// The bridges must be filled first, because populateBridges may set bridgeIp, and
		// populateLights returns early while bridgeIp is empty.
		populateBridges();
		populateLights();
		
		return box;
	}
	
	
	private void populateBridges() {
		bridgeBox.getItems().clear();
		for(HueBridge b : HueManager.bridges) {
			bridgeBox.getItems().add(b.getAddress());
		}
		// The first bridge is chosen only when nothing is selected, and then it is written back to
		// bridgeIp as well.
		if(bridgeBox.getValue() == null || bridgeBox.getValue().isEmpty()) {
			if(bridgeBox.getItems().size() > 0) {
				bridgeBox.setValue(bridgeBox.getItems().get(0));
				bridgeIp = bridgeBox.getItems().get(0);
			}
		}
	}

	
	/**
	 * Fills the light chooser with names from the current bridge for the current sourceType. An
	 * unknown sourceType leaves the list empty.
	 */
	final void populateLights() {
		lightBox.getItems().clear();
		if(bridgeIp.isEmpty()) return;
		
		HueBridge bridge = null;
		if((bridge = HueManager.findBridge(bridgeIp)) == null) {
			bridge = HueManager.firstBridge();
		}
		if(bridge == null) return;
		
		switch(sourceType) {		
			case 1:
				for(HueLight l : bridge.getLights()) {
					lightBox.getItems().add(l.name);
				}				
				break;
			case 2:
				for(HueLight l : bridge.getGroupedLights()) {
					lightBox.getItems().add(l.name);
				}				
				break;
				
			case 3:
				for(HueLight l : bridge.getZones()) {
					lightBox.getItems().add(l.name);
				}				
				break;
		}
	}
	
	
	/**
	 * Matches by name ignoring case and takes the first hit. Both lightId and sourceType follow
	 * the type chooser's current label. If no name matches, both keep their previous values.
	 */
	void selectLight(String lName) {
		// The same bridge that populateLights listed the lights from.
		HueBridge bridge = HueManager.findBridge(bridgeIp);
		if(bridge == null) bridge = HueManager.firstBridge();
		if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
			for(HueLight l : bridge.getLights()) {
				if(l.name.equalsIgnoreCase(lName)) {
					lightId = l.id;
					sourceType = 1;
					break;
				}
			}
		}
		else if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
			for(HueLight l : bridge.getGroupedLights()) {
				if(l.name.equalsIgnoreCase(lName)) {
					lightId = l.id;
					sourceType = 2;
					break;
				}
			}
		}
		else if(typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
			for(HueLight l : bridge.getZones()) {
				if(l.name.equalsIgnoreCase(lName)) {
					lightId = l.id;
					sourceType = 3;
					break;
				}
			}
		}
	}
	
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
}
