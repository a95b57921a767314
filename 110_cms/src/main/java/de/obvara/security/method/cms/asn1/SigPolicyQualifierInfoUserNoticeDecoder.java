/*
 * Rebuilds a user-notice qualifier model from the SPUserNotice held as a SigPolicyQualifierInfo's
 * value, carrying over the optional explicit text and notice reference.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.policy.SPUserNotice;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;

import java.io.IOException;

/**
 * Decoder for SPUserNotice qualifiers.
 * <p>
 * 
 */
public class SigPolicyQualifierInfoUserNoticeDecoder
		implements
		IASN1Decoder<SPUserNoticeQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoUserNoticeDecoder() {
		super();
	}

	@Override
	public SPUserNoticeQualifier decode(SigPolicyQualifierInfo object)
			throws IOException {
		SPUserNotice asn1UserNotice = SPUserNotice.FACTORY.create(object
				.getSigQualifier());
		// Both parts are optional in the structure; an absent part stays null in the resulting
		// SPUserNoticeQualifier.
		String explicitText = null;
		if (asn1UserNotice.getExplictText() != null) {
			explicitText = asn1UserNotice.getExplictText().getText();
		}
		INoticeReference noticeReference = null;
		if (asn1UserNotice.getNoticeRef() != null) {
			de.obvara.asn1.cms.policy.NoticeReference noticeRef = asn1UserNotice
					.getNoticeRef();
			// The organization's display text and the notice numbers are copied into the model
			// NoticeReference, which shares its simple name with the ASN.1 class, hence the fully
			// qualified name above.
			noticeReference = new NoticeReference(noticeRef.getOrganization()
					.getText(), noticeRef.getNoticeNumbers());
		}

		return new SPUserNoticeQualifier(noticeReference, explicitText);
	}
}
