package app.core.actions.base;

import app.core.action.events.Event;
import app.core.actions.triggers.ActionTrigger;
import app.core.blocks.events.EventBase;
import app.core.connection.MobileConnection;
import app.core.filter.ActionFilter;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.ExecutionContext;
import app.core.launcher.Page;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.AppCore.events.ActionChangedEvent;
import app.desktop.EventBusHolder;
import app.engine.events.generic.Event2;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * An action or event of a button. It keeps two stores:
 * <ul>
 * <li>properties: what the class says about itself (kActionType, kName, kMN, kCI, kColorIndex,
 * kIsEvent, kIsEdit, link_ref ...), set by the constructor and not saved;</li>
 * <li>parameters: the settings the user edits, declared with a default by the constructor and
 * saved by toJson() as {"KEY_TYPE": type, key: value ..., "kIEn": enabled}.</li>
 * </ul>
 * The subclasses use several names for the same member; each has one real method below and the
 * other names are one-line delegates. Where subclasses override different names of one member
 * (execute/run/onUpdate, createPane/buildPane/..., describe/getDescription/...), the default of
 * each name calls the next one, so a caller always calls the first name of the chain and reaches
 * the one the subclass overrides.
 */
public class ActionBase {

	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final Map<String, Object> parameters = new LinkedHashMap<>();
	private boolean enabled = true;
	private int indentLevel = 0;

	/** The editor rows some subclasses build once and keep. */
	protected ActionPaneBuilder settingsPane;
	protected ActionPaneBuilder paneBuilder;
	protected ActionPaneBuilder actionPane;
	protected ActionPaneBuilder panel;

	/** Whatever shows this action's editor; handed back in refreshEditor/notifyChanged. */
	protected Object editor;
	protected Object changeSource;
	protected Object changeListener;
	protected Object owner;

	public ActionBase() {
	}

	// =================================================================== properties

	/** Sets a property; a key the class declared as a parameter is set as that parameter. */
	public void setProperty(String key, Object value) {
		if (parameters.containsKey(key) && !properties.containsKey(key)) {
			parameters.put(key, value);
		} else {
			properties.put(key, value);
		}
	}

	/** The property of this key, else the parameter of this key, else null. */
	public Object getProperty(String key) {
		if (properties.containsKey(key)) {
			return properties.get(key);
		}
		return parameters.get(key);
	}

	public void putProperty(String key, Object value) { setProperty(key, value); }

	public void setAttribute(String key, Object value) { setProperty(key, value); }

	public void putAttribute(String key, Object value) { setProperty(key, value); }

	public void setMeta(String key, Object value) { setProperty(key, value); }

	public void setMetadata(String key, Object value) { setProperty(key, value); }

	public void setInfo(String key, Object value) { setProperty(key, value); }

	public void put(String key, Object value) { setProperty(key, value); }

	public Object getAttribute(String key) { return getProperty(key); }

	public Object getMeta(String key) { return getProperty(key); }

	public Object getInfo(String key) { return getProperty(key); }

	// =================================================================== parameters

	/** Declares a parameter with its default value. */
	public void addParameter(String key, Object defaultValue) {
		parameters.put(key, defaultValue);
	}

