/*
 * Central store of state entries, kept in separate local and global maps whose lists hold State
 * and StateGroup objects under a category or plugin key. On first access the singleton asks each
 * module to register its states, and these arrive through the add and register methods, which all
 * go through putEntry. expandVariables substitutes $local and $local2 tokens from an action
 * context and then lets every global entry replace its placeholders. The same maps drive the
 * variable context menu, which is built section by section, and the lookups by placeholder or by
 * state id.
 */
package app.core.state;

import app.core.common.CommonStates;
import app.core.launcher.ActionContext2;
import app.core.launcher.ScriptEvaluator;
import app.core.localstates.LocalStateRegistry;
import app.desktop.FileIo;
import app.frames.Messages;
import app.gui.view.ViewStates;
import app.plugins.Plugin;
import app.plugins.PluginManager;
import app.services.base.BaseStates;
import app.services.device.DeviceStates;
import app.services.hub.core.HubStates;
import app.services.scene.SceneStates;
import app.services.stream.api.StreamStates;
import app.services.twitch.TwitchStates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public class StateRegistry {
    /**
     * Maps a category key such as "audio", or a plugin key starting with "pid_", to its entries.
     * Each list may mix State and StateGroup objects; other objects are skipped by every loop
     * here.
     */
    private HashMap<String, ArrayList<Object>> localEntries = new HashMap<String, ArrayList<Object>>();
    /**
     * Same layout as localEntries, and these are the only entries applyFormatters uses to rewrite
     * text.
     */
    private HashMap<String, ArrayList<Object>> globalEntries = new HashMap<String, ArrayList<Object>>();
    private static StateRegistry instance;

    private StateRegistry() {
    }

    public static StateRegistry getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (StateRegistry.class) {
                if (instance == null) {
                    instance = new StateRegistry();
                }
            }
            // Registration runs only on a call that found no instance. Modules register in this
            // order, and the hub's finishRegistration comes after all the others, plugins
            // included.
            if (instance != null) {
                LocalStateRegistry.registerStates();
                HubStates.registerStates();
                StreamStates.registerStates();
                DeviceStates.registerStates();
                BaseStates.registerStates();
                TwitchStates.registerStates();
                SceneStates.registerStates();
                CommonStates.registerStates();
                ViewStates.getInstance().registerStates();
                PluginManager.getInstance().registerStates();
                HubStates.finishRegistration();
            }
        }
        return instance;
    }

    /**
     * Expands tokens in three passes: $local tokens, then $local2 tokens (both only when a context
     * is given), and finally the global state formatters. A null value throws on the first
     * contains call.
     */
    public final String expandVariables(String value, ActionContext2 aC) {
        String varKey;
        String pluginCode;
        ScriptEvaluator pObject;
        // $local{name}: replaced with the value stored in the action context
        if (value.contains("$local{") && aC != null) {
            int startIndex = value.indexOf("$local{");
            while (startIndex >= 0) {
                int endIndex = value.indexOf("}", startIndex);
                if (endIndex < 0) break;
                varKey = value.substring(startIndex, endIndex + 1);
                // Lookups go through the action context, and the full token text is tried as the
                // key first.
                String expand = aC.getVariable(varKey);
                if (expand == null) {
                    // A variable may be stored under the full token or only under the bare name
                    // between the braces.
                    expand = aC.getVariable(varKey.replace("$local{", "").replace("}", ""));
                }
                // A value equal to its own token becomes "-", because putting the token back would
                // let the loop find it again at the same index forever; a missing value removes
                // the token. Example: with name=Ann, "Hi $local{name}" becomes "Hi Ann".
                value = expand != null ? (varKey.equalsIgnoreCase(expand) ? value.replace(varKey, "-") : value.replace(varKey, expand)) : value.replace(varKey, "");
                // The next search starts at the same index, because the token there has just been
                // replaced.
                startIndex = value.indexOf("$local{", startIndex);
            }
        }
        // $local2{Type{key}}: resolved through the Twitch helpers or a plugin object stored in the context
        if (value.contains("$local2{") && aC != null) {
            int startIndex = value.indexOf("$local2{");
            while (startIndex >= 0) {
                String keyValPart;
                // A $local2 token ends at the first "}}", as in "$local2{Obj{x}}". varKey keeps
                // only the first brace of that pair, "$local2{Obj{x}".
                int endIndex = value.indexOf("}}", startIndex);
                if (endIndex < 0) break;
                varKey = value.substring(startIndex, endIndex + 1);
                String prepK = varKey.replace("$local2{", "");
                // The text before the inner brace names the type, "Obj" in the example. Without an
                // inner brace the type is empty and the generic path below is taken.
                int braceIndex = prepK.indexOf("{");
                if (braceIndex >= 0) {
                    endIndex = prepK.indexOf("}}");
                    keyValPart = prepK.substring(0, braceIndex);
                } else {
                    keyValPart = "";
                }
                switch (keyValPart) {
                    case "TwitchPollChoices": {
                        // extractKey strips the prefix, the type and the braces, leaving "abc" for
                        // "$local2{TwitchPollChoices{abc}}". The Twitch helper then formats the
                        // choices stored for that key.
                        String k = StateRegistry.extractKey(varKey, keyValPart);
                        String sdata = TwitchStates.formatChoices(aC, keyValPart, k);
                        value = value.replace("$local2{TwitchPollChoices{" + k + "}}", sdata);
                        // Searching from startIndex + 1 moves past the position just handled, so
                        // the loop advances even when the replace matched nothing.
                        startIndex = value.indexOf("$local2{", startIndex + 1);
                        continue;
                    }
                    case "TwitchPredictionOutcomes": {
                        String k = StateRegistry.extractKey(varKey, keyValPart);
                        String sdata = TwitchStates.formatChoices(aC, keyValPart, k);
                        value = value.replace("$local2{TwitchPredictionOutcomes{" + k + "}}", sdata);
                        startIndex = value.indexOf("$local2{", startIndex + 1);
                        continue;
                    }
                }
                String k = StateRegistry.extractKey(varKey, keyValPart);
                // Adding the dropped brace rebuilds the full token, and that token is what gets
                // replaced.
                prepK = varKey + "}";
                String result = "NOT FOUND";
                String pluginCodeVarId = varKey + "}";
                // Removing the key gives the name of the variable that holds the script code,
                // "$local2{Obj{}}" in the example, so one script serves every key of that type.
                pluginCodeVarId = pluginCodeVarId.replace(k, "");
                if ((pluginCode = aC.getVariable(pluginCodeVarId)) != null && !pluginCode.isBlank()) {
                    try {
                        pObject = ScriptEvaluator.parse(pluginCode);
                        if (pObject != null) {
                            // The script is parsed again for each token and evaluated with the
                            // key. When no script is stored, or parsing gives null or throws, the
                            // text "NOT FOUND" is inserted.
                            result = pObject.evaluate(k);
                        }
                    }
                    catch (Exception ev) {
                        System.err.println("Error processing local plugin object: " + ev.getMessage());
                    }
                }
                value = value.replace(prepK, result);
                startIndex = value.indexOf("$local2{", startIndex + 1);
            }
        }
        // Formatters always run, even when the context is null.
        value = this.applyFormatters(value);
        return value;
    }

    /**
     * Visits every global entry, groups and single states alike, and lets each one rewrite the
     * text; the order follows the HashMap and is not fixed. Both this method and putEntry
     * synchronize on the registry, so this loop never runs while putEntry is changing a list.
     */
    private synchronized String applyFormatters(String value) {
        Iterator<String> itr = this.globalEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            Iterator<Object> itr2 = this.globalEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    StateGroup sg = (StateGroup)b;
                    value = sg.replaceInText(value);
                    continue;
                }
                if (!(b instanceof State)) continue;
                State stl = (State)b;
                value = stl.replaceIn(value);
            }
        }
        return value;
    }

    /**
     * Takes the whole token as its first argument and the type word as its second, and removes the
     * $local2 prefix, that word and every brace from the token.
     */
    private static String extractKey(String keyValPart, String keyWord) {
        String k = keyValPart.replace("$local2{", "");
        k = k.replace(keyWord, "");
        k = k.replace("{", "");
        k = k.replace("}", "");
        return k;
    }

    /**
     * Builds the whole variable menu: a disabled title, the internal-state categories, the
     * integrated-service categories and lastly the plugin section. Each category appears only if
     * addStateSubmenu finds something to show in it.
     */
    public final void buildVariableMenu(FileIo selectedFile, ContextMenu menu, MenuContext menuContext, boolean includeLocal, ArrayList<StateGroup> pluginStateGroups) {
        String strTxtTitle = Messages.getString("VariableMenu.title");
        MenuItem mi = new MenuItem();
        mi.setText(strTxtTitle.toUpperCase());
        mi.setDisable(true);
        mi.getStyleClass().add("pgetStateMenuMainTitle");
        menu.getItems().add(mi);
        StateRegistry.addSubTitle(menu, Messages.getString("VariableMenu.title_internal_states"));
        String stateId = "audio";
        String title = Messages.getString("Category.audio");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "button";
        title = Messages.getString("General.button");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "datetime";
        title = Messages.getString("DateTime.cat_main");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "fileflow";
        title = Messages.getString("LocalState.menu_item_fileflow");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "mobile";
        title = Messages.getString("Mobile.cat_main");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "nav";
        title = Messages.getString("ActionCat.nav");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "system";
        title = Messages.getString("System.cat_main");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "utility";
        title = Messages.getString("ActionCat.utility");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "values";
        title = Messages.getString("MainStage.title_global_states");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        StateRegistry.addSubTitle(menu, Messages.getString("VariableMenu.title_integrated_services"));
        stateId = "lightroom";
        title = Messages.getString("Settings.option.lightroom");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "photoshop";
        title = Messages.getString("ActionCat.photoshop");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "http";
        title = Messages.getString("ActionCat.http");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "obs";
        title = Messages.getString("ActionCat.obs");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "hue";
        title = Messages.getString("ActionCat.philips_hue");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "script";
        title = Messages.getString("LocalState.menu_item_scripts");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "slobs";
        title = Messages.getString("ActionCat.slobs");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "timer";
        title = Messages.getString("ActionCat.timers");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "twitch";
        title = Messages.getString("ActionCat.twitch");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        stateId = "xsplit";
        title = Messages.getString("ActionCat.xsplit");
        this.addStateSubmenu(stateId, title, menu, includeLocal, menuContext, selectedFile);
        // The plugin manager is refreshed when it reports that it needs it, before the plugin
        // section is built from it.
        if (PluginManager.getInstance().needsRefresh()) {
            PluginManager.getInstance().refresh();
        }
        StateRegistry.addSubTitle(menu, Messages.getString("VariableMenu.title_plugin_states"));
        this.appendPluginMenus(menu, includeLocal, menuContext, selectedFile, pluginStateGroups);
    }

    /**
     * Adds one menu per plugin, titled with the plugin's name, or "Plugin: <id>" when the manager
     * does not know the plugin. Each menu holds a Local and a Global submenu, and a submenu is
     * kept only when it has items.
     */
    public final void appendPluginMenus(ContextMenu menu, boolean includeLocal, MenuContext menuContext, FileIo selectedFile, ArrayList<StateGroup> pluginStateGroups) {
        ArrayList<Menu> plugSubmenuItems = new ArrayList<Menu>();
        ArrayList<String> pluginNames = this.collectPluginIds(pluginStateGroups);
        if (pluginNames.size() <= 0) {
            return;
        }
        Collections.sort(pluginNames);
        Iterator<String> itr = pluginNames.iterator();
        while (itr.hasNext()) {
            String string = itr.next();
            Menu subMenuLocal = new Menu(Messages.getString("General.local"));
            Menu subMenuGlobal = new Menu(Messages.getString("General.global"));
            // The "pid_" prefix is removed to get the id the plugin manager looks up.
            Plugin p = PluginManager.getInstance().getPlugin(string.replace("pid_", ""));
            String pluginMenuTitle = "Plugin: " + string.replace("pid_", "");
            if (p != null) {
                pluginMenuTitle = p.getName();
            }
            if (includeLocal) {
                ArrayList<Object> localEntities = this.localEntries.get(string);
                if (localEntities != null && localEntities.size() > 0) {
                    Iterator<Object> itr2 = localEntities.iterator();
                    while (itr2.hasNext()) {
                        Object obj = itr2.next();
                        if (obj instanceof StateGroup) {
                            StateGroup sg = (StateGroup)obj;
                            Menu menuItem = new Menu(sg.getName());
                            if (!sg.populateMenu(menuItem, menuContext, selectedFile)) continue;
                            subMenuLocal.getItems().add(menuItem);
                            continue;
                        }
                        if (!(obj instanceof State)) continue;
                        State state = (State)obj;
                        if (!state.isVisible(selectedFile)) continue;
                        subMenuLocal.getItems().add(state.createMenuItem(menuContext));
                    }
                }
                // Groups passed by the caller are matched to this plugin by comparing their
                // description with the menu title, ignoring case, and are added to the Local
                // submenu.
                if (pluginStateGroups != null) {
                    Iterator<StateGroup> itr22 = pluginStateGroups.iterator();
                    while (itr22.hasNext()) {
                        StateGroup sgp = itr22.next();
                        if (!sgp.getDescription().equalsIgnoreCase(pluginMenuTitle)) continue;
                        Menu smenuItem = new Menu(sgp.getName());
                        if (sgp.populateMenu(smenuItem, menuContext, selectedFile)) {
                            subMenuLocal.getItems().add(smenuItem);
                        }
                    }
                }
            }
            ArrayList<Object> globalEntities;
            // A plugin's global entries are listed whether or not includeLocal is set.
            if ((globalEntities = this.globalEntries.get(string)) != null && globalEntities.size() > 0) {
                Iterator<Object> itr2 = globalEntities.iterator();
                while (itr2.hasNext()) {
                    Object obj = itr2.next();
                    if (obj instanceof StateGroup) {
                        StateGroup sg = (StateGroup)obj;
                        Menu smenuItem = new Menu(sg.getName());
                        if (!sg.populateMenu(smenuItem, menuContext, selectedFile)) continue;
                        subMenuGlobal.getItems().add(smenuItem);
                        continue;
                    }
                    if (!(obj instanceof State)) continue;
                    State state = (State)obj;
                    if (!state.isVisible(selectedFile)) continue;
                    subMenuGlobal.getItems().add(state.createMenuItem(menuContext));
                }
            }
            // A plugin with nothing to show in either submenu is left out.
            if (subMenuLocal.getItems().size() <= 0 && subMenuGlobal.getItems().size() <= 0) continue;
            Menu pluginMenu = new Menu(pluginMenuTitle);
            if (subMenuLocal.getItems().size() > 0) {
                pluginMenu.getItems().add(subMenuLocal);
            }
            if (subMenuGlobal.getItems().size() > 0) {
                pluginMenu.getItems().add(subMenuGlobal);
            }
            plugSubmenuItems.add(pluginMenu);
        }
        // Sorted again by title, ignoring case, because the ids were sorted before the titles were
        // switched to plugin names.
        plugSubmenuItems.sort(Comparator.comparing(MenuItem::getText, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        menu.getItems().addAll(plugSubmenuItems);
    }

    /**
     * Gathers the distinct keys starting with "pid_", first from the global map and then from the
     * local one. It then adds the tooltip of each caller group as an id, without checking its
     * prefix; a linear contains check skips duplicates.
     */
    private ArrayList<String> collectPluginIds(ArrayList<StateGroup> pluginStateGroups) {
        ArrayList<String> result = new ArrayList<String>();
        Iterator<String> itr = this.globalEntries.keySet().iterator();
        while (itr.hasNext()) {
            String string = itr.next();
            if (!string.startsWith("pid_") || result.contains(string)) continue;
            result.add(string);
        }
        itr = this.localEntries.keySet().iterator();
        while (itr.hasNext()) {
            String string = itr.next();
            if (!string.startsWith("pid_") || result.contains(string)) continue;
            result.add(string);
        }
        if (pluginStateGroups != null) {
            Iterator<StateGroup> itrx = pluginStateGroups.iterator();
            while (itrx.hasNext()) {
                StateGroup sgp = itrx.next();
                if (result.contains(sgp.getTooltip())) continue;
                result.add(sgp.getTooltip());
            }
        }
        return result;
    }

    /**
     * Local entries are shown only when includeLocal is set, while global entries always are. The
     * category menu is added only if one of its submenus has items.
     */
    public final void addStateSubmenu(String stateId, String title, ContextMenu menu, boolean includeLocal, MenuContext menuContext, FileIo selectedFile) {
        Menu subMenuLocal = new Menu(Messages.getString("General.local"));
        Menu subMenuGlobal = new Menu(Messages.getString("General.global"));
        ArrayList<Object> localEntities = this.localEntries.get(stateId);
        if (includeLocal && localEntities != null && localEntities.size() > 0) {
            Iterator<Object> itr22 = localEntities.iterator();
            while (itr22.hasNext()) {
                Object obj = itr22.next();
                if (obj instanceof StateGroup) {
                    StateGroup sg = (StateGroup)obj;
                    Menu sgMenu = new Menu(sg.getName());
                    // A group is shown only when populateMenu reports that it added something. A
                    // single state must be visible for the selected file.
                    if (!sg.populateMenu(sgMenu, menuContext, selectedFile)) continue;
                    subMenuLocal.getItems().add(sgMenu);
                    continue;
                }
                if (!(obj instanceof State)) continue;
                State state = (State)obj;
                if (!state.isVisible(selectedFile)) continue;
                subMenuLocal.getItems().add(state.createMenuItem(menuContext));
            }
        }
        // The localEntities variable is reused here to hold the global list.
        if ((localEntities = this.globalEntries.get(stateId)) != null && localEntities.size() > 0) {
            Iterator<Object> sgMenu = localEntities.iterator();
            while (sgMenu.hasNext()) {
                Object obj = sgMenu.next();
                if (obj instanceof StateGroup) {
                    StateGroup sg = (StateGroup)obj;
                    Menu stateMenu = new Menu(sg.getName());
                    if (!sg.populateMenu(stateMenu, menuContext, selectedFile)) continue;
                    subMenuGlobal.getItems().add(stateMenu);
                    continue;
                }
                if (!(obj instanceof State)) continue;
                State state = (State)obj;
                if (!state.isVisible(selectedFile)) continue;
                subMenuGlobal.getItems().add(state.createMenuItem(menuContext));
            }
        }
        if (subMenuLocal.getItems().size() > 0 || subMenuGlobal.getItems().size() > 0) {
            Menu sgMenu = new Menu(title);
            if (subMenuLocal.getItems().size() > 0) {
                sgMenu.getItems().add(subMenuLocal);
            }
            if (subMenuGlobal.getItems().size() > 0) {
                sgMenu.getItems().add(subMenuGlobal);
            }
            menu.getItems().add(sgMenu);
        }
    }

    /**
     * Adds a disabled, styled item that serves as a section heading.
     */
    private static void addSubTitle(ContextMenu menu, String strTxtTitle) {
        MenuItem mi = new MenuItem();
        mi.setText(strTxtTitle);
        mi.setDisable(true);
        mi.getStyleClass().add("getStateMenuSubTitle");
        menu.getItems().add(mi);
    }

    /**
     * Finds a state by placeholder, ignoring case, and returns null if none matches. Local entries
     * are searched before global ones, and groups are asked through findStateById. The first match
     * wins, so when keys hold duplicates the HashMap order decides which one is returned.
     */
    public final State findState(String id) {
        Iterator<String> itr = this.localEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            Iterator<Object> itr2 = this.localEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    StateGroup sg = (StateGroup)b;
                    // A group answers for the states it holds, so its result is returned as soon
                    // as it is non-null.
                    State stl = sg.findStateById(id);
                    if (stl == null) continue;
                    return stl;
                }
                if (!(b instanceof State)) continue;
                State stl = (State)b;
                if (!stl.getPlaceholder().equalsIgnoreCase(id)) continue;
                return stl;
            }
        }
        // Global entries are searched only when no local entry matched.
        itr = this.globalEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            Iterator<Object> itr2 = this.globalEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    StateGroup sg = (StateGroup)b;
                    State stl = sg.findStateById(id);
                    if (stl == null) continue;
                    return stl;
                }
                if (!(b instanceof State)) continue;
                State stl = (State)b;
                if (!stl.getPlaceholder().equalsIgnoreCase(id)) continue;
                return stl;
            }
        }
        return null;
    }

    /**
     * Same search as findState, but it compares state ids and asks groups through findStateByName.
     */
    public final State findStateByName(String id) {
        // The default button state matches before the maps are searched.
        if (id.equalsIgnoreCase(State.buttonStateDefault.getStateId())) {
            return State.buttonStateDefault;
        }
        Iterator<String> itr = this.localEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            Iterator<Object> itr2 = this.localEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    StateGroup sg = (StateGroup)b;
                    State stl = sg.findStateByName(id);
                    if (stl == null) continue;
                    return stl;
                }
                if (!(b instanceof State)) continue;
                State stl = (State)b;
                if (!stl.getStateId().equalsIgnoreCase(id)) continue;
                return stl;
            }
        }
        itr = this.globalEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            Iterator<Object> itr2 = this.globalEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    StateGroup sg = (StateGroup)b;
                    State stl = sg.findStateByName(id);
                    if (stl == null) continue;
                    return stl;
                }
                if (!(b instanceof State)) continue;
                State stl = (State)b;
                if (!stl.getStateId().equalsIgnoreCase(id)) continue;
                return stl;
            }
        }
        return null;
    }

    /**
     * Builds a tree from the local entries only: under a root named "Local States" it creates a
     * new group per key that holds that key's groups and states.
     */
    @Deprecated
    public final StateGroup toTree() {
        StateGroup parent = new StateGroup("Local States");
        Iterator<String> itr = this.localEntries.keySet().iterator();
        while (itr.hasNext()) {
            String k = itr.next();
            StateGroup sg = new StateGroup(k);
            Iterator<Object> itr2 = this.localEntries.get(k).iterator();
            while (itr2.hasNext()) {
                Object b = itr2.next();
                if (b instanceof StateGroup) {
                    sg.addGroup((StateGroup)b);
                    continue;
                }
                if (!(b instanceof State)) continue;
                sg.addState((State)b);
            }
            parent.addGroup(sg);
        }
        return parent;
    }

    /**
     * The sortList flag is passed to putEntry as replaceIfExists, so true replaces a group that
     * has the same name.
     */
    public final void addGlobalGroup(String KEY_NAME, StateGroup stateGroup, boolean sortList) {
        this.putEntry(this.globalEntries, KEY_NAME, stateGroup, sortList);
    }

    // local groups never replace an entry that is already registered
    public final void addLocalGroup(String KEY_NAME, StateGroup stateGroup, boolean sortList) {
        this.putEntry(this.localEntries, KEY_NAME, stateGroup, false);
    }

    /**
     * Registers into the local map through addLocalGroup.
     */
    public final void registerGroup(String KEY_NAME, StateGroup stateGroup, boolean sortList) {
        this.addLocalGroup(KEY_NAME, stateGroup, sortList);
    }

    /**
     * As with groups, sortList true replaces a global state that has the same label.
     */
    public final void addGlobalState(String KEY_NAME, State state, boolean sortList) {
        this.putEntry(this.globalEntries, KEY_NAME, state, sortList);
    }

    /**
     * Two entries count as equal when both are groups with the same name, or both are states with
     * the same label, ignoring case. A group and a state are never equal.
     */
    private static boolean isSameEntry(Object b, Object bb) {
        if (b instanceof StateGroup && bb instanceof StateGroup) {
            StateGroup sgb = (StateGroup)b;
            StateGroup sgbb = (StateGroup)bb;
            return sgb.getName().equalsIgnoreCase(sgbb.getName());
        }
        if (b instanceof State && bb instanceof State) {
            State a = (State)b;
            State bbb = (State)bb;
            return a.getLabel().equalsIgnoreCase(bbb.getLabel());
        }
        return false;
    }

    /**
     * Adds an entry to the list under the key, creating the list on first use. If an equal entry
     * exists, replaceIfExists true removes it and appends the new one at the end, while false
     * keeps the old one and drops the new. Example: adding state "Volume" twice with true leaves
     * one entry, now in last place.
     */
    private synchronized void putEntry(HashMap<String, ArrayList<Object>> map, String KEY_NAME, Object newBall, boolean replaceIfExists) {
        ArrayList<Object> entries;
        if ((entries = map.get(KEY_NAME)) == null) {
            entries = new ArrayList<Object>();
        }
        Iterator<Object> itr = entries.iterator();
        while (itr.hasNext()) {
            Object ball;
            if (!StateRegistry.isSameEntry(ball = itr.next(), newBall)) continue;
            if (replaceIfExists) {
                itr.remove();
                break;
            }
            return;
        }
        entries.add(newBall);
        // For a new list this put stores it; for an existing list it stores the same object again.
        map.put(KEY_NAME, entries);
    }
}
