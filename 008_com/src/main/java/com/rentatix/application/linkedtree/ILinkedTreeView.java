/*
 * Declares what a view over a linked-node tree offers: adding folders, files, subjects and nodes
 * (appended, or placed before or after a reference node), copying, pasting, importing and
 * exporting nodes, renaming, and access to the tree root and its application window.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedNode;

import java.util.List;

public interface ILinkedTreeView {
	public void addDirectory(ILinkedFolder folder);

	public void addFile(ILinkedFolder folder);

	public void addNode(ILinkedFolder folder, ILinkedNode node);

	public void addNodeAfter(ILinkedFolder folder, ILinkedNode node, ILinkedNode reference);

	public void addNodeBefore(ILinkedFolder folder, ILinkedNode node, ILinkedNode reference);

	public void addSubject(ILinkedFolder folder);

	/**
	 * The list parameter is a raw List, so the signature does not fix what element type callers
	 * pass.
	 */
	public void copy(List list);

	public void exportNodes(List list);

	public ILinkedFolder getRoot();

	public void importNodes(ILinkedFolder folder);

	public void newFolder(ILinkedFolder parent);

	public void newItem(ILinkedFolder parent);

	public void paste(ILinkedFolder folder);

	public void setRoot(ILinkedFolder root);

	public abstract IApplicationWindow getApplicationWindow();

	public void requestRename(ILinkedNode node);

}
