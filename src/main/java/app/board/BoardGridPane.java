package app.board;

import app.actions.ifstatement.ConditionBuilder;
import app.actions.ifstatement.EndIfStatement;
import app.actions.ifstatement.ExtendedIfStatement;
import app.actions.ifstatement.line.IfStatementLine;
import app.board.events.PageLinkEvent;
import app.remote.events.buttons.ButtonChangedEvent;
import app.main.MainWindow;
import app.core.actions.ActionUtils;
import app.core.actions.AlertDialog;
import app.core.actions.QuestionDialog;
import app.core.config.ActionDefaults;
import app.core.actions.base.ActionBase;
import app.core.base.actions.ActionParser;
import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;
import app.core.events.grid.CellChangedEvent;
import app.core.editor.TileBase;
import app.core.editor.TileView;
import app.core.launcher.ActionContext;
import app.core.launcher.AppEntry;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.launcher.SelectionEntry;
import app.core.launcher.UrlShortcut;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.core.state.StateBuilder;
import app.core.utilities.Pref;
import app.core.style.StyleProvider;
import app.core.controls.dial.DialTile;
import app.core.controls.slider.SliderTile;
import app.core.controls.special.SpecialTile;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.FileIo;
import app.desktop.Settings;
import app.desktop.StringUtils;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.integration.files.FileDroppedEvent;
import app.integration.files.ResponseWaiter;
import app.frames.ActionWindow;
import app.frames.Messages;
import app.pages.actions.GoToPageAction;
import app.pages.actions.GoToPageOnDeviceAction;
import app.screen.actions.FocusCondition;
import app.weldedex.CommandAction;
import app.weldedex.OpenUrlAction;
import app.weldedex.RunWindowsAppsAction;
import app.upgrade.styles.ButtonStyleBuilder;
import app.upgrade.styles.StateFormatter;
import app.upgrade.styles.icons.IconEdit;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Pane that shows the button grid of a page and handles the user's work on it:
 * dragging, copy and paste, dropped files and shortcuts, the context menu and
 * the drawing of the tiles.
 */
public final class BoardGridPane extends Pane {

	private Pane gridPane;
	BoardLayout layout;
	private int cellSize;
	private int cellWidth;
	private int cellHeight;
	int tileWidth;
	int tileHeight;
	int spaceX;
	int spaceY;
	int offsetX = 0;
	int offsetY = 0;
	private boolean[][] occupied = new boolean[15][15];
	private ActionContext[ ][ ] anchors = new ActionContext[15][15];
	private Point pressPoint = new Point();
	Point screenPoint = new Point();
	AtomicBoolean dragging = new AtomicBoolean(false);
	private ArrayList<SelectionEntry> selectedItems = new ArrayList<SelectionEntry>();
	ActionContext pressCell = new ActionContext(-1, -1);
	ActionContext dragCell = new ActionContext(-1, -1);
	ActionContext dragOffset = new ActionContext(0, 0);
	int pressIndex;
	int dragIndex;
	TileBase activeTile;
	ButtonList dragElement;
	private ArrayList<String> copiedActions = null;
	private ArrayList<String> copiedEvents = null;
	private ArrayList<String> copiedConnectors = null;
	private UiStyle copiedStyle = null;
	private ButtonList copiedButton = null;
	private String copiedHoldDown = null;
	private String copiedHoldUp = null;
	Page page;
	int gap;
	private double scale = -1.0d;
	private Pane shadeTop;
	private Pane shadeBottom;
	private PageSidebar sidebar = null;

	public BoardGridPane() {
		scale = Pref.getInstance().getScaleFactor();
	}

	public final void bind(double factor, Page boundPage) {
		this.scale = factor;
		this.page = boundPage;
		rebuild();
		// The shades are only visible while the pointer is over the pane; the null checks cover
		// pages that never created them.
		this.setOnMouseEntered((evt) -> {
			if (shadeTop != null) {
				shadeTop.setVisible(true);
			}
			if (shadeBottom != null) {
				shadeBottom.setVisible(true);
			}
		});
		this.setOnMouseExited((evt) -> {
			if (shadeTop != null) {
				shadeTop.setVisible(false);
			}
			if (shadeBottom != null) {
				shadeBottom.setVisible(false);
			}
		});
	}

