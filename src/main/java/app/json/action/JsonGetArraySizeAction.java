/*
 * Reads a JSON text, follows a comma-separated path to a node and writes that node's array length,
 * as a decimal string, into a chosen value. execute first checks that the connection manager has
 * ever connected, then parses the target from kV and resolves kJ, kP and kD through
 * VariableResolver against the run context. It then parses the JSON, splits the path with
 * parsePath and walks it with resolvePath. storeResult writes the count. handleFailure picks what
 * to write, or logs instead, from kN. createPane builds the editor rows, whose callbacks write
 * straight back into the same fields that execute reads.
 */
package app.json.action;

import app.core.ui.ActionPaneBuilder;
import app.core.connection.ConnectionManager;
import app.core.editor.ActionSource;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.localstates.VariableRegistry;
import app.core.theme.HueColors;
import app.core.actions.base.ActionBase;
import app.main.MainWindow;
import app.core.logging.Logger;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.gui.values.model.ElementFilter;
import app.gui.values.dialogs.ColorDialog;
import app.upgrade.ActionNotifier;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gets the size of a JSON array and stores the result in a value.
 */
public class JsonGetArraySizeAction extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	/**
	 * The ids 0, 1 and 2 line up with the branches in handleFailure: 0 stores an empty string, 1
	 * stores the default, and any other id only logs.
	 */
	private static ArrayList<ChoiceOption> notFoundOptions = new ArrayList<ChoiceOption>();
	private ActionSource valueControl = null;

	static {
		// Options for the not-found behavior
		notFoundOptions.add(new ChoiceOption(0, Messages.getString("JsonGetArraySizeAction.notfound.empty")));
		notFoundOptions.add(new ChoiceOption(1, Messages.getString("JsonGetArraySizeAction.notfound.default")));
		notFoundOptions.add(new ChoiceOption(2, Messages.getString("JsonGetArraySizeAction.notfound.error")));

		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public JsonGetArraySizeAction() {
		setAttribute("kActionType", "JSON_GET_ARRAY_SIZE_ACTION");
		setAttribute("kName", "Get JSON Array Size");
		setAttribute("kMN", Messages.getString("JsonGetArraySizeAction.menu_name"));
		setAttribute("kCI", 22001);
		setAttribute("kColorIndex", 21);
		setAttribute("kIsEvent", false);
		setAttribute("kIsEdit", false);
		setAttribute("kIsOnHoldReady", false);
		setAttribute("link_ref", "get_json_array_size");

		// Fields
		defineField("kJ", "");
		defineField("kP", "");
		defineField("kV", "");
		// With this default of "0" and kN set to 1, a missing or non-array path stores "0" unless
		// the user changes either field.
		defineField("kD", "0");
		defineField("kN", 1);
	}

	@Override
	public final String describe() {
		// Shows the raw kP text; variables in it are resolved only in execute.
		Object hue = getField("kP");
		return "[" + getTitle() + "] Get JSON Array Size using path '" + hue + "' and store in value";
	}

	@Override
	public final void execute(ActionContext2 context) {
		// Without an earlier connection, the action logs, shows an upgrade notice and stores
		// nothing.
		if (!ConnectionManager.getInstance().hasEverConnected()) {
			Logger.getInstance().error("Actions", "Could not run the Get JSON Array Size action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
			ActionNotifier.showUpgradeRequired(new String[]{(String)getAttribute("kMN")});
			return;
		}

		ElementFilter envValue = null;
		try {
			// The target is parsed before any JSON work, because every store needs its key; a bad
			// target stops the run with nothing written.
			envValue = ElementFilter.parse((String)getField("kV"));
		} catch (Exception ex) {
			Logger.getInstance().error("Utilities", "Cannot set JSON array size to a none existing Value (01)");
			return;
		}

		String getData = VariableResolver.resolve((String)getField("kJ"), context);
		String jsonPath = VariableResolver.resolve((String)getField("kP"), context);
		String defaultValue = VariableResolver.resolve((String)getField("kD"), context);
		// Blank input skips parsing and goes straight to the not-found handling, so with the
		// defaults it stores "0".
		if (getData == null || getData.isBlank()) {
			handleFailure(envValue, context, defaultValue, "Cannot get JSON array size because the JSON input is empty.");
			return;
		}

		try {
			// nextValue reads only the first JSON value in the text; a bare string or number is
			// rejected next, with a log and no store whatever kN says.
			Object rootValue = new JSONTokener(getData).nextValue();
			if (!(rootValue instanceof JSONObject) && !(rootValue instanceof JSONArray)) {
				Logger.getInstance().error("Utilities", "Failed to get JSON array size because the JSON input is not an object or array.");
				return;
			}

			// An empty path returns the root itself, so input "[1,2,3]" with an empty path stores
			// "3".
			Object resolvedValue = resolvePath(rootValue, parsePath(jsonPath));
			if (!(resolvedValue instanceof JSONArray)) {
				handleFailure(envValue, context, defaultValue, "Cannot get JSON array size because the path was not found or is not an array: " + jsonPath);
				return;
			}

			// Example: {"items":[{"tags":["a","b"]}]} with path "items,0,tags" resolves to
			// ["a","b"] and stores "2".
			storeResult(envValue, context, String.valueOf(((JSONArray)resolvedValue).length()));
		} catch (Exception ex) {
			Logger.getInstance().error("Utilities", "Failed to get JSON array size - " + ex.getMessage());
		}
	}

	/**
	 * Walks the path one part at a time and returns the node reached, or null as soon as a step
	 * cannot be taken, including stepping through a JSON null.
	 */
	private static Object resolvePath(Object rootValue, Object[] path) {
		if (rootValue == null) {
			return null;
		}
		if (path == null || path.length == 0) {
			return rootValue;
		}

		Object currentValue = rootValue;
		for (Object pathPart : path) {
			if (currentValue == null || currentValue == JSONObject.NULL) {
				return null;
			}

			// A key made only of digits, such as "2024", names an entry of an object.
			if (currentValue instanceof JSONObject && (pathPart instanceof String || pathPart instanceof Integer)) {
				currentValue = ((JSONObject)currentValue).opt(String.valueOf(pathPart));
			} else if (currentValue instanceof JSONArray && pathPart instanceof Integer) {
				int index = (Integer)pathPart;
				JSONArray array = (JSONArray)currentValue;
				// Negative indexes such as -1 pass isIndex, so they are caught here and give null
				// instead of throwing.
				if (index < 0 || index >= array.length()) {
					return null;
				}
				currentValue = array.opt(index);
			} else {
				// A string part applied to an array, or any part applied to a number or string,
				// ends the walk.
				return null;
			}
		}

		return currentValue;
	}

	/**
	 * Splits on commas, trims each part and drops blank ones; digit-only parts become Integers.
	 * Example: " items , 0 ,, tags" gives ["items", 0, "tags"]. A key that itself contains a comma
	 * cannot be addressed.
	 */
	private Object[] parsePath(String jsonPath) {
		if (jsonPath == null || jsonPath.isBlank()) {
			return new Object[0];
		}

		String[] pathParts = jsonPath.split(",");
		ArrayList<Object> path = new ArrayList<Object>();
		for (String pathPart : pathParts) {
			if (pathPart == null) {
				continue;
			}

			pathPart = pathPart.trim();
			if (pathPart.isBlank()) {
				continue;
			}

			if (isIndex(pathPart)) {
				try {
					// parseInt fails on values out of int range, such as "99999999999"; the part
					// is then kept as a string and can only match an object key.
					path.add(Integer.valueOf(Integer.parseInt(pathPart)));
					continue;
				} catch (Exception ex) {
					path.add(pathPart);
					continue;
				}
			}

			path.add(pathPart);
		}

		return path.toArray(new Object[0]);
	}

	/**
	 * Accepts digits with an optional leading '-'. A lone "-" also returns true, but parseInt then
	 * rejects it and parsePath keeps it as a string.
	 */
	private static boolean isIndex(String value) {
		if (value == null || value.isBlank()) {
			return false;
		}

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (i == 0 && ch == '-') {
				continue;
			}
			if (!Character.isDigit(ch)) {
				return false;
			}
		}

		return true;
	}

	private void handleFailure(ElementFilter envValue, ActionContext2 context, String defaultValue, String message) {
		// Assumes kN holds an Integer; any value other than 0 or 1 falls through to logging and
		// leaves the target unchanged.
		int opt = ((Integer)getField("kN")).intValue();
		if (opt == 0) {
			storeResult(envValue, context, "");
			return;
		}

		if (opt == 1) {
			storeResult(envValue, context, (defaultValue == null ? "" : defaultValue));
			return;
		}

		Logger.getInstance().error("Utilities", message);
	}

	private static void storeResult(ElementFilter envValue, ActionContext2 context, String value) {
		// Keys that contain "$local{" are written to the run context; all other keys go to the
		// shared VariableRegistry.
		if (envValue.getKey().contains("$local{")) {
			if (context == null) {
				context = new ActionContext2();
			}
			context.setLocal(envValue.getKey(), value);
		} else {
			VariableRegistry.getInstance().set(envValue.getKey(), value);
		}
	}

	@Override
	public final Pane createPane(int x, int y, int w, int h, int step) {
		HBox hbox = new HBox();
		VBox vbox = new VBox();
		hbox.getChildren().add(vbox);

		ActionPaneBuilder hfline = new ActionPaneBuilder(this);
		// An unparsable kV leaves this null, so the value button starts with an empty label.
		ElementFilter currentEnvVar = null;
		try {
			currentEnvVar = ElementFilter.parse((String)getField("kV"));
		} catch(Exception x2) {
		}

		hfline.addLabel(1, Messages.getString("JsonGetArraySizeAction.prefix_get"));
		hfline.addTextField(2, (String)getField("kJ"), (v) -> {
			setField("kJ", (String)v);
		});

		hfline.addLabel(2, Messages.getString("JsonGetArraySizeAction.prefix_path"));
		hfline.addTextField(2, (String)getField("kP"), (v) -> {
			setField("kP", (String)v);
		});

		hfline.addLabel(2, Messages.getString("JsonGetArraySizeAction.prefix_value"));
		String valueLabel = "";
		if (currentEnvVar != null) {
			valueLabel = currentEnvVar.getDisplayName();
		}

		// valueControl is kept in a field so the dialog callback can relabel the button. The
		// dialog takes its colours from kColorIndex; a pick saves the filter's JSON into kV and
		// refreshes the editor.
		valueControl = hfline.addValueButton(3, valueLabel, (v) -> {
			String bc = ColorUtils.toHex(HueColors.ThemeColors.getBackground(((Integer)getAttribute("kColorIndex")).intValue()));
			String fc = ColorUtils.toHex(HueColors.ThemeColors.getForeground(((Integer)getAttribute("kColorIndex")).intValue()));
			ColorDialog dialog = new ColorDialog(400, 400, bc, fc, true, (ve) -> {
				setField("kV", ve.getValue().toJson().toString());
				ElementFilter envValue = ve.getValue();
				valueControl.setText(envValue.getDisplayName());
				refreshEditor(editor);
			});
			StringUtils.placeDialog(dialog, 400, valueControl);
			dialog.initOwner(MainWindow.stage);
			dialog.show();
		});

		vbox.getChildren().add(hfline);

		hfline = new ActionPaneBuilder(this, 3, false);
		hfline.addLabel(1, Messages.getString("JsonGetArraySizeAction.prefix_not_found"));
		// ChoiceOption.find preselects the option whose id matches the stored kN.
		hfline.addChoiceBox(2, ChoiceOption.find(((Integer)getField("kN")).intValue(), notFoundOptions), notFoundOptions, (v) -> {
			setField("kN", ((ChoiceOption)v).getId());
		});

		hfline.addLabel(2, Messages.getString("JsonGetArraySizeAction.prefix_default"));
		hfline.addTextField(3, (String)getField("kD"), (v) -> {
			setField("kD", (String)v);
		});

		vbox.getChildren().add(hfline);
		return hbox;
	}

	/**
	 * Compares the stored target key with the given one, ignoring case. A blank kV gives false,
	 * but any exception while parsing or comparing gives true.
	 */
	public final boolean matchesValue(ElementFilter envValue) {
		try {
			String value = (String)getField("kV");
			if (value == null || value.isBlank()) {
				return false;
			}

			ElementFilter ljaValue = ElementFilter.parse(value);
			if (!ljaValue.getKey().equalsIgnoreCase(envValue.getKey())) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			return true;
		}
	}

	/**
	 * Returns null when kV does not parse.
	 */
	public final ElementFilter getValue() {
		try {
			return ElementFilter.parse((String)getField("kV"));
		} catch (Exception x2) {
			return null;
		}
	}

	/**
	 * Stores the filter in the same JSON form that execute and createPane parse back.
	 */
	public final void setValue(ElementFilter envValue) {
		setField("kV", envValue.toJson().toString());
	}
}
