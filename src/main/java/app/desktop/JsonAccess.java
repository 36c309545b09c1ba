package app.desktop;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONObject;

public class JsonAccess
{
	private ArrayList<Integer> numbers = new ArrayList<Integer>();
	
	@Deprecated
	public static int getInt(JSONObject json, String... keys)
	{
		// Returns -1 for every failure, so a stored -1 cannot be told apart from a missing or
		// unreadable value.
		if (json == null) return -1;
		JSONObject current = json;
		// Only a two-level path is read: keys[0] and then keys[1]
		for (int i = 0; i <= 0; i++)
		{
			// keys must hold at least two entries; keys[0] is read here and keys[1] below, so
			// fewer throws ArrayIndexOutOfBoundsException.
			String key = keys[i];
			if ((key == null) || (key.isEmpty())) return -1;
			if (!current.has(key)) return -1;
			Object value = current.opt(key);
			if (!(value instanceof JSONObject)) return -1;
			current = (JSONObject) value;
		}
		String finalKey = keys[1];
		if ((finalKey == null) || (finalKey.isEmpty())) return -1;
		if (!current.has(finalKey)) return -1;
		Object value = current.opt(finalKey);
		if ((value == null) || (value == JSONObject.NULL)) return -1;
		// Fractions are truncated by intValue, so 3.9 gives 3.
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof String)
		{
			try
			{
				// Numeric text is accepted after trimming, so " 42 " gives 42; "4.5" fails parsing
				// and gives -1.
				return Integer.parseInt(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	@Deprecated
	public static String getString(JSONObject json, String... keys)
	{
		// Failures give "" rather than null, so an empty stored string looks the same as a missing
		// one.
		if (json == null) return "";
		JSONObject current = json;
		// Only a two-level path is read: keys[0] and then keys[1]
		for (int i = 0; i <= 0; i++)
		{
			String key = keys[i];
			if ((key == null) || (key.isEmpty())) return "";
			if (!current.has(key)) return "";
			Object value = current.opt(key);
			if (!(value instanceof JSONObject)) return "";
			current = (JSONObject) value;
		}
		String finalKey = keys[1];
		if ((finalKey == null) || (finalKey.isEmpty())) return "";
		if (!current.has(finalKey)) return "";
		Object value = current.opt(finalKey);
		if ((value == null) || (value == JSONObject.NULL)) return "";
		// Only real strings are returned; a number or boolean at the path gives "".
		if (value instanceof String)
		{
			return (String) value;
		}
		return "";
	}

	@Deprecated
	public static double getDouble(JSONObject json, String... keys)
	{
		// Unlike the other getters, this one walks a path of any length; a single key reads the
		// top level directly.
		if ((json == null) || (keys.length == 0)) return -1;
		JSONObject current = json;
		for (int i = 0; i < keys.length - 1; i++)
		{
			String key = keys[i];
			if ((key == null) || (key.isEmpty())) return -1;
			if (!current.has(key)) return -1;
			Object value = current.opt(key);
			if (!(value instanceof JSONObject)) return -1;
			current = (JSONObject) value;
		}
		String finalKey = keys[keys.length - 1];
		if ((finalKey == null) || (finalKey.isEmpty())) return -1;
		if (!current.has(finalKey)) return -1;
		Object value = current.opt(finalKey);
		if ((value == null) || (value == JSONObject.NULL)) return -1;
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof String)
		{
			try
			{
				// Text such as " 2.5 " is trimmed and parsed to 2.5.
				return Double.parseDouble(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	@Deprecated
	public static boolean getBoolean(JSONObject json, String... keys)
	{
		if (json == null) return false;
		JSONObject current = json;
		// Only a two-level path is read: keys[0] and then keys[1]
		for (int i = 0; i <= 0; i++)
		{
			String key = keys[i];
			if ((key == null) || (key.isEmpty())) return false;
			if (!current.has(key)) return false;
			Object value = current.opt(key);
			if (!(value instanceof JSONObject)) return false;
			current = (JSONObject) value;
		}
		String finalKey = keys[1];
		if ((finalKey == null) || (finalKey.isEmpty())) return false;
		if (!current.has(finalKey)) return false;
		Object value = current.opt(finalKey);
		if ((value == null) || (value == JSONObject.NULL)) return false;
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof String)
		{
			try
			{
				// parseBoolean ignores case, so "TRUE" gives true and any other text gives false.
				return Boolean.parseBoolean(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return false;
	}

	public static <T> T query(JSONObject json, Function<JsonValue, T> action)
	{
		// A null object skips the action entirely and yields null.
		if (json == null) return null;
		return action.apply(new JsonValue(json));
	}
	
	
    public void setNumbers(ArrayList<Integer> numbers) {
        // Copies the elements into the existing list, so later changes to the caller's list do not
        // show here. The list getNumbers gave is this one already.
        if (numbers == this.numbers) return;
        this.numbers.clear(); // Clear old data
        for (Integer num : numbers) {
            this.numbers.add(num);
        }
    }

    public ArrayList<Integer> getNumbers() {
        // Returns the live list; callers that change it change this object's state.
        return numbers;
    }
}
