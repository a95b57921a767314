/*
 * Base for card product factories, holding an id read from configuration and an opaque context
 * object; the id also forms the log prefix that products reuse.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

abstract public class CommonCardProductFactory implements ICardProductFactory, IElementConfigurable, IContextSupport {

	private String id;

	private Object context;

	protected CommonCardProductFactory() {
		super();
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		setId(ElementTools.getString(e, "id", getId()));
	}

	public Object getContext() {
		return context;
	}

	@Override
	public String getId() {
		return id;
	}

	protected String getLogPrefix() {
		// An id of "p1" gives "card product factory p1", and an unset id prints as "null".
		return "card product factory " + getId();
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}

}
