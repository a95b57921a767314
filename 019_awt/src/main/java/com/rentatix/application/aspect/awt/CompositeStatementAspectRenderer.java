package com.rentatix.application.aspect.awt;

import de.obvara.swing.control.PresentationSupportTreeCellRenderer;
import de.obvara.tools.assessment.IStatement;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CompositeStatementAspectRenderer extends TreeAspectRenderer {
	public CompositeStatementAspectRenderer() {
		// read-only tree model over the statement hierarchy
		treeModel = new TreeModel() {

			public void valueForPathChanged(
					TreePath path,
					Object newValue) {
			}

			public void removeTreeModelListener(
					TreeModelListener l) {
			}

			public boolean isLeaf(
					Object node) {
				IStatement item = (IStatement) node;
				// Treats a null child list the same as an empty one.
				return item.getChildren() == null || item.getChildren().isEmpty();
			}

			public Object getRoot() {
				return contentObject;
			}

			public int getIndexOfChild(
					Object parent,
					Object child) {
				IStatement childItem = (IStatement) child;
				// Unlike isLeaf and getChildCount, this and getChild assume the parent has a
				// non-null child list.
				return ((IStatement) parent).getChildren().indexOf(childItem);
			}

			public int getChildCount(
					Object parent) {
				IStatement item = (IStatement) parent;
				if (item.getChildren() == null) {
					return 0;
				}
				return item.getChildren().size();
			}

			public Object getChild(
					Object parent,
					int index) {
				return ((IStatement) parent).getChildren().get(index);
			}

			public void addTreeModelListener(
					TreeModelListener l) {
			}
		};
		treeCellRenderer = new PresentationSupportTreeCellRenderer();
	}

}
