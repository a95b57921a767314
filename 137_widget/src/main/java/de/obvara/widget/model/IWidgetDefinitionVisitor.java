package de.obvara.widget.model;

/**
 * A visitor of a tree of widget definitions (see {@link IWidgetDefinition#accept(IWidgetDefinitionVisitor)}).
 */
public interface IWidgetDefinitionVisitor {

	/**
	 * Visit <code>definition</code>; the result is left to the visitor.
	 */
	public Object visitWidgetDefinition(IWidgetDefinition definition);
}
