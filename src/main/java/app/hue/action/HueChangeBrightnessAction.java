package app.hue.action;

import app.core.actions.base.ActionBase;
import app.core.editor.NumberListener;
import app.core.editor.TagEditor;
import app.core.editor.ValueChangeListener;
import app.core.launcher.ExecutionContext;
import app.core.logging.Logger;
import app.core.theme.HueColors;
import app.core.utilities.Pref;
import app.desktop.ColorUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.hue.HueApi;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;

import javafx.application.Platform;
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

/**
 * An action that raises or lowers the brightness of a Hue light, room or zone by a whole
 * percentage. The change is either a fixed number or text resolved when the action runs.
 */
public class HueChangeBrightnessAction extends ActionBase {
   String lightName = "";
   private String lightId = "";
   private int brightnessChange = 0;
   String bridgeIp = "";
   // 1 = light, 2 = room, 3 = zone
   int sourceType = 1;
   /**
    * Filled once in the static block at the end of the class with the codes 0, 1, 4, 5, 9 and 10.
    */
   public static final HashSet<Integer> IS_ALLOWED_IN;
   private String brightnessChangeText = "";
   ComboBox<String> bridgeCombo;
   ComboBox<String> typeCombo;
   ComboBox<String> lightCombo;
   private TagEditor brightnessSlider;
   private NumberListener brightnessInput;

   public HueChangeBrightnessAction() {
      this.setMetadata("link_ref", "hue-change-brightness");
   }

   @Override
   public final void execute(ExecutionContext ctx) {
      // An IP that matches no known bridge falls back to the first bridge. Only when there is no
      // bridge at all is nothing sent.
      HueBridge bid = HueManager.findBridge(this.bridgeIp);
      if (bid == null) {
         bid = HueManager.firstBridge();
      }

      if (bid == null) {
         Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
      } else {
         int change;
         // Non-blank text takes precedence over the stored number, so variables can supply the
         // change at run time. Blank or null text falls back to brightnessChange.
         if (this.brightnessChangeText != null && !this.brightnessChangeText.isBlank()) {
            String changeStr = VariableResolver.resolve(this.brightnessChangeText, ctx);

            try {
               // A resolved value that is not a whole number, such as "12.5" or "abc", is logged
               // and the action stops before any request is sent.
               change = Integer.parseInt(changeStr);
            } catch (Exception e) {
               Logger.getInstance().error("Philips Hue", "The given change increment percentage for the brightness is not a valid value. Please only use whole numbers.");
               return;
            }
         } else {
            change = this.brightnessChange;
         }

         JSONObject root = new JSONObject();
         // The sign of the change picks the direction and its absolute value is the step, so -15
         // sends action "down" with brightness_delta 15, and 0 sends "up" with 0.
         root.put("dimming_delta", (new JSONObject()).put("action", change >= 0 ? "up" : "down").put("brightness_delta", Math.abs(change)));
         String url;
         HueLight foundLight;
         // Code 1 addresses a single light resource, while rooms (2) and zones (3) address the
         // grouped_light resource by the parentId of the found entry. Any other code sends
         // nothing.
         if (this.sourceType == 1) {
            foundLight = HueManager.findResourceByName(this.lightId);
            url = "/clip/v2/resource/light/";
            url = url + foundLight.deviceType;
            HueApi.sendRequest("PUT", bid, url, root.toString());
         } else if (this.sourceType == 2) {
            foundLight = HueManager.findResourceOfType(this.lightId, 2);
            url = "/clip/v2/resource/grouped_light/";
            url = url + foundLight.parentId;
            HueApi.sendRequest("PUT", bid, url, root.toString());
         } else if (this.sourceType == 3) {
            foundLight = HueManager.findResourceOfType(this.lightId, 3);
            url = "/clip/v2/resource/grouped_light/";
            url = url + foundLight.parentId;
            HueApi.sendRequest("PUT", bid, url, root.toString());
         }

      }
   }

   @Override
   public final String getActionId() {
      return "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION";
   }

   @Override
   public final String toJsonString() {
      return this.toJson().toString();
   }

