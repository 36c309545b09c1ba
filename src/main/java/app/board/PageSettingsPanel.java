/*
 * Builds a fixed-width side panel with one non-closable tab whose scrollable column stacks four
 * settings controls: grid, background, navigation and upgrade. Each control gets a listener that
 * holds a reference back to this panel. The owning PageSettingsPanel2 must be passed to setPage
 * before refreshControls runs, because refreshControls reads the current Page from that object's
 * page content. It then copies the page's grid, spacing, background color, navigation and upgrade
 * values into the controls. When the connection manager reports the feature disabled, the panel
 * starts covered by the base screen's overlay.
 */
package app.board;

import app.core.connection.ConnectionManager;
import app.core.launcher.Page;
import app.core.style.StyleProvider;
import app.desktop.ColorUtils;
import app.frames.Messages;
import app.main.BaseScreen;

import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Panel to configure the settings of pages.
 */
public final class PageSettingsPanel extends BaseScreen {

	private TabPane tabPane;
	private Tab settingsTab;
	/**
	 * Owner supplied through setPage; both refreshControls and the upgrade control's change
	 * listener read its page content.
	 */
	PageSettingsPanel2 page = null;

	private GridSettings positionControl;
	private BackgroundSettings sizeControl;
	private NavigationSettings colorControl;
	private UpgradeSettings rangeControl;

	/**
	 * Create the panel.
	 */
	public PageSettingsPanel() {

		VBox vb = new VBox();
		// Binding the inner column's preferred height to the panel's height lets the tab pane
		// stretch over the full panel height.
		vb.prefHeightProperty().bind(this.heightProperty());
		vb.getStyleClass().add("panelSimple");
		vb.setStyle(StyleProvider.getInstance().getStyle());

		this.setPrefWidth(270);
		this.setMaxWidth(270);
		this.setMinWidth(270);

		this.getStyleClass().add("generalTabBackground");
		this.setStyle(StyleProvider.getInstance().getStyle());

		// Tab pane holding the page settings tab
		this.tabPane = new TabPane();
		this.tabPane.getStyleClass().add("PlugAndPlayControlsTabPane");
		this.tabPane.setStyle(StyleProvider.getInstance().getStyle());

		this.settingsTab = new Tab(Messages.getString("PageManager.lbl_page_settings"));
		this.settingsTab.setClosable(false);
		this.settingsTab.setOnSelectionChanged(event -> {
		});
		this.tabPane.getTabs().add(this.settingsTab);

		VBox tabContent = new VBox(0);
		VBox controls = new VBox(0);

		ScrollPane scrollPane = new ScrollPane();
		scrollPane.getStyleClass().add("sidePanel");
		scrollPane.setStyle(StyleProvider.getInstance().getStyle());
		scrollPane.setContent(controls);
		scrollPane.setPadding(new Insets(0, 0, 0, 0));
		scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		tabContent.getChildren().add(scrollPane);
		VBox.setVgrow(scrollPane, Priority.SOMETIMES);
		// Tying managed to visible means hiding the scroll pane also takes it out of layout, so it
		// leaves no empty gap.
		scrollPane.managedProperty().bind(scrollPane.visibleProperty());

		controls.setPadding(new Insets(10, 0, 6, 0));

		// Setting controls
		this.positionControl = new GridSettings(266, 0, new PageGridListener(this));
		controls.getChildren().add(this.positionControl);
		this.sizeControl = new BackgroundSettings(266, 15, new PageBackgroundListener(this));
		controls.getChildren().add(this.sizeControl);
		this.colorControl = new NavigationSettings(266, 15, new PageNavigationListener(this));
		controls.getChildren().add(this.colorControl);
		this.rangeControl = new UpgradeSettings(266, 15, new PageUpgradeListener(this));
		controls.getChildren().add(this.rangeControl);
		if (this.page != null) {
			this.rangeControl.setUpgradeChangeListener(this.page.getPageContent());
		}

		this.settingsTab.setContent(tabContent);
		vb.getChildren().add(this.tabPane);

		this.getChildren().add(vb);
		VBox.setVgrow(vb, Priority.SOMETIMES);
		this.setPadding(new Insets(2, 2, 2, 0));

		// Enable overlay
		if (!ConnectionManager.getInstance().isFeatureEnabled() && this.overlay == null) {
			// The null check on overlay keeps a second overlay from being stacked when the base
			// screen already has one.
			this.showOverlay(true);
		}
	}

	/**
	 * Stores the owner and, because the upgrade control already exists once construction has
	 * finished, immediately registers the owner's page content as that control's upgrade change
	 * listener.
	 */
	public final void setPage(PageSettingsPanel2 page) {
		this.page = page;
		if (this.rangeControl != null) {
			this.rangeControl.setUpgradeChangeListener(this.page.getPageContent());
		}
	}

	/**
	 * Update elements
	 */
	@Override
	public final void refreshControls() {
		// Update page properties
		PageView pviewer = this.page.getPageContent();
		// If there is no page content or no page currently shown, the refresh stops here and the
		// controls keep showing their previous values.
		if (pviewer == null) {
			return;
		}
		Page curPage = pviewer.getCurrentPage();
		if (curPage == null) {
			return;
		}

		// Update FX elements
		if (this.positionControl != null) {
			this.positionControl.setColumns(curPage.getColumns());
			this.positionControl.setRows(curPage.getRows());
			this.positionControl.setGroupButtons(curPage.getGroupButtons());
			this.positionControl.setGrowButtons(curPage.getGrowButtons());
			this.positionControl.setFieldMargin(curPage.getFieldMargin());
			this.positionControl.setButtonSpace(curPage.getButtonSpace());
		}
		if (this.sizeControl != null) {
			// The page's background value goes through ColorUtils.toColor before the background
			// control receives it.
			this.sizeControl.setColor(ColorUtils.toColor(curPage.getBackgroundColor()));
		}
		if (this.colorControl != null) {
			this.colorControl.setNavigationMode(curPage.getNavigationMode());
			this.colorControl.setFilenameText(curPage.getFilenameText());
			this.colorControl.setBlockAutoNavigation(curPage.getBlockAutoNavigation());
		}
		if (this.rangeControl != null) {
			this.rangeControl.setUpgrade(curPage.getUpgrade(), curPage.getUpgradeOptions());
		}

	}

}
