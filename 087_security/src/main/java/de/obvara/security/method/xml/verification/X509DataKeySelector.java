package de.obvara.security.method.xml.verification;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.Key;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the verification key from the certificates of the X509Data in the KeyInfo; the first
 * certificate is taken as the signer's.
 */
public class X509DataKeySelector extends KeySelector {

	/**
	 * The selected key together with all certificates found in the KeyInfo.
	 */
	public static class CertificateChainResult implements KeySelectorResult {

		private final List<IX509PublicKeyCertificate> certificates;

		public CertificateChainResult(List<IX509PublicKeyCertificate> certificates) {
			super();
			this.certificates = certificates;
		}

		/**
		 * @return The certificates, the signer's first.
		 */
		public List<IX509PublicKeyCertificate> getCertificates() {
			return certificates;
		}

		@Override
		public Key getKey() {
			// Precondition: the list is non-empty. select never builds an empty result because it
			// throws first. The key comes from the first certificate met in KeyInfo order.
			return certificates.get(0).getPublicKey();
		}
	}

	public X509DataKeySelector() {
		super();
	}

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("no KeyInfo"); //$NON-NLS-1$
		}
		List<IX509PublicKeyCertificate> certificates = new ArrayList<>();
		// All X509Data elements are scanned in document order, and their certificates are
		// collected into one list. Other KeyInfo content is skipped, and purpose and method are
		// not consulted.
		for (Object info : keyInfo.getContent()) {
			if (!(info instanceof X509Data)) {
				continue;
			}
			for (Object data : ((X509Data) info).getContent()) {
				if (data instanceof X509Certificate) {
					try {
						// A single certificate that cannot be converted fails the whole selection;
						// it is not skipped.
						certificates.add((IX509PublicKeyCertificate) CertificateTools.createCertificate(data));
					} catch (CertificateException e) {
						throw new KeySelectorException(e);
					}
				}
			}
		}
		if (certificates.isEmpty()) {
			throw new KeySelectorException("no X509 certificate in KeyInfo"); //$NON-NLS-1$
		}
		// Callers get a read-only view of the collected list.
		return new CertificateChainResult(Collections.unmodifiableList(certificates));
	}

}
