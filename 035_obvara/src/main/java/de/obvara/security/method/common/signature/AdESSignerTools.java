package de.obvara.security.method.common.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.List;

/**
 * Tools for conversion args to objects for signature generation.
 */
public class AdESSignerTools {

	protected static final String ARG_INCLUDEOCSP = "includeOcsp"; // $NON-NLS-1$

	/**
	 * Indicates the requested revocation info {@link RevocationInfoDepth}.
	 */
	public static final String ARG_INCLUDEREVOCATIONINFO = "includeRevocationInfo"; // $NON-NLS-1$

	/**
	 * Indicates the requested revocation info {@link RevocationInfoDepth}.
	 */
	public static final String ARG_REVOCATION_INFO_DEPTH = "revocationInfoDepth"; // $NON-NLS-1$

	/**
	 * Indicates the requested revocation info {@link RevocationInfoType}.
	 */
	public static final String ARG_REVOCATION_INFO_TYPE = "revocationInfoType"; // $NON-NLS-1$

	/**
	 * Create an {@link ITimestampCreator} from the given args.
	 * 
	 * @param args
	 * @return A new {@link ITimestampCreator} or null.
	 */
	public static ITimestampCreator createTimestampCreator(IArgs args) {
		// The device argument takes precedence; the deprecated service name is read only when it
		// is absent.
		Object value = args.get(ISignatureContainerBuilder.ARG_TIMESTAMPDEVICE);
		if (value == null) {
			value = ArgTools.getString(args,
					ISignatureContainerBuilder.ARG_TIMESTAMPSERVICENAME, null);
		}
		try {
			// A null value is passed on as is; what is returned for it depends on TimestampTools.
			return TimestampTools.createTimestampCreator(value);
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException("'timestampDevice' invalid", //$NON-NLS-1$
					ExceptionTools.unwrap(e));
		}
	}

	/**
	 * Extract the attribute certificates from the given args.
	 * 
	 * @return A list of {@link IX509AttributeCertificate}s
	 */
	public static List<IX509AttributeCertificate> getAttributeCertificates(
			IArgs args) {
		return ArgTools.getList(args,
				ISignatureContainerBuilder.ARG_ATTRIBUTECERTIFICATES,
				Collections.emptyList());
	}

	/**
	 * Extract the {@link ICommitmentTypeIndication} from the given args.
	 * 
	 * @return The {@link ICommitmentTypeIndication} or null.
	 */
	public static ICommitmentTypeIndication getCommitmentTypeIndication(IArgs args)
			throws ObjectCreationException {
		Object value = args.get(ISignatureContainerBuilder.ARG_COMMITMENTTYPE);
		if (value == null) {
			return null;
		}
		return PolicyTools
				.createCommitmentTypeIndication(value);
	}

	/**
	 * Extract the {@link RevocationInfoDepth} from the given args.
	 * 
	 * @param args
	 * 
	 * @return The requested {@link RevocationInfoDepth}.
	 */
	public static RevocationInfoDepth getRevocationInfoDepth(IArgs args) {
		// Resolution order: explicit depth, then ALL if the conformance level requires validation
		// data, then the includeRevocationInfo argument, then SIGNER if includeOcsp is true, then
		// the META default. The first non-null result wins.
		RevocationInfoDepth depth = ArgTools.getEnumItem(args,
				RevocationInfoDepth.META, ARG_REVOCATION_INFO_DEPTH,
				(RevocationInfoDepth) null);
		if (depth == null) {
			// Without a conformance argument, level B is assumed.
			ConformanceLevel level = SignatureCreationService
					.getConformanceLevel(args, ConformanceLevel.B);
			if (level.isValidationDataRequired()) {
				depth = RevocationInfoDepth.ALL;
			}
		}

		if (depth == null) {
			depth = ArgTools.getEnumItem(args, RevocationInfoDepth.META,
					ARG_INCLUDEREVOCATIONINFO, (RevocationInfoDepth) null);

		}

		if (depth == null) {
			if (ArgTools.getBoolStrict(args, ARG_INCLUDEOCSP, false)) {
				depth = RevocationInfoDepth.SIGNER;
			}
		}

		if (depth == null) {
			depth = RevocationInfoDepth.META.getDefault();
		}
		return depth;
	}

