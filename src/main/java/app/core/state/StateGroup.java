package app.core.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.desktop.FileIo;
import javafx.scene.control.Menu;

/**
 * <b>State Manager System: </b> a group of states and sub groups.
 */

public final class StateGroup 

{
    /**
     * Both lists start empty and are never reassigned, so the null checks in addState and addGroup
     * always pass; getters hand out these same lists, not copies.
     */
    private ArrayList<StateGroup> subGroups = new ArrayList<>();
    private ArrayList<State> states = new ArrayList<>();
    
    private String name = "Unknown Group";
    private String description = "";
    private String tooltip = "";


    public StateGroup(String name) {
        this.name = name;
    }

    /** Adds State to Group 
     * 
     * @param state
     */
    public final void addState(State state)

	{
        if (states != null)
        	states.add(state);
    }

    /** Add (sub) Group to this group 
     * 
     * @param stateGroup
     */
    public final void addGroup(StateGroup stateGroup)

	{
        if (subGroups != null)
        	subGroups.add(stateGroup);
    }

    public final void addItem(State state) { addState(state); }

    public final void addSubGroup(StateGroup stateGroup) { addGroup(stateGroup); }

    // #region Getter / Setter

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getTooltip() {
        return tooltip;
    }

    public final void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public final ArrayList<State> getStates() {
        return states;
    }

    public final ArrayList<StateGroup> getGroups() {
        return subGroups;
    }

    // #endregion


    /**
     * Replaces the placeholders of all states of this group and its sub groups.
     * 
     * @param inputText The text to replace the placeholders in
     * @return the text with the replaced placeholders
     */
    public final String replaceInText(String inputText) 

	{
        // Sub groups are applied before this group's own states, so a placeholder shared by both
        // is replaced by the deepest matching sub group first.
        String input = inputText;

        for (StateGroup sg : subGroups) {
            input = sg.replaceInText(input);
        }

        for (State s : states) {
            input = s.replaceIn(input);
        }
        return input;
    }

    /**
     * Adds only this group to the current menu, the menus of the sub groups are getting added recursively.
     * 
     * @param menu   an existing Menu Panel
     * @param action Helper
     * @return true if the menu has any items
     */
    public final boolean populateMenu(Menu menu, StateSelector action, FileIo cp ) {
        // A sub menu is attached only when its recursive fill added at least one item, so empty or
        // fully hidden branches never show up.
        for (StateGroup sg : subGroups) {
            Menu subMenu = new Menu(sg.name);
            if (sg.populateMenu(subMenu, action, cp))
                menu.getItems().add(subMenu);
        }

        for (State a : states) {
            if (a.isVisible(cp))
                menu.getItems().add(a.createMenuItem(action));
        }

        // Counts sub menus as well as state items; a group with only hidden states and empty sub
        // groups returns false.
        if (menu.getItems().size() > 0)
            return true;
        return false;
    }

    /**
     * Get the state by its placeholder
     * 
     * @param id placeholder to find
     * @return State or null if this state is not contained in here.
     */
    public final State findStateById(String id) {
        State toReturn = null;

        // Sub groups are searched depth first before this group's own states, so on a duplicate
        // placeholder the nested state wins. Matching ignores case.
        for (StateGroup sg : subGroups) {
            toReturn = sg.findStateById(id);
            if (toReturn != null)
                return toReturn;
        }

        for (State state : states) {
            if (state.getPlaceholder().equalsIgnoreCase(id))
                return state;
        }
        return toReturn;
    }

    

    /**
     * Get the state by its state id
     * 
     * @param id state id to find
     * @return State or null if this state is not contained in here.
     */
    public final State findStateByName(String id) {
        State toReturn = null;

        // Same order as findStateById: nested states win over this group's states, and the id
        // comparison ignores case.
        for (StateGroup sg : subGroups) {
            toReturn = sg.findStateByName(id);
            if (toReturn != null)
                return toReturn;
        }

        for (State state : states) {
            if (state.getStateId().equalsIgnoreCase(id))
                return state;
        }
        return toReturn;
    }

    /**
     * Sorts the states by label, the states with one of the given labels come first.
     * 
     * @param items
     */
    public final void sortStates(String... items) 

	{
        // Labels are compared with exact, case sensitive equals here, unlike the id lookups.
        // Example: items ("B") with labels C, B, A gives B, A, C.
        ArrayList<State> statesA = new ArrayList<>();
        ArrayList<State> statesB = new ArrayList<>();

        for (State toStay : states) {
            boolean stay = false;
            for (int i = 0; i < items.length; i++) {
                if (toStay.getLabel().equals(items[i])) {
                    statesA.add(toStay);
                    stay = true;
                    break;
                }
            }
            if (!stay)
                statesB.add(toStay);
        }

        // Sort the arrayList
        Collections.sort(statesA, Comparator.comparing(State::getLabel));
        Collections.sort(statesB, Comparator.comparing(State::getLabel));

        // Put the matching states first, then the rest
        states.clear();
        states.addAll(statesA);
        states.addAll(statesB);
    }

    /**
     * Checks if this group has stored any subgroups or states
     * 
     * @return True if the subgroups or states are greater then 0
     */
	public final boolean hasItems()

	{
        // Counts entries only; a sub group that is itself empty still makes this true.
        if (states.size() + subGroups.size() > 0)
            return true;
        return false;
    }
}
