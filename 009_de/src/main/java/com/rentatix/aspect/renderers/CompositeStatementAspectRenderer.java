package com.rentatix.aspect.renderers;

import de.obvara.tools.assessment.IStatement;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a tree of statements in SWT: the statements of the root statement on top, each with its
 * contained statements below.
 */
public class CompositeStatementAspectRenderer extends TreeAspectRenderer {

	public CompositeStatementAspectRenderer() {
		// Set in the constructor because TreeAspectRenderer.createComponent hands this provider to
		// the viewer.
		this.viewContentProvider = new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object data) {
				// The root statement itself is not shown (it has no label of its own).
				return getChildren(data);
			}

			@Override
			public Object[] getChildren(Object data) {
				List<IStatement> children = ((IStatement) data).getChildren();
				// A null child list counts as no children, so hasChildren is false.
				return children == null ? new Object[0] : children.toArray();
			}

			@Override
			public Object getParent(Object data) {
				// No parent is known, so the viewer can't walk upward from an element.
				return null;
			}

			@Override
			public boolean hasChildren(Object data) {
				return getChildren(data).length > 0;
			}
		};
		this.viewLabelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				// A null label is shown as "null".
				return String.valueOf(((IStatement) element).getLabel());
			}
		};
	}
}
