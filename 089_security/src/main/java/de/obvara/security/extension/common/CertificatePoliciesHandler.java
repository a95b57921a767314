package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Enumeration;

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
 * The {@link IX509ExtensionHandler} for the OID 2.5.29.32
 * (certificatePolicies)
 * 
 */
public class CertificatePoliciesHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	/** ID for a Certification Practice Statement */
	private static final String id_qt_cps = "1.3.6.1.5.5.7.2.1"; //$NON-NLS-1$
	/** ID for a User Notice Qualifier */
	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2"; //$NON-NLS-1$

	@Override
	public String getLabel() {
		return Msg.getString("CertificatePoliciesHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.32"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		// The extension value is treated directly as a sequence; a null value ends with null
		// instead of text.
		ASN1Sequence value = (ASN1Sequence) CertificateTools
				.getExtensionValue(object, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Enumeration e = value.getObjects();
		while (e.hasMoreElements()) {
			ASN1Encodable derPolicyInformation = (ASN1Encodable) e
					.nextElement();
			PolicyInformation policyInformation = PolicyInformation
					.getInstance(derPolicyInformation);

			// The dotted OID string of each policy heads its block as the 'ID: ' line.
			ASN1ObjectIdentifier policyIdentifier = policyInformation
					.getPolicyIdentifier();
			String policiyId = policyIdentifier.getId();
			if (policiyId != null) {
				sb.append("ID: ").append(policiyId).append(StringTools.LS); //$NON-NLS-1$
			}

			ASN1Sequence derPolicyQualifiers = policyInformation
					.getPolicyQualifiers();
			if (derPolicyQualifiers != null) {
				Enumeration en = derPolicyQualifiers.getObjects();
				while (en.hasMoreElements()) {
					ASN1Encodable derPolicyQualifier = (ASN1Encodable) en
							.nextElement();
					PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
							.getInstance(derPolicyQualifier);

					String id = policyQualifierInfo.getPolicyQualifierId()
							.getId();
					// A CPS qualifier holds an IA5String, read through a cast; its text, usually a
					// URI, follows 'CPS: '.
					if (id_qt_cps.equals(id)) {
						DERIA5String text = (DERIA5String) policyQualifierInfo
								.getQualifier();
						sb.append("CPS: ").append(text.getString()) //$NON-NLS-1$
								.append(StringTools.LS);
					} else if (id_qt_unotice.equals(id)) {
						// This might be an instance of UserNotice or the
						// extension content might have been parsed
						// earlier ignoring the qualifierId
						UserNotice notice = UserNotice
								.getInstance(policyQualifierInfo.getQualifier());
						// Explicit text and notice reference are both optional in a UserNotice, so
						// each gets its line only when present.
						if (notice.getExplicitText() != null) {
							String text = notice.getExplicitText().getString();
							sb.append("User notice: ").append(text) //$NON-NLS-1$
									.append(System.getProperty("line.separator")); //$NON-NLS-1$
						}
						if (notice.getNoticeRef() != null) {
							NoticeReference reference = notice.getNoticeRef();
							// A missing organization prints as an empty string before the ' / '.
							String organization = reference.getOrganization() == null ? "" //$NON-NLS-1$
									: reference.getOrganization().getString();
							String noticeNumber = ""; //$NON-NLS-1$
							if (reference.getNoticeNumbers() != null) {
								StringBuilder number = new StringBuilder();
								// Notice numbers are appended back to back with no separator, so
								// the numbers 1 and 23 print as '123', and the line reads, for
								// example, '--> Org / 123'.
								for (ASN1Integer integer : reference
										.getNoticeNumbers()) {
									// intValue keeps only the low 32 bits of each number.
									number.append(integer.getValue().intValue());
								}
								noticeNumber = number.toString();
							}
							StringBuilder infoText = new StringBuilder();
							infoText.append("--> "); //$NON-NLS-1$
							infoText.append(organization);
							infoText.append(" / "); //$NON-NLS-1$
							infoText.append(noticeNumber);
							sb.append("User notice ref: ") //$NON-NLS-1$
									.append(infoText)
									.append(System.getProperty("line.separator")); //$NON-NLS-1$
						}
					}
				}
			}
			// Each policy block ends with a blank line, even when it has no qualifiers.
			sb.append(StringTools.LS);
		}
		return sb.toString();
	}

}
