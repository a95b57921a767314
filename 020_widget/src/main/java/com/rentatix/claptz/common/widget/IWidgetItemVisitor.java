/*
 * Visitor callback applied to one widget item, returning any result.
 */
package com.rentatix.claptz.common.widget;

public interface IWidgetItemVisitor {
	
	public Object visit(IWidgetItem widgetItem);
}