	public final void rebuild() {
		this.getChildren().clear();
		// 192 pixels are reserved for the window area above and below the grid; on Linux the scene
		// size is used instead of the window size, because the two differ there.
		double windowWidth = MainWindow.MainWindow.getWidth() - sidebarWidth();
		double windowHeight = (MainWindow.MainWindow.getHeight() - 192);
		if (TrayManager.isLinux()) {
			windowWidth = MainWindow.MainWindow.getScene().getWidth() - sidebarWidth();
			windowHeight = (MainWindow.MainWindow.getScene().getHeight() - 192);
		}
		layout = new BoardLayout(windowWidth, windowHeight, page.getCornerRadius());
		UiStyle.setPaneSize(this, layout.getOuterWidth(), layout.getOuterHeight());
		double pageW = MainWindow.MainWindow.getWidth() - sidebarWidth();
		double pageH = (MainWindow.MainWindow.getHeight() - 192);
		if (TrayManager.isLinux()) {
			pageW = MainWindow.MainWindow.getScene().getWidth() - sidebarWidth();
			pageH = (MainWindow.MainWindow.getScene().getHeight() - 192);
		}
		// A positive scale is the page's height/width ratio. At most 1 the full width is kept and
		// the height follows, e.g. 1000 wide at 0.5 gives 500; above 1 the height is fixed and the
		// width follows so the grid still fits.
		if (scale > 0) {
			double targetWidth = pageW;
			double targetHeight = pageW * scale;
			if (scale > 1.0d) {
				targetHeight = pageH;
				targetWidth = pageH / scale;
			}
			layout.resize((int) targetWidth, (int) targetHeight, this.page.getCornerRadius());
		}
		Pane frame = new Pane();
		UiStyle.setPaneSize(frame, layout.getInnerWidth(), layout.getInnerHeight());
		frame.setStyle(
				"-fx-background-radius: "
						+ layout.getRadius()
						+ "px;-fx-background-color: linear-gradient(to bottom, #323232, #1a1a1a);"
						+ "-fx-border-color: #cecbd2;-fx-border-width: "
						+ layout.getBorderWidth()
						+ "px;-fx-border-radius: "
						+ layout.getRadius()
						+ "px;");
		Pane.positionInArea(frame, layout.getX() + layout.getMargin(), layout.getY() + layout.getMargin(), layout.getInnerWidth(), layout.getInnerHeight(), 0, null, HPos.LEFT, VPos.TOP, true);
		this.getChildren().add(frame);
		// clearCells creates a new gridPane, so it must run before the background and style are
		// applied to it below.
		clearCells();
		String color = ColorUtils.toCssColor(this.page.getBackgroundColor());
		String bgColor = "";
		// An image background replaces the colour; a blank or whitespace-only image name falls
		// back to the page colour.
		boolean useImage = (this.page.getBackgroundImage() != null && !this.page.getBackgroundImage().trim().isEmpty());
		if (useImage) {
			File file = new File(this.page.getBackgroundImagePath());
			Image image = new Image(file.toURI().toString(), layout.getCellAreaWidth(), layout.getCellAreaHeight(), false, true);
			BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, null, null);
			gridPane.setBackground(new Background(backgroundImage));
		} else {
			bgColor = bgColor + "-fx-background-color: " + color + ";";
		}
		// Cell metrics must be computed before the style builders run, because they read the
		// layout with its offsets set.
		computeLayout();
		switch (this.page.getStyleType()) {
			// Style type 101 appends the generated button style to the background rule, while 201
			// adds its formatted state only when the result is not blank; other types keep just
			// the background.
			case 101:
				if (!this.page.getStyleJson().trim().isEmpty()) {
					JSONObject json = new JSONObject(this.page.getStyleJson());
					bgColor = bgColor + ButtonStyleBuilder.build(json, this.page, layout);
				}
				break;
			case 201:
				if (!this.page.getStyleJson().trim().isEmpty()) {
					JSONObject json = new JSONObject(this.page.getStyleJson());
					String style = StateFormatter.format(json, layout.getCellAreaWidth(), layout.getCellAreaHeight(), gridPane, bgColor);
					if (!style.trim().isEmpty()) {
						bgColor = bgColor + style;
					}
				}
				break;
			default:
				break;
		}
		gridPane.setStyle(bgColor);
		UiStyle.setPaneSize(gridPane, layout.getCellAreaWidth(), layout.getCellAreaHeight());
		Pane.positionInArea(gridPane, layout.getX() + layout.getMargin() + layout.getFramePadding() + layout.getBorderWidth(), layout.getY() + layout.getMargin() + layout.getFramePadding() + layout.getBorderWidth(), layout.getCellAreaWidth(), layout.getCellAreaHeight(), 0, null, HPos.LEFT, VPos.TOP, true);
		this.getChildren().add(gridPane);
		layoutTiles();
		// The overlay is added last so it sits above the grid and is not removed by later
		// children.
		showProOverlay();
	}

	/**
	 * Shades the part of the grid beyond four columns and two rows, with a notice
	 * below, unless the connection manager allows the full grid.
	 */
	private void showProOverlay() {
		// Nothing is shaded when the feature is enabled or a device has ever connected.
		if (ConnectionManager.getInstance().isFeatureEnabled() || ConnectionManager.getInstance().hasEverConnected()) {
			return;
		}
		int pColumns = page.getColumns();
		int pRows = page.getRows();
		// Pages of at most four columns and two rows fit in the unshaded area, so no overlay is
		// needed.
		if (pColumns < 5 && pRows < 3) {
			return;
		}
		shadeTop = null;
		shadeTop = new Pane();
		shadeTop.setStyle("-fx-background-color: rgba(0, 0, 0, 0.7);");
		// Both shades ignore mouse input so the grid under them still receives presses and drags.
		shadeTop.setMouseTransparent(true);
		this.getChildren().add(shadeTop);
		shadeBottom = null;
		shadeBottom = new StackPane();
		shadeBottom.setStyle("-fx-background-color: rgba(0, 0, 0, 0.7);");
		shadeBottom.setMouseTransparent(true);
		this.getChildren().add(shadeBottom);
		int pGap = Math.max(1, (int) (page.getSpacing() * layout.getScale()));
		double pColumnWidth = layout.getCellAreaWidth() - (layout.getEdgeInset() * 2d);
		double pTileWidth = pColumnWidth / pColumns;
		// The top shade starts right after the fourth column, including half a gap; e.g. with an
		// area 600 wide, inset 10 and 6 columns each column is about 96.7 wide, so it starts about
		// 397 pixels into the cell area.
		int pX = (int) (layout.getX() + layout.getMargin() + layout.getFramePadding() + layout.getBorderWidth() + layout.getEdgeInset() + (pGap * 0.5d) + (pTileWidth * 4));
		int pWidth = (int) (layout.getCellAreaWidth() - (layout.getEdgeInset() + (pGap * 0.5d) + (pTileWidth * 4)));
		double pColumnHeight = layout.getCellAreaHeight() - (layout.getEdgeInset() * 2d);
		int pTileHeight = (int) (pColumnHeight / pRows);
		int pY = layout.getY() + layout.getMargin() + layout.getFramePadding() + layout.getBorderWidth();
		// The top shade covers only the first two rows; the bottom shade covers everything below
		// it at full width.
		int pHeight = (pTileHeight * 2) + (int) layout.getEdgeInset();
		UiStyle.setPaneWidth(shadeTop, pWidth);
		UiStyle.setPaneHeight(shadeTop, pHeight);
		Pane.positionInArea(shadeTop, pX, pY, pWidth, pHeight, 0, null, HPos.LEFT, VPos.TOP, true);
		UiStyle.setPaneWidth(shadeBottom, layout.getCellAreaWidth());
		UiStyle.setPaneHeight(shadeBottom, layout.getCellAreaHeight() - pHeight);
		Pane.positionInArea(shadeBottom, layout.getX() + layout.getMargin() + layout.getFramePadding() + layout.getBorderWidth(), pY + pHeight, layout.getCellAreaWidth(), layout.getCellAreaHeight() - pHeight, 0, null, HPos.LEFT, VPos.TOP, true);
		VBox errorContainer = new VBox(10);
		errorContainer.setAlignment(Pos.TOP_CENTER);
		errorContainer.setFillWidth(true);
		Label title = new Label(Messages.get("Upgrades.warning_need_pro_title"));
		title.setStyle("-fx-text-fill: white;-fx-font-size: 20px;-fx-font-weight: bold;-fx-text-alignment: center;");
		errorContainer.getChildren().add(title);
		VBox.setMargin(title, new Insets(70, 0, 0, 0));
		Label text = new Label(Messages.get("Upgrades.msg_info_need_pro_for_full_grid_size"));
		text.setStyle("-fx-text-fill: white;-fx-font-size: 16px;-fx-text-alignment: center;");
		text.setWrapText(true);
		text.setMaxWidth(layout.getCellAreaWidth() - 100);
		errorContainer.getChildren().add(text);
		// The notice is only shown when a bottom shade region exists below the first two rows.
		if (pRows > 2) {
			shadeBottom.getChildren().add(errorContainer);
		}
	}

	private void clearCells() {
		if (gridPane != null) {
			for (Node child : gridPane.getChildren()) {
				if (child instanceof TileView) {
					TileView tile = (TileView) child;
					// Old tiles are reset before removal so they release what they hold before the
					// pane drops them.
					tile.reset();
				}
			}
			gridPane.getChildren().clear();
			gridPane.setBackground(null);
			gridPane = null;
		}
		gridPane = new Pane();
		UiStyle.setPaneSize(gridPane, layout.getCellAreaWidth(), layout.getCellAreaHeight());
	}

	private void computeLayout() {
		int pColumns = page.getColumns();
		int pRows = page.getRows();
		if (page.getSpacing() > 0) {
			gap = Math.max(1, (int) (page.getSpacing() * layout.getScale()));
		} else {
			gap = 0;

		}
		offsetX = 0;
		offsetY = 0;
		double padding = layout.getEdgeInset() * 2;
		// Cell size is the area minus both edge insets and the gaps between cells, divided by the
		// count. Example: 500 high, inset 10, 4 rows, gap 10 gives (500-20-30)/4 = 112.
		cellHeight = (int) ((layout.getCellAreaHeight() - padding - (gap * (pRows - 1))) / pRows);
		cellWidth = (int) ((layout.getCellAreaWidth() - padding - (gap * (pColumns - 1))) / pColumns);
		// The smaller of the two sizes is used so square cells fit on both axes.
		cellSize = ((cellHeight < cellWidth) ? cellHeight : cellWidth);
		spaceX = 0;
		spaceY = 0;
		if (!page.isFluid()) {
			if (!page.isCentered()) {
				// Fixed, not centred: the leftover width is spread as extra spacing between
				// columns, and only the remainder of that integer division is split into the side
				// margins.
				int smallerWidth = (int) ((cellSize * pColumns) + (gap * (pColumns - 1)) + padding);
				int widthOffset = layout.getCellAreaWidth() - smallerWidth;
				if (pColumns > 1) {
					// With one column there is nothing to spread between, so spaceX stays 0 and
					// the whole leftover becomes the margin.
					spaceX = widthOffset / (pColumns - 1);
				}
				offsetX = (int) ((widthOffset - (spaceX * (pColumns - 1))) * 0.5d);
				int smallerHeight = (int) ((cellSize * pRows) + (gap * (pRows - 1)) + padding);
				int heightOffset = layout.getCellAreaHeight() - smallerHeight;
				if (pRows > 1) {
					spaceY = heightOffset / (pRows - 1);
				}
				offsetY = (int) ((heightOffset - (spaceY * (pRows - 1))) * 0.5d);
			} else {
				// Fixed and centred: cells keep the plain gap and the leftover space is split
				// equally on both sides.
				int smallerWidth = (int) ((cellSize * pColumns) + (gap * (pColumns - 1)) + padding);
				int widthOffset = layout.getCellAreaWidth() - smallerWidth;
				offsetX = (widthOffset / 2);
				int smallerHeight = (int) ((cellSize * pRows) + (gap * (pRows - 1)) + padding);
				int heightOffset = layout.getCellAreaHeight() - smallerHeight;
				offsetY = (heightOffset / 2);
			}
		} else {
			if (!page.isCentered()) {
				double realAreaWidth = layout.getCellAreaWidth();
				double r = ((cellWidth * pColumns) + (gap * (pColumns - 1)));
				// Fluid pages only need to centre the rounding remainder lost when the cell size
				// was truncated to an integer; ceil keeps a fractional area width from producing a
				// negative margin.
				double freeSpace = Math.ceil(realAreaWidth) - (padding + r);
				offsetX = offsetX + (int) (freeSpace * 0.5d);
				double realAreaHeight = layout.getCellAreaHeight();
				r = ((cellHeight * pRows) + (gap * (pRows - 1)));
				freeSpace = Math.ceil(realAreaHeight) - (padding + r);
				offsetY = offsetY + (int) (freeSpace * 0.5d);
			}
		}
		// The offsets are mirrored into the layout so other code that reads the layout places
		// things the same way as this pane.
		layout.setOffsetX(offsetX);
		layout.setOffsetY(offsetY);
	}

	private void layoutTiles() {
		int pColumns = page.getColumns();
		int pRows = page.getRows();
		// Both grids are reset to their full 15x15 size, not just the page's size, so nothing from
		// a previous larger page survives.
		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 15; col++) {
				occupied[col][row] = false;
				anchors[row][col] = null;
				// Each slot gets its own ActionContext because addPageButton mutates the stored
				// object in place; sharing one instance would make every cell point to the same
				// anchor.
				anchors[row][col] = new ActionContext(-1, -1);
			}
		}
		computeLayout();
		for (int r = 0; r < pRows; r++) {
			for (int c = 0; c < pColumns; c++) {
				// A cell is only a real tile when it is not covered by a spanning button placed
				// earlier in this row-major scan and the page has a button there; everything else
				// gets an empty placeholder tile.
				if (!occupied[c][r] && page.getButton(c, r) != null) {
					StringUtils.markCell(new ActionContext(c, r), pColumns);
					this.addPageButton(c, r);
				} else {
					TileView emptyTile = new TileView();
					emptyTile.setPosition(c, r);
					gridPane.getChildren().add(emptyTile);
				}
			}
		}
	}

	private int sidebarWidth() {
		if (sidebar != null) {
			return sidebar.getPreferredWidth();
		}
		// Width used for the sidebar when none is attached yet.
		return 286;
	}

	// =========================
	// URL DROP
	// =========================
	private void applyUrlShortcut(final JSONObject object, final ButtonList button, final int col, final int row, final UrlShortcut urlShortcut) {
		// The dropped-file JSON always carries filename and filepath, so more than two keys means
		// the helper also returned an icon and possibly a name.
		final boolean isImageReady = (object.length() > 2);
		final File file = new File(urlShortcut.getPath());
		final String name = file.getName();
		// Name without extension; a name with no dot is kept whole.
		button.setName(FilenameUtils.removeExtension(name).trim());
		if (isImageReady) {
			// A time-based image name keeps each dropped icon in its own file.
			button.setImage("ff_" + System.currentTimeMillis() + ".png", object.getString("icon"));
			button.setUseIcon(false);
			button.setDisplayMode(3);
			// The new icon is pushed only to devices currently showing this page.
			for (MobileConnection c : ConnectionManager.getInstance().getConnections()) {
				if (c.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
					c.sendImageFile(page.getName(), col, row, new File(button.getIconPath()), button.getImageName(), true);
				}
			}
			if (object.has("name") && object.getString("name") != null && !object.getString("name").isBlank()) {
				button.setName(object.getString("name").trim());
			}
		}
		button.getActions().clear();
		boolean isSpecial = false;
		if (urlShortcut.getType() == UrlShortcut.TYPE_EPIC) {
			String rawId = urlShortcut.getUrl().replace("com.epicgames.launcher://apps/", "");
			// Epic launcher URLs carry the app id before a query string; a URL without "?" makes
			// indexOf return -1 and substring throw.
			rawId = rawId.substring(0, rawId.indexOf("?"));
			for (AppEntry app : ResponseWaiter.getInstalledApps()) {
				Logger.getInstance().info("System", rawId + " = " + app.getStoreKey());
				if (app.getStoreKey().equalsIgnoreCase(rawId)) {
					isSpecial = true;
					RunWindowsAppsAction action = new RunWindowsAppsAction();
					action.configure(3, app.toJson());
					button.getActions().add(action);
					break;
				}
			}
		} else {
			if (urlShortcut.getType() == UrlShortcut.TYPE_STEAM) {
				String rawId = urlShortcut.getUrl().replace("steam://rungameid/", "");
				for (AppEntry app : ResponseWaiter.getSteamApps()) {
					Logger.getInstance().info("System", rawId + " = " + app.getAppId());
					// Steam app ids are compared without the "acf=" prefix and case-insensitively.
					if (app.getAppId().replace("acf=", "").equalsIgnoreCase(rawId)) {
						isSpecial = true;
						RunWindowsAppsAction action = new RunWindowsAppsAction();
						action.configure(1, app.toJson());
						button.getActions().add(action);
						break;
					}
				}
			}
		}
		// When no installed launcher app matched, the shortcut falls back to opening the path as a
		// URL.
		if (!isSpecial) {
			OpenUrlAction action = new OpenUrlAction();
			action.setTarget(urlShortcut.getPath());
			button.getActions().add(action);
		}
		// Save, redraw, then notify devices, so devices receive the stored state.
		page.save();
		rebuild();
		ConnectionManager.getInstance().broadcastPageUpdate(page, col, row);
	}

	protected final void onShortcutDrop(int col, int row, UrlShortcut urlShortcut) {
		JSONObject object = readDroppedFileInfo(urlShortcut.getIconFile());
		if (object == null) {
			return;
		}
		ButtonList button = page.getButton(col, row);
		// An empty, placeable cell is filled at once; otherwise the user must confirm overwriting,
		// and cancelling does nothing.
		if (button.isEmpty() && button.isPlaceable()) {
			applyUrlShortcut(object, button, col, row, urlShortcut);
		} else {
			new QuestionDialog(MainWindow.MainWindow,
					Messages.get("DropFilePopup.exe.button_already_used_title"),
					Messages.get("DropFilePopup.exe.button_already_used_body"),
					() -> {
						applyUrlShortcut(object, button, col, row, urlShortcut);
					},
					() -> {
					}).showAndWait();
		}
	}

	// =========================
	// FILE / EXE READ
	// =========================
	private static JSONObject readDroppedFileInfo(final String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			Logger.getInstance().warn("System", "Something went wrong, the dropped file does not seem to exist.");
			return null;
		}
		String droppedFilename = file.getName();
		EventBusHolder.getBus().post(new FileDroppedEvent(file.getAbsolutePath()));
		JSONObject data = new JSONObject();
		boolean isReady = false;
		long now = System.currentTimeMillis();
		while (System.currentTimeMillis() < (now + 3000)) {
			StringUtils.sleep(100);
			if (!MainWindow.MainWindow.getReceivedInfo().isBlank()) {
				try {
					data = new JSONObject(MainWindow.MainWindow.getReceivedInfo().trim());
					isReady = true;
					// The received text is cleared after a read so the next drop does not pick up
					// stale data.
					MainWindow.MainWindow.clearReceivedInfo();
				} catch (Exception ex) {
					Logger.getInstance().warn("Services", "Could not parse the received file info to JSON: " + ex.getMessage());
					Logger.getInstance().warn("Services", "Raw text: " + MainWindow.MainWindow.getReceivedInfo());
					isReady = false;
				}
				break;
			}
		}
		// Cleared again on every exit path, including timeout, so a late reply is not applied to
		// the next drop.
		MainWindow.MainWindow.clearReceivedInfo();
		if (!isReady) {
			Logger.getInstance().warn("Services", "Could not retrieve icon, button is created without icon. See error above for more information.");
		}
		data.put("filename", droppedFilename);
		data.put("filepath", file.getAbsolutePath());
		return data;
	}

	private void applyDroppedFileInfo(final JSONObject object, final ButtonList button, final int col, final int row) {
		final boolean isImageReady = (object.length() > 2);
		final String droppedFilename = object.optString("filename");
		final String droppedFilePath = object.optString("filepath");
		if (isImageReady) {
			button.setImage("ff_" + System.currentTimeMillis() + ".png", object.getString("icon"));
			button.setUseIcon(false);
			for (MobileConnection c : ConnectionManager.getInstance().getConnections()) {
				if (c.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
					c.sendImageFile(page.getName(), col, row, new File(button.getIconPath()), button.getImageName(), true);
				}
			}
		}
		page.save();
		rebuild();
		ConnectionManager.getInstance().broadcastPageUpdate(page, col, row);
	}

	protected final void onFileDrop(String filePath, int col, int row) {
		JSONObject object = readDroppedFileInfo(filePath);
		if (object == null) {
			return;
		}
		ButtonList button = page.getButton(col, row);
		if (button.isEmpty() && button.isPlaceable()) {
			applyDroppedFileInfo(object, button, col, row);
		} else {
			// A cell with content but no image is filled without asking; only an existing image
			// needs confirmation.
			if (button.getImageName() != null && !button.getImageName().isBlank()) {
				new QuestionDialog(MainWindow.MainWindow,
						Messages.get("DropFilePopup.exe.button_already_used_title"),
						Messages.get("DropFilePopup.exe.icon_already_used_body"),
						() -> {
							applyDroppedFileInfo(object, button, col, row);
						},
						() -> {
						}).showAndWait();
			} else {
				applyDroppedFileInfo(object, button, col, row);
			}
		}
	}

	// =========================
	// EXE WITH CONDITION
	// =========================
	private void applyDroppedFileWithActions(final JSONObject object, final ButtonList button, final int col, final int row) {
		final boolean isImageReady = (object.length() > 2);
		final String droppedFilename = object.optString("filename");
		final String droppedFilePath = object.optString("filepath");
		button.setName(FilenameUtils.removeExtension(droppedFilename));
		if (isImageReady) {
			button.setImage("ff_" + System.currentTimeMillis() + ".png", object.getString("icon"));
			button.setUseIcon(false);
			button.setDisplayMode(3);
			for (MobileConnection c : ConnectionManager.getInstance().getConnections()) {
				if (c.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
					c.sendImageFile(page.getName(), col, row, new File(button.getIconPath()), button.getImageName(), true);
				}
			}
			if (object.has("name") && object.getString("name") != null && !object.getString("name").isBlank()) {
				button.setName(object.getString("name").trim());
			}
		}
		button.getActions().clear();
		// Builds an if/end-if block around a process-running condition on the dropped filename
		// with operator 4, a focus action, a condition builder and a command that runs the dropped
		// path. The end statement must stay last to close the block.
		ExtendedIfStatement startItem = new ExtendedIfStatement();
		IfStatementLine line = new IfStatementLine();
		line.setOperand(droppedFilename);
		line.setOperator(4);
		line.setTarget(new StateBuilder()
				.withStateId("isProcessActive")
				.withLabel(Messages.get("System.is_process_running"))
				.withPlaceholder("$isProcessActive")
				.withMode(6)
				.withFormatter((action, input) -> {
					// The formatter replaces the state's placeholder with the OS name and returns
					// the input unchanged if that fails.
					try {
						return input.replace(action.getReplaceTarget(), System.getProperty("os.name"));
					} catch (Exception ex) {
						return input;
					}
				})
				.build());
		startItem.getStatements().add(line);
		button.getActions().add(startItem);
		FocusCondition focus = new FocusCondition();
		focus.setProperty("kTC", droppedFilename);
		button.getActions().add(focus);
		ConditionBuilder builder = new ConditionBuilder();
		button.getActions().add(builder);
		CommandAction action = new CommandAction();
		action.setTarget(droppedFilePath);
		action.setMode(1);
		button.getActions().add(action);
		EndIfStatement endItem = new EndIfStatement();
		button.getActions().add(endItem);
		page.save();
		rebuild();
		ConnectionManager.getInstance().broadcastPageUpdate(page, col, row);
	}

	protected final void onFileDropWithActions(String filePath, int col, int row) {
		JSONObject object = readDroppedFileInfo(filePath);
		if (object == null) {
			return;
		}
		ButtonList button = page.getButton(col, row);
		if (button.isEmpty() && button.isPlaceable()) {
			applyDroppedFileWithActions(object, button, col, row);
		} else {
			new QuestionDialog(MainWindow.MainWindow,
					Messages.get("DropFilePopup.exe.button_already_used_title"),
					Messages.get("DropFilePopup.exe.button_already_used_body"),
					() -> {
						applyDroppedFileWithActions(object, button, col, row);
					},
					() -> {
					}).showAndWait();
		}
	}

	// =========================
	// PATH DROP
	// =========================
	private void applyDroppedPath(final JSONObject object, final ButtonList button, final int col, final int row) {
		final boolean isImageReady = (object.length() > 2);
		final String droppedFilename = object.optString("filename");
		final String droppedFilePath = object.optString("filepath");
		button.setName(FilenameUtils.removeExtension(droppedFilename).trim());
		if (isImageReady) {
			button.setImage("ff_" + System.currentTimeMillis() + ".png", object.getString("icon"));
			button.setUseIcon(false);
			button.setDisplayMode(3);
			for (MobileConnection c : ConnectionManager.getInstance().getConnections()) {
				if (c.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
					c.sendImageFile(page.getName(), col, row, new File(button.getIconPath()), button.getImageName(), true);
				}
			}
			if (object.has("name") && object.getString("name") != null && !object.getString("name").isBlank()) {
				button.setName(object.getString("name").trim());
			}
		}
		button.getActions().clear();
		// .url files become an open-URL action; every other file is started as a command with mode
		// 1.
		if (droppedFilename.endsWith(".url")) {
			OpenUrlAction action = new OpenUrlAction();
			action.setTarget(droppedFilePath);
			button.getActions().add(action);
		} else {
			CommandAction action = new CommandAction();
			action.setTarget(droppedFilePath);
			action.setMode(1);
			button.getActions().add(action);
		}
		page.save();
		rebuild();
		ConnectionManager.getInstance().broadcastPageUpdate(page, col, row);
	}

	protected final void onPathDrop(String input, int col, int row) {
		JSONObject object = readDroppedFileInfo(input);
		if (object == null) {
			return;
		}
		ButtonList button = page.getButton(col, row);
		if (button.isEmpty() && button.isPlaceable()) {
			applyDroppedPath(object, button, col, row);
		} else {
			new QuestionDialog(MainWindow.MainWindow,
					Messages.get("DropFilePopup.exe.button_already_used_title"),
					Messages.get("DropFilePopup.exe.button_already_used_body"),
					() -> {
						applyDroppedPath(object, button, col, row);
					},
					() -> {
					}).showAndWait();
		}
	}

	protected final void showContextMenu(int col, int row, MouseEvent evt) {
		ButtonList button = page.getButton(col, row);
		// selectionCount is read once when the menu opens; every handler below uses that snapshot,
		// not the selection at click time.
		int selectionCount = page.getSelection().size();
		int selectionPasteCount = 0;
		selectionPasteCount = selectedItems.size();
		int topLevelItemsCount = 0;
		ContextMenu cMenu = new ContextMenu();
		cMenu.getStyleClass().add("GenericContextMenuNonFixedWidth");
		cMenu.setStyle(StyleProvider.getInstance().getStyle());
		Menu copyMenu = new Menu(Messages.get("General_copy"));
		cMenu.getItems().add(copyMenu);
		if (selectionCount > 0) {
			MenuItem lBtn = new MenuItem();
			lBtn.setText("Copy " + selectionCount + " selected controls");
			lBtn.setOnAction((evnt) -> {
				// Copying a multi-selection stores the selection list and then clears the page
				// selection, so it can be restored later by the multi-paste item.
				selectedItems = page.getSelection();
				page.clearSelection();
				rebuild();
			});
			copyMenu.getItems().addAll(lBtn);
		} else {
			MenuItem lBtn = new MenuItem();
			String name = Messages.get("General.button");
			if (button.getTileType() == 2) {
				name = Messages.get("controls.name_slider");
			} else if (button.getTileType() == 3) {
				name = Messages.get("controls.name_dial");
			}
			lBtn.setText(name);
			lBtn.setOnAction((evnt) -> {
				copiedButton = button.duplicate(false);
				selectedItems.clear();
			});
			copyMenu.getItems().addAll(lBtn);
		}
		copyMenu.getItems().add(new SeparatorMenuItem());
		MenuItem lBtn = new MenuItem();
		lBtn.setText(Messages.get("General.style"));
		if (selectionCount < 2) {
			lBtn.setOnAction((evnt) -> {
				// With exactly one selected control, its style is copied instead of the style of
				// the right-clicked cell.
				if (selectionCount == 1) {
					SelectionEntry entry = page.getSelection().get(0);
					if (entry != null) {
						copiedStyle = page.getButton(entry.position().col, entry.position().row).getStyle();
					} else {
						copiedStyle = button.getStyle();
					}
				} else {
					copiedStyle = button.getStyle();
				}
			});
		} else {
			lBtn.setDisable(true);
		}
		copyMenu.getItems().addAll(lBtn);
		MenuItem lMBtn = new MenuItem();
		lMBtn.setText(Messages.get("Button.option_icon_edits"));
		if (selectionCount > 0 || page.getButton(col, row).getIconEdits().size() <= 0) {
			lMBtn.setDisable(true);
		} else {
			lMBtn.setOnAction((evnt) -> {
				MainWindow.MainWindow.showIconEdits(button.getIconEdits());
			});
		}
		copyMenu.getItems().addAll(lMBtn);
		copyMenu.getItems().add(new SeparatorMenuItem());
		// Counts cover the whole selection when there is one, so the copy items are enabled by
		// what the selection holds, not just the clicked cell.
		int actionCount = button.getActions().size();
		int eventCount = button.getGlobalEvents().size();
		if (selectionCount > 0) {
			actionCount = 0;
			eventCount = 0;
			for (SelectionEntry entry : page.getSelection()) {
				ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
				actionCount = actionCount + selButton.getActions().size();
				eventCount = eventCount + selButton.getGlobalEvents().size();
			}
		}
		if (button.getTileType() == 2) {
			lBtn = new MenuItem();
			lBtn.setText(Messages.get("General.connectors"));
			if (button.getConnectors().size() > 0) {
				lBtn.setOnAction((evnt) -> {
					copiedConnectors = new ArrayList<String>();
					if (selectionCount > 0) {
						for (SelectionEntry entry : page.getSelection()) {
							ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
							if (selButton.getConnectors().size() > 0) {
								for (ActionBase action : selButton.getConnectors()) {
									// Actions are copied as serialised keys and rebuilt with
									// ActionParser on paste, so pasted actions are separate
									// objects from the originals.
									copiedConnectors.add(action.getKey());
								}
							}
						}
					} else {
						if (button.getConnectors().size() > 0) {
							for (ActionBase action : button.getConnectors()) {
								copiedConnectors.add(action.getKey());
							}
						}
					}
				});
			} else {
				lBtn.setDisable(true);
			}
			copyMenu.getItems().addAll(lBtn);
		} else if (button.getTileType() != 3) {
			lBtn = new MenuItem();
			lBtn.setText(Messages.get("Button.copy_actions_events"));
			// The combined item is enabled only when both actions and events exist.
			if (actionCount <= 0 || eventCount <= 0) {
				lBtn.setDisable(true);
			} else {
				lBtn.setOnAction((evnt) -> {
					copiedActions = new ArrayList<String>();
					copiedEvents = new ArrayList<String>();
					if (selectionCount > 0) {
						for (SelectionEntry entry : page.getSelection()) {
							ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
							if (selButton.getActions().size() > 0) {
								for (ActionBase action : selButton.getActions()) {
									copiedActions.add(action.getKey());
								}
							}
							if (selButton.getGlobalEvents().size() > 0) {
								for (ActionBase action : selButton.getGlobalEvents()) {
									copiedEvents.add(action.getKey());
								}
							}
						}
					} else {
						if (button.getActions().size() > 0) {
							for (ActionBase action : button.getActions()) {
								copiedActions.add(action.getKey());
							}
						}
						if (button.getGlobalEvents().size() > 0) {
							for (ActionBase action : button.getGlobalEvents()) {
								copiedEvents.add(action.getKey());
							}
						}
					}
				});
			}
			copyMenu.getItems().addAll(lBtn);
			lBtn = new MenuItem();
			lBtn.setText(Messages.get("General.actions"));
			if (actionCount <= 0) {
				lBtn.setDisable(true);
			} else {
				lBtn.setOnAction((evnt) -> {
					copiedActions = new ArrayList<String>();
					if (selectionCount > 0) {
						for (SelectionEntry entry : page.getSelection()) {
							ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
							if (selButton.getActions().size() > 0) {
								for (ActionBase action : selButton.getActions()) {
									copiedActions.add(action.getKey());
								}
							}
						}
					} else {
						if (button.getActions().size() > 0) {
							for (ActionBase action : button.getActions()) {
								copiedActions.add(action.getKey());
							}
						}
					}
				});
			}
			copyMenu.getItems().addAll(lBtn);
			lBtn = new MenuItem();
			lBtn.setText(Messages.get("MainStage.title_global_events"));
			if (eventCount <= 0) {
				lBtn.setDisable(true);
			} else {
				lBtn.setOnAction((evnt) -> {
					copiedEvents = new ArrayList<String>();
					if (selectionCount > 0) {
						for (SelectionEntry entry : page.getSelection()) {
							ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
							if (selButton.getGlobalEvents().size() > 0) {
								for (ActionBase action : selButton.getGlobalEvents()) {
									copiedEvents.add(action.getKey());
								}
							}
						}
					} else {
						if (button.getGlobalEvents().size() > 0) {
							for (ActionBase action : button.getGlobalEvents()) {
								copiedEvents.add(action.getKey());
							}
						}
					}
				});
			}
			copyMenu.getItems().addAll(lBtn);
			lBtn = new MenuItem();
			lBtn.setText(Messages.get("TouchButtons.on_hold"));
			boolean found = true;
			if (button.getHoldDown() == null && button.getHoldUp() == null) {
				found = false;
			}
			if (selectionCount > 0 || !found) {
				lBtn.setDisable(true);
			} else {
				lBtn.setOnAction((evnt) -> {
					if (selectionCount > 0) {
						return;
					}
					if (button == null) {
						return;
					}
					if (button.getHoldDown() != null) {
						copiedHoldDown = button.getHoldDown().getKey();
					}
					if (button.getHoldUp() != null) {
						copiedHoldUp = button.getHoldUp().getKey();
					}
				});
			}
			copyMenu.getItems().addAll(lBtn);
		}
		copyMenu.getItems().add(new SeparatorMenuItem());
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("General.id"));
		if (selectionCount > 0) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				StringSelection stringSelection = new StringSelection(button.getId());
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents(stringSelection, stringSelection);
			});
		}
		copyMenu.getItems().addAll(lBtn);
		if (Pref.getInstance().isDebugMode()) {
			copyMenu.getItems().add(new SeparatorMenuItem());
			lBtn = new MenuItem();
			lBtn.setText("Button JSON");
			if (selectionCount > 0) {
				lBtn.setDisable(true);
			} else {
				lBtn.setOnAction((evnt) -> {
					StringSelection stringSelection = new StringSelection(button.serialize(true));
					Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
					clpbrd.setContents(stringSelection, stringSelection);
				});
			}
			copyMenu.getItems().addAll(lBtn);
		}
		Menu pasteMenu = new Menu(Messages.get("General.paste"));
		cMenu.getItems().add(pasteMenu);
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("Button.paste_control"));
		if (copiedButton != null) {
			lBtn.setOnAction((evnt) -> {
				if (copiedButton != null) {
					// The stored copy is duplicated again on each paste and gets a new id and
					// name, so repeated pastes never share state or ids.
					ButtonList duplicateButton = copiedButton.duplicate(true);
					duplicateButton.resetId();
					duplicateButton.refresh();
					duplicateButton.resetName();
					for (MobileConnection connection : ConnectionManager.getInstance().getConnections()) {
						// Each connected device is synced from the old button before the page slot
						// is replaced.
						duplicateButton.syncTo(col, row, button, page, connection);
					}
					page.setButton(col, row, duplicateButton);
					ConnectionManager.getInstance().broadcastPageUpdate(page, col, row);
					page.save();
					TileBase tile = findTile(new ActionContext(col, row));
					tile.applyItem(page.getButton(col, row), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
					// Spanning tiles can change which cells are covered, so the whole grid is
					// redrawn instead of only this tile.
					if (tile.prefWidth() > 1 || tile.prefHeight() > 1) {
						rebuild();
					}
				}
			});
		} else {
			lBtn.setDisable(true);
		}
		pasteMenu.getItems().addAll(lBtn);
		lBtn = new MenuItem();
		lBtn.setText("Paste " + selectionPasteCount + " copied buttons");
		if (selectionPasteCount > 0) {
			lBtn.setOnAction((evnt) -> {
				page.restoreSelection(selectedItems);
				page.clearSelection();
				rebuild();
				page.save();
			});
		} else {
			lBtn.setDisable(true);
		}
		pasteMenu.getItems().addAll(lBtn);
		pasteMenu.getItems().add(new SeparatorMenuItem());
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("General.style"));
		if (copiedStyle != null) {
			lBtn.setOnAction((evnt) -> {
				if (copiedStyle != null) {
					boolean doRebuild = false;
					if (selectionCount > 0) {
						for (SelectionEntry entry : page.getSelection()) {
							int selCol = entry.position().col;
							int selRow = entry.position().row;
							ButtonList duplicateButton = page.getButton(selCol, selRow).duplicate(false);
							// A rebuild is requested when the row span differs from the copied
							// icon size or the column span from the copied corner radius, since
							// those may change the tile layout.
							if (duplicateButton.getRowSpan() != copiedStyle.getIconSize() || duplicateButton.getColumnSpan() != copiedStyle.getCornerRadius()) {
								doRebuild = true;
							}
							duplicateButton.applyStyle(copiedStyle);
							// The first sync passes a null connection before one sync per
							// connected device.
							duplicateButton.syncTo(selCol, selRow, page.getButton(selCol, selRow), page, null);
							for (MobileConnection connection : ConnectionManager.getInstance().getConnections()) {
								duplicateButton.syncTo(selCol, selRow, page.getButton(selCol, selRow), page, connection);
							}
							page.setButton(selCol, selRow, duplicateButton);
							page.save();
							TileBase tile = findTile(new ActionContext(selCol, selRow));
							tile.applyItem(page.getButton(selCol, selRow), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
						}
					} else {
						ButtonList duplicateButton = button.duplicate(false);
						if (duplicateButton.getRowSpan() != copiedStyle.getIconSize() || duplicateButton.getColumnSpan() != copiedStyle.getCornerRadius()) {
							doRebuild = true;
						}
						duplicateButton.applyStyle(copiedStyle);
						duplicateButton.syncTo(col, row, page.getButton(col, row), page, null);
						for (MobileConnection connection : ConnectionManager.getInstance().getConnections()) {
							duplicateButton.syncTo(col, row, page.getButton(col, row), page, connection);
						}
						page.setButton(col, row, duplicateButton);
						page.save();
						TileBase tile = findTile(new ActionContext(col, row));
						tile.applyItem(page.getButton(col, row), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
					}
					if (doRebuild) {
						rebuild();
					}
				}
			});
		} else {
			lBtn.setDisable(true);
		}
		pasteMenu.getItems().addAll(lBtn);
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("Button.option_icon_edits"));
		if (MainWindow.MainWindow.getIconEditTemplates().size() > 0) {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
						selButton.clearIconEdits();
						for (IconEdit edit : MainWindow.MainWindow.getIconEditTemplates()) {
							selButton.addIconEdit(IconEdit.copyOf(edit.getData()));
						}
						// Each selected button gets a listener tied to its selection entry; the
						// single-cell path uses a listener tied to its column and row.
						selButton.setIconEditListener(new BoardButtonMoveAction(this, selButton, entry));
					}
				} else {
					page.getButton(col, row).clearIconEdits();
					for (IconEdit edit : MainWindow.MainWindow.getIconEditTemplates()) {
						page.getButton(col, row).addIconEdit(IconEdit.copyOf(edit.getData()));
					}
					page.getButton(col, row).setIconEditListener(new BoardButtonEditAction(this, row, col));
				}
				page.save();
				rebuild();
			});
		} else {
			lBtn.setDisable(true);
		}
		pasteMenu.getItems().addAll(lBtn);
		pasteMenu.getItems().add(new SeparatorMenuItem());
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("Button.paste_actions_events"));
		// Pasting actions and events together needs both lists to be non-empty.
		if (copiedActions == null || copiedEvents == null || copiedActions.size() <= 0 || copiedEvents.size() <= 0) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						int selCol = entry.position().col;
						int selRow = entry.position().row;
						ButtonList selButton = page.getButton(selCol, selRow);
						if (copiedActions != null) {
							for (String action : copiedActions) {
								selButton.addAction(ActionParser.parse(action));
							}
						}
						if (copiedEvents != null) {
							for (String event : copiedEvents) {
								selButton.addGlobalEvent(ActionParser.parse(event));
							}
						}
						selButton.refresh();
					}
				} else {
					ButtonList selButton = page.getButton(col, row);
					if (copiedActions != null) {
						for (String action : copiedActions) {
							selButton.addAction(ActionParser.parse(action));
						}
					}
					if (copiedEvents != null) {
						for (String event : copiedEvents) {
							selButton.addGlobalEvent(ActionParser.parse(event));
						}
					}
					selButton.refresh();
				}
				page.save();
				rebuild();
			});
		}
		pasteMenu.getItems().addAll(lBtn);
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("General.actions"));
		if (copiedActions == null || copiedActions.size() <= 0) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						int selCol = entry.position().col;
						int selRow = entry.position().row;
						ButtonList selButton = page.getButton(selCol, selRow);
						if (copiedActions != null) {
							for (String action : copiedActions) {
								selButton.addAction(ActionParser.parse(action));
							}
						}
						selButton.refresh();
					}
				} else {
					ButtonList selButton = page.getButton(col, row);
					if (copiedActions != null) {
						for (String action : copiedActions) {
							selButton.addAction(ActionParser.parse(action));
						}
					}
					selButton.refresh();
				}
				page.save();
				rebuild();
			});
		}
		pasteMenu.getItems().addAll(lBtn);
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("MainStage.title_global_events"));
		if (copiedEvents == null || copiedEvents.size() <= 0) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						int selCol = entry.position().col;
						int selRow = entry.position().row;
						ButtonList selButton = page.getButton(selCol, selRow);
						if (copiedEvents != null) {
							for (String event : copiedEvents) {
								selButton.addGlobalEvent(ActionParser.parse(event));
							}
						}
						selButton.refresh();
					}
				} else {
					ButtonList selButton = page.getButton(col, row);
					if (copiedEvents != null) {
						for (String event : copiedEvents) {
							selButton.addGlobalEvent(ActionParser.parse(event));
						}
					}
					selButton.refresh();
				}
				page.save();
				rebuild();
			});
		}
		pasteMenu.getItems().addAll(lBtn);
		boolean isSlider = false;
		if (button.getTileType() == 2) {
			isSlider = true;
		}
		if (selectionCount > 0) {
			for (SelectionEntry entry : page.getSelection()) {
				ButtonList selButton = page.getButton(entry.position().col, entry.position().row);
				if (selButton.getTileType() == 2) {
					isSlider = true;
				}
			}
		}
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("General.connectors"));
		// Connectors can only be pasted when the clicked cell or any selected cell is a slider.
		if (copiedConnectors == null || copiedConnectors.size() <= 0 || !isSlider) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						int selCol = entry.position().col;
						int selRow = entry.position().row;
						ButtonList selButton = page.getButton(selCol, selRow);
						if (copiedConnectors != null) {
							for (String action : copiedConnectors) {
								selButton.addConnector(ActionParser.parse(action));
							}
						}
						selButton.refresh();
					}
				} else {
					ButtonList selButton = page.getButton(col, row);
					if (copiedConnectors != null) {
						for (String action : copiedConnectors) {
							selButton.addConnector(ActionParser.parse(action));
						}
					}
					selButton.refresh();
				}
				// Pasting connectors saves the page but does not redraw the grid.
				page.save();
			});
		}
		pasteMenu.getItems().addAll(lBtn);
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("TouchButtons.on_hold"));
		if ((copiedHoldDown == null || copiedHoldDown.isBlank()) && (copiedHoldUp == null || copiedHoldUp.isBlank())) {
			lBtn.setDisable(true);
		} else {
			lBtn.setOnAction((evnt) -> {
				if (selectionCount > 0) {
					for (SelectionEntry entry : page.getSelection()) {
						int selCol = entry.position().col;
						int selRow = entry.position().row;
						ButtonList selButton = page.getButton(selCol, selRow);
						if (copiedHoldDown != null && !copiedHoldDown.isBlank()) {
							selButton.setHoldDown(ActionParser.parse(copiedHoldDown));
						}
						if (copiedHoldUp != null && !copiedHoldUp.isBlank()) {
							selButton.setHoldUp(ActionParser.parse(copiedHoldUp));
						}
						selButton.refresh();
					}
				} else {
					ButtonList selButton = page.getButton(col, row);
					if (copiedHoldDown != null && !copiedHoldDown.isBlank()) {
						selButton.setHoldDown(ActionParser.parse(copiedHoldDown));
					}
					if (copiedHoldUp != null && !copiedHoldUp.isBlank()) {
						selButton.setHoldUp(ActionParser.parse(copiedHoldUp));
					}
					selButton.refresh();
				}
				page.save();
				rebuild();
			});
		}
		pasteMenu.getItems().addAll(lBtn);
		cMenu.getItems().add(new SeparatorMenuItem());
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("Button.import_button"));
		lBtn.setOnAction((evnt) -> {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(Messages.get("TouchObjectFrame.open_file_touch_portal_button"));
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter(Messages.get("TouchObjectFrame.open_file_touch_portal_button"), "*.tpb"));
			File dir = new File(ActionDefaults.getDefaultFolder());
			if (dir.exists()) {
				fileChooser.setInitialDirectory(dir);
			}
			File file = fileChooser.showOpenDialog(MainWindow.MainWindow);
			if (file != null) {
				try {
					String json = FileIo.readText(file.getAbsolutePath(), Charset.forName("UTF-8"));
					ButtonList importButton = ButtonList.fromJson(json);
					if (importButton != null) {
						// The imported button gets a new id so it never shares an id with the
						// button it was exported from.
						page.setButton(col, row, importButton);
						page.getButton(col, row).resetId();
						page.save();
						rebuild();
					} else {
						AlertDialog.showMessage(MainWindow.MainWindow, Messages.get("TouchObjectFrame.Message_selected_file_can_not_be_imported_use_tpb_file"));
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		cMenu.getItems().addAll(lBtn);
		if (page.getSelection().size() > 0) {
			// Import and export only apply to a single cell: they stay enabled only with no
			// selection or with exactly this cell selected.
			if (!(page.getSelection().size() == 1 && page.getSelection().get(0).position().matches(new ActionContext(col, row)))) {
				lBtn.setDisable(true);
			}
		}
		lBtn = new MenuItem();
		String name = Messages.get("Button.export_button");
		if (button.getTileType() == 2) {
			name = Messages.get("Slider.export_slider");
		} else if (button.getTileType() == 3) {
			name = Messages.get("Slider.export_slider");
		}
		lBtn.setText(name);
		lBtn.setOnAction((evnt) -> {
			exportTileFile(col, row);
		});
		cMenu.getItems().addAll(lBtn);
		if (page.getSelection().size() > 0) {
			if (!(page.getSelection().size() == 1 && page.getSelection().get(0).position().matches(new ActionContext(col, row)))) {
				lBtn.setDisable(true);
			}
		}
		if (Settings.getInstance().getBoolean("enableAssetsTools", false)) {
			lBtn = new MenuItem("Export Control for Premade object");
			lBtn.setOnAction((evnt) -> {
				exportTileFile(col, row);
			});
			cMenu.getItems().addAll(lBtn);
			if (page.getSelection().size() > 0) {
				lBtn.setDisable(true);
			}
		}
		cMenu.getItems().add(new SeparatorMenuItem());
		lBtn = new MenuItem();
		lBtn.setText(Messages.get("ActionsMenu_delete_action"));
		lBtn.getStyleClass().add("menuItemRedHover");
		lBtn.setOnAction((evnt) -> {
			final ActionContext cell = new ActionContext(col, row);
			if (ActionUtils.runScript(Messages.get("MainFrame.really_want_to_reset_button"))) {
				boolean doRebuild = false;
				// Spanning or non-standard tiles change the layout when cleared, so those need a
				// full rebuild; other tiles are redrawn in place.
				if (page.getButton(cell).getColumnSpan() > 1 || page.getButton(cell).getRowSpan() > 1) {
					doRebuild = true;
				}
				if (page.getButton(cell).getTileType() != 1) {
					doRebuild = true;
				}
				page.getButton(cell).clear();
				ConnectionManager.getInstance().broadcastPageUpdate(page, cell.col, cell.row);
				TileBase tile = findTile(cell);
				tile.clearContent();
				// Scale is reset so a tile left enlarged by a drag or press returns to normal
				// size.
				tile.setScaleX(1.0f);
				tile.setScaleY(1.0f);
				EventBusHolder.getBus().post(new CellChangedEvent(cell.col, cell.row, page.getName()));
				EventBusHolder.getBus().post(new ButtonChangedEvent(page.getName(), cell.col, cell.row));
				page.save();
				page.clearSelection();
				if (!doRebuild) {
					tile.applyItem(page.getButton(cell), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
				} else {
					rebuild();
					page.markChanged();
				}
			}
		});
		cMenu.getItems().addAll(lBtn);
		// Multi-delete clears each selected cell, saves once, then redraws the grid once after the
		// loop.
		topLevelItemsCount = page.getSelection().size();
		if (topLevelItemsCount > 0) {
			lBtn = new MenuItem();
			lBtn.setText("Delete " + topLevelItemsCount + " selected controls");
			lBtn.getStyleClass().add("menuItemRedHover");
			lBtn.setOnAction((evnt) -> {
				if (ActionUtils.runScript(Messages.get("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
					for (SelectionEntry entry : page.getSelection()) {
						final ActionContext cell = entry.position();
						boolean doRebuild = false;
						if (page.getButton(cell).getColumnSpan() > 1 || page.getButton(cell).getRowSpan() > 1) {
							doRebuild = true;
						}
						page.getButton(cell).clear();
						ConnectionManager.getInstance().broadcastPageUpdate(page, cell.col, cell.row);
						TileBase tile = findTile(cell);
						tile.clearContent();
						tile.setScaleX(1.0f);
						tile.setScaleY(1.0f);
						if (!doRebuild) {
							tile.applyItem(page.getButton(cell), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
						}
						EventBusHolder.getBus().post(new CellChangedEvent(cell.col, cell.row, page.getName()));
						EventBusHolder.getBus().post(new ButtonChangedEvent(page.getName(), cell.col, cell.row));
					}
					page.save();
					page.clearSelection();
					rebuild();
					page.markChanged();
				}
			});
			cMenu.getItems().addAll(lBtn);
		}
		cMenu.setX(evt.getScreenX());
		cMenu.setY(evt.getScreenY());
		cMenu.show(MainWindow.MainWindow);
	}

	public final void resetCell(ActionContext cell) {
		boolean doRebuild = false;
		if (page.getButton(cell).getColumnSpan() > 1 || page.getButton(cell).getRowSpan() > 1) {
			doRebuild = true;
		}
		page.getButton(cell).clear();
		ConnectionManager.getInstance().broadcastPageUpdate(page, cell.col, cell.row);
		TileBase tile = findTile(cell);
		tile.clearContent();
		tile.setScaleX(1.0f);
		tile.setScaleY(1.0f);
		if (!doRebuild) {
			tile.applyItem(page.getButton(cell), (int) tile.prefWidth(), (int) tile.prefHeight(), true, gap);
		}
		EventBusHolder.getBus().post(new CellChangedEvent(cell.col, cell.row, page.getName()));
		EventBusHolder.getBus().post(new ButtonChangedEvent(page.getName(), cell.col, cell.row));
	}

	protected final boolean isClick(MouseEvent evt) {
		// A press and release within 3 pixels on both axes of the recorded screen point counts as
		// a click rather than a drag.
		if ((Math.abs(screenPoint.x - evt.getScreenX()) < 4) && (Math.abs(screenPoint.y - evt.getScreenY()) < 4)) {
			return true;
		}
		return false;
	}

	protected final void openPageLinks(int col, int row) {
		for (ActionBase action : page.getButton(col, row).getActions()) {
			if (action instanceof GoToPageAction) {
				String path = StringUtils.normalizePageName(((GoToPageAction) action).getPageName());
				// The "(Previous Page)" placeholder has no page to open, so it is skipped and the
				// next action is tried; only the first real page link is followed.
				if (!path.equals("(Previous Page)")) {
					EventBusHolder.getBus().post(new PageLinkEvent(path));
					return;
				}
				continue;
			}
			if (action instanceof GoToPageOnDeviceAction) {
				if (!((GoToPageOnDeviceAction) action).getPageName().equals("(Previous Page)")) {
					EventBusHolder.getBus().post(new PageLinkEvent(((GoToPageOnDeviceAction) action).getPageName()));
					return;
				}
			}
		}
	}

	protected final void showActionWindow(TileBase tile, int col, int row) {
		ActionWindow dialog = new ActionWindow(MainWindow.MainWindow, col, row, page.getButton(col, row), tile.getWidth(), tile.getHeight());
		dialog.setOnSave(saved -> replaceButton(col, row, saved));
		dialog.initOwner(MainWindow.MainWindow);
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.show();
		PageManager.getInstance().reloadPages();
	}

	protected final ActionContext cellAt(int x, int y) {
		int c;
		int r;
		double rawH;
		double mainWindowOffset;
		double tmpY;
		int offset = (int) (page.getCornerRadius() * layout.getScale());
		// Converts a screen point to grid-local pixels by subtracting the window origin, the grid
		// pane's layout X, the corner-radius inset and the horizontal centring offset; the result
		// can be negative or past the last column, so callers get a cell that may lie outside the
		// page.
		int ax = (int) (x - MainWindow.MainWindow.getX() - gridPane.getLayoutX() - offset - offsetX);
		rawH = (y - MainWindow.MainWindow.getY());
		// The fixed 39 and 100 pixel deductions are subtracted from the window-relative Y before
		// the layout offsets; they must change together with the window chrome and the area above
		// the grid, or every hit test shifts vertically.
		mainWindowOffset = rawH - 39.0;
		tmpY = mainWindowOffset - 100.0;
		int ay = (int) (tmpY - layout.getY() - layout.getFramePadding() - layout.getMargin() - offset - offsetY);
		ActionContext cell = new ActionContext(-1, -1);
		// The step is the one addPageButton places tiles on: fixed pages use square cellSize tiles
		// plus the gap and the spread spacing, fluid pages each axis's own cell size plus the gap.
		// Example: cellWidth 90, gap 10, ax 205 gives column 2.
		if (!page.isFluid()) {
			c = ax / (cellSize + gap + spaceX);
			r = ay / (cellSize + gap + spaceY);
			cell.col = c;
			cell.row = r;
		} else {
			c = ax / (cellWidth + gap);
			r = ay / (cellHeight + gap);
			cell.col = c;
			cell.row = r;
		}
		Logger.logValues((cell.col > 15 || cell.row > 15), cell, x, y, ax, ay, tmpY);
		return cell;
	}

	private TileBase findTile(ActionContext cell) {
		for (int i = 0; i < gridPane.getChildren().size(); i++) {
			// Every child of gridPane is cast to TileBase; this holds because layoutTiles only
			// adds TileView and tile subclasses. Returns null when no tile sits at the cell, and
			// callers here dereference the result directly.
			TileBase tile = (TileBase) gridPane.getChildren().get(i);
			if (tile.getCol() == cell.col && tile.getRow() == cell.row) {
				return tile;
			}
		}
		return null;
	}

	protected final ActionContext cellFromIndex(int index) {
		// Inverse of the row-major index; with 5 columns, index 13 gives row 2, col 3. Zero
		// columns would divide by zero.
		int row = index / page.getColumns();
		int col = index - (row * page.getColumns());
		return new ActionContext(col, row);
	}

	protected final void onMousePressed(MouseEvent evt) {
		pressPoint.x = (int) evt.getScreenX();
		pressPoint.y = (int) evt.getScreenY();
		screenPoint.x = pressPoint.x;
		screenPoint.y = pressPoint.y;
		// cellAt can return negative or out-of-range indices; anchors is indexed with them below
		// without a bounds check, so a press outside the 15x15 area throws.
		pressCell = cellAt((int) evt.getScreenX(), (int) evt.getScreenY());
		if (evt.getButton() == MouseButton.SECONDARY) {
			return;
		}
		dragging.set(true);
		// Pressing any cell covered by a spanning tile is redirected to that tile's anchor cell,
		// so a drag always moves the whole spanned button; the offset is kept in dragOffset for
		// the drag handlers.
		if (anchors[pressCell.row][pressCell.col].col >= 0 && anchors[pressCell.row][pressCell.col].row >= 0) {
			dragOffset.col = anchors[pressCell.row][pressCell.col].col - pressCell.col;
			dragOffset.row = anchors[pressCell.row][pressCell.col].row - pressCell.row;
		} else {
			dragOffset.col = 0;
			dragOffset.row = 0;
		}
		pressCell.col = pressCell.col + dragOffset.col;
		pressCell.row = pressCell.row + dragOffset.row;
		dragCell.copyFrom(pressCell);
		// Linear index is row-major over the page's column count, matching cellFromIndex; e.g. 5
		// columns, row 2, col 3 gives 13.
		int index = (pressCell.row * page.getColumns()) + pressCell.col;
		// A duplicate is taken so the drag works on a copy and the page's own button stays
		// unchanged until the drop is applied.
		dragElement = page.getButton(pressCell).duplicate(false);
		TileBase pressedTile = null;
		for (Node child : gridPane.getChildren()) {
			if (child instanceof TileBase && ((TileBase) child).getCol() == pressCell.col && ((TileBase) child).getRow() == pressCell.row) {
				pressedTile = (TileBase) child;
				break;
			}
		}
		activeTile = pressedTile;
		if (activeTile != null) {
			// Bringing the tile to the front keeps it drawn above its neighbours while it is
			// dragged.
			activeTile.toFront();
		}
		pressIndex = index;
		dragIndex = index;
	}

	/**
	 * Syncs the change to devices showing this page before storing and saving, then redraws;
	 * markChanged is only called when this page is the active device page and the button needs a
	 * refresh.
	 */
	public final void replaceButton(int col, int row, final ButtonList otherButton) {
		boolean isActive = false;
		if (ConnectionManager.getInstance().getActiveDeviceName().equalsIgnoreCase(page.getName())) {
			isActive = true;
		}
		for (MobileConnection connection : ConnectionManager.getInstance().getConnections()) {
			if (connection.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
				otherButton.syncTo(col, row, page.getButton(col, row), page, connection);
			}
		}
		page.setButton(col, row, otherButton);
		page.save();
		rebuild();
		if (isActive) {
			if (otherButton.needsRefresh()) {
				page.markChanged();
			}
		}
	}

	private void exportTileFile(int col, int row) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.get("TouchObjectFrame.open_file_touch_portal_button_file"));
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter(
						Messages.get("TouchObjectFrame.open_file_touch_portal_button_file"),
						"*.tpb"));
		File dir = new File(ActionDefaults.getDefaultFolder());
		if (dir.exists()) {
			fileChooser.setInitialDirectory(dir);
		}
		File file = fileChooser.showSaveDialog(MainWindow.MainWindow);
		if (file != null) {
			int row_ = row;
			int col_ = col;
			File toSave = file;
			// Forces the .tpb extension, replacing any other one, so exported files match the
			// import filter.
			if (!FilenameUtils.getExtension(toSave.getName()).equals("tpb")) {
				toSave = new File(
						toSave.getParentFile(),
						FilenameUtils.getBaseName(toSave.getName()) + ".tpb");
			}
			String json = page.getButton(col_, row_).serialize(true);
			boolean saveMode = false;
			// An existing file is only overwritten after the user confirms.
			if (!toSave.exists()) {
				saveMode = true;
			} else {
				if (ActionUtils.runScript(Messages.get("TouchObjectFrame.Message_file_already_exists_overwrite"))) {
					saveMode = true;
				}
			}
			if (saveMode) {
				try {
					FileUtils.writeStringToFile(toSave, json, "UTF-8");

				} catch (IOException ex) {
					AlertDialog.showMessage(MainWindow.MainWindow, Messages.get("TouchObjectFrame.Message_export_failed"));
					return;
				}
				if (ActionUtils.runScript(Messages.get("MainFrame.Message_export_done_want_to_open_directory"))) {
					try {
						Desktop.getDesktop().open(toSave.getParentFile());
					} catch (IOException ex) {
					}

				}
			}
		}
	}

	public final void captureSelection() {
		// Keeps the current selection for a later pasteSelection and clears it on the page.
		this.selectedItems = page.getSelection();
		page.clearSelection();
		rebuild();
	}

	public final void pasteSelection() {
		page.restoreSelection(this.selectedItems);
		page.clearSelection();
		page.save();
		rebuild();
	}

	public final void refreshSelection() {
		page.deleteSelection();
		rebuild();
	}

	public final void refreshGrid() {
		page.clearSelection();
		rebuild();
	}

	public final void openActionWindow(int col, int row) {
		showActionWindow(findTile(new ActionContext(col, row)), col, row);
	}

	public final boolean applyObject(JSONObject object, final ActionContext atPosition) {
		if (page.importButton(object, atPosition)) {
			page.save();
			return true;
		}
		return false;
	}

	public final void updateScale(int viewportWidth, int viewportHeight) {
		// Only runs while scale is still the -1 sentinel set by the field initialiser; the ratio
		// is height over width, e.g. 1080/1920 = 0.5625. Deferred to the FX thread because rebuild
		// touches the scene graph.
		if (scale < -0.995d) {
			Platform.runLater(() -> {
				scale = (double) viewportHeight / viewportWidth;
				rebuild();
			});
		}
	}

	public final void setSidebar(PageSidebar roller) {
		this.sidebar = roller;
	}

	public final void setZoom(double factor, Page boundPage) {
		bind(factor, boundPage);
	}

	public final void refreshPage(int pageIndex, Page boundPage) {
		bind(scale, boundPage);
	}

	public final void setResolution(int viewportWidth, int viewportHeight) {
		updateScale(viewportWidth, viewportHeight);
	}

	public final void setBudgetSize(int columns, int rows) {
		updateScale(columns, rows);
	}

	public final void removeButton(ActionContext cell) {
		resetCell(cell);
	}

	/**
	 * Opens the button editor on the cell under the given screen point.
	 */
	public final void addButtonTemplateAt(int x, int y) {
		ActionContext cell = cellAt(x, y);
		if (cell.col >= 0 && cell.row >= 0 && cell.col < page.getColumns() && cell.row < page.getRows()) {
			openActionWindow(cell.col, cell.row);
		}
	}

	public final void onShow() {
		if (page != null) {
			rebuild();
		}
	}

	public final void onResume() {
		onShow();
	}

	public final void onPause() {
		dragging.set(false);
	}

	public final void onLayout() {
		onShow();
	}

	private void addPageButton(final int col, final int row) {
		ButtonList button = page.getButton(col, row);
		TileBase tile = null;
		if (button != null) {
			if (button.getTileType() == 2) {
				tile = new SliderTile();
			} else if (button.getTileType() == 3) {
				tile = new DialTile();
			} else if (button.getTileType() == 6) {
				tile = new SpecialTile();
			} else {
				tile = new TileView();
			}
			tile.setPosition(col, row);
			// Fixed pages use square cellSize tiles; fluid pages stretch each tile to the cell
			// width and height separately.
			tileWidth = cellSize;
			tileHeight = cellSize;
			if (page.isFluid()) {
				tileWidth = cellWidth;
				tileHeight = cellHeight;
			}
			int width = tileWidth;
			int height = tileHeight;
			// The span is clamped to the columns left on the page so a wide button never extends
			// past the grid edge; e.g. span 3 at col 3 of 5 columns gives realSpan 1.
			if (button.getColumnSpan() > 1) {
				final int spaceLeft = page.getColumns() - (col + 1);
				final int realSpan = Math.min((button.getColumnSpan() - 1), spaceLeft);
				// Each extra column adds one tile width plus the gap and any distributed spacing,
				// so a spanned tile lines up with the right edge of the last cell it covers.
				// Example: width 90, gap 10, spaceX 4, span 2 gives 194.
				width = width + (realSpan * (width + gap + spaceX));
			}
			if (button.getRowSpan() > 1) {
				final int spaceLeft = page.getRows() - (row + 1);
				final int realSpan = Math.min((button.getRowSpan() - 1), spaceLeft);
				height = height + (realSpan * (height + gap + spaceY));
			}
			tile.applyItem(button, width, height, true, gap);
			tile.setPrefSize(width, height);
			tile.setMinSize(width, height);
			tile.setMaxSize(width, height);
			tile.setOnMouseReleased(new ReleaseHandler(this, tile, col, row));
			tile.setOnMousePressed(new BoardMouseHandler(this));
			tile.setOnMouseDragged(new DragHandler(this, gap));
			tile.initialize();
			tile.setOnTap(new BoardDropHandler(this, row, col));
			gridPane.getChildren().add(tile);
			// Tile origin uses the same step as the span width, so spanned and single tiles share
			// one lattice; the corner-radius inset and centring offset are added afterwards.
			int ax = col * (tileWidth + gap + spaceX);
			int ay = row * (tileHeight + gap + spaceY);
			int cornerOffset = (int) (page.getCornerRadius() * layout.getScale());
			Pane.positionInArea(tile, ax + cornerOffset + offsetX, ay + cornerOffset + offsetY, width, height, 0, new Insets(0, 0, 0, 0), HPos.LEFT, VPos.TOP, true);
		}
		// Marks every cell under the span as occupied and points it at the anchor so layoutTiles
		// skips those cells and presses inside a span resolve to the anchor. Cells past index 14
		// are ignored because the arrays are fixed at 15x15.
		for (int dc = 0; dc < page.getButton(col, row).getColumnSpan(); dc++) {
			for (int dr = 0; dr < page.getButton(col, row).getRowSpan(); dr++) {
				if ((col + dc) <= 14 && (row + dr) <= 14) {
					// occupied is indexed [col][row] while anchors is indexed [row][col]; keep
					// that order when touching either array.
					occupied[col + dc][row + dr] = true;
					anchors[row + dr][col + dc].col = col;
					anchors[row + dr][col + dc].row = row;
				}
			}
		}
	}
}
