/*
 * Holds a page's title, icon key, sort order and color, and supplies helpers that append JavaFX
 * nodes to a page's container. A subclass typically renders itself in addContent by first calling
 * addSettingRow, which builds the title row from the page's own title, and then calling addControl
 * for each ButtonModel it built. addHeader, addOption, addSectionTitle and addHeadline are plain
 * aliases for these helpers.
 */
package app.settings.panels;

import app.core.MainJavaFXApp;
import app.core.editor.ToggleHandler;
import app.core.editor.ToggleSwitch;
import app.desktop.ColorUtils;
import app.desktop.ImageLoader;
import app.desktop.StringUtils;
import app.plugins.Plugin;
import app.frames.Messages;
import app.ui.theme.ButtonModel;
import app.ui.theme.ControlFactory;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * Base page for one settings category. Subclasses override addContent, reload, isValid and save,
 * or under their other names populate, initControls and validate (the defaults of the first names
 * call the second); the defaults here add nothing, accept any input, and report the page as
 * visible and available.
 */
public class SettingsPage {
    /**
     * These defaults are kept by the no-argument constructor; the four-argument constructor
     * replaces all of them except color.
     */
    private int order = 0;
    private String title = "root";
    private String icon = "root.png";
    private String color = "#4682d4";

    public SettingsPage() {

    }

    /**
     * The category argument is not stored, and color keeps its default until setColor is called.
     */
    public SettingsPage(int category, int order, String title, String resourceKey) {
        this.title = title;
        this.icon = resourceKey;
        this.order = order;
    }

    @Override
    public String toString() {
        return title;
    }

    public final String getTitle() {
        return title;
    }
    /**
     * The size argument is ignored, and the icon is always loaded at 16 by 16.
     */
    public Image loadIcon(int size) {
        return ImageLoader.getInstance().loadSized(icon, 16, 16);
    }

    /**
     * Delegates to loadIcon, so a subclass that overrides loadIcon changes both methods.
     */
    public Image getIcon(int size) {
        return loadIcon(size);
    }

    public final int getOrder() {
        return order;
    }

    public final String getColor() {
        return this.color;
    }
    public final void setColor(String color) {
        this.color = color;
    }

    public final void setColor(Color color) {
        // Stores the web-color string form of the Color, so getColor returns a string whichever
        // overload set it.
        setColor(ColorUtils.toWebColor(color));
    }

    public void addContent(VBox panel) {
        populate(panel);
    }

    public void populate(VBox panel) {
    }

    protected final void addHeader(VBox panel, ToggleHandler toggleHandler, boolean toggleOn, Integer version) {
        addSettingRow(panel, toggleHandler, toggleOn, version);
    }

    protected static void addOption(VBox panel, ButtonModel option) {
        addControl(panel, option);
    }

    protected static void addSectionTitle(VBox panel, String title) {
        addCustomTitle(panel, title);
    }

    protected static void addHeadline(VBox panel, String title) {
        addSubTitle(panel, title);
    }

    protected final void addSettingRow(VBox panel, ToggleHandler toggleButtonHandlerr, boolean toggleOn, Integer version) {
        buildSettingRow(panel, title, toggleButtonHandlerr, toggleOn, version);
    }

