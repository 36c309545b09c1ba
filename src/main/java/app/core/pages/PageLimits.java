/*
 * A JavaFX horizontal bar that shows the current page name and holds buttons to pick, add, delete
 * and manage pages, plus a preview-ratio button and, when enabled, page settings and smart options
 * buttons. The constructor builds, styles and wires every control. Add, delete, manage and ratio
 * choices are forwarded to the StateFormatter. Picking a page opens a PageChooserDialog whose
 * selection opens the file in MainWindow. Each ratio choice is stored in m_ratio and then
 * refreshes the preview icon. Page count, index and lookup are delegated to the PageManager
 * singleton, while setPage and setPreviewHeight feed the page settings stage.
 */
package app.core.pages;

import app.board.PageView;
import app.ui.popup.DismissableStage;
import app.core.actions.ActionUtils;
import app.core.dialog.MessageDialog;
import app.core.actions.RatioInputDialog;
import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;
import app.core.launcher.Page;
import app.core.picker.ViewMode;
import app.core.picker.dialog.PageChooserDialog;
import app.core.style.StyleProvider;
import app.core.analysis.AnalyzeAppStage;
import app.core.utilities.Pref;
import app.desktop.FeatureFlags;
import app.desktop.MouseControl;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.main.MainWindow;

import java.io.File;

import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * The bar with the page selector and the page related buttons.
 */
public final class PageLimits extends HBox {

    /**
     * Receives the add, delete, manage and ratio actions; the button lambdas capture the
     * constructor parameter, which is the same object.
     */
    private StateFormatter m_PageStateFormatter;
    /**
     * Passed unchanged to every DismissableStage that the page settings button creates.
     */
    private OptionsListener m_optionsListener;
    /**
     * Its width is combined with this bar's width to center popups horizontally under the bar.
     */
    private PageView pageView;
    private Button pageNameButton = new Button();
    private Button dropdownButton = new Button("");
    private Button deletePageButton = new Button("");
    private Button newPageButton = new Button("");
    private Button settingsButton = new Button("");
    private Button pageSettingsButton = new Button(Messages.getString("PageManager.lbl_page_settings"));
    private Button previewButton = new Button("");
    private Button smartOptionsButton = new Button("");
    /**
     * Replaced by setPagePath; the name button text is not set from this initial value, so it
     * stays empty until setPagePath runs.
     */
    private String pagePath = "(main)";
    /**
     * Kept as a field so updatePreviewButton can rebuild the preview style with a different image;
     * it is assigned in the constructor before any handler can run.
     */
    private String baseStyle = "";
    /**
     * Preview height divided by width, so values above 1 mean portrait. The value -1 marks "no
     * ratio yet" and is what updateRatio looks for, though the constructor overwrites it with the
     * stored preference.
     */
    private double m_ratio = -1;
    private Page m_page = null;
    /**
     * Holds only the most recently opened page settings stage; null until the page settings button
     * is first pressed, and replaced by a new stage on every press.
     */
    private DismissableStage m_previewStage = null;

