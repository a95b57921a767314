package com.rentatix.security.document.timestamp;

import de.obvara.processor.document.model.IDocumentProcessor;

/**
 * Document processor to perform a "timestamp" operation on an document.
 * 
 */
public interface IDocumentTimestampCreator extends IDocumentProcessor {

	/**
	 * The arg key (used as a functional parameter) for the
	 * IDocumentTimestampCreator to be used.
	 */
	public static final String ARG_DOCUMENTTIMESTAMPCREATOR = "documentTimestampCreator"; //$NON-NLS-1$

	/*
	 * destination
	 */

	/**
	 * The arg key (used as a functional parameter) for the locator to save the
	 * timestamped document to.
	 */
	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * The arg key (used as a functional parameter) for the locator extension to
	 * be used if the respective signature container is created as an external
	 * resource.
	 */
	public static final String ARG_LOCATOREXTENSION = "locatorExtension"; //$NON-NLS-1$

	/**
	 * Name of the timestamp service; the wizard device selection page writes this key.
	 */
	public static final String ARG_TIMESTAMPSERVICENAME = "timestampServiceName"; //$NON-NLS-1$

	/**
	 * A device object given directly; it takes precedence over the service name.
	 */
	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice"; //$NON-NLS-1$

	/**
	 * Either an IDigester or an algorithm name.
	 */
	public static final String ARG_DIGESTER = "digester"; //$NON-NLS-1$

}
