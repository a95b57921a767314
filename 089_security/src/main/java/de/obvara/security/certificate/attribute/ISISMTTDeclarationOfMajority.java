package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.tools.date.DateTools;

import java.text.ParseException;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERPrintableString;

/**
 * The declaration of majority attribute. The attribute value is a tagged value
 * (tag_no, val).
 * 
 * <p>
 * Supported tag_no and their values:
 * </p>
 * <ul>
 * <li>notYoungerThan (0): The value (val) is an integer [0..255].</li>
 * <li>fullAgeAtCountry (1): The value (val) is a sequence consisting of an
 * optional boolean (TRUE = full Age has been reached) and a printable country
 * code.</li>
 * <li>Any other tag_no: The value (val) is a GeneralizedTime holding the date
 * of birth.</li>
 * </ul>
 * 
 * <p>
 * Note: With fullAgeAtCountry (tag_no=1) given without the boolean, full age
 * is assumed.
 * </p>
 * 
 */
public class ISISMTTDeclarationOfMajority extends AbstractSingleValueAttribute {

	static public final String OID = "1.3.36.8.3.5";

	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

	public ISISMTTDeclarationOfMajority(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTDeclarationOfMajority.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// The value must be a tagged object; the tag number picks how its content is read.
		ASN1TaggedHolder taggedObject = (ASN1TaggedHolder) getAttribute().getAttrValue(0);
		// Setting this to non-explicit changes how the child is taken out of the tag, so it must
		// happen before getChild.
		taggedObject.setExplicit(false);
		ASN1Primitive value = taggedObject.getChild().toASN1Primitive();
		switch (taggedObject.getTagNo()) {
		case 0:
			String age = null;
			if (value instanceof ASN1Integer) {
				// The age may come as an INTEGER or as an octet string whose first byte is read
				// unsigned, so byte 0xFF gives 255.
				age = value.toASN1Primitive().toString();
			} else if (value instanceof ASN1OctetString) {
				byte[] bytes = ((ASN1OctetString) value).getOctets();
				if (bytes != null && bytes.length > 0) {
					age = String.valueOf(bytes[0] & 0xff);
				}
			}
			// A missing or empty age prints as "???" instead of failing.
			if (age == null) {
				age = "???"; //$NON-NLS-1$
			}
			return Msg.getString("ISISMTTDeclarationOfMajority.ValueNotYoungerThan", //$NON-NLS-1$
					new Object[] { age });
		case 1:
			ASN1Sequence seq = (ASN1Sequence) value;
			String country = null;
			boolean fullAge;
			// With one element only the country is present and full age is assumed; with two, the
			// boolean comes first.
			if (seq.size() == 1) {
				fullAge = true;
				country = ((DERPrintableString) seq.getObjectAt(0)).getString();
			} else {
				fullAge = ((ASN1Boolean) seq.getObjectAt(0)).isTrue();
				country = ((DERPrintableString) seq.getObjectAt(1)).getString();
			}
			if (fullAge) {
				return Msg.getString("ISISMTTDeclarationOfMajority.ValueFullAgeAt", //$NON-NLS-1$
						new Object[] { country });
			}
			return Msg.getString("ISISMTTDeclarationOfMajority.ValueMinorAgeAt", //$NON-NLS-1$
					new Object[] { country });
		default:
			// Any tag other than 0 or 1 is read as a date of birth; an unparsable date yields
			// "unknown".
			try {
				Date dateOfBirth = ((ASN1GeneralizedTime) value).getDate();
				String date = FORMATTER.format(DateTools.toLocalDate(dateOfBirth));
				return Msg.getString("ISISMTTDeclarationOfMajority.ValueDateOfBirth", //$NON-NLS-1$
						new Object[] { date });
			} catch (ParseException e) {
				// unparsable date, report as unknown
			}
			return "unknown"; //$NON-NLS-1$
		}
	}
}
