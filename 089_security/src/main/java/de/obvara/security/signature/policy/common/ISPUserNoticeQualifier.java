package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.IQualifier;

/**
 * An {@link IQualifier} with user-readable message content for the signature
 * owner. Used to give additional information about the detailed signature
 * policy in its context.
 */
public interface ISPUserNoticeQualifier extends IQualifier {

	/**
	 * Object identifier for the user notice qualifier; either or both of its values may be null.
	 */
	public final static String OID = "1.2.840.113549.1.9.16.5.2";//$NON-NLS-1$

	public abstract INoticeReference getNoticeReference();

	public abstract String getExplicitText();

}
