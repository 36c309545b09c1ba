/*
 * Defines an event action that matches incoming sensor events for one chosen Hue motion sensor and
 * edits its settings in a JavaFX pane. The action's properties hold the bridge address, the
 * sensor's name and id, and the wanted motion state. matchEvent reads these properties, and the
 * editor writes them back through updateProperty as the user picks values. The editor's sensor
 * list is filled by refreshItems, which needs the comboBox field that createEditor sets.
 */
package app.hue.event;

import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.action.events.Event;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext2;
import app.core.launcher.Page;
import app.core.launcher.ChoiceOption;
import app.frames.Messages;
import app.engine.events.generic.Event2;
import app.hue.HueSensor;
import app.hue.HueBridge;
import app.hue.HueManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class HueMotionEvent extends ActionBase {
	public static String motionActionType = "HUE_EVENT_SENSOR_MOTION";

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(3);
    }

	public HueMotionEvent() {
		setProperty("kActionType", motionActionType);
		setProperty("kName", "When Philips Hue Sensor Detects Motion");
		setProperty("kMN", Messages.get("Hue.MenuItem_when_sensor_detects_motion"));
		setProperty("kCI", 15);
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", true);
		setProperty("kIsEdit", false);
		setProperty("kIsOnHoldReady", false);
		setProperty("kUsesER", true);
		setProperty("link_ref", "hue-when-sensor-light-level-changes");
		// The bridge and sensor properties start blank, and ksta starts at 1, so a new action
		// reacts to detected motion.
		setBoundedProperty("kB", "");
		setBoundedProperty("kSOn", "");
		setBoundedProperty("kSOi", "");
		setBoundedProperty("ksta", 1);
	}
	
	@Override
	public final void onLoad(ActionContext2 context) {
		
	}

	@Override
	public final String getActionType() {
		return motionActionType;
	}
	

	@Override
	public final int matchEvent(Event event, Page page, int actionPos, int loopCount, ActionContext2 context2, MobileConnection con) {
		
		if(event instanceof Event2) {
			Event2 clockEvent = (Event2)event;
			
			if(clockEvent.getType() == motionActionType) {
				String identifier = (String) getProperty("kSOi");
				int sta = (Integer) getProperty("ksta");
				
				String id = (String) clockEvent.getValue("id");
				boolean detected = (Boolean) clockEvent.getValue("detected");
				
				// ksta: 1 = react when motion is detected, 2 = react when motion is no longer detected
				if(id.equalsIgnoreCase(identifier)) {
					if(detected && sta == 1) return 1;
					if(!detected && sta == 2) return 1;
				}
			}
		}
		
		return 2;
	}
	
	
	private ArrayList<HueSensor> choices = new ArrayList<HueSensor>();
	
	/**
	 * Null until createEditor runs; refreshItems dereferences it and is only reached from
	 * callbacks set up in createEditor.
	 */
	private ComboBox<HueSensor> comboBox = null;

	@Override
	public final Pane createEditor(int width, int height, int nesting, int actionPos, int index) {
		ActionPaneBuilder pane = new ActionPaneBuilder(this);
		
		ArrayList<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		choices.add(new ChoiceOption(1, Messages.get("Hue.sensor.options.motion_detected")));
		choices.add(new ChoiceOption(2, Messages.get("Hue.sensor.options.motion_not_detected_anymore")));
		
		int value = (Integer) getProperty("ksta");
		
		pane.addComboBox(1, ChoiceOption.find(value, choices), choices, (x) -> {
			updateProperty("ksta", ((ChoiceOption)x).getValue());
		});
		

		ArrayList<String> addresses = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			addresses.add(bridge.getAddress());
		}
		
		String address = (String)getProperty("kB");
		// With no stored bridge, the first known address is shown, but kB stays blank until the
		// user picks one; refreshItems also falls back to the first bridge, so the shown address
		// and the listed sensors agree.
		if(address == null || address.isBlank()) {
			if(addresses.size() > 0) address = addresses.get(0);
		}
		HueBridge bridge = HueManager.findBridge(address);
		pane.addComboBox(2, (Object) address, addresses, (x) -> {
			updateProperty("kB", (String) x);
			// Changing the bridge reloads the sensor list so it matches the new bridge.
			refreshItems();
		});
		
		
		String light = (String)getProperty("kSOi");
		HueSensor lightType = null;
		// A preselected sensor is looked up only when a bridge was found for the address;
		// otherwise the sensor combo starts with no selection.
		if(address != null && bridge != null) lightType = bridge.findSensor(light);
		comboBox = pane.addComboBox(2, lightType, this.choices, (x) -> {
			HueSensor n = (HueSensor)x;
			// A null selection leaves the stored sensor name and id unchanged.
			if(n != null) {
				updateProperty("kSOn", n.getName());
				updateProperty("kSOi", n.getId());
			}
		});
		
		
		// Filling is deferred to the JavaFX application thread, so it runs after this method has
		// returned and comboBox has been assigned.
		Platform.runLater(() -> {
			refreshItems();
		});
		
		return pane;
	}



	/**
	 * Picks the bridge from kB and falls back to the first bridge; when there is no bridge at all
	 * it returns and leaves the current items in place.
	 */
	private void refreshItems() {
		String address = (String)getProperty("kB");
		
		HueBridge bridge = HueManager.findBridge(address);
		if(bridge == null) {
			bridge = HueManager.firstBridge();
		}
		
		if(bridge == null) return;
		
		// Clearing before adding keeps sensors from being listed twice across repeated refreshes.
		comboBox.getItems().clear();
		
		ArrayList<HueSensor> lights = bridge.getMotionSensors();
		for(HueSensor l : lights) {
			comboBox.getItems().add(l);
		}
	}

}
