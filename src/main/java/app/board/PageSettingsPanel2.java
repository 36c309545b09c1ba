package app.board;

import app.core.editor.BrightnessSlider;
import app.core.launcher.ButtonList;
import app.core.style.StyleProvider;
import app.desktop.EventBusHolder;
import app.main.BaseScreen;
import app.main.MainWindow;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The editable part of the editor page.
 */
public final class PageSettingsPanel2 extends BaseScreen {

	private PageView pageContent;
	private BoardGridPane pageScroll;
	private MainWindow pageListener;

	/**
	 * Construct main stage content.
	 *
	 * @param pageListener2
	 */
	public PageSettingsPanel2(MainWindow pageListener2) {
		
		this.pageListener = pageListener2;

		this.pageScroll = new BoardGridPane();
		// pageScroll is created first because PageView takes it in its constructor.
		this.pageContent = new PageView(pageListener, pageScroll);

		//-------------------------------------------------------------
		// Page grouping with scroll pane
		//-------------------------------------------------------------
		StackPane layoutStack = new StackPane();
		layoutStack.getChildren().add(pageContent);
		// Pref width is set to the int maximum so the stack takes all space the parent gives it.
		layoutStack.setPrefWidth(2.147483647E9);

		getStyleClass().add("generalTabBackground");
		setStyle(StyleProvider.getInstance().getStyle());

		getChildren().add(layoutStack);
		// The scroll pane goes below the page content and takes the remaining height.
		getChildren().add(pageScroll);
		VBox.setVgrow(pageScroll, Priority.ALWAYS);
	}

	/**
	 * Prepare the panel for disposal.
	 *
	 * @see app.main.BaseScreen#dispose()
	 */
	@Override
	public void dispose() {
		// pageContent is unregistered from the event bus before clearing, so it stops getting
		// events.
		EventBusHolder.getBus().unregister(pageContent);

		pageListener = null;
		getChildren().clear();

		super.dispose();
	}

	@Override
	public void onShow() {
		pageScroll.onShow();
	}

	@Override
	public void onHide() {
		// Hiding the panel deletes the selected buttons.
		pageContent.deleteSelectedButtons();
	}

	@Override
	public void onResume() {
		pageScroll.onResume();
	}

	@Override
	public void onPause() {
		pageScroll.onPause();
	}

	@Override
	public void onLayout() {
		pageScroll.onLayout();
	}
	
	@Override
	public void refresh() {
		// Refresh always shows the page disabled.
		setPageEnabled(false);
	}

	public void setSearchText(String text) {		
		pageContent.openPage(text);
	}

	public void setPageSource(PageSource pageSource) {
		this.pageContent.setPageListener(pageSource);
		// Links both ways: the view gets the source, and the source gets the view.
		pageSource.setPageView(pageContent);
	}

	/**
	 * @param enable
	 */
	public void setPageEnabled(boolean enable) {
		pageContent.refresh(enable);
	}

	public void setButtonLayout(int columns, int rows, ButtonList numberList) {
		pageContent.placeButtons(columns, rows, numberList);
	}

	/**
	 * @param budgedColumns
	 * @param budgedRows
	 */
	public void setBudgetSize(int budgedColumns, int budgedRows) {
		pageScroll.setBudgetSize(budgedColumns, budgedRows);
	}

	/**
	 * @param pageScrollPane2
	 */
	public void setSidebar(PageSidebar pageScrollPane2) {
		// Both the scroll pane and the page view get the sidebar.
		pageScroll.setSidebar(pageScrollPane2);
		pageContent.setToolbar(pageScrollPane2);
	}

	/**
	 * @param budgedMode
	 */
	public void setGrowButtons(boolean budgedMode) {
		pageContent.setGridVisibility(budgedMode);
	}

	
	/**
	 * @param budgedMode
	 */
	public void setGroupButtons(boolean budgedMode) {
		pageContent.setSnapToGrid(budgedMode);
	}

	
	/**
	 * @param width
	 * @param height
	 * @param columnsSlider
	 * @param rowsSlider
	 */
	public void changeRows(int width, int height, BrightnessSlider columnsSlider, BrightnessSlider rowsSlider) {
		pageContent.moveItems(width, height, columnsSlider, rowsSlider);
	}

	
	/**
	 * @param newValue
	 * @param oldValue
	 * @param columnsSlider
	 * @param rowsSlider
	 */
	public void changeColumns(int newValue, int oldValue, BrightnessSlider columnsSlider, BrightnessSlider rowsSlider) {
		pageContent.swapItems(newValue, oldValue, columnsSlider, rowsSlider);
	}

	/**
	 * @param oldValue
	 * @param newValue
	 * @param buttonSpaceSlider
	 */
	public void changeButtonSpace(int oldValue, int newValue, BrightnessSlider buttonSpaceSlider) {
		// Only the new value is passed on; the old value is not used.
		pageContent.setScaleFromSlider(newValue, buttonSpaceSlider);
	}

	/**
	 * @param oldValue
	 * @param newValue
	 */
	public void changeFieldMargin(int oldValue, int newValue) {		
		// Only the new margin is passed on.
		pageContent.setPageOpacity(newValue);
	}

	public PageView getPageContent() {
		return pageContent;
	}

	public void refreshPage() {
		pageContent.refresh(false);
		
	}

	/**
	 * @param selectedFile
	 */
	public void setBackgroundImage(File selectedFile) {
		pageContent.setBackgroundImage(selectedFile);
	}

	/**
	 * @param value
	 */
	public void removeBackground() {
		pageContent.removeBackground();
	}

	/**
	 * @param value
	 */
	public void setBackgroundColor(Color value) {
		pageContent.setPageBackground(value);
	}

	/**
	 * @param oldValue
	 * @param newValue
	 * @param navigationModeBox
	 */
	public void changeNavigationMode(String oldValue, String newValue, ComboBox<String> navigationModeBox) {
		pageContent.renamePage(newValue, navigationModeBox);		
	}

	public void setEditable(boolean budgedMode) {
		// The flag is passed as the page's locked state.
		pageContent.setPageLocked(budgedMode);
	}

	/**
	 * @param title
	 */
	public void setPageTitle(String title) {
		pageContent.setPageTitle(title);
	}

	/**
	 * @param oldValue
	 * @param newValue
	 */
	public void changeFilename(String oldValue, String newValue) {
		pageContent.movePage(oldValue, newValue);
	}

	public void changeUpgrade(String oldValue, String newValue, VBox upgradeDetailsBox, ScrollPane settingsScrollPane2) {
		// Only the new value is passed on, with both boxes the upgrade may fill.
		pageContent.applyUpgrade(newValue, upgradeDetailsBox, settingsScrollPane2);
		
	}
}
