package app.core.launcher;

import app.core.actions.ActionRegistry;
import app.core.actions.base.ActionBase;
import app.core.config.ActionDefaults;
import app.core.connection.MobileConnection;
import app.core.logging.Logger;
import app.core.premade.UserValueContext;
import app.desktop.Command;
import app.desktop.UiStyle;
import app.desktop.VariableResolver;
import app.upgrade.styles.icons.IconEdit;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A button (tile) of a page: what it shows and what it does.
 * <ul>
 * <li>actions: run in order when the button is pressed (ActionThread);</li>
 * <li>global events: event actions, each followed by the actions it starts, groups split by
 * separators;</li>
 * <li>hold down / hold up: the action of holding and of letting go; connectors: the actions a
 * slider drives (getActions2); secondary actions and the countdown timer of premade controls;</li>
 * <li>the look: text, colours, font, icon, spans, and an upgrade style (styleId, styleState).</li>
 * </ul>
 * toJson() gives {"id", "name", "text", "tileType", "mode", "colSpan", "rowSpan", "bgColor1",
 * "bgColor2", "textColor", "gradient", "outline", "rounded", "bordered", "selected", "textSize",
 * "font", "textAlign", "textPosition", "textOffsetX", "textOffsetY", "icon", "iconFull",
 * "useIcon", "displayMode", "styleId", "styleState", "actions", "events", "connectors",
 * "secondary", "holdDown", "holdUp", "countdownTimer", "countdownAction", "iconEdits"}; each
 * action is the action's own toJson() (KEY_TYPE and its settings), read back through
 * ActionRegistry.
 */
public class ButtonList {

	private String id = ActionDefaults.newId();
	private String name = "";
	private String text = "";
	private int tileType = 1;
	private int mode = 0;
	private int columnSpan = 1;
	private int rowSpan = 1;
	private Color backgroundColor1 = new Color(0x33, 0x33, 0x33);
	private Color backgroundColor2 = new Color(0x55, 0x55, 0x55);
	private Color textColor = Color.WHITE;
	private int gradientDirection = 1;
	private boolean outlineOnly = false;
	private boolean roundedCorners = true;
	private boolean bordered = false;
	private boolean selected = false;
	private int textSize = -1;
	private String textFontFamily = "default";
	private int textAlignment = 2;
	private int textPosition = 2;
	private double textHorizontalOffset = 0;
	private double textVerticalOffset = 0;
	private String icon = "";
	private boolean iconFullSize = false;
	private boolean useIcon = true;
	private int displayMode = 1;
	private int styleId = 0;
	private String styleState = "";

	private final ArrayList<ActionBase> actions = new ArrayList<>();
	private final ArrayList<ActionBase> globalEvents = new ArrayList<>();
	private final ArrayList<ActionBase> connectors = new ArrayList<>();
	private final ArrayList<ActionBase> secondaryActions = new ArrayList<>();
	private ActionBase holdDown;
	private ActionBase holdUp;
	private ActionBase countdownTimer;
	private ActionBase countdownAction;
	private final ArrayList<IconEdit> iconEdits = new ArrayList<>();
	private Command iconEditListener;
	private boolean needsRefresh = false;

	public ButtonList() {
	}

	// =================================================================== reading and saving

	/** The button saved in the JSON text, or null when the text is no button JSON. */
	public static ButtonList fromJson(String json) {
		if (json == null || json.isBlank()) {
			return null;
		}
		try {
			return fromJson(new JSONObject(json));
		} catch (Exception e) {
			Logger.getInstance().error("Buttons", "Could not read the button: " + e.getMessage());
			return null;
		}
	}

	/** The keys a saved button may hold (toJson). */
	private static final Set<String> KEYS = Set.of("id", "name", "text", "tileType", "mode", "colSpan", "rowSpan",
			"bgColor1", "bgColor2", "textColor", "gradient", "outline", "rounded", "bordered", "selected", "textSize",
			"font", "textAlign", "textPosition", "textOffsetX", "textOffsetY", "icon", "iconFull", "useIcon",
			"displayMode", "styleId", "styleState", "actions", "events", "connectors", "secondary", "holdDown",
			"holdUp", "countdownTimer", "countdownAction", "iconEdits");

