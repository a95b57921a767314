package de.obvara.security.device.upreg.client;

/**
 * The key of a PDF page.
 */
public enum PageKey {
	/**
	 * Names a page relative to the document's end or start.
	 */
	FIRST, PENULTIMATE, ULTIMATE;
}
