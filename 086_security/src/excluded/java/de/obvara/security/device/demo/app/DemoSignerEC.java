/*
 * Produces ECDSA signatures over a digest computed beforehand. init binds a "NONEwithECDSA" engine
 * from the "BC" provider to the private key. basicSign decodes the prepared data into a digest and
 * signs only its bytes. Deauthentication and disposal drop the engine, so signing needs a fresh
 * authentication.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * An ECDSA signer implementation using a {@link DemoDevice}.
 * 
 * 
 */
public class DemoSignerEC extends DemoSigner {

	private Signature signature;

	public DemoSignerEC(DemoDevice device) {
		super(device);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// With the engine gone, the next signature needs another authentication to run init again.
		signature = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		signature = null;
	}

	@Override
	protected byte[] basicSign(byte[] preparedData)
			throws SecurityApplicationException {
		try {
			// The prepared data carries an encoded digest. The NONE variant does no hashing
			// itself, so exactly the decoded hash bytes must be fed in.
			IDigest digest = DigestTools.decode(preparedData);
			signature.update(digest.getBytes());
			return signature.sign();
		} catch (SignatureException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		} catch (IOException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			// A missing "BC" provider or an unusable key surfaces here and is wrapped.
			signature = Signature.getInstance("NONEwithECDSA", "BC");
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

}
