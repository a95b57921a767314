/*
 * Access to an attribute's type, label and values, read either as strings or as raw bytes by
 * index.
 */
package de.obvara.security.certificate;

import java.io.IOException;

public interface IX509Attribute {
	public String getLabel();

	public String getStringValue();

	public String getStringValue(int index);

	public String getType();

	public byte[] getValue(int index) throws IOException;

	public boolean isMultiValue();

	public boolean isSingleValue();

	public int size();
}
