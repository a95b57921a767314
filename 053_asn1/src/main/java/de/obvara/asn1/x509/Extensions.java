/*
 * Wraps a holder whose children are extension entries. Entries are appended at the end, and each
 * child is rebuilt as an Extension through the Extension factory whenever it is read, so later
 * changes to the holder show in later lookups.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of zero or more {@link Extension}s
 * 
 */
public class Extensions extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Extensions> {
	}

	public static final Extensions.Factory FACTORY = new Extensions.Factory();

	public void addExtension(Extension extension) {
		getValueHolder().addChild(extension);
	}

	public Extension getExtension(int index) {
		return Extension.FACTORY.create(getValueHolder().getChild(index));
	}

	/**
	 * Scans the entries in order and returns the first whose id equals the given one; returns null
	 * when none matches or the sequence is empty.
	 */
	public Extension getExtensionById(String id) {
		Extension ext;
		for (int i = 0; i < size(); i++) {
			ext = getExtension(i);
			if (ext.getId().equals(id)) {
				return ext;
			}
		}
		return null;
	}

	public List<Extension> getExtensions() {
		List<Extension> result = new ArrayList<Extension>(size());
		for (int i = 0; i < size(); i++) {
			result.add(getExtension(i));
		}
		return result;
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}

}
