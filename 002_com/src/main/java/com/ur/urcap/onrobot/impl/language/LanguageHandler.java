/*
 * Loads UI translations for the JVM's default locale from ".property" files under /languages and
 * answers key lookups against them. A static table maps locale tags to file stems, and at class
 * load each mapped file is checked on the class path. Each lookup reloads the whole map if
 * Locale.getDefault() has changed since the last load, so a locale switch takes effect on the next
 * lookup. checkLanguageFilesAreUsed runs the reverse check against the bundle's files.
 */
package com.ur.urcap.onrobot.impl.language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleContext;

public class LanguageHandler {

	/**
	 * Locale the current map was read for; it is null until the constructor's first update, which
	 * therefore always reads a file.
	 */
	private Locale activeLocale;

	private DecimalFormatSymbols englishSeparator;
	private DecimalFormat englishDecimalFormat;

	private ConcurrentMap<String, String> currentTranslations;

	public LanguageHandler() {
		currentTranslations = new ConcurrentHashMap<String, String>();
		updateCurrentLocale();

		this.englishSeparator = new DecimalFormatSymbols(Locale.ENGLISH);
		this.englishSeparator.setDecimalSeparator('.');
		this.englishDecimalFormat = new DecimalFormat("#.##", this.englishSeparator);

	}

	private synchronized void updateCurrentLocale() {
		Locale defaultLocale = Locale.getDefault();
		if (!defaultLocale.equals(this.activeLocale)) {
			ConcurrentHashMap<String, String> translations = new ConcurrentHashMap<String, String>();
			readLanguageFile(translations, defaultLocale);
			// The update must be atomic wrt getCurrentTranslations, so that no thread sees the new
			// translations together with the old locale or vice versa.
			this.currentTranslations = translations;
			this.activeLocale = defaultLocale;
		}
	}

	private synchronized Map<String, String> getCurrentTranslations() {
		updateCurrentLocale();
		return this.currentTranslations;
	}
	
	/**
	 * Keys are a language code or language-country tag built from a Locale; values are file stems,
	 * e.g. "da" maps to "da-DK", read from /languages/da-DK.property.
	 */
	private static final Map<String, String> LANG_MAPPING = new HashMap<String, String>();
	private static final String LANG_DIRECTORY = "/languages";
	
	/**
	 * Runs in the static initializer, so a mapped file missing from the class path makes class
	 * initialization fail.
	 */
	private static void addLangSpec(String l, String filePart) {
		LANG_MAPPING.put(l, filePart);
		checkFileExists(filePart);
	}
	
	private static String langFileName(String langFilePart) {
		return LANG_DIRECTORY + "/" + langFilePart + ".property";
	}
	
	private static void checkFileExists(String langFilePart) {
		String fn = langFileName(langFilePart);
		URL u = LanguageHandler.class.getClassLoader().getResource(fn);
		if (u == null) {
			throw new RuntimeException("Language file was not found: " + fn);
		}
	}
	
	/**
	 * Matches a path ending in a five-character stem such as "/languages/de-DE.property": group 1
	 * is "de-DE.property", group 2 is "de-DE".
	 */
	private Pattern LANGUAGE_FILE_NAME = Pattern.compile("(?:.*/)?((..-..)\\.property)");
	
	static {
		addLangSpec("en", "en-GB");   // English as default locale
		addLangSpec("en-US", "en-US");
		addLangSpec("zh-CN", "zh-CN");
		addLangSpec("zh", "zh-TW");
		
		addLangSpec("pt-BR", "pt-BR");
		addLangSpec("da", "da-DK");
		addLangSpec("de", "de-DE");
		addLangSpec("es", "es-ES");
		addLangSpec("fr", "fr-FR");
		addLangSpec("it", "it-IT");
		addLangSpec("nl", "nl-NL");
		addLangSpec("no", "no-NO");
		addLangSpec("sv", "sv-SE");
		addLangSpec("hu", "hu-HU");
		addLangSpec("ro", "ro-RO");
		addLangSpec("ko", "ko-KO");
		addLangSpec("pl", "pl-PL");
		addLangSpec("ru", "ru-RU");
		addLangSpec("jp", "jp-JP");
		addLangSpec("ja", "jp-JP");   // Java reports Japanese as "ja"
		addLangSpec("sk", "sk-SK");
		addLangSpec("sl", "sl-SI");
		addLangSpec("cs", "cs-CZ");
		addLangSpec("tr", "tr-TR");
	}
	
