/*
 * Resolves an extension by copying the container's (parent's) content or total extension; a chain
 * of delegating extensions is followed upward until some container resolves it another way.
 */
package de.obvara.pdf.layout.html.model;

/**
 * The parent's extension simply defines the child's extension.
 * 
 */
public class DelegationExtensionFunctor extends ExtensionFunctor {

	public static final DelegationExtensionFunctor UNIQUE = new DelegationExtensionFunctor();

	private DelegationExtensionFunctor() {
	}

	@Override
	public float getContentExtension(Extension extension) {
		Extension containerExtension = extension.getContainerExtension();
		// A root element has no container, so both sizes resolve to 0.
		if (containerExtension == null) {
			// no container, nothing to delegate to
			return 0;
		}
		return containerExtension.getContentExtension();
	}

	@Override
	public float getTotalExtension(Extension extension) {
		Extension containerExtension = extension.getContainerExtension();
		if (containerExtension == null) {
			// no container, nothing to delegate to
			return 0;
		}
		return containerExtension.getTotalExtension();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		Extension containerExtension = extension.getContainerExtension();
		if (containerExtension == null) {
			// Without a container, nothing forbids this extension from acting as a reference.
			return true;
		}

		return containerExtension.mayBeContainer();
	}
}
