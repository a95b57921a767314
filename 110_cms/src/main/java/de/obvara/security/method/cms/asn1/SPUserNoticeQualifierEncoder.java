/*
 * Builds the SPUserNotice structure that serves as a user-notice qualifier's value; the inherited
 * encode method pairs it with the qualifier's OID.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.policy.DisplayText;
import de.obvara.asn1.cms.policy.NoticeReference;
import de.obvara.asn1.cms.policy.SPUserNotice;
import de.obvara.security.signature.policy.common.ISPUserNoticeQualifier;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Encode {@link ISPUserNoticeQualifier} as {@link SigPolicyQualifierInfo}
 * qualifier {@link ASN1Encodable}.
 * 
 */
public class SPUserNoticeQualifierEncoder extends
		SigPolicyQualifierInfoEncoder<ISPUserNoticeQualifier> {

	public SPUserNoticeQualifierEncoder() {
		super();
	}

	@Override
	protected ASN1Encodable encodeQualifier(ISPUserNoticeQualifier qualifier) {
		SPUserNotice spUserNotice = SPUserNotice.FACTORY.createNew();
		// Explicit text is optional: when it is null the field is left unset rather than filled
		// with an empty DisplayText.
		if (qualifier.getExplicitText() != null) {
			DisplayText explicitText = DisplayText.FACTORY.createNew();
			explicitText.setText(qualifier.getExplicitText());
			spUserNotice.setExplictText(explicitText);
		}
		if (qualifier.getNoticeReference() != null) {
			NoticeReference noticeRef = NoticeReference.FACTORY.createNew();
			DisplayText organization = DisplayText.FACTORY.createNew();
			organization.setText(qualifier.getNoticeReference().getOrganization());
			noticeRef.setOrganization(organization);

			// Notice numbers are copied in their given order; an empty list yields a reference
			// holding the organization only.
			for (int noticeNumber : qualifier.getNoticeReference()
					.getNoticeNumbers()) {
				noticeRef.addNoticeNumber(noticeNumber);
			}
			spUserNotice.setNoticeRef(noticeRef);
		}

		// With neither part present, an empty SPUserNotice is still returned.
		return spUserNotice;
	}
}
