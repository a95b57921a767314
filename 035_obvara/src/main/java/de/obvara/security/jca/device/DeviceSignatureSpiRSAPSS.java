/*
 * RSA device signature engines that request RSASSA-PSS encoding by adding it to the signer
 * arguments. Nested classes fix the digester: Default passes null so createDefaultDigester
 * supplies SHA1, None uses a NullDigester, the others a named hash. engineSetParameter accepts a
 * PSSParameterSpec and switches the digester to its hash. When a digester was fixed at
 * construction, the spec must name that same algorithm.
 */
package de.obvara.security.jca.device;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.digest.NullDigester;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;

abstract public class DeviceSignatureSpiRSAPSS extends DeviceSignatureSpiRSA {

	static public class Default extends DeviceSignatureSpiRSAPSS {

		public Default() throws GeneralSecurityException {
			// Null makes the base constructor use createDefaultDigester and keeps
			// getInitialDigester null, so engineSetParameter may pick any hash.
			super(null);
		}

	}

	static public class None extends DeviceSignatureSpiRSAPSS {

		public None() throws GeneralSecurityException {
			super(new NullDigester());
		}

	}

	static public class SHA1 extends DeviceSignatureSpiRSAPSS {

		public SHA1() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA1"));
		}

	}

	static public class SHA256 extends DeviceSignatureSpiRSAPSS {

		public SHA256() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA256"));
		}

	}

	static public class SHA512 extends DeviceSignatureSpiRSAPSS {

		public SHA512() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA512"));
		}

	}

	protected DeviceSignatureSpiRSAPSS(IDigester digester)
			throws GeneralSecurityException {
		super(digester);
	}

	@Override
	protected IDigester createDefaultDigester() throws NoSuchAlgorithmException {
		// Reached only from the base constructor when it was given no digester.
		return DigestTools.createDigester("SHA1");
	}

	@Override
	protected IArgs createSignerArgs() {
		IArgs args = super.createSignerArgs();
		ArgTools.putPath(args, ARG_RSASIGNATUREENCODING, RSAENCODING_RSASSAPSS);
		return args;
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		// A null spec is ignored and the current digester stays.
		if (params == null) {
			return;
		}
		if (params instanceof PSSParameterSpec) {
			PSSParameterSpec pssParams = (PSSParameterSpec) params;
			// Only the spec's digest algorithm is read; its other fields do not reach the signer.
			DigestAlgorithm newHashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(pssParams.getDigestAlgorithm());
			if (newHashAlgorithm == null) {
				throw new InvalidAlgorithmParameterException(
						"invalid hash algorithm: "
								+ pssParams.getDigestAlgorithm());
			}
			// Both names pass through the same canonical lookup and the results are compared by
			// identity; a mismatch is refused.
			if (getInitialDigester() != null) {
				DigestAlgorithm initialHashAlgorithm = DigestAlgorithm
						.lookupAlgorithmCanonical(getInitialDigester()
								.getAlgorithmName());
				if (initialHashAlgorithm != newHashAlgorithm) {
					throw new InvalidAlgorithmParameterException(
							"invalid hash algorithm: "
									+ pssParams.getDigestAlgorithm());
				}
			}
			try {
				// The new digester replaces the old one, so data already given to update is not
				// part of the signature.
				setDigester(DigestTools.createDigester(newHashAlgorithm
						.getCanonicalName()));
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidAlgorithmParameterException(
						"invalid hash algorithm: "
								+ pssParams.getDigestAlgorithm());
			}
		} else {
			// Any other spec type is refused.
			throw new InvalidAlgorithmParameterException(
					"Only PSSParameterSpec supported");
		}
	}

}
