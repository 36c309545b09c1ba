package app.hue.action;

import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.hue.HueResponseError;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.actions.base.ActionBase;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action that sets one Hue light's effect; stores bridge address, light name and id, effect name
 * and source type, and builds its own three-box editor row.
 */
public class HueLightEffectAction extends ActionBase {
	/**
	 * Integer codes where this action may be used; filled once in the static block below, in no
	 * meaningful order since it is a set.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;

	String lightName = "";
	private String lightId = "";
	/**
	 * "None" (any case) is sent as "no_effect"; any other value is lowercased, so "Candle" goes
	 * out as "candle".
	 */
	private String lightState = "None";
	private String bridgeIp = "";
	/**
	 * 1 light, 2 room, 3 zone, as read by getTypeLabel; selectLight only ever sets 1.
	 */
	private int sourceType = 1;
	
	ComboBox<String> bridgeBox;
	ComboBox<String> lightBox;
	ComboBox<String> effectBox;
	
	public HueLightEffectAction() {
		setAttribute("link_ref", "hue-set-effect");
	}
	
	static {
		IS_ALLOWED_IN = new HashSet<>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	@Override
	public final void execute(ActionContext2 context) {
		// Falls back to the first known bridge when the stored address matches none, so a changed
		// bridge address still works if one bridge is connected.
		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
		if(bridge == null) bridge = HueManager.firstBridge();
		
		if(bridge == null) {
			Logger.getInstance().log("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
			return;
		}
		
		JSONObject input = new JSONObject();
		JSONObject effect = new JSONObject();
		effect.put("effect", this.lightState.equalsIgnoreCase("none") ? "no_effect" : this.lightState.toLowerCase());
		input.put("effects", effect);
		
		// No null check follows: if the lookup finds nothing, reading deviceType throws before any
		// request is sent.
		HueLight light = HueManager.findResourceByName(this.lightId);
		
		// The light's deviceType, not lightId, forms the resource path, for both this PUT and the
		// GET below.
		HueResponseError error = HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/" + light.deviceType, input.toString());
		error.logError();
		
		// On failure, report which effects the light actually supports
		if(error.hasError()) {
			JSONObject deviceInfo = HueManager2.sendRequest("GET", bridge, "/clip/v2/resource/light/" + light.deviceType, null).toJson();

			// Only the first entry of "data" is inspected; an empty array or missing "data" logs
			// nothing further.
			if(deviceInfo != null && deviceInfo.has("data")) {
				JSONArray arr = deviceInfo.getJSONArray("data");
				
				if(arr.length() > 0) {
					JSONObject obj = arr.getJSONObject(0);
					
					if(obj.has("effects")) {
						JSONObject effects = obj.getJSONObject("effects");
						// getJSONArray throws if "effects" lacks "status_values"; an empty list
						// logs nothing.
						JSONArray values = effects.getJSONArray("status_values");
						
						if(values.length() > 0) {
							Logger.getInstance().log("Philips Hue", "This specific light only supports the following effects:");
							
							for (int i = 0; i < values.length(); i++) {
								Logger.getInstance().log("Philips Hue", "   - " + values.getString(i));
							}
							
						}
					} else {
						Logger.getInstance().log("Philips Hue", "This specific light has NO effects support. Please update the firmware of your lights if it should have effects.");
					}
				}
			}
		}
	}

	@Override
	public final String toJsonString() {
		return toJson().toString();
	}
	
	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("KEY_TYPE", "HUE_LIGHT_EFFECT_ACTION");
		// enabled flag
		json.put("kIEn", getEnabled());
		
		// Key names here must match loadJson exactly, or saved actions reload with defaults.
		json.put("KEY_LIGHT_NAME_VALUE", this.lightName);
		json.put("KEY_LIGHT_STATE_VALUE", this.lightState);
		json.put("KEY_LIGHT_ID_VALUE", this.lightId);
		json.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.sourceType);

		// bridge address
		json.put("kB", this.bridgeIp);
		
		return json;
	}
	
