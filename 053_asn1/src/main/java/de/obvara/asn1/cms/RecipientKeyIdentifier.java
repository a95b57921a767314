/*
 * Reads a sequence whose child 0 is the subject key identifier and whose optional child 1 is a
 * GeneralizedTime date.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class RecipientKeyIdentifier extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientKeyIdentifier> {
	}

	static final public Factory FACTORY = new Factory();

	public Date getDate() {
		// With only one child the date is absent and null is returned. A date that fails to parse
		// also gives null rather than an exception.
		if (getValueHolder().size() > 1) {
			try {
				return ((ASN1GeneralizedTime) getValueHolder().getChild(1).toASN1Primitive()).getDate();
			} catch (ParseException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return SubjectKeyIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setDate(Date date) {
		getValueHolder().setChild(1, new ASN1GeneralizedTime(date));
	}

	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		getValueHolder().setChild(0, subjectKeyIdentifier);
	}
}
