/*
 * Certifies a public key with the caller's signer and takes no configuration of its own. The
 * resulting certificate gets a random UUID as common name and a validity end one calendar year
 * after the call. The signer must be basic level and is authenticated first. It is then wrapped in
 * a CertificateSigner and passed, together with validTo and commonName, to an
 * X509PublicKeyCertificateCreator built by its factory. Any failure surfaces as a
 * SecurityApplicationException.
 */
package de.obvara.security.device.key;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * The default implementation of the {@link IPublicKeyCertifier} interface. It
 * creates a certificate valid for one year with a random common name.
 * 
 */
public class DefaultCertifier implements IPublicKeyCertifier {

	@Override
	public IX509PublicKeyCertificate certify(PublicKey publicKey,
			Throwing.Specific.Supplier<ISigner, Exception> privateKeySigner)
			throws SecurityApplicationException {
		try {
			// The supplier is invoked on every call, so each certificate is signed by whatever
			// signer it returns at that moment.
			ISigner signer = privateKeySigner.get();

			// authenticate
			//
			if (signer.isBasic()) {
				// As in CertificateCreator, authentication is awaited before signing, and
				// non-basic signers are rejected.
				try {
					((IAuthenticatedApplication) signer).authenticate().get();
				} catch (Exception e) {
					throw new IllegalStateException(
							"Cannot authenticate with signer app: "
									+ e.getMessage(), e);
				}
			} else {
				throw new IllegalStateException("signer must be on basic level");
			}
			CertificateSigner certificateSigner = new CertificateSigner(signer);

			// delegate
			//
			IArgs certifierArgs = Args.create();
			// valid to today + 1 year
			//
			Calendar calValidTo = new GregorianCalendar();
			// The calendar starts at the current time in the default time zone, so validTo lies
			// one calendar year ahead and keeps the time of day.
			calValidTo.add(Calendar.YEAR, 1);
			// validTo is put as a plain top-level key, while the values below go in through
			// ArgTools.putPath.
			certifierArgs.put("validTo", calValidTo.getTime());

			// common name is a random token
			//
			ArgTools.putPath(certifierArgs, "commonName", UUID.randomUUID().toString());
			
			ArgTools.putPath(certifierArgs, "certificateSigner",
					certificateSigner);
			X509PublicKeyCertificateCreator certificateCreator = (X509PublicKeyCertificateCreator) FactoryTools
					.createInstance(X509PublicKeyCertificateCreatorFactory.class,
							certifierArgs);
			// Only the public key is given; the private half is null because signing goes through
			// certificateSigner.
			certificateCreator.setKeyPair(new KeyPair(publicKey, null));
			KeyCertificatePair keyCertPair = certificateCreator.createEntity();
			return keyCertPair.getCertificate();
		} catch (Exception e) {
			// Every exception, including the authentication IllegalStateExceptions, is wrapped in
			// a SecurityApplicationException.
			throw new SecurityApplicationException(e);
		}
	}

}
