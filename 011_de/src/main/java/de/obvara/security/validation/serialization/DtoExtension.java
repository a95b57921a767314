/*
 * Mutable holder of one certificate extension as OID, label and value strings plus a critical
 * flag. It can be filled through the full constructor or through the no-argument constructor and
 * setters.
 */
package de.obvara.security.validation.serialization;

/**
 * A tuple that represents an X509Extension.
 * 
 */
public class DtoExtension {

	private String oid;

	private String label;

	private String value;

	private boolean critical;

	public DtoExtension() {
		super();
	}

	/**
	 * Arguments come in the order oid, value, label, critical, which differs from the field order.
	 */
	public DtoExtension(String oid, String value, String label, boolean critical) {
		super();
		this.oid = oid;
		this.value = value;
		this.label = label;
		this.critical = critical;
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

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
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
