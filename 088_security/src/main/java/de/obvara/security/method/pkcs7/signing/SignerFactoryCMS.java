package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * The factory for plain CMS signatures: signing time and signing certificate as signed
 * attributes, attribute certificates if given, and a signature timestamp if a timestamp device is
 * configured.
 */
public class SignerFactoryCMS extends CommonCMSSignerFactory {

	/**
	 * Lazily created shared instance; the public constructor still allows separate ones.
	 */
	private static SignerFactoryCMS INSTANCE;

	public static synchronized SignerFactoryCMS get() {
		if (INSTANCE == null) {
			INSTANCE = new SignerFactoryCMS();
		}
		return INSTANCE;
	}

	public SignerFactoryCMS() {
		super();
	}

	public String getLabel() {
		return "CMS";
	}

	@Override
	protected void prepareCMSSigner(IPKCS7Signer cmsSigner, IArgs args)
			throws ObjectCreationException {
		super.prepareCMSSigner(cmsSigner, args);
		cmsSigner.setIncludeCertificates(AdESSignerTools
				.isIncludeCertificates(args));
		// Signing time and signing certificate are always added, in this order, before the
		// optional providers.
		cmsSigner.addAttributeProvider(new AttributeSigningTimeProvider());
		cmsSigner.addAttributeProvider(new AttributeSigningCertificateProvider());
		List<IX509AttributeCertificate> attributeCertificates = AdESSignerTools
				.getAttributeCertificates(args);
		// An empty list adds no attribute certificates attribute.
		if (!attributeCertificates.isEmpty()) {
			cmsSigner.addAttributeProvider(new AttributeAttributeCertificatesProvider(
					attributeCertificates));
		}
		ITimestampCreator timestampCreator = AdESSignerTools
				.createTimestampCreator(args);
		// Without a timestamp device in the arguments, no timestamp provider is added.
		if (timestampCreator != null) {
			cmsSigner.addAttributeProvider(new AttributeTSPProvider(timestampCreator));
		}
	}
}
