/*
 * Static helpers build the labelled file-extension filters that importer factories advertise and
 * that file dialogs show. There is one helper per supported format, plus an "all" entry that
 * starts empty and that callers fill themselves. basicCreateImporter is the template step shared
 * by keystore importer factories: a subclass creates the concrete importer, and this class then
 * gives it the store password from the arguments.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.security.certstore.certs.FileBasedCertificateImporter;
import com.rentatix.security.certstore.certs.FileBasedCertificateImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.IFileExtension;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class CommonKeystoreImporterFactory extends FileBasedCertificateImporterFactory {

	public static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Fills two parallel lists with one entry per extension group, so the pattern at index i
	 * belongs to the name at index i. Each extension becomes "*.ext", joined by ";". A group with
	 * extensions cer and crt gives "*.cer;*.crt", and a group without extensions gives an empty
	 * pattern.
	 */
	public static void fillFileFilter(IFileExtensionSet pFileExtensionSet, List<String> pPatterns,
			List<String> pNames) {
		for (IFileExtension fileExtension : (List<IFileExtension>) pFileExtensionSet.getFileExtensions()) {
			pNames.add(fileExtension.getLabel());
			StringBuilder sb = new StringBuilder();
			for (Iterator<String> it = fileExtension.getExtensions().iterator(); it.hasNext();) {
				String ext = it.next();
				sb.append("*.").append(ext);
				if (it.hasNext()) {
					sb.append(";");
				}
			}
			pPatterns.add(sb.toString());
		}
	}

	/**
	 * Carries only the label; the caller adds the extensions of every format the combined entry
	 * should cover.
	 */
	public static FileExtension getFileExtensionAllTemplate() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionAll"));
	}

	public static FileExtension getFileExtensionATZ() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionATZ"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_ATZ));
		return result;
	}

	public static FileExtension getFileExtensionCER() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionCER"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_X509));
		return result;
	}

	public static FileExtension getFileExtensionCRY() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionCRY"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_CRY));
		return result;
	}

	public static FileExtension getFileExtensionJKS() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionJKS"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_JKS));
		return result;
	}

	public static FileExtension getFileExtensionPEM() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionPEM"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PEM));
		return result;
	}

	public static FileExtension getFileExtensionPKCS12() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionPKCS12"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PKCS12));
		return result;
	}

	public static FileExtension getFileExtensionPKCS7() {
		FileExtension result = new FileExtension(Msg.getString("CommonKeystoreImporterFactory.FileDescriptionPKCS7"));
		result.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PKCS7));
		return result;
	}

	protected CommonKeystoreImporterFactory() {
		super();
	}

	@Override
	protected FileBasedCertificateImporter basicCreateImporter(IArgs pArgs) {
		CommonKeystoreImporter impl = basicCreateKeystoreImporter(pArgs);
		// Runs after the subclass has built the importer, so every importer from this factory gets
		// a password here; a missing argument falls back to Secret.EMPTY.
		impl.setStorePassword(ArgTools.getSecretHide(pArgs, CommonKeystoreImporter.ARG_STOREPASSWORD, Secret.EMPTY));
		return impl;
	}

	/**
	 * Subclasses return only the concrete importer; basicCreateImporter sets the password
	 * afterwards.
	 */
	protected abstract CommonKeystoreImporter basicCreateKeystoreImporter(IArgs pArgs);

}
