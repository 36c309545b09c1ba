/*
 * Settings page holding an explanation text, an IP address field and a password field, each built
 * by reload from current Pref values and localized labels. The constructor calls reload so that
 * the fields exist before addContent renders them. isValid commits the IP field before the
 * password field.
 */
package app.settings.panels;

import app.core.actions.AlertDialog;
import app.core.utilities.Pref;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.main.MainWindow;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;

import java.util.regex.Pattern;

import javafx.scene.layout.VBox;

public final class PhotoshopPanel extends SettingsPage {	
	/**
	 * Matches IPv6 text: hex digits and dots with at least one ':', such as 1:2:3:4:5:6:7:8, ::1,
	 * fe80::1 or ::ffff:10.0.0.1.
	 */
	private static final Pattern ipv6Pattern = Pattern.compile("^(?=.*:)[0-9a-fA-F:.]+$");
	private ButtonModel ipField = null;
	private ButtonModel passwordField = null;
	private ButtonModel explainField = null;

	public PhotoshopPanel() {
		super(2, 10, Messages.getString("Settings.option.photoshop"), "cat_photoshop.png");
		this.setColor(ColorUtils.toHex(HueColors.ResourceKeys.keyAt(7)));
		this.reload();
	}
	
	@Override
    public final void addContent(VBox panel) {
		// A null handler means buildSettingRow adds no toggle switch, so the true flag has no
		// effect and only the page title shows.
		this.addSettingRow(panel, null, true, null);
		SettingsPage.addControl(panel, this.explainField);
		SettingsPage.addControl(panel, this.ipField);
		SettingsPage.addControl(panel, this.passwordField);
    }
	
	@Override
    public final boolean isValid() {
		// Returns false at the first commit that fails, so a rejected IP address leaves the
		// password field uncommitted.
		if (!this.ipField.commit())  {
			return false;
		} else if (!this.passwordField.commit()) {
			return false;
		}		
		return true;
    }

	@Override
    public final void save() {
        this.ipField.revert();
        this.passwordField.revert();
    }

	@Override
    protected final void reload() {
        this.createExplain();
        this.createIpField();
        this.createPasswordField();
    }

	private void createExplain() {
        this.explainField = new SettingsOptionBuilder().type(OptionType.TYPE_TEXT).text(Messages.getString("SettingsFrame.photoshop_explain")).build();
	}
	
	private void createPasswordField() {
        this.passwordField = new SettingsOptionBuilder().type(OptionType.TYPE_PASSWORD).text(Messages.getString("General.password")).value(Pref.getInstance().getPhotoshopPassword()).onChange(value -> {
            // The password is trimmed before it is stored.
            String password = ((String)value).trim();
            Pref.getInstance().setPhotoshopPassword(password);
        }).build();
	}
	
	private void createIpField() {
        this.ipField = new SettingsOptionBuilder().type(OptionType.TYPE_TEXTFIELD).text(Messages.getString("General.ip_address")).value(Pref.getInstance().getPhotoshopIp())
                .validator(value -> {
                    String ip = ((String)value).trim();
                    // IPv6 addresses are rejected with error code 901
                    if (ipv6Pattern.matcher(ip).matches()) {
                        return 901;
                    }
                    return 0;
                })
                .onChange(value -> {
                    String ip = ((String)value).trim();
                    // The trimmed address is what gets stored, so spaces typed around it are
                    // dropped.
                    Pref.getInstance().setPhotoshopIp(ip);
                })
                .onError(errorCode -> {
                    // Only code 901 is handled, by showing a localized alert over the main stage;
                    // any other code is ignored.
                    switch (errorCode) {
                        case 901: {
                            AlertDialog.showMessage(MainWindow.stage, Messages.getString("Photoshop.settings.msg.ipv6_is_not_supported"));
                        }
                    }
                }).build();
	}

}
