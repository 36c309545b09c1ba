/*
 * Defines a block that fires when a Hue sensor reports a lux value inside an inclusive range,
 * keyed on the sensor id in kSOi and the text bounds in kBl and kBu. matchEvent passes both bounds
 * through VariableResolver with the current context, parses them as doubles, truncates them to
 * ints and compares them with the event's lux field. matches and isInRange repeat that range check
 * without the id test. buildPane offers bridge and sensor combos plus two bound text fields, and
 * refreshSensors fills the sensor combo from one bridge.
 */
package app.hue.event;

import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.blocks.events.EventBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.Page;
import app.core.logging.Logger;
import app.core.connection.MobileConnection;
import app.desktop.VariableResolver;
import app.engine.events.generic.Event2;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueManager;
import app.hue.HueSource;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class  HueSensorLightLevelEvent extends ActionBase {

	private ArrayList<HueSource> sensorList = new ArrayList<HueSource>();
	/**
	 * Assigned in buildPane; the deferred refreshSensors call relies on it already being set when
	 * it runs.
	 */
	private ComboBox<HueSource> sensorBox = null;
	
	public static String eventType = "HUE_EVENT_SENSOR_LIGHT_LEVEL";
	
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	/**
	 * Instantiates a new Hue sensor light level event.
	 */
	public HueSensorLightLevelEvent() {
		this.putProperty("kActionType", eventType);
		
		this.putProperty("kName", "When Philips Hue Sensor Light Level changes");
		this.putProperty("kMN", Messages.get("Hue.MenuItem_when_sensor_light_level_changes"));
		this.putProperty("kCI", 15);
		this.putProperty("kColorIndex", 0);
		this.putProperty("kIsEvent", true);
		this.putProperty("kIsEdit", false);
		this.putProperty("kIsOnHoldReady", false);
		this.putProperty("kUsesER", true);
		this.putProperty("link_ref", "hue-when-sensor-light-level-changes");
		
		this.putDefault("kB", ""); //bridge
		this.putDefault("kSOn", "");
		this.putDefault("kSOi", "");
		// Both bounds start blank, which fails to parse, so a new block never matches until both
		// fields hold numbers.
		this.putDefault("kBl", "");
		this.putDefault("kBu", "");
	}
	
	@Override
	public final void onActivate(ActionContext2 context) { 
	}
	
	@Override
	public final String getEventType() { return eventType; }
		
	@Override
	public final int matchEvent(EventBase event, Page currentPage, int contact, int event_code, ActionContext2 context, MobileConnection connection) {
		if (event instanceof Event2) {
			var evt = ((Event2) event);
			
			//event-specific matching
			if(evt.getType() == eventType) {
				String sensorId = (String) this.getProperty("kSOi"); //get the sensor Id
				// Bounds are resolved against the context on each event, so the range can differ
				// from one event to the next.
				String ropLowerStr = VariableResolver.resolve(((String) this.getProperty("kBl")), context);
				String ropUpperStr = VariableResolver.resolve(((String) this.getProperty("kBu")), context);
				
				int ropLower = 0;
				int ropUpper = 0;
				try {
					double ropLowerDbl = Double.parseDouble(ropLowerStr);
					double ropUpperDbl = Double.parseDouble(ropUpperStr);
					// The cast truncates toward zero. Example: bounds "10.9" and "200.5" become 10
					// and 200, so lux 10 and 200 match while 201 does not. A lower bound above the
					// upper bound matches nothing.
					ropLower = (int) ropLowerDbl;
					ropUpper = (int) ropUpperDbl;
				} catch(Exception e) {
					Logger.getInstance().log("Philips Hue", "One of the boundaries is not a proper whole number. Can't react to Sensor Light Levels with this event.");
					// An unparsable bound is logged again on every event of this type and never
					// matches.
					return 2;
				}
								
				var evtId = (String) evt.getField("id");
				// The lux field must be a non-null Integer; any other value throws here.
				var sensorValue = ((Integer) evt.getField("lux")).intValue();
				
				if(evtId.equalsIgnoreCase(sensorId) && sensorValue >= ropLower && sensorValue <= ropUpper) {
					return 1;
				}
			}
		}
		
		return 2;
	}

	/**
	 * True when the given lux value lies within both bounds; bounds that are not numbers never
	 * match.
	 */
	public final boolean matches(int value, ActionContext2 context) {
		// Unlike matchEvent, a parse failure returns false without logging.
		try {
			int ropLower = (int) Double.parseDouble(VariableResolver.resolve(((String) this.getProperty("kBl")), context));
			int ropUpper = (int) Double.parseDouble(VariableResolver.resolve(((String) this.getProperty("kBu")), context));
			return value >= ropLower && value <= ropUpper;
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public final Pane buildPane(final int x, final int y, final int w, final int h, final int rightw) {
		ActionPaneBuilder builder = new ActionPaneBuilder(this);
	
		builder.addLabel(1, Messages.get("HueSensorLightLevelEvent.prefix"));
		
		ArrayList<String> names = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			names.add(bridge.getAddress());
		}
		var bridgeName = (String) this.getProperty("kB");
		if((bridgeName==null || bridgeName.isBlank()) && names.size() > 0) { 
			//if selected_bridge is not chosen, let's get the first one
			bridgeName = (String) names.get(0); 
		}
		// Used only to find the saved sensor; it is null when bridgeName matches no known bridge.
		HueBridge bridge = HueManager.findBridge(bridgeName);

		//bridge list
		builder.addComboBox(2, (Object) bridgeName, names, (value) -> { 
				this.setProperty("kB", (String) value);
				this.refreshSensors();
		});
		
		//sensors identifier
		String sensorId = (String) this.getProperty("kSOi");
		HueSource device = null;
		// Unlike the light events, the saved sensor is looked up on the selected bridge only, so a
		// sensor held by another bridge leaves the combo without a selection.
		if(bridgeName != null && bridge != null) device = bridge.findResource(sensorId);
		this.sensorBox = builder.addComboBox(2, device, sensorList, (value) -> { 
			var dicon = ((HueSource) value);
			if(dicon!=null) {
				this.setProperty("kSOn", dicon.getTitle());
				this.setProperty("kSOi", dicon.getId());
			}
		});
		
		builder.addLabel(2, Messages.get("HueSensorLightLevelEvent.range_prefix"));
		// The fields store raw text; parsing waits until an event or a range check arrives.
		builder.addTextField(2, ((String) this.getProperty("kBl")), (ValueListener2) (value) -> { this.setProperty("kBl", ((String) value)); });
		builder.addTextField(3, ((String) this.getProperty("kBu")), (ValueListener2) (value) -> { this.setProperty("kBu", ((String) value)); });

		//refresh the sensors so they can be selected. Let's do it in a delayed fashion
	    Platform.runLater(()-> {
	    	// Queued with Platform.runLater, so the combo is filled on the JavaFX thread after
	    	// buildPane has returned and sensorBox has been assigned.
	    	this.refreshSensors();
	    });

		return builder;
	}
	
	private void refreshSensors() {
		var bridgeName = (String) this.getProperty("kB");
		HueBridge bridge = HueManager.findBridge(bridgeName);
		// Falls back to the first bridge when kB names none; with no bridges at all, the combo
		// keeps its old items.
		if(bridge==null) bridge = HueManager.firstBridge(); //attempt to get one
		if(bridge==null) return;
		
		//repopulate the combo
		this.sensorBox.getItems().clear();
		// Every playable resource of the bridge is listed, with no filter by kind.
		for(HueSource dvc : bridge.getPlayableResources()) {
			this.sensorBox.getItems().add(dvc);
		}
	}
	
	/**
	 * Gives the same result as matches by the same steps. Example: bounds "-0.5" and "3" truncate
	 * to 0 and 3, so a value of 0 is in range.
	 */
	public final boolean isInRange(int sensorValue, ActionContext2 context) {
		String ropLowerStr = VariableResolver.resolve(((String) this.getProperty("kBl")), context);
		String ropUpperStr = VariableResolver.resolve(((String) this.getProperty("kBu")), context);
		
		int ropLower = 0;
		int ropUpper = 0;
		try {
			double ropLowerDbl = Double.parseDouble(ropLowerStr);
			double ropUpperDbl = Double.parseDouble(ropUpperStr);
			ropLower = (int) ropLowerDbl;
			ropUpper = (int) ropUpperDbl;
		} catch(Exception e) { return false; }
		
		if(sensorValue >= ropLower && sensorValue <= ropUpper) return true;
		return false;
	}
}
