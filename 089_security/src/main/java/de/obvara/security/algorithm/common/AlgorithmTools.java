/*
 * Connects the algorithm registries to validation and to JCA parameter objects. The weak-algorithm
 * checks resolve names through the DigestAlgorithm and EncryptionAlgorithm registries and run a
 * validator only for the QES_SigG profile. The parameter helpers convert between encoded bytes,
 * plain arg maps and AlgorithmParameterSpec. For PSS, toArgs and the Object overload of
 * toAlgorithmParameterSpec form a round trip that stores the digest by OID and reads it back as a
 * canonical name.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;

public class AlgorithmTools {

	/**
	 * Resolves the name to its canonical digest, so SHA1 and 1.3.14.3.2.26 both land on ALG_SHA1;
	 * an unregistered name gives null, which is passed on as the target. Other profiles wrap the
	 * target in a ValidationResult without running the weak-digest validator.
	 */
	public static IValidationResult checkForWeakHashAlgorithm(final CommonPKIProfile profile,
			final String hashAlgorithmName) {
		final DigestAlgorithm target = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
		if (profile == CommonPKIProfile.QES_SigG) {
			final WeakDigestAlgorithmValidator validator = new WeakDigestAlgorithmValidator();
			return validator.validate(target);
		}
		return new ValidationResult(target);
	}

	public static IValidationResult checkForWeakSignatureAlgorithm(final CommonPKIProfile profile,
			final IX509PublicKeyCertificate cert) {
		// The certificate key's algorithm name is resolved against the encryption registry. The
		// SignatureAlgorithm built from it carries only that algorithm and the key bit size, with
		// digest and encoding set to their unknown constants.
		final EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.lookupAlgorithmCanonical(cert
				.getPublicKey().getAlgorithm());
		final SignatureAlgorithm target = new SignatureAlgorithm(null, null, encryptionAlgorithm,
				DigestAlgorithm.ALG_UNKNOWN, EncodingAlgorithm.ALG_UNKNOWN, cert.getKeyBitSize(), null);
		if (profile == CommonPKIProfile.QES_SigG) {
			final WeakSignatureAlgorithmValidator validator = new WeakSignatureAlgorithmValidator("certificate");
			return validator.validate(target);
		}
		return new ValidationResult(target);
	}

	/**
	 * Create an algorithm parameter spec (of subtype paramSpec) from the encoded
	 * representation in <code>encoded</code> for an algorithm given by
	 * <code>algorithmName</code>.
	 *
	 * @return The instance of type paramSpec representing these parameters, or
	 *         null if <code>encoded</code> is null.
	 */
	public static <T extends AlgorithmParameterSpec> T toAlgorithmParameterSpec(byte[] encoded, String algorithmName,
			Class<T> paramSpec) throws GeneralSecurityException {
		// Null input returns before any provider lookup. An unknown algorithmName makes
		// getInstance throw, and an IOException from decoding is wrapped, so callers deal only
		// with GeneralSecurityException.
		if (encoded == null) {
			return null;
		}
		AlgorithmParameters algParams = AlgorithmParameters.getInstance(algorithmName);
		try {
			algParams.init(encoded);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return algParams.getParameterSpec(paramSpec);
	}

	/**
	 * Accepts null, an empty string, an existing spec, a Map or IArgs. Only a PSS factory
	 * description is turned into a new spec; every other form ends in
	 * InvalidAlgorithmParameterException.
	 */
	public static AlgorithmParameterSpec toAlgorithmParameterSpec(Object value)
			throws InvalidAlgorithmParameterException {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			if (StringTools.isEmpty((String) value)) {
				return null;
			}
			// parameters given as string are not supported
			throw new InvalidAlgorithmParameterException("algorithm not supported: " + value);
		}
		if (value instanceof AlgorithmParameterSpec) {
			return (AlgorithmParameterSpec) value;
		}
		if (value instanceof Map) {
			value = ArgTools.toArgs(value);
		}
		if (value instanceof IArgs) {
			final IArgs args = (IArgs) value;
			final InstanceSpec spec = InstanceSpec.createFromArgs(Object.class, args);
			// Settings are read under the args. prefix, with defaults of salt length 0, trailer
			// field 1 and MGF name MGF1. The digest may be any registered name or OID:
			// 2.16.840.1.101.3.4.2.1 becomes SHA-256, which feeds both the PSS digest and the MGF1
			// digest.
			if (PSSParameterSpec.class.getName().equals(spec.getFactory())) {
				final String tmpAlgoName = ArgTools.getString(args, "args.digestAlgorithm", null);
				final String hashAlgoName = DigestAlgorithm.lookupAlgorithmName(tmpAlgoName);
				final int saltLength = ArgTools.getIntStrict(args, "args.saltLength", 0);
				final int trailer = ArgTools.getIntStrict(args, "args.trailerField", 1);
				final String mgfName = ArgTools.getString(args, "args.mgfAlgorithm", "MGF1");
				return new PSSParameterSpec(hashAlgoName, mgfName, new MGF1ParameterSpec(hashAlgoName), saltLength,
						trailer);
			}
			throw new InvalidAlgorithmParameterException("algorithm not supported: " + spec.getFactory());
		}
		throw new InvalidAlgorithmParameterException("algorithm not supported: " + value);
	}

	public static IArgs toArgs(AlgorithmParameterSpec algorithmParameterSpec) {
		// Writes the digest as the canonical OID, so SHA256 becomes 2.16.840.1.101.3.4.2.1, which
		// the Object overload of toAlgorithmParameterSpec turns back into SHA-256. Any spec other
		// than PSS yields null.
		if (algorithmParameterSpec instanceof PSSParameterSpec) {
			final PSSParameterSpec pssSpec = (PSSParameterSpec) algorithmParameterSpec;
			final IArgs args = Args.create();
			args.put("saltLength", pssSpec.getSaltLength());
			args.put("digestAlgorithm", DigestAlgorithm.lookupOID(pssSpec.getDigestAlgorithm()));
			args.put("trailerField", pssSpec.getTrailerField());
			args.put("mgfAlgorithm", pssSpec.getMGFAlgorithm());
			final InstanceSpec spec = InstanceSpec.createFromFactory(AlgorithmParameterSpec.class,
					PSSParameterSpec.class.getName(), args);
			return spec.toArgs();
		}
		return null;
	}

	private AlgorithmTools() {
		super();
	}

}
