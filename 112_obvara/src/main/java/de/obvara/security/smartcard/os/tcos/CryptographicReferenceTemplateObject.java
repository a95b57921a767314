/*
 * Wraps a TLV template as a cryptographic reference template. Each element tagged 0x7B is wrapped
 * as a SecurityEnvironmentTemplateObject, and the 0x95 element is read as an int usage qualifier
 * through TlvTools.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cryptographic reference template
 * 
 */
public class CryptographicReferenceTemplateObject extends TlvTemplateBasedObject {

	static public final int TAG_7A = 0x7A;

	static public final int TAG_7B = 0x7B;

	static public final int TAG_95 = 0x95;

	public CryptographicReferenceTemplateObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns the associated security environments.
	 * 
	 * @return the associated security environments.
	 */
	public SecurityEnvironmentTemplateObject[] getSecurityEnvironmentTemplates() {
		List<SecurityEnvironmentTemplateObject> objects = new ArrayList<SecurityEnvironmentTemplateObject>();
		// Elements tagged 0x7B are wrapped in the iterator's order, one wrapper per element.
		Iterator<TlvElement> it = getTemplate().iteratorTagged(TAG_7B);
		while (it.hasNext()) {
			TlvElement element = it.next();
			objects.add(new SecurityEnvironmentTemplateObject(
					element.getTemplate()));
		}
		// With no 0x7B elements the list stays empty, so the result is an empty array rather than
		// null.
		return objects.toArray(new SecurityEnvironmentTemplateObject[objects
				.size()]);
	}

	/**
	 * Returns the usage qualifier.
	 * 
	 * @return the usage qualifier.
	 */
	public int getUsageQualifier() {
		return TlvTools.asInt(getElementTagged(TAG_95));
	}
}
