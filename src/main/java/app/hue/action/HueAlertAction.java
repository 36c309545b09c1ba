package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.launcher.ExecutionContext;
import app.core.logging.Logger;
import app.core.theme.ThemeColors;
import app.desktop.ColorUtils;
import app.desktop.JsonAccess;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;
import app.integrations.hue.HueRequests;
import app.hue.HueResponseError;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueAlertAction extends ActionBase {
  /**
   * Set of contexts in which this action may be placed; order of insertion has no meaning in a
   * HashSet.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(10);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(9);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  private static final String LIGHT_KEY = "KEY_LIGHT_ID_VALUE";

  String lightName = "";

  private String lightId = "";

  private String lightState = "None";

  String bridgeIp = "";

  int sourceType = 1;

  ComboBox<String> bridgeBox;

  ComboBox<String> typeBox;

  ComboBox<String> resourceBox;

  ComboBox<String> stateBox;

  /**
   * link_ref identifies this action type for linking.
   */
  public HueAlertAction() {
    setProperty("link_ref", "hue-set-alert");
  }

  @Override
  public final void run(final ExecutionContext context) {
    // An unknown or empty address falls back to the first connected bridge; only with no bridge at
    // all does the action stop.
    HueBridge bridge = HueManager.findBridge(this.bridgeIp);
    if (bridge == null) {
      bridge = HueManager.firstBridge();
    }
    if (bridge == null) {
      Logger.getInstance().error("Philips Hue",
          "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
      return;
    }

    // lightId holds the id chosen in selectResource, looked up among the resources of sourceType;
    // the result is dereferenced without a null check, so a stale or unset id fails here rather
    // than being logged.
    final HueLight hueLight = HueManager.findResourceOfType(lightId, sourceType);
    if (sourceType == 1) {
      identifyLight(bridge, hueLight.deviceType);
      return;
    }
    // A room lists its devices as children, a zone its lights; each of them identifies itself.
    final HueResponseError group = HueRequests.sendRequest("GET", bridge, "/clip/v2/resource/" + (sourceType == 2 ? "room/" : "zone/") + hueLight.deviceType, null);
    group.logError();
    final JSONObject groupData = group.hasError() ? null : group.toJson();
    if (groupData == null) {
      return;
    }
    for (final Object child : groupData.getJSONArray("data").getJSONObject(0).optJSONArray("children")) {
      final JSONObject ref = (JSONObject) child;
      if ("light".equals(ref.optString("rtype"))) {
        identifyLight(bridge, ref.optString("rid"));
      } else if ("device".equals(ref.optString("rtype"))) {
        identifyDevice(bridge, ref.optString("rid"));
      }
    }
  }

  private static void identifyLight(final HueBridge bridge, final String lightUuid) {
    final HueResponseError error = HueRequests.sendRequest("GET", bridge, "/clip/v2/resource/light/" + lightUuid, null);
    error.logError();
    // Errors were already logged above; only a successful GET goes on to the device request.
    if (!error.hasError()) {
      final JSONObject data = error.toJson();
      if (data != null) {
        System.out.println(data.toString());
        // The alert is sent to the device that owns the light, not the light itself: the first
        // entry of "data" carries the owner reference whose "rid" is used in the device path
        // below.
        final String ownerId = JsonAccess.query(data, path -> path.at("data", 0, "owner", "rid").asString());
        identifyDevice(bridge, ownerId);
      }
    }
  }

  private static void identifyDevice(final HueBridge bridge, final String ownerId) {
    // Ask the owning device to identify itself
    final JSONObject alert = new JSONObject();
    final JSONObject id = new JSONObject();
    id.put("action", "identify");
    alert.put("identify", id);
    // The body is {"identify":{"action":"identify"}}; lightState is not sent, so the chosen
    // "None" or "Active" value only affects the description text.
    final HueResponseError error1 = HueRequests.sendRequest("PUT", bridge, "/clip/v2/resource/device/" + ownerId, alert.toString());
    error1.logError();
  }

  @Override
  public final String getDataString() {
    return toJson().toString();
  }

  @Override
  public final JSONObject toJson() {
    final JSONObject data = new JSONObject();
    data.put("KEY_TYPE", "HUE_LIGHT_ALERT_ACTION");
    data.put("kIEn", isEnabled());
    data.put("KEY_LIGHT_NAME_VALUE", lightName);
    data.put("KEY_LIGHT_STATE_VALUE", lightState);
    data.put(LIGHT_KEY, lightId);
    data.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
    data.put("kB", bridgeIp);
    return data;
  }

  @Override
  public final void loadSettings(final String data) {
    final JSONObject json = new JSONObject(data);
    if (json.has("KEY_LIGHT_NAME_VALUE")) {
      lightName = json.getString("KEY_LIGHT_NAME_VALUE");
    }
    if (json.has("KEY_LIGHT_STATE_VALUE")) {
      lightState = json.getString("KEY_LIGHT_STATE_VALUE");
    }
    if (json.has(LIGHT_KEY)) {
      lightId = json.getString(LIGHT_KEY);
    }
    if (json.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
      sourceType = json.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
    }
    if (json.has("kB")) {
      bridgeIp = json.getString("kB");
    }
    if (json.has("kIEn")) {
      // A non-boolean value under this key falls back to enabled.
      setEnabled(json.optBoolean("kIEn", true));
    }
  }

  @Override
  public final String getDescription() {
    return "[" + getTypeLabel() + "] " + this.getActionText();
  }

  public final void setLightState(final String lightState) {
    this.lightState = lightState;
  }

  @Override
  public final String getTypeLabel() {
    // Values 1 to 3 map to light, room and zone labels; anything else gets the plain "Set Alert"
    // text.
    if (sourceType == 1) {
      return Messages.get("Action.Hue_alert_prefix") + " " + Messages.get("Option.Hue_type_light");
    } else if (sourceType == 2) {
      return Messages.get("Action.Hue_alert_prefix") + " " + Messages.get("Option.Hue_type_room");
    } else if (sourceType == 3) {
      return Messages.get("Action.Hue_alert_prefix") + " " + Messages.get("Option.Hue_type_zone");
    }
    return "Set Alert";
  }

  @Override
  public final String getActionText() {
    String parts;
    // Any state other than "none", in any case, is shown as Active.
    if (this.lightState.equalsIgnoreCase("none")) {
      parts = " None";
    } else {
      parts = " Active";
    }
    final StringBuilder lightPart = new StringBuilder(String.valueOf(this.lightName));
    // parts already begins with a space, so the text reads "name to  None" with two spaces.
    lightPart.append(" to ").append(parts);
    return lightPart.toString();
  }

  @Override
  public final Color getBackgroundColor() {
    return ThemeColors.palette.background(12);
  }

  @Override
  public final Color getTextColor() {
    return ThemeColors.palette.foreground(12);
  }

  @Override
  public final boolean isConfigurable() {
    return true;
  }

  private void populateBridges() {
    bridgeBox.getItems().clear();
    for (final HueBridge bridge : HueManager.bridges) {
      bridgeBox.getItems().add(bridge.getAddress());
    }
    // A default bridge is picked only when none is selected yet, so a saved bridgeIp set on the
    // box earlier is kept.
    if ((bridgeBox.getValue() == null || bridgeBox.getValue().isEmpty()) && bridgeBox.getItems().size() > 0) {
      bridgeBox.setValue(bridgeBox.getItems().get(0));
      bridgeIp = bridgeBox.getItems().get(0);
    }
  }

  final void populateResources() {
    resourceBox.getItems().clear();
    // With no bridge address the resource list stays empty instead of falling back to the first
    // bridge.
    if (bridgeIp.isEmpty()) {
      return;
    }
    HueBridge current = HueManager.findBridge(bridgeIp);
    if (current == null) {
      current = HueManager.firstBridge();
    }
    if (current == null) {
      return;
    }
    // sourceType 1 lists lights, 2 grouped lights (rooms) and 3 zones; any other value leaves the
    // list empty.
    switch (sourceType) {
      case 1:
        for (final HueLight list1 : current.getLights()) {
          resourceBox.getItems().add(list1.name);
        }
        break;
      case 2:
        for (final HueLight list2 : current.getGroupedLights()) {
          resourceBox.getItems().add(list2.name);
        }
        break;
      case 3:
        for (final HueLight list3 : current.getZones()) {
          resourceBox.getItems().add(list3.name);
        }
        break;
    }
  }

  /**
   * Matching is by name, case-insensitive, against the list for the selected type; the first match
   * wins, so duplicate names resolve to the earlier entry. If nothing matches, lightId and
   * sourceType keep their old values.
   */
  private void selectResource(final String select) {
    // The same bridge that populateResources listed the resources from.
    HueBridge bridge = HueManager.findBridge(bridgeIp);
    if (bridge == null) {
      bridge = HueManager.firstBridge();
    }
    if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_light"))) {
      for (final HueLight current : bridge.getLights()) {
        if (current.name.equalsIgnoreCase(select)) {
          lightId = current.id;
          sourceType = 1;
          return;
        }
      }
    } else if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_room"))) {
      for (final HueLight current : bridge.getGroupedLights()) {
        if (current.name.equalsIgnoreCase(select)) {
          lightId = current.id;
          sourceType = 2;
          return;
        }
      }
    } else if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_zone"))) {
      for (final HueLight current : bridge.getZones()) {
        if (current.name.equalsIgnoreCase(select)) {
          lightId = current.id;
          sourceType = 3;
          return;
        }
      }
    }
  }

  @Override
  public final Pane buildPane(final int pLeft, final int pTop, final int pBottom, final int pRound,
      final int pLRound) {
    final String backColor = ColorUtils.toHex(this.getBackgroundColor());
    final String comboColor = ColorUtils.toHex(this.getTextColor());
    final HBox panel = new HBox(0.0d);

    final Label bridge = new Label(getTypeLabel());
    // The first label rounds only the left corners and the last pane only the right ones, so the
    // row reads as one rounded bar.
    bridge.setStyle("-fx-background-color: " + backColor + ";" +
        "-fx-background-radius: " + pRound + " 0 0 " + pLRound + "; -fx-pref-height: 36px;" +
        "-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
    panel.getChildren().add(bridge);

    final StackPane bp = new StackPane();
    bp.setStyle("-fx-background-color: " + backColor + ";" +
        "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" +
        "-fx-text-fill: #ffffff;");
    bridgeBox = new ComboBox<String>();
    bridgeBox.setStyle("-fx-background-color: " + comboColor + ";" +
        "-fx-background-radius: 10 10 10 10;" +
        "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-padding: 0 0 0 10;" +
        "-fx-font-size: 13px;");
    bridgeBox.setCellFactory(view -> new ListCell<String>() {
      private final String backgroundColor = comboColor;

      @Override
      protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        if ((empty) || (item == null)) {
          setText(null);
          setStyle(null);
        } else {
          this.setText(item);
          final ImageView icon = new ImageView(HueManager.icon);
          this.setGraphic(icon);
          this.setStyle("-fx-background-color: " + this.backgroundColor + ";");
        }
      }
    });
    bridgeBox.setButtonCell(new ListCell<String>() {
      @Override
      protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        if ((empty) || (item == null)) {
          setText(null);
          setStyle(null);
        } else {
          this.setText(item);
          final ImageView icon = new ImageView(HueManager.icon);
          this.setGraphic(icon);
        }
      }
    });

    // Changing bridge clears and reloads the resource list, so the previous resource name is
    // dropped from the list.
    bridgeBox.setOnAction(e -> {
      bridgeIp = bridgeBox.getValue();
      populateResources();
    });
    bridgeBox.setValue(bridgeIp);
    bp.getChildren().add(bridgeBox);

    panel.getChildren().add(bp);
    final StackPane sp = new StackPane();
    sp.setStyle("-fx-background-color: " + backColor + ";" +
        "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" +
        "-fx-text-fill: #ffffff;");
    typeBox = new ComboBox<String>();
    typeBox.setStyle("-fx-background-color: " + comboColor + ";" +
        "-fx-background-radius: 10 10 10 10;" +
        "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    typeBox.setCellFactory(view -> this.createTypeCell(comboColor, view));

    typeBox.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(final ActionEvent arg0) {
        // sourceType is taken from the type label here, and selectResource sets it again to 1, 2
        // or 3 when a resource is picked, keeping it in step with lightId.
        sourceType = HueLight.typeCode(typeBox.getValue());
        populateResources();
      }

    });
    typeBox.getItems().add(Messages.get("Option.Hue_type_light"));
    typeBox.getItems().add(Messages.get("Option.Hue_type_room"));
    typeBox.getItems().add(Messages.get("Option.Hue_type_zone"));
    // typeLabel maps the stored sourceType back to a label; if it yields nothing usable the box
    // falls back to the light option so the type is never blank.
    typeBox.setValue(HueLight.typeLabel(sourceType));
    if (typeBox.getValue() == null || typeBox.getValue().isEmpty()) {
      typeBox.setValue(Messages.get("Option.Hue_type_light"));
    }
    sp.getChildren().add(typeBox);
    panel.getChildren().add(sp);

    final StackPane lp = new StackPane();
    lp.setStyle("-fx-background-color: " + backColor + ";" +
        "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" +
        "-fx-text-fill: #ffffff;");
    resourceBox = new ComboBox<String>();
    resourceBox.setStyle("-fx-background-color: " + comboColor + ";" +
        "-fx-background-radius: 10 10 10 10;" +
        "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    resourceBox.setCellFactory(view -> this.createResourceCell(comboColor, view));

    resourceBox.setOnAction(e -> selectResource(resourceBox.getValue()));
    // The saved name is shown even before the list is filled; selectResource runs only when the
    // user picks an entry.
    resourceBox.setValue(lightName);
    lp.getChildren().add(resourceBox);
    panel.getChildren().add(lp);

    final StackPane stp = new StackPane();
    stp.setStyle("-fx-background-color: " + backColor + ";" +
        "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;" +
        "-fx-text-fill: #ffffff;");
    stateBox = new ComboBox<String>();
    stateBox.setStyle("-fx-background-color: " + comboColor + ";" +
        "-fx-background-radius: 10 10 10 10;" +
        "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    stateBox.setCellFactory(view -> this.createStateCell(comboColor, view));

    stateBox.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(final ActionEvent e) {
        setLightState(stateBox.getValue());
      }
    });
    stateBox.getItems().clear();
    stateBox.getItems().add("None");
    stateBox.getItems().add("Active");
    // lightState is shown as saved; a value other than "None" or "Active" is displayed but not
    // among the items.
    stateBox.setValue(lightState);
    stp.getChildren().add(stateBox);
    panel.getChildren().add(stp);
    HBox.setMargin(bridge, new Insets(pTop, 0.0d, pBottom, 0.0d));
    HBox.setMargin(bp, new Insets(pTop, 0.0d, pBottom, 0.0d));
    HBox.setMargin(sp, new Insets(pTop, 0.0d, pBottom, 0.0d));
    HBox.setMargin(lp, new Insets(pTop, 0.0d, pBottom, 0.0d));
    HBox.setMargin(stp, new Insets(pTop, 0.0d, pBottom, 0.0d));
    // Both lists are filled after all boxes exist, because populateResources writes into
    // resourceBox and populateBridges may set bridgeIp, which populateResources reads.
    populateBridges();
    populateResources();
    return panel;
  }

  private ListCell<String> createTypeCell(final String color, final ListView<String> lv) {
    return new ListCell<String>() {
      private final String backgroundColor = color;

      @Override
      protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        if ((empty) || (item == null)) {
          this.setText(null);
          this.setStyle(null);
        } else {
          this.setText(item);
          this.setStyle("-fx-background-color: " + this.backgroundColor + ";");
        }
      }
    };
  }

  private ListCell<String> createResourceCell(final String color, final ListView<String> lv) {
    return new ListCell<String>() {
      private final String backgroundColor = color;

      @Override
      protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        if ((empty) || (item == null)) {
          this.setText(null);
          this.setStyle(null);
        } else {
          this.setText(item);
          this.setStyle("-fx-background-color: " + this.backgroundColor + ";");
        }
      }
    };
  }

  private ListCell<String> createStateCell(final String color, final ListView<String> lv) {
    return new ListCell<String>() {
      private final String backgroundColor = color;

      @Override
      protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        if ((empty) || (item == null)) {
          this.setText(null);
          this.setStyle(null);
        } else {
          this.setText(item);
          this.setStyle("-fx-background-color: " + this.backgroundColor + ";");
        }
      }
    };
  }

}
