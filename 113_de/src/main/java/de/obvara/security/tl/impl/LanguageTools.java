package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.tl.ITSPService;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.jaxb.JAXBTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.etsi.uri._02231.v2.InternationalNamesType;
import org.etsi.uri._02231.v2.MultiLangNormStringType;
import org.etsi.uri._02231.v2.TrustStatusListType;

/**
 * Support for different and multilang objects supported by TL documents.
 * 
 * 
 */
public class LanguageTools {
	/**
	 * Fallback used when no name carries the requested language.
	 */
	private static final String DEFAULT_LANGUAGE = "en";

	/**
	 * Select the value of the {@link MultiLangNormStringType} instance with the
	 * lang attribute matching the language of the default {@link Locale}.
	 * <ul>
	 * <li>If the language of the default locale cannot be applied we try to
	 * apply "en" instead
	 * <li>If there is no such slot in the list, we return <code>null</code>
	 * </ul>
	 * 
	 * @param internationalNames
	 * @return
	 * 
	 * @see Locale#getDefault()
	 */
	public static String getLocal(InternationalNamesType internationalNames) {
		// Only the language part of the default locale is used, for example "de" for
		// Locale.GERMANY, never the country.
		return getLocal(internationalNames, Locale.getDefault().getLanguage());
	}

	/**
	 * Select the value of the {@link MultiLangNormStringType} instance with the
	 * lang attribute matching the <b>language</b>.
	 * <ul>
	 * <li>If the <b>language</b> cannot be applied we try to apply "en"
	 * instead
	 * <li>If there is no such slot in the list, we return <code>null</code>
	 * </ul>
	 * 
	 * If <b>internationalNames</b> is <code>null</code>, we just return
	 * <code>null</code>.
	 * 
	 * @param internationalNames
	 * @param language
	 * @return
	 */
	public static String getLocal(InternationalNamesType internationalNames, String language) {

		if (internationalNames == null) {
			return null;
		}

		String result = null;
		List<MultiLangNormStringType> names = internationalNames.getName();
		// Single pass: an exact language match returns at once, while an "en" entry is only
		// remembered and the last one seen wins. Example: with [en:"A", de:"B"], "de" gives "B"
		// and "fr" gives "A". With no "en" entry and no match, the result is null.
		for (MultiLangNormStringType name : names) {

			// language must not be null, because equals is called on it. A null lang attribute
			// never matches.
			if (language.equals(name.getLang())) {
				return name.getValue();
			} else if (DEFAULT_LANGUAGE.equals(name.getLang())) {
				result = name.getValue();
			}
		}
		return result;
	}

	/**
	 * Retrieve the {@link ITSPService} instance the <b>certificate</b> is
	 * associated to.
	 * 
	 * @param certificate
	 * 
	 * @return An {@link ITSPService} instance or <code>null</code> if the
	 *         <b>certificate</b> has no certificate provider, this is not
	 *         coming from a TL or no service could be identified.
	 */
	public static ITSPService getService(IX509Certificate certificate) {
		// The provider is only consulted for certificates marked ICertificateProviderSupport. Any
		// other certificate yields null.
		if (certificate instanceof ICertificateProviderSupport) {
			ICertificateProvider certificateProvider = certificate.getCertificateProvider();
			// Null is the default returned when the provider cannot be adapted to ITSPService.
			return AdapterTools.getAdapter(certificateProvider, ITSPService.class, null);
		}
		return null;
	}

	public static TrustStatusListType parseTrustStatusList(ILocator locator) throws IOException {
		// Unmarshals the root element as a TrustStatusListType. Read and parse failures surface as
		// IOException.
		return JAXBTools.unmarshalElement(locator, TrustStatusListType.class);
	}

	public static TrustStatusListType parseTrustStatusList(InputStream is) throws IOException {
		return JAXBTools.unmarshalElement(is, TrustStatusListType.class);
	}

	/* no instances */
	private LanguageTools() {
		super();
	}
}
