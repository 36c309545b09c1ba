/*
 * Writes timestamped entries to standard output and appends them to log.txt under the logs
 * directory. Every level goes through write, which creates the folder on each call, so a deleted
 * folder is made again. An IOException is reported on standard error rather than thrown, so a
 * failed file write does not reach the caller.
 */
package app.core.logging;

import app.core.config.ActionDefaults;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The program's log: one file in the data folder's logs folder, one line per entry.
 */
public class Logger {

	/**
	 * Public and mutable; write and clearLog read it on each call, so a new path takes effect at
	 * the next entry.
	 */
	public static Path logPath = Path.of(ActionDefaults.getLogsDirectory(), "log.txt");

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static Logger instance;

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public static Logger get() {
		return getInstance();
	}

	/** Logs a grid hit-test when the flag is set (cells past 15 mean the pointer maths went wrong). */
	public static void logValues(boolean condition, Object... values) {
		if (condition) {
			StringBuilder text = new StringBuilder();
			for (Object value : values) {
				text.append(value).append(' ');
			}
			// The values are joined with single spaces and logged at DEBUG under the tag Grid;
			// when condition is false nothing is built.
			getInstance().debug("Grid", text.toString().trim());
		}
	}

	public void log(String tag, String message) {
		write("INFO", tag, message);
	}

	public void info(String tag, String message) {
		write("INFO", tag, message);
	}

	public void warn(String tag, String message) {
		write("WARN", tag, message);
	}

	public void warning(String tag, String message) {
		warn(tag, message);
	}

	public void error(String tag, String message) {
		write("ERROR", tag, message);
	}

	public void showError(String tag, String message) {
		error(tag, message);
	}

	public void debug(String tag, String message) {
		write("DEBUG", tag, message);
	}

	/**
	 * Truncates the file to empty rather than deleting it, and shares write's lock so a clear
	 * cannot fall in the middle of an entry.
	 */
	public synchronized void clearLog() {
		try {
			Files.createDirectories(logPath.getParent());
			Files.writeString(logPath, "", StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Could not clear the log: " + e.getMessage());
		}
	}

	/**
	 * Synchronized so lines from different threads are not mixed in the file.
	 */
	private synchronized void write(String level, String tag, String message) {
		// An entry is the date and time to the millisecond, the level, the tag in brackets, then
		// the message.
		String line = LocalDateTime.now().format(TIME) + " " + level + " [" + tag + "] " + message + System.lineSeparator();
		// The console copy is printed even when the file write below fails.
		System.out.print(line);
		try {
			Files.createDirectories(logPath.getParent());
			Files.writeString(logPath, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("Could not write the log: " + e.getMessage());
		}
	}
}
