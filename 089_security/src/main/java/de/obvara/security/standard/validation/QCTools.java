package de.obvara.security.standard.validation;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Static checks whether certificates or paths claim qualified status or belong to the BNetzA
 * principal list.
 */
public class QCTools {

	/**
	 * Object identifier of the qualified certificate statements extension of RFC 3739.
	 */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3"; //$NON-NLS-1$

	private static final Set<String> BNETZA_PRINCIPALS = new HashSet<String>();

	static {
		/*
		 * 3R-CA 1:PN 4R-CA 1:PN 5R-CA 1:PN 6R-CA 1:PN 7R-CA 1:PN
		 */
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=3R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		// Entries are compared as exact strings against RFC 1779 names, so spelling, letter case
		// and the multi-valued RDN form must match that output character for character.
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=4R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=5R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=6R-Ca 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=7R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS
				.add("CN=8R-CA 1:PN, O=Regulierungsbeh\u00f6rde f\u00fcr Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS
				.add("CN=9R-CA 1:PN, O=Regulierungsbeh\u00f6rde f\u00fcr Telekommunikation und Post, C=DE"); //$NON-NLS-1$
		// Later entries use the plain organisation name without the extra attribute.
		BNETZA_PRINCIPALS.add("CN=10R-CA 1:PN, O=Bundesnetzagentur, C=DE"); //$NON-NLS-1$
		BNETZA_PRINCIPALS.add("CN=11R-CA 1:PN, O=Bundesnetzagentur, C=DE"); //$NON-NLS-1$
	}

	/**
	 * Answers if the given {@link IX509Certificate} has an
	 * ETSIQCComplianceStatement as specified in RFC 3739, Qualified Certificate
	 * Profile.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to scan.
	 * @return Returns true if the certificate has an ETSIQCComplianceStatement.
	 * @throws IOException
	 */
	public static boolean hasETSIQCComplianceStatement(
			final IX509Certificate certificate) throws IOException {
		// A missing extension gives null and the method answers false; a value that is not a
		// sequence makes the cast throw.
		ASN1Sequence derQCStatements = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, QC_STATEMENTS);
		if (derQCStatements != null) {
			Enumeration<ASN1Encodable> e = derQCStatements.getObjects();
			while (e.hasMoreElements()) {
				ASN1Encodable derQCStatement = e.nextElement();
				// Every statement is parsed until the compliance one is found; a malformed
				// statement throws before later ones are checked.
				QCStatement statement = QCStatement.getInstance(derQCStatement);
				if (QCStatement.id_etsi_qcs_QcCompliance
						.equals(statement.getStatementId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Answers if the given {@link IX509Certificate} has an
	 * ISISMTTAccreditedAccreditedPolicy.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to scan.
	 * @return Returns true if the certificate has an
	 *         ISISMTTAccreditedAccreditedPolicy.
	 * @throws IOException
	 */
	public static boolean hasISISMTTAccreditedAccreditedPolicy(
			final IX509Certificate certificate) throws IOException {
		return CertificateTools.hasPolicy(certificate,
				ISISMTTObjectIdentifiers.id_isismtt_cp_accredited);
	}

	/**
	 * Answers if the given {@link IX509Certificate} has a DN known by the
	 * German BNetzA list as a workaround for unsupported qualified certificates
	 * profiles.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to scan.
	 * @return <code>true</code> if the certificate is known to be a German BNA
	 *         issued certificate.
	 */
	public static boolean isBNETZACertificate(
			final IX509Certificate certificate) {
		// Checks only the subject, so an end entity certificate issued by a listed CA does not
		// match; use isBNETZAIssued for that.
		X500Principal subject = certificate.getSubjectX500Principal();
		if (subject != null) {
			String name = subject.getName(X500Principal.RFC1779);
			if (BNETZA_PRINCIPALS.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers if the given {@link IX509Certificate} has been issued by a party
	 * known by the German BNetzA list as a workaround for unsupported qualified
	 * certificates profiles.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to scan.
	 * @return <code>true</code> if the certificate is known to be a German BNA
	 *         issued certificate.
	 */
	public static boolean isBNETZAIssued(final IX509Certificate certificate) {
		X500Principal subject = certificate.getSubjectX500Principal();
		if (subject != null) {
			String name = subject.getName(X500Principal.RFC1779);
			if (BNETZA_PRINCIPALS.contains(name)) {
				return true;
			}
		}
		// Matches either the certificate itself being a listed CA or its issuer being one.
		X500Principal issuer = certificate.getIssuerX500Principal();
		if (issuer != null) {
			String name = issuer.getName(X500Principal.RFC1779);
			if (BNETZA_PRINCIPALS.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers if the given {@link IX509CertificatePath} has been issued by a
	 * party known by the German BNetzA list as a workaround for unsupported
	 * qualified certificates profiles.
	 * 
	 * @param path
	 *            The path to scan.
	 * @return <code>true</code> if the qualified certificate(s) in path is
	 *         known to be a German BNA issued certificate.
	 */
	public static boolean isBNETZAIssued(final IX509CertificatePath path) {
		// Null or empty paths answer false; otherwise any single matching certificate in the path
		// is enough.
		if (path == null || path.size() == 0) {
			return false;
		}
		Iterator<IX509Certificate> i = path.getPath().iterator();
		while (i.hasNext()) {
			IX509Certificate currentCertificate = i.next();
			if (isBNETZAIssued(currentCertificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers if the given {@link IX509Certificate} describes a qualified
	 * certificate.
	 * 
	 * @param certificate
	 *            The certificate to check.
	 * @return <code>true</code> if the given certificate is to be assumed a
	 *         qualified one.
	 * @throws IOException
	 */
	public static boolean isQualificationPostulated(
			final IX509Certificate certificate) throws IOException {
		// Either marker alone is enough to assume a qualified certificate.
		return hasETSIQCComplianceStatement(certificate)
				|| hasISISMTTAccreditedAccreditedPolicy(certificate);
	}

	/**
	 * Answers if the given {@link IX509CertificatePath} describes a qualified
	 * certificate path.
	 * 
	 * @param path
	 *            The path to scan.
	 * @return <code>true</code> if the qualified certificate(s) in path are to
	 *         be assumend qualified one.
	 * @throws IOException
	 */
	public static boolean isQualificationPostulated(
			final IX509CertificatePath path) throws IOException {
		// Null or empty paths answer false; one certificate in the path claiming qualification is
		// enough for true.
		if (path == null || path.size() == 0) {
			return false;
		}
		Iterator<IX509Certificate> i = path.getPath().iterator();
		while (i.hasNext()) {
			IX509Certificate currentCertificate = i.next();
			if (isQualificationPostulated(currentCertificate)) {
				return true;
			}
		}
		return false;
	}

}
