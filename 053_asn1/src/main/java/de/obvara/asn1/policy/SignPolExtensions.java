/*
 * Manages a list of extension entries held as children. Entries are added in place and read back
 * as fresh SignPolExtn wrappers.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

public class SignPolExtensions extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolExtensions> {
	}

	public final static Factory FACTORY = new Factory();

	public void addExtension(SignPolExtn extension) {
		getValueHolder().addChild(extension);
	}

	public SignPolExtn getExtension(int index) {
		return SignPolExtn.FACTORY.create(getValueHolder().getChild(index));
	}

	public SignPolExtn getExtensionById(String id) {
		// Scans the entries in order and returns the first one whose identifier equals id, so any
		// later duplicates are never reached here; if nothing matches, it returns null.
		for (int i = 0; i < size(); i++) {
			SignPolExtn ext = getExtension(i);
			if (ext.getExtnID().equals(id)) {
				return ext;
			}
		}
		return null;
	}

	public List getExtensions() {
		List result = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			result.add(getExtension(i));
		}
		return result;
	}
}
