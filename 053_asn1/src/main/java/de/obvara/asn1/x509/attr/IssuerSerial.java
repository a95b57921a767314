/*
 * Gives typed access to an issuer-plus-serial sequence whose children sit at fixed positions:
 * issuer names at 0, serial at 1 and the optional unique id at 2. Values are decoded from and
 * written to the value holder on each call rather than cached.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;

/**
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serial
 * CertificateSerialNumber, issuerUid UniqueIdentifier OPTIONAL }
 */
public class IssuerSerial extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<IssuerSerial> {
	};

	static public final IssuerSerial.Factory FACTORY = new IssuerSerial.Factory();

	public GeneralNames getIssuer() {
		return GeneralNames.FACTORY.create(getValueHolder().getChild(0));
	}

	public DERBitString getIssuerUniqueId() {
		ASN1ValueHolder issuerUid = getValueHolder().getChild(2);
		// A null child 2 means the optional unique id is absent, so the method returns null.
		return issuerUid == null ? null : issuerUid.toDERBitString();
	}

	public CertificateSerialNumber getSerial() {
		ASN1ValueHolder serialHolder = getValueHolder().getChild(1);
		return CertificateSerialNumber.FACTORY.create(serialHolder);
	}

	public void setIssuer(GeneralNames name) {
		getValueHolder().setChild(0, name);
	}

	public void setSerial(BigInteger serial) {
		// The BigInteger is wrapped as an ASN.1 INTEGER and passed to the typed setter, so both
		// overloads write child 1.
		setSerial(CertificateSerialNumber.FACTORY.create(new ASN1Integer(serial)));
	}

	public void setSerial(CertificateSerialNumber serial) {
		getValueHolder().setChild(1, serial);
	}

}
