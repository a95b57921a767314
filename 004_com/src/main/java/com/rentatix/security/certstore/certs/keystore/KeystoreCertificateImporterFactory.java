/*
 * Creates KeystoreCertificateImporter instances, files them under the public-certificate category
 * and lists the file types they accept. The extension set holds one filter per format followed by
 * a combined entry covering all of them. The file page treats the last filter as its default, so
 * the combined entry must stay last.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.IArgs;

import java.util.Arrays;

public class KeystoreCertificateImporterFactory extends CommonKeystoreImporterFactory {

	/**
	 * The class name serves as the ID that KeystoreCertificateImporterWizardFactory returns as its
	 * target factory ID.
	 */
	public static final String ID = KeystoreCertificateImporterFactory.class.getName();

	public KeystoreCertificateImporterFactory() {
		super();
	}

	@Override
	protected CommonKeystoreImporter basicCreateKeystoreImporter(IArgs pArgs) {
		return new KeystoreCertificateImporter(this);
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get()
				.lookupCategory("com.rentatix.category.security.certstore.cert.publiccertificate");
	}

	@Override
	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet result = new FileExtensionSet();
		result.addExtension(getFileExtensionJKS());
		result.addExtension(getFileExtensionCER());
		result.addExtension(getFileExtensionPEM());
		result.addExtension(getFileExtensionPKCS12());
		result.addExtension(getFileExtensionPKCS7());
		result.addExtension(getFileExtensionATZ());
		result.addExtension(getFileExtensionCRY());
		// The combined entry is built from the same type arrays as the single-format filters
		// above. A format added there must also be added here to appear in the combined entry.
		FileExtension allTemplate = getFileExtensionAllTemplate();
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_JKS));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_X509));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PEM));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PKCS12));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PKCS7));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_ATZ));
		allTemplate.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_CRY));
		result.addExtension(allTemplate);
		return result;
	}
}
