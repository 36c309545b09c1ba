package app.core.hotkey;

import app.core.analysis.Suggestion;
import app.core.logging.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans plain text line by line for shortcuts written like "Ctrl+Shift+F3" and scores each one by
 * separator type, modifier count and nearby wording.
 */
public final class TextShortcutParser
{
	// ============================================================
	// Constants
	// ============================================================

	// Modifier tokens (group)
    private final static Pattern modifierPattern =
            Pattern.compile(
                    "(?i)\\b(" + "ctrl|control|alt|shift|cmd|command|win|windows|meta|option" + ")\\b");

    // Single modifier word (whole token match)
    private final static Pattern modifierWordPattern =
            Pattern.compile(
                    "(?i)\\b(" + "ctrl|control|alt|shift|cmd|command|win|windows|meta|option" + ")\\b");

    // A modifier and its separator just before a position: what follows continues that shortcut
    private final static Pattern continuedPattern =
            Pattern.compile(
                    "(?i)\\b(" + "ctrl|control|alt|shift|cmd|command|win|windows|meta|option" + ")\\s*(\\+|&|-|,)\\s*$");

    // Supported key tokens
    private final static Pattern keyPattern =
            Pattern.compile(
                    "(?i)^(?:" +
                            "[a-z0-9]|" +
                            "f(?:[1-9]|1[0-9]|2[0-4])|" + // F1..F24
                            "space|enter|return|tab|escape|esc|backspace|" +
                            "delete|del|insert|ins|home|end|page\\s+up|page\\s+down|pgup|pgdn|" +
                            "up|down|left|right|" +
                            "plus|minus" +
                            ")$");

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
	public TextShortcutParser(File file)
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

	    // De-dupe (same shortcut + same line context)
	    Set<String> seen = new HashSet<>();

