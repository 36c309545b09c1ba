package app.core.launcher;

import app.core.actions.AlertDialog;
import app.core.config.ActionDefaults;
import app.core.connection.ConnectionManager;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.desktop.StringUtils;
import app.frames.Messages;
import app.gui.values.model.ElementFilter;
import app.services.flows.ElementQuery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.TextInputDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of buttons: its grid, background, navigation and graphics-upgrade settings, and the
 * buttons by cell. It is kept as JSON in a ".tml" file under the pages folder; its name is that
 * file's path relative to the pages folder, e.g. "/(main).tml" or "/folder/page.tml".
 */
public class Page {

	/** The largest grid the page settings offer (columns and rows 1..15). */
	public static final int MAX_GRID = 15;
	/** The button space slider's maximum; setScale receives the slider value over it. */
	static final double MAX_SPACING = 120;

	private static final String[] NAVIGATION_MODES = { "MainStage.page_navigation_none",
			"MainStage.page_navigation_default_to_go_to", "MainStage.page_navigation_by_filename",
			"MainStage.page_navigation_by_window_title" };

	private String name = "";
	private String title = "";
	private int columns = 4;
	private int rows = 2;
	private double spacing = 4;
	private int fieldMargin = 0;
	private boolean growButtons = false;
	private boolean groupButtons = false;
	private String backgroundColor = "#000000";
	private String backgroundImage = "";
	/** 0 none, 1 default page to go to, 2 by file name, 3 by window title. */
	private int navigationMode = 0;
	/** The file names or window titles (';' between them) the navigation looks for. */
	private String filename = "";
	private boolean blockAutoNavigation = false;
	private int upgradeId = -1;
	private String upgradeValue = "";
	private boolean loaded = false;

	private ButtonList[][] buttons = new ButtonList[MAX_GRID][MAX_GRID];

	public Page() {
	}

