/*
 * Looks up the program's texts in a resource bundle loaded on first use, giving back the key
 * itself when the key is null, the bundle is missing or lacks it; every getter passes through
 * getString, and format fills MessageFormat arguments into that text.
 */
package app.frames;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts: a ResourceBundle lookup that gives the key itself where the bundle has no text.
 */
public class Messages {

	private static final String BUNDLE_NAME = "app.frames.messages";
	private static ResourceBundle bundle;

	private Messages() {
	}

	private static synchronized ResourceBundle bundle() {
		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle(BUNDLE_NAME);
			} catch (MissingResourceException e) {
				// A missing bundle leaves the field null, so each later call tries to load it
				// again.
				bundle = null;
			}
		}
		return bundle;
	}

	public static String getString(String key) {
		ResourceBundle texts = bundle();
		if (key == null || texts == null || !texts.containsKey(key)) {
			return key;
		}
		return texts.getString(key);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String getMessage(String key) {
		return getString(key);
	}

	public static String a(String key) {
		return getString(key);
	}

	public static String format(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
