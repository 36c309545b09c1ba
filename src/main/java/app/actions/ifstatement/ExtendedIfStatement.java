package app.actions.ifstatement;

import app.actions.ifstatement.line.IfStatementLine;
import app.variables.editor.VariableEditor;
import app.core.actions.ActionUtils;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.actions.base.ActionBase;
import app.core.actions.base.ActionLayout;
import app.core.ui.AppCore.events.ActionChangedEvent;
import app.core.editor.ColorPickerListener;
import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.state.EventListener;
import app.core.state.State;
import app.core.state.StateRegistry;
import app.desktop.EventBusHolder;
import app.desktop.FileIo;
import app.plugins.MenuState;
import app.frames.ActionWindow;
import app.frames.Messages;
import app.gui.values.model.ElementFilter;

import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents an extended IF statement action which combines several compare lines with logic operators
 */
public class ExtendedIfStatement extends ActionBase {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private ArrayList<IfStatementLine> statements = new ArrayList<>();
    private ArrayList<ChoiceOption> comparisonOptions = new ArrayList<ChoiceOption>();
    private ArrayList<ChoiceOption> equalityOptions = new ArrayList<>();
    private ArrayList<ChoiceOption> numericOptions = new ArrayList<>();
    private ArrayList<ChoiceOption> dateOptions = new ArrayList<>();
    private ArrayList<ChoiceOption> logicOptions = new ArrayList<>();
    private ArrayList<ChoiceOption> containsOptions = new ArrayList<>();


