/*
 * Turns a keystore or certificate file, addressed by a locator, into the certificates to import
 * and the resolvers that later read them back. getSelectedCertificates opens the store with the
 * store password, applies the selectors argument through getCertificates, and falls back to
 * getDefaultCertificates when no selectors are given. createCertificateResolver and
 * createKeyResolver pick a resolver by the file's format. Both pass the same store password to
 * PKCS12 resolvers, so setStorePassword must be called before either path runs; the factory does
 * this right after it constructs the importer.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.security.certstore.certs.FileBasedCertificateImporter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.virtualkeystore.resolver.CERResolver;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.resolver.JKSResolver;
import de.obvara.security.virtualkeystore.resolver.PEMResolver;
import de.obvara.security.virtualkeystore.resolver.PKCS12Resolver;
import de.obvara.security.virtualkeystore.resolver.PKCS7Resolver;
import de.obvara.security.virtualkeystore.resolver.SimpleResolver;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.KeyStoreException;
import java.util.Collections;
import java.util.List;

public abstract class CommonKeystoreImporter extends FileBasedCertificateImporter {
	public static final String ARG_ALIASES = "aliases";

	public static final String ARG_SELECTORS = "selectors";

	public static final String ARG_STOREPASSWORD = "storePassword";

	/**
	 * Shared by keystore loading and by PKCS12 resolvers. It stays null until set, and the factory
	 * sets Secret.EMPTY when no password argument is given.
	 */
	private Secret storePassword;

	protected CommonKeystoreImporter(IFactory pFactory) {
		super(pFactory);
	}

	/**
	 * Format checks run in order and the first match wins. JKS, PKCS12 and PKCS7 cast the imported
	 * certificate to IX509PublicKeyCertificate to read its alias, so for those formats it must be
	 * of that type. Returns null when no check matches.
	 */
	protected ICertificateResolver createCertificateResolver(ILocator pLocator, IX509Certificate pImport) {
		if (KeyStoreFacade.isJKS(pLocator)) {
			return new JKSResolver(pLocator, ((IX509PublicKeyCertificate) pImport).getAlias());
		}
		if (KeyStoreFacade.isPKCS12(pLocator)) {
			PKCS12Resolver res = new PKCS12Resolver(pLocator);
			res.setAlias(((IX509PublicKeyCertificate) pImport).getAlias());
			res.setPassword(getStorePassword());
			return res;
		}
		if (KeyStoreFacade.isCER(pLocator)) {
			return new CERResolver(pLocator);
		}
		// ATZ files are read with the same resolver as plain CER files.
		if (CommonKeyStore.isATZ(pLocator)) {
			return new CERResolver(pLocator);
		}
		if (CommonKeyStore.isCRY(pLocator)) {
			/*
			 * wrap the certificate itself in a simple resolver without a
			 * private key
			 */
			return new SimpleResolver(pImport, null);
		}
		if (KeyStoreFacade.isPEM(pLocator)) {
			return new PEMResolver(pLocator);
		}
		if (KeyStoreFacade.isPKCS7(pLocator)) {
			return new PKCS7Resolver(pLocator, ((IX509PublicKeyCertificate) pImport).getAlias());
		}
		return null;
	}

	/**
	 * Only JKS and PKCS12 stores get a private key resolver here; every other format, including
	 * PEM and PKCS7, yields null.
	 */
	protected IPrivateKeyResolver createKeyResolver(ILocator pLocator, IX509Certificate pImport) {
		if (KeyStoreFacade.isJKS(pLocator)) {
			return new JKSResolver(pLocator, ((IX509PublicKeyCertificate) pImport).getAlias());
		}
		if (KeyStoreFacade.isPKCS12(pLocator)) {
			PKCS12Resolver pkcs12 = new PKCS12Resolver(pLocator);
			pkcs12.setAlias(((IX509PublicKeyCertificate) pImport).getAlias());
			pkcs12.setPassword(getStorePassword());
			return pkcs12;
		}
		return null;
	}

	/**
	 * Select the certificates according to the {@link #ARG_SELECTORS}
	 * argument.
	 * 
	 * @return The selected certificates or {@code null} if no selectors are
	 *         given.
	 * @throws ObjectCreationException
	 */
	protected List<IX509Certificate> getCertificates(IKeyStore pKeyStore) throws ObjectCreationException {
		// Returning null rather than an empty list tells getSelectedCertificates that no selection
		// was asked for, which is different from a selection that matched nothing.
		if (getArgs().get(ARG_SELECTORS) == null) {
			return null;
		}
		return CertificateProviderTools.getCertificates(getArgs(), ARG_SELECTORS, pKeyStore.getCertificateProvider(),
				null, null);
	}

	/**
	 * The base default imports nothing when no selectors are given; subclasses override it to
	 * choose a default set.
	 */
	protected List<IX509Certificate> getDefaultCertificates(IKeyStore pKeyStore) throws ObjectCreationException {
		return Collections.emptyList();
	}

	/**
	 * Select the certificates from the keystore to import.
	 * <p>
	 * If selectors have been given with the argument {@link #ARG_SELECTORS},
	 * those are used for selection. Otherwise the result of
	 * {@link #getDefaultCertificates(IKeyStore)} is returned.
	 * 
	 * @param pLocator
	 *            the locator for the current key store
	 * 
	 * @return The list of certificates to import.
	 * 
	 * @throws KeyStoreException
	 * @throws IOException
	 */
	protected List<IX509Certificate> getSelectedCertificates(ILocator pLocator) throws KeyStoreException, IOException {
		try {
			IKeyStore keyStore = KeyStoreFactory.get().create(pLocator);
			// The store must be loaded before the selectors or defaults query its certificate
			// provider.
			keyStore.load(getStorePassword());
			List<IX509Certificate> result = getCertificates(keyStore);
			if (result == null) {
				result = getDefaultCertificates(keyStore);
			}
			return result;
		} catch (ObjectCreationException e) {
			throw new IOException(e);
		}
	}

	public Secret getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(Secret pStorePassword) {
		storePassword = pStorePassword;
	}
}
