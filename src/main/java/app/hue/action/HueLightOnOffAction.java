package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.desktop.HttpClient;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueLightOnOffAction extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
	    IS_ALLOWED_IN.add(0);
	    IS_ALLOWED_IN.add(10);
	    IS_ALLOWED_IN.add(2);
	    IS_ALLOWED_IN.add(1);
	    IS_ALLOWED_IN.add(9);
	    IS_ALLOWED_IN.add(5);
	    IS_ALLOWED_IN.add(4);
	}

	String	lightName = "", bridgeIp = "";
	private String itemId = "";
	int sourceType = 1; //1 = light, 2 = room, 3 = zone;

	ComboBox<String> bridgeCombo, typeCombo, itemCombo, stateCombo;
	private boolean isOn = false;
	
	public HueLightOnOffAction() {
		setProperty("link_ref", "hue-turn-on-off-light");
	}
	
	@Override
	public void execute(ActionContext2 context) {
		
		// The stored IP is tried first; if that bridge is gone, the first known bridge is used
		// instead, so a saved action still works after the bridge address changes.
		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
				
		if(bridge == null)
			bridge = HueManager.firstBridge();
		
		if(bridge == null) {
			Logger.getInstance().error("Philips Hue", 
					"Could not retrieve bridge for given IP, "
					+"please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
			return;
		}
		
		
		JSONObject payload = new JSONObject();
		// The v2 body nests the flag, so the request carries {"on":{"on":true}} or
		// {"on":{"on":false}}.
		payload.put("on", new JSONObject()
				.put("on", this.isOn));
		
		HueLight source = null;
		
		if(sourceType == 1) //light
			source = HueManager.findResourceByName(this.itemId);
		else if(sourceType == 2) //room
			source = HueManager.findRoomByName(this.itemId);
		else if(sourceType == 3)
			source = HueManager.findZoneByName(this.itemId);
		
		// An unknown sourceType also lands here, since source stays null and nothing is sent.
		if(source == null) {
			Logger.getInstance().error("Philips Hue", "Turning on hue product failed. Could not find source with the given id "+itemId);
			return;
		}

		if(sourceType == 1) { //light
			Logger.getInstance().info("Philips Hue", "Turning "+(this.isOn?"ON":"OFF")+" light "+source.name);
			// Lights are addressed by source.deviceType rather than by the item id; the v2 path
			// expects the identifier held in that field.
			HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/light/"+source.deviceType, payload.toString());
		} 
		else if(sourceType == 2) { //room
			Logger.getInstance().info("Philips Hue","Turning "+(this.isOn?"ON":"OFF")+" room "+source.name);
			// The room and zone branches address the grouped_light resource by source.parentId,
			// not by the room's own id, so this PUT reaches every light in the group at once.
			HueManager2.sendRequest("PUT",bridge, "/clip/v2/resource/grouped_light/"+source.parentId,payload.toString());			
		}
		else if(sourceType == 3) {
			Logger.getInstance().info("Philips Hue","Turning "+(this.isOn?"ON":"OFF")+" zone "+source.name);
			HueManager2.sendRequest("PUT", bridge, "/clip/v2/resource/grouped_light/"+source.parentId,payload.toString());
		}
	}
	
	@Override
	public String getActionId() {
		return "HUE_LIGHT_ON_OFF_ACTION";
	}
	
	/**
	 * Press and release send opposite states, so the target is on only while the key is held. This
	 * path writes a flat {"on":bool} body through HttpClient and does not consult isOn.
	 */
	private void sendState(boolean forceOn) {

		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
		
		if(bridge == null)
			bridge = HueManager.firstBridge();
			
		if(bridge == null) {
			Logger.getInstance().error("Philips Hue", 
					"Could not retrieve bridge for given IP, "
					+"please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
			return;
		}
		
		JSONObject packet = new JSONObject();
		packet.put("on", forceOn);
				
		// A sourceType other than 1, 2 or 3 sends nothing.
		if(sourceType == 1)
			HttpClient.put(HueManager.lightStateUrl(bridge, this.itemId), packet.toString());
		else if(sourceType == 2)
			HttpClient.put(HueManager.groupActionUrl(bridge, this.itemId), packet.toString());
		else if(sourceType == 3)
			HttpClient.put(HueManager.groupActionUrl(bridge, this.itemId), packet.toString());
	}
	
	@Override
	public void onPress() {
		sendState(true);
	}
	
	@Override
	public void onRelease() {
		sendState(false);
	}

	@Override
	public String toJsonString() {
		return this.toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject payload = new JSONObject();
		payload.put("KEY_TYPE", "HUE_LIGHT_ON_OFF_ACTION");
		// The keys written here must match those read in loadSettings, or a saved action loses
		// that setting on reload.
		payload.put("kIEn", isEnabled());
		payload.put("KEY_LIGHT_NAME_VALUE", this.lightName);
		payload.put("KEY_LIGHT_STATE_VALUE", this.isOn);
		payload.put("KEY_LIGHT_ID_VALUE", this.itemId);
		payload.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.sourceType);
		payload.put("kB", this.bridgeIp);
		return payload;
	}

	@Override
	public void loadSettings(String p1) {

		// Every key is optional; a missing one keeps the field's current value, so settings from
		// older saves load with the defaults for anything they lack.
		JSONObject payload = new JSONObject(p1);
		if(payload.has("KEY_LIGHT_NAME_VALUE"))
			this.lightName = payload.getString("KEY_LIGHT_NAME_VALUE");
		if(payload.has("KEY_LIGHT_STATE_VALUE"))
			this.isOn = payload.getBoolean("KEY_LIGHT_STATE_VALUE");
		if(payload.has("KEY_LIGHT_ID_VALUE"))
			this.itemId = payload.getString("KEY_LIGHT_ID_VALUE");
		if(payload.has("KEY_LIGHT_SOURCE_TYPE_VALUE"))
			this.sourceType = payload.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		if(payload.has("kB"))
			this.bridgeIp = payload.getString("kB");
		// optBoolean falls back to true, so a present but non-boolean value leaves the action
		// enabled. When the key is absent the enabled state is left unchanged.
		if(payload.has("kIEn") )
			setEnabled(payload.optBoolean("kIEn", true));
	}

	@Override
	public String getDescription() {
		return (new StringBuilder()).append("[").append(getTypeLabel()).append("] ").append(getActionText()).toString();
	}
	
	public void setLightOn(boolean isActive) {
		this.isOn = isActive;
	}
	
	@Override
	public String getTypeLabel() {
		if(sourceType == 1) {
			return Messages.getString("Action.Hue_onoff_prefix_turn")+ " "+ Messages.getString("Option.Hue_type_light");
		}
		else if(sourceType == 2) {
			return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone")+ " "+ Messages.getString("Option.Hue_type_room");
		}
		else if(sourceType == 3) {
			return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone")+ " "+ Messages.getString("Option.Hue_type_zone");
		}
		else
			return "Turn Light";
 	}
	
	@Override
	public String getActionText() {
		String stateText = isOn ? " On":" Off";
		return lightName+stateText;
	}

	@Override
	public Color getBackgroundColor() {
		return HueColors.ThemeColors.background(12);
	}
	
	@Override
	public Color getTextColor() {
		return HueColors.ThemeColors.text(12);
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}
	
	private void populateLightCombo() {
		
		bridgeCombo.getItems().clear();
		for(HueBridge bridge : HueManager.bridges) {
			bridgeCombo.getItems().add(bridge.getAddress());	
		}
		
		// A saved bridge IP is kept even if it is no longer listed; the first bridge is chosen
		// only when nothing is selected, and bridgeIp is updated to match.
		if(bridgeCombo.getValue() == null
				|| bridgeCombo.getValue().isEmpty()) {
			if(bridgeCombo.getItems().size() > 0) {
				bridgeCombo.setValue(bridgeCombo.getItems().get(0));
				this.bridgeIp = bridgeCombo.getItems().get(0);
			}
		}
				
	}
	
	void populateItemCombo() {

		itemCombo.getItems().clear();

		// With no bridge chosen the item list stays empty rather than falling back to the first
		// bridge.
		if(this.bridgeIp.isEmpty())
			return;
		
		HueBridge bridge = HueManager.findBridge(this.bridgeIp);
		
		if(bridge == null)
			bridge = HueManager.firstBridge();
		
		if(bridge == null)	
			return;
		
		// sourceType selects which of the bridge's lists fills the combo, matching the lookup that
		// selectItem later does for the chosen name.
		switch(sourceType) {
		case 1: // light
			for(HueLight light : bridge.getLights()) {
				itemCombo.getItems().add(light.name);
			}
			break;
		case 2: //room
			for(HueLight light : bridge.getGroupedLights()) {
				itemCombo.getItems().add(light.name);
			}
			break;
		case 3: //zone
			for(HueLight light : bridge.getZones()) {
				itemCombo.getItems().add(light.name);
			}
			break;
		}
	}
	
	/**
	 * Names are matched case-insensitively and the first match wins, so two items whose names
	 * differ only by case resolve to the earlier one. If no name matches, itemId and sourceType
	 * keep their previous values.
	 */
	private void selectItem(String name) {
		
		// The same bridge that populateItemCombo listed the items from.
		HueBridge bridge = HueManager.findBridge(bridgeIp);
		if(bridge == null)
			bridge = HueManager.firstBridge();
		
		// The branch is picked by comparing the combo text with the localized labels, so these
		// must use the same message keys as the items added to typeCombo.
		if(typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {	//light
			for(HueLight light : bridge.getLights()) {
				if(light.name.equalsIgnoreCase(name)) {
					itemId = light.id;
					sourceType = 1;
					break;
				}
			}
		}
		else if(typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) { //room
			for(HueLight light : bridge.getGroupedLights()) {
				if(light.name.equalsIgnoreCase(name)) {
					itemId = light.id;
					sourceType = 2;
					break;
				}
			}
		}
		else if(typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) { //zone
			for(HueLight light : bridge.getZones()) {
				if(light.name.equalsIgnoreCase(name)) {
					itemId = light.id;
					sourceType = 3;
					break;
				}
			}
		}
	}
	
	@Override
	public Pane buildPane(int modalWidth, int marginTop, int marginBottom, int ltCorner, int rtCorner) {
		
		String themeColor = ColorUtils.toHex(getBackgroundColor());
		String textColor = ColorUtils.toHex(getTextColor());
		
		HBox row = new HBox(0);
		
		//part 1 - TYPE
		Label typeLabel = new Label(getTypeLabel());
		// The corner radii come from the caller, so only the row's outer ends are rounded; the
		// state pane closes the row on the right.
		typeLabel.setStyle("-fx-background-color: "+themeColor+";"
						+"-fx-background-radius: "+ltCorner+" 0 0 "+rtCorner+"; -fx-pref-height: 36px;"
						+ "-fx-padding: 0 0 0 20;"
						+ "-fx-text-fill: #ffffff;");
		
		row.getChildren().add(typeLabel);
		
		//part 2 - BRIDGE
		StackPane bridgePane = new StackPane();
		bridgePane.setStyle("-fx-background-color: "+themeColor+";"
				+"\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		bridgeCombo = new ComboBox<>();
		bridgeCombo.setStyle("-fx-background-color: "+textColor+";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+"-fx-padding: 0 0 0 10;"
				+"-fx-font-size: 13px;");
	
		bridgeCombo.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(String value, boolean empty) {
				super.updateItem(value, empty);
				if (empty || value == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(value);
					setGraphic(new ImageView(HueManager.icon));
					setStyle("-fx-background-color: "+textColor+";");
				}
			}
		});
		
		bridgeCombo.setButtonCell(new ListCell<>() {
			@Override
			protected void updateItem(String value, boolean empty) {
				super.updateItem(value, empty);
				if (empty || value == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(value);
					setGraphic(new ImageView(HueManager.icon));
				}
			}
		});
		
		// Changing the bridge rebuilds the item list, since each bridge has its own lights, rooms
		// and zones.
		bridgeCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				bridgeIp = bridgeCombo.getValue();
				populateItemCombo();
			}
		});

		// Set before the items exist so the saved IP shows; populateLightCombo later fills the
		// list and keeps this value.
		bridgeCombo.setValue(this.bridgeIp);

		bridgePane.getChildren().add(bridgeCombo);
		row.getChildren().add(bridgePane);
		
		//part 3 - SOURCE TYPE
		StackPane typePane = new StackPane();
		typePane.setStyle("-fx-background-color: "+themeColor+";"
				+"\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		typeCombo = new ComboBox<>();
		typeCombo.setStyle("-fx-background-color: "+textColor+";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+"-fx-font-size: 13px;");
	
		typeCombo.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(String value, boolean empty) {
				super.updateItem(value, empty);
				if (empty || value == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(value);
					setGraphic(HueLight.icon(HueLight.typeCode(value)));
					setStyle("-fx-background-color: "+textColor+";");
				}
			}
		});
		
		// Switching type only reloads the list; itemId is not changed until an item is picked
		// again.
		typeCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				sourceType = HueLight.typeCode(typeCombo.getValue());
				populateItemCombo();
			}
		});
				
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
		
		// If typeLabel yields nothing for the stored code, the light type is shown by default.
		typeCombo.setValue(HueLight.typeLabel(sourceType));
		
		if(typeCombo.getValue() == null || typeCombo.getValue().isEmpty())
			typeCombo.setValue(Messages.getString("Option.Hue_type_light"));		

		typePane.getChildren().add(typeCombo);
		row.getChildren().add(typePane);

		//part 4 - ITEM NAME
		StackPane namePane = new StackPane();
		namePane.setStyle("-fx-background-color: "+themeColor+";"
				+"\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		itemCombo = new ComboBox<>();
		itemCombo.setStyle("-fx-background-color: "+textColor+";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+"-fx-font-size: 13px;");
	
		itemCombo.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(String value, boolean empty) {
				super.updateItem(value, empty);
				if (empty || value == null) {
					setText(null);
					setGraphic(null);
					setStyle(null);
				} else {
					setText(value);
					// The icon reads sourceType when the cell is drawn, so it follows the type
					// currently chosen.
					setGraphic(HueLight.icon(sourceType));
					setStyle("-fx-background-color: "+textColor+";");
				}
			}
		});
		
		itemCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				lightName = itemCombo.getValue();
				selectItem(lightName);
			}
		});

		// The saved name is shown even before the item list is filled, so the selection survives
		// opening the pane.
		itemCombo.setValue(this.lightName);

		namePane.getChildren().add(itemCombo);	
		row.getChildren().add(namePane);
		
		//part 5 - State
		StackPane statePane = new StackPane();
		statePane.setStyle("-fx-background-color: "+themeColor+";"
				+"\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");

		stateCombo = new ComboBox<>();
		stateCombo.setStyle("-fx-background-color: "+textColor+";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+"-fx-font-size: 13px;");
	
		stateCombo.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(String value, boolean empty) {
				super.updateItem(value, empty);
				if (empty || value == null) {
					setText(null);
					setGraphic(null);
					setStyle(null);
				} else {
					setText(value);
					setGraphic(value.equalsIgnoreCase("On") ?
							new ImageView(HueLight.iconOnOff(true)) : new ImageView(HueLight.iconOnOff(false)));
					setStyle("-fx-background-color: "+textColor+";");
				}
			}
		});
	
		stateCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setLightOn(stateCombo.getValue().equalsIgnoreCase("On")); 
			}		
		});
		
		stateCombo.getItems().clear();
		stateCombo.getItems().add("On");
		stateCombo.getItems().add("Off");
		
		if(this.isOn) 
			stateCombo.setValue("On");
		
		else 
			stateCombo.setValue("Off");
		
		statePane.getChildren().add(stateCombo);	
		row.getChildren().add(statePane);
		
		HBox.setMargin(typeLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(bridgePane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(typePane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(namePane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(statePane, new Insets(marginTop, 0, marginBottom, 0));
		
		// These run last, after every combo and its handler exist, because both populate methods
		// touch bridgeCombo and itemCombo.
		populateLightCombo();
		populateItemCombo();

		return row;
	}

}