	/** The parameter of this key, else the property of this key, else null. */
	public Object getParameter(String key) {
		if (parameters.containsKey(key)) {
			return parameters.get(key);
		}
		return properties.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/** True when a parameter or property of this key exists. */
	public boolean hasParam(String key) {
		return parameters.containsKey(key) || properties.containsKey(key);
	}

	public void initParameter(String key, Object value) { addParameter(key, value); }

	public void defineField(String key, Object value) { addParameter(key, value); }

	public void defineParam(String key, Object value) { addParameter(key, value); }

	public void setDefault(String key, Object value) { addParameter(key, value); }

	public void setDefaultSetting(String key, Object value) { addParameter(key, value); }

	public void putParameter(String key, Object value) { addParameter(key, value); }

	public void initOption(String key, Object value) { addParameter(key, value); }

	public void addParam(String key, Object value) { addParameter(key, value); }

	public void initSetting(String key, Object value) { addParameter(key, value); }

	public void initValue(String key, Object value) { addParameter(key, value); }

	public void putDefault(String key, Object value) { addParameter(key, value); }

	public void putDefaultValue(String key, Object value) { addParameter(key, value); }

	public void putSetting(String key, Object value) { addParameter(key, value); }

	public void defaultNoCheck(String key, Object value) { addParameter(key, value); }

	public void setBoundedProperty(String key, Object value) { addParameter(key, value); }

	public Object getField(String key) { return getParameter(key); }

	public Object getParam(String key) { return getParameter(key); }

	public Object getValue(String key) { return getParameter(key); }

	public Object getSetting(String key) { return getParameter(key); }

	public Object getOption(String key) { return getParameter(key); }

	public Object get(String key) { return getParameter(key); }

	public Object read(String key) { return getParameter(key); }

	public void setField(String key, Object value) { setParameter(key, value); }

	public void setParam(String key, Object value) { setParameter(key, value); }

	public void setValue(String key, Object value) { setParameter(key, value); }

	public void setSetting(String key, Object value) { setParameter(key, value); }

	public void setOption(String key, Object value) { setParameter(key, value); }

	public void set(String key, Object value) { setParameter(key, value); }

	public void update(String key, Object value) { setParameter(key, value); }

	public void updateProperty(String key, Object value) { setParameter(key, value); }

	// =================================================================== state

	public boolean isEnabled() {
		return enabled;
	}

	public boolean getEnabled() { return isEnabled(); }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** An event of the button that is switched on. */
	public boolean isActive() {
		return isEnabled();
	}

	public int getIndentLevel() {
		return indentLevel;
	}

	public void setIndentLevel(int indentLevel) {
		this.indentLevel = indentLevel;
	}

	/** kIsEvent: an event (a trigger) rather than an action. */
	public boolean isEvent() {
		return Boolean.TRUE.equals(getProperty("kIsEvent"));
	}

	/** kIsEdit: the action has an editor window of its own (ActionUtils.openEditor). */
	public boolean hasEditor() {
		return Boolean.TRUE.equals(getProperty("kIsEdit"));
	}

	public boolean isConfigurable() { return isCustomizable(); }

	public boolean isCustomizable() { return isEditable(); }

	public boolean isEditable() { return hasEditor(); }

	/** kIsOnHoldReady: the action may run while the button is held. */
	public boolean isHoldable() { return supportsRepeat(); }

	public boolean supportsRepeat() { return isTogglable(); }

	public boolean isTogglable() { return Boolean.TRUE.equals(getProperty("kIsOnHoldReady")); }

	public boolean isAsync() { return false; }

	public boolean isValid() { return true; }

	/** A separator between the groups of a button's list (events and the actions they start). */
	public boolean isSeparator() { return false; }

	/** An action that opens or closes a block (IF, repeat ...). */
	public boolean isContainer() { return false; }

	/** The block runs when its condition is false. */
	public boolean isNegated() { return false; }

	/** The action must be told when its page is loaded (EventBus.dispatch with getKey()). */
	public boolean needsLoad() { return false; }

	/** The action must be told when its button is placed (ButtonEventBus.dispatch with getKind()). */
	public boolean needsNotify() { return false; }

	/** The Value a slider connector controls; null for actions that are no connector. */
	public String getControlId() { return null; }

	public String getSecondaryControlId() { return null; }

	public void resetState() { }

	/** Turns saved parameters into their current form after loading (GoToPageAction: page path). */
	public void normalizeParams() { }

	// =================================================================== type and texts

	/** The type string saved as KEY_TYPE and looked up by ActionRegistry. */
	public String getActionType() { return getActionId(); }

	public String getActionId() { return getKeyType(); }

	public String getKeyType() { return getEventType(); }

	public String getEventType() {
		Object type = getProperty("kActionType");
		return type == null ? null : type.toString();
	}

	/** The key an event is matched by. */
	public String getEventKey() { return getActionType(); }

	/** The key of the action kind used when placing a button (ButtonEventBus). */
	public String getKind() { return getActionType(); }

	/** The action as a JSON text: what is copied and pasted (ActionParser). */
	public String getKey() { return toJsonString(); }

	/** The name of the action kind (kName). */
	public String getTitle() { return getName(); }

	public String getName() {
		Object name = getProperty("kName");
		if (name == null) {
			name = getProperty("kMN");
		}
		return name == null ? getClass().getSimpleName() : name.toString();
	}

	/** The line that describes this action with its settings in a button's list. */
	public String describe() { return describe(0); }

	public String describe(int level) { return getDescription(); }

	public String getDescription() { return getDescription(0); }

	public String getDescription(int language) { return getName(0); }

	public String getName(int variant) { return getDisplayName(); }

	public String getDisplayName() { return getFullLabel(); }

	public String getFullLabel() { return getTitle(); }

	public String getEventHint(int language) { return getTitle(); }

	/** The name shown in brackets before an action's description. */
	public String getDisplayIndex() { return getTitle(); }

	// Parts of the description that subclasses fill in.
	public String getTypeLabel() { return ""; }

	public String getActionText() { return ""; }

	public String getSummary() { return ""; }

	public String getActionLabel() { return ""; }

	public String getDetailText() { return ""; }

	public String getActionDescription() { return ""; }

	public String getActionName() { return ""; }

	public String getDetails() { return ""; }

	public String getActionPrefix() { return ""; }

	public String getDetail() { return ""; }

	public String getSubtitle() { return ""; }

	public String getSourceTypeLabel() { return ""; }

	public String getLightName() { return ""; }

	public String getKeysText() { return ""; }

	public String getInstanceKey() { return ""; }

	public String getStateKey() { return ""; }

	// =================================================================== colours

	public Color getFillColor() { return getBackgroundColor(); }

	public Color getBackgroundColor() { return getPrimaryColor(); }

	public Color getPrimaryColor() { return getColor(); }

	public Color getColor() { return getAccentColor(); }

	public Color getAccentColor() { return getEditColor(); }

	public Color getEditColor() { return new Color(0x44, 0x44, 0x44); }

	public Color getStrokeColor() { return getTextColor(); }

	public Color getTextColor() { return getForegroundColor(); }

	public Color getForegroundColor() { return getSecondaryColor(); }

	public Color getSecondaryColor() { return Color.WHITE; }

	// =================================================================== running

	/** Runs the action with the run's local values. */
	public void execute(ActionContext2 context) { run(context); }

	public void run(ActionContext2 context) { onUpdate(context); }

	public void onUpdate(ActionContext2 context) { execute(ExecutionContext.of(context)); }

	public void execute(ExecutionContext context) { run(context); }

	public void run(ExecutionContext context) { execute((ActionContext) null); }

	public void execute(ActionContext cell) { onPress(); }

	/** What a press of the button does; onRelease what letting it go does. */
	public void onPress() { }

	public void onRelease() { }

	/** Sets a brightness from the pressure of a press (Hue). */
	public void applyBrightness(double value) { }

	public void setBrightnessAt(double value, int index) { }

	public void onValueChanged(String value) { }

	// =================================================================== events

	/** Called before an event is matched, with the cell of its button. */
	public void initialize(ActionContext cell) { }

	/** Called when an event action is switched on / loaded. */
	public void onActivate(ActionContext2 context) { }

	public void onLoad(ActionContext2 context) { }

	/**
	 * Whether this event is started by the trigger: 1 matched, 2 not matched, 0 not an event for
	 * this kind of trigger. The default hands bus events to matchEvent.
	 */
	public int matchesTrigger(ActionTrigger trigger, Page page, int elementType, int triggerType, ActionContext cell, MobileConnection connection) {
		Object t = trigger;
		ActionContext2 context = (t instanceof Event2) ? ((Event2) t).getContext() : null;
		if (t instanceof Event) {
			return matchEvent((Event) t, page, elementType, triggerType, context, connection);
		}
		if (t instanceof EventBase) {
			return matchEvent((EventBase) t, page, elementType, triggerType, context, connection);
		}
		return 0;
	}

	public int matchEvent(EventBase event, Page page, int elementType, int triggerType, ActionContext2 context, MobileConnection connection) {
		return 0;
	}

	public int matchEvent(Event event, Page page, int elementType, int triggerType, ActionContext2 context, MobileConnection connection) {
		Object e = event;
		if (e instanceof EventBase) {
			return matchEvent((EventBase) e, page, elementType, triggerType, context, connection);
		}
		return 0;
	}

	// =================================================================== editor

	/** The editor pane of the action (the arguments are sizes some subclasses use). */
	public Pane createPane(int a, int b, int c, int d, int e) { return buildPane(a, b, c, d, e); }

	public Pane buildPane(int a, int b, int c, int d, int e) { return createSettingsPane(a, b, c, d, e); }

	public Pane createSettingsPane(int a, int b, int c, int d, int e) { return buildEditor(a, b, c, d, e); }

	public Pane buildEditor(int a, int b, int c, int d, int e) { return createEditor(a, b, c, d, e); }

	public Pane createEditor(int a, int b, int c, int d, int e) { return buildControls(a, b, c, d, e); }

	public Pane buildControls(int a, int b, int c, int d, int e) { return buildPanel(a, b, c, d, e); }

	public Pane buildPanel(int a, int b, int c, int d, int e) { return createPaneWithMargins(a, b, c, d, e); }

	public Pane createPaneWithMargins(int a, int b, int c, int d, int e) { return createPane(); }

	public Pane createPane() { return createDefaultPane(); }

	/** The pane of an action without settings: its title. */
	public Pane createDefaultPane() {
		ActionPaneBuilder row = new ActionPaneBuilder(this);
		row.addLabel(1, getTitle(), true);
		return row;
	}

	public Pane createPane(int a, int b, int c, int d, int e, Object window, int f) {
		return createPane(a, b, c, d, e);
	}

	/** The row node of the action (header and bar); null when the list builds the default row. */
	public Node createControl() { return createNode(); }

	public Node createNode() { return createActionBar(); }

	public Node createActionBar() { return createEditor(); }

	public Node createEditor() { return null; }

	/** The nodes of the action's row, or null when it shows its editor pane alone. */
	public ArrayList<Node> getChildren(ActionFilter filter) {
		Node node = createControl();
		if (node == null) {
			return null;
		}
		ArrayList<Node> nodes = new ArrayList<>();
		nodes.add(node);
		return nodes;
	}

	/** Tells the editor that the action's settings changed. */
	public void notifyChanged(Object source) {
		EventBusHolder.getBus().post(new ActionChangedEvent(this, ActionChangedEvent.CHANGED));
	}

	public void notifyChange(Object source) { notifyChanged(source); }

	public void refreshEditor(Object source) { notifyChanged(source); }

	public void refresh(Object source) { notifyChanged(source); }

	// =================================================================== saving

	/** {"KEY_TYPE": type, parameter: value ..., "kIEn": enabled}. */
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		data.put("KEY_TYPE", getActionType());
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			data.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
		}
		data.put("kIEn", isEnabled());
		return data;
	}

	public String toJsonString() { return toJson().toString(); }

	public String getDataString() { return toJsonString(); }

	/** Restores the saved parameters and the enabled flag from toJson()'s text. */
	public void loadJson(String json) { loadSettings(json); }

	public void loadSettings(String json) { loadFromJson(json); }

	public void loadFromJson(String json) { fromJson(json); }

	public void fromJson(String json) {
		JSONObject data = new JSONObject(json);
		for (String key : new ArrayList<>(parameters.keySet())) {
			if (data.has(key)) {
				parameters.put(key, convert(data.get(key), parameters.get(key)));
			}
		}
		if (data.has("kIEn")) {
			setEnabled(data.optBoolean("kIEn", true));
		}
	}

	/** The saved value in the type of the parameter's default. */
	private static Object convert(Object saved, Object defaultValue) {
		if (saved == JSONObject.NULL) {
			return null;
		}
		if (defaultValue instanceof String && !(saved instanceof String)) {
			return saved.toString();
		}
		if (saved instanceof Number) {
			Number n = (Number) saved;
			if (defaultValue instanceof Integer) return Integer.valueOf(n.intValue());
			if (defaultValue instanceof Long) return Long.valueOf(n.longValue());
			if (defaultValue instanceof Double) return Double.valueOf(n.doubleValue());
			if (defaultValue instanceof Float) return Float.valueOf(n.floatValue());
			if (saved instanceof BigDecimal) return Double.valueOf(n.doubleValue());
		}
		if (defaultValue instanceof Integer && saved instanceof String) {
			try {
				return Integer.valueOf(((String) saved).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		if (defaultValue instanceof Boolean && saved instanceof String) {
			return Boolean.valueOf((String) saved);
		}
		return saved;
	}
}
