/*
 * Builds a fixed-width, four-tab options panel for one page (grid, background, navigation,
 * upgrades), fills each settings pane from the page model, and sizes itself per selected tab. Each
 * settings pane reports user edits through a small listener proxy that holds this panel. The proxy
 * reads the package-visible listener and suppressEvents fields, and forwards only when a listener
 * is set and suppression is off. Tab selection drives updateTab, which swaps highlighted and
 * neutral icons and pushes a new height to the panel, the tab pane and the listener.
 */
package app.core.pages;

import app.board.BackgroundSettings;
import app.board.GridSettings;
import app.board.NavigationSettings;
import app.board.PageView;
import app.board.UpgradeSettings;
import app.core.launcher.Page;
import app.core.style.StyleProvider;
import app.desktop.ColorUtils;
import app.desktop.Helper;
import app.desktop.ImageLoader;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.frames.Messages;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Panel with tabs for the grid, background, navigation and upgrade options of a page.
 */
public final class OptionsPanel extends VBox {

    /**
     * Root tab container for page options.
     */
    private TabPane tabPane;

    /**
     * Tab for grid settings.
     */
    private Tab gridTab;

    /**
     * Tab for background settings.
     */
    private Tab backgroundTab;

    /**
     * Tab for navigation settings.
     */
    private Tab navigationTab;

    /**
     * Tab for page upgrade settings.
     */
    private Tab upgradesTab;

    /**
     * Grid tab highlighted icon.
     */
    private ImageView gridIcon = new ImageView(ImageLoader.getInstance().getImage("ic_option_grid.png", 16, 16));

    /**
     * Grid tab neutral icon.
     */
    private ImageView gridIconDark = new ImageView(ImageLoader.getInstance().getImage("ic_option_grid_dark.png", 16, 16));

    /**
     * Background tab highlighted icon.
     */
    private ImageView backgroundIcon = new ImageView(ImageLoader.getInstance().getImage("ic_option_bg.png", 16, 16));

    /**
     * Background tab neutral icon.
     */
    private ImageView backgroundIconDark = new ImageView(ImageLoader.getInstance().getImage("ic_option_bg_dark.png", 16, 16));

    /**
     * Navigation tab highlighted icon.
     */
    private ImageView navigationIcon = new ImageView(ImageLoader.getInstance().getImage("ic_option_nav.png", 16, 16));

    /**
     * Navigation tab neutral icon.
     */
    private ImageView navigationIconDark = new ImageView(ImageLoader.getInstance().getImage("ic_option_nav_dark.png", 16, 16));

    /**
     * Upgrades tab highlighted icon.
     */
    private ImageView upgradesIcon = new ImageView(ImageLoader.getInstance().getImage("ic_option_gu.png", 16, 16));

    /**
     * Upgrades tab neutral icon.
     */
    private ImageView upgradesIconDark = new ImageView(ImageLoader.getInstance().getImage("ic_option_gu_dark.png", 16, 16));

    /**
     * Listener notified about settings changes.
     */
    OptionsListener listener = null;

    /**
     * Page options are edited for.
     */
    private Page pageModel = null;

    /**
     * Panel width in pixels.
     */
    private int panelWidth = 260;

    /**
     * Guards against notifications while programmatically updating controls.
     */
    AtomicBoolean suppressEvents = new AtomicBoolean(false);

    /**
     * Grid option pane instance.
     */
    private GridSettings gridPane = new GridSettings(panelWidth, 10, new PanelGridListener(this));

    /**
     * Background option pane instance.
     */
    private BackgroundSettings backgroundPane = new BackgroundSettings(panelWidth, 10, new PanelBackgroundListener(this));

    /**
     * Navigation option pane instance.
     */
    private NavigationSettings navigationPane = new NavigationSettings(panelWidth, 10, new PanelNavigationListener(this));

    /**
     * Upgrades option pane instance.
     */
    private UpgradeSettings upgradesPane = new UpgradeSettings(panelWidth, 10, new PanelUpgradeListener(this));

