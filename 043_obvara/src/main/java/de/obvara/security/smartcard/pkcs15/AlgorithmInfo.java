package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;

/**
 * An algorithm supported by the card, as listed in the token info:
 * 
 * <pre>
 * AlgorithmInfo ::= SEQUENCE {
 *   reference           Reference,
 *   algorithm           INTEGER,
 *   parameters          ...,
 *   supportedOperations BIT STRING { compute-checksum(0), compute-signature(1), verify-checksum(2),
 *                         verify-signature(3), encipher(4), decipher(5), hash(6), generate-key(7) },
 *   objId               OBJECT IDENTIFIER OPTIONAL,
 *   algRef              Reference OPTIONAL }
 * </pre>
 */
public class AlgorithmInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AlgorithmInfo> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Index i names supportedOperations bit i, so the order must match the BIT STRING numbering in
	 * the class comment.
	 */
	protected final static String[] OPERATIONS = { "compute-checksum", "compute-signature", "verify-checksum", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"verify-signature", "encipher", "decipher", "hash", "generate-key" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public AlgorithmInfo() {
		super();
	}

	/**
	 * The PKCS#11 mechanism number of the algorithm, or -1.
	 */
	public int getAlgorithm() {
		// -1 when child 1 is missing or not an INTEGER.
		ASN1ValueHolder vh = getValueHolder().getChildIfTyped(1, ASN1Integer.class);
		return vh == null ? -1 : vh.toDERInteger().getValue().intValue();
	}

	/**
	 * The object identifier of the algorithm, or null.
	 */
	public String getAlgId() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(3, ASN1ObjectIdentifier.class);
		return vh == null ? null : vh.toDERObjectIdentifier().getId();
	}

	/**
	 * The card internal algorithm reference (e.g. for MSE), or -1.
	 */
	public int getAlgRef() {
		// Scans backwards from the last child, since algRef is the only INTEGER after
		// supportedOperations. Reaching the BIT STRING means there is no algRef. Example: {ref,
		// alg, params, ops, oid, 5} gives 5, and {ref, alg, params, ops} gives -1.
		for (int i = getValueHolder().size() - 1; i >= 3; i--) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			if (child != null && child.toASN1Primitive() instanceof ASN1Integer) {
				return child.toDERInteger().getValue().intValue();
			}
			if (child != null && child.toASN1Primitive() instanceof DERBitString) {
				break;
			}
		}
		return -1;
	}

	/**
	 * The parameters (child 2), or null.
	 */
	public ASN1ValueHolder getParameters() {
		// Returned whatever its type; parameters are not interpreted here.
		return getValueHolder().size() > 2 ? getValueHolder().getChild(2) : null;
	}

	/**
	 * The reference other structures use for this algorithm.
	 */
	public int getReference() {
		// -1 when child 0 is missing or not an INTEGER.
		ASN1ValueHolder vh = getValueHolder().getChildIfTyped(0, ASN1Integer.class);
		return vh == null ? -1 : vh.toDERInteger().getValue().intValue();
	}

	protected byte[] getSupportedOperationsBytes() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(2, DERBitString.class);
		return vh == null ? new byte[0] : vh.toDERBitString().getBytes();
	}

	/**
	 * operation is the bit number, e.g. 1 for compute-signature.
	 */
	public boolean isSupportedOperation(int operation) {
		return ASN1Tools.getBitStringValue(getSupportedOperationsBytes(), operation);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("reference", getReference(), null); //$NON-NLS-1$
		printer.appendMember("algorithm", getAlgorithm(), null); //$NON-NLS-1$
		printer.appendMember("supportedOperations", //$NON-NLS-1$
				ASN1Tools.getBitStringFlags(getSupportedOperationsBytes(), OPERATIONS), null);
		printer.appendMember("algId", getAlgId(), null); //$NON-NLS-1$
		printer.appendMember("algRef", getAlgRef(), null); //$NON-NLS-1$
	}
}
