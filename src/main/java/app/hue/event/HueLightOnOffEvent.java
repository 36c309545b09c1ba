/*
 * Defines a block that fires when a Hue resource turns on or off, keyed on the saved id in kSOi,
 * the resource type in kST and the wanted state in ksta. matchEvent accepts an Event2 of its type
 * only when the id, the light-or-not flag and the reported state all agree, returning 1 then and 2
 * otherwise. buildPane adds bridge, type, resource and state combo boxes that write those
 * properties. Bridge and type changes call refreshLights to refill the resource combo through
 * lightBox.
 */
package app.hue.event;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.blocks.events.EventBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.launcher.Page;
import app.core.connection.MobileConnection;
import app.engine.events.generic.Event2;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueLight;
import app.hue.HueManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class  HueLightOnOffEvent extends ActionBase {

	private ArrayList<HueLight> lightList = new ArrayList<HueLight>();
	/**
	 * Assigned in buildPane before refreshLights first runs; refreshLights dereferences it without
	 * a check.
	 */
	private ComboBox<HueLight> lightBox = null;
	
	public static String eventType = "HUE_EVENT_ON_OFF";
	
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	/**
	 * Instantiates a new Hue light on/off event.
	 */
	public HueLightOnOffEvent() {
		this.putProperty("kActionType", eventType);
		
		this.putProperty("kName", "When Philips Hue Lights go On / Off ");
		this.putProperty("kMN", Messages.get("Hue.MenuItem_when_lights_go_on_off"));
		this.putProperty("kCI", 15);
		this.putProperty("kColorIndex", 0);
		this.putProperty("kIsEvent", true);
		this.putProperty("kIsEdit", false);
		this.putProperty("kIsOnHoldReady", false);
		this.putProperty("kUsesER", true);
		this.putProperty("link_ref", "hue-when-lights-go-on-off");
		
		this.putDefault("kB", ""); //bridge
		this.putDefault("kSOn", "");
		this.putDefault("kST", 1);
		this.putDefault("kSOi", "");
		// ksta holds 1 or 2, the same values the state combo in buildPane offers, and matchEvent
		// compares against exactly these two.
		this.putDefault("ksta", 1); //turned on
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
				// The event's state field must be a non-null Boolean; unboxing a null value would
				// throw before any id check happens.
				var isOn = ((Boolean) evt.getField("state")).booleanValue(); //get the state
				var evtId = (String) evt.getField("id"); //get the id
				// Read on every event, so a change made in the state combo applies to the next
				// event without rebuilding anything.
				int sta = ((Integer) this.getProperty("ksta")).intValue();
				
				// Concatenating with an empty string turns the stored id into a string before the
				// case-insensitive compare.
				// isLight tells a light from a room or zone with the same number.
				if(evtId.equalsIgnoreCase(this.getProperty("kSOi")+"") && ((Boolean) evt.getField("isLight")) == (((Integer) this.getProperty("kST")) == 1)) {
					// Example: a reported state of true with ksta 1 returns 1, while true with
					// ksta 2 passes neither check and falls through to 2.
					if(isOn && sta == 1) return 1; 
					if(!isOn && sta == 2) return 1;
				}
			}
		}
		
		// Also reached when the id or isLight test fails, or when the event is not an Event2 of
		// this type.
		return 2;
	}

	@Override
	public final Pane buildPane(final int x, final int y, final int w, final int h, final int rightw) {
		ActionPaneBuilder builder = new ActionPaneBuilder(this);
	
		builder.addLabel(1, Messages.get("HueLightOnOffEvent.prefix"));
		
		ArrayList<String> names = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			names.add(bridge.getAddress());
		}
		var bridgeName = (String) this.getProperty("kB");
		// This fallback only sets what the bridge combo shows; kB stays blank until the user picks
		// a bridge.
		if((bridgeName==null || bridgeName.isBlank()) && names.size() > 0) { 
			//if selected_bridge is not chosen, let's get the first one
			bridgeName = (String) names.get(0); 
		}

		//bridge list
		builder.addComboBox(2, (Object) bridgeName, names, (value) -> { 
				this.setProperty("kB", (String) value);
				this.refreshLights();
		});
		
		//resource types
		int resType = (Integer) this.getProperty("kST");
		builder.addComboBox(2, ChoiceOption.findByValue(resType, HueManager.resourceTypeOptions), HueManager.resourceTypeOptions, (value) -> { 
			this.setProperty("kST", ((ChoiceOption) value).getValue()); 
			this.refreshLights();
		});
				
		//light/resource identifier
		var resourceId = (String) this.getProperty("kSOi");
		// The saved resource is looked up through HueManager and not through the selected bridge,
		// among the resources of the saved type.
		var light = HueManager.findResourceOfType(resourceId, resType);
		// Saves the chosen resource's name and id together; a null selection leaves kSOn and kSOi
		// unchanged.
		this.lightBox = builder.addComboBox(2, light, lightList, (value) -> { 
			var hlight = ((HueLight) value);
			if(hlight != null) {
				this.setProperty("kSOn", hlight.name);
				this.setProperty("kSOi", hlight.id);
			}
		});
		
		//turn on /turn off
		builder.addLabel(2, Messages.get("HueLightOnOffEvent.turns"));
		// Option values 1 and 2 match the two sta checks in matchEvent.
		ArrayList<ChoiceOption> stateOptions = new ArrayList<ChoiceOption>();
		stateOptions.add(new ChoiceOption(1, Messages.get("General_on")));
		stateOptions.add(new ChoiceOption(2, Messages.get("General_off")));
		int sta = ((Integer) this.getProperty("ksta")).intValue();
		// Writes only ksta. No refresh is needed, because the resource list depends only on kB and
		// kST.
		builder.addComboBox(3, ChoiceOption.findByValue(sta, stateOptions), stateOptions, (value) -> { 
			this.setProperty("ksta", ((ChoiceOption) value).getValue()); 
		});
		
		//refresh the lights so they can be selected
	    this.refreshLights();

		return builder;
	}
	
	private void refreshLights() {
		var bridgeName = (String) this.getProperty("kB");
		HueBridge bridge = HueManager.findBridge(bridgeName);
		// Falls back to the first bridge when kB names none; with no bridges at all, the combo
		// keeps its old items.
		if(bridge==null) bridge = HueManager.firstBridge(); //attempt to get one
		if(bridge==null) return;
		
		//repopulate the combo
		this.lightBox.getItems().clear();
		int resType = (Integer) this.getProperty("kST");
		switch(resType) {
		case 1:
			for(HueLight light : bridge.getLights()) {
				this.lightBox.getItems().add(light);
			}
			break;
		case 2:
			for(HueLight light : bridge.getGroupedLights()) {
				this.lightBox.getItems().add(light);
			}
			break;
		case 3:
			for(HueLight light : bridge.getZones()) {
				this.lightBox.getItems().add(light);
			}
			break;
		}
	}
	
}
