/*
 * Wraps a decoded sequence and reads its fields by position, shifting indices when an optional
 * boolean sits first. isExternalSignedDataPresent decides whether child 0 is that boolean, and the
 * signed and unsigned attribute getters move their index up by one when it is. The tagged fields
 * are located by getNextTaggedGetChild, which starts searching at child 2 and looks for tags 0, 1
 * and 2. Certificate info and certificate reference fall back to a newly created default when
 * their tag is absent, while extensions fall back to null.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;

public class SignerRules extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<SignerRules> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * Converts each child of the holder to an object identifier and collects its dotted string,
	 * keeping the original order. An empty holder yields an empty list. VerifierRules also uses
	 * this helper.
	 */
	protected static List<String> toOidList(ASN1ValueHolder asn1SequenceHolder) {
		List<String> oids = new ArrayList<String>();
		for (int i = 0; i < asn1SequenceHolder.size(); i++) {
			oids.add(asn1SequenceHolder.getChild(i).toDERObjectIdentifier()
					.getId());
		}
		return oids;
	}

	public Boolean getExternalSignedData() {
		if (!isExternalSignedDataPresent()) {
			return null;
		}
		ASN1ValueHolder externalSignedData = getValueHolder().getChild(0);
		if (externalSignedData == null) {
			return null;
		}
		return externalSignedData.toDERBoolean().isTrue();
	}

	public CertInfoReq getMandatedCertificateInfo() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(2, 1,
				true);
		if (value == null) {
			return CertInfoReq.FACTORY.createNew();
		} else {
			return CertInfoReq.FACTORY.create(value);
		}
	}

	public CertRefReq getMandatedCertificateRef() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(2, 0,
				true);
		if (value == null) {
			return CertRefReq.FACTORY.createNew();
		} else {
			return CertRefReq.FACTORY.create(value);
		}
	}

	/**
	 * With a leading boolean, the signed attributes move from child 0 to child 1. For example,
	 * [true, signedAttrs, unsignedAttrs] is read at index 1.
	 */
	public List<String> getMandatedSignedAttr() {
		int index = 0;
		if (isExternalSignedDataPresent()) {
			index++;
		}
		ASN1ValueHolder value = getValueHolder().getChild(index);
		return toOidList(value);
	}

	/**
	 * The unsigned attributes follow the signed ones, so index 1 becomes 2 when the boolean is
	 * present.
	 */
	public List<String> getMandatedUnsignedAttr() {
		int index = 1;
		if (isExternalSignedDataPresent()) {
			index++;
		}
		ASN1ValueHolder value = getValueHolder().getChild(index);
		return toOidList(value);
	}

	public SignPolExtensions getSignPolExtensions() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(2, 2,
				true);
		if (value == null) {
			return null;
		} else {
			return SignPolExtensions.FACTORY.create(value);
		}
	}

	/**
	 * The size check stops getChild(0) from being called on an empty sequence. Presence depends
	 * only on whether the first child decodes as ASN1Boolean.
	 */
	protected boolean isExternalSignedDataPresent() {
		if (getValueHolder().size() < 1) {
			return false;
		}
		return getValueHolder().getChild(0).getValue() instanceof ASN1Boolean;
	}

}
