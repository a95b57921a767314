/*
 * Resolver that hands certificate and private key requests to a second resolver, which the
 * subclass creates on first use and which is then cached. Requests the delegate does not support
 * yield null.
 */
package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public abstract class DelegatingResolver extends CommonResolver implements ICertificateResolver,
		IPrivateKeyResolver {

	private IResolver resolver;

	protected DelegatingResolver() {
		super();
	}

	protected DelegatingResolver(ILocator locator) {
		super(locator);
	}

	protected DelegatingResolver(String path) {
		super(path);
	}

	abstract protected IResolver createDelegateResolver() throws IOException,
			GeneralSecurityException;

	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		IResolver delegate = getDelegateResolver();
		if (delegate instanceof ICertificateResolver) {
			return ((ICertificateResolver) delegate).getCertificate();
		}
		return null;
	}

	/**
	 * A null result from createDelegateResolver is not cached, so creation is attempted again on
	 * the next call.
	 */
	protected IResolver getDelegateResolver() throws IOException, GeneralSecurityException {
		if (resolver == null) {
			resolver = createDelegateResolver();
		}
		return resolver;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		IResolver delegate = getDelegateResolver();
		if (delegate instanceof IPrivateKeyResolver) {
			return ((IPrivateKeyResolver) delegate).getPrivateKey(password);
		}
		return null;
	}

	@Override
	public String toURI() {
		// Returns the raw path rather than the resolved file URI built by the base class.
		return getPath();
	}

}
