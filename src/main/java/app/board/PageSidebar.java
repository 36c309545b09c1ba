/*
 * Lays out a page side bar as a row with a content area on the left and a fixed 44-wide column of
 * three tab buttons on the right. Clicking a tab attaches its panel (plug-and-play, page settings
 * or upgrade notice) and widens the bar to a preferred 314; clicking the open tab again collapses
 * the bar to the tab column. currentPage holds the open tab, -1 when collapsed, and is saved to
 * preferences on every change so the constructor can restore it. Every expand or collapse runs the
 * onChange callback.
 */
package app.board;

import app.core.connection.ConnectionManager;
import app.core.style.StyleProvider;
import app.core.utilities.Pref;
import app.main.BaseScreen;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * side bar drawer to display setting related to the active page
 */
public final class PageSidebar extends BaseScreen {

	private final HBox rowBar;
	private final StackPane contentPane;
	private final VBox tabBar;

	private final PlugAndPlayPanel pluginPanel;
	private final PageSettingsPanel settingsPanel;
	private final UpgradeNoticePanel proPanel;

	private final ToolbarIconButton pluginTab;
	private final ToolbarIconButton settingsTab;
	private final ToolbarIconButton proTab;

	private Runnable onChange = null;
	/**
	 * 0, 1 and 2 are the plug-and-play, page settings and upgrade tabs; getPreferredWidth also
	 * reads this value.
	 */
	private int currentPage = -1;  // -1 collapsed sidebar

	public PageSidebar(Runnable onChange) {

		this.onChange = onChange;

		rowBar = new HBox();
		rowBar.setAlignment(Pos.TOP_RIGHT);
		rowBar.prefWidthProperty().bind(widthProperty());
		rowBar.prefHeightProperty().bind(heightProperty());

		contentPane = new StackPane();
		contentPane.setMinWidth(0);
		contentPane.setMaxWidth(Double.MAX_VALUE);
		contentPane.prefHeightProperty().bind(heightProperty());

		tabBar = new VBox();
		tabBar.setAlignment(Pos.TOP_CENTER);
		tabBar.setFillWidth(true);
		// Hgrow is set, but min, preferred and max are all 44, so the tab column keeps its width.
		HBox.setHgrow(tabBar, Priority.ALWAYS);
		tabBar.setMinWidth(44);
		tabBar.setPrefWidth(44);
		tabBar.setMaxWidth(44);
		tabBar.prefHeightProperty().bind(heightProperty());
		tabBar.getStyleClass().add("page-info-tab-bar");
		tabBar.setStyle(StyleProvider.getInstance().getStyle() + "-fx-background-color: #292a2d;");

		pluginPanel = new PlugAndPlayPanel();
		settingsPanel = new PageSettingsPanel();
		proPanel = new UpgradeNoticePanel();

		pluginPanel.setMinWidth(0);
		pluginPanel.setMaxWidth(Double.MAX_VALUE);
		settingsPanel.setMinWidth(0);
		settingsPanel.setMaxWidth(Double.MAX_VALUE);
		proPanel.setMinWidth(0);
		proPanel.setMaxWidth(Double.MAX_VALUE);

		pluginTab = new ToolbarIconButton("Plug and Play", "/resources/tab_button_plugandplay.png");
		settingsTab = new ToolbarIconButton("Page Settings", "/resources/tab_page_settings.png");
		proTab = new ToolbarIconButton("Page Settings", "/resources/icon_go_pro.png");

		// show lock
		proTab.setHighlighted();

		// hide the pro tab when the feature is enabled
		if (ConnectionManager.getInstance().isFeatureEnabled()) {
			setProTabVisible(false);
		}

		pluginTab.setOnAction(e -> selectPage(0));
		settingsTab.setOnAction(e -> selectPage(1));
		proTab.setOnAction(e -> selectPage(2));

		tabBar.getChildren().addAll(pluginTab, settingsTab, proTab);

		rowBar.getChildren().addAll(contentPane, tabBar);

		getChildren().add(rowBar);

		// Goes through selectPage while currentPage is -1: a stored -1 collapses the bar, a stored
		// 0 to 2 opens that tab, and any other number shows an empty content area with no tab
		// selected. onChange is run once here during construction.
		selectPage(Pref.getInstance().getSidebarPage()); // restore the last opened page
	}

	@Override
	public void setProTabVisible(boolean visible) {
		proTab.setVisible(visible);
		proTab.setManaged(visible);
	}

	private void selectPage(int index) {
		// Clicking the tab that is already open collapses the bar instead of showing it again.
		if (this.currentPage == index) {
			hidePages();
			return;
		}
		showPage(index);
	}

	private void showPage(int index) {

		this.currentPage = index;
		// Stored right away so the constructor can reopen this tab next time.
		Pref.getInstance().setSidebarPage(currentPage);

		// Only one panel is attached at a time; the other two stay built but detached.
		contentPane.getChildren().clear();

		if (index == 0) {
			contentPane.getChildren().add(pluginPanel);
		} else if (index == 1) {
			contentPane.getChildren().add(settingsPanel);
		} else if (index == 2) {
			contentPane.getChildren().add(proPanel);
		}
		contentPane.setVisible(true);
		contentPane.setManaged(true);

		// Expanded: the minimum stays 44, preferred is 314 and the maximum is unbounded, so a
		// parent layout may make it wider.
		this.setMinWidth(44);
		this.setPrefWidth(314);
		this.setMaxWidth(Double.MAX_VALUE);

		pluginTab.setSelected(index == 0);
		settingsTab.setSelected(index == 1);
		proTab.setSelected(index == 2);

		if (this.onChange != null) {
			this.onChange.run();
		}
	}
	
	private void hidePages() {

		currentPage = -1;
		Pref.getInstance().setSidebarPage(currentPage);

		contentPane.getChildren().clear();
		contentPane.setVisible(false);
		contentPane.setManaged(false);

		// Collapsed: min, preferred and max are all 44, leaving only the tab column visible.
		this.setMinWidth(44);
		this.setPrefWidth(44);
		this.setMaxWidth(44);

		pluginTab.setSelected(false);
		settingsTab.setSelected(false);
		proTab.setSelected(false);

		if (this.onChange != null) {
			this.onChange.run();
		}
	}

	/**
	 * Refreshes the plug-and-play and page settings panels.
	 *
	 * @see app.main.BaseScreen#refresh()
	 */
	@Override
	public void refresh() {
		pluginPanel.onShow();
		settingsPanel.refreshControls();
	}
	
	@Override
	public void dispose() {

		// The plug-and-play panel gets onHide before every child is detached; the base class then
		// finishes disposal.
		pluginPanel.onHide();
		contentPane.getChildren().clear();
		tabBar.getChildren().clear();
		getChildren().clear();

		super.dispose();
	}

	/**
	 * Matches the preferred widths set by showPage and hidePages: 44 when collapsed, 314
	 * otherwise.
	 */
	public int getPreferredWidth() {
		if (currentPage == -1) {
			return 44;
		}
		return 314;
	}
	
	public void bindPageSettings(PageSettingsPanel2 pageSettingsPanel) {		
		if (settingsPanel != null) {
			settingsPanel.setPage(pageSettingsPanel);
		}
	}
}
