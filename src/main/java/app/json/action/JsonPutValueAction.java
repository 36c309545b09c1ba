package app.json.action;

import app.upgrade.ActionNotifier;
import app.core.connection.ConnectionManager;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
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

public class JsonPutValueAction extends ActionBase {

    private static ArrayList<ChoiceOption> valueTypes;

    public static final HashSet<Integer> IS_ALLOWED_IN;
    private ActionSource outputField = null;

    // Stands for a trailing "[]" path part, which appends to an array
    private static final Object appendMarker;

    public JsonPutValueAction() {

        setProperty("kActionType", "JSON_PUT_VALUE_ACTION");
        setProperty("kName", "Put Value in JSON");
        setProperty("kMN", Messages.getString("JsonPutValueAction.menu_name"));

        setProperty("kCI", 22001);
        setProperty("kColorIndex", 21);

        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);

        setProperty("link_ref", "put_value_in_json");

        addParameter("kJ", "");
        addParameter("kP", "");
        addParameter("kI", "");
        addParameter("kT", 0);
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

        valueTypes = new ArrayList<ChoiceOption>();
        valueTypes.add(new ChoiceOption(0, Messages.getString("JsonPutValueAction.valuetype.string")));
        valueTypes.add(new ChoiceOption(1, Messages.getString("JsonPutValueAction.valuetype.number")));
        valueTypes.add(new ChoiceOption(2, Messages.getString("JsonPutValueAction.valuetype.boolean")));
        valueTypes.add(new ChoiceOption(3, Messages.getString("JsonPutValueAction.valuetype.json")));
        valueTypes.add(new ChoiceOption(4, Messages.getString("JsonPutValueAction.valuetype.null")));

