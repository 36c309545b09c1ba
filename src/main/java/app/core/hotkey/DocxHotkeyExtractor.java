/*
 * Pulls keyboard shortcuts out of a .docx file by reading word/document.xml from the zip with
 * regular expressions, and turns each one into a Suggestion. A first pass walks table rows: a cell
 * whose whole text is a shortcut becomes the combo, and the row's other cells become its
 * description. A second pass strips the table rows and searches the remaining paragraph text line
 * by line. Both passes share one dedup set keyed on the normalized combo plus the description. A
 * failure ends extraction but keeps what was already found.
 */
package app.core.hotkey;

import app.core.logging.Logger;
import app.core.analysis.Suggestion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DocxHotkeyExtractor {
	
	/**
	 * These patterns capture the inner XML of a row, a cell and a text run. (?is) makes them
	 * case-insensitive and lets '.' span line breaks, and the lazy group stops at the first
	 * closing tag.
	 */
	private static final Pattern ROW_PATTERN = Pattern.compile("(?is)<w:tr(?:\\s[^>]*)?>(.*?)</w:tr>");
	private static final Pattern CELL_PATTERN = Pattern.compile("(?is)<w:tc(?:\\s[^>]*)?>(.*?)</w:tc>");
	private static final Pattern TEXT_PATTERN = Pattern.compile("(?is)<w:t(?:\\s[^>]*)?>(.*?)</w:t>");
	
	/**
	 * The pattern is anchored at both ends. A cell matches only if its whole text is one or more
	 * modifiers, each followed by +, &, - or a comma, and then a single key. For example 'Ctrl +
	 * Shift + F5' matches but 'Press Ctrl+S' does not.
	 */
	private static final Pattern HOTKEY_PATTERN = Pattern.compile(
		"(?i)^(?:(?:ctrl|control|alt|shift|cmd|command|win|windows|meta|option)\\s*" +
		"(?:\\+|&|-|,)\\s*)+" +
		"(?:[a-z0-9]|f(?:[1-9]|1[0-9]|2[0-4])|space|enter|return|tab|escape|esc|" +
		"backspace|delete|del|insert|ins|home|end|page\\s+up|page\\s+down|pgup|pgdn|" +
		"up|down|left|right|plus|minus)$"
	);
	
	public DocxHotkeyExtractor(File file) {
		
		this.file = file;
		
	}
	
	public final ArrayList<Suggestion> extractHotkeys() {
		
		ArrayList<Suggestion> result = new ArrayList<>();
		
		Set<String> foundSet = new HashSet<>();
		
		try (ZipFile zf = new ZipFile(file)) {
			
			ZipEntry entry = zf.getEntry("word/document.xml");
			if (entry == null) {
				return result;
			}
			
			String xml = new String(zf.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
			
			//First pass: scan row by row so the extractor can combine a hotkey cell with that row's descriptive text.
			
			Matcher rowMatcher = ROW_PATTERN.matcher(xml);
			
			while (rowMatcher.find()) {
				
				String row = rowMatcher.group(1);
				Matcher cellMatcher = CELL_PATTERN.matcher(row);
				ArrayList<String> cells = new ArrayList<>();
				
				while (cellMatcher.find()) {
					
					String cellXml = cellMatcher.group(1);
					Matcher textMatcher = TEXT_PATTERN.matcher(cellXml);
					StringBuilder cellText = new StringBuilder();
					
					while (textMatcher.find()) {
						// The runs of one cell are joined with spaces and the whitespace is then
						// collapsed. Text split across runs, such as 'Ctrl' and '+ S', becomes
						// 'Ctrl + S'.
						if (cellText.length() > 0) {
							cellText.append(" ");
						}
						cellText.append(textMatcher.group(1));
					}
					
					cells.add(cellText.toString().replaceAll("\\s+", " ").trim());
					
				}
				
				for (int i = 0; i < cells.size(); i++) {
					
					String candidate = cells.get(i);
					
					if (!HOTKEY_PATTERN.matcher(candidate).matches()) {
						continue;
					}
					
					String description = "";
					
					// The description joins, in column order, every other non-blank cell of the
					// same row that is not itself a shortcut.
					for (int j = 0; j < cells.size(); j++) {
						if (j == i) {
							continue;
						}
						String weight = cells.get(j);
						if (weight.isBlank()) {
							continue;
						}
						if (HOTKEY_PATTERN.matcher(weight).matches()) {
							continue;
						}
						if (!description.isBlank()) {
							description += " ";
						}
						description += weight;
					}
					
					// Each separator and its surrounding spaces become '+', so 'Ctrl & Alt - Del'
					// turns into 'Ctrl+Alt+Del'.
					String normalizedCombo = candidate.replaceAll("\\s*(\\+|&|-|,)\\s*", "+");
					String dedupKey = normalizedCombo.toLowerCase() + "|" + description.toLowerCase();
					
					if (foundSet.contains(dedupKey)) {
						continue;
					}
					
					foundSet.add(dedupKey);
					
					Suggestion suggestion = new Suggestion();
					suggestion.setType(1);
					suggestion.setTitle(normalizedCombo);
					suggestion.setDescription(description);
					// A shortcut with descriptive text in its row scores 100; a lone shortcut cell
					// scores 90.
					suggestion.setPercent(description.isBlank() ? 90 : 100);
					
					Logger.getInstance().info("Smart Systems", " - Found Hotkey: " + normalizedCombo + " [File] " + file.getAbsolutePath());
					
					result.add(suggestion);
					
				}
				
			}
			
			//Second pass: use plain text fallback for hotkeys that are not inside tables.
			
			String xmlNoTables = ROW_PATTERN.matcher(xml).replaceAll(" ");
			// Table rows are removed so that the second pass does not report them again; paragraph
			// ends become line breaks, inside a text run so that the text collection keeps them.
			xmlNoTables = xmlNoTables.replaceAll("(?is)</w:p>", "<w:t>\n</w:t>");
			
			Matcher textMatcher = TEXT_PATTERN.matcher(xmlNoTables);
			StringBuilder text = new StringBuilder();
			
			// A space follows every run, so words from adjacent runs stay apart, and the inserted
			// paragraph breaks remain line separators for the split.
			while (textMatcher.find()) {
				text.append(textMatcher.group(1));
				text.append(" ");
			}
			
			String[] lines = text.toString().split("\\R");
			int lineNo = 0;
			
			for (String lineRaw : lines) {
				
				lineNo += 1;
				
				String line = lineRaw.replaceAll("\\s+", " ").trim();
				
				if (line.isBlank()) {
					continue;
				}
				
				// This pattern is unanchored and uses word boundaries, so it finds combos inside a
				// sentence. For example 'Press Ctrl + S to save' yields 'Ctrl+S', with the whole
				// line as its description.
				Pattern plainHotkeyPattern = Pattern.compile(
					"(?i)(?:(?:ctrl|control|alt|shift|cmd|command|win|windows|meta|option)\\s*" +
					"(?:\\+|&|-|,)\\s*)+" +
					"(?:\\b[a-z0-9]\\b|\\bf(?:[1-9]|1[0-9]|2[0-4])\\b|\\bspace\\b|\\benter\\b|\\breturn\\b|" +
					"\\btab\\b|\\bescape\\b|\\besc\\b|\\bbackspace\\b|\\bdelete\\b|\\bdel\\b|\\binsert\\b|\\bins\\b|" +
					"\\bhome\\b|\\bend\\b|\\bpage\\s+up\\b|\\bpage\\s+down\\b|\\bpgup\\b|\\bpgdn\\b|\\bup\\b|\\bdown\\b|" +
					"\\bleft\\b|\\bright\\b|\\bplus\\b|\\bminus\\b)"
				);
				
				Matcher plainMatcher = plainHotkeyPattern.matcher(line);
				
				while (plainMatcher.find()) {
					
					String rawCombo = plainMatcher.group();
					String normalizedCombo = rawCombo.replaceAll("\\s*(\\+|&|-|,)\\s*", "+");
					
					String dedupKey = normalizedCombo.toLowerCase() + "|" + line.toLowerCase();
					
					if (foundSet.contains(dedupKey)) {
						continue;
					}
					
					foundSet.add(dedupKey);
					
					Suggestion suggestion = new Suggestion();
					suggestion.setType(1);
					suggestion.setTitle(normalizedCombo);
					suggestion.setDescription(line);
					// Free-text matches score 80, below both table cases.
					suggestion.setPercent(80);
					
					Logger.getInstance().info("Smart Systems", " - Found Hotkey: " + normalizedCombo + " [File] " + file.getAbsolutePath() + " [Line] " + lineNo);
					
					result.add(suggestion);
					
				}
				
			}
			
		} catch (Exception ignored) {
			//DOCX extraction is best-effort only.
		}
		
		// Suggestions found before a failure are still returned; a missing document.xml gives an
		// empty list.
		return result;
		
	}
	
	private File file = null;
	
}
