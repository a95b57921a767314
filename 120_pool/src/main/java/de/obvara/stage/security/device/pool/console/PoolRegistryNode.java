package de.obvara.stage.security.device.pool.console;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.IPoolRegistry;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.NoneNode;

/**
 * The root node of this console, representing the global pool registry.
 */
public class PoolRegistryNode extends CommonNode<IPoolRegistry> {

	public final static CommonNodeFactory<PoolRegistryNode> FACTORY = new CommonNodeFactory<PoolRegistryNode>() {
		@Override
		public PoolRegistryNode createNode(CommonNode parent, Object object) {
			return new PoolRegistryNode(parent, (IPoolRegistry) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonNode none;

	/**
	 * Create a node as part of the node tree.
	 * 
	 * @param parent
	 *            The parent node or <code>null</code>.
	 * @param object
	 *            The object represented by this node.
	 */
	protected PoolRegistryNode(CommonNode parent, IPoolRegistry object) {
		super(parent, object);
		// The placeholder is created once and reused whenever the registry holds no pools.
		none = new NoneNode(this, this);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		CommonPool[] pools = getObject().getPools();
		// With no pools the only child is the placeholder.
		if (pools.length == 0) {
			return new CommonNode[] { none };
		}
		CommonNode[] result = new CommonNode[pools.length];
		int i = 0;
		for (CommonPool pool : pools) {
			result[i++] = CommonNode.getNode(this, PoolNode.FACTORY, pool);
		}
		return result;
	}

	@Override
	protected String basicGetIconName() {
		return "icons/poolconsole/registry";
	}

	@Override
	protected void onEvent(Event event) {
		// Any event drops the children, so the pool list is read again on next access.
		unlinkChildren();
	}

}
