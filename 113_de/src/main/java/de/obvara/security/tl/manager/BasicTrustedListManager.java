package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.impl.TrustedList;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A very basic {@link ITrustedListManager} that loads all the trusted lists it
 * finds via an {@link ILocator} that can list children.
 * <p>
 * This implementation does not take care of any cached entries that have been
 * loaded earlier but may be outdated. Additionally, any corrupt trusted-list
 * files, that once have been downloaded and are currently corrupted either due
 * to transmission errors or malicious third party activity won't be removed and
 * might cause application failures. Both can be fixed by a process external to
 * the application that eg periodically updates the files and subsequently
 * re-starts the application to reload the data or by using a more advanced
 * trusted list manager implementation.
 * <p>
 * Any file with the extension "xml" stored under the root node is treated as a
 * trusted list file.
 */
public class BasicTrustedListManager extends CommonTrustedListManager
    implements IElementConfigurable {

	private final List<ITrustedList> trustedLists = new ArrayList<>();

	private ILocator baseLocator;

	public BasicTrustedListManager() {
		// use IElementConfigurable based assignment
		super();
	}

	/**
	 * Creates an instance using the {@code baseLocator} as the root where any
	 * files interpreted as trusted list files are looked up.
	 *
	 * @param baseLocator
	 *            The root {@link ILocator} of any loaded trusted lists.
	 */
	public BasicTrustedListManager(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			// The directory defaults to "tsl" when the element has no "basedir" attribute; a path
			// the file factory cannot resolve surfaces as a ConfigurationException.
			String baseDirPath = ElementTools.getString(element, "basedir", "tsl");
			ILocator locator = new FileLocatorFactory().createLocator(baseDirPath);
			setBaseLocator(locator);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	/**
	 * Loads all trusted lists found below the base locator.
	 * <p>
	 * Note that this method will throw an Exception that denies the start of
	 * the application if any problems occur (eg corrupt trusted-list files).
	 */
	@PostConstruct
	public void load() throws IOException {
		// Any IOException from a corrupt or unreadable file propagates, so one bad file aborts the
		// whole load rather than being skipped.
		loadDirectory(getBaseLocator());
	}

	/**
	 * Recurses into every subdirectory; files are registered in the order the locator lists them,
	 * with no de-duplication.
	 */
	protected void loadDirectory(ILocator directory) throws IOException {
		@SuppressWarnings("deprecation")
		ILocator[] children = directory.listLocators(null);
		for (ILocator child : children) {
			if (child.isDirectory()) {
				loadDirectory(child);
			} else {
				loadFile(child);
			}
		}
	}

	protected void loadFile(ILocator file) throws IOException {
		// The extension check is case-insensitive, so "XML" and "Xml" files are loaded too;
		// everything else is silently ignored.
		if (!LocatorTools.getExtension(file).toLowerCase().equals("xml")) {
			return;
		}
		TrustedList trustedList = TrustedList.create(file);
		register(trustedList);
	}

	@Override
	public Iterator<ITrustedList> lookupTrustedLists() {
		// The iterator is over the live list, so registering while a caller iterates can fail with
		// a concurrent modification.
		return trustedLists.iterator();
	}

	/**
	 * Duplicates are not detected; registering the same list twice makes it appear twice in
	 * lookups.
	 */
	public void register(ITrustedList trustedList) {
		trustedLists.add(trustedList);
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}
}