    /**
     * Builds the options panel and loads current page values.
     *
     * @param page page being edited
     * @param ph   unused
     * @param ol   listener receiving option changes
     * @param bgp  page view, unused
     * @param main stage, unused
     */
    public OptionsPanel(Page page, int ph, OptionsListener ol, PageView bgp,
                        Stage main) {
        super();

        this.listener = ol;
        this.pageModel = page;
        // The settings panes were already built in field initializers, using panelWidth's initial
        // value of 260, before this body runs. Changing this assignment alone therefore resizes
        // the panel but not the panes inside it.
        this.panelWidth = 260;

        this.getStyleClass().add("panel");
        this.setStyle(StyleProvider.getInstance().getStyle());
        this.setPrefWidth(panelWidth);
        this.setMaxWidth(panelWidth);
        this.setMinWidth(panelWidth);

        // Suppression stays on for the rest of construction. The setter calls below may make the
        // panes fire their callbacks, and the proxies drop anything that arrives while this flag
        // is true, so loading stored values is not reported back as user edits.
        suppressEvents.set(true);

        tabPane = new TabPane();
        tabPane.getStyleClass().add("OptionsTabPane");
        tabPane.setStyle(StyleProvider.getInstance().getStyle());

        // Only the grid tab starts with its highlighted icon, because it is the first tab added
        // and so the one initially selected. The other three tabs start with their neutral icons.
        gridTab = createTab(tabPane, gridIcon,
                Messages.getString("TouchObjectFrame.Label_grid_settings"),
                event -> updateTab(0));
        gridTab.setContent(gridPane);

        backgroundTab = createTab(tabPane, backgroundIconDark,
                Messages.getString("TouchObjectFrame.Label_background_settings"),
                event -> updateTab(1));
        backgroundTab.setContent(backgroundPane);

        navigationTab = createTab(tabPane, navigationIconDark,
                Messages.getString("TouchObjectFrame.Label_navigation_settings"),
                event -> updateTab(2));
        navigationTab.setContent(navigationPane);

        upgradesTab = createTab(tabPane, upgradesIconDark,
                Messages.getString("TouchObjectFrame.Label_page_graphic_upgrades"),
                event -> updateTab(3));

        upgradesTab.setContent(upgradesPane);

        this.getChildren().add(tabPane);

        // On Linux, every tab uses 520 pixels. Elsewhere, the starting 350 matches the height that
        // updateTab gives the grid tab, so the first view agrees with later reselection of that
        // tab.
        if (TrayManager.isLinux()) {
            UiStyle.setControlHeight(tabPane, 520);
            UiStyle.setPaneHeight(this, 520);
        } else {
            UiStyle.setControlHeight(tabPane, 350);
            UiStyle.setPaneHeight(this, 350);
        }

        // With a null page, the panes keep their own defaults and nothing is loaded.
        if (pageModel != null) {
            // The page stores its background color in a form that ColorUtils converts to a JavaFX
            // Color before it reaches the background pane.
            Color prefColor = ColorUtils.toColor(pageModel.getBackgroundColor());

            backgroundPane.setColor(prefColor);
            gridPane.setGrowButtons(pageModel.isGrowButtons());
            gridPane.setGroupButtons(pageModel.isGroupButtons());
            gridPane.setButtonSpace(pageModel.getButtonSpace());
            gridPane.setFieldMargin(pageModel.getFieldMargin());
            gridPane.setColumns(pageModel.getColumns());
            gridPane.setRows(pageModel.getRows());
            navigationPane.setFilenameText(pageModel.getFilename());
            navigationPane.setNavigationMode(pageModel.getNavigationMode());
            navigationPane.setBlockAutoNavigation(pageModel.isAutoNavigationBlocked());
            upgradesPane.setUpgrade(pageModel.getUpgrade(), pageModel.getUpgradeValue());
        }

        // Turned off only after every pane has been populated, so later changes made by the user
        // are forwarded.
        suppressEvents.set(false);
    }

    /**
     * Creates and registers one tab and selection callback.
     *
     * @param pane    parent tab pane
     * @param icon    tab icon
     * @param tooltip tab tooltip text
     * @param action  action invoked on selection
     * @return created tab
     */
    private static Tab createTab(TabPane pane, ImageView icon, String tooltip, EventHandler<Event> action) {
        Tab tab = new Tab();
        tab.setClosable(false);
        tab.setGraphic(icon);
        // The handler runs whenever the tab's selected state changes, in either direction. Adding
        // the first tab to an empty pane makes JavaFX select it, which can fire updateTab before
        // the caller has stored the returned tab; the null guard in updateTab covers that call.
        tab.setOnSelectionChanged(action);
        Tooltip tt = new Tooltip(tooltip);
        // A 1 ms show delay makes the tooltip appear almost as soon as the pointer rests on the
        // icon-only tab.
        tt.setShowDelay(Duration.millis(1));
        tab.setTooltip(tt);
        pane.getTabs().add(tab);
        return tab;
    }