    /**
     * Creates the page selector bar.
     *
     * @param stateChanger The class to call when user presses button.
     * @param optionsListener The options listener passed to the page settings stage.
     * @param pageView The connected page view.
     */
    public PageLimits(StateFormatter stateChanger, OptionsListener optionsListener, PageView pageView) {

        m_PageStateFormatter = stateChanger;
        m_optionsListener = optionsListener;
        // Because the preference replaces the -1 default here, updateRatio only derives a ratio
        // from the page size when the stored preference itself is about -1.
        m_ratio = Pref.getInstance().getPreviewRatio();

        this.pageView = pageView;

        // Capping the max width at the preferred size stops the HBox from stretching to fill its
        // parent.
        setMaxWidth(Region.USE_PREF_SIZE);

        // set the flat style button
        final String btnStyle = "" +
                "-fx-pref-height: 42px;" +
                "-fx-min-height: 42px;" +
                "-fx-max-height: 42px;" +
                "-fx-pref-width: 42px;" +
                "-fx-font-size: 16;" +
                "-fx-padding: 0 0 0 0;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-background-repeat: no-repeat;" +
                "-fx-background-position: center;" +
                "-fx-focus-color: transparent;" +
                "-fx-faint-focus-color: transparent; ";

        // Consuming the request here suppresses any context menu on the page name button.
        pageNameButton.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
        pageNameButton.setStyle(
                "-fx-background-color: #2a2a2a;" +
                        "-fx-text-fill: #ffffff;" +
                        "-fx-font-size: 13;" +
                        "-fx-font-family: 'Poppins';" +
                        "-fx-padding: 0 0 0 16;" +
                        "-fx-background-radius: 10 0 0 10;" +
                        "-fx-border-radius: 10 0 0 10;" +
                        "-fx-border-color: #666666;" +
                        "-fx-border-width: 1px 0px 1px 1px;" +
                        "-fx-border-style: solid hidden solid solid;"

        );
        pageNameButton.setAlignment(Pos.CENTER_LEFT);
        // The name button and the dropdown arrow both open the same chooser, so the pair acts as
        // one combo-like control.
        pageNameButton.setOnAction(e -> showPageChooser());
        // Mnemonic parsing is off so underscores in page names are shown literally instead of
        // being taken as keyboard shortcuts.
        pageNameButton.setMnemonicParsing(false);

        // set dropdown icon
        dropdownButton.setStyle(btnStyle
                + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: #2a2a2a;"
                + "-fx-background-size: 16px 16px;"
                + "-fx-border-color: #666666;"
                + "-fx-border-width: 1px 0px 1px 0px;"
                + "-fx-border-style: solid hidden solid hidden;"
                + "-fx-background-image: url('resources/dropdownarrow.png');"
        );
        dropdownButton.setOnAction(e -> showPageChooser());

        newPageButton.setStyle(btnStyle
                + "-fx-border-color: #666666;"
                + "-fx-border-width: 1px;"
                + "-fx-background-size: 18px 18px;"
                + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: #666666;"
                + "-fx-background-image: url('resources/ic_plus.png');"
        );
        newPageButton.setOnAction(e -> stateChanger.addPage());
        Tooltip tooltip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.new_page_folder"));
        // A 1 ms delay makes the tooltip appear practically at once; the same setup is repeated
        // for every button below.
        tooltip.setShowDelay(Duration.millis(1.0));
        tooltip.setStyle("-fx-font-size: 12px;");
        newPageButton.setTooltip(tooltip);

        deletePageButton.setStyle(btnStyle
                + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: #666666;"
                + "-fx-border-color: #2a2a2a;"
                + "-fx-border-width: 0px 0px 0px 1px;"
                + "-fx-border-style: hidden hidden hidden solid;"
                + "-fx-background-image: url('resources/bckup_delete.png');"
        );
        deletePageButton.setOnAction(e -> stateChanger.deletePage());
        tooltip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.delete_current_page"));
        tooltip.setShowDelay(Duration.millis(1.0));
        tooltip.setStyle("-fx-font-size: 12px;");
        deletePageButton.setTooltip(tooltip);

        settingsButton.setStyle(btnStyle
                + "-fx-border-color: #2a2a2a;"
                + "-fx-border-width: 0px 0px 0px 1px;"
                + "-fx-border-style: hidden hidden hidden solid;"
                + "-fx-background-size: 22px 22px;"
                + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: #666666;"
                + "-fx-background-image: url('resources/icon_settings.png');"
                + "-fx-background-radius: 0 10 10 0;"
        );
        settingsButton.setOnAction(e -> stateChanger.managePages());
        tooltip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.manage_pages_folder"));
        tooltip.setShowDelay(Duration.millis(1.0));
        tooltip.setStyle("-fx-font-size: 12px;");
        settingsButton.setTooltip(tooltip);

        // Fixed at 300 by 42 so the name button lines up with the 42px-high square buttons next to
        // it.
        UiStyle.setControlWidth(pageNameButton, 300);
        UiStyle.setControlHeight(pageNameButton, 42);

        // Insertion order is the left-to-right order, and the styles rely on it: the name button
        // carries the left rounded corners and the settings button the right ones.
        getChildren().add(pageNameButton);
        getChildren().add(dropdownButton);
        getChildren().add(newPageButton);
        getChildren().add(deletePageButton);
        getChildren().add(settingsButton);

        // The preview button is styled separately with all four corners rounded because it stands
        // apart from the page group.
        baseStyle = btnStyle
                + "-fx-border-color: #666666;"
                + "-fx-border-width: 1px 1px 1px 1px;"
                + "-fx-border-style: solid solid solid solid;"
                + "-fx-border-radius: 10 10 10 10;"
                + "-fx-background-size: 24px 24px;"
                + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                + "-fx-background-insets: 0, 1, 2;"
                + "-fx-background-color: #666666;"
                + "-fx-background-radius: 10 10 10 10;";
        // Starts with the landscape icon whatever the loaded ratio is; the icon only follows the
        // ratio after updatePreviewButton runs.
        previewButton.setStyle(baseStyle
                + "-fx-background-image: url('resources/phone_landscape.png');"
        );

        // set click action for preview button

        previewButton.setOnAction(e -> {

            final PageLimits editControl = this;

            // A fresh menu is built on each click so the device entries reflect the connections
            // present at that moment.
            final ContextMenu menu = new ContextMenu();
            menu.getStyleClass().add("GenericContextMenuNonFixedWidth");

            menu.setStyle(StyleProvider.getInstance().getContextMenuStyle());

            final CheckMenuItem curRatio = new CheckMenuItem();
            // Display-only entry showing the current ratio with a check mark; it has no action.
            curRatio.setText("Current ratio: " + StringUtils.ratioFormat.format(editControl.m_ratio));
            curRatio.setSelected(true);
            menu.getItems().add(curRatio);
            menu.getItems().add(new SeparatorMenuItem());

            final MenuItem defLandscapeMax = new MenuItem();
            defLandscapeMax.setText("Default Landscape (Max)");
            defLandscapeMax.setOnAction(e1 -> {

                // Uses the main window size minus fixed margins, e.g. a 1286 by 992 window gives
                // 800 / 1000 = 0.8, which is at most 1, so the landscape icon is shown.
                double width = MainWindow.MainWindow.getWidth() - 286;
                m_ratio = ((MainWindow.MainWindow.getHeight() - 192) / width);

                stateChanger.setRatio(m_ratio);
                updatePreviewButton();
            });
            menu.getItems().add(defLandscapeMax);

            final MenuItem defPotraitMax = new MenuItem();
            defPotraitMax.setText("Default Portrait (Max)");
            defPotraitMax.setOnAction(e1 -> {
                // 3/2 gives 1.5, which is above 1, so the portrait icon is shown.
                m_ratio = 3.0 / 2;

                stateChanger.setRatio(m_ratio);
                updatePreviewButton();
            });
            menu.getItems().add(defPotraitMax);

            // add devices

            for (MobileConnection device : ConnectionManager.getInstance().getConnections()) {

                final MobileConnection fDevice = device;
                final double width = fDevice.getDeviceWidth();
                final double height = fDevice.getDeviceHeight();

                // The labels only test strict inequality, so a square device gets "Portrait" on
                // both entries.
                final String orientionWidth = (width > height) ? "Landscape" : "Portrait";
                final String orientionHeight = (height > width) ? "Landscape" : "Portrait";

                // device in its own orientation

                final MenuItem devicePortraitRatio = new MenuItem();
                devicePortraitRatio.setText(fDevice.getDeviceName() + " " + orientionWidth + " " + "(" + width + " x " + height + ")");
                devicePortraitRatio.setOnAction(e2 -> {
                    // For a 1080 by 1920 device this gives 1920 / 1080 ≈ 1.78, labelled Portrait,
                    // with the portrait icon; sizes print as doubles, e.g. "1080.0".
                    m_ratio = height / width;

                    stateChanger.setRatio(m_ratio);
                    updatePreviewButton();
                });
                menu.getItems().add(devicePortraitRatio);

                // device rotated

                final MenuItem deviceLandscapeRatio = new MenuItem();
                deviceLandscapeRatio.setText(fDevice.getDeviceName() + " " + orientionHeight + " " + "(" + height + " x " + width + ")");
                deviceLandscapeRatio.setOnAction(e2 -> {
                    // The reciprocal of the native entry, e.g. 1080 / 1920 = 0.5625 for the same
                    // device, which shows the landscape icon.
                    m_ratio = width / height;

                    stateChanger.setRatio(m_ratio);
                    updatePreviewButton();
                });
                menu.getItems().add(deviceLandscapeRatio);
            }

            menu.getItems().add(new SeparatorMenuItem());

            final MenuItem customRatio = new MenuItem();
            customRatio.setText(Messages.getString("DeviceRatio.option.custom_ratio"));
            // The dialog's first callback supplies width and height and the ratio is height over
            // width as elsewhere; the second callback does nothing, and the third shows the passed
            // text in a message dialog.
            customRatio.setOnAction(e1 -> RatioInputDialog.show(MainWindow.MainWindow, (width, height) -> {

                m_ratio = height.doubleValue() / width.doubleValue();

                stateChanger.setRatio(m_ratio);
                updatePreviewButton();

            }, () -> {/* nop */}, name -> MessageDialog.show(MainWindow.MainWindow, name, () -> {/* nop */})));
            menu.getItems().add(customRatio);

            // The menu opens at the current mouse position over the main window.
            menu.show(MainWindow.MainWindow, MouseControl.getMouseX(), MouseControl.getMouseY());
        });
        tooltip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.change_preview_aspect_ratio"));
        tooltip.setShowDelay(Duration.millis(1.0));
        tooltip.setStyle("-fx-font-size: 12px;");
        previewButton.setTooltip(tooltip);

        getChildren().add(previewButton);
        // The 30px left margin visually separates the preview button from the page button group.
        setMargin(previewButton, new Insets(0.0, 0.0, 0.0, 30));

        // The preference is read only once, here, so enabling page settings later does not add the
        // button to an existing bar.
        if (Pref.getInstance().isPageSettingsEnabled()) {
            pageSettingsButton.setStyle(
                    "-fx-pref-height: 42px;" +
                            "-fx-min-height: 42px;" +
                            "-fx-max-height: 42px;" +
                            "-fx-font-size: 13;" +
                            "-fx-font-family: 'Poppins';" +
                            "-fx-text-fill: #ffffff;" +
                            "-fx-background-repeat: no-repeat;" +
                            "-fx-background-position: center;" +
                            "-fx-focus-color: transparent;" +
                            "-fx-faint-focus-color: transparent; " +
                            "-fx-border-color: #666666;" +
                            "-fx-border-width: 1px 1px 1px 1px;" +
                            "-fx-border-style: solid solid solid solid;" +
                            "-fx-border-radius: 10 10 10 10;" +
                            "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                            "-fx-background-insets: 0, 1, 2;" +
                            "-fx-background-color: #666666;" +
                            "-fx-background-radius: 10 10 10 10;");
            pageSettingsButton.setPadding(new Insets(0.0, 10, 0.0, 10));
            pageSettingsButton.setOnAction(e -> {

                final PageLimits p = this;

                final double offsetX = MainWindow.MainWindow.getX();
                final double offsetY = MainWindow.MainWindow.getY();
                // Despite the names, width is the page view width and height is this bar's width;
                // their difference halved is the centering offset, e.g. 1200 and 800 give 200.
                final double width = p.pageView.getWidth();
                final double height = p.getWidth();

                final double xMargin = (width - height) * 0.5;

                // The stage receives whatever m_page holds at click time, which is null until
                // setPage has been called.
                p.m_previewStage = new DismissableStage(m_page, m_optionsListener, pageView);
                // Positioned at fixed offsets from the main window's top-left corner plus the
                // centering margin.
                m_previewStage.setX(offsetX + 499 + xMargin);
                m_previewStage.setY(offsetY + 138);
                m_previewStage.initOwner(MainWindow.MainWindow);
                m_previewStage.show();
            });

            setMargin(pageSettingsButton, new Insets(0.0, 0.0, 0.0, 30));
            getChildren().add(pageSettingsButton);
        }

        // The feature flag defaults to false, so the smart options button exists only when it is
        // explicitly enabled.
        if (FeatureFlags.getInstance().getBoolean("enableSmartOptions", false)) {
            tooltip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.smart_options"));
            tooltip.setShowDelay(Duration.millis(1.0));
            tooltip.setStyle("-fx-font-size: 12px;");
            // The tooltip is installed on the node directly so the click and hover handlers below
            // can remove and reinstall it.
            Tooltip.install(smartOptionsButton, tooltip);

            final Tooltip smartOptionsTooltip = tooltip;
            smartOptionsButton.setStyle(btnStyle
                    + "-fx-border-color: #666666;"
                    + "-fx-border-width: 1px 1px 1px 1px;"
                    + "-fx-border-style: solid solid solid solid;"
                    + "-fx-border-radius: 10 10 10 10;"
                    + "-fx-background-size: 24px 24px;"
                    + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
                    + "-fx-background-insets: 0, 1, 2;"
                    + "-fx-background-color: #666666;"
                    + "-fx-background-radius: 10 10 10 10;"
                    + "-fx-background-image: url('resources/icon_smart_options.png');"
            );

            // As with the preview menu, a new context menu is built on each click.
            smartOptionsButton.setOnAction(e -> {
                final ContextMenu menu = new ContextMenu();
                menu.getStyleClass().add("GenericContextMenuNonFixedWidth");
                menu.setStyle(StyleProvider.getInstance().getContextMenuStyle());

                final MenuItem analyseAppContextMenu = new MenuItem();
                analyseAppContextMenu.setText("Analyse Application");
                analyseAppContextMenu.setOnAction(e1 -> {
                    AnalyzeAppStage stage = new AnalyzeAppStage();
                    stage.initOwner(MainWindow.MainWindow);
                    stage.setIconified(false);
                    stage.show();
                });
                menu.getItems().add(analyseAppContextMenu);

                final MenuItem pageCreatorAI = new MenuItem();
                pageCreatorAI.setText("Page Creator (AI)");
                // This entry only shows a text message and opens nothing.
                pageCreatorAI.setOnAction(e1 -> ActionUtils.showTextLater("Not yet implemented."));
                menu.getItems().add(pageCreatorAI);

                // Offset 10px from the pointer so the menu does not sit directly under the cursor.
                menu.show(MainWindow.MainWindow, MouseControl.getMouseX() + 10, MouseControl.getMouseY() + 10);
            });

            // Hiding and uninstalling the tooltip on click keeps it from covering the menu that
            // has just opened.
            smartOptionsButton.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
                smartOptionsTooltip.hide();
                Tooltip.uninstall(smartOptionsButton, smartOptionsTooltip);
            });

