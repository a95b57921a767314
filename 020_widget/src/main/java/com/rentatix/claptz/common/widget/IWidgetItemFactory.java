package com.rentatix.claptz.common.widget;

/**
 * A factory to create IWidgetItems of an implementation specific type.
 * 
 */
public interface IWidgetItemFactory {

	/**
	 * A WidgetItem of the specified widgetDefinition as a child of the specified
	 * parent. The WidgetItem is possibly customized with the
	 * <code>customizer</code> during construction.
	 * 
	 * @param parent
	 * @param parentImpl
	 * @param widgetDefinition
	 * @param customizer
	 * 
	 * @return The new widget item
	 */
	public IWidgetItem createWidgetItem(IWidgetItem parent, Object parentImpl, IWidgetDefinition widgetDefinition,
			IWidgetItemCustomizer customizer);

}
