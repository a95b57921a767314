package com.rentatix.security.certstore.certs;

import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.factory.IFactory;

/**
 * The reference of an importer configuration that can provide the certificate of an
 * imported store entry.
 * 
 */
public interface IFileBasedCertificateImporterFactory extends IFactory {

	/**
	 * The list of file types the importer is able to process.
	 * 
	 * @return The list of file types the importer is able to process.
	 */
	public IFileExtensionSet getSupportedFileExtensions();

}
