/*
 * Makes RSASSA-PSS signatures over a digest computed beforehand. init binds a "RAWRSASSA-PSS"
 * engine from the "BC" provider to the private key. Each basicSign decodes the digest, derives PSS
 * parameters from the digest's algorithm, and sets them on the engine. It then feeds in only the
 * digest bytes and signs. The parameters of the latest signature are kept and exposed to callers.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * An RSASSA-PSS signer implementation using a {@link DemoDevice}.
 * 
 * 
 */
public class DemoSignerRSAPSS extends DemoSignerRSA {

	private Signature signature;

	/**
	 * Null until the first basicSign, then replaced on every call.
	 */
	private PSSParameterSpec algorithmParameterSpec;

	public DemoSignerRSAPSS(DemoDevice device) {
		super(device);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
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
			IDigest digest = DigestTools.decode(preparedData);
			// Derived per call because each prepared digest names its own algorithm; a SHA256
			// digest gives parameters for SHA256.
			algorithmParameterSpec = PSSEncoding
					.createPSSParameterSpec(digest.getAlgorithmName());
			// Parameters must be set before update and sign so this signature uses them.
			signature.setParameter(algorithmParameterSpec);
			signature.update(digest.getBytes());
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		} catch (IOException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		// Reflects the most recent basicSign and is null before any; unlike the engine, it is not
		// cleared on deauthentication.
		return algorithmParameterSpec;
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			// The raw variant expects the digest itself and does not hash the input again.
			signature = Signature.getInstance(
					"RAWRSASSA-PSS",
					"BC");
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

}
