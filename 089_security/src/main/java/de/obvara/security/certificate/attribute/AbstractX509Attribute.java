/*
 * Wraps a decoded ASN.1 attribute and answers the shared attribute queries from it: the type, the
 * number of values, and each value re-encoded to bytes. Subclasses add the label and the string
 * rendering. Both the single-value and the multi-value flags default to false.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class AbstractX509Attribute implements IX509Attribute {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private Attribute attribute;

	public AbstractX509Attribute(Attribute attribute) {
		super();
		this.attribute = attribute;
	}

	protected Attribute getAttribute() {
		return attribute;
	}

	@Override
	public String getType() {
		return attribute.getAttrType();
	}

	@Override
	public byte[] getValue(int index) throws IOException {
		ASN1ValueHolder value = attribute.getAttrValue(index);
		// Encodes just the one value at index, wrapped as a one-element array, into its byte form.
		return ASN1Tools.toByteArray(new ASN1Encodable[] { value });
	}

	@Override
	public boolean isMultiValue() {
		return false;
	}

	@Override
	public boolean isSingleValue() {
		return false;
	}

	@Override
	public int size() {
		return attribute.size();
	}

}
