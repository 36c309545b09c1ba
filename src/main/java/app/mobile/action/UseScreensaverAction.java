/*
 * Defines a device action that starts or stops the screensaver of one connected mobile device. An
 * integer parameter kO chooses the mode (0 or 1, default 0), while two string parameters hold the
 * device access code and display name. The settings pane writes kO through a two-option choice and
 * writes code and name together through a device choice. execute forwards the code and kO to the
 * connection manager, describe maps kO to a verb, and a null or blank code leads only to a logged
 * warning.
 */
package app.mobile.action;

import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class UseScreensaverAction extends ActionBase {
	
	public static String actionType = "MOBILE_ACTION_USE_SCREENSAVER";
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public UseScreensaverAction() {
		
		this.setMeta("kActionType", actionType);
		this.setMeta("kName", "Use Screensaver on Device");
		this.setMeta("kMN", Messages.getString("MenuItem.Mobile.use_screensaver_on_device"));
		this.setMeta("kCI", 23);
		this.setMeta("kColorIndex", 23);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("orderNr", 8);
		this.setMeta("link_ref", "mobile-use-screen-saver");
		this.defineParam("kO", 0);
		this.defineParam("kDAC", "");
		this.defineParam("kDN", "");
	}

	@Override
	public final void execute(ActionContext2 context) {
		
		String deviceAc = (String) this.getParam("kDAC");
		// Unboxes the stored Integer; the option choice below writes only 0 or 1.
		int on = (Integer) this.getParam("kO");
		// An action with no device chosen still holds the empty default code, which fails this
		// test and is skipped with a warning.
		if (deviceAc != null && !deviceAc.isBlank()) {
			ConnectionManager.getInstance().setScreensaver(deviceAc, on);
		} else {
			Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
		}
	}

	@Override
	public final String describe() {
		
		String deviceName = (String) this.getParam("kDN");
		String disable_enable;
		disable_enable = ((int) this.getParam("kO") == 0) ? "Start" : "Stop";
		// Value 0 reads as "Start" and any other value as "Stop", the same mapping the option
		// labels use.
		return disable_enable + " the screensaver on device '" + deviceName + "'";
	}
	
	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		if (this.settingsPane != null) {
			return this.settingsPane;
		}

		this.settingsPane = new ActionPaneBuilder(this);
		
		// Option 0 is labelled start and option 1 stop, in step with describe.
		ArrayList<ChoiceOption> options = new ArrayList<>();
		options.add(new ChoiceOption(0, Messages.getString("General_start")));
		options.add(new ChoiceOption(1, Messages.getString("General_stop")));
		// ChoiceOption.findByValue preselects the option matching the stored kO; choosing one
		// stores its value back.
		this.settingsPane.addChoice(1, ChoiceOption.findByValue((int) this.getParam("kO"), options), options, (o) -> {
			this.setParam("kO", ((ChoiceOption) o).getValue());
		});
		
		this.settingsPane.addText(1, Messages.getString("MobileUseScreenSaverAction.prefix_device"));
		// Read only once, on first build, since the cached pane is returned on later calls.
		ArrayList<DeviceEntry> deviceSelectable = ConnectionManager.getInstance().getConnectedDevices();
		String targetDeviceAc = (String) this.getParam("kDAC");
		String targetDeviceName = (String) this.getParam("kDN");
		// The initial choice is built from the saved code and name rather than from the connected
		// list.
		Object headline = DeviceEntry.getOrCreate(targetDeviceAc, targetDeviceName);
		this.settingsPane.addChoice(3, headline, deviceSelectable, (Object obj) -> {
			DeviceEntry targetDeviceEntry = (DeviceEntry) obj;
			// Code and name are set together so execute and describe refer to the same device.
			this.setParam("kDAC", targetDeviceEntry.getAccessCode());
			this.setParam("kDN", targetDeviceEntry.getName());
		});

		return this.settingsPane;
	}

}
