/*
 * Defines a device action that puts a stored text on the clipboard of one connected mobile device.
 * The constructor registers the metadata and three string parameters, each defaulting to empty:
 * the text, the device access code and the device display name. The settings pane writes those
 * parameters as the user picks a device and types text. describe reads them for a one-line
 * summary. execute resolves variables in the text against the run context and hands it to the
 * connection manager, or only logs a warning when no access code is set.
 */
package app.mobile.action;

import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SetClipboardTextAction extends ActionBase {

	public static String actionType = "MOBILE_ACTION_SET_CLIPBOARD_TEXT";
	/**
	 * Filled once by the static block below with the same six codes that the other actions in this
	 * package register.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public SetClipboardTextAction() {
		
		this.setMeta("kActionType", actionType);
		this.setMeta("kName", "Set Clipboard Text on Device");
		this.setMeta("kMN", Messages.getString("MenuItem.Mobile.set_clipboard_text"));
		this.setMeta("kCI", 23);
		this.setMeta("kColorIndex", 23);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("orderNr", 6);
		this.setMeta("link_ref", "mobile-set-clipboard-text");
		this.defineParam("kCT", "");
		this.defineParam("kDAC", "");
		this.defineParam("kDN", "");
	}

	@Override
	public final void execute(ActionContext2 context) {
		String text = (String) this.getParam("kCT");
		String deviceAc;
		// A null or blank access code, as in a newly constructed action whose default is the empty
		// string, means no device was chosen, so nothing is sent.
		if ((deviceAc = (String) this.getParam("kDAC")) != null && !deviceAc.isBlank()) {
			// Resolution happens only here, so the stored kCT keeps its unresolved form and each
			// run resolves it against that run's own context.
			text = VariableResolver.resolve(text, context);
			ConnectionManager.getInstance().setClipboardText(deviceAc, text);
		} else {
			Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
		}
	}

	@Override
	public final String describe() {
		
		String msg = (String) this.getParam("kCT");
		String dn = (String) this.getParam("kDN");
		// Uses the display name, not the access code; with nothing configured the result reads
		// "Set '' to clipboard on device ''".
		return "Set '" + msg + "' to clipboard on device '" + dn + "'";
	}

	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		// The pane is built once and cached, so later calls return it without rereading the
		// parameters or the connected device list.
		if (this.settingsPane != null) {
			return this.settingsPane;
		}

		this.settingsPane = new ActionPaneBuilder(this);

		this.settingsPane.addText(1, Messages.getString("MobileSetClipboardTextAction.prefix_device"));
		ArrayList<DeviceEntry> deviceSelectable = ConnectionManager.getInstance().getConnectedDevices();
		String targetDeviceAc = (String) this.getParam("kDAC");
		String targetDeviceName = (String) this.getParam("kDN");
		// The initial choice is built from the stored code and name rather than taken from the
		// connected list.
		Object headline = DeviceEntry.getOrCreate(targetDeviceAc, targetDeviceName);
		this.settingsPane.addChoice(2, headline, deviceSelectable, (Object obj) -> {
			DeviceEntry targetDeviceEntry = (DeviceEntry) obj;
			// Code and name are stored together so that execute, which uses the code, and
			// describe, which uses the name, refer to the same device.
			this.setParam("kDAC", targetDeviceEntry.getAccessCode());
			this.setParam("kDN", targetDeviceEntry.getName());
		});

		this.settingsPane.addText(2, Messages.getString("MobileSetClipboardTextAction.prefix_clipboard"));
		String text = (String) this.getParam("kCT");
		// Every edit goes straight into kCT as typed; variables in it are resolved only when the
		// action runs.
		this.settingsPane.addTextField(3, text, (ValueListener2) result -> {
			this.setParam("kCT", (String) result);
		});

		return this.settingsPane;
	}

}