   @Override
   public final JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put("KEY_TYPE", "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION");
      json.put("kIEn", this.isEnabled());
      json.put("KEY_LIGHT_NAME_VALUE", this.lightName);
      json.put("KEY_BRIGHTNESS_CHANGE_VALUE", this.brightnessChange);
      json.put("KEY_LIGHT_ID_VALUE", this.lightId);
      json.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.sourceType);
      json.put("kB", this.bridgeIp);
      json.put("kBCS", this.brightnessChangeText);
      return json;
   }

   @Override
   public final void loadSettings(String settings) {
      JSONObject json = new JSONObject(settings);
      if (json.has("KEY_LIGHT_NAME_VALUE")) {
         this.lightName = json.getString("KEY_LIGHT_NAME_VALUE");
      }

      if (json.has("KEY_BRIGHTNESS_CHANGE_VALUE")) {
         this.brightnessChange = json.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
      }

      if (json.has("KEY_LIGHT_ID_VALUE")) {
         this.lightId = json.getString("KEY_LIGHT_ID_VALUE");
      }

      if (json.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
         this.sourceType = json.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
      }

      if (json.has("kB")) {
         this.bridgeIp = json.getString("kB");
      }

      if (json.has("kIEn")) {
         // A present but non-boolean kIEn leaves the action enabled.
         this.setEnabled(json.optBoolean("kIEn", true));
      }

      // This runs after KEY_BRIGHTNESS_CHANGE_VALUE is read, so settings without kBCS turn the
      // loaded number into text and execute still uses it. Moving this block above line 137 would
      // turn the default 0 into text instead.
      if (json.has("kBCS")) {
         this.brightnessChangeText = json.getString("kBCS");
      } else {
         this.brightnessChangeText = String.valueOf(this.brightnessChange);
      }

   }

   @Override
   public final String getDisplayName() {
      return "[" + this.getActionDescription() + "] " + this.getSummary();
   }

   public final void setBrightnessChangeText(String s) {
      this.brightnessChangeText = s;
   }

   @Override
   public final String getActionDescription() {
      if (this.sourceType == 1) {
         return Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_light");
      } else if (this.sourceType == 2) {
         return Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_room");
      } else {
         // Codes outside 1 to 3 get a fixed unlocalized label.
         return this.sourceType == 3 ? Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_zone") : "Change Brightness for";
      }
   }

   @Override
   public final String getSummary() {
      return this.lightName + " with " + this.brightnessChange + "%";
   }

   @Override
   public final Color getColor() {
      return HueColors.ThemeColors.primary(12);
   }

   @Override
   public final Color getTextColor() {
      return HueColors.ThemeColors.secondary(12);
   }

   @Override
   public final boolean isTogglable() {
      return false;
   }

   private void populateBridges() {
      this.bridgeCombo.getItems().clear();
      Iterator iterator = HueManager.bridges.iterator();

      while (iterator.hasNext()) {
         HueBridge bridge = (HueBridge) iterator.next();
         this.bridgeCombo.getItems().add(bridge.getAddress());
      }

      // A bridge is picked automatically only when the combo has no value yet. bridgeIp is set
      // with it so that populateLights, called right after, has a bridge to list.
      if ((this.bridgeCombo.getValue() == null || ((String)this.bridgeCombo.getValue()).isEmpty()) && this.bridgeCombo.getItems().size() > 0) {
         this.bridgeCombo.setValue(this.bridgeCombo.getItems().get(0));
         this.bridgeIp = this.bridgeCombo.getItems().get(0);
      }

   }

   final void populateLights() {
      this.lightCombo.getItems().clear();
      // With no bridge IP the list stays empty. An IP that no longer matches any bridge lists the
      // first bridge's entries instead.
      if (!this.bridgeIp.isEmpty()) {
         HueBridge bridge = HueManager.findBridge(this.bridgeIp);
         if (bridge == null) {
            bridge = HueManager.firstBridge();
         }

         if (bridge != null) {
            // The list shown depends on the current sourceType. Each case returns so that the
            // lights, rooms and zones lists are never mixed.
            switch(this.sourceType) {
            case 1:
               Iterator lightIterator = bridge.getLights().iterator();

               while(lightIterator.hasNext()) {
                  HueLight light = (HueLight)lightIterator.next();
                  this.lightCombo.getItems().add(light.name);
               }

               return;
            case 2:
               Iterator roomIterator = bridge.getGroupedLights().iterator();

               while(roomIterator.hasNext()) {
                  HueLight light = (HueLight)roomIterator.next();
                  this.lightCombo.getItems().add(light.name);
               }

               return;
            case 3:
               Iterator zoneIterator = bridge.getZones().iterator();

               while(zoneIterator.hasNext()) {
                  HueLight light = (HueLight)zoneIterator.next();
                  this.lightCombo.getItems().add(light.name);
               }
            default:
               return;
            }
         }
      }
   }

   /**
    * The type is read from the combo's localized label, not from sourceType, and sourceType is set
    * only when a match is found. Names compare case-insensitively and the first match wins, so
    * duplicate names resolve to the first entry.
    */
   private void selectLight(String name) {
      // The same bridge that populateLights listed the lights from.
      HueBridge bridge = HueManager.findBridge(this.bridgeIp);
      if (bridge == null) {
         bridge = HueManager.firstBridge();
      }

      if (((String)this.typeCombo.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
         Iterator lightIterator = bridge.getLights().iterator();

         while(lightIterator.hasNext()) {
            HueLight light = (HueLight)lightIterator.next();
            if (light.name.equalsIgnoreCase(name)) {
               this.lightId = light.id;
               this.sourceType = 1;
               break;
            }
         }
      } else if (((String)this.typeCombo.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
         Iterator roomIterator = bridge.getGroupedLights().iterator();

         while(roomIterator.hasNext()) {
            HueLight light = (HueLight)roomIterator.next();
            if (light.name.equalsIgnoreCase(name)) {
               this.lightId = light.id;
               this.sourceType = 2;
               break;
            }
         }
      } else if (((String)this.typeCombo.getValue()).equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
         Iterator zoneIterator = bridge.getZones().iterator();

         while(zoneIterator.hasNext()) {
            HueLight light = (HueLight)zoneIterator.next();
            if (light.name.equalsIgnoreCase(name)) {
               this.lightId = light.id;
               this.sourceType = 3;
               break;
            }
         }
      }

   }

   @Override
   public final Pane buildPane(int screenNum, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
      String backgroundColor = ColorUtils.toHex(this.getColor());
      String textBackground = ColorUtils.toHex(this.getTextColor());
      HBox box = new HBox(0.0D);

      Label pre = new Label(this.getActionDescription());
      pre.setStyle("-fx-background-color: " + backgroundColor + ";" + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
      box.getChildren().add(pre);

      StackPane bridgePane = new StackPane();
      bridgePane.setStyle("-fx-background-color: " + backgroundColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
      this.bridgeCombo = new ComboBox();
      this.bridgeCombo.setStyle("-fx-background-color: " + textBackground + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-padding: 0 0 0 10;" + "-fx-font-size: 13px;");
      // Each bridge entry shows the Hue icon next to its address.
      this.bridgeCombo.setCellFactory((param) -> {
         return new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
               super.updateItem(item, empty);
               if (!empty && item != null) {
                  this.setText(item);
                  this.setGraphic(new ImageView(HueManager.icon));
                  this.setStyle("-fx-background-color: " + textBackground + ";");
               } else {
                  this.setText(null);
                  this.setStyle((String)null);
               }

            }
         };
      });
      // The closed combo shows the selected address with the same icon.
      this.bridgeCombo.setButtonCell(new ListCell<String>() {
         @Override
         protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
               this.setText(item);
               this.setGraphic(new ImageView(HueManager.icon));
            } else {
               this.setText(null);
               this.setStyle((String)null);
            }

         }
      });
      this.bridgeCombo.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public final void handle(ActionEvent event) {
            bridgeIp = (String) bridgeCombo.getValue();
            populateLights();
         }
      });
      // The saved IP is shown before populateBridges runs, so a loaded action keeps its bridge and
      // the first bridge is chosen only when none was saved.
      this.bridgeCombo.setValue(this.bridgeIp);
      bridgePane.getChildren().add(this.bridgeCombo);
      box.getChildren().add(bridgePane);

      StackPane typePane = new StackPane();
      typePane.setStyle("-fx-background-color: " + backgroundColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
      this.typeCombo = new ComboBox();
      this.typeCombo.setStyle("-fx-background-color: " + textBackground + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
      this.typeCombo.setCellFactory((param) -> {
         return this.createTypeCell(textBackground, param);
      });
      this.typeCombo.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public final void handle(ActionEvent event) {
            // The type code is updated before the list is refilled, because populateLights
            // switches on sourceType.
            sourceType = HueLight.typeCode((String) typeCombo.getValue());
            populateLights();
         }
      });

      this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
      this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
      this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
      // If the stored code has no label, the type combo falls back to the light option below.
      this.typeCombo.setValue(HueLight.typeLabel(this.sourceType));
      if (this.typeCombo.getValue() == null || ((String)this.typeCombo.getValue()).isEmpty()) {
         this.typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
      }

      typePane.getChildren().add(this.typeCombo);
      box.getChildren().add(typePane);

      StackPane lightPane = new StackPane();
      lightPane.setStyle("-fx-background-color: " + backgroundColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
      this.lightCombo = new ComboBox();
      this.lightCombo.setStyle("-fx-background-color: " + textBackground + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
      this.lightCombo.setCellFactory((param) -> {
         return this.createLightCell(textBackground, param);
      });
      this.lightCombo.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public final void handle(ActionEvent event) {
            String selected = (String) lightCombo.getValue();
            if (selected != null) {
               lightName = selected;
               selectLight(selected);
            }
         }
      });
      // The saved name is shown as-is. The id is updated only when the user picks an entry.
      this.lightCombo.setValue(this.lightName);
      lightPane.getChildren().add(this.lightCombo);
      box.getChildren().add(lightPane);

      Label byLabel = new Label("by");
      byLabel.setStyle("-fx-background-color: " + backgroundColor + ";" + "-fx-pref-height: 36px;" + "-fx-text-fill: #ffffff;");
      box.getChildren().add(byLabel);

      StackPane valuePane = new StackPane();
      valuePane.setStyle("-fx-background-color: " + backgroundColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
      // Both editors write only brightnessChangeText. The tag editor allows variables, and the
      // number field is used when it is turned off.
      if (Pref.getInstance().isTagEditorEnabled()) {
         this.brightnessSlider = new TagEditor(new ValueChangeListener() {
            @Override
            public void onValueChanged(String updatedValue) {
               HueChangeBrightnessAction.this.setBrightnessChangeText(updatedValue);
            }
         });
         this.brightnessSlider.setColors(textBackground, backgroundColor);
         this.brightnessSlider.setText(this.brightnessChangeText);
         valuePane.getChildren().add(this.brightnessSlider);
      } else {
         this.brightnessInput = new NumberListener();
         this.brightnessInput.setColors(textBackground, backgroundColor);
         this.brightnessInput.setText(this.brightnessChangeText);
         this.brightnessInput.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            // Only a change in text, compared case-insensitively, is stored and triggers a
            // refresh.
            if (!oldValue.equalsIgnoreCase(newValue)) {
               this.brightnessChangeText = (String)newValue;
               this.brightnessInput.refresh();
            }
         });
         // The first refresh is deferred to a later run on the FX thread, after this pane has been
         // built and returned.
         Platform.runLater(() -> {
            this.brightnessInput.refresh();
         });
         valuePane.getChildren().add(this.brightnessInput);
      }

      box.getChildren().add(valuePane);

      Label percentLabel = new Label("%");
      percentLabel.setStyle("-fx-background-color: " + backgroundColor + ";" + "-fx-background-radius: 0 10 10 0;" + "-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
      box.getChildren().add(percentLabel);

      // Every segment gets the same top and bottom margin so that the labels and controls line up
      // in one row.
      HBox.setMargin(pre, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(byLabel, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(percentLabel, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(bridgePane, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(typePane, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(lightPane, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      HBox.setMargin(valuePane, new Insets((double)marginTop, 0.0D, (double)marginBottom, 0.0D));
      // Lists are filled last because populateLights clears and refills lightCombo, which must
      // already exist here.
      this.populateBridges();
      this.populateLights();
      return box;
   }

   /**
    * Items get the combo's text background color. Empty cells drop their text and style so
    * recycled cells show nothing stale.
    */
   private ListCell createTypeCell(String textBackground, ListView param) {
      return new ListCell<String>() {
         @Override
         protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
               this.setText(item);
               this.setStyle("-fx-background-color: " + textBackground + ";");
            } else {
               this.setText(null);
               this.setStyle((String)null);
            }

         }
      };
   }

   private ListCell createLightCell(String textBackground, ListView param) {
      return new ListCell<String>() {
         @Override
         protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
               this.setText(item);
               this.setStyle("-fx-background-color: " + textBackground + ";");
            } else {
               this.setText(null);
               this.setStyle((String)null);
            }

         }
      };
   }

   static {
      // Whole codes only, and each is added once since this is a set.
      IS_ALLOWED_IN = new HashSet<>();
      IS_ALLOWED_IN.add(0);
      IS_ALLOWED_IN.add(Integer.valueOf(10));
      IS_ALLOWED_IN.add(Integer.valueOf(1));
      IS_ALLOWED_IN.add(Integer.valueOf(9));
      IS_ALLOWED_IN.add(Integer.valueOf(5));
      IS_ALLOWED_IN.add(Integer.valueOf(4));
   }
}
