/*
 * Describes a change to the value of a form field, keeping the field's name and type. Its
 * description is looked up in the message bundle on each call with the field name filled in, and
 * its type is reported as field.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

/**
 * A {@link IPDFDocumentChange} indicating that the value of a field has
 * changed.
 */
public class FieldValueChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String fieldName;
	private String fieldType;

	public FieldValueChange(String fieldName, String fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public FieldValueChange(String fieldName, String fieldType, int severity) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		setSeverity(severity);
	}

	@Override
	public String getDescriptionText() {
		return Msg.getString("FieldValueChange.MessageValueChanged",
				getFieldName());
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	@Override
	public String getType() {
		return "field";
	}
}
