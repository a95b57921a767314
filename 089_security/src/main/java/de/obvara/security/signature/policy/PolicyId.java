package de.obvara.security.signature.policy;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.digest.IDigest;

/**
 * The plain {@link IPolicyId}: a policy referenced by OID, with optional qualifiers and digest.
 */
public class PolicyId extends QualifiedIdObject implements IPolicyId {

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Optional: null until setDigest is called.
	 */
	private IDigest digest;

	public PolicyId(String oid) {
		super(oid);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setDigest(IDigest digest) {
		this.digest = digest;
	}

	@Override
	public String toString() {
		// Shows the OID only; qualifiers, digest and attributes are left out.
		return getOID();
	}

}
