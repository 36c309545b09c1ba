package app.desktop;

import app.core.style.StyleProvider;
import app.frames.Messages;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * Ui Style Class made to hold styling information for nodes and to perform
 * certain general styling functions.
 */
public class UiStyle
{
	private Color borderColor;
	private Color textColor;
	private boolean compact;
	private boolean enabled;
	private int columnCount;
	private Color highlightColor;
	private boolean selected;
	private int cornerRadius;
	private int iconSize;
	private int padding;
	/**
	 * Margins start at 0 and theme at "Default"; every other field keeps the Java default until
	 * set.
	 */
	private int topMargin = 0;
	private int bottomMargin = 0;
	private int rightMargin = 0;
	private int leftMargin = 0;
	private boolean fullWidth;
	private int rowCount;
	private int gap;
	private String title;
	private String theme = "Default";
	private int borderWidth;
	private int elevation;
	private int radius;
	private Color hoverColor;
	private Color pressedColor;
	private int shadowSize;
	private int opacity;
	private boolean animated;
	private boolean focusable;
	private Color disabledColor;
	private int labelGap;
	private boolean draggable;
	private int tabIndex;
	
	/**
	 * Creates a HBox with a Cancel button and a Add button.
	 * 
	 * @param hostStage - Stage to close on Cancel event.
	 * @param action    - Action on Add button.
	 * @return Created HBox.
	 */
	public static HBox addButtonBar(Stage hostStage, EventHandler<ActionEvent> action)
	{
		HBox buttonBar = new HBox();
		buttonBar.setAlignment(Pos.BOTTOM_RIGHT);
		Button cancelButton = new Button(Messages.getString("General_cancel"));
		// The oversized preferred width, together with ALWAYS grow, makes both buttons stretch to
		// share the bar width equally.
		cancelButton.setPrefWidth(2500);
		cancelButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				// Cancel only hides the stage; it does not run the add action.
				hostStage.hide();
			}
		});
		cancelButton.getStyleClass().add("tertiaryButton");
		Button addButton = new Button(Messages.getString("General_add"));
		addButton.setPrefWidth(2500);
		addButton.getStyleClass().add("primaryButton");
		addButton.setOnAction(action);
		buttonBar.getChildren().add(cancelButton);
		buttonBar.getChildren().add(addButton);
		HBox.setHgrow(cancelButton, Priority.ALWAYS);
		HBox.setHgrow(addButton, Priority.ALWAYS);
		// Outer edges get 8 and inner edges 4, so the two buttons sit 8 apart, matching the outer
		// spacing.
		HBox.setMargin(cancelButton, new Insets(0, 4, 8, 8));
		HBox.setMargin(addButton, new Insets(0, 8, 8, 4));
		addButton.setStyle("-" + "fx-");
		return buttonBar;
	}
	
	/**
	 * Creates a HBox with a Cancel button and a Save button.
	 * 
	 * @param saveAction   - Action on Save button.
	 * @param cancelAction - Action on Cancel button.
	 * @return Created HBox.
	 */
	public static HBox saveButtonBar(EventHandler<ActionEvent> saveAction, EventHandler<ActionEvent> cancelAction)
	{
		HBox buttonBar = new HBox();
		buttonBar.setAlignment(Pos.BOTTOM_RIGHT);
		Button cancelButton = new Button(Messages.getString("General_cancel"));
		// Same sizing as the add bar, so both bars lay out alike.
		cancelButton.setPrefWidth(2500);
		cancelButton.setOnAction(cancelAction);
		cancelButton.getStyleClass().add("tertiaryButton");
		Button saveButton = new Button(Messages.getString("General_save"));
		saveButton.setPrefWidth(2500);
		saveButton.getStyleClass().add("primaryButton");
		saveButton.setOnAction(saveAction);
		buttonBar.getChildren().add(cancelButton);
		buttonBar.getChildren().add(saveButton);
		HBox.setHgrow(cancelButton, Priority.ALWAYS);
		HBox.setHgrow(saveButton, Priority.ALWAYS);
		HBox.setMargin(cancelButton, new Insets(0, 4, 8, 8));
		HBox.setMargin(saveButton, new Insets(0, 8, 8, 4));
		return buttonBar;
	}
	
	/**
	 * Creates a styled title bar whose exit button hides hostStage.
	 */
	public static BorderPane windowTitleBar(Stage hostStage, String title)
	{
		BorderPane titleBarPane = new BorderPane();
		titleBarPane.getStyleClass().add("generalTitleBar");
		titleBarPane.setStyle(StyleProvider.getInstance().getStyle());
		BorderPane.setMargin(titleBarPane, new Insets(0, 2, 0, 2));
		// title must not be null; it is upper-cased for display.
		Label titleLabel = new Label(title.toUpperCase());
		titleLabel.getStyleClass().add("generalTitleBarText");
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		// On Mac the exit button sits left of the title; elsewhere it sits at the right edge.
		if (TrayManager.isMac())
		{
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else
		{
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				hostStage.hide();
			}
		});
		if (TrayManager.isMac())
		{
			// The 10-pixel spacing separates the exit button from the title on Mac.
			HBox leftHBox = new HBox(10);
			leftHBox.getChildren().add(exitButton);
			leftHBox.getChildren().add(titleLabel);
			titleBarPane.setLeft(leftHBox);
		}
		else
		{
			titleBarPane.setLeft(titleLabel);
			titleBarPane.setRight(exitButton);
		}
		return titleBarPane;
	}
	/**
	 * Creates a simple BorderPane for title bars.
	 * 
	 * @param title - Text of title bar.
	 * @return Created BorderPane.
	 */
	public static BorderPane simpleTitleBar(String title)
	{
		BorderPane titleBarPane = new BorderPane();
		titleBarPane.getStyleClass().add("generalTitleBar");
		Label titleLabel = new Label(title.toUpperCase());
		titleLabel.getStyleClass().add("generalTitleBarText");
		titleBarPane.setLeft(titleLabel);
		return titleBarPane;
	}
	/**
	 * Creates a title bar with an exit button. Creates button with custom
	 * event handler.
	 * 
	 * @param title   - Text of title bar.
	 * @param handler - Event handler of button.
	 * @return Created BorderPane.
	 */
	public static BorderPane titleBarWithHandler(String title, EventHandler handler)
	{
		BorderPane titleBarPane = new BorderPane();
		titleBarPane.getStyleClass().add("generalTitleBar");
		Label titleLabel = new Label(title.toUpperCase());
		titleLabel.getStyleClass().add("generalTitleBarText");
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (TrayManager.isMac())
		{
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else
		{
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(handler);
		if (TrayManager.isMac())
		{
			HBox leftHBox = new HBox(10);
			leftHBox.getChildren().add(exitButton);
			leftHBox.getChildren().add(titleLabel);
			titleBarPane.setLeft(leftHBox);
		}
		else
		{
			titleBarPane.setLeft(titleLabel);
			titleBarPane.setRight(exitButton);
		}
		return titleBarPane;
	}
	
	/**
	 * Creates a title bar with an exit button in a box. Creates button with default
	 * event handler.
	 * 
	 * @param hostStage - Stage to close on button click.
	 * @param title     - Text of Title bar.
	 * @return Created BorderPane.
	 */
	public static BorderPane titleBarWithButtonBox(Stage hostStage, String title)
	{
		BorderPane titleBarPane = new BorderPane();
		titleBarPane.getStyleClass().add("generalTitleBar");
		Label titleLabel = new Label(title.toUpperCase());
		titleLabel.getStyleClass().add("generalTitleBarText");
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (TrayManager.isMac())
		{
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else
		{
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				hostStage.hide();
			}
		});
		if (TrayManager.isMac())
		{
			// Unlike windowTitleBar, this box has no spacing, so button and title touch.
			HBox leftHBox = new HBox();
			leftHBox.getChildren().add(exitButton);
			leftHBox.getChildren().add(titleLabel);
			titleBarPane.setLeft(leftHBox);
		}
		else
		{
			// The button is wrapped in its own box on the right, apart from the title on the left.
			HBox rightHBox = new HBox();
			rightHBox.getChildren().add(exitButton);
			titleBarPane.setRight(rightHBox);
			titleBarPane.setLeft(titleLabel);
		}
		return titleBarPane;
	}
	
	/**
	 * Adds the shared stylesheets and base class to the pane and sets the window icon on the
	 * stage.
	 */
	public static void applyStyles(StackPane dialogBasePane, Stage dialogToClose)
	{
		dialogBasePane.getStylesheets().add("frames.css");
		dialogBasePane.getStyleClass().add("baseStage");
		dialogBasePane.getStylesheets().add("/resources/colorpicker.css");
		dialogToClose.getIcons().add(ImageLoader.getInstance().getImage("androidicon.png"));
	}
	
	public static void setButtonSize(Button button, int width, int height)
	{
		// Setting min, pref and max to the same value pins the size so the layout cannot grow or
		// shrink the button.
		button.setPrefWidth(width);
		button.setMaxWidth(width);
		button.setMinWidth(width);
		button.setPrefHeight(height);
		button.setMaxHeight(height);
		button.setMinHeight(height);
	}
	public static void setPaneWidth(Pane pane, int width)
	{
		// Pins the pane width the same way: min, pref and max are all equal.
		pane.setPrefWidth(width);
		pane.setMaxWidth(width);
		pane.setMinWidth(width);
	}
	public static void setControlWidth(Control control, int width)
	{
		control.setPrefWidth(width);
		control.setMaxWidth(width);
		control.setMinWidth(width);
	}
	public static void setFixedWidth(Control control, int width)
	{
		setControlWidth(control, width);
	}
	public static void setNodeWidth(Node node, int width)
	{
		// Only a Region has settable sizes; pinned like the others: min, pref and max are equal.
		if (node instanceof Region region)
		{
			region.setPrefWidth(width);
			region.setMaxWidth(width);
			region.setMinWidth(width);
		}
	}
	
	public static void setPaneHeight(Pane pane, int height)
	{
		// Pins the pane height: min, pref and max are all equal.
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		pane.setMinHeight(height);
	}
	public static void setControlHeight(Control control, int height)
	{
		control.setPrefHeight(height);
		control.setMaxHeight(height);
		control.setMinHeight(height);
	}
	public static void setControlHeight(Pane pane, int height) { setPaneHeight(pane, height); }
	public static void setNodeHeight(Node node, int height)
	{
		if (node instanceof Region region)
		{
			region.setPrefHeight(height);
			region.setMaxHeight(height);
			region.setMinHeight(height);
		}
	}
	
	public static void setControlSize(Control control, int width, int height)
	{
		// Pins both dimensions so the control keeps exactly this size in any layout.
		control.setPrefHeight(height);
		control.setMaxHeight(height);
		control.setMinHeight(height);
		control.setPrefWidth(width);
		control.setMaxWidth(width);
		control.setMinWidth(width);
		
	}
	/**
	 * Takes doubles, unlike the other helpers, so fractional sizes pass through unchanged.
	 */
	public static void setPaneSize(Pane pane, double width, double height)
	{
		pane.setPrefWidth(width);
		pane.setMaxWidth(width);
		pane.setMinWidth(width);
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		pane.setMinHeight(height);
	}
	/* Standard Methods */
	/**
	 * @return the borderColor
	 */
	public Color getBorderColor()
	{
		return borderColor;
	}
	/**
	 * @param borderColor the borderColor to set
	 */
	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}
	/**
	 * @return the textColor
	 */
	public Color getTextColor()
	{
		return textColor;
	}
	/**
	 * @param textColor the textColor to set
	 */
	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
	}
	/**
	 * @return the compact
	 */
	public boolean isCompact()
	{
		return compact;
	}
	/**
	 * @param compact the compact to set
	 */
	public void setCompact(boolean compact)
	{
		this.compact = compact;
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	/**
	 * @return the columnCount
	 */
	public int getColumnCount()
	{
		return columnCount;
	}
	/**
	 * @param columnCount the columnCount to set
	 */
	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}
	/**
	 * @return the highlightColor
	 */
	public Color getHighlightColor()
	{
		return highlightColor;
	}
	/**
	 * @param highlightColor the highlightColor to set
	 */
	public void setHighlightColor(Color highlightColor)
	{
		this.highlightColor = highlightColor;
	}
	/**
	 * Sets Selected
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	/**
	 * @return True if Selected.
	 */
	public boolean isSelected()
	{
		return selected;
	}
	/**
	 * @return the cornerRadius
	 */
	public int getCornerRadius()
	{
		return cornerRadius;
	}
	/**
	 * @param cornerRadius the cornerRadius to set
	 */
	public void setCornerRadius(int cornerRadius)
	{
		this.cornerRadius = cornerRadius;
	}
	/**
	 * @return the iconSize
	 */
	public int getIconSize()
	{
		return iconSize;
	}
	/**
	 * @param iconSize the iconSize to set
	 */
	public void setIconSize(int iconSize)
	{
		this.iconSize = iconSize;
	}
	/**
	 * @return the padding
	 */
	public int getPadding()
	{
		return padding;
	}
	/**
	 * @param padding the padding to set
	 */
	public void setPadding(int padding)
	{
		this.padding = padding;
	}
	/**
	 * @return the topMargin
	 */
	public int getTopMargin()
	{
		return topMargin;
	}
	/**
	 * @param topMargin the topMargin to set
	 */
	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
	}
	/**
	 * @return the bottomMargin
	 */
	public int getBottomMargin()
	{
		return bottomMargin;
	}
	/**
	 * @param bottomMargin the bottomMargin to set
	 */
	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}
	/**
	 * 
	 * @param bool
	 */
	public void setFullWidth(boolean bool)
	{
		this.fullWidth = bool;
	}
	/**
	 * 
	 * @return true if full width
	 */
	public boolean isFullWidth()
	{
		return fullWidth;
	}
	/**
	 * @return the rowCount
	 */
	public int getRowCount()
	{
		return rowCount;
	}
	/**
	 * @param rowCount the rowCount to set
	 */
	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}
	/**
	 * @param gap the gap to set
	 */
	public void setGap(int gap)
	{
		this.gap = gap;
	}
	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	/**
	 * @return the gap
	 */
	public int getGap()
	{
		return gap;
	}
	/**
	 * @param theme the theme to set
	 */
	public void setTheme(String theme)
	{
		this.theme = theme;
	}
	/**
	 * @return the theme
	 */
	public String getTheme()
	{
		return theme;
	}
	/**
	 * @param borderWidth the borderWidth to set
	 */
	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
	}
	/**
	 * @return the elevation
	 */
	public int getElevation()
	{
		return elevation;
	}
	/**
	 * @param elevation the elevation to set
	 */
	public void setElevation(int elevation)
	{
		this.elevation = elevation;
	}
	/**
	 * @return the radius
	 */
	public int getRadius()
	{
		return radius;
	}
	/**
	 * @param radius the radius to set
	 */
	public void setRadius(int radius)
	{
		this.radius = radius;
	}
	/**
	 * @return the hoverColor
	 */
	public Color getHoverColor()
	{
		return hoverColor;
	}
	/**
	 * @param hoverColor the hoverColor to set
	 */
	public void setHoverColor(Color hoverColor)
	{
		this.hoverColor = hoverColor;
	}
	/**
	 * @return the pressedColor
	 */
	public Color getPressedColor()
	{
		return pressedColor;
	}
	/**
	 * @param pressedColor the pressedColor to set
	 */
	public void setPressedColor(Color pressedColor)
	{
		this.pressedColor = pressedColor;
	}
	/**
	 * @return the shadowSize
	 */
	public int getShadowSize()
	{
		return shadowSize;
	}
	/**
	 * @param shadowSize the shadowSize to set
	 */
	public void setShadowSize(int shadowSize)
	{
		this.shadowSize = shadowSize;
	}
	/**
	 * @return the borderWidth
	 */
	public int getBorderWidth()
	{
		return borderWidth;
	}
	/**
	 * @param opacity the opacity to set
	 */
	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}
	/**
	 * @return the opacity
	 */
	public int getOpacity()
	{
		return opacity;
	}
	/**
	 * @param animated the animated to set
	 */
	public void setAnimated(boolean animated)
	{
		this.animated = animated;
	}
	/**
	 * @return the animated
	 */
	public boolean isAnimated()
	{
		return animated;
	}
	/**
	 * @param focusable the focusable to set
	 */
	public void setFocusable(boolean focusable)
	{
		this.focusable = focusable;
	}
	/**
	 * @return the focusable
	 */
	public boolean isFocusable()
	{
		return focusable;
	}
	/**
	 * @param disabledColor the disabledColor to set
	 */
	public void setDisabledColor(Color disabledColor)
	{
		this.disabledColor = disabledColor;
	}
	/**
	 * @return the disabledColor
	 */
	public Color getDisabledColor()
	{
		return disabledColor;
	}
	/**
	 * @param labelGap the labelGap to set
	 */
	public void setLabelGap(int labelGap)
	{
		this.labelGap = labelGap;
	}
	/**
	 * @return the labelGap
	 */
	public int getLabelGap()
	{
		return labelGap;
	}
	/**
	 * @return the draggable
	 */
	public boolean isDraggable()
	{
		return draggable;
	}
	/**
	 * @param draggable the draggable to set
	 */
	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
	}
	/**
	 * @param tabIndex the tabIndex to set
	 */
	public void setTabIndex(int tabIndex)
	{
		this.tabIndex = tabIndex;
	}
	/**
	 * @return the tabIndex
	 */
	public int getTabIndex()
	{
		return tabIndex;
	}
	/**
	 * @param leftMargin the leftMargin to set
	 */
	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
	}
	/**
	 * @return the leftMargin
	 */
	public int getLeftMargin()
	{
		return leftMargin;
	}
	/**
	 * @param rightMargin the rightMargin to set
	 */
	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
	}
	/**
	 * @return the rightMargin
	 */
	public int getRightMargin()
	{
		return rightMargin;
	}
}
