/*
 * Resolves a certificate and a private key from a PKCS#12 store read through the locator. Each
 * load opens a fresh KeyStoreFacade and unlocks it with a password. The alias selects the entry,
 * and without an alias the first entry the facade yields is used. The certificate is loaded with
 * the stored password and cached, while getPrivateKey uses the caller's password and falls back to
 * the stored one.
 */
package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

/**
 * A resolver for the <em>PKCS#12</em> keystore.
 */
public class PKCS12Resolver extends AliasBasedResolver implements ICertificateResolver, IPrivateKeyResolver {
	@XmlTransient
	private IX509Certificate certificate;
	@XmlTransient
	private Secret password;

	public PKCS12Resolver() {
		super();
	}

	public PKCS12Resolver(ILocator locator) {
		super(locator);
	}

	public PKCS12Resolver(String path) {
		super(path);
	}

	/**
	 * @see ICertificateResolver#getCertificate()
	 */
	@Override
	synchronized public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	/**
	 * @return the password to use for the keystore.
	 */
	public Secret getPassword() {
		return password;
	}

	/**
	 * SPI: load the private key from keystore.
	 */
	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		// The fallback to the stored password happens only inside loadKeyEntity. The
		// ConstantPasswordProvider receives the argument as given, which may be null.
		return PrivateKeyTools.getPrivateKey((IX509PublicKeyCertificate) loadKeyEntity(password),
				new ConstantPasswordProvider(password));
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException, IOException {
		KeyStoreFacade ksFacade = KeyStoreFacade.createPKCS12(getLocator());
		// Always uses the stored password, never a per-call one. A null stored password is passed
		// to the facade unchanged.
		ksFacade.load(getPassword());
		IX509Certificate result = null;
		// With no alias, the first certificate entry is taken. An empty store leaves the result
		// null, so getCertificate will try again later.
		if (getAlias() == null) {
			Iterator<IX509Certificate> i = ksFacade.getCertificateEntities();
			if (i.hasNext()) {
				result = i.next();
			}
		} else {
			result = ksFacade.getCertificate(getAlias());
		}
		return result;
	}

	protected IX509Certificate loadKeyEntity(Secret password) throws IOException, GeneralSecurityException {
		KeyStoreFacade ksFacade = KeyStoreFacade.createPKCS12(getLocator());
		if (password == null) {
			password = getPassword();
		}
		// Reassigning the parameter affects only this method and not the caller's value.
		try {
			ksFacade.load(password);
		} catch (IOException e) {
			// An IOException from loading is rethrown as UnrecoverableKeyException without the
			// original cause.
			throw new UnrecoverableKeyException();
		}
		IX509Certificate result = null;
		// Searches with getKeyEntities and getKey rather than the certificate lookups used in
		// loadCertificate. With no alias, the first entry wins, and an empty store yields null.
		if (getAlias() == null) {
			Iterator<IX509Certificate> i = ksFacade.getKeyEntities();
			if (i.hasNext()) {
				result = i.next();
			}
		} else {
			result = ksFacade.getKey(getAlias());
		}
		return result;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(Secret password) {
		this.password = password;
	}

}
