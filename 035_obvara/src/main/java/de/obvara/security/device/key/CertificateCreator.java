/*
 * Certifies a public key by building an X.509 certificate signed through an ISigner. certify first
 * takes the signer from the "signer" arg, or from the caller's supplier when that arg is absent,
 * and authenticates it. It then wraps the signer in a CertificateSigner and puts it under
 * "certificateSigner" into the args of an X509PublicKeyCertificateCreator built by that creator's
 * factory. When the "certifier" arg is present, its spec args seed those creator args. Any failure
 * along this path surfaces as a SecurityApplicationException.
 */
package de.obvara.security.device.key;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.ICertificateSigner;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.KeyPair;
import java.security.PublicKey;

/**
 * An {@link IPublicKeyCertifier} based on
 * {@link X509PublicKeyCertificateCreator}.
 * 
 * The <code>args</code> are used to build a
 * {@link X509PublicKeyCertificateCreator}.
 * 
 */
public class CertificateCreator implements IPublicKeyCertifier {
	/**
	 * This is the arg key for an ISigner instance spec; when it is absent, the caller-supplied
	 * signer is used.
	 */
	public static final String ARG_SIGNER = "signer";
	/**
	 * This is the arg key for an instance spec whose args form the base of the certificate
	 * creator's args.
	 */
	public static final String ARG_CERTIFIER = "certifier";

	/**
	 * The configuration is held by reference and read again on each certify call.
	 */
	private IArgs args;

	public CertificateCreator(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public IX509PublicKeyCertificate certify(PublicKey publicKey,
			Throwing.Specific.Supplier<ISigner, Exception> privateKeySigner)
			throws SecurityApplicationException {
		try {
			// create the signer
			//
			InstanceSpec<ISigner> signerSpec = InstanceSpec
					.get(getArgs(), ARG_SIGNER, ISigner.class, null);
			ISigner signer = null;
			// A configured signer takes precedence; privateKeySigner is invoked only when no
			// "signer" spec exists.
			if (signerSpec == null) {
				signer = privateKeySigner.get();
			} else {
				signer = signerSpec.createInstance();
			}

			// authenticate
			//
			if (signer.isBasic()) {
				// Only a basic-level signer is accepted. It is cast to IAuthenticatedApplication,
				// and get() waits for authentication to finish before any signing. An
				// authentication failure becomes an IllegalStateException, which the outer catch
				// wraps again.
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

			ICertificateSigner certificateSigner = new CertificateSigner(
					signer);
			// delegate
			//
			IArgs certifierArgs = null;
			InstanceSpec<X509PublicKeyCertificateCreator> certifierSpec = InstanceSpec
					.get(getArgs(), ARG_CERTIFIER, X509PublicKeyCertificateCreator.class, null);
			if (certifierSpec == null) {
				certifierArgs = Args.create();
			} else {
				// The spec args are copied so that adding "certificateSigner" below does not
				// change the configured args used by later calls.
				certifierArgs = certifierSpec.getArgs().copy();
			}

			// This is set after the copy, so it replaces any "certificateSigner" value taken from
			// the certifier args.
			ArgTools.putPath(certifierArgs, "certificateSigner",
					certificateSigner);
			X509PublicKeyCertificateCreator certificateCreator = (X509PublicKeyCertificateCreator) FactoryTools
					.createInstance(X509PublicKeyCertificateCreatorFactory.class,
							certifierArgs);
			// Only the public key is supplied and the private half is null, because signing goes
			// through certificateSigner.
			certificateCreator.setKeyPair(new KeyPair(publicKey, null));
			KeyCertificatePair keyPair = certificateCreator.createEntity();
			return keyPair.getCertificate();
		} catch (Exception e) {
			// Every exception, including the IllegalStateExceptions above and failures from the
			// supplier, is wrapped in a SecurityApplicationException.
			throw new SecurityApplicationException(e);
		}
	}

	public IArgs getArgs() {
		return args;
	}

}