	/**
	 * The button saved in the JSON object; null gives an empty button, an object that holds none of
	 * a button's keys gives null.
	 */
	public static ButtonList fromJson(JSONObject data) {
		ButtonList b = new ButtonList();
		if (data == null) {
			return b;
		}
		if (data.keySet().stream().noneMatch(KEYS::contains)) {
			return null;
		}
		b.id = data.optString("id", b.id);
		b.name = data.optString("name", "");
		b.text = data.optString("text", "");
		b.tileType = data.optInt("tileType", 1);
		b.mode = data.optInt("mode", 0);
		b.columnSpan = Math.max(1, data.optInt("colSpan", 1));
		b.rowSpan = Math.max(1, data.optInt("rowSpan", 1));
		b.backgroundColor1 = color(data.optString("bgColor1", null), b.backgroundColor1);
		b.backgroundColor2 = color(data.optString("bgColor2", null), b.backgroundColor2);
		b.textColor = color(data.optString("textColor", null), b.textColor);
		b.gradientDirection = data.optInt("gradient", 1);
		b.outlineOnly = data.optBoolean("outline", false);
		b.roundedCorners = data.optBoolean("rounded", true);
		b.bordered = data.optBoolean("bordered", false);
		b.selected = data.optBoolean("selected", false);
		b.textSize = data.optInt("textSize", -1);
		b.textFontFamily = data.optString("font", "default");
		b.textAlignment = data.optInt("textAlign", 2);
		b.textPosition = data.optInt("textPosition", 2);
		b.textHorizontalOffset = data.optDouble("textOffsetX", 0);
		b.textVerticalOffset = data.optDouble("textOffsetY", 0);
		b.icon = data.optString("icon", "");
		b.iconFullSize = data.optBoolean("iconFull", false);
		b.useIcon = data.optBoolean("useIcon", true);
		b.displayMode = data.optInt("displayMode", 1);
		b.styleId = data.optInt("styleId", 0);
		b.styleState = data.optString("styleState", "");
		readList(data.optJSONArray("actions"), b.actions);
		readList(data.optJSONArray("events"), b.globalEvents);
		readList(data.optJSONArray("connectors"), b.connectors);
		readList(data.optJSONArray("secondary"), b.secondaryActions);
		b.holdDown = readAction(data.optJSONObject("holdDown"));
		b.holdUp = readAction(data.optJSONObject("holdUp"));
		b.countdownTimer = readAction(data.optJSONObject("countdownTimer"));
		b.countdownAction = readAction(data.optJSONObject("countdownAction"));
		JSONArray edits = data.optJSONArray("iconEdits");
		if (edits != null) {
			for (int i = 0; i < edits.length(); i++) {
				JSONObject edit = edits.optJSONObject(i);
				if (edit != null) {
					b.iconEdits.add(new IconEdit(edit));
				}
			}
		}
		return b;
	}