    /**
     * Updates tab icons and panel/window heights for the selected tab.
     *
     * @param index selected tab index
     */
    private void updateTab(int index) {
        // Returns while the tab fields are still being assigned during construction, so no icon or
        // height is changed before all tabs exist.
        if ((gridTab == null) || (backgroundTab == null) || (upgradesTab == null)) {
            return;
        }

        // The four blocks below are independent. For an index from 0 to 3, exactly one block
        // highlights its tab and applies a height, and the other three reset their tabs to the
        // neutral icon. Any other index makes all four icons neutral and triggers no resize.
        if (index == 0) {
            gridTab.setGraphic(gridIcon);

            // Each Linux branch uses 520 pixels whichever tab is chosen, so tab switches on Linux
            // never change the panel size.
            if (TrayManager.isLinux()) {
                UiStyle.setControlHeight(tabPane, 520);
                UiStyle.setPaneHeight(this, 520);

                if (listener != null) {
                    listener.resize(panelWidth, 520);
                }
            } else {
                // Of all the branches, only this non-Linux grid branch calls Helper.refresh before
                // resizing.
                Helper.refresh();

                UiStyle.setControlHeight(tabPane, 350);
                UiStyle.setPaneHeight(this, 350);

                if (listener != null) {
                    listener.resize(panelWidth, 350);
                }
            }
        } else {
            gridTab.setGraphic(gridIconDark);
        }

        if (index == 1) {
            backgroundTab.setGraphic(backgroundIcon);

            if (TrayManager.isLinux()) {
                UiStyle.setControlHeight(tabPane, 520);
                UiStyle.setPaneHeight(this, 520);

                if (listener != null) {
                    listener.resize(panelWidth, 520);
                }
            } else {
                // The background tab gets the smallest non-Linux height, 220 pixels.
                UiStyle.setControlHeight(tabPane, 220);
                UiStyle.setPaneHeight(this, 220);

                if (listener != null) {
                    listener.resize(panelWidth, 220);
                }
            }
        } else {
            backgroundTab.setGraphic(backgroundIconDark);
        }

        if (index == 2) {
            navigationTab.setGraphic(navigationIcon);

            if (TrayManager.isLinux()) {
                UiStyle.setControlHeight(tabPane, 520);
                UiStyle.setPaneHeight(this, 520);

                if (listener != null) {
                    listener.resize(panelWidth, 520);
                }
            } else {
                // The navigation tab gets 420 pixels outside Linux.
                UiStyle.setControlHeight(tabPane, 420);
                UiStyle.setPaneHeight(this, 420);

                if (listener != null) {
                    listener.resize(panelWidth, 420);
                }
            }
        } else {
            navigationTab.setGraphic(navigationIconDark);
        }

        if (index == 3) {
            upgradesTab.setGraphic(upgradesIcon);

            if (TrayManager.isLinux()) {
                UiStyle.setControlHeight(tabPane, 520);
                UiStyle.setPaneHeight(this, 520);

                if (listener != null) {
                    listener.resize(panelWidth, 520);
                }
            } else {
                // The upgrades height depends on the upgrade currently chosen in its pane. A blank
                // choice, or "No Upgrade" in any letter case, gives 500 pixels, while any other
                // choice gives 710, presumably to fit the extra detail controls. The height is
                // computed only when the tab is selected, so changing the upgrade while the tab is
                // open does not resize the panel here.
                if (upgradesPane.getSelectedUpgrade().equalsIgnoreCase("No Upgrade") || upgradesPane.getSelectedUpgrade().isBlank()) {
                    UiStyle.setControlHeight(tabPane, 500);
                    UiStyle.setPaneHeight(this, 500);

                    if (listener != null) {
                        listener.resize(panelWidth, 500);
                    }
                } else {
                    UiStyle.setControlHeight(tabPane, 710);
                    UiStyle.setPaneHeight(this, 710);

                    if (listener != null) {
                        listener.resize(panelWidth, 710);
                    }
                }
            }
        } else {
            // The upgrades icon goes neutral whenever another tab index is handled. When the tab
            // is deselected, its own handler also calls updateTab(3), so the final icons and
            // heights come from whichever handler call runs last.
            upgradesTab.setGraphic(upgradesIconDark);
        }
    }
}
