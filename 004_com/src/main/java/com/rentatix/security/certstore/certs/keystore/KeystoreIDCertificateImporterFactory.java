/*
 * Builds KeystoreIDCertificateImporter instances from wizard arguments and describes them to the
 * framework through the identity category and the JKS and PKCS12 file extensions. The idPassword
 * and idPasswordNew arguments default to an empty Secret, and "copy" defaults to true.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.Arrays;

public class KeystoreIDCertificateImporterFactory extends
		CommonKeystoreImporterFactory {

	/**
	 * The class name serves as the factory ID; KeystoreIDCertificateImporterWizardFactory returns
	 * it as its target.
	 */
	public static final String ID = KeystoreIDCertificateImporterFactory.class
			.getName();

	@Override
	protected CommonKeystoreImporter basicCreateKeystoreImporter(IArgs args) {
		KeystoreIDCertificateImporter result = new KeystoreIDCertificateImporter(
				this);
		// Missing passwords become Secret.EMPTY, so the importer's isEmpty checks choose the
		// fallback and file copy paths.
		result.setIdPassword(ArgTools.getSecretHide(args,
				KeystoreIDCertificateImporter.ARG_IDPASSWORD, Secret.EMPTY));
		result.setIdPasswordNew(ArgTools.getSecretHide(args,
				KeystoreIDCertificateImporter.ARG_IDPASSWORDNEW, Secret.EMPTY));
		// Copy defaults to true here, while KeystoreIDCertificateImporterWizard.isCopy reads the
		// same key with a default of false.
		result.setCopy(ArgTools.getBool(args, "copy", true));
		return result;
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"com.rentatix.category.security.certstore.cert.identity");
	}

	@Override
	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet result = new FileExtensionSet();
		result.addExtension(getFileExtensionJKS());
		result.addExtension(getFileExtensionPKCS12());
		// Besides the separate JKS and PKCS12 entries, one combined entry lists every JKS and
		// PKCS12 type extension together.
		FileExtension allKeystoresExtensions = getFileExtensionAllTemplate();
		allKeystoresExtensions.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_JKS));
		allKeystoresExtensions.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_PKCS12));
		result.addExtension(allKeystoresExtensions);
		return result;
	}
}
