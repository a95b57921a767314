package de.obvara.service.container;

/**
 * Implementers of this interface can create {@link IServiceBinding} instances.
 * 
 * The interface is mostly useful to support {@link IAdaptable} to override the
 * use of the default {@link IServiceBinding}.
 */
public interface IServiceBindingFactory {

	/**
	 * Instantiate a new {@link IServiceBinding}.
	 * 
	 * @param container
	 * @return A newly created {@link IServiceBinding}
	 */
	public IServiceBinding createBinding(IServiceContainerContainer container);

}
