package app.core.localstates;

import app.core.launcher.ChoiceOption;
import app.core.launcher.ValueTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The key of a state: its id, the label users see and the placeholder used in texts. Callers read
 * the id as key, id, stateName or contextName, the label as label or name and the placeholder as
 * placeholder, variableName or enabledMode1; the constructors set each spelling.
 */
public class StateKey {

	public String key;
	public String id;
	public String stateName;
	public String contextName;

	public String label;
	public String name;

	public String placeholder;
	public String variableName;
	public String enabledMode1;

	/** 0 = the state offers the values below as choices. */
	public int type = 0;
	public String category;
	public int scope = 0;

	public List<ChoiceOption> choiceOptions = new ArrayList<>();
	public List<ValueTypeFilter> valueTypeFilters = new ArrayList<>();
	public List<String> stringValues = new ArrayList<>();

	public StateKey(String key, String label, String placeholder) {
		this.key = key;
		this.id = key;
		this.stateName = key;
		this.contextName = key;
		this.label = label;
		this.name = label;
		this.placeholder = placeholder;
		this.variableName = placeholder;
		this.enabledMode1 = placeholder;
	}

	/** A key whose placeholder is given later through variableName. */
	public StateKey(String key, String label) {
		this(key, label, null);
	}

	/** The driver only tells where the state lives; the placeholder already says it is local. */
	public StateKey(Object driver, String key, String label, String placeholder) {
		this(key, label, placeholder);
	}

	@Override
	public String toString() {
		return key;
	}
}
