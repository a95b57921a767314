/*
 * Pairs an issuer Name at child 0 with a certificate serial number at child 1 of a sequence
 * holder. create fills both fields through the setters on a newly made instance. The getters build
 * new typed wrappers over the stored children on every call. toString prints both members through
 * the pretty printer by reading them through those getters.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

/**
 * <code>SEQUENCE</code>
 * 
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *      issuer Name,
 *      serialNumber CertificateSerialNumber }
 * </pre>
 * 
 */
public class IssuerAndSerialNumber extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<IssuerAndSerialNumber> {
	}

	public static final IssuerAndSerialNumber.Factory FACTORY = new Factory();

	public static IssuerAndSerialNumber create(Name issuer,
			CertificateSerialNumber serialNumber) {
		final IssuerAndSerialNumber result = FACTORY.createNew();
		result.setIssuer(issuer);
		result.setSerialNumber(serialNumber);
		return result;
	}

	/**
	 * @return A deep copy of the receiver
	 */
	public IssuerAndSerialNumber copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public Name getIssuer() {
		return Name.FACTORY.create(getValueHolder().getChild(0));
	}

	public CertificateSerialNumber getSerialNumber() {
		final ASN1ValueHolder number = getValueHolder().getChild(1);
		return CertificateSerialNumber.FACTORY.create(number);
	}

	public void setIssuer(Name issuer) {
		getValueHolder().setChild(0, issuer);
	}

	public void setSerialNumber(CertificateSerialNumber serialNumber) {
		getValueHolder().setChild(1, serialNumber);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("issuer", getIssuer(), null);
		// Members are printed in sequence order, issuer first and then serial number.
		printer.appendMember("serialNumber", getSerialNumber(), null);
	}

}
