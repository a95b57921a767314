/*
 * Supplies the shared behaviour of certificate tree nodes that hold children, and every operation
 * here reads the child list from basicGetChildren, which subclasses provide. Path lookup walks the
 * tree one segment at a time: get splits off a name, finds that child with getChild and recurses
 * into the rest of the path. A leading slash restarts the lookup from the root found by climbing
 * getParent. Dispose, refresh and size pass through to the children, and getChildren hands out a
 * copy.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for a {@link ICertificateContainerNode}.
 * 
 * 
 */
public abstract class CommonCertificateContainerNode extends CertificateNodeBase implements
		ICertificateContainerNode {
	
	private static ILogger Log = PACKAGE.Log;


	protected CommonCertificateContainerNode() {
		super();
	}

	protected CommonCertificateContainerNode(boolean immutable) {
		super(immutable);
	}

	/**
	 * @return A {@link List} of children. This list MUST NOT be modified by the
	 *         caller.
	 */
	abstract protected List<ICertificateNode> basicGetChildren();

	/**
	 * Containers are shown with a group control; the shell provider is not used here.
	 */
	@Override
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new CertificateGroupControl(parent, this);
	}

	@Override
	public void dispose() {
		// Iterates over a copy of the children, so the loop does not depend on the child list
		// staying unchanged while each child is disposed; this node's own state is released
		// afterwards by the superclass.
		StreamingTools.copyStream(basicGetChildren()).forEach(x -> {
			x.dispose();
		});
		super.dispose();
	}

	/*
	 * @see
	 * com.rentatix.security.certstore.ICertificateContainerNode#get(java.lang.
	 * String)
	 */
	@Override
	public ICertificateNode get(String path) {
		if (basicGetChildren() == null || path == null) {
			return null;
		}
		ICertificateNode node = null;
		String subNode = null;
		// Example: "/a/b" resolves "a/b" from the root; "a/b" takes child "a" and asks it for "b";
		// "a" alone returns child "a"; "/" returns the root itself because the remaining path is
		// empty.
		if (path.startsWith("/")) { //$NON-NLS-1$
			// absolute path
			node = getRoot();
			subNode = path.substring(1);
		} else {
			String name = null;
			int slash = path.indexOf('/');
			if (slash < 0) {
				name = path;
			} else {
				name = path.substring(0, slash);
				subNode = path.substring(slash + 1);
			}
			node = getChild(name);
		}
		// Recursion continues only while the found node is a container and some path remains;
		// otherwise the found node, or null, is the result.
		if ((node instanceof ICertificateContainerNode) && !StringTools.isEmpty(subNode)) {
			return ((ICertificateContainerNode) node).get(subNode);
		}
		return node;
	}

	@Override
	public ICertificateNode getChild(String name) {
		for (Iterator<ICertificateNode> iter = basicGetChildren().iterator(); iter.hasNext();) {
			ICertificateNode child = iter.next();
			// The first child whose name equals the argument is returned, so a later child with
			// the same name is never reached.
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<ICertificateNode> getChildren() {
		if( Log.isLoggable(Level.TRACE)) {
			Log.trace("fetching children of node {}", getName()); //$NON-NLS-1$
		}
		// A new ArrayList, so changes made by the caller do not reach the list from
		// basicGetChildren.
		return new ArrayList<>(basicGetChildren());
	}

	@Override
	public String getIconName() {
		return "icons/folder"; //$NON-NLS-1$
	}

	/**
	 * Return the index of childNode in the children of this node
	 * 
	 */
	@Override
	public int getIndex(ICertificateNode child) {
		return basicGetChildren().indexOf(child);
	}

	protected ICertificateContainerNode getRoot() {
		ICertificateContainerNode node = this;
		// Climbs until a node has no parent; a node without a parent is its own root.
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	@Override
	public void refresh() {
		Iterator<ICertificateNode> it = basicGetChildren().iterator();
		while (it.hasNext()) {
			it.next().refresh();
		}
	}

	/**
	 * Return the number of children this node contains.
	 * 
	 */
	@Override
	public int size() {
		return basicGetChildren().size();
	}

}
