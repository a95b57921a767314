/*
 * Reads and writes a start time at child 0 and an optional end time at child 1, both as
 * GeneralizedTime values. When a stored time cannot be parsed, the getters log a warning and
 * return null instead of throwing.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningPeriod extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SigningPeriod> {
	}

	static final public Factory FACTORY = new Factory();

	private static final Logger Log = LoggerFactory.getLogger(SigningPeriod.class);

	public Date getNotAfter() {
		// The end time is optional, so a sequence with fewer than two children returns null rather
		// than reading past its end.
		if (size() < 2) {
			return null;
		}
		ASN1GeneralizedTime value = ASN1GeneralizedTime.getInstance(
				getValueHolder().getChild(1).toASN1Primitive());
		try {
			return value.getDate();
		} catch (ParseException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Unlike getNotAfter, this getter has no size check, so it treats the start time at child 0 as
	 * always present.
	 */
	public Date getNotBefore() {
		ASN1GeneralizedTime value = ASN1GeneralizedTime.getInstance(
				getValueHolder().getChild(0).toASN1Primitive());
		try {
			return value.getDate();
		} catch (ParseException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	public void setNotAfter(Date time) {
		getValueHolder().setChild(1, new ASN1GeneralizedTime(time));
	}

	public void setNotBefore(Date time) {
		getValueHolder().setChild(0, new ASN1GeneralizedTime(time));
	}

}
