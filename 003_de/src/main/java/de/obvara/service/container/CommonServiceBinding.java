package de.obvara.service.container;

/**
 * A abstract base class for {@link IServiceBinding} providers of a container.
 */
public abstract class CommonServiceBinding<C extends IServiceContainerContainer>
		implements IServiceBinding {

	private final C container;

	public CommonServiceBinding(C container) {
		super();
		// The container is fixed at construction and exposed as-is to subclasses.
		this.container = container;
	}

	public C getContainer() {
		return container;
	}

}
