package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.exception.TunnelingException;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x509.Time;

/**
 * Class for signing-time attribute.
 * 
 * <pre>
 *            
 * SigningTime ::= Time
 * 
 *            
 * Time ::= CHOICE {
 *    			utcTime     UTCTime,
 *    			generalTime GeneralizedTime
 *    	}
 * </pre>
 */
public class AttributeSigningTime extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeSigningTime> {
		@Override
		public String getAttributeType() {
			return AttributeSigningTime.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.5";

	public final static AttributeSigningTime.Factory FACTORY = new AttributeSigningTime.Factory();

	/**
	 * @return the signing time held by the attribute, or null if there is
	 *         none
	 */
	public Date getTime() {
		ASN1ValueHolder obj = getAttrValue(0);
		if (obj == null) {
			return null;
		}
		// A value that is not a GeneralizedTime is read as UTCTime; isUTCTime relies on the same
		// split.
		if (isGeneralizedTime()) {
			ASN1GeneralizedTime derGeneralizedTime = ASN1GeneralizedTime
					.getInstance(obj.toASN1Primitive());
			try {
				return derGeneralizedTime.getDate();
			} catch (ParseException e) {
				// ParseException is checked, so it is tunnelled to keep getTime free of a throws
				// clause.
				throw new TunnelingException(e);
			}
		} else {
			ASN1UTCTime derUTCTime = ASN1UTCTime.getInstance(obj
					.toASN1Primitive());
			// A value that is neither time form yields null here instead of a date.
			if (derUTCTime == null) {
				return null;
			}
			Time time = Time.getInstance(derUTCTime);
			if (time == null) {
				return null;
			}
			return time.getDate();
		}
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(AttributeSigningTime.ID);
	}

	/**
	 * @return true if the value of the attribute is a GeneralizedTime
	 */
	public boolean isGeneralizedTime() {
		ASN1ValueHolder obj = getAttrValue(0);
		return ASN1Tools.isInstanceOf(obj, ASN1GeneralizedTime.class);
	}

	/**
	 * @return true if the value of the attribute is a UTCTime
	 */
	public boolean isUTCTime() {
		ASN1ValueHolder obj = getAttrValue(0);
		// Defined as "not GeneralizedTime", so an absent value also counts as UTCTime.
		return !ASN1Tools.isInstanceOf(obj, ASN1GeneralizedTime.class);
	}

	/**
	 * Define a GeneralizedTime for the signing time attribute.
	 * 
	 * @param time
	 */
	public void setTime(ASN1GeneralizedTime time) {
		// Both setters replace value 0; the attribute holds a single time, and the chosen overload
		// fixes which CHOICE branch is written.
		setAttrValue(0, time);
	}

	/**
	 * Define an UTCTime for the signing time attribute.
	 * 
	 * @param time
	 */
	public void setTime(ASN1UTCTime time) {
		setAttrValue(0, time);
	}
}
