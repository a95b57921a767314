/*
 * Base for objects identified by an oid that carry an ordered list of qualifiers, which can only
 * grow.
 */
package de.obvara.security.signature.policy;

import java.util.ArrayList;
import java.util.List;

public abstract class QualifiedIdObject {

	private String oid;

	private List<IQualifier> qualifiers;

	public QualifiedIdObject(String oid) {
		qualifiers = new ArrayList<IQualifier>();
		this.oid = oid;
	}

	public String getOID() {
		return oid;
	}

	/**
	 * Returns a copy, so callers cannot change the held list; addQualifier is the only way to
	 * extend it.
	 */
	public List<IQualifier> getQualifiers() {
		return new ArrayList<IQualifier>(qualifiers);
	}

	public void addQualifier(IQualifier qualifier) {
		qualifiers.add(qualifier);
	}
}
