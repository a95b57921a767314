/*
 * Derives content and total extension from each other through the non-content part; a subclass
 * overrides one getter so the other can be computed from it.
 */
package de.obvara.pdf.layout.html.model;

public abstract class ExtensionFunctor implements IExtensionFunctor {
	protected ExtensionFunctor() {
	}

	protected float computeContentExtension(Extension extension) {
		// Example: total 100 with margins 5+5, paddings 2+2 and border 1 (counted twice) gives 100
		// − 16 = 84.
		return extension.getTotalExtension() - extension.getNonContentExtension();
	}

	protected float computeTotalExtension(Extension extension) {
		return extension.getContentExtension() + extension.getNonContentExtension();
	}

	@Override
	public float getContentExtension(Extension extension) {
		return computeContentExtension(extension);
	}

	@Override
	public float getTotalExtension(Extension extension) {
		return computeTotalExtension(extension);
	}
}
