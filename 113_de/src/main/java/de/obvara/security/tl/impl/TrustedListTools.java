package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.tl.ITSPService;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.jaxb.JAXBTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.etsi.uri._02231.v2.TrustStatusListType;

/**
 * A set of helpful Tools to handle {@link ITrustedList} objects
 * 
 * 
 */
public class TrustedListTools {

	/**
	 * A {@link ITrustedList} which derives from an {@link ITrustedListPointer} with this MimeType is a trustedList
	 * in xml-format. Find further MIMETYPE_ via {@link ITrustedListPointer#getMimeType()}
	 */
	public final static String MIMETYPE_TLS_XML = "application/vnd.etsi.tsl+xml";

	/**
	 * A {@link ITrustedList} which derives from an {@link ITrustedListPointer} with this MimeType is a trustedList
	 * in sha2-format. Find further MIMETYPE_ via {@link ITrustedListPointer#getMimeType()}
	 */
	public static final String MIMETYPE_APPLICATION_SHA2 = "application/sha2";

	/**
	 * For a given TL get all pointers without a MimeType or with the xml trustedList MimeType.
	 * 
	 * @return a List of the matching pointers.
	 */
	public static List<ITrustedListPointer> getDerivedPointers(ITrustedList trustedList) {

		// The result is a new list, and the pointers keep the order they have in the list.
		return ListTools.toList(new FilterIterator<ITrustedListPointer>(trustedList
				.getTSLPointers().iterator()) {

			@Override
			protected boolean accept(ITrustedListPointer pointer) {
				String mimeType = pointer.getMimeType();
				// A missing MIME type is treated as an XML list, so only pointers that explicitly
				// declare another type, for example sha2, are dropped.
				if (mimeType != null && !MIMETYPE_TLS_XML.equals(mimeType)) {
					return false;
				}
				return true;
			}

		});

	}

	/**
	 * Return an label for a {@link ITrustedList}.
	 * 
	 * @param trustedList
	 *            the trusted list
	 * @return name for a given list
	 */
	public static String getLabel(ITrustedList trustedList) {
		StringBuilder name = new StringBuilder();
		String territory = trustedList.getTerritory();
		// An empty territory is left out, giving just the operator name; otherwise the label
		// reads, for example, "DE / Operator".
		if (!StringTools.isEmpty(territory)) {
			name.append(territory).append(" / ");
		}
		name.append(trustedList.getOperatorName());

		return name.toString();
	}

	/**
	 * @param certificate
	 *            the certificate
	 * 
	 * @return service or null if certificate or CertificateProvider is no {@link ITSPService}
	 * 
	 */
	public static ITSPService getService(IX509Certificate certificate) {
		// Only certificates that know their provider can be traced back; any other certificate
		// yields null.
		if (certificate instanceof ICertificateProviderSupport) {

			ICertificateProvider certificateProvider = certificate
					.getCertificateProvider();
			// Yields null when the provider does not adapt to a service, for example when the
			// certificate came from a pointer.
			return AdapterTools.getAdapter(certificateProvider,
					ITSPService.class, null);

		}
		return null;
	}

	/**
	 * @param certificate
	 *            the certificate
	 * 
	 * @return pointer or null if certificate or CertificateProvider is no {@link ITrustedListPointer}
	 */
	public static ITrustedListPointer getTSLPointer(IX509Certificate certificate) {
		if (certificate instanceof ICertificateProviderSupport) {

			ICertificateProvider certificateProvider = certificate
					.getCertificateProvider();

			// Yields null when the provider does not adapt to a pointer, for example when the
			// certificate came from a service.
			return AdapterTools.getAdapter(certificateProvider,
					ITrustedListPointer.class, null);

		}
		return null;
	}

	/**
	 * Get the Information from the location and parse the xml tsl
	 * 
	 * @param locator
	 *            the location of the tsl
	 * @return an {@link TrustStatusListType}
	 * @throws IOException
	 */
	public static TrustStatusListType parseTrustStatusList(ILocator locator)
			throws IOException {
		// Reads and unmarshals the whole document from the locator; read and parse errors surface
		// as IOException.
		return JAXBTools.unmarshalElement(locator,
				TrustStatusListType.class);
	}

	/**
	 * @param is
	 *            the stream to read the tsl from
	 * @return an {@link TrustStatusListType} from an {@link InputStream}
	 * @throws IOException
	 */
	public static TrustStatusListType parseTrustStatusList(InputStream is)
			throws IOException {
		// The caller owns the stream and keeps responsibility for closing it.
		return JAXBTools.unmarshalElement(is,
				TrustStatusListType.class);
	}

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private TrustedListTools() {

	}

}
