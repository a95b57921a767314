package de.obvara.widget.model;

/**
 * A visitor of a tree of widget items (see {@link IWidgetItem#accept(IWidgetItemVisitor)}); also
 * used as the customizer of new widget items.
 */
public interface IWidgetItemVisitor {

	/**
	 * Visit <code>widgetItem</code>; the result is left to the visitor.
	 */
	public Object visitWidgetItem(IWidgetItem widgetItem);
}
