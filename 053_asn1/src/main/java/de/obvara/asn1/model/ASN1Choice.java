/*
 * Base for CHOICE types, which tell their alternatives apart by the tag number of the value
 * holder, or -1 when it is untagged.
 */
package de.obvara.asn1.model;

/**
 * An implementation for the 'choice' data type.
 * 
 */
public abstract class ASN1Choice extends ASN1Based {

	public static class Factory<T extends ASN1Choice> extends
			ASN1Based.Factory<T> {
	}

	protected ASN1Choice() {
	}

	protected int getTagNo() {
		if (getValueHolder().isTagged()) {
			return ((ASN1TaggedHolder) getValueHolder()).getTagNo();
		}
		return -1;
	}

}
