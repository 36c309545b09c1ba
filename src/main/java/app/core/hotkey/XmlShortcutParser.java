/*
 * Scans every element of an XML file for text that forms a keyboard shortcut and turns each
 * distinct match into a Suggestion. For a matching element, the first sibling element whose text
 * is not blank and is not itself a shortcut becomes the label. Entries are de-duplicated on the
 * normalized shortcut plus the label, ignoring case. Labeled matches score 95 and unlabeled ones
 * 80.
 */
package app.core.hotkey;

import app.core.analysis.Suggestion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlShortcutParser
{
	// ============================================================
	// Constants
	// ============================================================

	// Same structural idea as lines:
    // ModsStart token(s) sep mods... sep Key
    // Accepts:  Ctrl+Shift+F3, Control&1, Cmd-Shift-2, Ctrl,Alt,Del, etc.
    private final static Pattern hotkeyPattern =
            Pattern.compile(
                    "(?i)^(?:(?:ctrl|control|alt|shift|cmd|command|win|windows|meta|option)\\s*(?:\\+|&|-|,)\\s*)+" + "(?:[a-z0-9]|f(?:[1-9]|1[0-9]|2[0-4])|space|enter|return|tab|escape|esc|backspace|delete|del|insert|ins|home|end|page\\s+up|page\\s+down|pgup|pgdn|up|down|left|right|plus|minus)$");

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
	public XmlShortcutParser(File file)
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

        // De-dupe: hotkey + label
        Set<String> seen = new HashSet<>();

        try
        {
            // DOM build with DOCTYPE declarations disallowed
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            // With this feature set, a DOCTYPE in the file makes parsing throw; if the parser does
            // not support the feature, setFeature throws instead, and in both cases the catch
            // returns an empty list.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);

            // The wildcard returns all elements, the root included, in document order, so each
            // parent is visited before its children.
            NodeList nodes = doc.getElementsByTagName("*");

            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);

                if (!(node instanceof Element))
                {
                    continue;
                }

                Element el = (Element) node;

                // Text content joins all descendant text, so a wrapper whose only content is a
                // shortcut also matches; it is dropped below only if its shortcut and label repeat
                // an earlier entry.
                String raw = el.getTextContent();
                if (raw == null)
                {
                    continue;
                }

                // Runs of whitespace, including line breaks, collapse to one space before
                // matching, so a shortcut split over several lines can still match.
                String text = raw.replaceAll("\\s+", " ").trim();
                Matcher m = hotkeyPattern.matcher(text);
                if (!m.matches())
                {
                    continue;
                }

                // Normalize separators to '+' for display (Cmd-Shift-2 -> Cmd+Shift+2, etc.)
                String hotkey = text.replaceAll("\\s*(\\+|&|-|,)\\s*", "+");

                // Use the first non-hotkey sibling element text as label
                String label = "";
                // For the root element the parent is the Document, whose only element child is the
                // root itself, so the label stays empty.
                Node parent = el.getParentNode();

                if (parent != null)
                {
                    NodeList sibs = parent.getChildNodes();

                    for (int j = 0; j < sibs.getLength(); j++)
                    {
                        Node s = sibs.item(j);
                        // Siblings are checked in child order on both sides of the element. Take a
                        // shortcut element with a name child holding Save followed by a key child
                        // holding Ctrl + S: the key child gets the label Save and a score of 95.
                        // The shortcut element's own text, "Save Ctrl + S", fails the pattern.
                        if (s == el)
                        {
                            continue;
                        }
                        if (s.getNodeType() != Node.ELEMENT_NODE)
                        {
                            continue;
                        }

                        String st = s.getTextContent();
                        if (st == null || st.isBlank())
                        {
                            continue;
                        }

                        String sclean = st.replaceAll("\\s+", " ").trim();
                        // A sibling whose text is itself a shortcut is skipped, so neighbouring
                        // shortcut fields never label each other.
                        if (!hotkeyPattern.matcher(sclean).matches())
                        {
                            label = sclean;
                            break;
                        }
                    }
                }

                // The key uses the shortcut after separator normalization, so "Ctrl - S" and
                // "ctrl+s" with the same label collapse into the first one seen.
                String key = hotkey.toLowerCase() + "|" + label.toLowerCase();
                if (seen.contains(key))
                {
                    continue;
                }
                seen.add(key);

                Suggestion sug = new Suggestion();
                sug.setType(1);
                sug.setTitle(hotkey);

                if (!label.isBlank())
                {
                    sug.setDescription(label);
                    sug.setPercent(95);
                }
                else
                {
                    sug.setDescription("");
                    sug.setPercent(80);
                }

                results.add(sug);
            }
        }
        catch (Exception ignored)
        {
            // Ignore unreadable/unsupported XML
        }

        return results;
    }

} // END CLASS