            // When the pointer enters again and getTooltip reports none, the same tooltip is
            // reinstalled.
            smartOptionsButton.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
                if (smartOptionsButton.getTooltip() == null) {
                    Tooltip.install(smartOptionsButton, smartOptionsTooltip);
                }
            });

            getChildren().add(smartOptionsButton);
            setMargin(smartOptionsButton, new Insets(0.0, 0.0, 0.0, 30));
        }
    }

    /**
     * Shows only the last path segment with ".tml" removed, e.g. "pages/home.tml" with "/" as
     * separator shows "home"; a path with no separator is shown whole, including any ".tml".
     */
    public final void setPagePath(final String pPagePath) {
        pagePath = pPagePath;

        final PageLimits p = this;
        int lastIdx = pagePath.lastIndexOf(File.separator);
        String page = pagePath;
        if (lastIdx >= 0) {
            page = pagePath.substring(lastIdx + 1).replace(".tml", "");
        }
        p.pageNameButton.setText(page);
    }

    /**
     * Static and read from the PageManager singleton, so it does not depend on this bar;
     * getSelectedIndex returns the same value.
     */
    public static int getPageIndex() {
        return PageManager.getInstance().getCurrentPageIndex();
    }

    public final int getSelectedIndex() {
        return getPageIndex();
    }

    public final String getPagePath() {
        return pagePath;
    }

    /**
     * Alias of getPagePath.
     */
    public final String getPath() {
        return getPagePath();
    }

    /**
     * @return The number of pages.
     */
    public static int getMaxPages() {
        // Delegates to the PageManager singleton, so the count does not depend on this bar.
        return PageManager.getInstance().countPages();
    }

    public static boolean hasPage(final String pPageTitle) {
        // True whenever PageManager finds a page for the title, i.e. findPage returns non-null.
        return PageManager.getInstance().findPage(pPageTitle) != null;
    }

    /**
     * Shows the page selection dialog popup.
     */
    private void showPageChooser() {

        // Placement matches the page settings stage, shifted 12px further right.
        double offsetX = MainWindow.MainWindow.getX();
        double offsetY = MainWindow.MainWindow.getY();
        double width = pageView.getWidth();
        double height = this.getWidth();

        double xMargin = (width - height) * 0.5;

        // A 332 by 400 chooser in the current theme colours, limited to pages; a chosen file is
        // opened by MainWindow, and the current path is passed in.
        PageChooserDialog choosePageStage = new PageChooserDialog(332,
                400, StyleProvider.getInstance().getTheme().getBackground(),
                StyleProvider.getInstance().getTheme().getForeground(),
                ViewMode.VIEW_FOR_PAGES_ONLY,
                f -> MainWindow.MainWindow.openPage(f),
                getPagePath());

        choosePageStage.setX(offsetX + xMargin + 12);
        choosePageStage.setY(offsetY + 138);
        choosePageStage.initOwner(MainWindow.MainWindow);

        choosePageStage.show();
    }

    /**
     * Changes the icon and tooltip of the preview button based on the ratio.
     */
    private void updatePreviewButton() {

        // Ratios above 1 get the portrait icon; exactly 1 or below, including the -1 default, get
        // landscape. A new tooltip replaces the initial aspect-ratio tooltip.
        if (m_ratio > 1) {
            previewButton.setStyle(baseStyle
                    + "-fx-background-image: url('resources/phone_portrait.png');"
            );
            previewButton.setTooltip(new Tooltip(Messages.getString("Page.portrait_preview")));
        } else {
            previewButton.setStyle(baseStyle
                    + "-fx-background-image: url('resources/phone_landscape.png');"
            );
            previewButton.setTooltip(new Tooltip(Messages.getString("Page.Landscape_preview")));
        }
    }

    /**
     * @return Returns the preview ratio.
     */
    public final double getRatio() {
        // May still be -1 or another unset-marker value if no preference, menu choice or page size
        // has supplied a ratio.
        return m_ratio;
    }

    /**
     * @param pWidth  Width of the page.
     * @param pHeight Height of the page.
     */
    public final void updateRatio(final int pWidth, final int pHeight) {

        // check if ratio is default => select better ratio
        // based on page size "-1"

        if (m_ratio < -0.995) {
            // The check uses -0.995 rather than exact equality with -1 to allow for floating-point
            // drift. It runs before runLater, so several early calls each queue an update and the
            // last queued one wins. Unlike the menu choices, it does not call setRatio on the
            // state formatter.
            javafx.application.Platform.runLater(() -> {

                // The cast avoids integer division: 1080 / 1920 as ints would give 0, while as
                // doubles it gives 0.5625.
                final double ratio = ((double) pHeight) / pWidth;
                m_ratio = ratio;
                updatePreviewButton();
            });
        }
    }

    /**
     * @param pPage Connect to the edited page.
     */
    public final void setPage(final Page pPage) {
        // Read the next time the page settings button creates a stage; stages that are already
        // open keep the page they were given.
        m_page = pPage;
    }

    /**
     * @param pPreviewHeight Height for the page settings stage.
     */
    public final void setPreviewHeight(final int pPreviewHeight) {
        // Only the most recent page settings stage is resized; before the first press there is
        // none, so this does nothing.
        if (m_previewStage != null) {
            m_previewStage.setHeight(pPreviewHeight);
        }
    }
}
