package app.upgrade;

import java.util.ArrayList;

/**
 * Represents a configurable setting within an {@link UpgradeOption}.
 *
 * <p>This class supports different types of settings such as:</p>
 * <ul>
 *     <li><b>int</b> – integer slider (with min, max, step)</li>
 *     <li><b>color</b> – color picker</li>
 *     <li><b>selection</b> – checkbox</li>
 *     <li><b>choice</b> – dropdown selection</li>
 * </ul>
 *
 * <p>Settings are persisted as key-value pairs and linked to UI controls for live editing.</p>
 */
public final class UpgradeSetting {

	// Type of the setting ("int", "color", "selection" or "choice").
	private String type;

	// Name displayed.
	private String label;

	// Key under which the value is saved.
	private String key;

	// Used for options where a dropdown is required.
	private ArrayList<String> choices;

	// The current value.
	private String value;

	// Default value
	private String defaultValue;

	// Used for min/max values!
	private int minValue = -1, maxValue = -1;

	// How much the slider should move per step.
	private int step = 1;

	// The actual control that displays the desired data.
	private Object control;

	/**
	 * Range-only constructor; step and default both end up as 1.
	 */
	public UpgradeSetting(String key, String type, String label, int minValue, int maxValue) {
		this(key, type, label, minValue, maxValue, 1);
	}

	// The given step is not used; step and default value are always 1.
	private UpgradeSetting(String key, String type, String label, int minValue, int maxValue, int step) {
		// Forwards 1 for both step and default, whatever step the caller passed.
		this(key, type, label, minValue, maxValue, 1, 1);
	}

	/**
	 * Constructs a setting with a numeric range.
	 *
	 * @param key unique key
	 * @param type the setting type
	 * @param label user-facing display label
	 * @param minValue minimum value (for int sliders)
	 * @param maxValue maximum value (for int sliders)
	 * @param step step size for increment/decrement
	 * @param defaultValue the default numeric value
	 */
	public UpgradeSetting(String key, String type, String label, int minValue, int maxValue, int step,
			int defaultValue) {
		this.key = key;
		this.type = type;
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		// The number is stored as text, like every value, for example 50 becomes "50".
		this.defaultValue = defaultValue + "";
	}

	/**
	 * Constructs a setting without a default value.
	 *
	 * @param key unique key
	 * @param type the setting type
	 * @param label display label
	 */
	public UpgradeSetting(String key, String type, String label) {
		// Leaves the default null, so applyDefaults keeps the value null and color pickers start
		// empty.
		this.key = key;
		this.type = type;
		this.label = label;
	}

	/**
	 * Constructs a choice-based setting (dropdown).
	 *
	 * @param key unique key
	 * @param type should be "choice"
	 * @param label display label
	 * @param items list of choices
	 * @param defaultValue initial default choice
	 */
	public UpgradeSetting(String key, String type, String label, ArrayList<String> items, String defaultValue) {
		this.key = key;
		this.type = type;
		this.label = label;
		// The list is kept as given, not copied; buildControls may add an error item to it when it
		// is empty.
		choices = items;
		this.defaultValue = defaultValue;
	}

	/**
	 * Constructs a setting with a string default value.
	 *
	 * @param key unique key
	 * @param type the setting type
	 * @param label display label
	 * @param defaultValue default string value
	 */
	public UpgradeSetting(String key, String type, String label, String defaultValue) {
		this.key = key;
		this.type = type;
		this.label = label;
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the unique key for this setting.
	 */
	public final String getKey() {
		return key;
	}

	/**
	 * Returns the display label for this setting.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Returns the type of this setting.
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Returns the minimum allowed value (for numeric types).
	 */
	public final int getMin() {
		return minValue;
	}

	/**
	 * Returns the maximum allowed value (for numeric types).
	 */
	public final int getMax() {
		return maxValue;
	}

	/**
	 * Returns the list of selectable options (for choice-type settings).
	 */
	public final ArrayList<String> getChoices() {
		return choices;
	}

	/**
	 * Returns the currently set value.
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * Sets the current value.
	 */
	public final void setValue(String data) {
		value = data;
	}

	/**
	 * Attaches a UI control for this setting (used by the panel builder).
	 */
	public final void setControl(Object obj) {
		control = obj;
	}

	/**
	 * Returns the attached UI control.
	 */
	public final Object getControl() {
		return control;
	}

	/**
	 * Returns the default value (as a string).
	 */
	public final String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the step size for numeric sliders.
	 */
	public final int getStep() {
		return step;
	}

	/**
	 * Parses the default value as an integer.
	 *
	 * @return the integer value or 1 if parsing fails
	 */
	public final int getDefaultInt() {
		try {
			// Any failure, including a null or non-numeric default, gives 1; this is what the
			// slider starts at.
			return Integer.parseInt(defaultValue);
		} catch (Exception e) {
			return 1;
		}
	}
}
