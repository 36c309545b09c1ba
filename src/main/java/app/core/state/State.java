package app.core.state;

import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.localstates.StateKey;
import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.core.logging.Logger;
import app.variables.editor.VariableEditor;
import app.plugins.twitch.PluginRegistry;
import app.twitch.ChatEntry;
import app.desktop.FileIo;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.hue.HueLight;
import app.hue.HueManager;
import app.hue.HueManager2;
import app.hue.HueSensor;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

/**
 * <b>State Manager Action:</b> a state that can be resolved to a value and inserted into text via its placeholder.
 */
public final class State 

{

    private String stateId;
    /** This is the name, the user will see but should be unique. */
    private String label;

    /**
     * This is the placeholder that can be used later in strings.
     */
    private String placeholder;

    /**
     * The mode of this state.
     */
    private int mode = 0;

	/**
	 * Whether this state is visible for type 3
	 */
	private boolean enabledMode3 = true;

	/**
	 * Whether this state is visible for type 1
	 */
	private boolean enabledMode1 = true;
	/**
	 * Whether this state is visible for type 2
	 */
	private boolean enabledMode2 = true;

	/**
	 * Formatter that replaces the placeholder in a text
	 */
	private ActionCallback formatter;

	/**
	 * Possible values of this state, e.g. "On" / "Off".
	 */
	private List<Object> values = new ArrayList<>();

	/**
	 * Expected value type of this state, can be null.
	 */
	private Class<?> type = null;

	/**
	 * Shared button state: mode 2, values On/Off so resolveValue returns text, and hidden from
	 * type 1 menus.
	 */
	public static State buttonStateDefault = new StateBuilder()
		.withMode(2)
		.withStateId("btnState")
		.withLabel(Messages.getString("States.this_button_state"))
		.withValues(Arrays.asList(new Object[] {"On", "Off"}))
		.withType(String.class)
		.disableEnabledMode1()
		.build();

	/**
	 * Constructor
	 */
	public State () 
	{
		// Defaults mark a state that never went through the builder; "--error--" is matched as a
		// literal placeholder by replaceIn.
		stateId = "--error--";
		label = "Not Setup Dynamic Variable";
		placeholder = "--error--";
	}

	// #region Getter / Setter

	public final void setValues (List<Object> values)
	{
		this.values = values;
	}

	public final List<Object> getValues()
	{
		return values;
	}

	public final Class<?> getType () {
		return type;
	}

	public final void setType (Class<?> type)
	{
		this.type = type;
	}

	public final String getStateId() {
		return stateId;
	}

	public final void setStateId(String id) {
		stateId = id;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getPlaceholder() 

	{
		// A bare "$DateTimeCustom{" placeholder is reported with a dd-MM-yyyy pattern filled in,
		// while replaceIn still searches for the stored bare text.
		if (placeholder.equalsIgnoreCase("$DateTimeCustom{"))
			return "$DateTimeCustom{dd-MM-yyyy}";

		return placeholder;
	}

	/** The text a formatter replaces: the placeholder. */
	public final String getReplaceTarget ()
	{
		return getPlaceholder ();
	}

	public final void setPlaceholder (String placeholder)
	{
		this.placeholder = placeholder;
	}

	public final int getMode() 
	{
		return mode;
	}

	public final void setMode (int action) 
	{
		this.mode = action;
	}

	/**
	 * The argument is ignored; this always hides the state for type 3.
	 */
	public final void clearEnabledMode3 (boolean enabled) 
	{
		this.enabledMode3 = false;
	}

	public final void setEnabledMode1(boolean enabled) 
	{
		this.enabledMode1 = enabled;
	}

	public final void setEnabledMode2 (boolean enabled) 
	{
		this.enabledMode2 = enabled;
	}

	public final void setFormatter (ActionCallback formatter) 
	{
		this.formatter = formatter;
	}

	// #endregion

	/**
	 * Replaces the placeholder of this state in the given text using the attached formatter.
	 * 
	 * @param text Text that has the placeholder in it.
	 * @return returns the formatted text
	 */
	public final String replaceIn (String text) 

	{
		// Nothing to do here
		if (placeholder == null)
			return text;

		// If state is contained in this String, find it and return its value.
		if (text.contains(placeholder)) 
		{
			// The formatter receives the whole text and this state, so it decides how many
			// occurrences are replaced.
			if (formatter != null) {
				text = formatter.format(this, text);
			} else {
				Logger.getInstance().warn("State System", "Replacement object found but no formatter has been attached.");
			}
		}

		return text;
	}

	/**
	 * Creates a vanilla jfx menuItem object
	 * 
	 * @param action Helper Interface that is attached to the {@link MenuItem} (when selected, the action is invoked)
	 * @return a new {@link MenuItem} object
	 */

	public final MenuItem createMenuItem(StateSelector action)

	{
		MenuItem item = new MenuItem();
		item.setText(label);
		// Off so labels containing underscores show literally instead of turning into keyboard
		// mnemonics.
		item.setMnemonicParsing(false);

		// Create Action dependent on Tree/Tool
		item.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle (ActionEvent event)
			{
				// The handler reads action when clicked, so a null selector only logs a warning
				// then rather than failing at menu creation.
				if (action == null)
					Logger.getInstance().warn("State System", "The Selected State Action has not been set, please report this error together with any context information you might now on support.example.");

				else
					action.addState(stateId);
			}
		});

