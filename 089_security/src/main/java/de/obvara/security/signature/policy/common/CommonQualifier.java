/*
 * Supplies default presentation values for qualifiers as a chain: the label falls back to getOID,
 * the description to the label, and the tip to the description, so overriding getLabel changes all
 * three.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Common functionality for qualifiers
 */
public abstract class CommonQualifier implements IQualifier,
		IPresentationSupport {

	protected CommonQualifier() {
		super();
	}

	@Override
    public String getStringValue() {
		return "<unknown content>"; //$NON-NLS-1$
	}

	@Override
    public String getDescription() {
		return getLabel();
	}

	@Override
    public String getIconName() {
		return null;
	}

	@Override
    public String getLabel() {
		return getOID();
	}

	@Override
    public String getTip() {
		return getDescription();
	}

}
