/*
 * Defines a device action that asks one connected mobile device to show its menu bar. It has two
 * string parameters, the device access code and the display name, both defaulting to empty. The
 * settings pane fills both when a device is chosen, describe shows the name, and execute sends the
 * request through the connection manager using the code. When the code is null or blank, execute
 * logs a warning and does nothing else.
 */
package app.mobile.action;

import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ShowMenuBarOnDeviceAction extends ActionBase {
	
	public static String actionType = "MOBILE_ACTION_TRIGGER_MENU_BARS";
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public ShowMenuBarOnDeviceAction() {
		
		this.setMeta("kActionType", actionType);
		this.setMeta("kName", "Show Menu Bar on Device");
		this.setMeta("kMN", Messages.getString("MenuItem.Mobile.show_menu_bar_on_device"));
		this.setMeta("kCI", 23);
		this.setMeta("kColorIndex", 23);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("orderNr", 4);
		this.setMeta("link_ref", "mobile-trigger-action-bar-visible");
		this.defineParam("kDAC", "");
		this.defineParam("kDN", "");
	}

	@Override
	public final void execute(ActionContext2 context) {
		
		String deviceAc;
		// The empty-string default fails this test, so an action that never had a device picked is
		// skipped with a warning.
		if ((deviceAc = (String) this.getParam("kDAC")) != null && !deviceAc.isBlank()) {
			ConnectionManager.getInstance().showMenuBar(deviceAc);
		} else {
			Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
		}
	}

	@Override
	public final String describe() {

		String dn = (String) this.getParam("kDN");
		// Shows the stored display name only, e.g. "Show Menu Bar on device ''" before any device
		// is chosen.
		return "Show Menu Bar on device '" + dn + "'";
	}

	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		// Returns the pane built on the first call; the device list is therefore the one connected
		// at that time.
		if (this.settingsPane != null) {
			return this.settingsPane;
		}

		this.settingsPane = new ActionPaneBuilder(this);
		
		this.settingsPane.addText(1, Messages.getString("MobileTriggerActionBarVisibleAction.prefix_device"));
		ArrayList<DeviceEntry> deviceSelectable = ConnectionManager.getInstance().getConnectedDevices();
		String targetDeviceAc = (String) this.getParam("kDAC");
		String targetDeviceName = (String) this.getParam("kDN");
		// The initially shown choice is built from the saved code and name, not looked up in the
		// connected list.
		Object headline = DeviceEntry.getOrCreate(targetDeviceAc, targetDeviceName);
		this.settingsPane.addChoice(3, headline, deviceSelectable, (Object obj) -> {
			DeviceEntry targetDeviceEntry = (DeviceEntry) obj;
			// Both values are written from the same entry so execute and describe stay consistent
			// with each other.
			this.setParam("kDAC", targetDeviceEntry.getAccessCode());
			this.setParam("kDN", targetDeviceEntry.getName());
		});
		
		return this.settingsPane;
	}

}
