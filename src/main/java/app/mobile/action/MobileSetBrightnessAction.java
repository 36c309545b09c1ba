/*
 * Sets the screen brightness of one connected mobile device from a text parameter. execute
 * resolves the stored text through VariableResolver, parses it and rejects negative or unparseable
 * results. It clamps the rest and passes the value to ConnectionManager.setBrightness together
 * with the chosen device id. createSettingsPane builds the device picker and brightness field once
 * and returns that same pane on later calls.
 */
package app.mobile.action;

import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.ActionUtils;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class MobileSetBrightnessAction extends ActionBase {

    /**
     * Stored as the kActionType attribute by the constructor and shared by every instance.
     */
    public static String actionType = "MOBILE_ACTION_SET_BRIGHTNESS";

    /**
     * Six fixed integer codes filled once by the static block, identical to those of the popup
     * actions.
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

    /**
     * Seeds kB, kDAC and kDN with empty strings, so the (String) casts in execute, describe and
     * the settings pane find String values.
     */
    public MobileSetBrightnessAction() {
        super();
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Set Mobile Brightness");
        putAttribute("kMN", Messages.getString("MenuItem.Mobile.set_brightness"));
        putAttribute("kCI", 23);
        putAttribute("kColorIndex", 23);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("orderNr", 0);
        putAttribute("link_ref", "mobile-set-brightness");

        putParameter("kB", "");
        putParameter("kDAC", "");
        putParameter("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 context) {
        // Read before the device check but resolved only after it, so when no device is selected,
        // VariableResolver is never called.
        String brightess = (String) getParameter("kB");
        String selectedDeviceName = (String) getParameter("kDAC");
        if (selectedDeviceName == null || selectedDeviceName.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        brightess = VariableResolver.resolve(brightess, context);
        // -1 doubles as the failure marker, so unparseable text and any typed negative number both
        // fail the check below. For example, "abc" and "-5" are skipped with a warning, while "40"
        // continues.
        int brightnessInt = ActionUtils.parseIntOr(brightess, -1);
        if (brightnessInt < 0) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid brightness value, skipping action. brightness (raw): " + brightess);
            return;
        }
        // keep the value within 0..100
        brightnessInt = StringUtils.clamp(0, brightnessInt, 100);

        // For example, a resolved "250" arrives here as 100 and "40" as 40; the target is the
        // device id from kDAC, not the display name.
        ConnectionManager.getInstance().setBrightness(selectedDeviceName, brightnessInt);
    }

    @Override
    public final String describe() {
        // Shows the raw kB text, without VariableResolver, so the summary reflects what was typed.
        String brightess = (String) getParameter("kB");
        String selectedDeviceName = (String) getParameter("kDN");
        return "Set Brightness on device '" + selectedDeviceName  + "' to '" + brightess + "'";
    }
    
    @Override
    public final Pane createSettingsPane(int height, int preferencesButtonsPaneWidth, int width, int canvasHeight, int canvasWidth) {

        // The pane is cached in settingsPane, so later calls return the same controls and keep the
        // device list fetched on the first build.
        if (settingsPane != null) {
            return settingsPane;
        }

        this.settingsPane = new ActionPaneBuilder(this);

        this.settingsPane.addPrefixLabel(1, Messages.getString("MobileSetBrightnessAction.prefix_device"));

        ArrayList<DeviceEntry> deviceEntries = ConnectionManager.getInstance().getConnectedDevices();
        
        // The initial selection comes from the stored kDAC and kDN pair; choosing a device
        // rewrites both, so the id used by execute and the name used by describe stay paired.
        this.settingsPane.addComboBox(2, DeviceEntry.getOrCreate((String) getParameter("kDAC"), (String) getParameter("kDN")), deviceEntries, (newValue) -> {
            DeviceEntry de = (DeviceEntry)newValue;
        	setParameter("kDAC", de.getId());
        	setParameter("kDN", de.getDisplayName());
        	}
        );

        this.settingsPane.addPrefixLabel(2, Messages.getString("MobileSetBrightnessAction.prefix_brightness"));
        
        this.settingsPane.addTextField(3, (String) getParameter("kB"), (newValue) -> setParameter("kB", (String) newValue));

        return this.settingsPane;
    }
}
