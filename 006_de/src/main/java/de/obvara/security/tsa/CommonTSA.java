/*
 * Base class for ITSA implementations that keeps an ID, the element it was configured from, and a
 * persistence flag that defaults to true. Configuring stores the element and takes its "id"
 * attribute, falling back to the current ID. Serializing writes the name "tsa", the ID and the
 * runtime class name. getTSA returns the object itself.
 */
package de.obvara.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

abstract public class CommonTSA implements ITSA, IElementConfigurable,
		IElementSerializable, ITSASupport {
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
		// An element without an "id" attribute keeps the ID given to the constructor.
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
		return this;
	}

	public boolean isPersistent() {
		return persistent;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setName("tsa");
		element.setAttributeValue("id", getId());
		// Records the concrete subclass name, so the serialized element identifies the
		// implementation rather than this base class.
		element.setAttributeValue("class", getClass().getName());
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
