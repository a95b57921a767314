package de.obvara.claptz;

import de.obvara.tools.infoset.IElement;

/**
 * A point declared by an instrument where other instruments contribute extensions; the handlers
 * of the point install them.
 */
public interface IExtensionPoint {

	/**
	 * Add <code>handler</code> (once) to the handlers of this point and let it serve this point
	 * (see {@link IExtensionPointHandler#install(IExtensionPoint)}).
	 */
	public void addHandler(IExtensionPointHandler handler) throws InstrumentRegistryException;

	/**
	 * The "extensionpoint" element of the descriptor.
	 */
	public IElement getElement();

	/**
	 * The extensions (of all registered instruments) contributing to this point.
	 */
	public IExtension[] getExtensions();

	/**
	 * The handlers serving this point (the installer and those added by code).
	 */
	public IExtensionPointHandler[] getHandlers();

	/**
	 * The id that extensions name in their attribute "point"; the registry accepts only one point
	 * per id and rejects a second instrument declaring the same one.
	 */
	public String getId();

	/**
	 * The handler named by the attribute "installer" of the declaration, <code>null</code> if
	 * none is declared or it can not be created.
	 */
	public IExtensionPointHandler getInstaller();

	/**
	 * The instrument declaring this point.
	 */
	public IInstrument getProvider();

}