	@Override
	public final void loadJson(String s ) {
		JSONObject json = new JSONObject(s);
		
		if(json.has("KEY_LIGHT_NAME_VALUE")) this.lightName = json.getString("KEY_LIGHT_NAME_VALUE");
		if(json.has("KEY_LIGHT_STATE_VALUE")) this.lightState =  json.getString("KEY_LIGHT_STATE_VALUE");
		if(json.has("KEY_LIGHT_ID_VALUE")) this.lightId =  json.getString("KEY_LIGHT_ID_VALUE");
		if(json.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) this.sourceType =  json.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		if(json.has("kB")) this.bridgeIp = json.getString("kB");
		// The key must be present for setEnabled to run; a non-boolean value falls back to true.
		if(json.has("kIEn")) setEnabled(json.optBoolean("kIEn", true));
	}

	@Override
	public final String getFullLabel() {
		return "[" + getTypeLabel() + "] " + getSummary();
	}

	public final void setBridgeIp(String bridgeIp) {
		this.bridgeIp = bridgeIp;
	}
	
	public final void setEffect(String effect) {
		this.lightState = effect;
	}

	@Override
	public final String getTypeLabel() {
		// Any sourceType outside 1 to 3 gets the untranslated "Set Effect" label.
		if(this.sourceType == 1) return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_light");
		else if(this.sourceType == 2) return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_room");
		else if(this.sourceType == 3) return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_zone");
		
		return "Set Effect";
	}

	@Override
	public final String getSummary() {
		// The leading space makes "None" read "Kitchen to  None", with two spaces, unlike other
		// effects.
		String effect = this.lightState.equalsIgnoreCase("none") ? " None" : this.lightState;
		return this.lightName + " to " + effect;
	}

	@Override
	public final Color getBackgroundColor() {
		return HueColors.themeColors.getBackground(12);
	}

	@Override
	public final Color getAccentColor() {
		return HueColors.themeColors.getAccent(12);
	}

	@Override
	public final boolean isEditable() {
		return true;
	}

