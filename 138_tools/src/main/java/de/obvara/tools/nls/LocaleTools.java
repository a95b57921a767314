package de.obvara.tools.nls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for {@link Locale} values.
 */
public class LocaleTools {

	/** Windows language identifiers (LCID) by language tag. */
	private static final Map<String, Integer> Lcids = new HashMap<String, Integer>();

	/** Windows primary language identifiers by language. */
	private static final Map<String, Integer> PrimaryLanguages = new HashMap<String, Integer>();

	static {
		// Primary language ids occupy the low 10 bits of an LCID; "no" and "nb" share one id.
		PrimaryLanguages.put("ar", 0x01);
		PrimaryLanguages.put("bg", 0x02);
		PrimaryLanguages.put("ca", 0x03);
		PrimaryLanguages.put("zh", 0x04);
		PrimaryLanguages.put("cs", 0x05);
		PrimaryLanguages.put("da", 0x06);
		PrimaryLanguages.put("de", 0x07);
		PrimaryLanguages.put("el", 0x08);
		PrimaryLanguages.put("en", 0x09);
		PrimaryLanguages.put("es", 0x0A);
		PrimaryLanguages.put("fi", 0x0B);
		PrimaryLanguages.put("fr", 0x0C);
		PrimaryLanguages.put("he", 0x0D);
		PrimaryLanguages.put("hu", 0x0E);
		PrimaryLanguages.put("is", 0x0F);
		PrimaryLanguages.put("it", 0x10);
		PrimaryLanguages.put("ja", 0x11);
		PrimaryLanguages.put("ko", 0x12);
		PrimaryLanguages.put("nl", 0x13);
		PrimaryLanguages.put("no", 0x14);
		PrimaryLanguages.put("nb", 0x14);
		PrimaryLanguages.put("pl", 0x15);
		PrimaryLanguages.put("pt", 0x16);
		PrimaryLanguages.put("rm", 0x17);
		PrimaryLanguages.put("ro", 0x18);
		PrimaryLanguages.put("ru", 0x19);
		PrimaryLanguages.put("hr", 0x1A);
		PrimaryLanguages.put("sk", 0x1B);
		PrimaryLanguages.put("sq", 0x1C);
		PrimaryLanguages.put("sv", 0x1D);
		PrimaryLanguages.put("th", 0x1E);
		PrimaryLanguages.put("tr", 0x1F);
		PrimaryLanguages.put("ur", 0x20);
		PrimaryLanguages.put("id", 0x21);
		PrimaryLanguages.put("uk", 0x22);
		PrimaryLanguages.put("be", 0x23);
		PrimaryLanguages.put("sl", 0x24);
		PrimaryLanguages.put("et", 0x25);
		PrimaryLanguages.put("lv", 0x26);
		PrimaryLanguages.put("lt", 0x27);
		// Only country variants that differ from the default sublanguage need an entry here; other
		// languages fall back to PrimaryLanguages.
		Lcids.put("de-AT", 0x0C07);
		Lcids.put("de-CH", 0x0807);
		Lcids.put("de-LI", 0x1407);
		Lcids.put("de-LU", 0x1007);
		Lcids.put("en-AU", 0x0C09);
		Lcids.put("en-CA", 0x1009);
		Lcids.put("en-GB", 0x0809);
		Lcids.put("en-IE", 0x1809);
		Lcids.put("en-NZ", 0x1409);
		Lcids.put("es-MX", 0x080A);
		Lcids.put("es-ES", 0x0C0A);
		Lcids.put("fr-BE", 0x080C);
		Lcids.put("fr-CA", 0x0C0C);
		Lcids.put("fr-CH", 0x100C);
		Lcids.put("fr-LU", 0x140C);
		Lcids.put("it-CH", 0x0810);
		Lcids.put("nl-BE", 0x0813);
		Lcids.put("pt-PT", 0x0816);
		Lcids.put("sv-FI", 0x081D);
		Lcids.put("zh-CN", 0x0804);
		Lcids.put("zh-HK", 0x0C04);
		Lcids.put("zh-SG", 0x1004);
	}

	/**
	 * The Windows language identifier (LCID) of <code>locale</code>; 0 (neutral) if unknown.
	 * <p>
	 * A locale without a known country variant gets the primary language with the default
	 * sublanguage (1), for example 0x0407 for German.
	 */
	public static int getLcid(final Locale locale) {
		if (locale == null) {
			return 0;
		}
		// A locale without a country gives a key like "de-", which matches no entry and falls
		// through to the primary language.
		Integer lcid = Lcids.get(locale.getLanguage() + "-" + locale.getCountry());
		if (lcid != null) {
			return lcid.intValue();
		}
		Integer primary = PrimaryLanguages.get(locale.getLanguage());
		if (primary == null) {
			return 0;
		}
		// The sublanguage sits above bit 10: (1 << 10) | 0x07 = 0x400 | 0x07 = 0x0407.
		return (0x01 << 10) | primary.intValue();
	}

	private LocaleTools() {
	}
}
