/*
 * Defines an event action that matches temperature readings from one chosen Hue sensor against an
 * inclusive numeric range. The bounds are stored as strings, and VariableResolver expands them
 * against the action context before they are parsed to double. matchEvent, matches and isInRange
 * share this parse-and-compare rule; matchEvent also checks the event type and sensor id. The
 * editor stores the bridge address, the sensor's name and id, and both bounds through
 * updateProperty. refreshItems fills the sensor list once createEditor has set comboBox.
 */
package app.hue.event;

import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.action.events.Event;
import app.core.connection.MobileConnection;
import app.core.launcher.ActionContext2;
import app.core.launcher.Page;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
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

public class HueTemperatureEvent extends ActionBase {
	public static String temperatureActionType = "HUE_EVENT_SENSOR_TEMPERATURE";

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(3);
    }

	public HueTemperatureEvent() {
		setProperty("kActionType", temperatureActionType);
		setProperty("kName", "When Philips Hue Sensor Temperature changes");
		setProperty("kMN", Messages.get("Hue.MenuItem_when_sensor_temperature_changes"));
		setProperty("kCI", 15);
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", true);
		setProperty("kIsEdit", false);
		setProperty("kIsOnHoldReady", false);
		setProperty("kUsesER", true);
		setProperty("link_ref", "hue-when-sensor-temperature-changes");
		setBoundedProperty("kB", "");
		setBoundedProperty("kSOn", "");
		setBoundedProperty("kSOi", "");
		// The default range is 19.00 to 25.00, with both ends included.
		setBoundedProperty("kBl", "19.00");
		setBoundedProperty("kBu", "25.00");
	}
	
	@Override
	public final void onLoad(ActionContext2 context) {
		
	}

	@Override
	public final String getActionType() {
		return temperatureActionType;
	}
	

	@Override
	public final int matchEvent(Event event, Page page, int actionPos, int loopCount, ActionContext2 context2, MobileConnection con) {
		
		if(event instanceof Event2) {
			Event2 clockEvent = (Event2)event;
			
			if(clockEvent.getType() == temperatureActionType) {
				String identifier = (String) getProperty("kSOi");
				
				String boundLow = (String) getProperty("kBl");
				String boundHigh = (String) getProperty("kBu");
				// Resolution runs on every call, so the bounds are parsed from the context passed
				// with this event.
				boundLow = VariableResolver.resolve(boundLow, context2);
				boundHigh = VariableResolver.resolve(boundHigh, context2);
				double bLow, bHigh;
				try {
					bLow = Double.parseDouble(boundLow);
					bHigh = Double.parseDouble(boundHigh);
				}catch(Exception e) {
					Logger.getInstance().log("Philips Hue", "One of the boundaries is not a proper whole number. Can't react to Sensor Temperature with this event.");
					return 2;
				}
				
				
				String id = (String) clockEvent.getValue("id");
				double temperature = (Double) clockEvent.getValue("temp");
				
				if(id.equalsIgnoreCase(identifier)) {
					// Both ends are inclusive; if the low bound is greater than the high bound, no
					// temperature can match.
					if(temperature >= bLow && temperature <= bHigh) return 1;
				}
			}
		}
		
		return 2;
	}
	
	
	/**
	 * True when the given temperature lies within both bounds; bounds that are not numbers never
	 * match.
	 */
	public final boolean matches(double value, ActionContext2 context2) {
		try {
			double bLow = Double.parseDouble(VariableResolver.resolve((String) getProperty("kBl"), context2));
			double bHigh = Double.parseDouble(VariableResolver.resolve((String) getProperty("kBu"), context2));
			return value >= bLow && value <= bHigh;
		} catch(Exception e) {
			return false;
		}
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
		
		pane.addLabel(1, Messages.get("HueSensorTemperatureEvent.prefix"));
		
		ArrayList<String> addresses = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			addresses.add(bridge.getAddress());
		}
		
		String address = (String)getProperty("kB");
		// With no stored bridge, the first known address is shown, but kB stays blank until the
		// user picks one; refreshItems falls back to the first bridge in the same way.
		if(address == null || address.isBlank()) {
			if(addresses.size() > 0) address = addresses.get(0);
		}
		HueBridge bridge = HueManager.findBridge(address);
		pane.addComboBox(2, (Object) address, addresses, (x) -> {
			updateProperty("kB", (String) x);
			// Changing the bridge reloads the sensor list for the new bridge.
			refreshItems();
		});
		
		
		String light = (String)getProperty("kSOi");
		HueSensor lightType = null;
		// The sensor is preselected only when a bridge was found for the address.
		if(address != null && bridge != null) lightType = bridge.findSensor(light);
		comboBox = pane.addComboBox(2, lightType, this.choices, (x) -> {
			HueSensor n = (HueSensor)x;
			// A null selection leaves the stored sensor name and id unchanged.
			if(n != null) {
				updateProperty("kSOn", n.getName());
				updateProperty("kSOi", n.getId());
			}
		});
		
		

		String value = (String) getProperty("kBl");
		pane.addLabel(2, Messages.get("HueSensorTemperatureEvent.range_prefix"));

		// Each edit is stored as typed and is not checked here; a bound that does not parse only
		// matters at match time, where it prevents any match.
		pane.addTextField(2, value, (ValueListener2) (x) -> {
			updateProperty("kBl", (String) x); 
		});
		
		value = (String) getProperty("kBu");
		pane.addTextField(3, value, (ValueListener2) (x) -> {
			updateProperty("kBu", (String) x); 
		});
		
		
		// Deferred to the JavaFX application thread, so it runs after comboBox is assigned and the
		// pane is returned.
		Platform.runLater(() -> {
			refreshItems();
		});
		
		return pane;
	}



	/**
	 * Uses kB or else the first bridge; with none it returns and leaves the list as it is,
	 * otherwise it replaces the items with the bridge's temperature sensors.
	 */
	private void refreshItems() {
		String address = (String)getProperty("kB");
		
		HueBridge bridge = HueManager.findBridge(address);
		if(bridge == null) {
			bridge = HueManager.firstBridge();
		}
		
		if(bridge == null) return;
		
		comboBox.getItems().clear();
		
		ArrayList<HueSensor> lights = bridge.getTemperatureSensors();
		for(HueSensor l : lights) {
			comboBox.getItems().add(l);
		}
	}
	
	/**
	 * Applies the same inclusive check as matches and returns false when either resolved bound
	 * fails to parse or is null. Example: with bounds "19.00" and "25.00", a value of 25.0 gives
	 * true.
	 */
	public final boolean isInRange(double value, ActionContext2 context) {
		String boundLow = (String) getProperty("kBl");
		String boundHigh = (String) getProperty("kBu");
		boundLow = VariableResolver.resolve(boundLow, context);
		boundHigh = VariableResolver.resolve(boundHigh, context);
		
		try {
			double bLow = Double.parseDouble(boundLow);
			double bHigh = Double.parseDouble(boundHigh);
			
			if(value >= bLow && value <= bHigh) return true;
			else return false;
		}catch(Exception e) {
			return false;
		}
	}

}