	@Override
	public final Pane createPane(int start, int paddingH, int paddingV, int paddingTop, int paddingBottom) {
		// Handlers and cell factories capture this instance so their edits land on this action's
		// fields.
		HueLightEffectAction instance = this;
		Color color = instance.getBackgroundColor();
		Color accentColor = instance.getAccentColor();
		String accentColorHex = ColorUtils.toHex(accentColor);
		String colorHex = ColorUtils.toHex(color);
		HBox pane = new HBox(0.0);
		
		Label label = new Label(instance.getTypeLabel());
		label.setStyle("-fx-background-color: " + colorHex + ";"
				+ "-fx-background-radius: " + paddingTop + " 0 0 " + paddingBottom + "; -fx-pref-height: 36px;"
						+ "-fx-padding: 0 0 0 20;"
						+ "-fx-text-fill: #ffffff;");
		
		pane.getChildren().add(label);

		StackPane pane1 = new StackPane();
		pane1.setStyle("-fx-background-color: " + colorHex + ";" 
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		
		instance.bridgeBox = new ComboBox<>();
		instance.bridgeBox.setStyle("-fx-background-color: " + accentColorHex + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-padding: 0 0 0 10;"
				+ "-fx-font-size: 13px;");
		
		instance.bridgeBox.setCellFactory(param -> new ColoredEffectCell(instance, accentColorHex));
		instance.bridgeBox.setButtonCell(new EffectButtonCell(instance));
		instance.bridgeBox.setOnAction(new BridgeSelectHandler(instance));
		
		
		// Set before the items are added; populateBridgeBox replaces a null or empty value with
		// the first bridge.
		instance.bridgeBox.setValue(instance.bridgeIp);
		pane1.getChildren().add(instance.bridgeBox);
		
		pane.getChildren().add(pane1);
		
		
		
		
		
		
		
		StackPane pane13 = new StackPane();
		pane13.setStyle("-fx-background-color: " + colorHex + ";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		
		instance.lightBox = new ComboBox<>();
		instance.lightBox.setStyle("-fx-background-color: " + accentColorHex + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-font-size: 13px;");
		
		instance.lightBox.setCellFactory(param -> new LightCell(instance, accentColorHex));
		
		instance.lightBox.setOnAction(new LightSelectHandler(instance));
		
		
		instance.lightBox.setValue(instance.lightName);
		pane13.getChildren().add(instance.lightBox);
		
		pane.getChildren().add(pane13);
		
		
		
		
		
		
		
		StackPane pane12 = new StackPane();
		pane12.setStyle("-fx-background-color: " + colorHex + ";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");
		
		instance.effectBox = new ComboBox<>();
		instance.effectBox.setStyle("-fx-background-color: " + accentColorHex + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-font-size: 13px;");
		
		instance.effectBox.setCellFactory(param -> new EffectCell(instance, accentColorHex));
		
		instance.effectBox.setOnAction(new EffectSelectHandler(instance));
		

		// Display names must lowercase to the effect values the bridge accepts, since execute
		// lowercases them.
		instance.effectBox.getItems().clear();
		instance.effectBox.getItems().add("None");
		instance.effectBox.getItems().add("Blink");
		instance.effectBox.getItems().add("Candle");
		instance.effectBox.getItems().add("Fire");
		instance.effectBox.getItems().add("Sparkle");
		instance.effectBox.getItems().add("Opal");
		instance.effectBox.getItems().add("Glisten");
		instance.effectBox.getItems().add("Prism");
		instance.effectBox.getItems().add("Cosmos");
		instance.effectBox.getItems().add("Enchant");
		instance.effectBox.getItems().add("Sunbeam");
		instance.effectBox.getItems().add("Underwater");
		
		
		
		// A saved value not in the list still shows as the box value.
		instance.effectBox.setValue(instance.lightState);
		pane12.getChildren().add(instance.effectBox);
		
		pane.getChildren().add(pane12);

		HBox.setMargin(label, new Insets(paddingH, 0, paddingV, 0));
		HBox.setMargin(pane1, new Insets(paddingH, 0, paddingV, 0));
		HBox.setMargin(pane13, new Insets(paddingH, 0, paddingV, 0));
		HBox.setMargin(pane12, new Insets(paddingH, 0, paddingV, 0));
		
		// Bridge list first: populateBridgeBox may set bridgeIp, which populateLightBox needs or
		// it leaves the light list empty.
		instance.populateBridgeBox();
		instance.populateLightBox();

		return pane;
	}
	
	
	/**
	 * Fills the bridge list from every known bridge; only picks a default when nothing is selected
	 * yet.
	 */
	private void populateBridgeBox() {
		bridgeBox.getItems().clear();

		for(HueBridge bridge : HueManager.bridges) {
			bridgeBox.getItems().add(bridge.getAddress());
		}
		
		if((bridgeBox.getValue() == null || bridgeBox.getValue().isEmpty()) && bridgeBox.getItems().size() > 0) {
			bridgeBox.setValue(bridgeBox.getItems().get(0));
			this.bridgeIp = bridgeBox.getItems().get(0);
		}
	}
	
	/**
	 * Clears the list even when no bridge is chosen, so stale lights from another bridge never
	 * remain.
	 */
	void populateLightBox() {
		lightBox.getItems().clear();
		
		if(this.bridgeIp.isEmpty()) {
			return;
		}
		
		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
		if(bridge == null) bridge = HueManager.firstBridge();
		
		if(bridge == null) return;
		
		for(HueLight light : bridge.getLights()) {
			lightBox.getItems().add(light.name);
		}
	}
	
	/**
	 * Matches the name case-insensitively and takes the first hit; with no match, lightId and
	 * sourceType stay as they were.
	 */
	void selectLight(String name) {
		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
		if(bridge == null) bridge = HueManager.firstBridge();
		
		if(bridge == null) return;
		
		for (HueLight light : bridge.getLights()) {
			if(light.name.equalsIgnoreCase(name)) {
				this.lightId = light.id;
				this.sourceType = 1;
				break;
			}
		}
	}
}
