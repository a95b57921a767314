/*
 * Lets an object expose its associated widget item through one accessor.
 */
package com.rentatix.claptz.common.widget;

public interface IWidgetItemSupport {

	public IWidgetItem getWidgetItem();
}
