package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Classe facilitant l'édition des éléments d'un arbre.
 * 
 */
public class TreeItemEditor {

	public abstract static class ElementHandler {

		/**
		 * Obtient le nom d'un élément pour pre-remplir la zone de saisi.
		 * 
		 * @param element
		 *            L'éléméent concerné.
		 * @return
		 */
		protected abstract Object getElementName(Object element);

		/**
		 * Definit le nom d'un élément après avec donner l'accord, dans cette
		 * méthode il faut mettre à jour le modèle mais pas penser à raffraichir
		 * la vue.
		 * 
		 * @see #onElementNameChanged(Object)
		 * 
		 * @param element
		 *            L'éléméent concerné.
		 * @param name
		 *            Le nouveau nom de l'élément
		 */
		protected abstract void setElementName(Object element, String name);

		/**
		 * Intervient quand le nom change
		 * 
		 * @param element
		 *            L'éléméent concerné.
		 */
		protected void onElementNameChanged(Object element) {
		}

	}

	/**
	 * Editing support is attached only for the length of one rename, so clicks on the tree do not
	 * start an edit on their own.
	 */
	class EditorEditingSupport extends EditingSupport {

		public EditorEditingSupport(ColumnViewer colViewer) {
			super(colViewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor(viewer.getTree(), SWT.BORDER);
		}

		@Override
		protected Object getValue(Object element) {
			return getElementHandler().getElementName(element);
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The value is cast to String and trimmed, so the cell editor must hand back a
			// non-null String.
			getElementHandler().setElementName(element, ((String) value)
					.trim());
			// The model is updated first, then the row is refreshed, and only then is the handler
			// told; the handler itself need not refresh the view.
			viewer.update(element, null);
			getElementHandler().onElementNameChanged(element);
		}

	}

	private TreeViewer viewer;

	private ElementHandler elementHandler;

	private TreeViewerColumn treeViewerColumn;

	/**
	 * The constructor creates the column and registers its listeners, so the viewer must already
	 * hold its tree control.
	 */
	public TreeItemEditor(TreeViewer viewer, ElementHandler elementHandler) {
		this.viewer = viewer;
		this.elementHandler = elementHandler;
		init();
	}

	private void init() {
		// Une présente un arbre à une colonne
		// une colonne est composé du libellé et une image.
		treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);

		// The single column always takes the full width of the tree, so the label uses the whole
		// row after each resize.
		viewer.getTree().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				treeViewerColumn.getColumn().setWidth(
						viewer.getTree().getBounds().width);
			}
		});

		viewer.getColumnViewerEditor().addEditorActivationListener(
			new ColumnViewerEditorActivationListener() {

				public void beforeEditorDeactivated(
						ColumnViewerEditorDeactivationEvent event) {
				}

				public void beforeEditorActivated(
						ColumnViewerEditorActivationEvent event) {
				}

				public void afterEditorDeactivated(
						ColumnViewerEditorDeactivationEvent event) {
					// Detaching the editing support when the editor closes keeps later clicks from
					// reopening it; requestRename attaches a fresh one each time.
					treeViewerColumn.setEditingSupport(null);
				}

				public void afterEditorActivated(
						ColumnViewerEditorActivationEvent event) {
				}

			});

	}

	/**
	 * Starts an in-place rename of the element in column 0, the only column this editor creates.
	 */
	public void requestRename(Object element) {
		treeViewerColumn.setEditingSupport(new EditorEditingSupport(viewer));
		viewer.editElement(element, 0);
	}

	public ElementHandler getElementHandler() {
		return elementHandler;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * The given provider is wrapped so it can serve as a column label provider, giving the
	 * column's label and image.
	 */
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		treeViewerColumn
				.setLabelProvider(new TreeColumnViewerLabelProvider(
						labelProvider));
	}

}
