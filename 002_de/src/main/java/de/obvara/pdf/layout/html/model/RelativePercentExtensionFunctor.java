package de.obvara.pdf.layout.html.model;

/**
 * Implementation of an extension calculator that scales the extension with a
 * factor. This factor is interpreted as percentage value and is applied to the
 * container extension.
 *
 */
public class RelativePercentExtensionFunctor extends ExtensionFunctor {

	public static final RelativePercentExtensionFunctor UNIQUE = new RelativePercentExtensionFunctor();

	private RelativePercentExtensionFunctor() {
		super();
	}

	/**
	 * For example a container content extension of 400 with a value of 25 gives 100.
	 */
	@Override
	public float getTotalExtension(Extension extension) {
		// either a percent value or cascaded relative to the container
		return (extension.getContainerExtension().getContentExtension()
				/ 100f) * extension.getExtensionValue();
	}

	/**
	 * Only an extension with a container can itself act as a container, and then only if that
	 * container may.
	 */
	@Override
	public boolean mayBeContainer(Extension extension) {
		Extension containerExtension = extension.getContainerExtension();
		if (containerExtension == null) {
			return false;
		}
		return containerExtension.mayBeContainer();
	}
}
