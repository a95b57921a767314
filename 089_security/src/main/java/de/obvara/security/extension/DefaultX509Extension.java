package de.obvara.security.extension;

/**
 * The default implementation of an {@link IX509Extension}
 * 
 */
public class DefaultX509Extension implements IX509Extension {
	/**
	 * The value array is stored and returned as given, so callers share it with this object.
	 */
	final private String oid;
	final private byte[] value;
	final private boolean critical;

	/**
	 * @param oid
	 * @param value
	 * @param critical
	 */
	public DefaultX509Extension(String oid, byte[] value, boolean critical) {
		// All fields are final; oid and value may be null because nothing checks them here.
		super();
		this.oid = oid;
		this.value = value;
		this.critical = critical;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public boolean isCritical() {
		return critical;
	}

}
