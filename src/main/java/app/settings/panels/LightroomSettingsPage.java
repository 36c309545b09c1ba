/*
 * Builds the settings page for one plugin: the plugin constructor turns each of the plugin's
 * settings into an option, populate lays out the header, the plugin description and those options,
 * and validate commits the options and saves the plugin's settings. Each input option's change
 * callback writes into its PluginSetting, so edits reach the setting objects through those
 * callbacks. The header toggle starts or stops the plugin and then refreshes the core settings.
 * The no-argument constructor sets no plugin and builds no options, so methods that read plugin
 * need the plugin constructor.
 */
package app.settings.panels;

import app.core.editor.ToggleHandler;
import app.core.services.settings.AppCoreSettings;
import app.core.theme.HueColors;
import app.desktop.ColorUtils;
import app.desktop.ImageLoader;
import app.plugins.MenuState;
import app.plugins.Plugin;
import app.plugins.settings.PluginSetting;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.OptionType;
import app.ui.theme.SettingsOptionBuilder;

import java.io.File;
import java.util.ArrayList;

import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public final class LightroomSettingsPage extends SettingsPage {


    /**
     * Stays null when the no-argument constructor is used; every other method that reads it
     * assumes the plugin constructor ran.
     */
    private Plugin plugin = null;
    /**
     * Filled only by buildOptions, one entry per recognised setting in the plugin's order;
     * populate shows these and validate commits them.
     */
    private ArrayList<ButtonModel> options = new ArrayList<>();


    /**
     * Sets no plugin and leaves options empty, so hasOptions returns false for this page.
     */
    public LightroomSettingsPage() {
        super(2, 20, Messages.get("Settings.option.lightroom"), "cat_lightroom.png");
        this.setColor(ColorUtils.toColor(HueColors.ResourceKeys.get(15)));
    }


    public LightroomSettingsPage(Plugin plugin) {
        // The page title is the plugin's own name rather than a message key.
        super(2, 20, plugin.getName(), "cat_lightroom.png");

        this.plugin = plugin;

        this.setColor(plugin.getColor());

        // Must run after plugin is assigned, because buildOptions reads the plugin's settings.
        buildOptions();

    }


    @Override
    public final boolean hasOptions() {
        // Counts only options built from settings; description lines added in populate are not
        // included.
        if(options.size() > 0) {
            return true;
        }
        return false;
    }


    @Override
    public final ToggleHandler getToggleHandler() {
        // Non-toggleable plugins get null, and populate passes that null on to addHeader.
        if(plugin.isToggleable()) {
            // The new value is ignored; the handler flips the current state instead: an enabled
            // plugin is disabled and then stopped, a disabled one is enabled and then started, and
            // both paths refresh AppCoreSettings afterwards.
            return (newValue) -> {

                if(plugin.isEnabled()) {
                    plugin.setEnabled(false);
                    plugin.stop();
                    AppCoreSettings.getInstance().refresh();
                    return;
                }
                plugin.setEnabled(true);
                plugin.start();
                AppCoreSettings.getInstance().refresh();

            };
        }
        return null;
    }


    @Override
    public final boolean validate() {
        boolean valid = true;

        // Every option is committed even after an earlier one fails, so one failing option does
        // not skip the commits of the options after it.
        for(ButtonModel option : options) {
            if(option.commit() == false) {
                valid = false;
            }
        }
        // Settings are saved only when all commits succeeded, and the list passed on holds just
        // this plugin's name.
        if(valid) {
            ArrayList<String> pluginNames = new ArrayList<>();
            pluginNames.add(plugin.getName());
            MenuState.getInstance().savePluginSettings(pluginNames);
        }

        return valid;

    }


    @Override
    public final boolean isEnabled() {
        return plugin.isEnabled();
    }


    @Override
    public final Plugin getPlugin() {
        return plugin;
    }


    @Override
    public final javafx.scene.image.Image getIcon(int size) {

        // A custom icon is used only when the path is non-blank, the file exists and the trimmed
        // path ends in ".png" in any case; each other case falls back to the built-in plugin icon,
        // and every branch loads at 16 by 16.
        if(plugin != null) {

            if(plugin.getIconPath() != null && (!plugin.getIconPath().trim().isEmpty())) {

                File f = new File(plugin.getIconPath());
                if(f.exists() && (plugin.getIconPath().trim().toLowerCase().endsWith(".png"))) {
                    return ImageLoader.getInstance().loadFile(f, 16, 16, Color.WHITE);
                }
                else {
                    return ImageLoader.getInstance().loadIcon("cat_plugin.png", 16, 16);
                }
            }
            else {
                return ImageLoader.getInstance().loadIcon("cat_plugin.png", 16, 16);
            }
        }
        else {
            return ImageLoader.getInstance().loadIcon("cat_plugin.png", 16, 16);
        }
    }


    @Override
    public final void populate(VBox parent) {

        // Header receives the toggle handler (null for non-toggleable plugins), the current
        // enabled state and the plugin version.
        addHeader(parent, this.getToggleHandler(), plugin.isEnabled(), plugin.getVersion());

        boolean haveDescription = false;

        // Plugins flagged invalid show no description, only their options or the fallback message.
        if(plugin != null && plugin.isInvalid() == false) {

            String desc = plugin.getDescription();

            if(desc != null && (!desc.isBlank())) {

                haveDescription = true;

                // Splits on "\n" and handles each line on its own; for example "# Setup\n\n1. Open
                // it\nPress start" gives a headline "Setup", a list item "1. Open it" and a plain
                // text line "Press start", with the blank line skipped.
                String[] lines = desc.split("\n");

                for(String line : lines) {

                    if(line.isBlank()) {
                        continue;
                    }

                    // The text after "#" is trimmed, so "#  Setup " becomes the headline "Setup".
                    if(line.startsWith("#")) {
                        String headline = line.substring(1).trim();
                        addHeadline(parent, headline);
                    }
                    else {

                        // Matches digits, a dot, then whitespace: "12. Go" becomes a list item,
                        // while "12.Go" stays plain text; the number is kept as part of the title.
                        if(line.matches("^\\d+\\.\\s.*")) {
                            addOption(parent, new SettingsOptionBuilder()
                                          .type(OptionType.TYPE_TEXT_LIST_ITEM)
                                          .title(line)
                                          .build());
                        }
                        else {
                            addOption(parent, new SettingsOptionBuilder()
                                            .type(OptionType.TYPE_TEXT)
                                            .title(line)
                                            .build());
                        }

                    }

                }

            }

        }

        // Setting options always come after the description lines.
        for(ButtonModel o : options) {
            addOption(parent, o);
        }

        // The fallback message appears only when there is neither a description nor any setting
        // option.
        if(haveDescription == false && options.size() <= 0) {

            addOption(parent, new SettingsOptionBuilder()
                          .type(OptionType.TYPE_TEXT)
                          .title(Messages.get("Settings.plugin.no_settings_message"))
                          .build());

        }

    }


    /**
     * Invalid plugins and plugins without settings get no options. Each setting type from 1 to 9
     * maps to one option kind; a type outside that range matches no case and adds nothing.
     */
    private void buildOptions() {

        if(plugin.isInvalid()) {
            return;
        }

        if(!plugin.hasSettings()) {
            return;
        }

        ArrayList<PluginSetting> settings = plugin.getSettings();

        for(PluginSetting setting : settings) {

            switch(setting.getType()) {

                case 1 ->  {

                    // Type 1 becomes either a password field or a plain text field; only the plain
                    // field honours the read-only flag.
                    if(setting.isPassword()) {

                        // The description is empty when there is no hint or the hint text is
                        // blank, and otherwise the hint text; every type builds its description
                        // the same way.
                        ButtonModel settingsOption = new SettingsOptionBuilder()
                            .type(OptionType.TYPE_PASSWORD)
                            .title(setting.getLabel())
                            .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                            .value((Object)setting.getValue())
                            .validator((newValue) -> {
                                final String value = (String)newValue;
                                // The length check runs on the untrimmed input: with a maximum
                                // length of 5, "abcdef" returns 900 and "abcde" returns 0, and
                                // "abc  " also passes even though onChange later stores "abc".
                                if(value.length() > setting.getMaxLength()) {
                                    return 900;
                                }
                                return 0;
                            })
                            .onChange((newValue) -> {
                                // Stored trimmed, so surrounding spaces never reach the setting.
                                setting.setValue(((String) newValue).trim());
                            })
                            .onValidation((x) -> x.intValue())
                            .build();

                            options.add(settingsOption);

                        // Leaves the case here so the plain text field below is not built as well.
                        break;
                    }

                    // Editable unless the setting is read-only.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_TEXTFIELD)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .editable(!setting.isReadOnly())
                        .value((Object)setting.getValue())
                        .validator((newValue) -> {
                            final String value = (String)newValue;
                            if(value.length() > setting.getMaxLength()) {
                                return 900;
                            }
                            return 0;
                        })
                        .onChange((newValue) -> {
                            setting.setValue(((String) newValue).trim());
                        })
                        .onValidation((x) -> x.intValue())
                        .build();

                        options.add(settingsOption);

                    break;
                }

                // Type 2 is a number typed into a text field and checked against the setting's
                // minimum and maximum.
                case 2 ->  {
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_TEXTFIELD)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)setting.getValue())
                        .validator((newValue) -> {
                            final String value = (String)newValue;
                            try {

                                // Any exception from parsing, such as for "abc", returns 900;
                                // Double.parseDouble accepts surrounding whitespace, so " 7 "
                                // parses as 7.
                                double val = Double.parseDouble(value);

                                // Only values inside the setting's min/max range are accepted
                                if((val <= setting.getMax()) && (val >= setting.getMin())) {
                                    // An accepted value is written to the setting already during
                                    // validation, untrimmed; onChange then stores the trimmed
                                    // form. With min 0 and max 10, "7.5" is stored and returns 0,
                                    // "10" passes because both bounds are inclusive, and "11"
                                    // returns 901.
                                    setting.setValue(value);
                                }
                                else {
                                    return 901;
                                }

                            }
                            catch (Exception e) {
                                return 900;
                            }
                            return 0;
                        })
                        .onChange((newValue) -> {
                            setting.setValue(((String) newValue).trim());
                        })
                        .onValidation((x) -> x.intValue())
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 3 ->  {
                    // Switch starts on when the stored value equals "on" in any case, such as
                    // "ON"; any other value, including "true", starts off.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_SWITCH)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)(setting.getValue().equalsIgnoreCase("on")))
                        .onChange((newValue) -> {
                            // Always writes lowercase "on" or "off" back, whatever casing was
                            // stored before.
                            setting.setValue((Boolean)newValue == true ? "on" : "off");
                        })
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 4 ->  {
                    // Dropdown choices come from the setting's own option list; the validation
                    // hook does nothing.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_DROPDOWNBOX)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)setting.getValue())
                        .options(setting.getOptions())
                        .onChange((newValue) -> {
                            setting.setValue(((String) newValue).trim());
                        })
                        .onValidation((x) -> {})
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 5 ->  {
                    // File paths are stored exactly as returned, without trimming, unlike the text
                    // types.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_FILE)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)setting.getValue())
                        .onChange((newValue) -> {
                            setting.setValue((String) newValue);
                        })
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 6 ->  {
                    // Folder paths are likewise stored untrimmed.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_FOLDER)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)setting.getValue())
                        .onChange((newValue) -> {
                            setting.setValue((String) newValue);
                        })
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 7 ->  {
                    // Multiline text is editable unless read-only, has no validator and is stored
                    // trimmed.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_MULTILINE_TEXT)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .editable(!setting.isReadOnly())
                        .value((Object)setting.getValue())
                        .onChange((newValue) -> {
                            setting.setValue(((String) newValue).trim());
                        })
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 8 ->  {
                    // The file-save path is stored untrimmed, as for the other path types.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_FILESAVE)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .value((Object)setting.getValue())
                        .onChange((newValue) -> {
                            setting.setValue((String) newValue);
                        })
                        .build();

                        options.add(settingsOption);

                    break;
                }

                case 9 ->  {
                    // The button holds no value; pressing it asks MenuState to run this setting's
                    // action for this plugin.
                    ButtonModel settingsOption = new SettingsOptionBuilder()
                        .type(OptionType.TYPE_PLUGIN_BUTTON)
                        .title(setting.getLabel())
                        .description(setting.getHint() == null ? "" : setting.getHint().getText().isBlank() == true ? "" : setting.getHint().getText())
                        .onAction((event) -> {
                            MenuState.getInstance().runAction(plugin, setting.getAction());
                        })
                        .color("#4682d4")
                        .build();

                        options.add(settingsOption);

                    break;
                }
            }

        }

    }

}
