package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.app.activity.common.IComponent;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public abstract class TreeAspectRenderer extends AspectRenderer {

	protected Object contentObject;

	private JTree tree;
	protected TreeModel treeModel;
	protected TreeCellRenderer treeCellRenderer;

	public TreeAspectRenderer() {
	}

	/**
	 * 
	 * @see AspectRenderer#createComponent(IComponent)
	 */
	@Override
	public void createComponent(
			IComponent parent) {
		tree = new JTree();
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Subclasses must set treeCellRenderer and treeModel in their constructor, before
		// createComponent runs.
		tree.setCellRenderer(treeCellRenderer);
		tree.setRootVisible(true);
		setComponent(new AWTComponent(tree));
		update();
	}

	public void setContent(
			Object contentObject) {
		this.contentObject = contentObject;
		update();
	}

	protected void update() {
		if (getComponent() == null) {
			return;
		}
		// Setting the model again makes the tree reread the root, because the models used here
		// fire no events.
		tree.setModel(treeModel);
	}
}
