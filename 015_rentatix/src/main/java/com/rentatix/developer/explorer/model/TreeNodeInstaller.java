/*
 * Extension handler that collects root objects for the explorer. On initialize it stores an empty
 * list node as the system root node. Each "rootnode" element then yields an object from its nested
 * "object" functor. That object is wrapped by the active model and appended to that list.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TreeNodeInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XP_ROOTNODES = "com.rentatix.developer.explorer.rootnodes";

	public static final String XE_ROOTNODE = "rootnode";

	private Object owner;

	public TreeNodeInstaller(Object owner) {
		this.owner = owner;
	}

	@Override
	protected Object basicInstallInsert(IExtension extension,
			IElement element) {
		if (TreeNodeInstaller.XE_ROOTNODE.equals(element.getName())) {
			try {
				// Relies on initialize having stored a list root. Otherwise the cast or a null
				// root throws, and the catch logs the error, as it does for any functor failure.
				Object object = performNestedFunctor(extension, element,
						"object");
				// wrap and register
				ITreeNode treeNode = TreeModel.get().createTreeNode(object);
				((ListTreeNode) TreeNode.get()).add(treeNode);
			} catch (Exception e) {
				log(Log, Level.SEVERE, extension, element,
						"error installing extension", e);
			}
			return null;
		}

		return super.basicInstallInsert(extension, element);
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Replaces any earlier system root, so previously added root nodes are dropped from it.
		TreeNode.put(new ListTreeNode(TreeModel.get()));
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

}
