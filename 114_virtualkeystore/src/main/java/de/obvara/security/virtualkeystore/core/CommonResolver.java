/*
 * Base for resolvers that name a key or certificate source by a path and turn it into a File,
 * locator or URI. Only the path is mapped to XML; parent and locator are transient, so after
 * reading only the path is set. A relative path is resolved against the base directory of the
 * owning entry's store when that store is a file environment. With no parent, the path is used as
 * given. The locator is built lazily from the resolved file and then cached, so setParent must
 * come before the first getLocator or toLocator call.
 */
package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;

/**
 * Common implementation of the common resolver functionality
 */
@XmlAccessorType(XmlAccessType.FIELD)
abstract public class CommonResolver implements IResolver {

	/**
	 * Example: path "keys/a.pem" with store base dir "/data" gives /data/keys/a.pem. An absolute
	 * path, a store that is not a file environment, or a null base dir leaves the path unchanged.
	 */
	public static File resolveFile(IVirtualKeyStore store, String path) {
		File result = new File(path);
		if (!result.isAbsolute()) {
			if (store instanceof IFileEnvironment) {
				final File baseDir = ((IFileEnvironment) store).getBaseDir();
				if (baseDir != null) {
					result = new File(baseDir, path);
				}
			}
		}
		return result;
	}

	@XmlTransient
	private IVirtualKeyStoreEntry parent;

	@XmlElement(name = "path")
	private String path;

	@XmlTransient
	private ILocator locator;

	protected CommonResolver() {
		super();
	}

	protected CommonResolver(ILocator locator) {
		this();
		setLocator(locator);
		setPath(locator.getPath());
	}

	protected CommonResolver(String path) {
		this();
		setPath(path);
	}

	public ILocator getLocator() {
		if (locator == null && getPath() != null) {
			locator = new FileLocator(getResolvedFile());
		}
		return locator;
	}

	@Override
	public IVirtualKeyStoreEntry getParent() {
		return parent;
	}

	@Override
	public String getPath() {
		return path;
	}

	/**
	 * Resolves the path to a file. A relative path is resolved against the base
	 * directory of the owning key store if that store is a
	 * {@link IFileEnvironment}.
	 * 
	 * @return The resolved file, <code>null</code> if there is no path.
	 */
	protected File getResolvedFile() {
		if (getPath() == null) {
			return null;
		}
		if (getParent() == null) {
			return new File(getPath());
		} else {
			return resolveFile(getParent().getStore(), path);
		}
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	@Override
	public void setParent(IVirtualKeyStoreEntry parent) {
		this.parent = parent;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public ILocator toLocator() {
		return getLocator();
	}

	@Override
	public String toURI() {
		return getResolvedFile().toURI().toString();
	}

}
