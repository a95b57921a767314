package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

/**
 * Base SWT renderer showing the aspect content in a tree; subclasses set
 * {@link #viewContentProvider} and {@link #viewLabelProvider} in their constructor.
 */
public abstract class TreeAspectRenderer extends AspectRenderer {

	protected Object contentObject;

	protected Tree tree;

	protected TreeViewer treeViewer;

	protected ITreeContentProvider viewContentProvider;

	protected ILabelProvider viewLabelProvider;

	public TreeAspectRenderer() {
	}

	public void createComponent(IComponent parent) {
		Composite parentComposite = (Composite) parent.getImpl();
		// viewContentProvider and viewLabelProvider must be set before this call, as subclasses do
		// in their constructors.
		treeViewer = new TreeViewer(parentComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		tree = treeViewer.getTree();
		treeViewer.setContentProvider(viewContentProvider);
		treeViewer.setLabelProvider(viewLabelProvider);
		// The context menu is rebuilt each time it opens, from the current selection.
		final Menu menu = new Menu(tree);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// Old items are disposed first, so entries don't pile up each time the menu opens.
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				customizeMenu(menu);
			}
		});
		tree.setMenu(menu);
		setComponent(new SWTComponent<Tree>(tree));
		// Shows content that was set before the tree existed.
		update();
	}

	/**
	 * Adds the entries of the context menu; the default adds none.
	 */
	public void customizeMenu(Menu menu) {
	}

	public void setContent(Object contentObject) {
		this.contentObject = contentObject;
		update();
	}

	protected void update() {
		// Content may arrive before the tree exists; createComponent calls update again.
		if (treeViewer == null || tree.isDisposed()) {
			return;
		}
		// setInput makes the viewer ask the content provider for its elements again.
		treeViewer.setInput(contentObject);
	}
}
