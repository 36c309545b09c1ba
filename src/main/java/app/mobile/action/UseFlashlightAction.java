/*
 * Defines a device action that switches the flashlight of one connected mobile device. An integer
 * parameter kO selects the mode (0 or 1, default 0), and two string parameters hold the device
 * access code and display name. The settings pane offers a two-option choice for kO and a device
 * choice that writes code and name together. execute passes the code and kO to the connection
 * manager, describe turns kO into a verb, and a null or blank code makes execute log a warning
 * instead.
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

public class UseFlashlightAction extends ActionBase {
	
	public static String actionType = "MOBILE_ACTION_USE_FLASH";
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public UseFlashlightAction() {
		
		this.setMeta("kActionType", actionType);
		this.setMeta("kName", "Use Flashlight on Device");
		this.setMeta("kMN", Messages.getString("MenuItem.Mobile.use_flashlight_on_device"));
		this.setMeta("kCI", 23);
		this.setMeta("kColorIndex", 23);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("orderNr", 7);
		this.setMeta("link_ref", "mobile-use-flash-light");
		this.defineParam("kO", 0);
		this.defineParam("kDAC", "");
		this.defineParam("kDN", "");
	}

	@Override
	public final void execute(ActionContext2 context) {
		
		String deviceAc = (String) this.getParam("kDAC");
		// kO is stored as an Integer and unboxed here; the settings choice only ever writes 0 or
		// 1.
		int on = (Integer) this.getParam("kO");
		// The empty default code fails this test, so an unconfigured action is skipped with a
		// warning.
		if (deviceAc != null && !deviceAc.isBlank()) {
			ConnectionManager.getInstance().setFlashlight(deviceAc, on);
		} else {
			Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
		}
	}

	@Override
	public final String describe() {
		
		String deviceName = (String) this.getParam("kDN");
		String disable_enable;
		// Only 0 reads as "Enable"; any other value reads as "Disable", matching the option labels
		// built in the settings pane.
		disable_enable = ((int) this.getParam("kO") == 0) ? "Enable" : "Disable";
		return disable_enable + " the Flashlight on device '" + deviceName + "'";
	}
	
	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		if (this.settingsPane != null) {
			return this.settingsPane;
		}
		
		this.settingsPane = new ActionPaneBuilder(this);

		// Option values mirror describe: 0 is labelled enable and 1 disable.
		ArrayList<ChoiceOption> options = new ArrayList<>();
		options.add(new ChoiceOption(0, Messages.getString("General_enable")));
		options.add(new ChoiceOption(1, Messages.getString("General_disable")));
		// The preselected option is the one whose value equals the stored kO, found with
		// ChoiceOption.findByValue; picking an option writes its value back into kO.
		this.settingsPane.addChoice(1, ChoiceOption.findByValue((int) this.getParam("kO"), options), options, (o) -> {
			this.setParam("kO", ((ChoiceOption) o).getValue());
		});
		
		this.settingsPane.addText(1, Messages.getString("MobileUseFlashLightAction.prefix_device"));
		// The connected device list is read once, when the pane is first built, because the pane
		// is cached afterwards.
		ArrayList<DeviceEntry> deviceSelectable = ConnectionManager.getInstance().getConnectedDevices();
		String targetDeviceAc = (String) this.getParam("kDAC");
		String targetDeviceName = (String) this.getParam("kDN");
		// The initial device shown comes from the stored code and name rather than from the
		// connected list.
		Object headline = DeviceEntry.getOrCreate(targetDeviceAc, targetDeviceName);
		this.settingsPane.addChoice(3, headline, deviceSelectable, (Object obj) -> {
			DeviceEntry targetDeviceEntry = (DeviceEntry) obj;
			// Code and name are set as a pair so the device that execute targets matches the one
			// describe names.
			this.setParam("kDAC", targetDeviceEntry.getAccessCode());
			this.setParam("kDN", targetDeviceEntry.getName());
		});

		return this.settingsPane;
	}

}
