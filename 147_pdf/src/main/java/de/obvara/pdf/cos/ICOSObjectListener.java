package de.obvara.pdf.cos;

/**
 * Listens to changes of a COS object.
 */
public interface ICOSObjectListener {

	/**
	 * slot of object changed from oldValue to newValue (for a dictionary the
	 * key, for an array the index, or one of the SLOT constants).
	 */
	public void changed(COSObject object, Object slot, Object oldValue,
			Object newValue);
}
