/*
 * Base for signers whose key and certificate come from a DemoDevice identity entity. The
 * constructor sets the certificate path to that entity's own certificate. Authentication hands the
 * entity's private key to the subclass's init, which builds the engine that the subclass's
 * basicSign uses. Principal creation is delegated to the device, and the encryption algorithm name
 * is read from the certificate's public key.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.demo.device.DemoDevice;

import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

/**
 * A signer implementation backed by a {@link DemoDevice}.
 * 
 * 
 */
public abstract class DemoSigner extends CommonSigner {
	/**
	 * Fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "MD5",
					"SHA1",
					"SHA256",
					"SHA384",
					"SHA512",
					"RIPEMD160",
					"RIPEMD256" });

	public DemoSigner(DemoDevice device) {
		super(device);
		// The path holds exactly one element, the entity's own certificate, with no issuer chain.
		setCertificatePath(new IX509PublicKeyCertificate[] { device
				.getIdentity().getEntity().getCertificate() });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// Runs after the parent's authentication, so a subclass engine exists only once
		// authentication has gone through.
		init(getDevice().getIdentity().getEntity().getPrivateKey());
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		// Null means no signature parameters; the PSS signer overrides this.
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed estimate of 16 * 1024 = 16384 bytes, whatever the key or data size.
		return 16 * 1024;
	}

	@Override
	public DemoDevice getDevice() {
		return (DemoDevice) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// Reports whatever the certificate key says, such as "RSA" or "EC".
		return getCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Demo signer";
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Must leave the subclass ready for basicSign; failures are reported as
	 * SecurityApplicationException.
	 */
	protected abstract void init(PrivateKey privateKey)
			throws SecurityApplicationException;

	@Override
	public boolean isBasic() {
		return true;
	}

}
