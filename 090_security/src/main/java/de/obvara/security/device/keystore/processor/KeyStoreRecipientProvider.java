/*
 * Holds a list of recipient certificates as a processor result, plus a static helper that resolves
 * recipients from processor args. The helper takes one of two routes. A single certificate comes
 * from "recipientIdentifier", looked up in "recipientStore". Otherwise a list comes from
 * "recipients", with the same two keys applied to its items. The instance keeps whatever list
 * setRecipients was given and returns it as its result.
 */
package de.obvara.security.device.keystore.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

public class KeyStoreRecipientProvider extends CommonProcessor implements IRecipientProvider {

	/**
	 * Return a list of all recipients defined for args. May return null if none
	 * defined at all.
	 * 
	 * @param args
	 *            Processor arguments
	 * @return A list of recipient certificates.
	 * 
	 * @throws ObjectCreationException
	 */
	public static List getRecipients(IArgs args) throws ObjectCreationException {
		List recipients = null;
		// "recipientIdentifier" wins whenever it is defined, and "recipients" is then ignored; the
		// list returned is never null but is empty if no certificate was found.
		if (args.isDefined("recipientIdentifier")) {
			recipients = new ArrayList();
			IX509Certificate certificate = CertificateProviderTools.getCertificate(args,
					"recipientIdentifier", "recipientStore", CertificateProvider.get());
			if (certificate != null) {
				recipients.add(certificate);
			}
		} else {
			// On this route the result is whatever getCertificates returns, so callers must accept
			// a null list.
			recipients = CertificateProviderTools.getCertificates(args, "recipients", CertificateProvider.get(),
					"recipientIdentifier", "recipientStore");
		}
		return recipients;
	}

	/**
	 * Set once by the factory from the static getRecipients and may be null.
	 */
	private List<IX509PublicKeyCertificate> recipients;

	public KeyStoreRecipientProvider(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		// The processor result is the stored list as is, so it is null when no recipients were
		// defined.
		return getRecipients();
	}

	@Override
	public List<IX509PublicKeyCertificate> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<IX509PublicKeyCertificate> certificates) {
		this.recipients = certificates;
	}

}