		return item;
	}

	/**
	 * <p>
	 * Check if this action is visible.
	 * </p>
	 * 
	 * @param type {@link FileIo} 
	 * @return <i>true</i> if true, else <i>false</i>
	 */
	public final boolean isVisible(FileIo type) 

	{
		// Any type other than 1, 2 or 3 hides the state.
		switch (type.getType()) {
		case 1:
			return enabledMode1;

		case 2:
			return enabledMode2;

		case 3:
			return enabledMode3;

		}

		return false;
	}

	/**
	 * returns the object of this stateId.
	 * 
	 * @param ev        - can be null
	 * @param a         - can be null
	 * @param colorMode - needed for color mode
	 * @param executed  - holds the local values, can be null
	 * @return Object (please check for null)
	 */
	public final Object resolveValue (String ev, ActionContext a, boolean colorMode, ActionContext2 executed) 

	{
		
		// BUTTON STATE
		if (stateId.equalsIgnoreCase("btnState")) 
		{
			// Without an event string and context the button state cannot be read, so a message
			// string is returned instead of a value.
			if (ev == null || ev.isBlank () || a == null)
				return "The button index is not available in global Events.";
			
			// -------------------------------------------
			// let the variable resolver figure out which tag this is...
			boolean isButtonOn = VariableResolver.getInstance ().isButtonOn (ev, a, colorMode);
			
			// -------------------------------------------
			// file mode supports: object type (bool), string
			if (values.contains ("On"))
			{
				// With "On" among the values the result is a string; otherwise a Boolean is
				// returned, so callers must handle both types.
				if (isButtonOn == true)
					return "On";
				else
					return "Off";
			}
			else
			{
				// by default return true/false object
				return isButtonOn;
			}
		}

		// ---------------------------------------------------------
		// SYSTEM KEYS: generate value every time it is requested
		// SYSTEM
		if (stateId.equalsIgnoreCase("systemName"))
			return System.getProperty("os.name");

		// PROCESS EXISTS ?
		if (stateId.equalsIgnoreCase("isProcessActive"))
			return "isProcessActive";

		// SYSTEM
		if (stateId.equalsIgnoreCase("systemVersion"))
			return System.getProperty("os.version");

		// SYSTEM
		if (stateId.equalsIgnoreCase("userDir"))
			return System.getProperty("user.dir");

		// SYSTEM
		if (stateId.equalsIgnoreCase("userHome"))
			return System.getProperty("user.home");

		// SYSTEM
		if (stateId.equalsIgnoreCase("userName"))
			return System.getProperty("user.name");

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_time24h"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_time12h"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("hh:mm a"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_hour"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("H"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_hour_2digits"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("HH"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_minute"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("m"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_minute_2digits"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("mm"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_second"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("s"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_second_2digits"))
			return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("ss"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("Time.current_ms_since_unix_epoch"))
			return System.currentTimeMillis();

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_day_of_week"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("E"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_day_of_month"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("d"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_day_of_year"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("D"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_quarter_of_the_year"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("Q"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_week_of_the_year"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("w"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_month"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("M"));

		// DATE/TIME
		if (stateId.equalsIgnoreCase("datetime_current_year"))
			return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy"));

		// -------------------------------------------------
		// local states: specific to each executed Action
		if (placeholder.startsWith("$local{"))
		{
			// -------------------------------------------------
			// Without the executed action there is no local value
			if (executed == null)
			{
				// Local placeholders are looked up by the full placeholder text, not by stateId,
				// and resolve only against the running action.
				return "No state found...";				
			}

			// -------------------------------------------------
			// If we found a dynamic value
			String nValue = executed.getLocalValue (placeholder);
			if (nValue != null)
				return nValue;

			// -------------------------------------------------
			// Otherwise nothing was found
			return "No state found...";
		}

		// ---------------------------------------------------------
		// TWITCH: CHAT MESSAGE
		if (stateId.startsWith ("twitch_chat_message_"))
		{
			// The part after the prefix must parse as an int; "twitch_chat_message_3" asks for
			// entry 3, while a non number lands in the catch.
			try
			{
				// find this documented event
				int eventId = Integer.parseInt (stateId.replace("twitch_chat_message_", ""));
				ChatEntry info = PluginRegistry.getChatEntry (eventId);

				// if this event is found
				if (info == null)
					return "No state found...";
				else
					return info.getMessage ();
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// TWITCH: CHAT NAME
		if (stateId.startsWith ("twitch_chat_sender_"))
		{
			try
			{
				// find this documented event
				int eventId = Integer.parseInt (stateId.replace("twitch_chat_sender_", ""));
				ChatEntry info = PluginRegistry.getChatEntry (eventId);

				// if this event is found
				if (info == null)
					return "No state found...";
				else
					return info.getSender ();
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// HUE: auto generated keys & values -> get Brightness
		if (stateId.endsWith ("_br_hue"))
		{
			// Example: "Desk_br_hue" looks up the light "Desk" and returns its brightness as a
			// string.
			try
			{
				// find light with given name
				String id = stateId.replace ("_br_hue", "");
				HueLight s = HueManager.findResourceOfType (id, 0);

				// if this light exists
				if (s == null)
					return "No state found...";
				else
					return s.getBrightness() + "";				
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}


		// ---------------------------------------------------------
		// HUE: auto generated keys & values -> get On Off
		if (stateId.endsWith ("_oo_hue"))
		{
			try
			{
				// find light with given name
				String id = stateId.replace ("_oo_hue", "");
				HueLight s = HueManager.findResourceOfType (id, 0);

				// if this light exists
				if (s == null)
					return "No state found...";
				else
				{
					// if the light is on
					if (s.isOn ())
						return "On";
					else
						return "Off";		
				}
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// HUE: auto generated keys & values -> get Room On Off
		if (stateId.endsWith ("_oo_room_hue"))
		{
			// Checked after "_oo_hue"; since "_oo_room_hue" does not end with "_oo_hue" the two
			// suffixes never overlap.
			try
			{
				// find light with given name
				String id = stateId.replace ("_oo_room_hue", "");
				HueLight s = HueManager.findResourceOfType (id, 0);

				// if this light exists
				if (s == null)
					return "No state found...";
				else
				{
					// if the light is on, return on
					if (s.isOn())
						return "On";
					else
						return "Off";		
				}
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// HUE: auto generated keys & values
		if (stateId.endsWith ("_lux_sensor_hue"))
		{
			try
			{
				// find sensor with given name
				String id = stateId.replace ("_lux_sensor_hue", "");
				HueSensor s = HueManager2.findSensor (id);

				// if this sensor exists
				if (s == null)
					return "No state found...";
				else
					return s.getLux() + "";		
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// HUE: auto generated keys & values
		if (stateId.endsWith ("_temp_sensor_hue"))
		{
			try
			{
				// find sensor with given name
				String id = stateId.replace ("_temp_sensor_hue", "");
				HueSensor s = HueManager2.findSensor (id);

				// if this sensor exists
				if (s == null)
					return "No state found...";
				else
					return s.getTemperature() + "";		
			}
			catch (Exception e)
			{
				return "No state found...";
			}
		}

		// ---------------------------------------------------------
		// dynamic values set by the user
		Object value = VariableResolver.getInstance().getValue(stateId);

		// ---------------------------------------------------------
		// If no value found, yet check permanent store
		if (value == null || (value instanceof String && "No state found...".equalsIgnoreCase ((String) value)))
		{
			// -------------------------------------------------
            // check in store
			VariableValue variable = VariableRegistry.getInstance ().find (stateId);

			// -------------------------------------------------
			// If variable was found
			if (variable != null)
			{
				// -------------------------------------------------
				// SPECIAL CASE: current tool
				if (stateId.equalsIgnoreCase ("ps_current_tool"))
				{
					// The cast expects the stored value of ps_current_tool to be a String.
					return VariableEditor.getToolName ((String) variable.getValue ());
				}

				// -------------------------------------------------
				// in all other cases return the save preference
				value = variable.getValue ();
			}
		}
			
		// ---------------------------------------------------------
		// return the result, if it is not empty
		if (value != null && !(value instanceof String && "No state found...".equalsIgnoreCase ((String) value)))
			return value;

		// ---------------------------------------------------------
		// default case, EV Index
		try 
		{
			// -------------------------------------------
			// let the variable resolver figure out which tag this is...
			boolean isButtonOn = VariableResolver.getInstance ().isButtonOn (ev, a, colorMode);
			
			// -------------------------------------------
			// file mode supports: object type (bool), string
			if (values.contains ("On"))
			{
				// Fallback for ids not matched above: only states whose values contain "On" get a
				// button reading; all others fall through to the warning and return the value,
				// which may be null.
				if (isButtonOn == true)
					return "On";
				else
					return "Off";
			}
		}
		catch (Exception e)
		{
			// just return the value found so far
			return value;
		}
		
		// ---------------------------------------------------------
		// Report error in debug console
		Logger.getInstance().warn ("State System", "Could not parse id " + stateId + " correctly, needs to be checked.");
			
		// nothing found
		return value;
	}

	/**
	 * Create a new state object from a given key
	 */
	public static State fromSettings (StateKey key)
	{
		// States made from settings always use the string formatter and are hidden for type 3.
		return new StateBuilder ()
			.withStateId (key.id)
			.withLabel (key.label)
			.withPlaceholder (key.placeholder)
			.withFormatter (new StringStateFormatter (key.placeholder, key.id))
			.disableEnabledMode3()
			.build();
	}
}
