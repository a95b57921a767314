package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Reads the arguments of a CMS signer (signer, timestamp creator, revocation information,
 * policy...) from its argument space; the PDF signer factories use it. The arguments are
 * the same as for all AdES signers, see {@link AdESSignerTools}.
 */
public class CMSSignerTools {

	public static List<IX509AttributeCertificate> getAttributeCertificates(
			IArgs args) {
		return AdESSignerTools.getAttributeCertificates(args);
	}

	public static ICommitmentTypeIndication getCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		return AdESSignerTools.getCommitmentTypeIndication(args);
	}

	public static RevocationInfoDepth getRevocationInfoDepth(IArgs args) {
		return AdESSignerTools.getRevocationInfoDepth(args);
	}

	public static RevocationInfoType getRevocationInfoType(IArgs args) {
		return AdESSignerTools.getRevocationInfoType(args);
	}

	public static IPolicyReference getSignaturePolicy(IArgs args)
			throws ObjectCreationException {
		return AdESSignerTools.getSignaturePolicy(args);
	}

	public static ISigner getSigner(IArgs args) {
		return AdESSignerTools.getSigner(args);
	}

	/**
	 * @return The timestamp creator configured in args, or null if no timestamp is wanted.
	 */
	public static ITimestampCreator getTimestampCreator(IArgs args) {
		return AdESSignerTools.createTimestampCreator(args);
	}

	private CMSSignerTools() {
		super();
	}
}
