package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.security.crl.remote.RemoteAccessorRegistry;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.stream.Stream;

/**
 * A {@link ICRLProvider} that downloads the CRL from the distribution point URL of the lookup
 * (HTTP or LDAP, by the registered {@link IRemoteAccessor}s). Without URL it finds nothing.
 */
public class OnlineCRLProvider implements ICRLProvider, IOriginProvider<IX509CRL> {

	/**
	 * The attribute of a downloaded CRL holding its URL.
	 */
	public static final String ATTR_URL = OnlineCRLProvider.class.getName() + ".url";

	public OnlineCRLProvider() {
		super();
	}

	@Override
	public IOrigin getOrigin(IX509CRL element) {
		Object url = null;
		if (element instanceof IAttributeSupport) {
			url = ((IAttributeSupport) element).getAttribute(ATTR_URL);
		}
		// CRLs from other providers, or ones that can not hold attributes, get an undefined
		// origin.
		return url == null ? Origin.undefined() : Origin.url((String) url);
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String url) throws IOException {
		// Without a URL nothing is downloaded.
		if (url == null) {
			return Stream.empty();
		}
		IRemoteAccessInfo accessInfo = RemoteAccessTools.createAccessInfo(url);
		// A null access info is taken as a URL this provider can not fetch.
		if (accessInfo == null) {
			return Stream.empty();
		}
		IRemoteAccessor accessor = RemoteAccessorRegistry.get().lookupAccessor(accessInfo);
		if (accessor == null) {
			return Stream.empty();
		}
		// Download errors propagate; nothing is caught here, and every lookup downloads again
		// without caching.
		byte[] bytes = accessor.download(accessInfo);
		IX509CRL crl;
		try {
			crl = X509CertificateFactory.get().createCRL(new ByteArrayInputStream(bytes));
		} catch (CRLException e) {
			// Wrapped because lookupCRLs declares only IOException.
			throw new IOException("invalid CRL from " + url, e);
		}
		// The URL is kept on the CRL so getOrigin can report it later.
		if (crl instanceof IAttributeSupport) {
			((IAttributeSupport) crl).setAttribute(ATTR_URL, url);
		}
		// The downloaded CRL is still filtered by the selector, so the stream may be empty.
		return CrlTools.selectCRLs(selector, Stream.of(crl)).peek(CrlTools.attachProvider(this));
	}

}
