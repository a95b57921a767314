package de.obvara.pdf.cos;

/**
 * Is told before any COS object of a document changes (e.g. to record undo
 * information).
 */
public interface ICOSMonitor {

	/**
	 * object is about to change.
	 */
	public void willChange(Object object);
}
