/*
 * Answers JCA service lookups dynamically rather than from registered entries. A KeyStore request
 * with any algorithm name yields a fresh WrappedSignerKeystoreSpi over the signer. A Signature
 * request derives a digest algorithm from the signature algorithm name and yields a
 * WrappedSignerSignatureSpi with its own new digester. All other types fall through to the default
 * lookup.
 */
package de.obvara.security.jca.wrappedsigner;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * provides keystore and signature engine implementations for a single signer
 * 
 * 
 */
public class WrappedSignerProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private ISigner signer;

	public WrappedSignerProvider(ISigner signer) {
		// The provider name defaults to the signer's class name.
		this(signer, signer.getClass().getName());
	}

	public WrappedSignerProvider(ISigner signer, String name) {
		super(name, 1.0, ""); // $NON-NLS-1$
		this.signer = signer;
	}

	@Override
	public synchronized Service getService(final String type,
			final String algorithm) {
		if (KEYSTORE.equals(type)) {
			// The algorithm name is not checked here; the class name is empty because newInstance
			// is overridden.
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new WrappedSignerKeystoreSpi(signer);
				}
			};
		}
		if (SIGNATURE.equals(type)) {
			String hashAlgorithmName = SignatureAlgorithm
					.deriveHashAlgorithmName(algorithm);
			final DigestAlgorithm hashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(hashAlgorithmName);
			// An unrecognised digest gives no service, so the JCA treats the algorithm as
			// unavailable from this provider.
			if (hashAlgorithm == null) {
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					IDigester digester;
					try {
						// Each engine instance gets its own digester, so concurrent Signature
						// objects do not share hash state; a missing digest yields null.
						digester = DigestTools.createDigester(hashAlgorithm
								.getCanonicalName());
					} catch (NoSuchAlgorithmException e) {
						return null;
					}
					return new WrappedSignerSignatureSpi(signer, digester);
				}
			};
		}
		return super.getService(type, algorithm);
	}
}
