/*
 * Reads a JSON text, follows a comma-separated path and writes the value found, as a string, into
 * a chosen value. execute checks the connection, parses the target from kV and resolves kJ, kP and
 * kD against the run context. It then parses the JSON and turns the path into string and Integer
 * parts. The lookup itself is handed to JsonAccess.query, which takes an object. A root array is
 * therefore wrapped under the key "__root", and the path gets that key in front. storeResult and
 * handleFailure decide where the result or fallback goes, and createPane edits the same fields.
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
import app.desktop.JsonAccess;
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
 * Gets a value from JSON using a comma-delimited path and stores the result in a value.
 */
public class JsonGetValueAction extends ActionBase {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	/**
	 * The ids 0, 1 and 2 match handleFailure: 0 stores an empty string, 1 stores the default, and
	 * anything else only logs.
	 */
	private static ArrayList<ChoiceOption> notFoundOptions = new ArrayList<ChoiceOption>();
	private ActionSource valueControl = null;

	static {
		// Options for not-found behaviour
		notFoundOptions.add(new ChoiceOption(0, Messages.getString("JsonGetValueAction.notfound.empty")));
		notFoundOptions.add(new ChoiceOption(1, Messages.getString("JsonGetValueAction.notfound.default")));
		notFoundOptions.add(new ChoiceOption(2, Messages.getString("JsonGetValueAction.notfound.error")));

		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public JsonGetValueAction() {
		setAttribute("kActionType", "JSON_GET_VALUE_ACTION");
		setAttribute("kName", "Get Value from JSON");
		setAttribute("kMN", Messages.getString("JsonGetValueAction.menu_name"));
		setAttribute("kCI", 22001);
		setAttribute("kColorIndex", 21);
		setAttribute("kIsEvent", false);
		setAttribute("kIsEdit", false);
		setAttribute("kIsOnHoldReady", false);
		setAttribute("link_ref", "get-value-from-json");

		defineField("kJ", "");
		defineField("kP", "");
		defineField("kV", "");
		defineField("kD", "");
		// The default of 0 makes any lookup failure store an empty string.
		defineField("kN", 0);
	}

	@Override
	public final String describe() {
		// Shows the unresolved kP text.
		Object hue = getField("kP");
		return "[" + getTitle() + "] Get Value from JSON using path '" + hue + "' and store in value";
	}

	@Override
	public final void execute(ActionContext2 context) {
		// Without an earlier connection, the action logs, shows an upgrade notice and stops before
		// touching the target.
		if (!ConnectionManager.getInstance().hasEverConnected()) {
			Logger.getInstance().error("Actions", "Could not run the Get Value from JSON action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
			ActionNotifier.showUpgradeRequired(new String[]{(String)getAttribute("kMN")});
			return;
		}

		ElementFilter envValue = null;
		try {
			// The target must parse before anything else, since every store needs its key.
			envValue = ElementFilter.parse((String)getField("kV"));
		} catch (Exception ex) {
			Logger.getInstance().error("Utilities", "Cannot set JSON value to a none existing Value (01)");
			return;
		}

		// Get data
		String getData = VariableResolver.resolve((String)getField("kJ"), context);
		String jsonPath = VariableResolver.resolve((String)getField("kP"), context);
		String defaultValue = VariableResolver.resolve((String)getField("kD"), context);
		// Blank input is a not-found case, handled by kN, not a parse error.
		if (getData == null || getData.isBlank()) {
			handleFailure(envValue, context, defaultValue, "Cannot get JSON value because the JSON input is empty.");
			return;
		}

		// A blank path is also a failure here, so the root itself is never returned.
		if (jsonPath == null || jsonPath.isBlank()) {
			handleFailure(envValue, context, defaultValue, "Cannot get JSON value because the JSON path is empty.");
			return;
		}

		try {
			// Reads only the first JSON value from the text.
			Object rootValue = new JSONTokener(getData).nextValue();
			Object[] path = parsePath(jsonPath);
			// A path such as " , ," is not blank but parses to zero parts, so it needs this second
			// check.
			if (path.length == 0) {
				handleFailure(envValue, context, defaultValue, "Cannot get JSON value because the JSON path is empty.");
				return;
			}

			// Wrap root arrays in an object so the path can start at the "__root" key
			JSONObject wrapper;
			Object[] queryPath;
			if (rootValue instanceof JSONObject) {
				wrapper = (JSONObject)rootValue;
				queryPath = path;
			} else if (rootValue instanceof JSONArray) {
				// Example: root [10,20] with path "1" becomes {"__root":[10,20]} queried with
				// ["__root", 1].
				wrapper = new JSONObject();
				wrapper.put("__root", rootValue);
				queryPath = prependRoot(path);
			} else {
				Logger.getInstance().error("Utilities", "Failed to get JSON value because the JSON input is not an object or array.");
				return;
			}

			// The path is fixed before the call so the lambda can capture it. A null from the
			// query counts as not found and goes through kN.
			String result = JsonAccess.query(wrapper, (node) -> node.navigate(queryPath).asString());
			if (result == null) {
				handleFailure(envValue, context, defaultValue, "Cannot get JSON value because the path was not found: " + jsonPath);
				return;
			}

			storeResult(envValue, context, result);
		} catch (Exception ex) {
			Logger.getInstance().error("Utilities", "Failed to get JSON value - " + ex.getMessage());
		}
	}

	/**
	 * Splits on commas, trims and drops blank parts, and turns digit-only parts into Integers.
	 * Example: "data, 0 ,name" gives ["data", 0, "name"].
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
					// Out-of-range numbers such as "99999999999" make parseInt throw, and the part
					// is kept as a string.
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
	 * Digits with an optional leading '-'. A lone "-" returns true, parseInt then rejects it, and
	 * the part stays a string.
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

	/**
	 * Builds a new array one longer than the input and leaves the input unchanged. Example: ["a",
	 * 0] becomes ["__root", "a", 0].
	 */
	private static Object[] prependRoot(Object[] path) {
		Object[] wrappedPath = new Object[path.length + 1];
		wrappedPath[0] = "__root";
		for (int i = 0; i < path.length; i++) {
			wrappedPath[i + 1] = path[i];
		}

		return wrappedPath;
	}

	private void handleFailure(ElementFilter envValue, ActionContext2 context, String defaultValue, String message) {
		// kN must hold an Integer; any value other than 0 or 1 just logs the message and writes
		// nothing.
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
		// Keys containing "$local{" go to the run context; others go to the shared
		// VariableRegistry.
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

		// Description header
		ActionPaneBuilder hfline = new ActionPaneBuilder(this);
		hfline.addLabel(1, Messages.getString("JsonGetValueAction.label_description"));
		vbox.getChildren().add(hfline);

		// A parse failure leaves this null and the button label empty.
		ElementFilter currentEnvVar = null;
		try {
			currentEnvVar = ElementFilter.parse((String)getField("kV"));
		} catch(Exception x2) {
		}

		hfline = new ActionPaneBuilder(this);
		hfline.addLabel(1, Messages.getString("JsonGetValueAction.prefix_get"));
		hfline.addTextField(2, (String)getField("kJ"), (v) -> {
			setField("kJ", (String)v);
		});

		hfline.addLabel(2, Messages.getString("JsonGetValueAction.prefix_path"));
		hfline.addTextField(2, (String)getField("kP"), (v) -> {
			setField("kP", (String)v);
		});

		hfline.addLabel(2, Messages.getString("JsonGetValueAction.prefix_value"));
		String valueLabel = "";
		if (currentEnvVar != null) {
			valueLabel = currentEnvVar.getDisplayName();
		}

		// The field keeps the button so the dialog callback can relabel it. A pick in the colour
		// dialog writes the filter's JSON into kV and refreshes the editor.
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
		hfline.addLabel(1, Messages.getString("JsonGetValueAction.prefix_not_found"));
		// Preselects the option whose id equals the stored kN.
		hfline.addChoiceBox(2, ChoiceOption.find(((Integer)getField("kN")).intValue(), notFoundOptions), notFoundOptions, (v) -> {
			setField("kN", ((ChoiceOption)v).getId());
		});

		hfline.addLabel(2, Messages.getString("JsonGetValueAction.prefix_default"));
		hfline.addTextField(3, (String)getField("kD"), (v) -> {
			setField("kD", (String)v);
		});

		vbox.getChildren().add(hfline);
		return hbox;
	}

	/**
	 * Matches on the key, ignoring case. A blank kV gives false, while any exception during
	 * parsing or comparing gives true.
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
	 * Returns null if kV does not parse.
	 */
	public final ElementFilter getValue() {
		try {
			return ElementFilter.parse((String)getField("kV"));
		} catch (Exception x2) {
			return null;
		}
	}

	/**
	 * Writes the JSON form that getValue and execute parse back.
	 */
	public final void setValue(ElementFilter envValue) {
		setField("kV", envValue.toJson().toString());
	}
}
