package de.obvara.tools.tree;

/**
 * A leaf that stands for "no children" below a node whose list is empty.
 */
public class NoneNode extends CommonNode<Object> {

	/**
	 * A placeholder below <code>parent</code>; <code>object</code> is the object whose list is
	 * empty (often the parent itself).
	 */
	public NoneNode(CommonNode parent, Object object) {
		super(parent, object);
	}

	/**
	 * No listening: the object is often the parent itself.
	 */
	@Override
	protected void arm() {
		// the placeholder has nothing to listen to
	}

	@Override
	protected String basicGetIconName() {
		return "icons/none"; //$NON-NLS-1$
	}

	@Override
	protected String basicGetLabel() {
		return PACKAGE.Messages.getString("NoneNode.label"); //$NON-NLS-1$
	}

	@Override
	protected void disarm() {
		// the placeholder has nothing to listen to
	}
}
