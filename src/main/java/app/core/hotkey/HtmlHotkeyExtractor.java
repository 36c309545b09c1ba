package app.core.hotkey;

import app.core.analysis.Suggestion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds hotkeys in an HTML file in three passes: table rows, kbd tags and a plain-text parse, with
 * decreasing confidence.
 */
public final class HtmlHotkeyExtractor {
	
	private static final Pattern KBD_PATTERN = Pattern.compile("(?is)<kbd[^>]*>(.*?)</kbd>");
	private static final Pattern ROW_PATTERN = Pattern.compile("(?is)<tr[^>]*>(.*?)</tr>");
	private static final Pattern CELL_PATTERN = Pattern.compile("(?is)<t[dh][^>]*>(.*?)</t[dh]>");
	
	private static final Pattern HOTKEY_PATTERN = Pattern.compile(
		"(?i)^(?:(?:ctrl|control|alt|shift|cmd|command|win|windows|meta|option)\\s*" +
		"(?:\\+|&|-|,)\\s*)+" +
		"(?:[a-z0-9]|f(?:[1-9]|1[0-9]|2[0-4])|space|enter|return|tab|escape|esc|" +
		"backspace|delete|del|insert|ins|home|end|page\\s+up|page\\s+down|pgup|pgdn|" +
		"up|down|left|right|plus|minus)$"
	);
	
	public HtmlHotkeyExtractor(File file) {
		
		this.file = file;
		
	}
	
	public final ArrayList<Suggestion> extractHotkeys() {
		
		ArrayList<Suggestion> result = new ArrayList<>();
		
		Set<String> foundSet = new HashSet<>();
		// Combos the table and kbd passes found; the plain-text pass does not report them again.
		Set<String> foundCombos = new HashSet<>();
		
		try {
			
			String html = Files.readString(file.toPath(), StandardCharsets.UTF_8);
			
			//Pass 1: <tr> rows: <td>combo</td><td>description</td>
			
			Matcher rowMatcher = ROW_PATTERN.matcher(html);
			
			while (rowMatcher.find()) {
				
				String row = rowMatcher.group(1);
				Matcher cellMatcher = CELL_PATTERN.matcher(row);
				ArrayList<String> cells = new ArrayList<>();
				
				while (cellMatcher.find()) {
					String cell = cellMatcher.group(1);
					// Inner tags become spaces, then the common entities are decoded; &amp; comes
					// first, so "&amp;lt;" turns into "<".
					cell = cell.replaceAll("(?is)<[^>]+>", " ");
					cell = cell.replace("&nbsp;", " ");
					cell = cell.replace("&amp;", "&");
					cell = cell.replace("&lt;", "<");
					cell = cell.replace("&gt;", ">");
					cell = cell.replaceAll("\\s+", " ").trim();
					cells.add(cell);
				}
				
				for (int i = 0; i < cells.size(); i++) {
					
					String candidate = cells.get(i);
					
					if (!HOTKEY_PATTERN.matcher(candidate).matches()) {
						continue;
					}
					
					String description = "";
					
					// Unlike the DOCX version, other hotkey cells also become part of the
					// description.
					for (int j = 0; j < cells.size(); j++) {
						if (j == i) {
							continue;
						}
						
						String weight = cells.get(j);
						if (weight.isBlank()) {
							continue;
						}
						
						if (!description.isBlank()) {
							description += " ";
						}
						description += weight;
					}
					
					String combo = candidate.replaceAll("\\s*(\\+|&|-|,)\\s*", "+");
					String key = combo.toLowerCase() + "|" + description.toLowerCase();
					//This key is for deduping.
					
					if (foundSet.contains(key)) {
						continue;
					}
					
					foundSet.add(key);
					foundCombos.add(combo.toLowerCase());
					
					Suggestion suggestion = new Suggestion();
					suggestion.setType(1);
					suggestion.setTitle(combo);
					suggestion.setDescription(description);
					suggestion.setPercent(description.isBlank() ? 90 : 100);
					
					result.add(suggestion);
					
				}
				
			}
			
			//Pass 2: <kbd> tags (standalone hotkey chips, no description).
			
			Matcher kbdMatcher = KBD_PATTERN.matcher(html);
			
			while (kbdMatcher.find()) {
				
				String combo = kbdMatcher.group(1);
				combo = combo.replaceAll("(?is)<[^>]+>", " ");
				combo = combo.replaceAll("\\s+", " ").trim();
				
				if (!HOTKEY_PATTERN.matcher(combo).matches()) {
					continue;
				}
				
				combo = combo.replaceAll("\\s*(\\+|&|-|,)\\s*", "+");
				// The key has no description part; a combo already found in a table row is skipped.
				String key = combo.toLowerCase();
				
				if (foundSet.contains(key) || foundCombos.contains(key)) {
					continue;
				}
				
				foundSet.add(key);
				foundCombos.add(key);
				
				Suggestion suggestion = new Suggestion();
				suggestion.setType(1);
				suggestion.setTitle(combo);
				suggestion.setDescription("");
				suggestion.setPercent(100);
				
				result.add(suggestion);
				
			}
			
			//Pass 3: plain-text fallback via TextShortcutParser (p, li, dt/dd, etc.).
			
			String stripped = html;
			stripped = stripped.replaceAll("(?is)<script[^>]*>.*?</script>", " ");
			stripped = stripped.replaceAll("(?is)<style[^>]*>.*?</style>", " ");
			// Block tags become line breaks, so block elements end up as separate lines for the
			// text parser; table cells become spaces and inline tags (kbd, b, a ...) go, so a
			// sentence stays one line.
			stripped = stripped.replaceAll("(?is)</?t[dh](?:\\s[^>]*)?>", " ");
			stripped = stripped.replaceAll("(?is)</?(?:p|div|br|li|ul|ol|dl|dt|dd|tr|table|thead|tbody|h[1-6]|pre|blockquote|section|article|body|html|head|title)(?:\\s[^>]*)?/?>", "\n");
			stripped = stripped.replaceAll("(?is)<[^>]+>", "");
			stripped = stripped.replace("&nbsp;", " ");
			stripped = stripped.replace("&amp;", "&");
			stripped = stripped.replace("&lt;", "<");
			stripped = stripped.replace("&gt;", ">");
			
			// The text parser reads a file, so the stripped text goes through a temporary file,
			// which is deleted in finally.
			File tempFile = File.createTempFile("tp-html-", ".txt");
			
			try {
				
				Files.writeString(tempFile.toPath(), stripped, StandardCharsets.UTF_8);
				
				TextShortcutParser textParser = new TextShortcutParser(tempFile);
				
				ArrayList<Suggestion> fromText = textParser.parse();
				
				for (Suggestion item : fromText) {
					String key = item.getTitle().toLowerCase() + "|" + item.getDescription().toLowerCase();
					if (foundSet.contains(key) || foundCombos.contains(item.getTitle().toLowerCase())) {
						continue;
					}
					// Plain-text results lose 10 points, never going below 0, so they rank under
					// table and kbd results.
					item.setPercent(Math.max(0, item.getPercent() - 10));
					foundSet.add(key);
					result.add(item);
				}
				
			} finally {
				
				tempFile.delete();
				
			}
			
		} catch (Exception ignored) {
			//HTML extraction is best-effort only.
		}
		
		return result;
		
	}
	
	private File file = null;
	
}
