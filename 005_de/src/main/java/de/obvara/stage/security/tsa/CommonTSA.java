/*
 * Provides the shared base for timestamp authority implementations: it holds an identifier, a
 * persistence flag and the element last passed to configure. Configuration reads the id from the
 * element's "id" attribute and keeps the current id when that attribute is absent. Serialization
 * names the element "tsa" and writes the id and the concrete class name, so subclasses can call it
 * first and then add their own settings.
 */
package de.obvara.stage.security.tsa;

import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.ITSASupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * Encapsulation for a timestamp provider.
 * 
 * 
 */
public abstract class CommonTSA implements ITSA, IElementConfigurable,
		IElementSerializable, ITSASupport {
	/**
	 * Starts true, and only setPersistent changes it.
	 */
	private boolean persistent = true;

	private String id;

	private IElement element;

	protected CommonTSA() {
		super();
	}

	protected CommonTSA(String id) {
		super();
		this.id = id;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		setId(element.attributeValue("id", getId()));
	}

	public IElement getElement() {
		return element;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public ITSA getTSA() {
		// Returns this instance, so a caller asking the support interface for its TSA gets the
		// object itself.
		return this;
	}

	public boolean isPersistent() {
		return persistent;
	}

	@Override
	public void serialize(IElement parent) throws ElementSerializationException {
		parent.setName("tsa");
		parent.setAttributeValue("id", getId());
		parent.setAttributeValue("class", getClass().getName());
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
