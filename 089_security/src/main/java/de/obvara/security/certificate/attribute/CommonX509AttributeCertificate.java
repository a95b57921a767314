/*
 * Shared base for attribute certificates: fixes the type string, decides whether the certificate
 * belongs to a given public-key certificate, and builds a multi-line text dump. Both match and
 * toString identify the holder through getSubject(), either by subject name or by issuer and
 * serial number.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.encoders.Hex;

/**
 * An attribute certificate.
 * 
 */
public abstract class CommonX509AttributeCertificate extends CommonX509Certificate
		implements IX509AttributeCertificate {

	protected CommonX509AttributeCertificate() {
		super();
	}

	@Override
	public String getType() {
		// A fixed type name, the same for every subclass.
		return "AttributeCertificate"; //$NON-NLS-1$
	}

	/**
	 * Test if this is a valid AttributeCertificate for certificate.
	 * 
	 */
	@Override
	public boolean match(IX509PublicKeyCertificate certificate) {
		// Matching rule: if the subject reference names a subject, the names are compared;
		// otherwise issuer and serial number are compared, and if either is missing there is no
		// match.
		IX509CertificateReference subject = getSubject();
		if (subject == null) {
			return false;
		}
		X500Principal subjectName = subject.getSubjectX500Principal();
		if (subjectName != null) {
			// Once a subject name is present the issuer and serial path is never tried, even when
			// the names differ.
			return subjectName.equals(certificate.getSubjectX500Principal());
		}
		X500Principal issuerName = getSubject().getIssuerX500Principal();
		BigInteger serial = getSubject().getSerialNumber();
		if (issuerName == null || serial == null) {
			return false;
		}
		return issuerName.equals(certificate.getIssuerX500Principal())
				&& serial.equals(certificate.getSerialNumber());
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = StringTools.LS;
		buf.append("  [0]         Version: ").append(getVersion()).append(nl); //$NON-NLS-1$
		buf.append("         SerialNumber: ").append(getSerialNumber()).append(nl); //$NON-NLS-1$
		buf.append("             IssuerDN: ").append(getIssuerX500Principal()).append(nl); //$NON-NLS-1$
		buf.append("           Start Date: ").append(getNotBefore()).append(nl); //$NON-NLS-1$
		buf.append("           Final Date: ").append(getNotAfter()).append(nl); //$NON-NLS-1$
		// Mirrors match: without a subject name, the subject is shown by issuer and serial number.
		if (getSubject().getSubjectX500Principal() == null) {
			buf.append("            Subject's IssuerDN: ").append( //$NON-NLS-1$
					getSubject().getIssuerX500Principal()).append(nl);
			buf.append("            Subject's SerialNumber: ").append( //$NON-NLS-1$
					getSubject().getSerialNumber()).append(nl);
		} else {
			buf.append("            SubjectDN: ").append(getSubject().getSubjectX500Principal())//$NON-NLS-1$
					.append(nl);
		}
		buf.append("  Signature Algorithm: ").append(getSigAlgName()).append(nl); //$NON-NLS-1$
		// Signature hex is printed 20 bytes per line; for example 50 bytes give lines for bytes
		// 0-19, 20-39 and 40-49.
		byte[] sig = getSignature();
		buf.append("            Signature: ") //$NON-NLS-1$
				.append(new String(Hex.encode(sig, 0, 20))).append(nl);
		for (int i = 20; i < sig.length; i += 20) {
			// Any chunk that does not lie wholly before the last 20 bytes takes the rest, so the
			// final line holds 1 to 20 bytes.
			if (i < sig.length - 20) {
				buf.append("                       ") //$NON-NLS-1$
						.append(new String(Hex.encode(sig, i, 20))).append(nl);
			} else {
				buf.append("                       ") //$NON-NLS-1$
						.append(new String(Hex.encode(sig, i, sig.length - i))).append(nl);
			}
		}
		// The extension OID sets are raw Sets whose elements are cast to String; a null or empty
		// set skips its section.
		Set oids = getCriticalExtensionOIDs();
		if (oids != null && !oids.isEmpty()) {
			buf.append("       Critical extensions: \n"); //$NON-NLS-1$
			Iterator i = oids.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				buf.append("                        ").append(oid).append(nl); //$NON-NLS-1$
			}
			buf.append(nl);
		}
		oids = getNonCriticalExtensionOIDs();
		if (oids != null && !oids.isEmpty()) {
			buf.append("       Non-critical extensions: \n"); //$NON-NLS-1$
			Iterator i = oids.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				buf.append("                        ").append(oid).append(nl); //$NON-NLS-1$
			}
			buf.append(nl);
		}
		// Only each attribute's type is listed, not its value.
		IX509Attribute[] attributes = getX509Attributes();
		if (attributes != null && attributes.length > 0) {
			buf.append("       Attributes: \n"); //$NON-NLS-1$
			for (int i = 0; i < attributes.length; i++) {
				IX509Attribute attribute = attributes[i];
				buf.append("                        ") //$NON-NLS-1$
						.append(attribute.getType()).append(nl);
			}
			buf.append(nl);
		}

		return buf.toString();
	}

}
