/*
 * Reads and writes the common object attributes: label, flags, auth id, user consent and access
 * control rules. Each getter scans the value holder from the start for the first child of its
 * ASN.1 type, so fields are told apart by type. The setters write to fixed child positions 0 to 2.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

public class CommonObjectAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonObjectAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public CommonObjectAttributes() {
		super();
	}

	/**
	 * Each child of the first sequence becomes one rule; null means there is no sequence, while an
	 * empty list means an empty one.
	 */
	public List<AccessControlRule> getAccessControlRules() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				ASN1Sequence.class);
		if (vh != null) {
			List<AccessControlRule> list = new ArrayList<>();
			vh.forEach(child -> list.add(AccessControlRule.FACTORY
					.create(child)));
			return list;
		}
		return null;
	}

	public Identifier getAuthId() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (vh != null) {
			return Identifier.FACTORY.create(vh);
		}
		return null;
	}

	public CommonObjectFlags getFlags() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				DERBitString.class);
		if (vh != null) {
			return CommonObjectFlags.FACTORY.create(vh);
		}
		return null;
	}

	/**
	 * Unlike the other getters, a missing label yields an empty string, never null.
	 */
	public String getLabel() {
		ASN1ValueHolder label = getValueHolder().getNextTyped(0,
				DERUTF8String.class);
		if (label != null) {
			return label.toASN1UTF8String().getString();
		} else {
			return "";
		}
	}

	/**
	 * The user consent is the first integer in the holder, returned unbounded as a BigInteger.
	 */
	public BigInteger getUserConsent() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				ASN1Integer.class);
		if (vh != null) {
			return vh.toDERInteger().getValue();
		}
		return null;
	}

	/**
	 * Stores the raw primitive of the identifier at child 2.
	 */
	public void setAuthId(Identifier authId) {
		getValueHolder().setChild(2, authId.toASN1Primitive());
	}

	public void setFlags(CommonObjectFlags flags) {
		getValueHolder().setChild(1, flags);
	}

	public void setLabel(String label) {
		getValueHolder().setChild(0, new DERUTF8String(label));
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("label", getLabel(), null);
		printer.appendMember("flags", getFlags(), null);
		printer.appendMember("authId", getAuthId(), null);
		printer.appendMember("userConsent", getUserConsent(), null);
		printer.appendMember("accessControlRules", getAccessControlRules(),
				null);
	}

}
