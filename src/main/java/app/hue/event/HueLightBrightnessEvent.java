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

/**
 * Event block that fires when the brightness of the chosen light, grouped light or zone changes.
 */
public class  HueLightBrightnessEvent extends ActionBase {

	private ArrayList<HueLight> lightList = new ArrayList<HueLight>();
	private ComboBox<HueLight> lightBox = null;
	
	public static String eventType = "HUE_EVENT_LIGHT_BRIGHTNESS";
	
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	/**
	 * Instantiates a new Hue light brightness event.
	 */
	public HueLightBrightnessEvent() {
		this.putProperty("kActionType", eventType);
		
		this.putProperty("kName", "When Philips Hue Light Brightness Change ");
		this.putProperty("kMN", Messages.get("Hue.MenuItem_when_lights_change_brightness"));
		this.putProperty("kCI", 15);
		this.putProperty("kColorIndex", 0);
		this.putProperty("kIsEvent", true);
		this.putProperty("kIsEdit", false);
		this.putProperty("kIsOnHoldReady", false);
		this.putProperty("kUsesER", true);
		this.putProperty("link_ref", "hue-when-lights-change-brightness");
		
		// Settings: kB is the bridge address, kSOn and kSOi are the resource name and id, kST is
		// the resource type (1 light, 2 grouped light, 3 zone).
		this.putDefault("kB", ""); //bridge
		this.putDefault("kSOn", "");
		this.putDefault("kST", 1);
		this.putDefault("kSOi", "");
	}
	
	@Override
	public final void onActivate(ActionContext2 context) { 
	}
	
	@Override
	public final String getEventType() { return eventType; }
		
	/**
	 * Returns 1 when the event matches this block and 2 otherwise.
	 */
	@Override
	public final int matchEvent(EventBase event, Page currentPage, int contact, int event_code, ActionContext2 context, MobileConnection connection) {
		if (event instanceof Event2) {
			var evt = ((Event2) event);
			
			//event-specific matching
			if(evt.getType() == eventType) {
				// The resource id is compared without regard to case, and isLight must agree with
				// kST; any brightness change on it fires the block.
				var evtId = (String) evt.getField("id");
				String lightId = (String) this.getProperty("kSOi"); //get the light Id
				
				if(evtId.equalsIgnoreCase(lightId) && ((Boolean) evt.getField("isLight")) == (((Integer) this.getProperty("kST")) == 1)) {
					return 1;
				}
			}
		}
		
		return 2;
	}

	@Override
	public final Pane buildPane(final int x, final int y, final int w, final int h, final int rightw) {
		ActionPaneBuilder builder = new ActionPaneBuilder(this);
	
		builder.addLabel(1, Messages.get("HueLightBrightnessChangedEvent.prefix"));
		
		ArrayList<String> names = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			names.add(bridge.getAddress());
		}
		var bridgeName = (String) this.getProperty("kB");
		// With no saved bridge, the first bridge is displayed but kB stays blank until the combo
		// changes.
		if((bridgeName==null || bridgeName.isBlank()) && names.size() > 0) { 
			//if selected_bridge is not chosen, let's get the first one
			bridgeName = (String) names.get(0); 
		}

		//bridge list
		builder.addComboBox(2, (Object) bridgeName, names, (value) -> { 
				this.setProperty("kB", (String) value);
				// The resource list depends on the bridge, so it is rebuilt on every bridge
				// change.
				this.refreshLights();
		});
		
		//resource types
		int resType = (Integer) this.getProperty("kST");
		builder.addComboBox(2, ChoiceOption.findByValue(resType, HueManager.resourceTypeOptions), HueManager.resourceTypeOptions, (value) -> { 
			this.setProperty("kST", ((ChoiceOption) value).getValue()); 
			// Changing the type replaces the list with resources of that type, and kSOi keeps its
			// old id until a new one is picked.
			this.refreshLights();
		});
				
		//light identifier
		String lightId = (String) this.getProperty("kSOi");
		// The saved resource is looked up through HueManager and not through the selected bridge,
		// among the resources of the saved type.
		HueLight light = HueManager.findResourceOfType(lightId, resType);
		this.lightBox = builder.addComboBox(2, light, lightList, (value) -> { 
			var hlight = ((HueLight) value);
			if(hlight != null) {
				this.setProperty("kSOn", hlight.name);
				this.setProperty("kSOi", hlight.id);
			}
		});

		//refresh the lights so they can be selected
	    this.refreshLights();

		return builder;
	}
	
	private void refreshLights() {
		var bridgeName = (String) this.getProperty("kB");
		HueBridge bridge = HueManager.findBridge(bridgeName);
		// Falls back to the first bridge for listing only; kB is not updated.
		if(bridge==null) bridge = HueManager.firstBridge(); //attempt to get one
		if(bridge==null) return;
		
		//repopulate the combo
		this.lightBox.getItems().clear();
		// A kST value other than 1, 2 or 3 leaves the list empty.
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
