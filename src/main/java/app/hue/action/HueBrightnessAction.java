package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.editor.BrightnessSlider;
import app.core.launcher.ActionContext;
import app.core.logging.Logger;
import app.desktop.ColorUtils;
import app.frames.Messages;
import app.hue.HueBridge;
import app.integrations.hue.HueClient;
import app.hue.HueLight;
import app.hue.HueManager;

import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Action that sets the brightness of one Hue light, room or zone through the bridge's clip v2 REST
 * resources, configured through combo boxes and a slider.
 */
public class HueBrightnessAction extends ActionBase
{
	/**
	 * Set of integer codes, filled once in the static block below; this class only builds it and
	 * never reads it.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static
	{
		IS_ALLOWED_IN.add((Integer) 0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
		IS_ALLOWED_IN.add(8);
	}
	
	public HueBrightnessAction()
	{
		setProperty("kActionType", "HUE_LIGHT_SET_BRIGHTNESS_ACTION");
		setProperty("kName", "Set Philips Hue Source Brightness");
		setProperty("kMN", Messages.getString("TouchObjectFrame.MenuItem_hue_set_brightness"));
		setProperty("kCI", 15);
		setProperty("kColorIndex", 12);
		setProperty("kIsEvent", Boolean.valueOf(false));
		setProperty("kIsEdit", Boolean.valueOf(false));
		setProperty("kISC", Boolean.valueOf(true));
		setProperty("kIKC", Boolean.valueOf(true));

		setProperty("link_ref", "hue-set-brightness");
		setProperty("orderNr", 3);
		 
		// Empty bridge address makes execution fall back to the first known bridge, and makes
		// populateLights leave the light list empty.
		initValue("kB", ""); // bridge address
		initValue("KEY_LIGHT_NAME_VALUE", ""); // light name
		initValue("KEY_LIGHT_ID_VALUE", ""); // light id
		// Source type codes used throughout: 1 light, 2 room, 3 zone; any other value sends no
		// request.
		initValue("KEY_LIGHT_SOURCE_TYPE_VALUE", 1); // source type
		// Stored as an Integer percentage; execute casts it to float for the dimming payload, so
		// 50 becomes 50.0.
		initValue("KEY_BRIGHTNESS_CHANGE_VALUE", 50); // brightness

		// Range 0 to 100 at scale 1.0 matches the percentage expected in the dimming payload.
		setValue("kRangeScale", Double.valueOf(1.0D));
		setValue("kRangeStart", Double.valueOf(0.0D));
		setValue("kRangeEnd", Double.valueOf(100.0D));
	}

	/**
	 * Sends the stored brightness once; the stored bridge address is tried first, then the first
	 * known bridge.
	 */
	@Override
	public final void execute(ActionContext context)
	{
		HueBridge b = HueManager.findBridge((String)getValue("kB"));
		// A stale or empty address still works while any bridge is connected.
		if (b == null) b = HueManager.firstBridge();
		if (b == null)
		{
			Logger.getInstance().showError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to ControlHub or recreate the action and try again");
			return;
		}

		int type = ((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue();
		String lightOrGroup = (String)getValue("KEY_LIGHT_ID_VALUE");

		JSONObject brightnessDetail = new JSONObject();
		// Payload shape is {"dimming":{"brightness":50.0}} for the default value.
		brightnessDetail.put("brightness", (float)((Integer)getValue("KEY_BRIGHTNESS_CHANGE_VALUE")).intValue());

		JSONObject payload = new JSONObject();
		payload.put("dimming", brightnessDetail);

		final HueLight hueLight;
		// Lights are looked up by name and addressed under light; rooms and zones are looked up by
		// type and addressed under grouped_light via their parent id.
		if (type == 1)
		{
			// A lookup that returns null makes the following field access throw before any request
			// is sent.
			hueLight = HueManager.findResourceByName(lightOrGroup);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/light/" + hueLight.deviceType, payload.toString());
		}
		else if (type == 2)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
		else if (type == 3)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
	}

	/**
	 * Same request as execute, but the brightness comes from the pressure argument instead of the
	 * stored value; pressure 0.75 is sent as 75 percent.
	 */
	@Override
	public final void applyBrightness(double pressure)
	{
		HueBridge b = HueManager.findBridge((String)getValue("kB"));
		if (b == null) b = HueManager.firstBridge();
		if (b == null)
		{
			Logger.getInstance().showError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to ControlHub or recreate the action and try again");
			return;
		}
		
		int type = ((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue();
		String lightOrGroup = (String)getValue("KEY_LIGHT_ID_VALUE");

		JSONObject brightnessDetail = new JSONObject();
		// The double is narrowed to float with no clamping, so values outside 0 to 100 pass
		// through to the bridge.
		brightnessDetail.put("brightness", (float)(pressure * 100));

		JSONObject payload = new JSONObject();
		payload.put("dimming", brightnessDetail);

		final HueLight hueLight;
		if (type == 1)
		{
			hueLight = HueManager.findResourceByName(lightOrGroup);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/light/" + hueLight.deviceType, payload.toString());
		}
		else if (type == 2)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
		else if (type == 3)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
	}

	/**
	 * Same request as execute with an explicit percentage; position does not affect what is sent.
	 */
	@Override
	public final void setBrightnessAt(double brightnessInPercent, int position)
	{
		HueBridge b = HueManager.findBridge((String)getValue("kB"));
		if (b == null) b = HueManager.firstBridge();
		if (b == null)
		{
			Logger.getInstance().showError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to ControlHub or recreate the action and try again");
			return;
		}
		
		int type = ((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue();
		String lightOrGroup = (String)getValue("KEY_LIGHT_ID_VALUE");

		JSONObject brightnessDetail = new JSONObject();
		brightnessDetail.put("brightness", (float)brightnessInPercent);

		JSONObject payload = new JSONObject();
		payload.put("dimming", brightnessDetail);

		final HueLight hueLight;
		if (type == 1)
		{
			hueLight = HueManager.findResourceByName(lightOrGroup);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/light/" + hueLight.deviceType, payload.toString());
		}
		else if (type == 2)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
		else if (type == 3)
		{
			hueLight = HueManager.findResourceOfType(lightOrGroup, type);
			HueClient.sendRequest("PUT", b, "/clip/v2/resource/grouped_light/" + hueLight.parentId, payload.toString());
		}
	}

	/**
	 * Key depends only on the light looked up by name, so the stored source type does not change
	 * it; a failed lookup throws here.
	 */
	@Override
	public final String getInstanceKey()
	{
		int type = ((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue();
		String lightOrGroup = (String)getValue("KEY_LIGHT_ID_VALUE");
		HueLight hueLight = HueManager.findResourceByName(lightOrGroup);

		return "HueBrightness_" + hueLight.deviceType;
	}

	/**
	 * Returns the same string as getInstanceKey.
	 */
	@Override
	public final String getStateKey()
	{
		int type = ((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue();
		String lightOrGroup = (String)getValue("KEY_LIGHT_ID_VALUE");
		HueLight hueLight = HueManager.findResourceByName(lightOrGroup);

		return "HueBrightness_" + hueLight.deviceType;
	}

	@Override
	public final String getActionType() {
		return "HUE_LIGHT_SET_BRIGHTNESS_ACTION";
	}

	@Override
	public final String getTitle() {
		return "[" + getActionLabel() + "] " + getDetailText();
	}

	public final void setSourceType(int type) {
		setValue("KEY_LIGHT_SOURCE_TYPE_VALUE", Integer.valueOf(type));
	}
	
	/**
	 * Label combines the brightness prefix with the type word; an unknown type code falls back to
	 * the action name property.
	 */
	@Override
	public final String getActionLabel()
	{
		if (((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue() == 1)
		{
			return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_light");
		}
		if (((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue() == 2)
		{
			return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_room");
		}
		if (((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue() == 3)
		{
			return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_zone");
		}
		return (String)getProperty("kName");
	}

	@Override
	public final String getDetailText()
	{
		// Shows, for example, "Desk with 50%" from the stored name and the integer brightness.
		return (String)getValue("KEY_LIGHT_NAME_VALUE") + " with " + getValue("KEY_BRIGHTNESS_CHANGE_VALUE") + "%";
	}

	/**
	 * Package-private so the change handlers in this package can read the current selection.
	 */
	ComboBox<String> bridgeBox;
	ComboBox<String> typeBox;
	ComboBox<String> lightBox;
	private BrightnessSlider brightnessSlider;
	
	/**
	 * Builds the compact editor row without a slider; the stored brightness is kept but not
	 * editable here.
	 */
	@Override
	public final Pane createPane()
	{
		String bgCol = ColorUtils.toHex(getBackgroundColor());
		String fgCol = ColorUtils.toHex(getForegroundColor());

		HBox holder = new HBox(0);

		Label nameLabel = new Label(Messages.getString("HueSetBrightnessAction.prefix"));
		nameLabel.setStyle("-fx-background-color: " + bgCol + ";" + "-fx-background-radius: 10 0 0 10;" + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
		holder.getChildren().add(nameLabel);

		StackPane bridgeHolder = new StackPane();
		bridgeHolder.setStyle("-fx-background-color: " + bgCol + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		bridgeBox = new ComboBox();
		bridgeBox.setStyle("-fx-background-color: " + fgCol + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;"  + "-fx-text-fill: #ffffff;" + 
			"-fx-padding: 0 0 0 10;" + "-fx-font-size: 13px;");

		bridgeBox.setCellFactory((lv) -> {
			return new BridgeCell(this, fgCol);
		});
		bridgeBox.setButtonCell(new BridgeButtonCell(this));

		bridgeBox.setOnAction(new BridgeChangeHandler(this));

		// Value is set before the items are filled; populateBridges only replaces it when it is
		// still null or empty.
		bridgeBox.setValue((String)getValue("kB"));
		bridgeHolder.getChildren().add(bridgeBox);
		holder.getChildren().add(bridgeHolder);


		StackPane typeHolder = new StackPane();
		typeHolder.setStyle("-fx-background-color: " + bgCol + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		typeBox = new ComboBox();
		typeBox.setStyle("-fx-background-color: " + fgCol + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;"  + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");

		typeBox.setCellFactory((lv) -> {
			return new TypeCell(this, fgCol);
		});

		typeBox.setOnAction(new TypeChangeHandler(this));

		typeBox.getItems().add(Messages.getString("Option.Hue_type_light"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_zone"));

		// The type label for the stored code is shown; a null or empty label falls back to light.
		typeBox.setValue(HueLight.typeLabel(((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue()));
		if ((typeBox.getValue() == null) || (((String)typeBox.getValue()).isEmpty()))
		{
			typeBox.setValue(Messages.getString("Option.Hue_type_light"));
		}
		typeHolder.getChildren().add(typeBox);
		holder.getChildren().add(typeHolder);


		StackPane sourceHolder = new StackPane();
		sourceHolder.setStyle("-fx-background-color: " + bgCol + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		lightBox = new ComboBox();
		lightBox.setStyle("-fx-background-color: " + fgCol + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;"  + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");

		lightBox.setCellFactory((lv) -> {
			return new LightCell(this, fgCol);
		});
		lightBox.setOnAction(new LightChangeHandler(this));

		lightBox.setValue((String)getValue("KEY_LIGHT_NAME_VALUE"));
		sourceHolder.getChildren().add(lightBox);
		holder.getChildren().add(sourceHolder);

		HBox.setMargin(nameLabel, new Insets(2.0D, 0.0D, 2.0D, 0.0D));
		HBox.setMargin(bridgeHolder, new Insets(2.0D, 0.0D, 2.0D, 0.0D));
		HBox.setMargin(typeHolder, new Insets(2.0D, 0.0D, 2.0D, 0.0D));
		HBox.setMargin(sourceHolder, new Insets(2.0D, 0.0D, 2.0D, 0.0D));

		// Bridges must be filled first because populateLights reads the bridge address that
		// populateBridges may have just set.
		populateBridges();
		populateLights();

		return holder;
	}

	@Override
	public final Pane createDefaultPane()
	{
		return createPane();
	}

	/**
	 * Rebuilds the bridge list from HueManager and, when nothing is selected yet, selects and
	 * stores the first bridge.
	 */
	private void populateBridges() {
		bridgeBox.getItems().clear();

		for (HueBridge b : HueManager.bridges)
			bridgeBox.getItems().add(b.getAddress());

		if (((bridgeBox.getValue() == null) || (((String)bridgeBox.getValue()).isEmpty())) && (bridgeBox.getItems().size() > 0))
		{
			bridgeBox.setValue((String)bridgeBox.getItems().get(0));
			setValue("kB", (String)bridgeBox.getItems().get(0));
		}
	}

	/**
	 * Fills the light box with names for the stored source type; it stays empty without a bridge
	 * address or any bridge.
	 */
	final void populateLights() {
		lightBox.getItems().clear();

		if (((String)getValue("kB")).isEmpty()) return;

		HueBridge b = HueManager.findBridge((String)getValue("kB"));
		if (b == null) b = HueManager.firstBridge();
		if (b == null) return;
		// Unknown type codes leave the list empty.
		switch (((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue())
		{
			case 1:
				for (HueLight l : b.getLights()) lightBox.getItems().add(l.name);
				break;
			case 2:
				for (HueLight l : b.getGroupedLights()) lightBox.getItems().add(l.name);
				break;
			case 3:
				for (HueLight l : b.getZones()) lightBox.getItems().add(l.name);
				break;
		}
	}

	/**
	 * Stores the id and type of the first entry whose name matches case-insensitively under the
	 * selected type; no match changes nothing.
	 */
	void selectLight(String item) {
		// The same bridge that populateLights listed the lights from.
		HueBridge b = HueManager.findBridge((String)getValue("kB"));
		if (b == null) b = HueManager.firstBridge();
		if (((String)typeBox.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_light")))
		{
			for (HueLight l : b.getLights())
			{
				if (!l.name.equalsIgnoreCase(item)) continue; setValue("KEY_LIGHT_ID_VALUE", l.id); setSourceType(1); return;
			}
		}
		else if (((String)typeBox.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_room")))
		{
			for (HueLight l : b.getGroupedLights())
			{
				if (!l.name.equalsIgnoreCase(item)) continue; setValue("KEY_LIGHT_ID_VALUE", l.id); setSourceType(2); return;
			}
		}
		else if (((String)typeBox.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_zone")))
		{
			for (HueLight l : b.getZones())
			{
				if (!l.name.equalsIgnoreCase(item)) continue; setValue("KEY_LIGHT_ID_VALUE", l.id); setSourceType(3); return;
			}
		}
	}
	
	/**
	 * Builds the full editor row with the slider; corner radii and vertical margins come from the
	 * caller so stacked rows join up.
	 */
	@Override
	public final Pane createPaneWithMargins(int index, final int marginTop, final int marginBottom, final int cornerTop, final int cornerBottom)
	{
		String bgCol = ColorUtils.toHex(getBackgroundColor());
		String fgCol = ColorUtils.toHex(getForegroundColor());

		HBox holder = new HBox(0);

		Label nameLabel = new Label(getActionLabel());
		nameLabel.setStyle("-fx-background-color: " + bgCol + ";" +
			"-fx-background-radius: " + cornerTop + " 0 0 " + cornerBottom+ "; " +
			"-fx-pref-height: 36px;" +
			"-fx-padding: 0 0 0 20;" +
			"-fx-text-fill: #ffffff;");
		holder.getChildren().add(nameLabel);

		StackPane bridgeHolder = new StackPane();
		bridgeHolder.setStyle("-fx-background-color: " + bgCol + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");

		bridgeBox = new ComboBox();
		bridgeBox.setStyle("-fx-background-color: " + fgCol + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-padding: 0 0 0 10;" +
			"-fx-font-size: 13px;");

		bridgeBox.setCellFactory((lv) -> {
			return new BridgeCellWithColor(this, fgCol);
		});
		bridgeBox.setButtonCell(new BridgeButtonCellPlain(this));

		bridgeBox.setOnAction(new BridgeChangeHandlerAlt(this));

		bridgeBox.setValue((String)getValue("kB"));
		bridgeHolder.getChildren().add(bridgeBox);
		holder.getChildren().add(bridgeHolder);


		StackPane typeHolder = new StackPane();
		typeHolder.setStyle("-fx-background-color: " + bgCol + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");

		typeBox = new ComboBox();
		typeBox.setStyle("-fx-background-color: " + fgCol + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-font-size: 13px;");

		typeBox.setCellFactory((lv) -> {
			return new TypeCellAlt(this, fgCol);
		});

		typeBox.setOnAction(new TypeChangeHandlerAlt(this));

		typeBox.getItems().add(Messages.getString("Option.Hue_type_light"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeBox.getItems().add(Messages.getString("Option.Hue_type_zone"));

		typeBox.setValue(HueLight.typeLabel(((Integer)getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")).intValue()));
		if ((typeBox.getValue() == null) || (((String)typeBox.getValue()).isEmpty()))
		{
			typeBox.setValue(Messages.getString("Option.Hue_type_light"));
		}
		typeHolder.getChildren().add(typeBox);
		holder.getChildren().add(typeHolder);


		StackPane sourceHolder = new StackPane();
		sourceHolder.setStyle("-fx-background-color: " + bgCol + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");

		lightBox = new ComboBox();
		lightBox.setStyle("-fx-background-color: " + fgCol + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;"  +
			"-fx-text-fill: #ffffff;" +
			"-fx-font-size: 13px;");

		lightBox.setCellFactory((lv) -> {
			return new LightCellAlt(this, fgCol);
		});
		lightBox.setOnAction(new LightChangeHandlerAlt(this));

		lightBox.setValue((String)getValue("KEY_LIGHT_NAME_VALUE"));
		sourceHolder.getChildren().add(lightBox);
		holder.getChildren().add(sourceHolder);


		StackPane brightnessSliderHolder = new StackPane();
		brightnessSliderHolder.setStyle("-fx-background-color: " + bgCol + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");

		brightnessSlider = new BrightnessSlider();
		
		// The slider value is truncated to an int before it is stored, so 49.9 is stored as 49.
		brightnessSlider.setListener((value, adjusting) -> {
			setValue("KEY_BRIGHTNESS_CHANGE_VALUE", (int) value);
		});
		brightnessSlider.setColors(fgCol, bgCol);
		brightnessSlider.setValue(((Integer)getValue("KEY_BRIGHTNESS_CHANGE_VALUE")).intValue());

		brightnessSliderHolder.getChildren().add(brightnessSlider);
		holder.getChildren().add(brightnessSliderHolder);

		Label brightnessLabel = new Label("%");
		brightnessLabel.setStyle("-fx-background-color: " + bgCol + ";" +
			"-fx-background-radius: 0 10 10 0;" +
			"-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 0;" +
			"-fx-text-fill: #ffffff;");
		holder.getChildren().add(brightnessLabel);

		HBox.setMargin(nameLabel, new Insets(marginTop, 0.0, marginBottom, 0.0));
		HBox.setMargin(brightnessLabel, new Insets(marginTop, 0.0, marginBottom, 0.0));

		HBox.setMargin(bridgeHolder, new Insets(marginTop, 0.0, marginBottom, 0.0));
		HBox.setMargin(typeHolder, new Insets(marginTop, 0.0, marginBottom, 0.0));
		HBox.setMargin(sourceHolder, new Insets(marginTop, 0.0, marginBottom, 0.0));
		HBox.setMargin(brightnessSliderHolder, new Insets(marginTop, 0.0, marginBottom, 0.0));

		// Same order as in createPane: bridges before lights.
		populateBridges();
		populateLights();

		return holder;
	}
}
