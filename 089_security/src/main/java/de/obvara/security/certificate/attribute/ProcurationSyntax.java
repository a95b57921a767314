/*
 * Reads a procuration sequence through getNextTaggedGetChild with tag number 1 for the country, 2
 * for the type of substitution and 3 for the signing-for element. Country and type return null
 * when their element is absent. The signing-for element is either an issuer-serial or a general
 * name, told apart by testSigningForIsIssuerSerial, and each getter returns null for the other
 * kind.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;

/**
 * The ASN1 syntax of the Procuration attribute.
 */
public class ProcurationSyntax extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ProcurationSyntax> {
	}

	public static final Factory FACTORY = new Factory();

	public String getCountry() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		if (value == null) {
			return null;
		}
		return value.toASN1PrintableString().getString();
	}

	public GeneralName getSigningForGeneralName() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		if (!testSigningForIsIssuerSerial(value)) {
			return GeneralName.FACTORY.create(value);
		}
		return null;
	}

	public IssuerSerial getSigningForIssuerSerial() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		if (testSigningForIsIssuerSerial(value)) {
			return IssuerSerial.FACTORY.create(value);
		}
		return null;
	}

	public String getTypeOfSubstitution() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 2,
				true);
		if (value == null) {
			return null;
		}
		return DirectoryString.FACTORY.create(value).getString();
	}

	public boolean isSigningForGeneralName() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		return !testSigningForIsIssuerSerial(value);
	}

	public boolean isSigningForIssuerSerial() {
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		return testSigningForIsIssuerSerial(value);
	}

	/**
	 * A present but untagged element counts as an issuer-serial and a tagged one as a general
	 * name. A missing element also makes isSigningForGeneralName return true.
	 */
	private boolean testSigningForIsIssuerSerial(ASN1ValueHolder value) {
		return (value != null) && !value.isTagged();
	}

}
