/*
 * Holds an ordered certificate chain with 1-based positions, root at position 1 and leaf at the
 * last position. Root, leaf and issuer lookups all read the same list, and getPath and hashCode
 * work on a copy of it.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class X509CertificatePath implements IX509CertificatePath {

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * path.
	 */
	private final List path;

	/**
	 * Initialize from a list of {@link IX509Certificate}s.
	 * 
	 * @param path
	 *            The List of {@link IX509Certificate}s to build the path from
	 */
	public X509CertificatePath(List path) {
		super();
		if (path == null) {
			// A null argument becomes an empty path, so size is 0 and the root and leaf lookups
			// return null.
			path = new ArrayList();
		}
		this.path = path;
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificatePath#getCertificate(int)
	 */
	public IX509Certificate getCertificate(int index) {
		// Positions are 1-based: index 1 reads list element 0, and index size() reads the last
		// element.
		return (IX509Certificate) path.get(index - 1);
	}

	public IX509PublicKeyCertificate getIssuerCertificate(
			IX509Certificate issuedCertificate) {
		if (issuedCertificate == null) {
			return null;
		}
		IX509PublicKeyCertificate lastCertificate = null;
		// The issuer is the nearest public-key certificate before the match. Certificates that are
		// not public-key certificates are skipped, and a match in first position yields null.
		for (Iterator i = path.iterator(); i.hasNext();) {
			IX509Certificate certificate = (IX509Certificate) i.next();
			if (issuedCertificate.equals(certificate)) {
				return lastCertificate;
			}
			if (certificate instanceof IX509PublicKeyCertificate) {
				lastCertificate = (IX509PublicKeyCertificate) certificate;
			}
		}
		// Also reached when the certificate is not in the path.
		return null;
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificatePath#getLeafCertificate()
	 */
	public IX509Certificate getLeafCertificate() {
		if (size() == 0) {
			return null;
		}
		return getCertificate(size());
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificatePath#getPath()
	 */
	public List getPath() {
		// Returns a new list, so callers can change it without altering this path.
		return new ArrayList(path);
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificatePath#getRootCertificate()
	 */
	public IX509Certificate getRootCertificate() {
		if (size() == 0) {
			return null;
		}
		return getCertificate(1);
	}

	public int hashCode() {
		return getPath().hashCode();
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificatePath#size()
	 */
	public int size() {
		return path.size();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(StringTools.LS);
		for (Iterator i = path.iterator(); i.hasNext();) {
			IX509Certificate cert = (IX509Certificate) i.next();
			// Each line shows the subject in RFC 1779 form and the serial number in decimal,
			// separated by a slash.
			String subject = cert.getSubjectX500Principal().getName(
					"RFC1779");
			String serial = cert.getSerialNumber().toString();
			builder.append(subject);
			builder.append(" / ");
			builder.append(serial);
			builder.append(StringTools.LS);
		}
		builder.append("]").append(StringTools.LS);
		return builder.toString();
	}

}
