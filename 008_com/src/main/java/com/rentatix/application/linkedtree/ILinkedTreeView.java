package com.rentatix.application.linkedtree;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.linkednode.ILinkedNode;

public interface ILinkedTreeView {
	public abstract IApplicationWindow getApplicationWindow();

	/**
	 * Asks the view to start renaming the given node.
	 */
	public void requestRename(ILinkedNode node);

}
