/*
 * Writes one small sample per format into a JUnit temporary folder and runs the matching parser or
 * extractor. The found shortcuts are flattened to "title | description" strings and compared with
 * an exact ordered list, so wrong order, duplicates and missing entries all fail.
 */
package app.core.hotkey;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.analysis.Suggestion;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each parser on its own sample gives the shortcuts it holds, each once: "title | description". */
class ShortcutParsersTest {

	@TempDir
	Path dir;

	private File write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8).toFile();
	}

	private static List<String> found(List<Suggestion> list) {
		return list.stream().map(s -> s.getTitle() + " | " + s.getDescription()).collect(Collectors.toList());
	}

	@Test
	void textLinesGiveOneShortcutEach() throws Exception {
		// Runs of spaces or a tab after the keys become one space in the description. A line with
		// no shortcut gives nothing, and a line holding two shortcuts gives one entry each, with
		// the whole line as description.
		File file = write("keys.txt", "Ctrl+O  Open\nCtrl+Shift+N\tNew window\nNo shortcut here\nCtrl+C copies, Ctrl+V pastes\n");
		assertEquals(List.of("Ctrl+O | Ctrl+O Open", "Ctrl+Shift+N | Ctrl+Shift+N New window",
				"Ctrl+C | Ctrl+C copies, Ctrl+V pastes", "Ctrl+V | Ctrl+C copies, Ctrl+V pastes"),
				found(new TextShortcutParser(file).parse()));
	}

	@Test
	void htmlTableRowsAndKbdTagsAreFoundOnce() throws Exception {
		File file = write("keys.html", "<table><tr><td>Ctrl + S</td><td>Save</td></tr><tr><td><kbd>Ctrl+P</kbd></td><td>Print</td></tr></table>"
				+ "<p>Use <kbd>Alt+F4</kbd> to quit.</p><p><kbd>Ctrl</kbd>+<kbd>H</kbd> replaces.</p>");
		// Spaces inside "Ctrl + S" are dropped, and a table row takes its next cell as
		// description. Ctrl+P, in both a row and a kbd tag, appears once, and separate kbd tags
		// joined by + form one shortcut.
		assertEquals(List.of("Ctrl+S | Save", "Ctrl+P | Print", "Alt+F4 | ", "Ctrl+H | Ctrl+H replaces."),
				found(new HtmlHotkeyExtractor(file).extractHotkeys()));
	}

	@Test
	void xmlElementTextIsLabelledByItsSibling() throws Exception {
		File file = write("keys.xml", "<shortcuts><shortcut><key>Ctrl+Shift+S</key><action>Save as</action></shortcut></shortcuts>");
		assertEquals(List.of("Ctrl+Shift+S | Save as"), found(new XmlShortcutParser(file).parse()));
	}

	@Test
	void jsonStringValuesAreShortcuts() throws Exception {
		File file = write("keys.json", "{\"save\":\"Ctrl+S\",\"list\":[\"Alt+F4\",\"not a key\"]}");
		// An object member is described by its key, an array item gets an empty description, and a
		// string that is not a shortcut is skipped.
		assertEquals(List.of("Ctrl+S | save", "Alt+F4 | "), found(new JsonShortcutParser(file).parse()));
	}

	@Test
	void docxTableRowsAndParagraphsAreFound() throws Exception {
		String body = "<w:document xmlns:w=\"w\"><w:body>"
				+ "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>Ctrl + Z</w:t></w:r></w:p></w:tc>"
				+ "<w:tc><w:p><w:r><w:t>Undo</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
				+ "<w:p><w:r><w:t>Intro</w:t></w:r></w:p><w:p><w:r><w:t>Press Ctrl+E to export.</w:t></w:r></w:p>"
				+ "</w:body></w:document>";
		// The .docx is written as a zip with a single word/document.xml entry, and its "Intro"
		// paragraph has no shortcut, so it adds nothing.
		File file = dir.resolve("keys.docx").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write(body.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		assertEquals(List.of("Ctrl+Z | Undo", "Ctrl+E | Press Ctrl+E to export."),
				found(new DocxHotkeyExtractor(file).extractHotkeys()));
	}
}
