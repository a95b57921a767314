package de.obvara.stage.security.device.pool.console;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.NoneNode;

import java.util.List;

/**
 * A node for the pool's children
 */
public class PoolEntriesNode<T extends CommonPool> extends CommonNode<T> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonNode none;

	/**
	 * Create a new instance with associated parent and object
	 * 
	 * @param parent
	 *            The parent node this node should attach to or
	 *            <code>null</code>
	 * @param object
	 *            The object represented by this node
	 */
	protected PoolEntriesNode(CommonNode parent, T object) {
		super(parent, object);
		// A single placeholder node is created once and reused, so an empty pool always shows the
		// same child.
		none = new NoneNode(this, this);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<PoolEntry> entries = getObject().getEntries();
		// An empty entry list yields the placeholder alone, never an empty array.
		if (entries.size() == 0) {
			return new CommonNode[] { none };
		}
		CommonNode[] result = new CommonNode[entries.size()];
		int i = 0;
		for (PoolEntry entry : entries) {
			// getNode goes through the factory, so every entry becomes a PoolEntryNode.
			result[i++] = CommonNode.getNode(this, PoolEntryNode.FACTORY, entry);
		}
		return result;
	}

	@Override
	public String getIconName() {
		return "icons/poolconsole/node_devices";
	}

	@Override
	public String getLabel() {
		// The label counts the entries anew on each call, so it keeps up without a rebuild.
		int entryCount = getObject().getEntries().size();
		return Msg.getString("DigestSignerPoolDevicesNode.label",
				entryCount);
	}

	@Override
	protected void onAttributeChanged(AttributeChangedEvent event) {
		// Only a change of "entries" drops the children, so they are rebuilt on next access; other
		// attributes leave the tree alone.
		if ("entries".equals(event.getAttribute())) {
			unlinkChildren();
		}
	}

}
