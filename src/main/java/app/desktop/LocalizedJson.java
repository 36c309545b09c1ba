/*
 * Extends JSONObject with lookups that return a caller fallback for absent keys, plus a lookup
 * that prefers a key variant suffixed with the preferred language from Pref.
 */
package app.desktop;

import app.core.utilities.Pref;

import java.util.Locale;

import org.json.JSONObject;

public final class LocalizedJson extends JSONObject
{
	public LocalizedJson(String input)
	{
		super(input);
	}

	public final int intOr(String key, int fallback)
	{
		// Only an absent key uses the fallback; a present value that is not a number still makes
		// getInt throw.
		return has(key) ? getInt(key) : fallback;
	}

	public final boolean boolOr(String key, boolean fallback)
	{
		return has(key) ? getBoolean(key) : fallback;
	}

	public final String stringOr(String key, String fallback)
	{
		return has(key) ? getString(key) : fallback;
	}
	
	/**
	 * Same suffix rule as Languages.localizedValue: "name_de" replaces "name" when the language is
	 * German.
	 */
	public final String localized(String baseKey)
	{
		String value = optString(baseKey, "");
		Locale locale = Locale.forLanguageTag(Pref.getInstance().getLanguageTag());
		String suffix = "_" + locale.getLanguage().toLowerCase();
		if (has(baseKey + suffix))
		{
			value = getString(baseKey + suffix);
		}
		return value;
	}
	
	public static LocalizedJson copyOf(JSONObject object)
	{
		// Copies by serializing to text and reparsing, so the result shares no nested objects with
		// the source.
		return new LocalizedJson(object.toString());
	}
}
