package app.json.action;

import app.upgrade.ActionNotifier;
import app.core.connection.ConnectionManager;
import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.logging.Logger;
import app.core.editor.ActionSource;
import app.core.editor.ActionSourceListener;
import app.core.theme.HueColors;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.main.MainWindow;
import app.gui.values.dialogs.ColorDialog;
import app.gui.values.model.ElementFilter;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonRemoveValueAction extends ActionBase {

    public static final HashSet<Integer> IS_ALLOWED_IN;
    private ActionSource outputField = null;

    public JsonRemoveValueAction() {

        setProperty("kActionType", "JSON_REMOVE_VALUE_ACTION");
        setProperty("kName", "Remove Value from JSON");
        setProperty("kMN", Messages.getString("JsonRemoveValueAction.menu_name"));

        setProperty("kCI", 22001);
        setProperty("kColorIndex", 21);

        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);

        setProperty("link_ref", "remove_value_from_json");

        addParameter("kJ", "");
        addParameter("kP", "");
        addParameter("kV", "");
    }

    static {

        IS_ALLOWED_IN = new HashSet<Integer>();

        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    @Override
    public final Pane buildPane(int windowWidth, int labelWidth, int fieldWidth, int space, int height) {

        HBox mainBox = new HBox();
        VBox column = new VBox();
        mainBox.getChildren().add(column);

        ActionPaneBuilder builder = new ActionPaneBuilder(this);
        builder.addText(1, Messages.getString("JsonRemoveValueAction.info"));
        column.getChildren().add(builder);

        builder = new ActionPaneBuilder(this, 3, false);
        ElementFilter filter = null;
        try {
            filter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception ignore) {
        }

        builder.addText(1, Messages.getString("JsonRemoveValueAction.prefix_remove"));
        builder.addInput(2, (String) getParameter("kJ"), (ValueListener2) value -> setParameter("kJ", (String) value));
        builder.addText(2, Messages.getString("JsonRemoveValueAction.prefix_path"));
        builder.addInput(2, (String) getParameter("kP"), (ValueListener2) value -> setParameter("kP", (String) value));
        builder.addText(2, Messages.getString("JsonRemoveValueAction.prefix_output"));
        String filterText = "";
        if (filter != null) filterText = filter.getDisplayName();
        // Picking a Value stores its JSON in kV and shows its display name in the field.
        outputField = builder.addSelector(3, filterText, (ActionSourceListener) field -> {
            String startColor = ColorUtils.toHex(HueColors.ThemeColors.getStartColor((Integer) getProperty("kColorIndex")));
            String endColor = ColorUtils.toHex(HueColors.ThemeColors.getEndColor((Integer) getProperty("kColorIndex")));

            ColorDialog colorDialog = new ColorDialog(400, 400, startColor, endColor, true, valueControl -> {
                setParameter("kV", valueControl.getSelectedValue().toJson().toString());
                String previousFusionName = valueControl.getSelectedValue().getDisplayName();
                outputField.setText(previousFusionName);
                refresh(editor);
            });
            StringUtils.positionNear(colorDialog, 400, outputField);
            colorDialog.initOwner(MainWindow.MainWindow);
            colorDialog.show();
        });

        column.getChildren().add(builder);

        return mainBox;
    }

    @Override
    public final void execute(ActionContext2 context) {
        boolean isLicenced = ConnectionManager.getInstance().hasEverConnected();
        if (isLicenced == false) {
            Logger.getInstance().error("Actions", "Could not run the Remove Value from JSON action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
            ActionNotifier.showProRequired(new String[]{(String) getProperty("kMN")});
            return;
        }

        ElementFilter filter = null;
        try {
            filter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception ignore) {
            Logger.getInstance().error("Utilities", "Cannot set JSON result to a none existing Value (01)");
            return;
        }

        String jsonText = VariableResolver.resolve((String) getParameter("kJ"), context);
        String pathText = VariableResolver.resolve((String) getParameter("kP"), context);

        // Unlike the put action, empty input is an error, because there is nothing to remove from.
        if (jsonText == null || jsonText.isBlank()) {
            Logger.getInstance().error("Utilities", "Cannot remove JSON value because the JSON input is empty.");
            return;
        }

        if (pathText == null || pathText.isBlank()) {
            Logger.getInstance().error("Utilities", "Cannot remove JSON value because the JSON path is empty.");
            return;
        }

        try {
            // Only an object or array can hold a path. Malformed text throws, and the outer catch
            // logs it.
            Object root = new JSONTokener(jsonText).nextValue();
            if (!(root instanceof JSONObject) && !(root instanceof JSONArray)) {
                Logger.getInstance().error("Utilities", "Failed to remove JSON value because the JSON input is not an object or array.");
                return;
            }

            Object[] path = parsePath(pathText);
            if (path.length == 0) {
                Logger.getInstance().error("Utilities", "Cannot remove JSON value because the JSON path is empty.");
                return;
            }

            boolean success = removeAtPath(root, path);
            if (success == false) {
                Logger.getInstance().error("Utilities", "Cannot remove JSON value because the path was not found or could not be removed: " + pathText);
                return;
            }

            String result = root.toString();
            // Names containing "$local{" go to the context passed in, and a null context gets a
            // throwaway one whose result is lost. Every other name goes to the global registry.
            if (filter.getName().contains("$local{")) {
                if (context == null) context = new ActionContext2();
                context.setVariable(filter.getName(), result);
            } else {
                VariableRegistry.getInstance().setValue(filter.getName(), result);
            }

        } catch (Exception ex) {
            Logger.getInstance().error("Utilities", "Failed to remove JSON value - " + ex.getMessage());
        }
    }

    /**
     * The walk follows existing entries only and never creates them. It stops one part early so
     * the last part can be removed from its parent, and it returns false whenever a step is
     * missing, out of range or of the wrong kind.
     */
    private static boolean removeAtPath(Object root, Object[] path) {
        if (root == null || path == null || path.length == 0) return false;

        Object current = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object part = path[i];
            // A JSON null along the way has no children, so the path cannot continue through it.
            if (current == null || current == JSONObject.NULL) return false;

            if (current instanceof JSONObject) {
                // A key made only of digits, such as "2024", names an entry of an object.
                if (part instanceof Integer) part = String.valueOf(part);
                if (part instanceof String == false) return false;
                JSONObject object = (JSONObject) current;
                // has() is checked before opt() so that a missing key fails rather than reading as
                // null.
                if (object.has((String) part) == false) return false;
                current = object.opt((String) part);
            } else if (current instanceof JSONArray) {
                if (part instanceof Integer == false) return false;
                JSONArray array = (JSONArray) current;
                int index = ((Integer) part).intValue();
                if (index < 0 || index >= array.length()) return false;
                current = array.opt(index);
            } else {
                return false;
            }
        }

        Object last = path[path.length - 1];
        if (current instanceof JSONObject) {
            if (last instanceof Integer) last = String.valueOf(last);
            if (last instanceof String == false) return false;
            JSONObject object = (JSONObject) current;
            // A key that is present with a JSON null value still counts as found and is removed.
            if (object.has((String) last) == false) return false;
            object.remove((String) last);
            return true;
        }

        if (current instanceof JSONArray) {
            if (last instanceof Integer == false) return false;
            JSONArray array = (JSONArray) current;
            int index = ((Integer) last).intValue();
            if (index < 0 || index >= array.length()) return false;
            // Removing from an array shifts the later items down. For example, removing index 1
            // from [a,b,c] gives [a,c].
            array.remove(index);
            return true;
        }

        return false;
    }

    // Splits a comma separated path into keys and array indexes
    private Object[] parsePath(String pathText) {
        if (pathText == null || pathText.isBlank()) return new Object[0];

        String[] rawParts = pathText.split(",");
        ArrayList<Object> pathParts = new ArrayList<Object>();
        for (String rawPart : rawParts) {
            if (rawPart == null) continue;
            String part = rawPart.trim();
            if (part.isBlank()) continue;

            if (isIndex(part)) {
                try {
                    pathParts.add(Integer.valueOf(Integer.parseInt(part)));
                } catch (Exception ignore) {
                    pathParts.add(part);
                }
            } else {
                pathParts.add(part);
            }
        }

        return pathParts.toArray(new Object[0]);
    }

    /**
     * A leading minus is allowed, so "-1" becomes an index that removeAtPath then rejects as out
     * of range.
     */
    private static boolean isIndex(String part) {
        if (part == null || part.isBlank()) return false;

        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (i == 0 && c == '-') continue;
            if (Character.isDigit(c) == false) return false;
        }

        return true;
    }

    @Override
    public final String describe() {
        return "[" + getDisplayIndex() + "] Remove Value from JSON using path '" + getParameter("kP") + "' and store result in value";
    }

    /**
     * Unparsable stored text counts as a match, while empty text never matches.
     */
    public final boolean matchesValue(ElementFilter elementFilter) {
        try {
            String value = (String) getParameter("kV");
            if (value == null || value.isBlank()) return false;

            ElementFilter filter = ElementFilter.parse(value);
            if (filter.getName().equalsIgnoreCase(elementFilter.getName()) == false) return false;
            return true;
        } catch (Exception error) {
            return true;
        }
    }

    public final ElementFilter resolveValue() {
        try {
            return ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception ignore) {
            return null;
        }
    }

    public final void setValue(ElementFilter elementFilter) {
        setParameter("kV", elementFilter.toJson().toString());
    }
}
