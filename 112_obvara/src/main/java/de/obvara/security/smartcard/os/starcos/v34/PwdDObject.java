/*
 * Reads a password descriptor record held as a parsed TLV template: the accessors fetch elements
 * by tag, and nested 0x7B templates are exposed as PwdDSeObject views.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.util.Iterator;

public class PwdDObject extends TlvTemplateBasedObject {

	/**
	 * tag for PwD SE Object elements (tag 0x7B)
	 */
	public static final int TAG_7B = 0x7b;

	/**
	 * tag for elements referring to access rules (tag 0xA1)
	 */
	public static final int TAG_A1 = 0xA1;

	/**
	 * tag for Lifecycle state (tag 0x8A)
	 */
	public static final int TAG_LCS = 0x8a;

	public PwdDObject(TlvTemplate template) {
		super(template);
	}

	public TlvElement getAccessRuleReference() {
		return getElementTagged(TAG_A1);
	}

	public TlvElement getLifeCycleState() {
		return getElementTagged(TAG_LCS);
	}

	public byte[] getPasswordReference() {
		// The reference is the value of the first element, whatever its tag; Starcos34Tools
		// compares its first byte with the pin reference masked to seven bits.
		return getElementAt(0).getValue();
	}

	public Iterator<PwdDSeObject> getSecurityEnvironmentObjects() {
		Iterator<TlvElement> it = getTemplate().iteratorTagged(TAG_7B);
		// Each 0x7B element is wrapped only when the iterator reaches it.
		return new ConversionIterator<TlvElement, PwdDSeObject>(it) {
			@Override
			protected PwdDSeObject createTargetObject(TlvElement sourceObject) {
				return new PwdDSeObject(sourceObject.getTemplate());
			}
		};

	}
}
