/*
 * Represents one certificate as an immutable tree leaf named after its subject label. Key and
 * trusted flags, set after construction, drive both the icon chosen and the reported node type.
 * Equality extends the base comparison with these flags and the certificate.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;

/**
 * A public certificate node.
 * 
 */
public class DefaultCertificateNode extends BasicX509CertificateNode {

	private static final String ICON_CERT = "icons/certificate"; //$NON-NLS-1$

	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted"; //$NON-NLS-1$

	private static final String ICON_KEY = "icons/key"; //$NON-NLS-1$

	private static final String ICON_KEY_TRUSTED = "icons/key_trusted"; //$NON-NLS-1$

	/**
	 * Fixed at construction; the name is derived from it once and is not updated.
	 */
	private final IX509Certificate certificate;

	private boolean trusted;

	/**
	 * When set, the node reports itself as a key whatever the certificate's class.
	 */
	private boolean key;

	public DefaultCertificateNode(ICertStoreNodeProvider nodeProvider,
			IX509Certificate certificate) {
		// Always immutable on its own, independent of its parent.
		super(nodeProvider, true);
		this.certificate = certificate;
		setName(CertificateTools.getSubjectLabel(certificate));
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the base checks to pass and the other object to be a DefaultCertificateNode; an
		// equal-named base node of another class is never equal.
		if (super.equals(obj)) {
			if (obj instanceof DefaultCertificateNode) {
				DefaultCertificateNode other = (DefaultCertificateNode) obj;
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
		}
		return false;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Checks in order: key flag, missing certificate, attribute certificate, any other
	 * certificate. For example, a trusted non-key public-key certificate gets
	 * "icons/certificate_trusted".
	 */
	@Override
	public String getIconName() {
		if (isKey()) {
			return isTrusted() ? ICON_KEY_TRUSTED : ICON_KEY;
		}
		IX509Certificate cert = getCertificate();
		if (cert == null) {
			return "icons/error"; //$NON-NLS-1$
		}
		if (cert instanceof IX509AttributeCertificate) {
			if (isTrusted()) {
				return "icons/attrcert_trusted"; //$NON-NLS-1$
			} else {
				return "icons/attrcert"; //$NON-NLS-1$
			}
		} else {
			if (isTrusted()) {
				return ICON_CERT_TRUSTED;
			} else {
				return ICON_CERT;
			}
		}
	}

	/**
	 * Checks the key flag first, so a key node holding a public-key certificate still reports
	 * TYPE_KEY; a certificate of neither known class gives TYPE_UNKNOWN.
	 */
	@Override
	public int getType() {
		if (isKey()) {
			return TYPE_KEY;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return TYPE_ATTRIBUTECERTIFICATE;
		}
		if (certificate instanceof IX509PublicKeyCertificate) {
			return TYPE_KEYCERTIFICATE;
		}
		return TYPE_UNKNOWN;
	}

	/**
	 * @return Returns whether this node represents a key.
	 */
	public boolean isKey() {
		return key;
	}

	/**
	 * @return Returns the trusted.
	 */
	public boolean isTrusted() {
		return trusted;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	/**
	 * @param trusted
	 *            The trusted to set.
	 */
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

}
