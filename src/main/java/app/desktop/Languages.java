/*
 * Maps between display names, language tags and fixed Locale constants for the supported interface
 * languages, and picks language-specific JSON fields using the language tag from Pref. The names
 * nameFromTag returns are the same strings localeFromName accepts, so a name round-trips to its
 * locale. Every lookup that matches nothing falls back to English.
 */
package app.desktop;

import app.core.utilities.Pref;

import java.util.Locale;

import org.json.JSONObject;

public final class Languages
{
	private static Locale english = new Locale("en", "EN");
	public static final Locale dutch = new Locale("nl", "NL");
	public static final Locale french = new Locale("fr", "FR");
	public static final Locale spanish = new Locale("es", "ES");
	public static final Locale german = new Locale("de", "DE");
	public static final Locale portuguese = new Locale("pt", "PT");
	public static final Locale turkish = new Locale("tr", "TR");
	private static Locale russian = new Locale("ru", "RU");
	private static Locale italian = new Locale("it", "IT");
	private static Locale finnish = new Locale("fi", "FI");

	/**
	 * Matching is exact and case-sensitive, so "english" or an unknown name yields the English
	 * locale; a null name throws NullPointerException.
	 */
	public static Locale localeFromName(String languageName)
	{
		if (languageName.equals("English"))
		{
			return english;
		}
		if (languageName.equals("Nederlands"))
		{
			return dutch;
		}
		if (languageName.equals("Francais"))
		{
			return french;
		}
		if (languageName.equals("Espanol"))
		{
			return spanish;
		}
		if (languageName.equals("Deutsch"))
		{
			return german;
		}
		if (languageName.equals("Portugu\u00eas"))
		{
			return portuguese;
		}
		if (languageName.equals("T\u00fcrk\u00e7e"))
		{
			return turkish;
		}
		if (languageName.equals("P\u0443\u0441\u0441\u043a\u0438\u0439"))
		{
			return russian;
		}
		if (languageName.equals("Italiano"))
		{
			return italian;
		}
		if (languageName.equals("Suomalainen"))
		{
			return finnish;
		}
		return english;
	}

	/**
	 * The tag is parsed first, so only its language part counts: "nl-NL" and "nl" both give
	 * "Nederlands", and an unknown or empty tag gives "English".
	 */
	public static String nameFromTag(String languageTag)
	{
		Locale locale = Locale.forLanguageTag(languageTag);
		if (locale.getLanguage().equals("nl"))
		{
			return "Nederlands";
		}
		if (locale.getLanguage().equals("fr"))
		{
			return "Francais";
		}
		if (locale.getLanguage().equals("es"))
		{
			return "Espanol";
		}
		if (locale.getLanguage().equals("de"))
		{
			return "Deutsch";
		}
		if (locale.getLanguage().equals("pt"))
		{
			return "Portugu\u00eas";
		}
		if (locale.getLanguage().equals("tr"))
		{
			return "T\u00fcrk\u00e7e";
		}
		if (locale.getLanguage().equals("ru"))
		{
			return "P\u0443\u0441\u0441\u043a\u0438\u0439";
		}
		if (locale.getLanguage().equals("it"))
		{
			return "Italiano";
		}
		if (locale.getLanguage().equals("fi"))
		{
			return "Suomalainen";
		}
		return "English";
	}

	/**
	 * Unlike nameFromTag, the whole tag must equal a bare language code, so "nl" gives the Dutch
	 * locale but "nl-NL" falls through to English.
	 */
	public static Locale localeFromTag(String languageTag)
	{
		if (languageTag.equals("nl"))
		{
			return dutch;
		}
		if (languageTag.equals("fr"))
		{
			return french;
		}
		if (languageTag.equals("es"))
		{
			return spanish;
		}
		if (languageTag.equals("de"))
		{
			return german;
		}
		if (languageTag.equals("pt"))
		{
			return portuguese;
		}
		if (languageTag.equals("tr"))
		{
			return turkish;
		}
		if (languageTag.equals("ru"))
		{
			return russian;
		}
		if (languageTag.equals("it"))
		{
			return italian;
		}
		if (languageTag.equals("fi"))
		{
			return finnish;
		}
		return english;
	}

	/**
	 * Builds the suffix from the preferred language; with tag "fr-FR" and baseKey "title",
	 * "title_fr" wins if present, else "title", else the empty string.
	 */
	public static String localizedValue(JSONObject object, String baseKey)
	{
		String value = object.optString(baseKey, "");
		Locale locale = Locale.forLanguageTag(Pref.getInstance().getLanguageTag());
		String suffix = "_" + locale.getLanguage().toLowerCase();
		if (object.has(baseKey + suffix))
		{
			value = object.getString(baseKey + suffix);
		}
		return value;
	}
}
