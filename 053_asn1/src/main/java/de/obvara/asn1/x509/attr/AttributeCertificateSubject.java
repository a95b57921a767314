/*
 * Shared state and decode hook for the holder of an attribute certificate. Subclasses fill the
 * protected fields in read(), which setValueHolder calls right after the holder is stored, so
 * read() can rely on the holder already being set. The getters just return what read() left, with
 * null for parts that are not present.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * Common base for the holder (subject) of an attribute certificate.
 */
public abstract class AttributeCertificateSubject extends ASN1Based {

	static public class Factory<T extends AttributeCertificateSubject> extends ASN1Based.Factory<T> {
	};

	protected int version;

	protected GeneralNames entityName;

	protected IssuerSerial baseCertificateId;

	protected ObjectDigestInfo objectDigestInfo;

	protected AttributeCertificateSubject() {
		super();
	}

	public IssuerSerial getBaseCertificateId() {
		return baseCertificateId;
	}

	public GeneralNames getEntityName() {
		return entityName;
	}

	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}

	public int getVersion() {
		return version;
	}

	abstract protected void read();

	@Override
	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		super.setValueHolder(valueHolder);
		read();
	}
}
