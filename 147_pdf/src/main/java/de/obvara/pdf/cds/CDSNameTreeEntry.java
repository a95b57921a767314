package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * One key/value pair of a name tree.
 */
public class CDSNameTreeEntry {

	private final COSString name;

	private final COSObject value;

	public CDSNameTreeEntry(COSString name, COSObject value) {
		// Name and value are kept as given, without copying.
		this.name = name;
		this.value = value;
	}

	public COSString getName() {
		return name;
	}

	public COSObject getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value; //$NON-NLS-1$
	}
}
