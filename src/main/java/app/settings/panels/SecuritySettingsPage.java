/*
 * Shows the security settings: a switch bound to the secure preference and a list of authorized
 * devices, each row with a revoke button. Device entries come from two preference stores: an
 * encrypted JSON array of code and name objects, or, when that is empty, a pipe-separated list of
 * bare codes. authorizeDevice writes new devices only to the encrypted array, while revokeDevice
 * removes a code from both stores. refreshDevices rebuilds the rows from these stores each time it
 * runs.
 */
package app.settings.panels;

import app.core.utilities.Pref;
import app.desktop.SettingsCrypto;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SecuritySettingsPage extends SettingsPage {


    /**
     * Set by initControls during construction; validate commits it.
     */
    private ButtonModel secureSwitch = null;
    /**
     * Holds only the device rows or the empty-list message, and is cleared on every refresh.
     */
    private VBox devicesBox = new VBox(20.0d);


    public SecuritySettingsPage() {

        super(2, 0, Messages.get("Settings.option.security"), "cat_security.png");

        this.initControls();

    }


    @Override
    public final boolean validate() {

        // Committing the switch runs its onChange, which writes the secure flag to Pref.
        if(secureSwitch.commit() == false) {
            return false;
        }
        return true;

    }


    @Override
    public final void save() {
        secureSwitch.revert();
    }


    @Override
    public final void populate(VBox parent) {

        addHeader(parent, null, true, null);

        addOption(parent, secureSwitch);

        addSectionTitle(parent, Messages.get("SettingsSecurity.title_authorized_devices"));

        // The scroll pane grows vertically to take the page's spare height.
        final ScrollPane s = new ScrollPane();
        VBox.setVgrow(s, Priority.ALWAYS);
        s.setStyle("-fx-background: #323232; -fx-border-color: #323232;");
        s.setContent(this.devicesBox);

        refreshDevices();

        parent.getChildren().add(s);

    }


    final void refreshDevices() {

        JSONArray db = getAuthorizedDevices();

        // Cleared first so repeated calls replace rows instead of adding duplicates.
        devicesBox.getChildren().clear();

        if(db.length() == 0) {
            final Label noDevices = new Label(Messages.get("Settings_no_codes_to_revoke"));
            noDevices.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 0 0 0;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            noDevices.setWrapText(true);
            noDevices.setMaxWidth(650.0d);
            VBox.setMargin(noDevices, new Insets(24.0d, 0.0d, 0.0d, 30.0d));
            devicesBox.getChildren().add(noDevices);
            return;
        }

        for(int i = 0; i < db.length(); i++) {

            // optString yields "" for a missing key, so an entry without a code is skipped and one
            // without a name shows an empty label.
            final String code = db.getJSONObject(i).optString("code");
            final String device = db.getJSONObject(i).optString("name");

            if(code.isBlank()) {
                continue;
            }

            final HBox deviceBox = new HBox();
            VBox.setMargin(deviceBox, new Insets(0.0d, 0.0d, 0.0d, 30.0d));

            final Label codeLabel = new Label(code);
            codeLabel.setStyle("-fx-text-fill: #ffffff;-fx-padding: 2 0 0 0;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            deviceBox.getChildren().add(codeLabel);

            final Label nameLabel = new Label(device);
            nameLabel.setStyle("-fx-text-fill: #ffffff;-fx-padding: 2 0 0 30;-fx-font-family: 'Poppins';-fx-font-size: 14px;");
            nameLabel.setPrefWidth(300.0d);
            nameLabel.setMaxWidth(300.0d);
            deviceBox.getChildren().add(nameLabel);

            final Button revokeBtn = new Button(Messages.get("Generic_revoke_code_access"));
            revokeBtn.getStyleClass().add("SettingsButton");
            // The handler receives this page, the device name and its code.
            revokeBtn.setOnAction(new RevokeDeviceHandler(this, device, code));
            deviceBox.getChildren().add(revokeBtn);
            HBox.setMargin(revokeBtn, new Insets(0.0d, 0.0d, 0.0d, 0.0d));

            devicesBox.getChildren().add(deviceBox);

        }

    }


    @Override
    protected final void initControls() {

        secureSwitch = new SettingsOptionBuilder()
                    .type(OptionType.TYPE_SWITCH)
                    .description(Messages.get("SettingsFrame.Checkbox_is_secure"))
                    .value(Pref.getInstance().isSecure())
                    .onChange((newValue) -> {
                        Pref.getInstance().setSecure((boolean)newValue);
                    })
                    .build();

    }


    private static JSONArray getAuthorizedDevices() {

        String codesJSON = Pref.getInstance().getDevicesData();
        JSONArray result = new JSONArray();

        // The encrypted JSON store takes priority whenever it holds non-blank text.
        if(codesJSON != null && (!codesJSON.trim().isEmpty())) {

            try {
                // If decryption throws, the stored text is left unchanged and passed to JSONArray
                // as it is.
                codesJSON = SettingsCrypto.decrypt(codesJSON);
            } catch (Exception e) {

            }

            result = new JSONArray(codesJSON);

            return result;

        }
        else {

            // No stored device list: build entries from the pipe-separated code list
            String data = Pref.getInstance().getDeviceCodes();

            data = data.replace("||", "|");
            data = data.replace("||", "|");
            data = data.replace("||", "|");
            data = data.replace("||", "|");

            // The pipe list is split after collapsing doubled separators; for example
            // "AB12||CD34|" yields "AB12" and "CD34", and each becomes an object named "Mobile
            // Device".
            String[] codes = data.split("\\|");

            for(String code : codes) {

                if(code == null) {
                    continue;
                }

                if(code.trim().isEmpty() || code.equalsIgnoreCase("|")) {
                    continue;
                }

                JSONObject o = new JSONObject();
                o.put("name", "Mobile Device");
                o.put("code", code);

                result.put(o);

            }

        }

        return result;

    }


    /**
     * Adds a device to the encrypted device list, unless its code is listed already (ignoring
     * case). The phone link calls this when a phone has connected.
     */
    public static synchronized void authorizeDevice(String code, String name) {

        // Reads whichever store currently holds devices, so codes from the pipe list are carried
        // into the encrypted array when the first new device is written.
        JSONArray devices = getAuthorizedDevices();

        for(int i = 0; i < devices.length(); i++) {
            if(devices.getJSONObject(i).optString("code").equalsIgnoreCase(code)) {
                return;
            }
        }

        devices.put(new JSONObject().put("code", code).put("name", name));

        try {
            // If encryption or storing fails, nothing is written and the error is only logged.
            Pref.getInstance().setDevicesData(SettingsCrypto.encrypt(devices.toString()));
        } catch (Exception e) {
            app.core.logging.Logger.getInstance().error("Security", "Could not store the device list: " + e.getMessage());
        }

    }


    protected static void revokeDevice(String code) {

        String codesJSON = Pref.getInstance().getDevicesData();
        JSONArray result = new JSONArray();

        if(codesJSON != null && (!codesJSON.trim().isEmpty())) {

            try {
                codesJSON = SettingsCrypto.decrypt(codesJSON);
            } catch (Exception e) {

            }

            result = new JSONArray(codesJSON);

            // When several entries match the code, ignoring case, the last one is the one removed.
            int rem = -1;

            for(int i = 0; i < result.length(); i++) {

                if(result.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
                    rem = i;
                }

            }

            result.remove(rem);

            try {
                Pref.getInstance().setDevicesData(SettingsCrypto.encrypt(result.toString()));
            } catch (Exception e) {

            }

        }

        // The pipe list is rewritten as well, with every kept code followed by "|": revoking "b"
        // from "A|B|C" stores "A|C|".
        String data = Pref.getInstance().getDeviceCodes();
        String newData = "";

        String[] codes = data.split("\\|");

        for(String c : codes) {

            if(c.equalsIgnoreCase(code)) {
                continue;
            }
            else {
                newData = newData + c + "|";
            }

        }
        Pref.getInstance().setDeviceCodes(newData);


    }

}
