package de.obvara.pdf.signature.history;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * The registry to provide an adoption point for custom implementations of
 * {@link IChangeIdentifier}s.
 */
@ServiceImplementation(value = DefaultChangeIdentifierRegistry.class)
public interface IChangeIdentifierRegistry {

	/**
	 * The registered identifiers that get asked to explain each changed object pair.
	 */
	public List<IChangeIdentifier> getIdentifiers();

	/**
	 * Register a certain instance of {@link IChangeIdentifier}.
	 * 
	 * @param identifier
	 *            the {@link IChangeIdentifier} to register
	 */
	public void registerIdentifier(IChangeIdentifier identifier);

	/**
	 * Unregister a certain instance of {@link IChangeIdentifier}.
	 * 
	 * @param identifier
	 *            the {@link IChangeIdentifier} to unregister
	 */
	public void unregisterIdentifier(IChangeIdentifier identifier);
}
