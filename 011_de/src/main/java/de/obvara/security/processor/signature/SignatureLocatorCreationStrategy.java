package de.obvara.security.processor.signature;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

/**
 * Strategy for creating the locator of a signature result from an optional target and the source
 * locator. If the target is a directory, a child for the source is created within it.
 */
public abstract class SignatureLocatorCreationStrategy {

	/**
	 * Builds the child locator for the source inside a target directory.
	 */
	protected abstract ILocator createChild(ILocator parent, ILocator source);

	/**
	 * The target is resolved in this order: default target, then child in a directory, then an
	 * optional unique name.
	 */
	public ILocator createLocator(ILocator target, ILocator source) {
		// An explicit target takes precedence; createTarget is used only when none is given.
		if (target == null) {
			target = createTarget(source);
		}
		// The default target from createTarget may itself be a directory, and then it gets a child
		// too.
		if (target.isDirectory()) {
			target = createChild(target, source);
		}
		// makeUnique comes last so that it applies to the final child name.
		if (isCreateUnique()) {
			target = LocatorTools.makeUnique(target);
		}
		return target;
	}

	protected abstract ILocator createTarget(ILocator source);

	protected abstract void deleteSource(ILocator target, ILocator source);

	protected boolean isCreateUnique() {
		return false;
	}
}
