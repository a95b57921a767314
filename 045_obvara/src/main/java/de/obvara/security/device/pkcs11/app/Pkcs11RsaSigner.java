/*
 * Plain RSA signer using CKM_RSA_PKCS, which applies PKCS#1 v1.5 padding to the given bytes but
 * does not hash them.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.tools.digest.IDigest;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.IOException;

public class Pkcs11RsaSigner extends Pkcs11Signer {

	public Pkcs11RsaSigner(Pkcs11Device device, PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
		super(device, EncryptionAlgorithm.ALG_RSA, privateKey, certificate);
	}

	@Override
	protected byte[] sign(Session session, PrivateKey privateKey, IDigest digest) throws IOException, TokenException {
		Mechanism mechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS);
		session.signInit(mechanism, privateKey);
		// Unlike the EC and PSS signers it passes digest.getEncoded() rather than the raw hash
		// bytes, since this mechanism signs exactly the data it receives.
		return session.sign(digest.getEncoded());
	}

}
