/*
 * Reports that a form field's value changed, using a bundle message filled with the field name.
 * Because getDescriptionText is overridden, the base's stored text is not used for the
 * description.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

public class FieldValueChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String fieldName;

	private String fieldType;

	public FieldValueChange(String fieldName, String fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	/**
	 * Severity is set after the base no-arg constructor has run; the two-argument constructor
	 * leaves it at 0.
	 */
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