	/**
	 * Scans only the top level of the bundle's /languages directory; names not of the xx-xx form
	 * are logged and skipped, others must be reachable through LANG_MAPPING or an exception is
	 * thrown.
	 */
	public void checkLanguageFilesAreUsed(BundleContext context) {
		@SuppressWarnings("unchecked")
		Enumeration<URL> langFileURLs = context.getBundle().findEntries(LANG_DIRECTORY, "*.property", false);
		while (langFileURLs.hasMoreElements()) {
			URL u = langFileURLs.nextElement();
			String path = u.getPath();
			
			Matcher langMatch = LANGUAGE_FILE_NAME.matcher(path);
			if (!langMatch.matches()) {
				System.out.println("Skipping file: " + path);
			} else {
				String fullLangFN = langMatch.group(1);
				String prefix = langMatch.group(2);
				String lang = prefix.substring(0,2);
				// A stem passes if it maps to itself or its two-letter language maps to it:
				// "en-US" passes by the first test, "zh-TW" by the second because "zh" maps to it.
				if (!(prefix.equals(LANG_MAPPING.get(prefix)) || prefix.equals(LANG_MAPPING.get(lang)))) {
					throw new RuntimeException("Language property file " + fullLangFN + " is not mentioned in LANG_MAPPING map");
				}
			}
		}
		
	}
	
	/**
	 * Picks the file by trying "language-country", then the language alone, then "en"; e.g. Locale
	 * de_AT finds no "de-AT" entry, falls back to "de" and reads de-DE.property.
	 */
	private void readLanguageFile(Map<String, String> translations, Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String languageFilePart = null;
		if (!country.isEmpty()) {
			String mostSpecific = String.format("%s-%s", language, country);
			languageFilePart = LANG_MAPPING.get(mostSpecific);
		}
		if (languageFilePart == null) {
			languageFilePart = LANG_MAPPING.get(language);
		}

		if (languageFilePart == null) {
			System.out.println("#OnRobot: Couldnt find language file for current language. Defaulting to english 'en'");
			languageFilePart = LANG_MAPPING.get("en");
		}
		
		String languageFileName = langFileName(languageFilePart);
		System.out.println("Using language file " + languageFileName);
		
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(languageFileName);
		} catch (Exception ex) {
			System.out.println("Error loading language translation file. Printing stacktrace:");
			ex.printStackTrace();
		}

		Charset charsetE = Charset.availableCharsets().get("UTF-8");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetE));
		String line = null;
		int countKeys = 0;
		int ignoredLines = 0;
		try {
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					ignoredLines++;
					continue;
				}
				if (line.matches("\\s*")) {
					ignoredLines++;
					continue;
				}
				// A valid line is a key of letters, digits or underscores directly followed by
				// "="; the rest of the line, untrimmed, is the translation, so "title = Gripper"
				// is rejected for the space before "=".
				Pattern p = Pattern.compile("(\\w+)=(.*)");
				Matcher m = p.matcher(line);

				if (!m.matches()) {
					System.out.println("Invalid language line: '" + line + "'");
					continue;
				}

				String wordKey = m.group(1);
				String translation = m.group(2);

				// On a duplicate key the later line wins and the earlier translation is only
				// reported.
				String oldTranslation = translations.put(wordKey, translation);
				if (oldTranslation != null) {
					System.out.println("ERROR: duplicate wordKey=" + wordKey + ", previous translation=" + oldTranslation + ", new translation=" + translation);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("While reading language file " + languageFileName, e);
		}
		try {
			reader.close();
			is.close();
		} catch (IOException e) {
			System.out.println("Error when trying to close stream and buffer for LanguageHandler. Printing stacktrace:");
			e.printStackTrace();
		}
	}

	public String getTranslation(String wordKey) {
		return getTranslation(wordKey, "");
	}

	/**
	 * A missing or empty translation falls back to defaultWord, or to the key itself when
	 * defaultWord is empty; e.g. an unknown "save" with default "" returns "save".
	 */
	public String getTranslation(String wordKey, String defaultWord) {
		String translatedWord = getCurrentTranslations().get(wordKey);
		if (translatedWord == null || translatedWord.isEmpty()) {
			if (!defaultWord.isEmpty()) {
				translatedWord = defaultWord;
			} else {
				translatedWord = wordKey;
			}
		}
		return translatedWord;
	}

	/**
	 * When doTranslate is false the default is returned as is, with no fallback to the key even if
	 * it is empty.
	 */
	public String getMaybeTranslate(String wordKey, String defaultWord, boolean doTranslate) {
		if (doTranslate) {
			return getTranslation(wordKey, defaultWord);
		} else {
			return defaultWord;
		}
	}

	/**
	 * Every comma becomes a point and an empty string counts as zero, so "3,5" gives 3.5 and ""
	 * gives 0.0; "1,234.5" becomes "1.234.5" and throws NumberFormatException.
	 */
	public Double formatStringToEnglishDouble(String sValue) {
		sValue = sValue.replace(',', '.');
		if (sValue.isEmpty()) {
			sValue = "0";
		}
		return Double.parseDouble(sValue);
	}

	/**
	 * Builds a format for the default locale on each call, so 1234.5 renders as "1,234.5" under
	 * English and "1.234,5" under German.
	 */
	public String formatDoubleToLocalString(Double dValue) {
		DecimalFormat decimalFormat = new DecimalFormat();
		return decimalFormat.format(dValue);
	}
}
