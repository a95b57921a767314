/*
 * Places a signed document where its source is: with no target, the source locator itself becomes
 * the target, and a directory target gets a child named after the source. deleteSource never
 * deletes when target and source are equal, deletes only file locators, and logs deletion failures
 * instead of throwing.
 */
package com.rentatix.security.document.signing;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class SameDocumentLocatorStrategy extends SignatureLocatorCreationStrategy {

	public SameDocumentLocatorStrategy() {
		super();
	}

	@Override
	protected ILocator createChild(ILocator parent, ILocator source) {
		return parent.getChild(source.getTypedName());
	}

	@Override
	protected ILocator createTarget(ILocator source) {
		return source;
	}

	@Override
	protected void deleteSource(ILocator target, ILocator source) {
		if (target.equals(source)) {
			PACKAGE.Log.log(Level.WARN, "not deleting source document; same as target document");
			return;
		}
		if (source instanceof FileLocator) {
			try {
				((FileLocator) source).delete();
			} catch (IOException e) {
				PACKAGE.Log.log(Level.WARN, "error deleting source document", e);
			}
		}
	}

	@Override
	public ILocator createLocator(ILocator target, ILocator source) {
		if (target == null) {
			target = createTarget(source);
		}
		if (target.isDirectory()) {
			// A target folder "out" and a source "in/a.pdf" give "out/a.pdf", since the child
			// takes the source's typed name.
			target = createChild(target, source);
		}
		if (isCreateUnique()) {
			target = LocatorTools.makeUnique(target);
		}
		return target;
	}
}