	private static void readList(JSONArray list, ArrayList<ActionBase> into) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			ActionBase a = readAction(list.optJSONObject(i));
			if (a != null) {
				into.add(a);
			}
		}
	}

	private static ActionBase readAction(JSONObject data) {
		return data == null ? null : ActionRegistry.fromJson(data);
	}

	private static Color color(String hex, Color fallback) {
		if (hex == null || hex.isBlank()) {
			return fallback;
		}
		try {
			String h = hex.trim().replace("#", "");
			if (h.length() == 8) {
				long argb = Long.parseLong(h, 16);
				return new Color((int) ((argb >> 16) & 0xFF), (int) ((argb >> 8) & 0xFF), (int) (argb & 0xFF), (int) ((argb >> 24) & 0xFF));
			}
			return new Color(Integer.parseInt(h, 16));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String hex(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static JSONArray writeList(List<ActionBase> list) {
		JSONArray array = new JSONArray();
		for (ActionBase a : list) {
			array.put(a.toJson());
		}
		return array;
	}

	public JSONObject toJson() {
		return toJson(true);
	}

	private JSONObject toJson(boolean includeId) {
		JSONObject data = new JSONObject();
		if (includeId) {
			data.put("id", id);
		}
		data.put("name", name);
		data.put("text", text);
		data.put("tileType", tileType);
		data.put("mode", mode);
		data.put("colSpan", columnSpan);
		data.put("rowSpan", rowSpan);
		data.put("bgColor1", hex(backgroundColor1));
		data.put("bgColor2", hex(backgroundColor2));
		data.put("textColor", hex(textColor));
		data.put("gradient", gradientDirection);
		data.put("outline", outlineOnly);
		data.put("rounded", roundedCorners);
		data.put("bordered", bordered);
		data.put("selected", selected);
		data.put("textSize", textSize);
		data.put("font", textFontFamily);
		data.put("textAlign", textAlignment);
		data.put("textPosition", textPosition);
		data.put("textOffsetX", textHorizontalOffset);
		data.put("textOffsetY", textVerticalOffset);
		data.put("icon", icon);
		data.put("iconFull", iconFullSize);
		data.put("useIcon", useIcon);
		data.put("displayMode", displayMode);
		data.put("styleId", styleId);
		data.put("styleState", styleState);
		data.put("actions", writeList(actions));
		data.put("events", writeList(globalEvents));
		data.put("connectors", writeList(connectors));
		data.put("secondary", writeList(secondaryActions));
		if (holdDown != null) data.put("holdDown", holdDown.toJson());
		if (holdUp != null) data.put("holdUp", holdUp.toJson());
		if (countdownTimer != null) data.put("countdownTimer", countdownTimer.toJson());
		if (countdownAction != null) data.put("countdownAction", countdownAction.toJson());
		JSONArray edits = new JSONArray();
		for (IconEdit edit : iconEdits) {
			edits.put(edit.getData());
		}
		data.put("iconEdits", edits);
		return data;
	}

	/** The button as JSON text, with or without its id (pasted or imported buttons get a new one). */
	public String serialize(boolean includeId) {
		return serialize(includeId, true);
	}

	public String serialize(boolean includeId, boolean pretty) {
		JSONObject data = toJson(includeId);
		return pretty ? data.toString(2) : data.toString();
	}

	/** A copy sharing no action objects with this button, with this id or a new one. */
	public ButtonList duplicate(boolean keepId) {
		ButtonList copy = fromJson(toJson(true));
		if (!keepId) {
			copy.resetId();
		}
		return copy;
	}

	/** Whether the saved button mentions the id (a page path, a Value ...). */
	public boolean references(String reference) {
		if (reference == null || reference.isBlank()) {
			return false;
		}
		return toJson().toString().contains(reference);
	}

	// =================================================================== identity and text

	public String getId() {
		return id;
	}

	public void resetId() {
		id = ActionDefaults.newId();
	}

	/** The button's name; also the text it shows. */
	public void setName(String name) {
		this.name = name == null ? "" : name;
		this.text = this.name;
	}

	public String getName() {
		return name;
	}

	/** A new name of its own (a pasted copy), the shown text stays. */
	public void resetName() {
		name = "Button " + id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** The shown text, changed by an action at run time (MobileConnection.updateButtonTitle). */
	public void setTitle(String title) {
		setText(title);
	}

	public String getLabel() {
		return text;
	}

	/** No actions, events or connectors, no text and no icon. */
	public boolean isEmpty() {
		return actions.isEmpty() && globalEvents.isEmpty() && connectors.isEmpty() && secondaryActions.isEmpty()
				&& holdDown == null && holdUp == null && countdownTimer == null
				&& text.isBlank() && icon.isBlank();
	}

	/** A plain button cell, where a dropped file or shortcut can be put. */
	public boolean isPlaceable() {
		return tileType == 1;
	}

	/** Back to an empty button, keeping the id. */
	public void clear() {
		ButtonList empty = new ButtonList();
		empty.id = id;
		copyFrom(empty);
	}

	private void copyFrom(ButtonList o) {
		id = o.id;
		name = o.name;
		text = o.text;
		tileType = o.tileType;
		mode = o.mode;
		columnSpan = o.columnSpan;
		rowSpan = o.rowSpan;
		backgroundColor1 = o.backgroundColor1;
		backgroundColor2 = o.backgroundColor2;
		textColor = o.textColor;
		gradientDirection = o.gradientDirection;
		outlineOnly = o.outlineOnly;
		roundedCorners = o.roundedCorners;
		bordered = o.bordered;
		selected = o.selected;
		textSize = o.textSize;
		textFontFamily = o.textFontFamily;
		textAlignment = o.textAlignment;
		textPosition = o.textPosition;
		textHorizontalOffset = o.textHorizontalOffset;
		textVerticalOffset = o.textVerticalOffset;
		icon = o.icon;
		iconFullSize = o.iconFullSize;
		useIcon = o.useIcon;
		displayMode = o.displayMode;
		styleId = o.styleId;
		styleState = o.styleState;
		actions.clear();
		actions.addAll(o.actions);
		globalEvents.clear();
		globalEvents.addAll(o.globalEvents);
		connectors.clear();
		connectors.addAll(o.connectors);
		secondaryActions.clear();
		secondaryActions.addAll(o.secondaryActions);
		holdDown = o.holdDown;
		holdUp = o.holdUp;
		countdownTimer = o.countdownTimer;
		countdownAction = o.countdownAction;
		iconEdits.clear();
		iconEdits.addAll(o.iconEdits);
	}

	// =================================================================== actions

	/** The actions a press runs, in order (the list itself: callers add and remove). */
	public ArrayList<ActionBase> getActions() {
		return actions;
	}

	/** The event actions, each followed by the actions it starts. */
	public ArrayList<ActionBase> getGlobalEvents() {
		return globalEvents;
	}

	/** The actions a slider drives. */
	public ArrayList<ActionBase> getConnectors() {
		return connectors;
	}

	/** Appends an action (a pasted one); null is not added. */
	public void addAction(ActionBase action) {
		if (action != null) {
			actions.add(action);
		}
	}

	public void addGlobalEvent(ActionBase event) {
		if (event != null) {
			globalEvents.add(event);
		}
	}

	public void addConnector(ActionBase action) {
		if (action != null) {
			connectors.add(action);
		}
	}

	public ArrayList<ActionBase> getActions2() {
		return getConnectors();
	}

	public ArrayList<ActionBase> getSecondaryActions() {
		return secondaryActions;
	}

	public List<ActionBase> getFirstBadgeItems() {
		return actions;
	}

	public List<ActionBase> getSecondBadgeItems() {
		return globalEvents;
	}

	/** The action of holding the button, or null. */
	public ActionBase getHoldDown() {
		return holdDown;
	}

	public void setHoldDown(ActionBase action) {
		holdDown = action;
	}

	/** The action of letting the held button go, or null. */
	public ActionBase getHoldUp() {
		return holdUp;
	}

	public void setHoldUp(ActionBase action) {
		holdUp = action;
	}

	public ActionBase getFirstExtra() {
		return holdDown;
	}

	public ActionBase getSecondExtra() {
		return holdUp;
	}

	public ActionBase getCountdownTimer() {
		return countdownTimer;
	}

	public void setCountdownTimer(ActionBase timer) {
		countdownTimer = timer;
	}

	public ActionBase getCountdownAction() {
		return countdownAction;
	}

	public void setCountdownAction(ActionBase action) {
		countdownAction = action;
	}

	/** Fills the user values of a premade control into the button's text. */
	public void applyUserValues(UserValueContext values) {
		text = VariableResolver.resolve(text, values);
	}

	// =================================================================== look

	public int getTileType() {
		return tileType;
	}

	public void setTileType(int tileType) {
		this.tileType = tileType;
	}

	/** For a slider: 2 sends the value of the connectors' control, 3 of their second control. */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public Color getBackgroundColor1() {
		return backgroundColor1;
	}

	public Color getBackgroundColor2() {
		return backgroundColor2;
	}

	public Color getTextColor() {
		return textColor;
	}

	public int getGradientDirection() {
		return gradientDirection;
	}

	public boolean isOutlineOnly() {
		return outlineOnly;
	}

	public boolean isRoundedCorners() {
		return roundedCorners;
	}

	public boolean isBordered() {
		return bordered;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The font size in points, -1 for the size that fits the tile. */
	public int getTextSize() {
		return textSize;
	}

	public String getTextFontFamily() {
		return textFontFamily;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public int getTextPosition() {
		return textPosition;
	}

	public double getTextHorizontalOffset() {
		return textHorizontalOffset;
	}

	public double getTextVerticalOffset() {
		return textVerticalOffset;
	}

	public boolean isIconFullSize() {
		return iconFullSize;
	}

	public int getStyleId() {
		return styleId;
	}

	/** The saved state of the upgrade style (UpgradeGroup.restoreState). */
	public String getStyleState() {
		return styleState;
	}

	public void setUseIcon(boolean useIcon) {
		this.useIcon = useIcon;
	}

	public boolean isUseIcon() {
		return useIcon;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	/** The look as a UiStyle (what "copy style" keeps); the spans travel as icon size and corner radius. */
	public UiStyle getStyle() {
		UiStyle s = new UiStyle();
		s.setHighlightColor(backgroundColor1);
		s.setBorderColor(backgroundColor2);
		s.setTextColor(textColor);
		s.setCornerRadius(columnSpan);
		s.setIconSize(rowSpan);
		s.setPadding(textSize);
		s.setColumnCount(gradientDirection);
		s.setRowCount(textPosition);
		s.setGap(textAlignment);
		s.setCompact(outlineOnly);
		s.setEnabled(roundedCorners);
		s.setFullWidth(bordered);
		s.setAnimated(iconFullSize);
		s.setTitle(textFontFamily);
		s.setTopMargin((int) textVerticalOffset);
		s.setLeftMargin((int) textHorizontalOffset);
		s.setTabIndex(styleId);
		s.setTheme(styleState);
		return s;
	}

	/** Takes over a look from getStyle(). */
	public void applyStyle(UiStyle s) {
		if (s == null) {
			return;
		}
		backgroundColor1 = s.getHighlightColor() != null ? s.getHighlightColor() : backgroundColor1;
		backgroundColor2 = s.getBorderColor() != null ? s.getBorderColor() : backgroundColor2;
		textColor = s.getTextColor() != null ? s.getTextColor() : textColor;
		columnSpan = Math.max(1, s.getCornerRadius());
		rowSpan = Math.max(1, s.getIconSize());
		textSize = s.getPadding();
		gradientDirection = s.getColumnCount();
		textPosition = s.getRowCount();
		textAlignment = s.getGap();
		outlineOnly = s.isCompact();
		roundedCorners = s.isEnabled();
		bordered = s.isFullWidth();
		iconFullSize = s.isAnimated();
		textFontFamily = s.getTitle() == null ? "default" : s.getTitle();
		textVerticalOffset = s.getTopMargin();
		textHorizontalOffset = s.getLeftMargin();
		styleId = s.getTabIndex();
		styleState = s.getTheme() == null ? "" : s.getTheme();
		refresh();
	}

	// =================================================================== icon

	/** The icon's file name in the icon folder. */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon == null ? "" : icon;
		refresh();
	}

	public String getImageName() {
		return icon;
	}

	public String getIconPath() {
		return ActionDefaults.getIconDirectory() + File.separator + icon;
	}

	/** A downloaded copy of the icon in the images folder, which wins when it exists. */
	public File getCachedIconFile() {
		return new File(ActionDefaults.getImagesDirectory(), icon);
	}

	/** Stores the image (base64) in the icon folder under the name and uses it as the icon. */
	public void setImage(String imageName, String base64) {
		try {
			File file = new File(ActionDefaults.getIconDirectory(), imageName);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Base64.getDecoder().decode(base64.trim()));
			setIcon(imageName);
		} catch (Exception e) {
			Logger.getInstance().error("Buttons", "Could not store the image " + imageName + ": " + e.getMessage());
		}
	}

	public ArrayList<IconEdit> getIconEdits() {
		return iconEdits;
	}

	public void addIconEdit(IconEdit edit) {
		iconEdits.add(edit);
		iconEditsChanged();
	}

	public void clearIconEdits() {
		iconEdits.clear();
		iconEditsChanged();
	}

	/** Told (execute) when the icon edits change after it was set. */
	public void setIconEditListener(Command listener) {
		this.iconEditListener = listener;
	}

	private void iconEditsChanged() {
		if (iconEditListener != null) {
			iconEditListener.execute();
		}
	}

	// =================================================================== phones

	/** Marks the button as changed, so the phones showing its page get it again. */
	public void refresh() {
		needsRefresh = true;
	}

	public boolean needsRefresh() {
		return needsRefresh;
	}

	/**
	 * Puts this button in the cell of a phone that shows the page (before the page's own cell is
	 * replaced, so the phone gets this button rather than the old one). Without a phone there is
	 * nothing to send.
	 */
	public void syncTo(int col, int row, ButtonList old, Page page, MobileConnection connection) {
		if (connection == null || page == null || connection.getCurrentPagePath() == null
				|| !connection.getCurrentPagePath().equalsIgnoreCase(page.getName())) {
			return;
		}
		JSONObject data = new JSONObject();
		data.put("type", "updateButton");
		data.put("pagename", page.getName());
		data.put("x", col);
		data.put("y", row);
		data.put("data", toJson());
		connection.sendMessage(data.toString(), false);
		if (!icon.isBlank() && new File(getIconPath()).exists()) {
			connection.sendImageFile(page.getName(), col, row, new File(getIconPath()), icon, false);
		}
	}

	public void addButtonForConnection(int col, int row, ButtonList old, Page page, MobileConnection connection) {
		syncTo(col, row, old, page, connection);
	}

	/** The button is placed on the page: the phones showing it get it again. */
	public void addButtonTemplate(int col, int row, Page page) {
		refresh();
	}
}