        appendMarker = new Object();
    }

    @Override
    public final Pane buildPane(int windowWidth, int labelWidth, int fieldWidth, int space, int height) {

        HBox mainBox = new HBox();
        VBox column = new VBox();
        mainBox.getChildren().add(column);

        ActionPaneBuilder builder = new ActionPaneBuilder(this);
        builder.addText(1, Messages.getString("JsonPutValueAction.info"));
        column.getChildren().add(builder);

        builder = new ActionPaneBuilder(this, 3, false);
        ElementFilter filter = null;
        try {
            filter = ElementFilter.parse((String) getParameter("kV"));
        } catch (Exception ignore) {
        }

        builder.addText(1, Messages.getString("JsonPutValueAction.prefix_put"));
        builder.addInput(2, (String) getParameter("kJ"), (ValueListener2) value -> setParameter("kJ", (String) value));
        builder.addText(2, Messages.getString("JsonPutValueAction.prefix_path"));
        builder.addInput(2, (String) getParameter("kP"), (ValueListener2) value -> setParameter("kP", (String) value));
        builder.addText(2, Messages.getString("JsonPutValueAction.prefix_output"));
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

        builder = new ActionPaneBuilder(this, 3, false);
        builder.addText(1, Messages.getString("JsonPutValueAction.prefix_value"));
        builder.addInput(2, (String) getParameter("kI"), (ValueListener2) value -> setParameter("kI", (String) value));
        builder.addText(2, Messages.getString("JsonPutValueAction.prefix_as"));
        builder.addChoice(3, ChoiceOption.findById((Integer) getParameter("kT"), valueTypes), valueTypes, value -> setParameter("kT", ((ChoiceOption) (Object) value).getId()));

        column.getChildren().add(builder);

        return mainBox;
    }

    @Override
    public final void execute(ActionContext2 context) {
        boolean isLicenced = ConnectionManager.getInstance().hasEverConnected();
        if (isLicenced == false) {
            Logger.getInstance().error("Actions", "Could not run the Put Value in JSON action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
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
        String valueText = VariableResolver.resolve((String) getParameter("kI"), context);

        if (pathText == null || pathText.isBlank()) {
            Logger.getInstance().error("Utilities", "Cannot put JSON value because the JSON path is empty.");
            return;
        }

        try {
            Object root;
            // Blank input starts from an empty object, so a put can build JSON from nothing.
            if (jsonText == null || jsonText.isBlank()) {
                root = new JSONObject();
            } else {
                Object parsed = new JSONTokener(jsonText).nextValue();
                // Only containers can hold a path, so a bare string or number as input is rejected
                // before any change is made.
                if (!(parsed instanceof JSONObject) && !(parsed instanceof JSONArray)) {
                    throw new IllegalArgumentException("JSON input is not an object or array.");
                }
                root = parsed;
            }

            Object[] path = parsePath(pathText);
            if (path.length == 0) {
                Logger.getInstance().error("Utilities", "Cannot put JSON value because the JSON path is empty.");
                return;
            }

            Object value = convertValue(valueText, (Integer) getParameter("kT"));
            boolean success = putAtPath(root, path, value);
            if (success == false) {
                Logger.getInstance().error("Utilities", "Cannot put JSON value because the path could not be created or changed: " + pathText);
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
            Logger.getInstance().error("Utilities", "Failed to put JSON value - " + ex.getMessage());
        }
    }

    // Type index: 0 string, 1 number, 2 boolean, 3 JSON, 4 null
    private static Object convertValue(String text, int typeIndex) {
        switch (typeIndex) {
            // Number text with a dot or an exponent becomes a Double, and other text tries Integer
            // before Long. For example "42" gives Integer 42, "3000000000" gives Long and "1e3"
            // gives Double 1000.0. Text that fits neither throws, and the caller logs it.
            case 1: {
                if (text == null || text.isBlank()) {
                    throw new IllegalArgumentException("Number value is empty.");
                }
                String value = text.trim();
                if (value.contains(".") || value.contains("e") || value.contains("E")) {
                    return Double.parseDouble(value);
                }
                try {
                    return Integer.parseInt(value);
                } catch (Exception ignore) {
                    return Long.parseLong(value);
                }
            }
            // Only true, false, 1 or 0 are accepted, case-insensitively and after trimming. A
            // blank text therefore fails with the "must be" message rather than the empty one.
            case 2: {
                if (text == null) {
                    throw new IllegalArgumentException("Boolean value is empty.");
                }
                String value = text.trim().toLowerCase();
                if (value.equals("true") || value.equals("1")) return true;
                if (value.equals("false") || value.equals("0")) return false;
                throw new IllegalArgumentException("Boolean value must be true, false, 1 or 0.");
            }
            // Any JSON value is accepted here, including a bare string or number, not only objects
            // and arrays.
            case 3: {
                if (text == null || text.isBlank()) {
                    throw new IllegalArgumentException("JSON value is empty.");
                }
                return new JSONTokener(text).nextValue();
            }
            // Type 4 ignores the text and stores JSON null, so the entry stays present with a null
            // value.
            case 4: {
                return JSONObject.NULL;
            }
            // Types outside 0 to 4 fall back to storing the text as a plain string, with null
            // stored as "".
            case 0:
            default: {
                if (text == null) return "";
                return text;
            }
        }
    }

    /**
     * Walks the path and creates missing containers on the way, replacing the last part with the
     * value. Returns false when a part's kind does not match its container, for example a key on
     * an array; an index on an object is read as its key. It also returns false when it reaches a
     * primitive or an append marker that is not last.
     */
    private boolean putAtPath(Object root, Object[] path, Object value) {
        Object current = root;

        for (int i = 0; i < path.length; i++) {
            Object part = path[i];
            boolean isLast = (i == path.length - 1);

            if (current instanceof JSONObject) {
                // A key made only of digits, such as "2024", names an entry of an object.
                if (part instanceof Integer) part = String.valueOf(part);
                if (part instanceof String == false) return false;

                JSONObject object = (JSONObject) current;
                String key = (String) part;

                if (isLast) {
                    object.put(key, value == null ? JSONObject.NULL : value);
                    return true;
                }

                // A missing key or an explicit JSON null is replaced by a new container. An
                // existing primitive is kept and makes the next step return false.
                Object next = object.opt(key);
                if (next == null || next == JSONObject.NULL) {
                    next = newContainerFor(path[i + 1]);
                    object.put(key, next);
                }
                current = next;

            } else if (current instanceof JSONArray) {
                JSONArray array = (JSONArray) current;

                // An append marker that is not last cannot be walked into, so the path fails even
                // though parsePath only logs this.
                if (part == appendMarker) {
                    if (isLast == false) return false;
                    array.put(value == null ? JSONObject.NULL : value);
                    return true;
                }

                if (part instanceof Integer == false) return false;

                int index = ((Integer) part).intValue();
                if (index < 0) return false;

                // Padding with nulls lets an index past the end grow the array. For example index
                // 3 on an array of length 1 adds three nulls before the value is put.
                while (array.length() <= index) {
                    array.put(JSONObject.NULL);
                }

                if (isLast) {
                    array.put(index, value == null ? JSONObject.NULL : value);
                    return true;
                }

                Object next = array.opt(index);
                if (next == null || next == JSONObject.NULL) {
                    next = newContainerFor(path[i + 1]);
                    array.put(index, next);
                }
                current = next;

            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * The container kind is chosen from the next part: an Integer or the append marker makes an
     * array, while a key makes an object. So "a,[]" under a missing "a" creates an array.
     */
    private static Object newContainerFor(Object nextPart) {
        if (nextPart instanceof Integer || nextPart == appendMarker) return new JSONArray();
        return new JSONObject();
    }

    // Splits a comma separated path into keys, array indexes and the append marker
    private Object[] parsePath(String pathText) {
        if (pathText == null || pathText.isBlank()) return new Object[0];

        String[] rawParts = pathText.split(",");
        ArrayList<Object> pathParts = new ArrayList<Object>();

        for (int i = 0; i < rawParts.length; i++) {
            String rawPart = rawParts[i];
            if (rawPart == null) continue;

            String part = rawPart.trim();
            if (part.isBlank()) continue;

            if (part.equals("[]")) {
                // A misplaced "[]" is only logged here. putAtPath is where it makes the whole put
                // fail.
                if (i != rawParts.length - 1) {
                    Logger.getInstance().error("Data Structures", "You have used the '[]' indicator to add something to an array but this indicator can only be used as the last part of the path.");
                }
                pathParts.add(appendMarker);
            } else if (isIndex(part)) {
                // Digits that overflow int, such as "99999999999", stay as a String key.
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
     * A leading minus is allowed, so "-1" counts as an index and putAtPath rejects it later. A
     * lone "-" also passes this check, then fails parseInt and is kept as a key.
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
        return "[" + getDisplayIndex() + "] Put Value in JSON using path '" + getParameter("kP") + "' and store result in value";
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
