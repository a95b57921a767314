/*
 * Wraps one date that may be encoded either as UTC time or as generalized time. A new instance
 * starts as a UTC time holding the current date environment's now, and create then overwrites that
 * with the given date. Writes always store generalized time, while reads accept either form.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.date.DateEnvironment;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * Dates are encoded either as {@link ASN1GeneralizedTime} or {@link ASN1UTCTime}.
 */
public class Time extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Time> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return ASN1ValueHolder.create(new ASN1UTCTime(DateEnvironment.get().now()));
		}
	}

	public static final Factory FACTORY = new Factory();

	public static Time create(Date time) {
		Time result = FACTORY.createNew();
		result.setTime(time);
		return result;
	}

	/**
	 * @return the actual time.
	 */
	public Date getTime() {
		// Returns null when the primitive is neither time type or when its date cannot be parsed.
		try {
			ASN1Primitive p = toASN1Primitive();
			if (p instanceof ASN1GeneralizedTime) {
				return ((ASN1GeneralizedTime) p).getDate();
			} else if (p instanceof ASN1UTCTime) {
				return ((ASN1UTCTime) p).getDate();
			}
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * See {@link #getTime()}
	 * 
	 * @param time
	 */
	public void setTime(Date time) {
		getValueHolder().setValue(new ASN1GeneralizedTime(time));
	}

}
