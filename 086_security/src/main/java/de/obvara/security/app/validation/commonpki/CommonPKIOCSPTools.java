/*
 * Applies OCSP service settings from an argument set, each setting falling back to a default when
 * its key is absent. It also lazily loads a shared key and certificate pair from a bundled PKCS#12
 * resource, which is used to sign OCSP requests. configureOCSPService gets that pair through
 * getOCSPSignatureEntity. The loader runs under the class lock and caches the pair in a static
 * field. If loading throws, the field stays null, request signing is skipped, and the next call
 * tries again.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.OCSPCache;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.ssl.SSLEnvironment;
import de.obvara.tools.yalf.api.ILogger;

import java.security.PrivateKey;
import java.util.Iterator;

public class CommonPKIOCSPTools {

	/**
	 * Cached once it has been built; stays null until an attempt completes without an exception.
	 */
	private static KeyCertificatePair ocspSignatureEntity;
	private static final ILogger Log = PACKAGE.Log;

	public static void configureOCSPService(CommonPKIOCSPService service, IArgs args) {
		// Request signing is set up only when a signing pair is available.
		if (getOCSPSignatureEntity() != null) {
			service.setRequestSignatureData("SHA1withRSA",
					getOCSPSignatureEntity().getPrivateKey(),
					getOCSPSignatureEntity().getCertificateChain());
		}
		service.setVerifyResult(true);
		try {
			// A failure to create the SSL context is only logged, and the remaining settings are
			// still applied.
			service.setSslContext(SSLEnvironment.get().createSslContext());
		} catch (Exception e) {
			Log.warn(e.getMessage());
		}
		// Defaults are META for ocspDepth, true for ocspWarnOnNoURL, 10000 for
		// ocspDefaultAcceptPeriod, 5000 for httpConnectTimeout and 15000 for httpReadTimeout.
		service.setOcspDepth(ArgTools.getEnumItem(args,
				OCSPDepth.META, "ocspDepth"));
		service.setWarnOnNoURL(ArgTools.getBoolean(args, "ocspWarnOnNoURL",
				true));
		service.setDefaultAcceptPeriod(ArgTools.getLong(args,
				"ocspDefaultAcceptPeriod", 10000));
		service.setCache(OCSPCache.get());
		service.setConnectTimeout(ArgTools.getInt(args, "httpConnectTimeout",
				5000));
		service.setReadTimeout(ArgTools.getInt(args, "httpReadTimeout", 15000));
	}
		
	/**
	 * As a static synchronized method it locks the class, so concurrent first calls load the
	 * resource only once.
	 */
	public synchronized static KeyCertificatePair getOCSPSignatureEntity() {
		if (ocspSignatureEntity == null) {
			try {
				String certPathName = "obvara OCSP Request Signing 2008.p12";
				Secret password = Secret.hide("CABAReT".toCharArray());
				StreamLocator locator = new StreamLocator(
					CommonPKIValidationContextFactory.class.getResourceAsStream(certPathName),
					certPathName, "p12");
				KeyStoreFacade facade = (KeyStoreFacade) KeyStoreFactory.get()
					.create(locator);
				facade.load(password);
				IX509PublicKeyCertificate certificate = null;
				PrivateKey privateKey = null;
				Iterator iterator = facade
					.getKeyEntities();
				// Only the first key entity in the store is used. Its private key is read with the
				// same password that opened the store.
				if (iterator.hasNext()) {
					certificate = (IX509PublicKeyCertificate) iterator.next();
					ConstantPasswordProvider provider = new ConstantPasswordProvider(
						password);
					privateKey = PrivateKeyTools.getPrivateKey(certificate,
						provider);
				}
				ocspSignatureEntity = new KeyCertificatePair(privateKey, certificate);
			} catch (Exception e) {
				// An exception skips the assignment, so the field stays null and a later call
				// loads again.
				Log.warn(e.getMessage());
			}
		}
		return ocspSignatureEntity;
	}

}
