package de.obvara.security.processor.signature;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Writes the signed document over its source unless an explicit target is given.
 */
public class SameDocumentLocatorStrategy extends SignatureLocatorCreationStrategy {

	public SameDocumentLocatorStrategy() {
		super();
	}

	@Override
	protected ILocator createChild(ILocator parent, ILocator source) {
		// Inside a target directory the signed copy keeps the source's typed name.
		return parent.getChild(source.getTypedName());
	}

	@Override
	protected ILocator createTarget(ILocator source) {
		// Without an explicit target the source itself is the target, so the signed document
		// replaces it in place.
		return source;
	}

	@Override
	protected void deleteSource(ILocator target, ILocator source) {
		// the source is never deleted when it is also the output
		if (target.equals(source)) {
			PACKAGE.Log.log(Level.WARN, "not deleting source document; same as target document"); //$NON-NLS-1$
			return;
		}
		// Only file locators are deleted. A failed delete is only logged, so the signing still
		// counts as successful.
		if (source instanceof FileLocator) {
			try {
				((FileLocator) source).delete();
			} catch (IOException e) {
				PACKAGE.Log.log(Level.WARN, "error deleting source document", e); //$NON-NLS-1$
			}
		}
	}
}
