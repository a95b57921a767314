package de.obvara.tools.action;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * An action class that serves several commands, told apart by a name (configured by the
 * attribute "name"; the id if no name is given).
 */
public class NamedAction extends Action {

	private static final String XML_NAME = "name"; //$NON-NLS-1$

	private String name;

	public NamedAction() {
		super();
	}

	public NamedAction(String name) {
		super(name, null);
		this.name = name;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without the attribute the current name is kept; since getName falls back to the id, the
		// id then becomes the stored name and is serialized as well.
		setName(ElementTools.getString(element, XML_NAME, getName()));
	}

	/**
	 * The name of the command, the id if none is set.
	 */
	public String getName() {
		if (name == null) {
			return getId();
		}
		return name;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Only a name that is set is written; a null name is implied by the id.
		if (name != null) {
			element.setAttributeValue(XML_NAME, name);
		}
	}

	public void setName(String name) {
		this.name = name;
	}
}
