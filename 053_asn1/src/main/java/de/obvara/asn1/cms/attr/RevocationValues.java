/*
 * Wraps a RevocationValues SEQUENCE held in the inherited value holder and reads or grows two of
 * its explicitly tagged optional fields: [0] for CRLs and [1] for OCSP responses. Each add method
 * creates its tagged SEQUENCE on first use, inserts it where the ASN.1 order requires, and then
 * appends the item. The get methods find the same tagged element again and convert each child with
 * the BouncyCastle getInstance of CertificateList or BasicOCSPResponse. When a field is absent,
 * single-item reads return null, counts return zero and list reads return an empty list.
 */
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
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * 
 * <pre>
 *   RevocationValues ::= SEQUENCE {
 *      crlVals       [0] SEQUENCE OF CertificateList OPTIONAL,
 *      ocspVals      [1] SEQUENCE OF BasicOCSPResponse OPTIONAL,
 *      otherRevVals  [2] OtherRevVals OPTIONAL}
 *      OtherRevVals ::= SEQUENCE {
 *      OtherRevValType OBJECT IDENTIFIER,
 *      OtherRevVals ANY DEFINED BY OtherRevValType }
 * </pre>
 */
public class RevocationValues extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationValues> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Inserting the new [0] wrapper at index 0 keeps crlVals first, ahead of any ocspVals or
	 * otherRevVals already present; later calls find it through getCrlVals and only append.
	 */
	public void addCRL(ASN1Encodable asn1CRL) {
		ASN1ValueHolder crlVals = getCrlVals();
		if (crlVals == null) {
			crlVals = new ASN1SequenceHolder();
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, crlVals);
			getValueHolder().insertChild(0, tagged);
		}
		crlVals.addChild(asn1CRL);
	}

	/**
	 * Creates the [1] ocspVals wrapper on first use. It goes at index 0 when there is no
	 * crlVals, otherwise at index 1 after crlVals.
	 */
	public void addOCSP(ASN1Encodable asn1BasicOCSPResponse) {
		ASN1ValueHolder ocspVals = getOCSPVals();
		if (ocspVals == null) {
			ocspVals = new ASN1SequenceHolder();
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1, ocspVals);
			// Inserting keeps any existing otherRevVals after ocspVals; index 1 is used only
			// when index 0 holds crlVals.
			if (getCrlVals() == null) {
				getValueHolder().insertChild(0, tagged);
			} else {
				getValueHolder().insertChild(1, tagged);
			}
		}
		ocspVals.addChild(asn1BasicOCSPResponse);
	}

	/**
	 * Builds a new instance through FACTORY from the holder produced by basicCopy, so the copy has
	 * this class's accessors.
	 */
	public RevocationValues copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * Returns null when no crlVals exist; otherwise the index is handed to getChild as is.
	 */
	public CertificateList getCRL(int index) {
		ASN1ValueHolder crls = getCrlVals();
		if (crls == null) {
			return null;
		}
		ASN1ValueHolder obj = crls.getChild(index);
		return CertificateList.getInstance(obj);
	}

	public int getCRLCount() {
		ASN1ValueHolder crls = getCrlVals();
		if (crls == null) {
			return 0;
		}
		return crls.size();
	}

	/**
	 * Returns the shared empty list when there are no CRLs, otherwise a new list filled by
	 * decoding each entry through getCRL in order.
	 */
	public List getCRLs() {
		if (getCRLCount() == 0) {
			return Collections.emptyList();
		}
		List result = new ArrayList(getCRLCount());
		for (int i = 0; i < getCRLCount(); i++) {
			CertificateList crl = getCRL(i);
			result.add(crl);
		}
		return result;
	}

	/**
	 * Looks up the explicit [0] element and returns its content, or null when the field is absent;
	 * the CRL accessors all test for that null.
	 */
	protected ASN1ValueHolder getCrlVals() {
		return getValueHolder().getNextTaggedGetChild(0, 0, true);
	}

	public BasicOCSPResponse getOCSP(int index) {
		ASN1ValueHolder ocsps = getOCSPVals();
		if (ocsps == null) {
			return null;
		}
		ASN1ValueHolder obj = ocsps.getChild(index);
		return BasicOCSPResponse.getInstance(obj);
	}

	public int getOCSPCount() {
		ASN1ValueHolder ocsps = getOCSPVals();
		if (ocsps == null) {
			return 0;
		}
		return ocsps.size();
	}

	public List getOCSPs() {
		if (getOCSPCount() == 0) {
			return Collections.emptyList();
		}
		List result = new ArrayList(getOCSPCount());
		for (int i = 0; i < getOCSPCount(); i++) {
			BasicOCSPResponse ocsp = getOCSP(i);
			result.add(ocsp);
		}
		return result;
	}

	protected ASN1ValueHolder getOCSPVals() {
		return getValueHolder().getNextTaggedGetChild(0, 1, true);
	}

	protected ASN1ValueHolder getOtherRevVals() {
		return getValueHolder().getNextTaggedGetChild(0, 2, true);
	}
}
