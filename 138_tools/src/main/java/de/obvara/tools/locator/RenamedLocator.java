package de.obvara.tools.locator;

import de.obvara.tools.file.FileTools;

/**
 * A {@link DelegatingLocator} with content of the wrapped locator under
 * another name.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public class RenamedLocator<T> extends DelegatingLocator<T> {

	private final String typedName;

	/**
	 * @param locator
	 *            The wrapped locator
	 * @param typedName
	 *            The new name including the type, for example
	 *            "report.xml"
	 */
	public RenamedLocator(ILocator<T> locator, String typedName) {
		super(locator);
		this.typedName = typedName;
	}

	@Override
	public String getFullName() {
		// Full name, name and path all return only the new name, so no directory part of the
		// wrapped locator shows through.
		return typedName;
	}

	@Override
	public String getLocalName() {
		// Local name and type are split from the new name, not taken from the wrapped locator.
		return FileTools.getBaseName(typedName);
	}

	@Override
	public String getName() {
		return typedName;
	}

	@Override
	public String getPath() {
		return typedName;
	}

	@Override
	public String getType() {
		return FileTools.getExtension(typedName);
	}

	@Override
	public String getTypedName() {
		return typedName;
	}
}
