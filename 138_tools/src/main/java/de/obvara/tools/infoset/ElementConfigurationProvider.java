package de.obvara.tools.infoset;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Static access to the {@link IElementConfigurationProvider} of the process (resolved through the
 * {@link ServiceLocator}); without a registered one, an empty configuration is provided.
 */
@SingletonProvider
public class ElementConfigurationProvider implements IElementConfigurationProvider {

	public static IElementConfigurationProvider get() {
		// A provider registered with the service locator takes precedence.
		IElementConfigurationProvider result = ServiceLocator.get().lookup(IElementConfigurationProvider.class);
		if (result == null) {
			// Without one, this class is used; its root is an empty "configuration" element.
			return ServiceLocator.get().get(ElementConfigurationProvider.class);
		}
		return result;
	}

	/**
	 * Created with whatever factory is active when the provider is constructed.
	 */
	private final IElement rootElement = ElementFactory.get().createElement("configuration");

	public ElementConfigurationProvider() {
		super();
	}

	@Override
	public IElement getRootElement() {
		return rootElement;
	}

}
