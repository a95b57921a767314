/*
 * Decodes the certificatePolicies extension and turns each policy into Info entries, gathered in
 * one labelled InfoSet that is attached to the validation state. The extension is then marked as
 * resolved. Each policy OID becomes the entry title, and CPS and user-notice qualifiers supply the
 * text; other qualifier kinds are skipped. An I/O error while reading only invalidates the state,
 * and the extension is still removed from the unresolved set afterwards.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

/**
 * A ValidationValidator that reports on the CertificatePolicies extension
 * 
 */
public class CertificatePoliciesChecker implements ICertificateChecker {

	private static final String CERTIFICATE_POLICIES = "2.5.29.32"; //$NON-NLS-1$

	/**
	 * These are the policy-qualifier OIDs for a CPS pointer and for a user notice, compared
	 * against each qualifier's id below.
	 */
	private static final String id_qt_cps = "1.3.6.1.5.5.7.2.1"; //$NON-NLS-1$

	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params,
			Set<String> unresolvedCriticalExtensions, VSCertificate state) {
		if (certificate == null) {
			return;
		}
		collectPolicies(certificate, state);
		removeSupportedExtensions(unresolvedCriticalExtensions);
	}

	protected void collectPolicies(IX509Certificate certificate,
			VSCertificate state) {
		ASN1Sequence derExplicitPolicies = null;
		try {
			derExplicitPolicies = (ASN1Sequence) CertificateTools
					.getExtensionValue(certificate, CERTIFICATE_POLICIES);
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, CERTIFICATE_POLICIES));
		}
		// After an I/O error derExplicitPolicies is still null, so no InfoSet is built or
		// attached.
		if (derExplicitPolicies == null) {
			return;
		}
		InfoSet infoSet = new InfoSet(Msg.getString(
				"CertificatePoliciesChecker.LabelPolicies")); //$NON-NLS-1$
		Enumeration e = derExplicitPolicies.getObjects();
		while (e.hasMoreElements()) {
			ASN1Encodable derPolicyInformation = (ASN1Encodable) e
					.nextElement();
			PolicyInformation policyInformation = PolicyInformation
					.getInstance(derPolicyInformation);
			ASN1ObjectIdentifier policyIdentifier = policyInformation
					.getPolicyIdentifier();
			String infoTitle = policyIdentifier.getId();
			ASN1Sequence derPolicyQualifiers = policyInformation
					.getPolicyQualifiers();
			// A policy without qualifiers still gets one Info carrying only its OID.
			if (derPolicyQualifiers == null) {
				infoSet.addInfo(new Info(infoTitle));
				continue;
			}
			for (Enumeration en = derPolicyQualifiers.getObjects(); en
					.hasMoreElements();) {
				ASN1Encodable derPolicyQualifier = (ASN1Encodable) en
						.nextElement();
				PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
						.getInstance(derPolicyQualifier);
				String id = policyQualifierInfo.getPolicyQualifierId().getId();
				if (id_qt_cps.equals(id)) {
					// The CPS qualifier is cast directly to DERIA5String, and its string becomes
					// the entry text.
					DERIA5String text = (DERIA5String) policyQualifierInfo
							.getQualifier();
					infoSet.addInfo(new Info(infoTitle, text.getString()));
				} else if (id_qt_unotice.equals(id)) {
					UserNotice notice = UserNotice
							.getInstance(policyQualifierInfo.getQualifier());
					// A single user notice can produce two entries for the same policy title: one
					// for its explicit text and one for its notice reference.
					if (notice.getExplicitText() != null) {
						String text = notice.getExplicitText().getString();
						infoSet.addInfo(new Info(infoTitle, text));
					}
					if (notice.getNoticeRef() != null) {
						NoticeReference reference = notice.getNoticeRef();
						// A missing organization or missing notice numbers become empty strings,
						// so the entry can read "--> Org / " or "-->  / 12".
						String organization = (reference.getOrganization() == null) ? ""
								: reference.getOrganization().getString(); //$NON-NLS-1$
						String noticeNumber = ""; //$NON-NLS-1$
						if (reference.getNoticeNumbers() != null) {
							StringBuilder number = new StringBuilder();
							// Notice numbers are joined with no separator, and each is narrowed to
							// int. For example, the numbers 1 and 23 give "123".
							for (ASN1Integer integer : reference
									.getNoticeNumbers()) {
								number.append(integer.getValue().intValue());
							}
							noticeNumber = number.toString();
						}
						StringBuilder infoText = new StringBuilder();
						infoText.append("--> "); //$NON-NLS-1$
						infoText.append(organization);
						infoText.append(" / "); //$NON-NLS-1$
						infoText.append(noticeNumber);
						infoSet.addInfo(new Info(infoTitle, infoText.toString()));
					}
				}
			}
		}
		// The InfoSet can stay empty when every qualifier is of an unknown kind or the sequence
		// has no elements. An empty set is not attached.
		if (infoSet.size() > 0) {
			state.addAdditionalInfoObject(infoSet);
		}
	}

	protected void removeSupportedExtensions(
			Set<String> unresolvedCriticalExtensions) {
		unresolvedCriticalExtensions.remove(CERTIFICATE_POLICIES);
	}

}
