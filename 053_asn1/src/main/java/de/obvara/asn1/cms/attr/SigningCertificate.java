/*
 * Manages the certs SEQUENCE at child index 0 of a SigningCertificate, creating it on the first
 * addCert and reading entries back one by one. Entries are decoded through the factory returned by
 * getFactory, so a subclass can change the entry type without changing the list logic. The generic
 * Factory lets such subclasses get typed factories.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * <pre>
 *   SigningCertificate ::= SEQUENCE {
 *       certs        SEQUENCE OF ESSCertID}
 *   ESSCertID ::= SEQUENCE {
 *       certHash                 Hash,
 *       issuerSerial             IssuerSerial OPTIONAL}
 *   Hash ::= OCTET STRING   -- SHA1 hash of entire certificates
 * </pre>
 */
public class SigningCertificate extends ASN1Based {

	public static class Factory<T extends SigningCertificate> extends
			ASN1Based.Factory<T> {
	}

	public static final Factory<SigningCertificate> FACTORY = new Factory<SigningCertificate>();

	public void addCert(ESSCertID certId) {
		ASN1ValueHolder certs = getValueHolder().getChild(0);
		if (certs == null) {
			certs = new ASN1SequenceHolder();
			getValueHolder().setChild(0, certs);
		}
		// The outer holder is flagged as changed because the nested certs sequence is then
		// modified in place.
		getValueHolder().setChanged(true);
		certs.addChild(certId);
	}

	public ESSCertID getCert(int index) {
		ASN1ValueHolder certs = getValueHolder().getChild(0);
		if (certs == null) {
			return null;
		}
		ASN1ValueHolder o = certs.getChild(index);
		return (ESSCertID) getFactory().create(o);
	}

	public int getCertCount() {
		ASN1ValueHolder certs = getValueHolder().getChild(0);
		return (certs == null) ? 0 : certs.size();
	}

	public List<ESSCertID> getCerts() {
		int count = getCertCount();
		if (count == 0) {
			return Collections.emptyList();
		}
		List<ESSCertID> result = new ArrayList<ESSCertID>(count);
		for (int i = 0; i < count; i++) {
			result.add(getCert(i));
		}
		return result;
	}

	/**
	 * getCert casts whatever this factory creates to ESSCertID, so an override must return a
	 * factory that produces ESSCertID instances.
	 */
	protected ASN1Based.Factory getFactory() {
		return ESSCertID.FACTORY;
	}
}
