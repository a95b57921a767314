package de.obvara.widget.model;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.jackson.JsonElementAdapter;

/**
 * Creates the nested widget definitions of a {@link WidgetDefinition} that is configured from an
 * element: a JSON element is read like a top level definition (so its values keep their JSON
 * types), any other element configures a new {@link WidgetDefinition}.
 */
public class StandardWidgetDefinitionFactory {

	/**
	 * A new definition read from <code>element</code> and added to <code>parent</code>; its own
	 * children are created by this factory, too.
	 * 
	 * @param parent
	 *            The parent definition (may be null)
	 * @param element
	 *            The element describing the definition
	 * @return The new definition
	 * @throws ConfigurationException
	 */
	public WidgetDefinition createWidgetDefinition(IWidgetDefinition parent, IElement element)
			throws ConfigurationException {
		WidgetDefinition result;
		if (element instanceof JsonElementAdapter) {
			try {
				// The JSON node goes through the shared mapper with WidgetModule, so its values
				// keep their JSON types. This path does not set the factory on the result.
				result = WidgetDefinition.getMapper().treeToValue(((JsonElementAdapter) element).getNode(),
						WidgetDefinition.class);
			} catch (JsonProcessingException e) {
				// Jackson errors are wrapped, so callers deal only with ConfigurationException.
				throw new ConfigurationException("cannot read widget definition", e); //$NON-NLS-1$
			}
		} else {
			result = new WidgetDefinition();
			// The factory must be set before configure, because configure uses it for the children
			// it reads.
			result.setFactory(this);
			result.configure(element);
		}
		// The no-argument constructor does not attach the definition to any parent, so it is added
		// exactly once here, after it has been fully read.
		if (parent != null) {
			parent.addWidgetDefinition(result);
		}
		return result;
	}
}