    /**
     * Evaluates every line first, then folds the results left to right using each line's logic
     * option as the operator joining it to the next line. An empty list gives false and a single
     * line gives its own result.
     */
    public final boolean evaluate(final ActionContext actionContext, final String value, boolean stateExists, final ActionContext2 context) {
        final List<Boolean> results = new ArrayList<>();
        for(final IfStatementLine line : statements) {
            results.add(line.evaluate(value, actionContext, stateExists, context));
        }

        if(results.size() <= 0) {
            return false;
        } else if(results.size() == 1) {
            return results.get(0);
        } else {
            boolean finalResult = results.get(0);

            // Line i's operator combines the running result with result i+1. A logic option of 0
            // ends the chain and returns the running result. Example: results [true,false,true]
            // with options [2,1,0] gives (true OR false) AND true = true.
            for(int i = 0; i < statements.size(); i++) {
                IfStatementLine line = statements.get(i);

                if(line != null) {
                    switch (line.getLogicOption()) {
                        case 0:
                            // This is the only exit that returns the combined result of two or
                            // more lines. If no line in the chain has option 0, execution reaches
                            // the final return false.
                            return finalResult;
                        case 1:
                            // Options 1 to 6 read results.get(i + 1), so the line carrying a
                            // non-zero option must not be the last one in the list.
                            finalResult = finalResult && results.get(i + 1);
                            break;
                        case 2:
                            finalResult = finalResult || results.get(i + 1);
                            break;
                        case 3:
                            finalResult = finalResult ^ results.get(i + 1);
                            break;
                        case 4:
                            // NAND here is computed as !a || !b and NOR as !a && !b, both on the
                            // running result and the next line's result.
                            finalResult = !finalResult || !results.get(i + 1);
                            break;
                        case 5:
                            finalResult = !finalResult && !results.get(i + 1);
                            break;
                        case 6:
                            finalResult = finalResult == results.get(i + 1);
                            break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds layout for statements
     */
    private void rebuildRows() {
        // Before the rows are cleared, the hosting ActionWindow is told a rebuild is coming, but
        // only when the container is already attached to a scene.
        if(container.getScene() != null) {
            Window window = container.getScene().getWindow();
            if(window instanceof ActionWindow) {
                ((ActionWindow) window).prepareRebuild();
                ((ActionWindow) window).resetState();
            }
        }

        container.getChildren().clear();

        // Fill with one entry
        if(statements.size() == 0) {
            statements.add(new IfStatementLine());
        }

        // Skip all once there is no logic operator selected
        int lastIndex = statements.size() - 1;
        int index = 0;
        for(IfStatementLine line : statements) {
            if(line.getLogicOption() == 0) {
                lastIndex = index;
                break;
            }

            index++;
        }

        index = 0;
        for(IfStatementLine line : statements) {
            boolean first = index == 0;
            boolean lastLine = index == lastIndex;

            final IfStatementLine currentLine = line;
            // The row style is 1 for the first row, 2 for the last visible row and 3 for the rows
            // in between. A single row counts as first.
            final ActionPaneBuilder linePane = new ActionPaneBuilder(this, first ? 1 : lastLine ? 2 : 3, lastLine);
            final int innerIndex = index;

            if(first) {
                linePane.addField(1, "IF", true);
            } else {
                linePane.addField(1, 30);
            }

            String selectedStateLabel = "";
            if(line != null && line.getState() != null) {
                selectedStateLabel = line.getState().getLabel();
            }

            linePane.addField(2, selectedStateLabel, (ColorPickerListener) event -> {
                if(MenuState.getInstance().isShowing()) {
                    MenuState.getInstance().hide();
                }

                EventListener stateChosen = state -> applyDrop(state, currentLine);
                StateSubMenu menu = new StateSubMenu();
                menu.setMaxHeight(500);

                String mainTitle = "IF";
                MenuItem item = new MenuItem();
                item.setText(mainTitle.toUpperCase());
                item.setDisable(true);
                item.getStyleClass().add("pgetStateMenuMainTitle");
                menu.getItems().add(item);

                // Internal states
                menu.addSubtitle(Messages.get("VariableMenu.title_internal_states"));
                menu.getItems().add(State.buttonStateDefault.createMenuItem(stateChosen));
                menu.addStateSubmenu("audio", Messages.get("Category.audio"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("button", Messages.get("General.button"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("datetime", Messages.get("DateTime.cat_main"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("fileflow", Messages.get("LocalState.menu_item_fileflow"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("mobile", Messages.get("Mobile.cat_main"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("nav", Messages.get("ActionCat.nav"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("system", Messages.get("System.cat_main"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("utility", Messages.get("ActionCat.utility"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("values", Messages.get("MainStage.title_global_states"), stateChosen, new FileIo(2));

                // Integration menus
                menu.addSubtitle(Messages.get("VariableMenu.title_integrated_services"));
                menu.addStateSubmenu("lightroom", Messages.get("Settings.option.lightroom"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("photoshop", Messages.get("ActionCat.photoshop"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("http", Messages.get("ActionCat.http"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("obs", Messages.get("ActionCat.obs"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("hue", Messages.get("ActionCat.philips_hue"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("script", Messages.get("LocalState.menu_item_scripts"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("slobs", Messages.get("ActionCat.slobs"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("timer", Messages.get("ActionCat.timers"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("twitch", Messages.get("ActionCat.twitch"), stateChosen, new FileIo(2));
                menu.addStateSubmenu("xsplit", Messages.get("ActionCat.xsplit"), stateChosen, new FileIo(2));

                // Add plugin states here
                menu.addSubtitle(Messages.get("VariableMenu.title_plugin_states"));
                StateRegistry.getInstance().appendPluginMenus(menu, false, stateChosen, new FileIo(2), null);

                // The menu opens at the mouse pointer, shifted left by the width of the clicked
                // field.
                menu.show(event.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x - event.getSourceNode().getWidth(), MouseInfo.getPointerInfo().getLocation().y);
            });

            // Compare operator, the offered options depend on the state mode
            if(line.getState() != null && line.getState().getMode() == 2) {
                linePane.addField(2, findOption(equalityOptions, line.getCompareOption()), equalityOptions, value -> line.setCompareOption(((ChoiceOption) value).getValue()));
            } else if(line.getState() != null && line.getState().getMode() == 1) {
                linePane.addField(2, findOption(numericOptions, line.getCompareOption()), numericOptions, value -> line.setCompareOption(((ChoiceOption) value).getValue()));
            } else if(line.getState() != null && line.getState().getMode() == 3) {
                linePane.addField(2, findOption(dateOptions, line.getCompareOption()), dateOptions, value -> line.setCompareOption(((ChoiceOption) value).getValue()));
            } else if(line.getState() != null && line.getState().getMode() == 6) {
                linePane.addField(2, findOption(containsOptions, line.getCompareOption()), containsOptions, value -> line.setCompareOption(((ChoiceOption) value).getValue()));
            } else {
                linePane.addField(2, findOption(comparisonOptions, line.getCompareOption()), comparisonOptions, value -> line.setCompareOption(((ChoiceOption) value).getValue()));
            }

            if(line.getState() != null) {
                // Mode 2 gets a choice editor for the value. Every other mode, 1 included, gets a
                // free text field. A line without a state gets no value field.
                switch (line.getState().getMode()) {
                    case 1:
                    default:
                        bindStatementValue(linePane, line);
                        break;
                    case 2:
                        bindCompareEditor(linePane, line);
                        break;
                }
            }

            // Ending logic operator
            linePane.addField(3, findOption(logicOptions, line.getLogicOption()), logicOptions, given -> {
                line.setLogicOption(((ChoiceOption) given).getValue());

                // Picking an operator on the last line appends an empty line so the operator has a
                // right-hand operand. On an earlier line, every line after the first one with
                // option 0 is dropped, which keeps the list consistent with what is shown.
                if(innerIndex == statements.size() - 1) {
                    statements.add(new IfStatementLine());
                } else {
                    boolean removeTail = false;
                    Iterator<IfStatementLine> iterator = statements.iterator();
                    while(iterator.hasNext()) {
                        if(removeTail) {
                            iterator.next();
                            iterator.remove();
                        } else {
                            IfStatementLine next = iterator.next();
                            removeTail = next.getLogicOption() == 0;
                        }
                    }
                }
                // The listeners call rebuildRows recursively, which replaces this row's controls.
                // The change event is posted after the rebuild.
                rebuildRows();
                EventBusHolder.getBus().post(new ActionChangedEvent());
            });

            container.getChildren().add(linePane);

            // Lines after lastIndex are not shown
            if(index == lastIndex) {
                break;
            }

            index++;
        }
    }

    /**
     * Helper method to bind a value field
     */
    private static void bindStatementValue(ActionPaneBuilder linePane, IfStatementLine line) {
        linePane.addField(2, line.getValue(), (ValueListener2) value -> line.setValue((String) value));
    }

    /**
     * Chooses the value editor by the state's value type. All branches store the selection as a
     * string on the line.
     */
    private void bindCompareEditor(ActionPaneBuilder linePane, IfStatementLine line) {
        if(line.getState().getType() == VariableEditor.class) {
            linePane.addField(2, VariableEditor.displayValue(line.getValue()), VariableEditor.valueList, value -> {
                line.setValue(value.toString());
                rebuildRows();
                EventBusHolder.getBus().post(new ActionChangedEvent());
            });
        } else if(line.getState().getType() == ChoiceOption.class) {
            // List of values contained by state
            final ArrayList<Object> stateValueList = new ArrayList<>();
            for(final ChoiceOption value : (List<ChoiceOption>) (List) line.getState().getValues()) {
                stateValueList.add(value);
            }

            // Get currently selected value
            int selectedValue = 0;
            // A value that cannot be parsed, including null or an empty value, falls back to
            // choice 0.
            try {
                selectedValue = Integer.parseInt(line.getValue());
            } catch (Exception e) {}

            linePane.addField(2, ChoiceOption.findChoice(selectedValue, stateValueList), stateValueList, value -> {
                line.setValue(((ChoiceOption) value).getValue() + "");
                rebuildRows();
                EventBusHolder.getBus().post(new ActionChangedEvent());
            });
        } else {
            // Each state value is offered through its toString form, and the chosen string is
            // stored as it is.
            linePane.addField(2, (Object) line.getValue(), (ArrayList<String>) line.getState().getValues().stream().map(Object::toString).collect(Collectors.toList()), value -> {
                line.setValue(value.toString());
                rebuildRows();
                EventBusHolder.getBus().post(new ActionChangedEvent());
            });
        }
    }

    /**
     * Helper method to find a selected option, falls back to the first option of the list
     */
    private static ChoiceOption findOption(final ArrayList<ChoiceOption> list, final int value) {
        // The first list entry is the fallback when no entry matches, so every options list must
        // be non-empty.
        for(final ChoiceOption option : list) {
            if(option.getValue() == value) {
                return option;
            }
        }

        return list.get(0);
    }

    @Override
    public final void onUpdate(ActionContext2 actionContext) {

    }

    /**
     * Applies a selected state to a statement line
     */
    private void applyDrop(final State state, final IfStatementLine currentLine) {
        currentLine.setState(state);
        // Mode 6 states only offer "contains" (value 4), so the compare option is forced to match
        // the single entry shown. Other modes keep the option when their list offers it, else take
        // the first entry, the one the editor shows.
        if(state.getMode() == 6) {
            currentLine.setCompareOption(4);
        } else {
            ArrayList<ChoiceOption> options = state.getMode() == 2 ? equalityOptions : state.getMode() == 1 ? numericOptions : state.getMode() == 3 ? dateOptions : comparisonOptions;
            currentLine.setCompareOption(findOption(options, currentLine.getCompareOption()).getValue());
        }

        rebuildRows();
        EventBusHolder.getBus().post(new ActionChangedEvent());
    }

    /**
     * Returns a readable description of the action
     */
    @Override
    public final String describe(final int level) {
        String entry = "[" + (String) getProperty("kName") + "]";
        if(statements != null && statements.size() > 0) {
            for(final IfStatementLine line : statements) {
                entry += "\n" + ActionUtils.indent(67);
                if(line.getState() == null) {
                    entry += "[Invalid If Statement Line]";
                } else {
                    entry += line.getState().getLabel() + " ";
                    // Unlike the editor, mode 2 and mode 6 labels are looked up in the full
                    // comparison list. Those values are a subset of it, so the labels still
                    // resolve.
                    switch(line.getState().getMode()) {
                        case 1:
                            entry += findOption(this.numericOptions, line.getCompareOption()).getLabel() + " ";
                            break;
                        case 3:
                            entry += findOption(this.dateOptions, line.getCompareOption()).getLabel() + " ";
                            break;
                        default:
                            entry += findOption(this.comparisonOptions, line.getCompareOption()).getLabel() + " ";
                            break;
                    }
                    entry += line.getValue();

                    // Option 0 ends the chain and is not printed.
                    if(line.getLogicOption() > 0) {
                        entry += "\n" + ActionUtils.indent(67);
                        entry += findOption(this.logicOptions, line.getLogicOption()).getLabel() + " ";
                    }
                }
            }
        } else {
            entry += "- No statements to compare, extended IF is empty";
        }

        return entry;
    }

    /**
     * Creates a GUI representation of action
     */
    @Override
    public final Node createControl() {
        return new ActionLayout(this).initLayout().addContent().build();
    }

    /**
     * Returns JSON representation of data stored within action
     * @return JSONObject
     */
    @Override
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("KEY_TYPE", "EXTENDED_IF_STATEMENT");

        JSONArray statementData = new JSONArray();
        for(final IfStatementLine line : statements) {
            statementData.put(line.toJson());
        }
        data.put("kL", statementData);
        data.put("kIEn", isEnabled());

        return data;
    }

    /**
     * Returns JSON representation of data stored within action
     * @return String
     */
    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    /**
     * Restores the statement lines from serialized JSON data
     */
    @Override
    public final void loadJson(final String actionData) {
        // Loaded lines are appended to the current list rather than replacing it, so this is meant
        // for a freshly constructed action.
        JSONObject data = new JSONObject(actionData);

        if(data.has("kL")) {
            JSONArray statementData = data.getJSONArray("kL");
            if(statementData != null) {
                for(int i = 0; i < statementData.length(); i++) {
                    IfStatementLine line = new IfStatementLine();
                    line.loadJson(statementData.getJSONObject(i));
                    statements.add(line);
                }
            }
        }

        // When the key is present but not a boolean, optBoolean falls back to true.
        if(data.has("kIEn")) {
            setEnabled(data.optBoolean("kIEn", true));
        }
    }

    /**
     * Contexts this action is allowed in
     */
    static {
        // The same context set is used by IfStatementPlaceholder and must be kept in sync with it.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Setup on creation of new object
     */
    public ExtendedIfStatement() {
        super();

        // Instance is discarded, only its construction is needed
        new ActionContext(-1, -1);

        setProperty("kActionType", "EXTENDED_IF_STATEMENT");

        setProperty("kName", "If Statement");
        setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_logic_if"));
        setProperty("kCI", 12);
        setProperty("kColorIndex", 0);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("link_ref", "logic_if_extended");
        setProperty("orderNr", 2);

        // Equality compare options
        this.equalityOptions.add(new ChoiceOption(0, Messages.get("Compare.is_equal")));
        this.equalityOptions.add(new ChoiceOption(1, Messages.get("Compare.is_not_equal")));

        // Compare options
        this.comparisonOptions.addAll(this.equalityOptions);
        this.comparisonOptions.add(new ChoiceOption(2, Messages.get("Compare.is_greater_than")));
        this.comparisonOptions.add(new ChoiceOption(3, Messages.get("Compare.is_less_than")));
        this.comparisonOptions.add(new ChoiceOption(4, Messages.get("Compare.contains")));
        this.comparisonOptions.add(new ChoiceOption(5, Messages.get("Compare.does_not_contain")));
        this.comparisonOptions.add(new ChoiceOption(6, Messages.get("Compare.begins_with")));
        this.comparisonOptions.add(new ChoiceOption(7, Messages.get("Compare.ends_with")));
        this.comparisonOptions.add(new ChoiceOption(8, Messages.get("Compare.size_is")));
        this.comparisonOptions.add(new ChoiceOption(9, Messages.get("Compare.size_is_not")));
        this.comparisonOptions.add(new ChoiceOption(10, Messages.get("Compare.size_less_than")));
        this.comparisonOptions.add(new ChoiceOption(11, Messages.get("Compare.size_greater_than")));
        this.comparisonOptions.add(new ChoiceOption(12, Messages.get("Compare.is_equal_case_sensitive")));
        this.comparisonOptions.add(new ChoiceOption(13, Messages.get("Compare.is_not_equal_case_sensitive")));

        // Add compare options for numeric values
        this.numericOptions.add(new ChoiceOption(0, Messages.get("Compare.is_equal")));
        this.numericOptions.add(new ChoiceOption(1, Messages.get("Compare.is_not_equal")));
        this.numericOptions.add(new ChoiceOption(2, Messages.get("Compare.is_greater_than")));
        this.numericOptions.add(new ChoiceOption(3, Messages.get("Compare.is_less_than")));
        this.numericOptions.add(new ChoiceOption(4, Messages.get("Compare.contains")));
        this.numericOptions.add(new ChoiceOption(5, Messages.get("Compare.does_not_contain")));
        this.numericOptions.add(new ChoiceOption(6, Messages.get("Compare.begins_with")));
        this.numericOptions.add(new ChoiceOption(7, Messages.get("Compare.ends_with")));

        // Add special string methods for date time
        this.dateOptions.add(new ChoiceOption(0, Messages.get("Compare.is_equal")));
        this.dateOptions.add(new ChoiceOption(1, Messages.get("Compare.is_not_equal")));
        this.dateOptions.add(new ChoiceOption(2, Messages.get("Compare.is_later_than")));
        this.dateOptions.add(new ChoiceOption(3, Messages.get("Compare.is_earlier_than")));
        // The date-specific operators use values from 30 upward so they stay apart from the shared
        // values 0 to 13.
        this.dateOptions.add(new ChoiceOption(30, Messages.get("Compare.is_equal_to_hour")));
        this.dateOptions.add(new ChoiceOption(31, Messages.get("Compare.is_equal_to_minute")));
        this.dateOptions.add(new ChoiceOption(32, Messages.get("Compare.is_equal_to_second")));
        this.dateOptions.add(new ChoiceOption(33, Messages.get("Compare.is_not_equal_to_hour")));
        this.dateOptions.add(new ChoiceOption(34, Messages.get("Compare.is_not_equal_to_minute")));
        this.dateOptions.add(new ChoiceOption(35, Messages.get("Compare.is_not_equal_to_second")));
        this.dateOptions.add(new ChoiceOption(36, Messages.get("Compare.is_later_than_minute")));
        this.dateOptions.add(new ChoiceOption(37, Messages.get("Compare.is_later_than_second")));
        this.dateOptions.add(new ChoiceOption(38, Messages.get("Compare.is_earlier_than_minute")));
        this.dateOptions.add(new ChoiceOption(39, Messages.get("Compare.is_earlier_than_second")));

        // Compare options for states of mode 6
        this.containsOptions.add(new ChoiceOption(4, Messages.get("Compare.contains")));

        // Set up logic options
        this.logicOptions.add(new ChoiceOption(0, ""));
        this.logicOptions.add(new ChoiceOption(1, "AND"));
        this.logicOptions.add(new ChoiceOption(2, "OR"));
        this.logicOptions.add(new ChoiceOption(3, "XOR"));
        this.logicOptions.add(new ChoiceOption(4, "NAND"));
        this.logicOptions.add(new ChoiceOption(5, "NOR"));
        this.logicOptions.add(new ChoiceOption(6, "XNOR"));
    }

    @Override
    public final Pane createPane(int x, int y, int width, int height, int fontMode2) {
        HBox pane = new HBox();
        container = new VBox();
        pane.getChildren().add(container);

        // container must exist before rebuildRows runs, because rebuildRows clears and fills it.
        rebuildRows();

        return pane;
    }

    private VBox container;

    public final boolean matchesSearch(final ElementFilter filter) {
        for(final IfStatementLine line : statements) {
            ElementFilter lineFilter = line.getFilter();

            // A line matches either on its filter name or on its value, in both cases ignoring
            // case.
            if(lineFilter != null && filter.getName().equalsIgnoreCase(lineFilter.getName())) {
                return true;
            } else if(line.getValue().toLowerCase().contains(filter.getName().toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public final ArrayList<IfStatementLine> getStatements() {
        // This returns the live list, so callers' changes affect evaluation and layout.
        return statements;
    }

}
