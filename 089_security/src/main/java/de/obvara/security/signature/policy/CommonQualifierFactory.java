/*
 * Base for factories of qualifier types that tag themselves with the OID and optional name their
 * subclasses supply; empty values are skipped.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;

public abstract class CommonQualifierFactory<T extends IQualifier>
		extends CommonInstantiatingFactory<T> {

	public static final String TAG_OID = "oid"; //$NON-NLS-1$

	public static final String TAG_NAME = "name"; //$NON-NLS-1$

	public CommonQualifierFactory() {
		super();
		// addTags runs inside this constructor, so subclass overrides of getOID and getName run
		// before subclass fields are initialized and must not rely on them.
		addTags();
	}

	protected void addTags() {
		String value = getOID();
		if (!StringTools.isEmpty(value)) {
			TagTools.addTag(this, TAG_OID, value);
		}
		value = getName();
		if (!StringTools.isEmpty(value)) {
			TagTools.addTag(this, TAG_NAME, value);
		}
	}

	abstract protected String getOID();

	protected String getName() {
		return null;
	}

}
