/*
 * Defines a device action that asks a connected mobile device to open an app by its package name.
 * The constructor sets display properties and empty defaults for the package name, device token
 * and device name. The settings pane writes those settings as the user picks a device and types
 * the package. At run time, execute reads them, skips with a warning when no token is set,
 * resolves variables in the package name against the run context and passes token and name to
 * ConnectionManager.openApp.
 */
package app.mobile.action;

import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OpenAppAction extends ActionBase {

    public static String actionType = "MOBILE_ACTION_OPEN_APP";
    /**
     * Trigger group ids this action may be placed in, filled once by the static block and shared
     * by every instance.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        // trigger groups in which this action may run
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public OpenAppAction() {
        setProperty("kActionType", actionType);
        setProperty("kName", "Open App on Device");
        setProperty("kMN", Messages.get("MenuItem.Mobile.open_app") + " (Android Only)");
        setProperty("kCI", 23);
        setProperty("kColorIndex", 23);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("orderNr", 2);
        setProperty("link_ref", "mobile-open-app-action");

        // All three settings start as empty strings, so a new action fails the blank-token check
        // in execute until a device is chosen.
        setDefaultSetting("kPN", "");
        setDefaultSetting("kDAC", "");
        setDefaultSetting("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 actionContext2) {
        String packageName = (String) getSetting("kPN");
        String token = (String) getSetting("kDAC");

        if (token == null || token.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        // Variables are resolved only at run time, so the stored setting keeps its placeholders
        // and describe shows them unresolved.
        String resolvedPackageName = VariableResolver.resolve(packageName, actionContext2);
        ConnectionManager.getInstance().openApp(token, resolvedPackageName);
    }

    @Override
    public final String describe() {
        String packageName = (String) getSetting("kPN");
        String deviceName = (String) getSetting("kDN");
        return "Open App '" + packageName + "' on device '" + deviceName + "'";
    }

    @Override
    public final Pane createSettingsPane(int a, int x, int y, int width, int height) {
        // The pane is built once and cached in settingsPane, so later calls return the same
        // instance.
        if (settingsPane != null) return settingsPane;
        settingsPane = new ActionPaneBuilder(this);

        // Device Dropdown
        settingsPane.addLabel(1, Messages.get("MobileOpenAppAction.prefix_device"));
        ArrayList items = ConnectionManager.getInstance().getDeviceEntries();
        // The initial selection is rebuilt from the stored token and name. Choosing an entry
        // writes both its id and its display name, which keeps kDAC for execute and kDN for
        // describe in step.
        settingsPane.addDropdown(2, DeviceEntry.getOrCreate((String) getSetting("kDAC"), (String) getSetting("kDN")), items, item -> {
            setSetting("kDAC", ((DeviceEntry) item).getId());
            setSetting("kDN", ((DeviceEntry) item).getDisplayName());
        });

        // Package name input
        settingsPane.addLabel(2, Messages.get("MobileOpenAppAction.prefix_brightness"));
        settingsPane.addTextField(3, (String) getSetting("kPN"), (ValueListener2) value -> setSetting("kPN", (String) value));

        return settingsPane;
    }
}
