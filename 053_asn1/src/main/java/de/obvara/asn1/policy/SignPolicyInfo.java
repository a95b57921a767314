/*
 * Reads the policy information fields from fixed child positions: 0 is the identifier, 1 the date
 * of issue, 2 the issuer names, 3 the field of application, 4 the validation policy and the
 * optional 5 the extensions. Each getter wraps or decodes its child on every call.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignPolicyInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolicyInfo> {
	}

	final private static Logger Log = LoggerFactory.getLogger(SignPolicyInfo.class);

	public final static Factory FACTORY = new Factory();

	public Date getDateOfIssue() {
		// A parse failure is logged as a warning and the method then returns null, so callers must
		// handle a missing date.
		ASN1GeneralizedTime value = ASN1GeneralizedTime.getInstance(getValueHolder().getChild(1).toASN1Primitive());
		try {
			return value.getDate();
		} catch (ParseException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	public String getFieldOfApplication() {
		return DirectoryString.FACTORY.create(getValueHolder().getChild(3)).getString();
	}

	public GeneralNames getPolicyIssuerName() {
		return GeneralNames.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignatureValidationPolicy getSignatureValidationPolicy() {
		return SignatureValidationPolicy.FACTORY.create(getValueHolder().getChild(4));
	}

	public SignPolExtensions getSignPolExtensions() {
		// Extensions sit at child 5, so fewer than six children means they are absent.
		if (size() < 6)
			return null;
		return SignPolExtensions.FACTORY.create(getValueHolder().getChild(5));
	}

	public String getSignPolicyIdentifier() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}
}
