/*
 * Builds the grid settings panel: a columns-by-rows pair of sliders, toggles for growing and
 * grouping buttons, and sliders for field margin and button spacing. Each control reports changes
 * to the GridListener given at construction, passing old and new values as ints and, for the grid
 * and spacing sliders, the slider objects too. The setters let the owner load a page's stored
 * values into the controls; a null listener makes the controls report nothing.
 */
package app.board;

import app.core.editor.BrightnessSlider;
import app.core.editor.ToggleSwitch;
import app.core.style.StyleProvider;
import app.core.widgets.DialogFactory;
import app.desktop.UiStyle;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public final class GridSettings extends VBox {

	private BrightnessSlider columnsSlider;
	private BrightnessSlider rowsSlider;
	private BrightnessSlider fieldMarginSlider;
	private BrightnessSlider buttonSpaceSlider;
	private ToggleSwitch growButtonsCheck;
	private ToggleSwitch groupButtonsCheck;

	
	/**
	 * @param width
	 * @param topMargin
	 * @param pageListener
	 */
	public GridSettings(int width, int topMargin, GridListener pageListener) {

		setPadding(new Insets(topMargin, 0, 0, 0));	// top right bottom left
		setSpacing(8);

		// The words "Settings" and "Instellingen" are removed from the localized heading and the
		// rest is trimmed.
		Label bgLbl = new Label(Messages.get("TouchObjectFrame.Label_grid_settings").replace("Settings", "").replace("Instellingen", "").trim());
		bgLbl.getStyleClass().add("panelSubTitle");
		bgLbl.setStyle(StyleProvider.getInstance().getStyle());
		getChildren().add(bgLbl);
		VBox.setMargin(bgLbl, new Insets(0, 0, 0, 0));	// top right bottom left

		HBox gridBox = new HBox();
		gridBox.setSpacing(10);

		// grid layout
		Label gridIconLbl = new Label("");
		// An empty zero-width label sits first in the row ahead of the sliders.
		UiStyle.setNodeWidth(gridIconLbl, 0);

		// columns and rows
		Label xLbl = new Label("x");
		xLbl.getStyleClass().add("whiteLabel");
		xLbl.setAlignment(Pos.CENTER);
		// The "x" label is 51 wide and moved down 4 so the row reads as columns x rows, such as "4
		// x 2".
		xLbl.setPrefWidth(51);
		HBox.setMargin(xLbl, new Insets(4, 0, 0, 0));	// top right bottom left

		// Both grid sliders run from 1 to 15 in steps of 1; the starting grid is 4 columns by 2
		// rows.
		columnsSlider = new BrightnessSlider(1, 15, 1, 4); // min, max, step, value
		// The lambda names its parameters (newValue, oldValue) and hands them to the listener in
		// the reverse order, truncated from double to int.
		columnsSlider.setOnValueChanged((newValue, oldValue) -> {
			if (pageListener != null){
				// Both sliders are passed whichever one moved; onRowsChanged below gets the same
				// pair.
				pageListener.onColumnsChanged((int) oldValue, (int) newValue, columnsSlider, rowsSlider);
			}
		});
		columnsSlider.setColors(StyleProvider.getInstance().getTheme().getPrimaryColor(), StyleProvider.getInstance().getTheme().getSecondaryColor());

		rowsSlider = new BrightnessSlider(1, 15, 1, 2); // min, max, step, value
		rowsSlider.setOnValueChanged((newValue, oldValue) -> {
			if (pageListener != null){
				pageListener.onRowsChanged((int) oldValue, (int) newValue, columnsSlider, rowsSlider);
			}
		});
		rowsSlider.setColors(StyleProvider.getInstance().getTheme().getPrimaryColor(), StyleProvider.getInstance().getTheme().getSecondaryColor());

		gridBox.getChildren().addAll(gridIconLbl, columnsSlider, xLbl, rowsSlider);
		VBox.setMargin(gridBox, new Insets(0, 0, 10, 0));	// top right bottom left
		getChildren().add(gridBox);

		// add switches
		growButtonsCheck = DialogFactory.createToggle(this, width - 25, Messages.get("MainStage.page_settings_grow_buttons"), newValue -> {
			if (pageListener != null) {
				pageListener.onGrowButtonsChanged(newValue);
			}
		});
		
		groupButtonsCheck = DialogFactory.createToggle(this, width - 25, Messages.get("MainStage.page_settings_group_buttons"), newValue -> {
			if (pageListener != null) {
				pageListener.onGroupButtonsChanged(newValue);
			}
		});

		fieldMarginSlider = DialogFactory.createSlider(this, Messages.get("MainStage.Label_field_margin"), width - 25, 0, 20, 1, 0, 1, (newValue, oldValue) -> {
			if (pageListener != null){
				pageListener.onMarginChanged((int) oldValue, (int) newValue);
			}
		});
		fieldMarginSlider.setColors(StyleProvider.getInstance().getTheme().getPrimaryColor(), StyleProvider.getInstance().getTheme().getSecondaryColor());

		buttonSpaceSlider = DialogFactory.createSlider(this, Messages.get("MainStage.Label_button_space"), width - 25, 0, 120, 1, 1, 4, (newValue, oldValue) -> {
			if (pageListener != null){
				// Only the spacing slider itself goes to the listener here, not the grid sliders.
				pageListener.onButtonSpaceChanged((int) oldValue, (int) newValue, buttonSpaceSlider);
			}
		});
		buttonSpaceSlider.setColors(StyleProvider.getInstance().getTheme().getPrimaryColor(), StyleProvider.getInstance().getTheme().getSecondaryColor());
	}
	

	/**
	 * @param checked
	 */
	public void setGrowButtons(boolean checked) {
		// Each setter checks its control for null first and does nothing if it is missing.
		if (growButtonsCheck != null) {
			growButtonsCheck.setOn(checked);
		}
	}

	/**
	 * @param checked
	 */
	public void setGroupButtons(boolean checked){
		if (groupButtonsCheck != null) {
			groupButtonsCheck.setOn(checked);
		}
	}
	
	/**
	 * @param value
	 */
	public void setFieldMargin(final int value) {
		if (fieldMarginSlider != null) {
			fieldMarginSlider.setValue(value);
		}
	}
	
	/**
	 * @param space
	 */
	public void setButtonSpace(double space) {
		// Unlike the other setters this takes a double, which goes to the slider without being
		// truncated.
		if (buttonSpaceSlider != null) {
			buttonSpaceSlider.setValue(space);
		}
	}
	
	/**
	 * @param columns
	 */
	public void setColumns(int columns) {
		if (columnsSlider != null) {
			columnsSlider.setValue(columns);
		}
	}
	
	/**
	 * @param rows
	 */
	public void setRows(int rows) {
		if (rowsSlider != null) {
			rowsSlider.setValue(rows);
		}
	}
}
