/*
 * Scans a JSON file for string values that look like keyboard shortcuts and turns each match into
 * a Suggestion. parse reads and tokenizes the file, then passes the root to parseObject or
 * parseArray; these two call each other through nested containers and append to one shared results
 * list. A string found directly under an object key gets that key as its description and a score
 * of 90. A string inside an array gets an empty description and a score of 80. Matches are not
 * de-duplicated.
 */
package app.core.hotkey;

import app.core.analysis.Suggestion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonShortcutParser
{
	// ============================================================
	// Constants
	// ============================================================

    private final static Pattern hotkeyPattern =
            Pattern.compile(
                    "(?i)^(?:(?:ctrl|control|alt|shift|cmd|command|win|windows|meta|option)\\s*(?:\\+|&|-|,)\\s*)+" + "(?:[a-z0-9]|f(?:[1-9]|1[0-9]|2[0-4])|space|enter|return|tab|escape|esc|backspace|delete|del|insert|ins|home|end|page\\s+up|page\\s+down|pgup|pgdn|up|down|left|right|plus|minus)$");

    // Values that look like hotkeys are parsed anywhere in the tree.

	// ============================================================
	// Instance fields
	// ============================================================

    private File file = null;

	// ============================================================
	// Constructor
	// ============================================================

    /**
     * Constructor
     * @param file
     */
    public JsonShortcutParser(File file)
    {
        this.file = file;
    }

	// ============================================================
	// API
	// ============================================================
	
    /**
     * Parse
     * @return ArrayList of Suggestion
     */
	public final ArrayList<Suggestion> parse()
    {
        ArrayList<Suggestion> results = new ArrayList<>();

        try
        {
            // Any failure here or further down, including a null file, an unreadable path or
            // malformed JSON, goes to the catch, and the method returns whatever was added before
            // the failure, possibly an empty list.
            String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);

            JSONTokener tok = new JSONTokener(text);
            // nextValue reads only the first JSON value in the text; a top-level string, number or
            // literal matches neither branch below and yields an empty list.
            Object root = tok.nextValue();

            if (root instanceof JSONObject)
            {
                parseObject((JSONObject) root, results);
            }
            if (root instanceof JSONArray)
            {
                parseArray((JSONArray) root, results);
            }
        }
        catch (Exception e)
        {
            // Ignore unreadable/invalid JSON
        }

        return results;
    }

	// ============================================================
	// Hidden
	// ============================================================
	
    /**
     * Parse object
     * @param obj
     * @param results
     */
   	private void parseObject(JSONObject obj, ArrayList<Suggestion> results)
    {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            Object val = obj.opt(key);

            if (val instanceof JSONObject)
            {
                parseObject((JSONObject) val, results);
                continue;
            }
            if (val instanceof JSONArray)
            {
                parseArray((JSONArray) val, results);
                continue;
            }

            if (val instanceof String)
            {
                String s = ((String) val).trim();
                // The whole trimmed string must match, ignoring case: one or more modifier words,
                // each followed by +, &, - or a comma, then exactly one key such as a letter, a
                // digit, F1 to F24 or a named key; "ctrl + shift + f3" matches, while "Save" and
                // "Ctrl+Shift" do not.
                Matcher m = hotkeyPattern.matcher(s);
                if (!m.matches())
                {
                    continue;
                }

                Suggestion sug = new Suggestion();
                sug.setType(1);
                // Each separator and the spaces around it become a single +, so "Cmd - Shift - 2"
                // becomes "Cmd+Shift+2"; the space inside a named key such as "page up" is kept.
                sug.setTitle(s.replaceAll("\\s*(\\+|&|-|,)\\s*", "+"));

                sug.setDescription(key); // key as context
                sug.setPercent(90);
                results.add(sug);
            }
        }
    }

    /**
     * Parse array
     * @param arr
     * @param results
     */
   	private void parseArray(JSONArray arr, ArrayList<Suggestion> results)
    {
        for (int i = 0; i < arr.length(); i++)
        {
            Object val = arr.opt(i);

            if (val instanceof JSONObject)
            {
                parseObject((JSONObject) val, results);
                continue;
            }
            if (val instanceof JSONArray)
            {
                parseArray((JSONArray) val, results);
                continue;
            }

            if (val instanceof String)
            {
                String s = ((String) val).trim();
                Matcher m = hotkeyPattern.matcher(s);
                if (!m.matches())
                {
                    continue;
                }

                Suggestion sug = new Suggestion();
                sug.setType(1);
                sug.setTitle(s.replaceAll("\\s*(\\+|&|-|,)\\s*", "+"));
                // Array elements have no key to use as context, so even an array held under a key
                // gives its strings a blank description and the lower score.
                sug.setDescription("");
                sug.setPercent(80);
                results.add(sug);
            }
        }
    }
}
