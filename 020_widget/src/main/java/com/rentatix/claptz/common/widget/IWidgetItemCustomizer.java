/*
 * Callback that adjusts a widget item, such as during factory construction.
 */
package com.rentatix.claptz.common.widget;

public interface IWidgetItemCustomizer {

	public void customizeWidgetItem(IWidgetItem widgetItem);
}
