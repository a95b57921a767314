package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;

/**
 * The PKCS#15 token info (ISO 7816-15 CIAInfo) of the card, read from EF(TokenInfo):
 * 
 * <pre>
 * TokenInfo ::= SEQUENCE {
 *   version               INTEGER {v1(0)},
 *   serialNumber          OCTET STRING,
 *   manufacturerID        Label OPTIONAL,
 *   label                 [0] Label OPTIONAL,
 *   tokenflags            TokenFlags,          -- BIT STRING
 *   securityEnvironments  SEQUENCE OF SecurityEnvironmentInfo OPTIONAL,
 *   recordInfo            [1] RecordInfo OPTIONAL,
 *   supportedAlgorithms   [2] SEQUENCE OF AlgorithmInfo OPTIONAL,
 *   issuerId              [3] Label OPTIONAL,
 *   holderId              [4] Label OPTIONAL,
 *   lastUpdate            LastUpdate OPTIONAL,
 *   preferredLanguage     PrintableString OPTIONAL, ... }
 * TokenFlags ::= BIT STRING { readonly(0), loginRequired(1), prnGeneration(2), eidCompliant(3) }
 * </pre>
 */
public class CardInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CardInfo> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The index in this array is the TokenFlags bit number, so the order must match the bit string
	 * definition.
	 */
	protected final static String[] TOKEN_FLAGS = { "readonly", "loginRequired", "prnGeneration", "eidCompliant" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public CardInfo() {
		super();
	}

	/**
	 * The string of the implicitly tagged label [tagNo], or null.
	 */
	protected String getTaggedLabel(int tagNo) {
		// The search starts at child 2, after version and serialNumber, which are never tagged.
		ASN1ValueHolder vh = getValueHolder().getNextTagged(2, tagNo);
		if (vh == null) {
			return null;
		}
		// Label.toString handles the implicitly tagged form, and the untagged string form as a
		// fallback.
		return Label.toString((ASN1TaggedObject) vh.toASN1Primitive());
	}

	public String getHolderId() {
		return getTaggedLabel(4);
	}

	/**
	 * The issuer id [3], or null.
	 */
	public String getIssuer() {
		return getTaggedLabel(3);
	}

	/**
	 * The token label [0]; the empty string if the token has none.
	 */
	public String getLabel() {
		String label = getTaggedLabel(0);
		// Callers get "" rather than null, so they can use the label without a null check.
		return label == null ? "" : label; //$NON-NLS-1$
	}

	/**
	 * The manufacturer id, or null.
	 */
	public String getManufacturerID() {
		// the untagged string following the serial number
		for (int i = 2; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			if (child == null) {
				continue;
			}
			ASN1Primitive value = child.toASN1Primitive();
			if (value instanceof ASN1String) {
				return ((ASN1String) value).getString();
			}
			// Stop at the tokenflags BIT STRING. The PrintableString preferredLanguage comes after
			// it and must not be read as the manufacturer id.
			if (value instanceof DERBitString) {
				break;
			}
		}
		return null;
	}

	/**
	 * The supported algorithms [2] (empty if none are listed).
	 */
	public List<AlgorithmInfo> getSupportedAlgorithms() {
		List<AlgorithmInfo> result = new ArrayList<AlgorithmInfo>();
		// Reads the [2] supportedAlgorithms list.
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(2, 2, false);
		if (vh != null) {
			for (ASN1ValueHolder child : vh) {
				// Entries that are not SEQUENCEs are skipped rather than rejected.
				if (child != null && child.isSequence()) {
					result.add(AlgorithmInfo.FACTORY.create(child));
				}
			}
		}
		return result;
	}

	/**
	 * The supported algorithm with the given reference, or null.
	 */
	public AlgorithmInfo getSupportedAlgorithm(int reference) {
		// Linear search: if two algorithm infos share a reference, the first one listed wins.
		for (AlgorithmInfo info : getSupportedAlgorithms()) {
			if (info.getReference() == reference) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The security environments (empty if none are listed).
	 */
	public List<SecurityEnvironmentInfo> getSecurityEnvironmentInfo() {
		List<SecurityEnvironmentInfo> result = new ArrayList<SecurityEnvironmentInfo>();
		// The first untagged SEQUENCE from child 2 on is securityEnvironments; recordInfo and the
		// other later fields are tagged.
		ASN1ValueHolder vh = getValueHolder().getNextTyped(2, ASN1Sequence.class);
		if (vh != null) {
			for (ASN1ValueHolder child : vh) {
				if (child != null && child.isSequence()) {
					result.add(SecurityEnvironmentInfo.FACTORY.create(child));
				}
			}
		}
		return result;
	}

	/**
	 * The serial number as hex string, or null.
	 */
	public String getSerialNumber() {
		byte[] bytes = getSerialNumberBytes();
		return bytes == null ? null : HexTools.bytesToHexString(bytes);
	}

	public byte[] getSerialNumberBytes() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0, ASN1OctetString.class);
		if (vh != null) {
			return ((ASN1OctetString) vh.toASN1Primitive()).getOctets();
		}
		return null;
	}

	protected byte[] getTokenFlagBytes() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(1, DERBitString.class);
		// Absent token flags give an empty array rather than null.
		return vh == null ? new byte[0] : vh.toDERBitString().getBytes();
	}

	public int getVersion() {
		ASN1ValueHolder vh = getValueHolder().getChildIfTyped(0, ASN1Integer.class);
		// Gives -1 if child 0 is not an INTEGER. intValue keeps only the low 32 bits of a larger
		// value.
		return vh == null ? -1 : vh.toDERInteger().getValue().intValue();
	}

	public boolean isLoginRequired() {
		return de.obvara.asn1.model.ASN1Tools.getBitStringValue(getTokenFlagBytes(), 1);
	}

	public boolean isReadOnly() {
		return de.obvara.asn1.model.ASN1Tools.getBitStringValue(getTokenFlagBytes(), 0);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("version", getVersion(), null); //$NON-NLS-1$
		printer.appendMember("serialNumber", getSerialNumber(), null); //$NON-NLS-1$
		printer.appendMember("manufacturerID", getManufacturerID(), null); //$NON-NLS-1$
		printer.appendMember("label", getLabel(), null); //$NON-NLS-1$
		printer.appendMember("tokenFlags", //$NON-NLS-1$
				de.obvara.asn1.model.ASN1Tools.getBitStringFlags(getTokenFlagBytes(), TOKEN_FLAGS), null);
		printer.appendMember("securityEnvironments", getSecurityEnvironmentInfo(), null); //$NON-NLS-1$
		printer.appendMember("supportedAlgorithms", getSupportedAlgorithms(), null); //$NON-NLS-1$
		printer.appendMember("issuerId", getIssuer(), null); //$NON-NLS-1$
		printer.appendMember("holderId", getHolderId(), null); //$NON-NLS-1$
	}
}
