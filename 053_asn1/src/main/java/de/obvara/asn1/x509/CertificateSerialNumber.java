package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * The serial number that guarantees the uniqueness of the certificate within
 * the scope of issuing {@link Certificate}.
 * 
 */
public class CertificateSerialNumber extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertificateSerialNumber> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A serial number is a single INTEGER, so it uses a scalar holder instead of a
			// structured one.
			return new ASN1ScalarHolder();
		}

	}

	public static final Factory FACTORY = new Factory();

	public static CertificateSerialNumber create(BigInteger value) {
		// Any BigInteger is accepted here, including zero and negative values.
		return FACTORY.create(new ASN1Integer(value));
	}

	/**
	 * The actual serial number.
	 * 
	 * @return The serial number as a {@link BigInteger}.
	 */
	public BigInteger getValue() {
		return getValueHolder().toDERInteger().getValue();
	}

	/**
	 * See {@link #getValue()}.
	 * 
	 * @param serialNumber
	 */
	public void setValue(BigInteger serialNumber) {
		getValueHolder().setValue(new ASN1Integer(serialNumber));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// Prints the serial in decimal, for example 4660 rather than 0x1234.
		printer.appendValue(getValue().toString());
	}

}
