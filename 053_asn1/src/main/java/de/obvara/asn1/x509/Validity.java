/*
 * Treats a two-child sequence as a validity period: child 0 is the start time and child 1 is the
 * end time. Each is read as a Time through the Time factory and replaced in place by its setter.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class Validity extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Validity> {
	}

	public static final Validity.Factory FACTORY = new Validity.Factory();

	public Time getNotAfterTime() {
		ASN1ValueHolder o = getValueHolder().getChild(1);
		return Time.FACTORY.create(o);
	}

	public Time getNotBeforeTime() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		return Time.FACTORY.create(o);
	}

	/**
	 * See {@link #getNotAfterTime()}.
	 * 
	 * @param time
	 */
	public void setNotAfterTime(Time time) {
		getValueHolder().setChild(1, time);
	}

	/**
	 * See {@link #getNotBeforeTime()}.
	 * 
	 * @param time
	 */
	public void setNotBeforeTime(Time time) {
		getValueHolder().setChild(0, time);
	}

}
