package com.rentatix.security.device.keystore.encryption;

import com.rentatix.security.device.common.decryption.IStageEncryptor;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceProcessor;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.factory.IFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The key store's stage encryptor: its result are the certificates of the recipients, the one
 * of {@link IStageEncryptor#ARG_RECIPIENTIDENTIFIER} and those of
 * {@link IStageEncryptor#ARG_RECIPIENTS} (certificates or certificate selectors, as the key store
 * encryptor wizard stores them), looked up in the certificate store. The content encryption key
 * is wrapped for each of them by the device of its certificate.
 */
public class KeyStoreEncryptor extends KeyStoreDeviceProcessor implements IStageEncryptor {

	public KeyStoreEncryptor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		List<IX509PublicKeyCertificate> recipients = new ArrayList<IX509PublicKeyCertificate>();
		// The single recipient identifier is read first, so its certificate leads the result list.
		List<IX509Certificate> certificates = CertificateProviderTools.getCertificates(getArgs(),
				ARG_RECIPIENTIDENTIFIER, CertificateProvider.get(), null, null);
		certificates.addAll(CertificateProviderTools.getCertificates(getArgs(), ARG_RECIPIENTS,
				CertificateProvider.get(), null, null));
		for (IX509Certificate certificate : certificates) {
			// A certificate without a public key aborts the whole run rather than being skipped.
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				throw new SecurityApplicationException("recipient is no key certificate"); //$NON-NLS-1$
			}
			// Duplicates, e.g. the identifier also listed among the recipients, are kept once in
			// first-seen order.
			if (!recipients.contains(certificate)) {
				recipients.add((IX509PublicKeyCertificate) certificate);
			}
		}
		// When neither arg names a certificate, this is an error, not an empty result.
		if (recipients.isEmpty()) {
			throw new SecurityApplicationException("no recipient"); //$NON-NLS-1$
		}
		setResult(recipients);
		ok();
	}
}
