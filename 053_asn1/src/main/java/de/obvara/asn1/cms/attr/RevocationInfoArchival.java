package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * <pre>
 * RevocationInfoArchival ::= SEQUENCE {
 * 		crlVals       [0] SEQUENCE OF CRLs OPTIONAL,
 * 		ocspVals      [1] SEQUENCE OF OCSPResponse OPTIONAL,
 * 		otherRevVals  [2] OtherRevVals OPTIONAL }
 * 
 * OtherRevVals ::= SEQUENCE {
 * 		otherRevValType   OTHER-REVOCATION-INFO.&id({OtherRevValSet}),
 * 		otherRevVals      OTHER-REVOCATION-INFO.&Type
 * 			({OtherRevValSet}{@otherRevValType})}
 * 
 * CRLs ::= SEQUENCE {
 * 		crlOcspRef   [0] CrlOcspRef OPTIONAL,
 * 		crlValidatedID   [1] CrlValidatedID OPTIONAL,
 * 		crlValue         CertificateList }
 * 
 * CrlValidatedID ::= SEQUENCE {
 * 		crlIdentifier    CrlIdentifier,
 * 		crlHash          OtherHash OPTIONAL }
 * 
 * CrlIdentifier ::= SEQUENCE {
 * 		crlissuer Name,
 * 		crlIssuedTime GeneralizedTime,
 * 		crlNumber INTEGER OPTIONAL }
 * 
 * CrlOcspRef ::= SEQUENCE {
 * 		crlids      [0] CRLListID OPTIONAL,
 * 		ocspids     [1] OcspListID OPTIONAL,
 * 		otherRev    [2] OtherRevRefs OPTIONAL }
 * 
 * CRLListID ::= SEQUENCE {
 * 		crls        SEQUENCE OF CrlValidatedID}
 * 
 * OcspListID ::= SEQUENCE {
 * 		ocspResponses    SEQUENCE OF OcspResponsesID }
 * 
 * OcspResponsesID ::= SEQUENCE {
 * 		ocspIdentifier   OcspIdentifier,
 * 		ocspRepHash OtherHash OPTIONAL }
 * 
 * OcspIdentifier ::= SEQUENCE {
 * 		ocspResponderID ResponderID, -- as in OCSP response data,
 * 		producedAt GeneralizedTime }
 * 
 * OtherRevRefs ::= SEQUENCE {
 * 		otherRevRefType   OTHER-REVOCATION-INFO.&id,
 * 		otherRevRefs      ANY DEFINED BY otherRevRefType }
 * </pre>
 */
public class RevocationInfoArchival extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<RevocationInfoArchival> {
	}

	public final static Factory FACTORY = new Factory();

	/**
	 * Add an item to the CRL-List
	 * 
	 * @param asn1CRL
	 *            parsed CertificateList object
	 */
	public void addCRL(ASN1Encodable asn1CRL) {
		// crlVals is kept as the first element, inserted in front of any ocspVals when first
		// needed.
		ASN1ValueHolder crlVals = getCrlVals();
		if (crlVals == null) {
			crlVals = new ASN1SequenceHolder();
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, crlVals);
			// Inserting at 0 shifts an existing ocspVals to position 1.
			getValueHolder().insertChild(0, tagged);
		}
		crlVals.addChild(asn1CRL);
	}

	/**
	 * @param asn1OCSPResponse
	 *            parsed OCSPResponse object
	 */
	public void addOCSP(ASN1Encodable asn1OCSPResponse) {
		ASN1ValueHolder ocspVals = getOCSPVals();
		if (ocspVals == null) {
			ocspVals = new ASN1SequenceHolder();
			// ocspVals at tag 1
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1, ocspVals);
			// The fixed slot keeps the sequence order crlVals, ocspVals, otherRevVals.
			if (getCrlVals() == null) {
				// no crlVals, ocspVals become the first element
				getValueHolder().insertChild(0, tagged);
			} else {
				// crlVals always at 0, ocspVals always at 1
				getValueHolder().insertChild(1, tagged);
			}
		}
		// The OCSP response is appended to the existing or newly created list.
		ocspVals.addChild(asn1OCSPResponse);
	}

	public RevocationInfoArchival copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * get the CRL at given index
	 * 
	 * @see "RFC 2459"
	 * @param index
	 *            index
	 * @return parsed <code>CertificateList</code>
	 */
	public CertificateList getCRL(int index) {
		ASN1ValueHolder crls = getCrlVals();
		if (crls == null) {
			return null;
		}
		ASN1ValueHolder obj = crls.getChild(index);
		// The index is not range checked here; a missing or out of range entry is handled by
		// getChild and getInstance.
		return CertificateList.getInstance(obj);
	}

	/**
	 * Get the number of CRLs in this CRL archive
	 * 
	 * @return the number of CRLs
	 */
	public int getCRLCount() {
		ASN1ValueHolder crls = getCrlVals();
		if (crls == null) {
			return 0;
		}
		return crls.size();

	}

	/**
	 * get all CRLs
	 * 
	 * @see "RFC 2459"
	 * @return list of parsed <code>CertificateList</code>
	 */
	@SuppressWarnings("unchecked")
	public List getCRLs() {
		// No crlVals gives a shared immutable empty list.
		if (getCRLCount() == 0) {
			return Collections.emptyList();
		}
		// The count is re-read each loop pass, so each CRL is looked up through getCrlVals again.
		List result = new ArrayList(getCRLCount());
		for (int i = 0; i < getCRLCount(); i++) {
			CertificateList crl = getCRL(i);
			result.add(crl);
		}
		return result;
	}

	/**
	 * @return ASN1ValueHolder
	 */
	protected ASN1ValueHolder getCrlVals() {
		// Searches from position 0 for the explicit [0] tag and returns its content, or null when
		// absent.
		return getValueHolder().getNextTaggedGetChild(0, 0, true);
	}

	/**
	 * get the OCSP at given index
	 * 
	 * @param index
	 * @return parsed <code>OCSPResponse</code>
	 */
	public OCSPResponse getOCSP(int index) {
		ASN1ValueHolder ocsps = getOCSPVals();
		if (ocsps == null) {
			return null;
		}
		ASN1ValueHolder obj = ocsps.getChild(index);
		return OCSPResponse.getInstance(obj);
	}

	/**
	 * Return the number of OCSP Responses contained in this archive
	 * 
	 * @return the number of OCSP Responses
	 */
	public int getOCSPCount() {
		ASN1ValueHolder ocsps = getOCSPVals();
		if (ocsps == null) {
			return 0;
		}
		return ocsps.size();
	}

	/**
	 * get all OCSPs
	 * 
	 * @return list of parsed <code>OCSPResponses</code>
	 */
	public List<OCSPResponse> getOCSPs() {
		// No ocspVals gives a shared immutable empty list.
		if (getOCSPCount() == 0) {
			return Collections.emptyList();
		}
		List<OCSPResponse> result = new ArrayList<OCSPResponse>();
		for (int i = 0; i < getOCSPCount(); i++) {
			OCSPResponse ocsp = getOCSP(i);
			result.add(ocsp);
		}
		return result;
	}

	/**
	 * @return ASN1ValueHolder
	 */
	protected ASN1ValueHolder getOCSPVals() {
		// ocspVals at tag 1
		return getValueHolder().getNextTaggedGetChild(0, 1, true);
	}

	// ====================================================================
	// internals for otherRevVals
	// ====================================================================

	protected ASN1ValueHolder getOtherRevVals() {
		// otherRevVals at explicit tag 2, searched from position 0.
		return getValueHolder().getNextTaggedGetChild(0, 2, true);
	}
}
