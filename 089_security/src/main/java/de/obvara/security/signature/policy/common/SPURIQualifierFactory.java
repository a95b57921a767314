/*
 * Builds SPURIQualifier instances from an argument set, and reports the URI qualifier OID and the
 * result type to the CommonQualifierFactory base.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.CommonQualifierFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for {@link IQualifier}s of SPURI type.
 */
public class SPURIQualifierFactory extends
		CommonQualifierFactory<SPURIQualifier> {

	/** Argument key that defines the URI */
	public static final String ARG_URI = "uri"; //$NON-NLS-1$

	@Override
	protected String getOID() {
		return ISPURIQualifier.OID;
	}

	public Class<SPURIQualifier> getResultType() {
		return SPURIQualifier.class;
	}

	@Override
    protected SPURIQualifier basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		// A missing uri argument yields null, so the qualifier is still created but its URI and
		// string value are null.
		String uri = ArgTools.getString(args, ARG_URI, null);
		return new SPURIQualifier(uri);
	}

}
