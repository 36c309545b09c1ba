package app.settings.panels;

import app.core.actions.ActionUtils;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * The revoke button of one authorised device: after the user confirms, the device's code is
 * removed from the stored lists and the list is shown again.
 */
final class RevokeDeviceHandler implements EventHandler<ActionEvent> {

    private final SecuritySettingsPage page;
    private final String device;
    private final String code;

    RevokeDeviceHandler(SecuritySettingsPage page, String device, String code) {
        this.page = page;
        this.device = device;
        this.code = code;
    }

    @Override
    public void handle(ActionEvent event) {
        if (!ActionUtils.runScript(Messages.format("SettingsSecurity.msg_revoke_device", device))) {
            return;
        }
        SecuritySettingsPage.revokeDevice(code);
        page.refreshDevices();
    }
}
