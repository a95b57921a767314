/*
 * Represents one pool entry as a leaf in the console tree. PoolEntriesNode creates one of these
 * through FACTORY for each entry of a pool.
 */
package de.obvara.stage.security.device.pool.console;

import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

/**
 * A node showing a single pool entry
 */
public class PoolEntryNode extends CommonNode<PoolEntry<?>> {

	/**
	 * The factory casts the given object to PoolEntry, so passing any other type fails with a
	 * ClassCastException.
	 */
	public final static CommonNodeFactory<PoolEntryNode> FACTORY = new CommonNodeFactory<PoolEntryNode>() {
		@Override
		public PoolEntryNode createNode(CommonNode parent, Object object) {
			return new PoolEntryNode(parent, (PoolEntry<?>) object);
		}
	};

	protected PoolEntryNode(CommonNode parent, PoolEntry<?> entry) {
		super(parent, entry);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		// Entries have no sub-nodes, so an empty array is returned.
		return new CommonNode[0];
	}

	@Override
	protected String basicGetIconName() {
		return "icons/poolconsole/node_device";
	}
}
