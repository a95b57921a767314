package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Attribute;

/**
 * One attribute of a certificate (label, type and value as text) for the report.
 */
public class Attribute {

	public String label;

	public String type;

	public String value;

	/**
	 * The values are read once, when the attribute is built.
	 */
	public Attribute(IX509Attribute attribute) {
		super();
		this.label = attribute.getLabel();
		this.type = attribute.getType();
		this.value = attribute.getStringValue();
	}
}