	// ---------------------------------------------------------------------------------------
	// Files
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads the page from a file, replacing everything this page held.
	 *
	 * @return 1 when read, 0 when the file does not exist, -1 when it could not be read
	 */
	public final int load(String filePath) {
		clear();
		File file = new File(filePath);
		if (name.isEmpty()) {
			name = relativePath(file);
		}
		if (!file.isFile()) {
			return 0;
		}
		try {
			fromJson(new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)));
			loaded = true;
			return 1;
		} catch (IOException | JSONException e) {
			Logger.getInstance().error("Pages", "Could not read page " + filePath + ": " + e.getMessage());
			return -1;
		}
	}

	public final int loadFromFile(String filePath) {
		return load(filePath);
	}

	/** Reads the page again from its own file. */
	public final void reload() {
		String path = name;
		load(getFile().getPath());
		name = path;
	}

	/** Writes the page to its file. */
	public final void writeFile() {
		File file = getFile();
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), toJson().toString(2), StandardCharsets.UTF_8);
			loaded = true;
		} catch (IOException e) {
			Logger.getInstance().error("Pages", "Could not save page " + file + ": " + e.getMessage());
		}
	}

	public final void save() {
		writeFile();
	}

	/** True once the page was read from or written to its file. */
	public final boolean isLoaded() {
		return loaded;
	}

	public final File getFile() {
		return new File(ActionDefaults.getPagesFolder() + name);
	}

	/** Forgets the buttons and settings; the name stays. */
	public final void clear() {
		title = "";
		columns = 4;
		rows = 2;
		spacing = 4;
		fieldMargin = 0;
		growButtons = false;
		groupButtons = false;
		backgroundColor = "#000000";
		backgroundImage = "";
		navigationMode = 0;
		filename = "";
		blockAutoNavigation = false;
		upgradeId = -1;
		upgradeValue = "";
		loaded = false;
		buttons = new ButtonList[MAX_GRID][MAX_GRID];
	}

	/** The page is closed for good (deleted): its buttons are let go. */
	public final void close() {
		clear();
	}

	/** The page as JSON: what its file holds and what a phone gets. */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("path", name);
		json.put("title", getTitle());
		json.put("columns", columns);
		json.put("rows", rows);
		json.put("spacing", spacing);
		json.put("margin", fieldMargin);
		json.put("growButtons", growButtons);
		json.put("groupButtons", groupButtons);
		json.put("backgroundColor", backgroundColor);
		json.put("backgroundImage", backgroundImage);
		json.put("navigationMode", navigationMode);
		json.put("navigationTarget", filename);
		json.put("blockAutoNavigation", blockAutoNavigation);
		json.put("upgradeId", upgradeId);
		json.put("upgradeData", upgradeValue);
		JSONArray list = new JSONArray();
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				ButtonList button = buttons[col][row];
				if (button != null && !isBlank(button)) {
					JSONObject cell = new JSONObject();
					cell.put("col", col);
					cell.put("row", row);
					cell.put("button", new JSONObject(button.toJson().toString()));
					list.put(cell);
				}
			}
		}
		json.put("buttons", list);
		return json;
	}

	private void fromJson(JSONObject json) {
		title = json.optString("title", "");
		columns = json.optInt("columns", 4);
		rows = json.optInt("rows", 2);
		spacing = json.optDouble("spacing", 4);
		fieldMargin = json.optInt("margin", 0);
		growButtons = json.optBoolean("growButtons", false);
		groupButtons = json.optBoolean("groupButtons", false);
		backgroundColor = json.optString("backgroundColor", "#000000");
		backgroundImage = json.optString("backgroundImage", "");
		navigationMode = json.optInt("navigationMode", 0);
		filename = json.optString("navigationTarget", "");
		blockAutoNavigation = json.optBoolean("blockAutoNavigation", false);
		upgradeId = json.optInt("upgradeId", -1);
		upgradeValue = json.optString("upgradeData", "");
		JSONArray list = json.optJSONArray("buttons");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject cell = list.getJSONObject(i);
				int col = cell.getInt("col");
				int row = cell.getInt("row");
				if (inGrid(col, row)) {
					buttons[col][row] = ButtonList.fromJson(cell.getJSONObject("button"));
				}
			}
		}
	}

	/** A button that differs from a new one only by its id. */
	private static boolean isBlank(ButtonList button) {
		JSONObject json = button.toJson();
		JSONObject empty = new ButtonList().toJson();
		json.remove("id");
		empty.remove("id");
		return json.similar(empty);
	}

	/** The path of a file under the pages folder, starting with a separator. */
	private static String relativePath(File file) {
		String folder = new File(ActionDefaults.getPagesFolder()).getAbsolutePath();
		String path = file.getAbsolutePath();
		if (path.startsWith(folder)) {
			path = path.substring(folder.length());
		}
		return path.startsWith(File.separator) ? path : File.separator + path;
	}

	/**
	 * Asks for a new name for the page at path and renames its file; the new path is handed to
	 * done.
	 */
	public static void rename(String path, Consumer<String> done) {
		int index = path.lastIndexOf(File.separator);
		String folder = index >= 0 ? path.substring(0, index) : "";
		String oldName = path.substring(index + 1).replace(".tml", "");

		TextInputDialog dialog = new TextInputDialog(oldName);
		dialog.setHeaderText(Messages.get("MainFrame.Message_Input_specify_name_for_page"));
		dialog.setContentText(Messages.get("MainFrame.Message_state_new_name_of_page"));
		Optional<String> result = dialog.showAndWait();
		if (result.isEmpty() || result.get().trim().equals(oldName)) {
			return;
		}
		String newName = result.get().trim();
		if (!StringUtils.isValidName(newName) || newName.contains("(main)")) {
			AlertDialog.showError(null, Messages.get("Pages.msg.page_name_is_not_valid"));
			return;
		}
		String newPath = folder + File.separator + newName + ".tml";
		if (new File(ActionDefaults.getPagesFolder() + newPath).exists()) {
			AlertDialog.showError(null, Messages.get("MainFrame.Message_page_name_already_in_use"));
			return;
		}
		PageManager.getInstance().movePage(path, newPath);
		Page page = PageManager.getInstance().getPage(newPath);
		if (page != null) {
			page.setTitle(newName);
			page.save();
		}
		done.accept(newPath);
	}

	// ---------------------------------------------------------------------------------------
	// Name, path and title
	// ---------------------------------------------------------------------------------------

	/** The page's path relative to the pages folder. */
	public final String getName() {
		return name;
	}

	public final String getId() {
		return getName();
	}

	public final void setFileName(String path) {
		name = path;
	}

	/**
	 * A path ending in ".tml" becomes the page's path; any other value is a folder the page moves
	 * into, keeping its file name.
	 */
	public final void setPath(String path) {
		if (path.endsWith(".tml")) {
			name = path;
		} else {
			name = path + File.separator + name.substring(name.lastIndexOf(File.separator) + 1);
		}
	}

	/** The title shown for the page; without one, its file name without ".tml". */
	public final String getTitle() {
		if (title.isEmpty()) {
			return name.substring(name.lastIndexOf(File.separator) + 1).replace(".tml", "");
		}
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	// ---------------------------------------------------------------------------------------
	// Grid
	// ---------------------------------------------------------------------------------------

	public final int getColumns() {
		return columns;
	}

	public final int getColumnCount() {
		return getColumns();
	}

	public final int getRows() {
		return rows;
	}

	public final int getRowCount() {
		return getRows();
	}

	/** Sets the number of rows (the rows slider calls it). */
	public final void setGridWidth(int rows) {
		this.rows = rows;
	}

	/** Sets the number of columns (the columns slider calls it). */
	public final void setGridHeight(int columns) {
		this.columns = columns;
	}

	/** The space between buttons, in pixels of the button space slider. */
	public final double getButtonSpace() {
		return spacing;
	}

	public final double getSpacing() {
		return getButtonSpace();
	}

	/** Sets the button space from the slider value over the slider's maximum. */
	public final void setScale(double scale) {
		spacing = scale * MAX_SPACING;
	}

	public final int getFieldMargin() {
		return fieldMargin;
	}

	public final int getCornerRadius() {
		return getFieldMargin();
	}

	/** Sets the field margin (the margin slider calls it). */
	public final void setOpacityLevel(int margin) {
		fieldMargin = margin;
	}

	public final boolean getGrowButtons() {
		return growButtons;
	}

	public final boolean isGrowButtons() {
		return getGrowButtons();
	}

	public final boolean isFluid() {
		return getGrowButtons();
	}

	public final void setGridEnabled(boolean grow) {
		growButtons = grow;
	}

	public final boolean getGroupButtons() {
		return groupButtons;
	}

	public final boolean isGroupButtons() {
		return getGroupButtons();
	}

	public final boolean isCentered() {
		return getGroupButtons();
	}

	public final void setSnapEnabled(boolean group) {
		groupButtons = group;
	}

	// ---------------------------------------------------------------------------------------
	// Background
	// ---------------------------------------------------------------------------------------

	public final String getBackgroundColor() {
		return backgroundColor;
	}

	public final void setBackgroundColor(String color) {
		backgroundColor = color;
	}

	/** The background image's file name in the images folder, or "". */
	public final String getBackgroundImage() {
		return backgroundImage;
	}

	public final String getBackgroundImageName() {
		return getBackgroundImage();
	}

	public final String getBackgroundImagePath() {
		return backgroundImage.isEmpty() ? "" : ActionDefaults.getImagesDirectory() + File.separator + backgroundImage;
	}

	public final void setBackgroundImage(String fileName) {
		backgroundImage = fileName;
	}

	// ---------------------------------------------------------------------------------------
	// Navigation
	// ---------------------------------------------------------------------------------------

	/** The navigation mode as the navigation settings list shows it. */
	public final String getNavigationMode() {
		return Messages.get(NAVIGATION_MODES[navigationMode]);
	}

	/** True when this page is the default page to go to. */
	public final boolean isNavigationMode() {
		return navigationMode == 1;
	}

	/**
	 * Sets the navigation mode from its shown text.
	 *
	 * @return true when the mode changed
	 */
	public final boolean renameTo(String mode) {
		for (int i = 0; i < NAVIGATION_MODES.length; i++) {
			if (Messages.get(NAVIGATION_MODES[i]).equals(mode) && navigationMode != i) {
				navigationMode = i;
				return true;
			}
		}
		return false;
	}

	/** 1 when the page follows file names, 2 when it follows window titles, else 0. */
	public final int getFileAction() {
		return navigationMode == 2 ? 1 : navigationMode == 3 ? 2 : 0;
	}

	public final String getFilename() {
		return filename;
	}

	public final String getFilenameText() {
		return getFilename();
	}

	public final String getOriginalName() {
		return getFilename();
	}

	public final String getNavigationTarget() {
		return getFilename();
	}

	/** Sets the file names or window titles the navigation looks for. */
	public final void setPageTitle(String value) {
		filename = value;
	}

	public final boolean getBlockAutoNavigation() {
		return blockAutoNavigation;
	}

	public final boolean isAutoNavigationBlocked() {
		return getBlockAutoNavigation();
	}

	public final void setLocked(boolean block) {
		blockAutoNavigation = block;
	}

	// ---------------------------------------------------------------------------------------
	// Graphics upgrade
	// ---------------------------------------------------------------------------------------

	/** The id of the page's graphics upgrade, -1 for none. */
	public final int getUpgrade() {
		return upgradeId;
	}

	public final int getStyleType() {
		return getUpgrade();
	}

	public final int getGuid() {
		return getUpgrade();
	}

	public final void setUpgradeId(int id) {
		upgradeId = id;
	}

	/** The saved state of the page's graphics upgrade (JSON text), or "". */
	public final String getUpgradeValue() {
		return upgradeValue;
	}

	public final String getUpgradeOptions() {
		return getUpgradeValue();
	}

	public final String getStyleJson() {
		return getUpgradeValue();
	}

	public final String getGuidData() {
		return getUpgradeValue();
	}

	public final void setUpgradeValue(String value) {
		upgradeValue = value;
	}

	// ---------------------------------------------------------------------------------------
	// Buttons
	// ---------------------------------------------------------------------------------------

	private static boolean inGrid(int col, int row) {
		return col >= 0 && row >= 0 && col < MAX_GRID && row < MAX_GRID;
	}

	/** The button in a cell (an empty one when none was placed), or null outside the grid. */
	public final ButtonList getButton(int col, int row) {
		if (!inGrid(col, row)) {
			return null;
		}
		if (buttons[col][row] == null) {
			buttons[col][row] = new ButtonList();
		}
		return buttons[col][row];
	}

	public final ButtonList getButton(ActionContext cell) {
		return getButton(cell.col, cell.row);
	}

	public final ButtonList getButtonAt(int col, int row) {
		return getButton(col, row);
	}

	public final ButtonList getButtonAt(ActionContext cell) {
		return getButton(cell);
	}

	/** The button placed in a cell, or null. */
	public final ButtonList getButtonList(int row, int col) {
		return inGrid(col, row) ? buttons[col][row] : null;
	}

	public final void setButton(int col, int row, ButtonList button) {
		if (inGrid(col, row)) {
			buttons[col][row] = button;
		}
	}

	public final void addButtons(int col, int row, ButtonList button) {
		setButton(col, row, button);
	}

	/** Makes an empty button for every cell of the grid that has none. */
	public final void prepareRefresh() {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				getButton(col, row);
			}
		}
	}

	/** Reads a button from its JSON into a cell; false when the cell is outside the grid. */
	public final boolean importButton(JSONObject json, ActionContext cell) {
		if (!inGrid(cell.col, cell.row)) {
			return false;
		}
		setButton(cell.col, cell.row, ButtonList.fromJson(json));
		return true;
	}

	/** The cell of the button with this id, or null. */
	public final ActionContext findAction(String buttonId) {
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				if (buttons[col][row] != null && String.valueOf(buttons[col][row].getId()).equals(buttonId)) {
					return new ActionContext(col, row);
				}
			}
		}
		return null;
	}

	/** The phones showing this page get it again. */
	public final void refreshButtons() {
		ConnectionManager.getInstance().notifyPageChanged(this);
	}

	public final void markChanged() {
		refreshButtons();
	}

	// ---------------------------------------------------------------------------------------
	// Selection
	// ---------------------------------------------------------------------------------------

	/** The selected controls, each with a copy of its button as it is now. */
	public final ArrayList<SelectionEntry> getSelection() {
		ArrayList<SelectionEntry> list = new ArrayList<>();
		for (int row = 0; row < MAX_GRID; row++) {
			for (int col = 0; col < MAX_GRID; col++) {
				ButtonList button = buttons[col][row];
				if (button != null && button.isSelected()) {
					list.add(new SelectionEntry(new ActionContext(col, row), button.duplicate(true)));
				}
			}
		}
		return list;
	}

	/** Selects a control, or takes it out of the selection. */
	public final void toggleSelection(int col, int row) {
		ButtonList button = getButton(col, row);
		if (button != null) {
			button.setSelected(!button.isSelected());
		}
	}

	public final void clearSelection() {
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				if (buttons[col][row] != null) {
					buttons[col][row].setSelected(false);
				}
			}
		}
	}

	public final void deselectAll() {
		clearSelection();
	}

	public final void deleteSelection() {
		clearSelection();
	}

	/** Puts the buttons of taken selection entries back into their cells. */
	public final void restoreSelection(ArrayList<SelectionEntry> entries) {
		for (SelectionEntry entry : entries) {
			setButton(entry.position().col, entry.position().row, entry.button());
		}
	}

	// ---------------------------------------------------------------------------------------
	// References (page paths, file names and Value ids that buttons use)
	// ---------------------------------------------------------------------------------------

	public final boolean containsReference(String id) {
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				if (buttons[col][row] != null && buttons[col][row].references(id)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean referencesFile(String path) {
		return containsReference(path);
	}

	/**
	 * Replaces a reference in every button that holds it.
	 *
	 * @return true when a button changed
	 */
	public final boolean replaceReferences(String oldId, String newId) {
		boolean found = false;
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				ButtonList button = buttons[col][row];
				if (button != null && button.references(oldId)) {
					String json = button.toJson().toString();
					buttons[col][row] = ButtonList.fromJson(new JSONObject(json.replace(JSONObject.quote(oldId), JSONObject.quote(newId))));
					found = true;
				}
			}
		}
		return found;
	}

	public final void replaceFileReference(String oldPath, String newPath) {
		replaceReferences(oldPath, newPath);
	}

	public final boolean matches(ElementFilter filter) {
		return containsReference(String.valueOf(filter.getId()));
	}

	/** The buttons that use a Value. */
	public final ArrayList<ItemInfo> findItems(ElementFilter filter) {
		return findReferences(String.valueOf(filter.getId()));
	}

	public final ArrayList<ItemInfo> findElements(ElementQuery query) {
		return findReferences(String.valueOf(query.getId()));
	}

	private ArrayList<ItemInfo> findReferences(String id) {
		ArrayList<ItemInfo> list = new ArrayList<>();
		for (int col = 0; col < MAX_GRID; col++) {
			for (int row = 0; row < MAX_GRID; row++) {
				ButtonList button = buttons[col][row];
				if (button != null && button.references(id)) {
					ItemInfo info = new ItemInfo();
					info.setName(getTitle());
					info.setValue(name);
					info.setBounds(col, row);
					list.add(info);
				}
			}
		}
		return list;
	}
}
