/*
 * Defines a device action that asks a connected mobile device to open a URL. The settings pane
 * stores the chosen device's token and display name along with the URL text. At run time, execute
 * refuses to act without a token, resolves variables in the URL against the run context and hands
 * token and URL to ConnectionManager.openUrl. describe builds a one-line summary from the raw
 * stored URL and device name.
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

public class OpenUrlAction extends ActionBase {

    public static String actionType = "MOBILE_ACTION_OPEN_URL";
    /**
     * Trigger group ids this action may be placed in, shared across instances and filled once in
     * the static block.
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

    public OpenUrlAction() {
        setProperty("kActionType", actionType);
        setProperty("kName", "Open URL on Device");
        setProperty("kMN", Messages.get("MenuItem.Mobile.open_url"));
        setProperty("kCI", 23);
        setProperty("kColorIndex", 23);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("orderNr", 3);
        setProperty("link_ref", "mobile-open-url");

        // Every default is an empty string, so a freshly created action is skipped by execute with
        // a warning until a device is selected.
        setDefaultSetting("kU", "");
        setDefaultSetting("kDAC", "");
        setDefaultSetting("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 actionContext2) {
        String url = (String) getSetting("kU");
        String token = (String) getSetting("kDAC");

        if (token == null || token.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        // The URL is resolved on each run, so the same stored text can yield a different address
        // per context while describe keeps showing the placeholder form.
        String resolvedUrl = VariableResolver.resolve(url, actionContext2);
        ConnectionManager.getInstance().openUrl(token, resolvedUrl);
    }

    @Override
    public final String describe() {
        String url = (String) getSetting("kU");
        String deviceName = (String) getSetting("kDN");
        return "Open Url '" + url + "' on device '" + deviceName + "'";
    }

    @Override
    public final Pane createSettingsPane(int a, int x, int y, int width, int height) {
        // The built pane is cached, and repeat calls return it unchanged.
        if (settingsPane != null) return settingsPane;
        settingsPane = new ActionPaneBuilder(this);

        // Device Dropdown
        settingsPane.addLabel(1, Messages.get("MobileOpenUrlAction.prefix_device"));
        ArrayList items = ConnectionManager.getInstance().getDeviceEntries();
        // The dropdown's starting value comes from the saved token and name. A selection stores
        // both the entry's id and its display name, so execute and describe stay consistent.
        settingsPane.addDropdown(2, DeviceEntry.getOrCreate((String) getSetting("kDAC"), (String) getSetting("kDN")), items, item -> {
            setSetting("kDAC", ((DeviceEntry) item).getId());
            setSetting("kDN", ((DeviceEntry) item).getDisplayName());
        });

        // URL input
        settingsPane.addLabel(2, Messages.get("MobileOpenUrlAction.prefix_url"));
        settingsPane.addTextField(3, (String) getSetting("kU"), (ValueListener2) value -> setSetting("kU", (String) value));

        return settingsPane;
    }
}
