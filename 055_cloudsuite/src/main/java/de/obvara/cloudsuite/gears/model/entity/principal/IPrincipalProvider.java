package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;

/**
 * A component that makes a principal (most probably a currently logged in entity with some meaning) accessible on
 * request. The request may be done in two different ways: with a role key, and without a role key.
 * <p>
 * An implementation must make sure, that the principal provided is stable during the lifecycle of an enter/leave block.
 * The method {@link #enter(IOptionSupport)} is expected to be called by a component before entering the context and the
 * {@link #leave()} method is expected to be called on leaving the context (whether it is exited normally or because of
 * an exception).
 */
public interface IPrincipalProvider {

	/**
	 * Called by the framework on entering the processing block.
	 * <p>
	 * The implementation is expected to collect/prepare all option information of the optionSupport to get a stable
	 * context during the processing block.
	 * 
	 * @param optionSupport
	 *            The information available to adapt to the concrete context needed.
	 */
	public void enter(IOptionSupport optionSupport);

	/**
	 * The principal for the role of this provider.
	 * 
	 * @return The principal for the role of this provider or {@code null}, if this implementation does not provide
	 *         such a principal.
	 */
	public IPrincipal getPrincipal();

	/**
	 * The role this provider principal takes care of.
	 * <p>
	 * Example: The role could be something like "urn:obvara:names:principal:1.0:Tenant" to represent the current
	 * tenant of the principal performing the call.
	 * 
	 * @return The role.
	 */
	public String getRole();

	/**
	 * Called by the framework on leaving the processing block.
	 */
	public void leave();
}
