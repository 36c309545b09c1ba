package app.desktop;

import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * File reading helpers, and, as an object, the menu mode a state list is shown in (the states'
 * enabledMode1..3 flags; State.isVisible reads getType()).
 */
public class FileIo {

	private final int type;

	public FileIo(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static String readFile(String path, Charset charset) throws IOException {
		return Files.readString(Path.of(path), charset);
	}

	public static String readText(String path, Charset charset) throws IOException {
		return readFile(path, charset);
	}

	/** The file's bytes in base64; "" when the file cannot be read. */
	public static String toBase64(File file) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			Logger.getInstance().error("Files", "Could not read " + file.getAbsolutePath() + ": " + e.getMessage());
			return "";
		}
	}
}
