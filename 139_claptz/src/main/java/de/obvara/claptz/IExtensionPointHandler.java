package de.obvara.claptz;

/**
 * Installs the extensions of an extension point (creates and registers what their elements
 * describe) and uninstalls them.
 */
public interface IExtensionPointHandler {

	/**
	 * Serve <code>point</code>: prepare and, unless {@link #isDeferred() deferred}, install its
	 * extensions.
	 */
	public void install(IExtensionPoint point) throws InstrumentRegistryException;

	/**
	 * Install <code>extension</code> (an extension is installed once).
	 */
	public void installExtension(IExtension extension) throws InstrumentRegistryException;

	/**
	 * <code>true</code> if the extensions are installed only on explicit request, not when the
	 * point is served.
	 */
	public boolean isDeferred();

	/**
	 * Uninstall all extensions installed and stop serving the point.
	 */
	public void uninstall();

	/**
	 * Uninstall <code>extension</code> (nothing happens if it is not installed).
	 */
	public void uninstallExtension(IExtension extension);

}