	/**
	 * Extract the {@link RevocationInfoType} from the given args.
	 * 
	 * 
	 * @return The requested {@link RevocationInfoType} or the default one.
	 */
	public static RevocationInfoType getRevocationInfoType(IArgs args) {
		// Returns the META default (ANY) when the type is not given.
		return ArgTools.getEnumItem(args, RevocationInfoType.META,
				ARG_REVOCATION_INFO_TYPE);
	}

	/**
	 * Extract signature options from the given args.
	 * 
	 * @return The {@link SignatureOptions} to be used.
	 */
	public static SignatureOptions getSignatureOptions(IArgs args) {
		ValidationDataOptions validationDataOptions = getValidationDataOptions(args);
		ConformanceLevel level = SignatureCreationService.getConformanceLevel(
				args, ConformanceLevel.B);
		// A timestamp is requested if it is set explicitly, if a device or service name is given,
		// or if the conformance level requires one.
		boolean addTimestamp = ArgTools.getBoolStrict(args,
				"digestSigner.args.addTimestamp", false);
		// Builds a device to check the argument, so an invalid device name throws
		// IllegalArgumentException here, even when no timestamp is wanted.
		boolean hasTimestampCreator = hasTimestampCreator(args);
		return new SignatureOptions(
				addTimestamp || hasTimestampCreator
						|| level.isTimestampRequired(), hasTimestampCreator,
				validationDataOptions);
	}

	/**
	 * Extract the {@link IPolicyReference} from the given args.
	 * 
	 * @return The {@link IPolicyReference} or null.
	 */
	public static IPolicyReference getSignaturePolicy(IArgs args)
			throws ObjectCreationException {
		Object value = args.get(ISignatureContainerBuilder.ARG_SIGNATUREPOLICY);
		if (value == null) {
			return null;
		}
		return PolicyTools.createPolicyReference(value);
	}

	/**
	 * Extract the {@link ISigner} from the given args.
	 * 
	 * @param args
	 * 
	 * @return The {@link ISigner} to be used.
	 */
	public static ISigner getSigner(IArgs args) {
		// Returns null when no signer argument is present; a value of another type causes a
		// ClassCastException.
		return (ISigner) args
				.get(ISignatureContainerBuilder.ARG_SIGNER);
	}

	/**
	 * Extract validation data options from the args.
	 * 
	 * @param args
	 * 
	 * @return A new {@link ValidationDataOptions} object.
	 */
	public static ValidationDataOptions getValidationDataOptions(IArgs args) {
		RevocationInfoDepth depth = getRevocationInfoDepth(args);
		RevocationInfoType type = getRevocationInfoType(args);
		return new ValidationDataOptions(depth, type);
	}

	/**
	 * 
	 * @param args
	 * 
	 * @return True if the given args contain a timestamp creator.
	 */
	public static boolean hasTimestampCreator(IArgs args) {
		// Uses the same lookup order as createTimestampCreator, but only checks whether a device
		// could be created.
		Object value = args.get(ISignatureContainerBuilder.ARG_TIMESTAMPDEVICE);
		if (value == null) {
			value = ArgTools.getString(args,
					ISignatureContainerBuilder.ARG_TIMESTAMPSERVICENAME, null);
		}
		try {
			return TimestampTools.createTimestampDevice(value) != null;
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException("'timestampDevice' invalid", //$NON-NLS-1$
					ExceptionTools.unwrap(e));
		}
	}

	/**
	 * Determine if certificates should be included.
	 * 
	 * @param args
	 * 
	 * @return True if certificates should be included.
	 */
	public static boolean isIncludeCertificates(IArgs args) {
		// Certificates are included unless the argument is explicitly false.
		return ArgTools.getBoolStrict(args,
				ISignatureContainerBuilder.ARG_INCLUDECERTIFICATES, true);
	}

	private AdESSignerTools() {
		super();
	}
}
