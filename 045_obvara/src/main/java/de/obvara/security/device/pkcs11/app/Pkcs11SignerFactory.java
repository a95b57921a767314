/*
 * Builds the PKCS#11 signer for a device from creation arguments. The optional signerIdentifier
 * argument becomes a certificate filter, which finds a private key with its certificate on the
 * device. The key's class then picks the signer: EC keys get the EC signer, and RSA keys get the
 * PSS or plain RSA signer depending on the configured encoding. A failed lookup, a missing key or
 * certificate, or an unsupported key class ends in an ObjectCreationException.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import iaik.pkcs.pkcs11.objects.ECPrivateKey;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.util.function.Predicate;

/**
 * Factory for {@link Pkcs11Signer}.
 */
public class Pkcs11SignerFactory extends CommonSignerFactory<Pkcs11Device, Pkcs11Signer>
{
	/**
	 * Parsed by RsaSignatureEncoding.fromName, which drops hyphens and underscores and ignores
	 * case, so "rsa-pss" and "RSA_PSS" both give RSAPSS; an unknown name throws
	 * IllegalArgumentException unwrapped.
	 */
	public static final String ARG_RSA_SIGNATURE_ENCODING = "rsaSignatureEncoding";

	/**
	 * The default for {@link #ARG_RSA_SIGNATURE_ENCODING}.
	 */
	public static final RsaSignatureEncoding DEFAULT_RSA_SIGNATURE_ENCODING = RsaSignatureEncoding.RSA;

	@Override
	protected Pkcs11Signer basicCreateApp(IArgs args) throws ObjectCreationException {
		Pkcs11Device device = getDevice(args);
		CertifiedPrivateKey certifiedKey = findPrivateKey(device, args);
		PrivateKey privateKey = certifiedKey.privateKey();
		IX509PublicKeyCertificate certificate = certifiedKey.certificate();
		// The RSA case checks the encoding only here, so a missing argument falls back to the
		// plain RSA signer.
		if (privateKey instanceof RSAPrivateKey) {
			return getRsaSignatureEncoding(args) == RsaSignatureEncoding.RSAPSS
					? new Pkcs11RsaPssSigner(device, privateKey, certificate)
					: new Pkcs11RsaSigner(device, privateKey, certificate);
		}
		if (privateKey instanceof ECPrivateKey) {
			return new Pkcs11EcSigner(device, privateKey, certificate);
		}
		// Any key class other than RSA or EC ends up here.
		throw new ObjectCreationException(
				PACKAGE.Messages.getString("Pkcs11SignerFactory.unsupportedPrivateKeyType"));
	}

	/**
	 * Resolves a {@link CertifiedPrivateKey} from the signer and device configuration.
	 * <p>
	 * Throws an {@link ObjectCreationException} if token requirements specified by
	 * {@code args} were invalid or unsatisfiable, and protocol related exceptions.
	 */
	private CertifiedPrivateKey findPrivateKey(Pkcs11Device device, IArgs args)
			throws ObjectCreationException
	{
		CertifiedPrivateKey certifiedPrivateKey;
		try {
			SignerIdentifier signerIdentifier = getSignerIdentifier(args);
			// Pkcs11Exception is the only exception wrapped; a null result is handled below.
			certifiedPrivateKey = signerIdentifier.findPrivateKey(device);
		} catch (Pkcs11Exception exception) {
			throw new ObjectCreationException(
					PACKAGE.Messages.getString("Pkcs11SignerFactory.failedToLookUpPrivateKey"),
					exception);
		}
		// By the SignerIdentifier contract, null means no matching or valid objects were found on
		// the token.
		if (certifiedPrivateKey == null) {
			throw new ObjectCreationException(
					PACKAGE.Messages.getString("Pkcs11SignerFactory.privateKeyNotFound"));
		}
		// Each signer class is constructed with the certificate, so a key without one is rejected.
		if (certifiedPrivateKey.certificate() == null) {
			throw new ObjectCreationException(
					PACKAGE.Messages.getString("Pkcs11SignerFactory.certificateNotFound"));
		}
		return certifiedPrivateKey;
	}

	private SignerIdentifier getSignerIdentifier(IArgs args) throws ObjectCreationException {
		Object signerIdentifierArg = ArgTools.getObject(args, "signerIdentifier", null);
		IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(signerIdentifierArg);
		// Without a signerIdentifier argument, or when no filter is created from it, the predicate
		// accepts every certificate.
		return new CertificateFilterSignerIdentifier(
				filter == null ? (c) -> true : (Predicate<IX509Certificate>) filter);
	}

	private RsaSignatureEncoding getRsaSignatureEncoding(IArgs args) {
		// A missing argument gives DEFAULT_RSA_SIGNATURE_ENCODING, so fromName is never called
		// with null.
		String signatureEncoding = ArgTools.getString(args, ARG_RSA_SIGNATURE_ENCODING, null);
		return signatureEncoding == null
				? DEFAULT_RSA_SIGNATURE_ENCODING
				: RsaSignatureEncoding.fromName(signatureEncoding);
	}

	public Class<Pkcs11Signer> getResultType() {
		return Pkcs11Signer.class;
	}
}
