/*
 * One named service invocation carrying replaceable arguments, a creation time as a long,
 * attributes and session access; ATTR_LOGGER is an attribute key.
 */
package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.session.ISessionProvider;

public interface IServiceRequest extends IAttributeSupport, ISessionProvider {

	public static final String ATTR_LOGGER = "logger"; //$NON-NLS-1$

	public IArgs getArgs();

	public long getCreated();

	public String getName();

	public void setArgs(IArgs args);

}
