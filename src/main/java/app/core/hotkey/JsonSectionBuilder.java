/*
 * Collects JSONObject entries into one JSONArray per key on a single root, with an optional title;
 * toJson writes the type given at construction and returns that same root object.
 */
package app.core.hotkey;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonSectionBuilder
{
	private JSONObject root = new JSONObject();
	private String type = "";
	
	// ============================================================
	// Constructor
	// ============================================================

    public JsonSectionBuilder(String type)
    {
        this.type = type;
    }

    public final void addEntry(String key, JSONObject value)
    {
        if (!root.has(key))
        {
            root.put(key, new JSONArray());
        }
        // Throws ClassCastException if the key already holds a value that is not an array, such as
        // "title" after setTitle.
        JSONArray arr = (JSONArray) root.get(key);
        arr.put(value);
    }

    public final JSONObject toJson()
    {
        root.put("type", type);
        return root;
    }

    public final void setTitle(String string)
    {
    	root.put("title", string);
    }

} // END CLASS
