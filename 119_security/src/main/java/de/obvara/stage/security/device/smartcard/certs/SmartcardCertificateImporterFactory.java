/*
 * Builds a new SmartcardCertificateImporter on each request and fills its certificate list from
 * the request parameters. The parameters are read under the "certificateIdentifier" key by
 * CertificateProviderTools. The factory also reports a fixed category looked up in the category
 * registry, one for public certificates in the certificate store.
 */
package de.obvara.stage.security.device.smartcard.certs;

import com.rentatix.security.certstore.certs.CommonCertificateImporterFactory;

import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Factory that supplies a configured processor for importing certificates from
 * Smartcards into a certificate store.
 * <p>
 */
public class SmartcardCertificateImporterFactory extends
		CommonCertificateImporterFactory {
	/**
	 * The factory for the {@link SmartcardCertificateImporter}.
	 */
	public static final String ID = SmartcardCertificateImporterFactory.class
			.getName();

	public final static IMessageBundle Msg = PACKAGE.Messages;

	protected Object basicCreateInstance(IArgs parameters)
			throws ObjectCreationException {
		SmartcardCertificateImporter processor = new SmartcardCertificateImporter(
				this);
		List certificates;
		try {
			// Any failure while resolving the certificates is wrapped in ObjectCreationException,
			// so no processor without a list is returned.
			certificates = CertificateProviderTools.getCertificates(parameters, "certificateIdentifier", null, null, null);  //$NON-NLS-1$
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		processor.setCertificatesToImport(certificates);
		return processor;
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"com.rentatix.category.security.certstore.cert.publiccertificate"); //$NON-NLS-1$
	}

}
