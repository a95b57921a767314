package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * The DocMDP transform method: the modifications permitted in a certified document.
 */
public class PDTransformMethodDocMDP extends PDTransformMethod {

	/**
	 * Built once, when the class loads; lookup hands it out for every /DocMDP name.
	 */
	public static final PDTransformMethodDocMDP SINGLETON = new PDTransformMethodDocMDP(DK_DocMDP);

	protected PDTransformMethodDocMDP(COSObject object) {
		super(object);
	}
}