	    try
	    {
	        // Robust read: read bytes once, then decode with BOM/odd-encoding fallback
	    	byte[] bytes;
	        // An empty file returns before any decoding, with an empty list.
	        if ((bytes = Files.readAllBytes(file.toPath())).length == 0)
	        {
	            return results;
	        }

	        String text;

	        // Detect BOM + choose decoding
	        if (bytes.length >= 3 && 
	          (bytes[0] & 0xFF) == 0xEF &&
	          (bytes[1] & 0xFF) == 0xBB &&
	          (bytes[2] & 0xFF) == 0xBF)
	        {
	            // Skips the three-byte UTF-8 BOM so it does not end up as the first character of
	            // line one.
	            text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
	        }
	        else if (bytes.length >= 2 && 
	            (bytes[0] & 0xFF) == 0xFF && // -1
	            (bytes[1] & 0xFF) == 0xFE)
	        {
	            text = new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
	        }
	        else if (bytes.length >= 2 && 
	                (bytes[0] & 0xFF) == 0xFE && 
	                (bytes[1] & 0xFF) == 0xFF)
	        {
	            text = new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
	        }
	        else
	        {
	            // Try UTF-8 first; if it looks like replacement chars, fall back to platform default
	            text = new String(bytes, StandardCharsets.UTF_8);
	            // A replacement character marks bytes that are not valid UTF-8, so the whole file
	            // is decoded again with the platform charset.
	            if (text.contains("\uFFFD"))
	            {
	                text = new String(bytes, Charset.defaultCharset());
	            }
	        }

	        // \R splits on \n, \r\n, \r and other line breaks, so lineIndex stays 1-based and
	        // correct across files.
	        String[] lines = text.split("\\R");
	        int lineIndex = 0;

	        for (String ln : lines)
	        {
	            lineIndex++;

	            // Whitespace runs collapse to single spaces, so the de-dupe key and the
	            // description ignore spacing differences.
	            String line = ln.replaceAll("\\s+", " ").trim();
	            if (line.isBlank())
	            {
	                continue;
	            }

	            // ============================================================
	            // Try each modifier occurrence as the start of a shortcut:
	            //   "Mod sep Mod ... sep Key"
	            // ============================================================
	            Matcher mm = modifierPattern.matcher(line);
	            // Every modifier occurrence starts a new attempt, except one that continues the
	            // shortcut before it, so "Ctrl+Shift+S" does not also give "Shift+S".
	            while (mm.find())
	            {
	                if (continuedPattern.matcher(line.substring(0, mm.start())).find())
	                {
	                    continue;
	                }
	                String tail = line.substring(mm.start());
	                // The split covers the whole rest of the line; the first piece that is not a
	                // modifier is the key and ends the shortcut, so "Ctrl+S to save" and
	                // "Ctrl+S, then Alt+F4" both give Ctrl+S.
	                String[] mods = tail.split("\\s*(\\+|&|-|,)\\s*");
	                // A lone modifier with no separator after it cannot form a shortcut.
	                if (mods.length < 2)
	                {
	                    continue;
	                }

	                // Validate and build canonical shortcut
	                ArrayList<String> canonicalParts = new ArrayList<>();
	                boolean ok = true;
	                int modCount = 0;

	                for (int i = 0; i < mods.length; i++)
	                {
	                    String part = mods[i].trim();
	                    if (part.isBlank())
	                    {
	                        // not a valid shortcut at this position
	                        ok = false;
	                        break;
	                    }

	                    if (i < mods.length - 1 && modifierWordPattern.matcher(part).matches())
	                    {
	                        // modifier
	                        modCount++;
	                        canonicalParts.add(part);
	                    }
	                    else
	                    {
	                        // key token (ignore anything after first whitespace)
	                        String keyToken = part.split("\\s+")[0];
	                        if (!keyPattern.matcher(keyToken).matches())
	                        {
	                            ok = false;
	                            break;
	                        }
	                        canonicalParts.add(keyToken);
	                        break;
	                    }
	                }

	                // Needs at least one valid modifier plus a key.
	                if (!ok || modCount == 0 || canonicalParts.size() < 2)
	                {
	                    continue;
	                }

	                // Canonical shortcut
	                String joined = String.join("+", canonicalParts);
	                // joined keeps the original spelling; its length sets the prefix window below.
	                String canonical = joined;

	                // Normalize modifier casing for display
	                canonical = canonical.replaceAll("(?i)\\bcontrol\\b", "Ctrl");
	                canonical = canonical.replaceAll("(?i)\\bctrl\\b", "Ctrl");
	                canonical = canonical.replaceAll("(?i)\\bshift\\b", "Shift");
	                canonical = canonical.replaceAll("(?i)\\balt\\b", "Alt");
	                canonical = canonical.replaceAll("(?i)\\bwindows\\b", "Win");
	                canonical = canonical.replaceAll("(?i)\\bwin\\b", "Win");
	                canonical = canonical.replaceAll("(?i)\\bcommand\\b", "Cmd");
	                canonical = canonical.replaceAll("(?i)\\bcmd\\b", "Cmd");
	                canonical = canonical.replaceAll("(?i)\\boption\\b", "Option");
	                canonical = canonical.replaceAll("(?i)\\bmeta\\b", "Meta");

	                // De-dupe
	                String key = canonical.toLowerCase() + "|" + line.toLowerCase();
	                if (seen.contains(key))
	                {
	                    continue;
	                }
	                seen.add(key);

	                // Confidence
	                int percent = 50;

	                // Separator seen near the start of the shortcut (length before display normalization)
	                String prefix = tail.substring(0, Math.min(tail.length(), joined.length() + 10));
	                if (prefix.contains("+"))
	                {
	                    percent += 35;
	                }
	                else if (prefix.contains("&"))
	                {
	                    percent += 25;
	                }
	                else if (prefix.contains("-"))
	                {
	                    percent += 20;
	                }
	                else if (prefix.contains(","))
	                {
	                    percent += 10;
	                }

	                if (modCount > 1)
	                {
	                    percent += 5;
	                }

	                String lower = line.toLowerCase();
	                if (lower.contains("shortcut") || lower.contains("hotkey") || lower.contains("keyboard") || lower.contains("press "))
	                {
	                    percent += 10;
	                }

	                // The base is 50 and at most +35 +5 +10 can be added, giving 100, so the clamp
	                // only matters if these weights change.
	                percent = Math.max(0, Math.min(100, percent));

	                Suggestion sug = new Suggestion();
	                sug.setType(1);
	                sug.setTitle(canonical);
	                sug.setDescription(line);
	                sug.setPercent(percent);

	                Logger.getInstance().log("Smart Systems", " - Found Hotkey: " + canonical + " [File] " + file.getAbsolutePath() + " [Line] " + lineIndex);

	                results.add(sug);
	            }
	        }
	    }
	    catch (Exception ignored)
	    {
	        // Ignore unreadable/unsupported text
	    }

	    return results;
	}

} // END CLASS
