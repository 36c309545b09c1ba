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
import app.hue.HueButton;
import app.hue.HueController;
import app.hue.HueManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

/**
 * Event block that fires when a chosen button on a chosen Hue controller reports the chosen kind
 * of press.
 */
public class  HueButtonPressedEvent extends ActionBase {

	private ArrayList<HueController> deviceList = new ArrayList<HueController>();
	private ComboBox<HueController> deviceBox = null;
	private ComboBox<HueButton> buttonBox = null;
	
	public static String eventType = "HUE_EVENT_BUTTON_ON_OFF";
	
	/**
	 * Contexts this block may be placed in; every Hue event block here uses the same four values.
	 */
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	/**
	 * Instantiates a new Hue button pressed event.
	 */
	public HueButtonPressedEvent() {
		this.putProperty("kActionType", eventType);
		
		this.putProperty("kName", "When Philips Hue Button is pressed");
		this.putProperty("kMN", Messages.get("Hue.MenuItem_when_button_is_pressed"));
		this.putProperty("kCI", 15);
		this.putProperty("kColorIndex", 0);
		this.putProperty("kIsEvent", true);
		this.putProperty("kIsEdit", false);
		this.putProperty("kIsOnHoldReady", false);
		this.putProperty("kUsesER", true);
		this.putProperty("link_ref", "hue-when-button-button-is-pressed");
		
		// Settings: kB is the bridge address, kSOn and kSOi are the controller name and id, kBID
		// is the button control id, ksta is the press kind.
		this.putDefault("kB", ""); //bridge
		this.putDefault("kSOn", "");
		this.putDefault("kSOi", "");
		// A kBID of -1 matches no button until one is picked in the pane.
		this.putDefault("kBID", -1);
		this.putDefault("ksta", 1);
	}
	
	@Override
	public final void onActivate(ActionContext2 context) { 
	}
	
	@Override
	public final String getEventType() { return eventType; }
		
	/**
	 * Returns 1 when the event matches this block and 2 in every other case, including events of
	 * another class or type.
	 */
	@Override
	public final int matchEvent(EventBase event, Page currentPage, int contact, int event_code, ActionContext2 context, MobileConnection connection) {
		if (event instanceof Event2) {
			var evt = ((Event2) event);
			
			//event-specific matching
			if(evt.getType() == eventType) {
				// ksta picks exactly one press kind, from 1 to 5; any other value never matches.
				int status = ((Integer) this.getProperty("ksta")).intValue();
				String deviceId = (String) this.getProperty("kSOi"); //get the device Id
				int buttonId   = ((Integer) this.getProperty("kBID")).intValue();
				var evtStatus = (String) evt.getField("event");
				var evtId = (String) evt.getField("deviceId");
				var evtBtn = ((Integer) evt.getField("buttonIndex")).intValue();
				
				// The device id is compared without regard to case, and the button index must
				// equal kBID exactly.
				if(evtId.equalsIgnoreCase(deviceId) && evtBtn == buttonId) {
					// One physical press can send several of these kinds in turn, so only the kind
					// chosen in ksta fires the block.
					if(status == 1 && evtStatus.equalsIgnoreCase("initial_press"))
						return 1;
					if(status == 2 && evtStatus.equalsIgnoreCase("repeat"))
						return 1;
					if(status == 3 && evtStatus.equalsIgnoreCase("short_release"))
						return 1;
					if(status == 4 && evtStatus.equalsIgnoreCase("long_release"))
						return 1;
					if(status == 5 && evtStatus.equalsIgnoreCase("long_press"))
						return 1;
				}
			}
		}
		
		return 2;
	}

	@Override
	public final Pane buildPane(final int x, final int y, final int w, final int h, final int rightw) {
		ActionPaneBuilder builder = new ActionPaneBuilder(this);
	
		builder.addLabel(1, Messages.get("HueButtonPressedEvent.prefix"));
		
		ArrayList<String> names = new ArrayList<String>();
		for(HueBridge bridge : HueManager.bridges) {
			names.add(bridge.getAddress());
		}
		// With no saved bridge, the first known bridge is shown but not stored until the user
		// changes the combo.
		var bridgeName = (String) this.getProperty("kB");
		if((bridgeName==null || bridgeName.isBlank()) && names.size() > 0) { 
			//if selected_bridge is not chosen, let's get the first one
			bridgeName = (String) names.get(0); 
		}
		HueBridge bridge = HueManager.findBridge(bridgeName);

		//bridge list
		builder.addComboBox(2, (Object) bridgeName, names, (value) -> { 
				this.setProperty("kB", (String) value);
				// The controller list depends on the bridge, so it is rebuilt when the bridge
				// changes.
				this.refreshDevices();
		});
		
		//device identifier
		String deviceId = (String) this.getProperty("kSOi");
		HueController device = null;
		// The saved controller is looked up only when the bridge resolves, so the combo can start
		// empty.
		if(bridgeName != null && bridge != null) device = bridge.findDevice(deviceId);
		// deviceList starts empty and is filled later by refreshDevices.
		this.deviceBox = builder.addComboBox(2, device, deviceList, (value) -> { 
			var controller = ((HueController) value);
			if(controller!=null) {
				this.setProperty("kSOn", controller.getName());
				this.setProperty("kSOi", controller.getId());
				
				//now that the device has changed, let's update the buttons
				this.refreshButtons();
			}
		});

		//button identifier
		HueButton button = null;
		// The saved button can only be found once its controller is known.
		if(device != null) button = device.findByControlId(((Integer) this.getProperty("kBID")).intValue());
		this.buttonBox = builder.addComboBox(2, button, new ArrayList<HueButton>(), (value) -> { 
			var hbtn = ((HueButton) value);
			this.setProperty("kBID", hbtn.getControlId());
		});
		
		builder.addLabel(2, Messages.get("HueButtonPressedEvent.button_event"));
		int sta = ((Integer) this.getProperty("ksta")).intValue();
		// ksta values come from HueManager.buttonEventOptions and must keep the 1 to 5 meaning
		// used in matchEvent.
		builder.addComboBox(3, ChoiceOption.findByValue(sta, HueManager.buttonEventOptions), HueManager.buttonEventOptions, (value) -> { 
			this.setProperty("ksta", ((ChoiceOption) value).getValue()); 
		});
		
		//refresh the devices and buttons so they can be selected. Let's do it in a delayed fashion
	    Platform.runLater(()-> {
	    	this.refreshDevices();
	    	this.refreshButtons();
	    });

		return builder;
	}
	
	private void refreshDevices() {
		var bridgeName = (String) this.getProperty("kB");
		HueBridge bridge = HueManager.findBridge(bridgeName);
		// Falls back to the first bridge when the saved address is unknown, but the fallback is
		// not written back to kB.
		if(bridge==null) bridge = HueManager.firstBridge(); //attempt to get one
		// With no bridge at all, the combo keeps its current items.
		if(bridge==null) return;
		
		//repopulate the combo
		this.deviceBox.getItems().clear();
		for(HueController dvc : bridge.getDevices()) {
			this.deviceBox.getItems().add(dvc);
		}
	}
	
	private void refreshButtons() {
		// Buttons are read from the combo's current controller, so refreshDevices has to run
		// before this.
		var device = (HueController) this.deviceBox.getValue();
		// The list is cleared before the null check, so an empty selection leaves an empty button
		// list.
		this.buttonBox.getItems().clear();
		if(device==null) return;
		
		//repopulate the combo
		for(HueButton button : device.getButtons()) {
			this.buttonBox.getItems().add(button);
		}
	}
	
}
