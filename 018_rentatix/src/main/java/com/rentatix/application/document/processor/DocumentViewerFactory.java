package com.rentatix.application.document.processor;

/**
 * Holds the ID of the factory used to launch a document viewer.
 */
public class DocumentViewerFactory {
	/**
	 * Reuses the viewer library's factory ID so openers launch that viewer.
	 */
	public static final String ID = de.obvara.viewer.common.DocumentViewerFactory.ID;
}
