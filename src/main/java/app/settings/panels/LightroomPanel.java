/*
 * Settings page whose content is a toggle row that writes the Lightroom-enabled preference and a
 * text control built from a localized explanation. reload rebuilds that text control, and
 * isVisible reports the page as not visible.
 */
package app.settings.panels;

import app.core.utilities.Pref;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;

import javafx.scene.layout.VBox;

public final class LightroomPanel extends SettingsPage {
    private ButtonModel descriptionField = null;

    public LightroomPanel() {
        super(2, 10, Messages.getString("Settings.option.lightroom"), "cat_lightroom.png");
        this.setColor(ColorUtils.toHex(HueColors.ResourceKeys.keyAt(15)));
        this.createFields();
    }

    @Override
    public final void addContent(VBox panel) {
        // The toggle writes each new status straight to Pref and starts from the stored value. The
        // null version leaves the row without a version label.
        this.addSettingRow(panel, newStatus -> Pref.getInstance().setLightroomEnabled(newStatus), Pref.getInstance().isLightroomEnabled(), null);
        SettingsPage.addControl(panel, this.descriptionField);
    }

    @Override
    protected final void reload() {
        this.createFields();
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    private void createFields() {
        this.descriptionField = new SettingsOptionBuilder().type(OptionType.TYPE_TEXT).text(Messages.getString("Settings.lightroom.explain")).build();
    }

}