    /**
     * Each call adds exactly one child to panel: either the row itself or, when version is
     * non-null, a VBox holding the row above an indented version label. The switch is added only
     * for a non-null handler, so toggleOn matters only then. For example, version 3 yields a label
     * reading "version 3", placed 30 pixels in from the left.
     */
    protected static void buildSettingRow(VBox panel, String title, ToggleHandler toggleButtonHandler, boolean toggleOn, Integer version) {
        HBox row = new HBox();

        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("SettingV2CategoryTitle");
        row.getChildren().add(titleLabel);

        if (toggleButtonHandler != null) {
            ToggleSwitch toggleButton = new ToggleSwitch(toggleButtonHandler, "#666666", "#2a2a2a", "#68c151", 44, 22);
            toggleButton.setOn(toggleOn);

            Tooltip knobTooltip = new Tooltip(Messages.getString("Plugin.msg_turn_off_on_system"));
            // A one-millisecond delay makes the tooltip show almost at once on hover.
            knobTooltip.setShowDelay(Duration.millis(1.0));
            knobTooltip.setStyle("-fx-font-size: 12px;");
            toggleButton.setKnobTooltip(knobTooltip);

            row.getChildren().add(toggleButton);
            HBox.setMargin(toggleButton, new Insets(6, 12, 0, 12));
        }

        if (version != null) {
            VBox versionPane = new VBox();
            versionPane.getChildren().add(row);

            Label versionLabel = new Label("version " + version);
            versionLabel.setStyle("-fx-font-size: 11px; -fx-font-family: 'Poppins'; -fx-text-fill: #aaaaaa;");

            versionPane.getChildren().add(versionLabel);
            VBox.setMargin(versionLabel, new Insets(0, 0, 0, 30));

            panel.getChildren().add(versionPane);
        } else {
            panel.getChildren().add(row);
        }
    }

    protected static void addCustomTitle(Pane panel, String title) {
        Label label = new Label(title);
        label.getStyleClass().add("SettingV2CustomTitle");
        panel.getChildren().add(label);
    }

    protected static void addSubTitle(Pane panel, String title) {
        Label label = new Label(title);
        label.getStyleClass().add("SettingPluginSubTitle");
        panel.getChildren().add(label);
    }

    /**
     * Clicking opens websiteUrl followed by the change-log path, so a logUrl of 2_1 opens
     * .../change-log-version-2_1.php. Hovering only swaps the text fill between grey and white and
     * keeps the size and font.
     */
    protected final void addLink(Pane panel, String title, String logUrl) {
        Hyperlink hyperlink = new Hyperlink();
        hyperlink.setStyle("\t-fx-text-fill: #aaaaaa;" +
                "\t-fx-font-size: 14px; -fx-font-family: 'Poppins';");
        hyperlink.setText(title);
        hyperlink.setOnMouseEntered(e -> hyperlink.setStyle("\t-fx-text-fill: #ffffff;" +
                "\t-fx-font-size: 14px; -fx-font-family: 'Poppins';"));
        hyperlink.setOnMouseExited(e -> {
            hyperlink.setStyle("\t-fx-text-fill: #aaaaaa;" +
                    "\t-fx-font-size: 14px; -fx-font-family: 'Poppins';");
        });
        hyperlink.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public final void handle(ActionEvent e) {
                StringUtils.openUrl(String.valueOf(MainJavaFXApp.websiteUrl) + "/blog/post/version-change-log/change-log-version-" + logUrl + ".php");
            }
        });
        panel.getChildren().add(hyperlink);
        // The margin is a VBox constraint, so it takes effect only when panel is a VBox.
        VBox.setMargin(hyperlink, new Insets(4, 0, 0, 32));
    }

    /**
     * By default this delegates to initControls, which does nothing here; subclasses override
     * either one.
     */
    protected void reload() {
        initControls();
    }

    protected void initControls() {
    }

    /**
     * A null from ControlFactory adds nothing, so the panel skips models that produce no control.
     */
    protected static void addControl(Pane panel, ButtonModel button) {
        Node node = ControlFactory.createControl(button);
        if (node != null) {
            panel.getChildren().add(node);
        }
    }

    /**
     * Returns the result of validate, which is true unless a subclass overrides either method.
     */
    public boolean isValid() {
        return validate();
    }

    public boolean validate() {
        return true;
    }

    public void save() {
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Defaults for pages without a plugin: no toggle handler, plugin or help, and the page is
     * reported as having options, enabled and available.
     */
    public ToggleHandler getToggleHandler() {
        return null;
    }

    public Plugin getPlugin() {
        return null;
    }

    public boolean hasOptions() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    public Plugin getHelp() {
        return null;
    }

    static {
        new SettingsPage(0, 0, "", "");
    }
}
