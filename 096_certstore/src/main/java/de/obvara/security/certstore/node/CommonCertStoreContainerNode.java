/*
 * Supplies the behaviour shared by container nodes on top of a subclass-provided child list.
 * Lookup, path resolution, size, index, refresh and dispose all read that list through
 * basicGetChildren. Path lookup walks "/"-separated names down the tree and starts from the root
 * for absolute paths. getChildren returns a copy, so callers cannot change the stored list.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A common base implementation for {@link ICertStoreContainerNode} nodes.
 * 
 */
public abstract class CommonCertStoreContainerNode extends CertStoreNodeBase
		implements ICertStoreContainerNode {

	private static final Logger Log = LoggerFactory
			.getLogger(CommonCertStoreContainerNode.class);

	protected CommonCertStoreContainerNode(ICertStoreNodeProvider nodeProvider) {
		super(nodeProvider);
	}

	protected CommonCertStoreContainerNode(ICertStoreNodeProvider nodeProvider,
			boolean immutable) {
		super(nodeProvider, immutable);
	}

	/**
	 * Subclasses decide how children are stored and when they are loaded; every other method here
	 * depends on it.
	 */
	abstract protected List<ICertStoreNode> basicGetChildren();

	@Override
	public void dispose() {
		// Iterates a copy because a child's dispose can remove it from this container's list while
		// the loop runs.
		StreamingTools.copyStream(basicGetChildren()).forEach(
				t -> t.dispose());
		super.dispose();
	}

	/**
	 * Example: "a/b/c" finds child "a", then asks it for "b/c". "/x" starts from the root with
	 * "x". A trailing-empty rest such as "a/" returns "a", and "/" returns the root.
	 */
	@Override
	public ICertStoreNode get(String path) {
		List children = basicGetChildren();
		if (children == null || path == null) {
			return null;
		}
		ICertStoreNode baseNode = null;
		String basePath = null;
		if (path.startsWith("/")) { //$NON-NLS-1$
			baseNode = getRoot();
			basePath = path.substring(1);
		} else {
			int separatorIndex = path.indexOf('/');
			String baseName = null;
			if (separatorIndex < 0) {
				baseName = path;
			} else {
				baseName = path.substring(0, separatorIndex);
				basePath = path.substring(separatorIndex + 1);
			}
			baseNode = getChild(baseName);
		}
		// Recursion stops at a non-container or when no path is left; the node reached so far is
		// returned, even if it is not a container.
		if (baseNode instanceof ICertStoreContainerNode
				&& !StringTools.isEmpty(basePath)) {
			return ((ICertStoreContainerNode) baseNode).get(basePath);
		}
		return baseNode;
	}

	@Override
	public ICertStoreNode getChild(String name) {
		for (Iterator<ICertStoreNode> i = basicGetChildren().iterator(); i
				.hasNext();) {
			ICertStoreNode child = i.next();
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<ICertStoreNode> getChildren() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("fetching children of node {}", getName()); //$NON-NLS-1$
		}
		return new ArrayList<>(basicGetChildren());
	}

	@Override
	public String getIconName() {
		return "icons/folder"; //$NON-NLS-1$
	}

	@Override
	public int getIndex(ICertStoreNode node) {
		// indexOf uses equals, which compares name, immutability and parent, so an equal but
		// distinct node gives the index of the first equal child.
		return basicGetChildren().indexOf(node);
	}

	/**
	 * Follows parent links until one is null; for a node with no parent this is the node itself.
	 */
	protected ICertStoreContainerNode getRoot() {
		ICertStoreContainerNode current = this;
		while (current.getParent() != null) {
			current = current.getParent();
		}
		return current;
	}

	/**
	 * Only forwards the refresh to each child; subclasses with caches clear them before calling
	 * this.
	 */
	@Override
	public void refresh() {
		for (ICertStoreNode child : basicGetChildren()) {
			child.refresh();
		}
	}

	@Override
	public int size() {
		return basicGetChildren().size();
	}

}
