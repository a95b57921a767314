package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.CommonResolver;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.crypto.Secret;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * A resolver that immediately resolves to the object passed in
 * {@link SimpleResolver#SimpleResolver(IX509Certificate, PrivateKey)}.
 */
public class SimpleResolver extends CommonResolver implements ICertificateResolver, IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;
	@XmlTransient
	private PrivateKey privateKey;

	public SimpleResolver() {
		super();
	}

	/**
	 * Create a new resolver which resolves to the passed <code>certificate</code> and
	 * <code>privateKey</code>.
	 * <p>
	 * No checks are performed if the <code>certificate</code> actually fits the
	 * <code>privateKey</code>.
	 * 
	 * @param certificate
	 *            The certificate to return for {@link #getCertificate()}
	 * @param privateKey
	 *            The PrivateKey to return for {@link #getPrivateKey(Secret)}
	 */
	public SimpleResolver(IX509Certificate certificate, PrivateKey privateKey) {
		// The values are held as given; no check ties the key to the certificate.
		super();
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	@Override
	synchronized public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		// Returns null when built with the no-argument constructor, since nothing else sets the
		// field.
		return certificate;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		// The password is ignored, and the stored key is returned unchanged.
		return privateKey;
	}

}
