/*
 * Wraps a sequence value holder as a list of certificates. add appends any encodable to the
 * holder, get and getAll wrap children through Certificate.FACTORY on each call, and copy builds a
 * new instance from basicCopy.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * CertificateValues ::= SEQUENCE OF Certificate
 */
public class CertificateValues extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<CertificateValues> {
	}

	public final static Factory FACTORY = new Factory();

	public void add(ASN1Encodable cert) {
		getValueHolder().addChild(cert);
	}

	public CertificateValues copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public Certificate get(int index) {
		return Certificate.FACTORY.create(getValueHolder().getChild(index));
	}

	@SuppressWarnings("unchecked")
	public List getAll() {
		// An empty holder yields the shared immutable empty list, so callers cannot add to the
		// result in that case.
		if (size() == 0) {
			return Collections.emptyList();
		}
		List result = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			result.add(cert);
		}
		return result;
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}

}
