package de.obvara.pdf.cos;

/**
 * Listens to changes of a COS document (locator, dirty state, complete
 * exchange).
 */
public interface ICOSDocumentListener {

	/**
	 * slot of doc changed from oldValue to newValue.
	 */
	public void changed(COSDocument doc, Object slot, Object oldValue,
			Object newValue);
}
