/*
 * Wraps one X.509 certificate as a tree node named after the certificate's subject label, with key
 * and trusted flags that callers set afterwards. The flags and the kind of certificate together
 * decide the icon and the reported type. Equality adds the flags and the certificate to the
 * superclass comparison.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Default implementation of a {@link IX509CertificateNode}.
 *
 */
public class DefaultCertificateNode extends BasicX509CertificateNode {

	private static final String ICON_CERT = "icons/certificate"; //$NON-NLS-1$

	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted";

	private static final String ICON_KEY = "icons/key";

	private static final String ICON_KEY_TRUSTED = "icons/key_trusted";

	private final IX509Certificate certificate;

	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean trusted;

	private boolean key;

	public DefaultCertificateNode(IX509Certificate certificate) {
		super(true);
		this.certificate = certificate;
		setName(CertificateTools.getSubjectLabel(certificate));
	}

	@Override
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new CertificateControl(parent, this, shellProvider);
	}

	@Override
	public boolean equals(Object obj) {
		// The superclass check and this class's fields must all agree; for example, two nodes over
		// equal certificates are unequal when only one of them is trusted.
		if (super.equals(obj)) {
			if (!(obj instanceof DefaultCertificateNode)) {
				return false;
			}
			final DefaultCertificateNode other = (DefaultCertificateNode) obj;
			if (isKey() != other.isKey()) {
				return false;
			}
			if (isTrusted() != other.isTrusted()) {
				return false;
			}
			if (!safeEquals(getCertificate(), other.getCertificate())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public String getIconName() {
		// Key nodes take a key icon before the certificate is looked at, so a key node with a null
		// certificate still shows a key icon. Otherwise a null certificate gives the error icon,
		// attribute certificates get their own icon, and all others get the plain certificate
		// icon, each of these with a trusted variant.
		if (isKey()) {
			return isTrusted() ? ICON_KEY_TRUSTED : ICON_KEY;
		}
		final IX509Certificate x509 = getCertificate();
		if (x509 == null) {
			return "icons/error"; //$NON-NLS-1$
		}
		if (x509 instanceof IX509AttributeCertificate) {
			if (isTrusted()) {
				return "icons/attrcert_trusted";
			}
			return "icons/attrcert";
		}
		if (isTrusted()) {
			return ICON_CERT_TRUSTED;
		}
		return ICON_CERT;
	}

	@Override
	public int getType() {
		// The checks run in order, so a key node reports TYPE_KEY whatever its certificate kind;
		// otherwise attribute certificates come before public key certificates.
		if (isKey()) {
			// key
			return TYPE_KEY;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			// attribute certificate
			return TYPE_ATTRIBUTECERTIFICATE;
		}
		if (certificate instanceof IX509PublicKeyCertificate) {
			// public key certificate
			return TYPE_KEYCERTIFICATE;
		}
		// plain X.509 certificate
		return TYPE_UNKNOWN;
	}

	public boolean isKey() {
		return key;
	}

	@Override
	public boolean isTrusted() {
		return trusted;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	@Override
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}
}
