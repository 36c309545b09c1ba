/*
 * Writes .url files into a temporary folder and checks the link, type and icon file that
 * UrlShortcut.parse reads from them.
 */
package app.core.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dropped .url file: its link, its kind and the file its icon is read from. */
class UrlShortcutTest {

	@Test
	void aSteamShortcutGivesItsLinkKindAndIcon(@TempDir Path dir) throws Exception {
		// This file uses CRLF line endings and the one in the next test uses LF; both must parse.
		Path file = Files.writeString(dir.resolve("Game.url"), "[InternetShortcut]\r\nURL=steam://rungameid/570\r\nIconFile=C:\\x\\game.exe\r\n");
		UrlShortcut url = UrlShortcut.parse(file.toString());
		assertEquals("steam://rungameid/570", url.getUrl());
		assertEquals(UrlShortcut.TYPE_STEAM, url.getType());
		assertEquals("C:\\x\\game.exe", url.getIconFile());
	}

	@Test
	void aWebShortcutWithoutIconFileIsShownWithItsOwnIcon(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("Docs.url"), "[InternetShortcut]\nURL=https://example.org/docs\n");
		UrlShortcut url = UrlShortcut.parse(file.toString());
		assertEquals("https://example.org/docs", url.getUrl());
		assertEquals(0, url.getType());
		// With no IconFile line, the icon file is the .url file's own path, and a web link gives
		// type 0.
		assertEquals(file.toString(), url.getIconFile());
	}
}
