package de.obvara.claptz;

import de.obvara.tools.infoset.IElement;

/**
 * A contribution of an instrument to an extension point: the "extension" element of the
 * instrument descriptor, whose child elements the handlers of the point install.
 */
public interface IExtension {

	/**
	 * The attribute <code>key</code> a handler attached to this extension.
	 */
	public Object getAttribute(Object key);

	/**
	 * The "extension" element of the descriptor.
	 */
	public IElement getElement();

	/**
	 * The id of the extension point this extension contributes to.
	 */
	public String getExtensionPointId();

	/**
	 * The instrument declaring this extension.
	 */
	public IInstrument getProvider();

	/**
	 * Attach <code>value</code> as attribute <code>key</code> (<code>null</code> removes it).
	 */
	public void setAttribute(Object key, Object value);

}
