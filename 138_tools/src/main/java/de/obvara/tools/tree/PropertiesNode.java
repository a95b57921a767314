package de.obvara.tools.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node whose children are the {@link PropertyNode}s of its object that
 * {@link #createPropertyNodes(List)} lists.
 * 
 * @param <T>
 *            the type of the object shown
 */
public abstract class PropertiesNode<T> extends CommonNode<T> {

	protected PropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> nodes = new ArrayList<CommonNode>();
		createPropertyNodes(nodes);
		// No property nodes give an empty array, not null.
		return nodes.toArray(new CommonNode[nodes.size()]);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/properties"; //$NON-NLS-1$
	}

	@Override
	protected String basicGetLabel() {
		return PACKAGE.Messages.getString("PropertiesNode.label"); //$NON-NLS-1$
	}

	/**
	 * Adds the property nodes to <code>nodes</code>.
	 */
	protected abstract void createPropertyNodes(List<CommonNode> nodes);

	/**
	 * Events do not unlink the children here; the property nodes stay and read their values anew.
	 */
	@Override
	protected void onEvent(de.obvara.tools.event.Event event) {
		// values are read at each request; labels are refreshed by the listeners
	}
}
