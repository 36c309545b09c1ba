/*
 * Wraps a parsed org.json value so callers can walk nested objects and arrays by a key path, where
 * missing or mismatched steps and JSON null end up as a Java null rather than an exception.
 */
package app.desktop;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonValue
{
	private final Object value;

	JsonValue(Object value)
	{
		this.value = value;
	}
	
	public final JsonValue navigate(Object... path)
	{
		Object current = this.value;
		// Once a step yields null, every later key falls to the else branch, so ("items", 2,
		// "name") with no "items" ends as null; an empty path keeps the current value.
		for (Object key : path)
		{
			if (current instanceof JSONObject && key instanceof String)
			{
				current = ((JSONObject) current).opt((String) key);
			}
			else if (current instanceof JSONObject && key instanceof Integer)
			{
				current = ((JSONObject) current).opt(String.valueOf(key));
			}
			else if (current instanceof JSONArray && key instanceof Integer)
			{
				current = ((JSONArray) current).opt((Integer) key);
			}
			else
			{
				current = null;
			}
		}
		return new JsonValue(current);
	}

	public final JsonValue at(Object... path)
	{
		return navigate(path);
	}

	public final String asString()
	{
		if ((this.value == null) || (this.value == JSONObject.NULL)) return null;
		return this.value.toString();
	}

	public final JSONArray asArray()
	{
		if ((this.value == null) || (this.value == JSONObject.NULL)) return null;
		// Throws ClassCastException if the value is not an array.
		return (JSONArray) this.value;
	}
}
