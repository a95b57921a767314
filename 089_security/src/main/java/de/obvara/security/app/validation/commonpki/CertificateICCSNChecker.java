/*
 * Reads the ICCSN extension through ICCSNHandler and records its value as an info message on the
 * validation state. It then marks the ICCSN OID as resolved in the set of unresolved critical
 * extensions. An I/O failure invalidates the state but does not return early, so the OID is
 * removed even when its value could not be read.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.extension.common.ICCSNHandler;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Set;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * A ValidationValidator that reports on the ICCSN extension
 * 
 */
public class CertificateICCSNChecker implements ICertificateChecker {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This is the dotted OID string of the ICCSN attribute. It is used both as the key removed
	 * from the set and in the I/O error message.
	 */
	private static final String ICCSN = ISISMTTObjectIdentifiers.id_isismtt_at_iCCSN
			.getId();

	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params,
			Set<String> unresolvedCriticalExtensions, VSCertificate state) {
		String iccsn = null;
		try {
			iccsn = ICCSNHandler.getICCSN(certificate);
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, ICCSN));
		}
		// After a failed read iccsn is still null, so no info message is added in that case.
		if (iccsn != null) {
			state.addMessage(ValidationMessage.createInfo(Msg.getString(
					"CertificateICCSNChecker.InfoICCSN", new Object[] { iccsn })));
		}
		removeSupportedExtensions(certificate, unresolvedCriticalExtensions);
	}

	protected void removeSupportedExtensions(IX509Certificate certificate,
			Set<String> unresolvedCriticalExtensions) {
		unresolvedCriticalExtensions.remove(ICCSN);
	}

}
