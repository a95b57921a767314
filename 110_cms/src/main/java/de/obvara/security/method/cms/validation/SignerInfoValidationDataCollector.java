package de.obvara.security.method.cms.validation;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collect validation data available along with a {@link SignerInfo}. That is
 * the certificates attached to the container.
 * 
 */
public class SignerInfoValidationDataCollector extends ValidationDataCollector {
	private static final Logger Log = LoggerFactory
			.getLogger(SignerInfoValidationDataCollector.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final CMS cms;

	private final SignerInfo signerInfo;

	public SignerInfoValidationDataCollector(SignerInfo signerInfo, CMS cms) {
		super();
		this.signerInfo = signerInfo;
		this.cms = cms;
	}

	// all certificates of the container except the signer's
	@Override
	protected List<IX509Certificate> getAdditionalCertificates() throws IOException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		// Every container certificate other than the one matching the signer identifier is
		// returned as an additional certificate.
		for (Certificate cert : cms.getSignedData().getCertificates().getAllExcept(signerInfo.getSid())) {
			try {
				result.add(X509CertificateFactory.get().createPublicKeyCertificate(
						cert.getDEREncoded()));
			} catch (CertificateException e) {
				// Any certificate that fails to parse aborts the whole collection.
				throw new IOException(e.getLocalizedMessage(),e);
			}
			}
		return result;
	}

	@Override
	protected IX509Certificate[] getAttributeCertificates() throws IOException {
		// signature attributes may provide certificates, but we do not support
		// this currently
		return new IX509Certificate[0];
	}

	@Override
	protected IX509Certificate[] getSignerCertificates() throws IOException {
		SignerIdentifier sid = signerInfo.getSid();
		// Only the embedded certificate set is searched for the signer.
		Certificate cert = cms.getSignedData().getCertificates().getCertificate(sid);
		if (cert == null) {
			// the content container does not provide a signer certificate, so
			// this must be provided otherwise
			throw new IOException(Msg.getString("SignerInfoValidationDataCollector.ErrorNoCertificateFound")); //$NON-NLS-1$
		}
		try {
			IX509PublicKeyCertificate signerCertificate = X509CertificateFactory.get().createPublicKeyCertificate(
					cert.getDEREncoded());
			// Exactly one signer certificate is returned when found.
			return new IX509PublicKeyCertificate[] { signerCertificate };
		} catch (CertificateException e) {
			throw new IOException(e);
		}
	}

}
