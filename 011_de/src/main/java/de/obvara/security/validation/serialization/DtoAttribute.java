/*
 * Mutable holder of one attribute as OID, display label and value strings, with a no-argument
 * constructor and setters for bean-style filling.
 */
package de.obvara.security.validation.serialization;

/**
 * A tuple that represents an X509Attribute.
 * 
 */
public class DtoAttribute {

	private String oid;

	private String label;

	private String value;

	public DtoAttribute() {
		super();
	}

	/**
	 * Arguments come in the order oid, value, label, which differs from the field order.
	 */
	public DtoAttribute(String oid, String value, String label) {
		super();
		this.oid = oid;
		this.value = value;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String getOid() {
		return oid;
	}

	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
