package de.obvara.widget.model;

/**
 * A factory to create {@link IWidgetItem} instances of an implementation specific type.
 */
public interface IWidgetItemFactory {

	/**
	 * A widget item for <code>widgetDefinition</code> as a child of <code>parent</code>, possibly
	 * customized by <code>customizer</code> during construction.
	 * 
	 * @param parent
	 * @param parentImpl
	 * @param widgetDefinition
	 * @param customizer
	 * 
	 * @return The new widget item or null
	 */
	public IWidgetItem createWidgetItem(IWidgetItem parent, Object parentImpl, IWidgetDefinition widgetDefinition,
			IWidgetItemVisitor customizer);

}
