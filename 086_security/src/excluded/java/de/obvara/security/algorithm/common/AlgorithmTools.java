/*
 * Static helpers that gate algorithm-strength checks on the signature profile and convert
 * algorithm parameters between forms. The two weak-algorithm checks run a validator only for the
 * QES_SigG profile and otherwise just wrap the algorithm in a result. The parameter helpers turn
 * encoded bytes, strings, specs, maps or IArgs into an AlgorithmParameterSpec, and turn a PSS spec
 * back into IArgs; PSS is the only structured kind handled in either direction.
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
import de.obvara.tools.validation.IValidator;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;

public class AlgorithmTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * An unknown name yields a null DigestAlgorithm, which is still passed on unchanged to the
	 * validator or result. For every profile but QES_SigG no strength check is made.
	 */
	public static IValidationResult checkForWeakHashAlgorithm(CommonPKIProfile profile, String digestAlgoName) {
		IValidationResult validationResult;
		DigestAlgorithm digestAlgo = DigestAlgorithm.lookupAlgorithm(digestAlgoName);
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakDigestAlgorithmValidator();
			validationResult = validator.validate(digestAlgo);
		} else {
			validationResult = new ValidationResult(digestAlgo);
		}
		return validationResult;
	}

	/**
	 * Uses the same profile gate as the digest check, with the algorithm taken from the
	 * certificate.
	 */
	public static IValidationResult checkForWeakSignatureAlgorithm(CommonPKIProfile profile, IX509PublicKeyCertificate certificate) {
		IValidationResult validationResult;
		SignatureAlgorithm signatureAlgo = new SignatureAlgorithm(certificate);
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakSignatureAlgorithmValidator();
			validationResult = validator.validate(signatureAlgo);
		} else {
			validationResult = new ValidationResult(signatureAlgo);
		}
		return validationResult;
	}

	/**
	 * Decodes the bytes with the JCA AlgorithmParameters for the given name, and null bytes give
	 * null. The IOException from init is wrapped, so callers see only GeneralSecurityException,
	 * which also covers an unknown name or an unsupported spec class.
	 */
	public static <T extends AlgorithmParameterSpec> T toAlgorithmParameterSpec(byte[] encoded, String name,
			Class<T> class1) throws GeneralSecurityException {
		if (encoded == null) {
			return null;
		}
		AlgorithmParameters params = AlgorithmParameters.getInstance(name);
		try {
			params.init(encoded);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return params.getParameterSpec(class1);
	}

	/**
	 * Null or an empty string means no parameters and returns null, a non-empty string is
	 * rejected, and a ready spec is returned as is. A Map is first converted to IArgs, and IArgs
	 * must name the PSSParameterSpec class as factory or the call throws.
	 */
	public static AlgorithmParameterSpec toAlgorithmParameterSpec(Object algorithm)
			throws InvalidAlgorithmParameterException {
		if (algorithm == null) {
			return null;
		} else if (algorithm instanceof String) {
			if (StringTools.isEmpty((String) algorithm)) {
				return null;
			}
			throw new InvalidAlgorithmParameterException("algorithm not supported: " + algorithm);
		} else if (algorithm instanceof AlgorithmParameterSpec) {
			return (AlgorithmParameterSpec) algorithm;
		} else {
			if (algorithm instanceof Map) {
				algorithm = ArgTools.toArgs(algorithm);
			}
			if (algorithm instanceof IArgs) {
				IArgs args = (IArgs) algorithm;
				InstanceSpec spec = InstanceSpec.createFromArgs(Object.class, args);
				if (PSSParameterSpec.class.getName().equals(spec.getFactory())) {
					//
					// args.digestAlgorithm = SHA-1|SHA-224|SHA-256|SHA-384|SHA-512
					// args.saltLength = <saltLength>
					// args.trailerField = 1
					// args.mgfAlgorithm = MGF1
					//
					String digestAlgorithm = ArgTools.getString(args, "args.digestAlgorithm", null); //$NON-NLS-1$
					// Unset values default to salt length 0, trailer field 1 and mask generation
					// MGF1.
					int saltLength = ArgTools.getInt(args, "args.saltLength", 0); //$NON-NLS-1$
					int trailerField = ArgTools.getInt(args, "args.trailerField", 1); //$NON-NLS-1$
					String mgfAlgorithm = ArgTools.getString(args, "args.mgfAlgorithm", "MGF1"); //$NON-NLS-1$ //$NON-NLS-2$
					// The MGF1 mask uses the message digest too, e.g. args.digestAlgorithm=SHA-256
					// gives PSSParameterSpec(SHA-256, MGF1, MGF1(SHA-256), salt, trailer).
					return new PSSParameterSpec(digestAlgorithm, mgfAlgorithm, new MGF1ParameterSpec(digestAlgorithm),
							saltLength, trailerField);
				}
				throw new InvalidAlgorithmParameterException("algorithm not supported: " + spec.getFactory());
			}

			throw new InvalidAlgorithmParameterException("algorithm not supported: " + algorithm);
		}
	}

	/**
	 * Reverses the IArgs branch above for PSS only: the four spec values are wrapped as an
	 * InstanceSpec with the PSSParameterSpec factory and returned as args. Any other spec, or
	 * null, gives null.
	 */
	public static IArgs toArgs(AlgorithmParameterSpec parameterSpec) {
		if (parameterSpec instanceof PSSParameterSpec) {
			PSSParameterSpec spec = (PSSParameterSpec) parameterSpec;
			IArgs args = Args.create();
			args.put("saltLength", spec.getSaltLength()); //$NON-NLS-1$
			args.put("digestAlgorithm", spec.getDigestAlgorithm()); //$NON-NLS-1$
			args.put("trailerField", spec.getTrailerField()); //$NON-NLS-1$
			args.put("mgfAlgorithm", spec.getMGFAlgorithm()); //$NON-NLS-1$
			return InstanceSpec.createFromFactory(AlgorithmParameterSpec.class, PSSParameterSpec.class.getName(), args)
					.toArgs();
		}
		return null;
	}

	private AlgorithmTools() {
		super();
	}
}
