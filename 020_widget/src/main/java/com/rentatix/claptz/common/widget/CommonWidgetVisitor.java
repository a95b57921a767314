package com.rentatix.claptz.common.widget;

/**
 * Visits depth first: basicAcceptBefore on a node, then all its children recursively, then
 * basicAcceptAfter; the return value is always null.
 */
public class CommonWidgetVisitor implements IWidgetItemVisitor {

	public CommonWidgetVisitor() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.rentatix.claptz.common.widget.IWidgetItemVisitor#visit(com.rentatix.claptz
	 * .common.widget.IWidgetItem)
	 */
	public Object visit(IWidgetItem visitor) {
		if (visitor == null) {
			return null;
		}
		basicAcceptBefore(visitor);
		IWidgetItem[] widgetItems = visitor.getWidgetItems();
		for (IWidgetItem widgetItem : widgetItems) {
			visit(widgetItem);
		}
		basicAcceptAfter(visitor);
		return null;
	}

	/**
	 * Perform an operation after the children of this WidgetItem have been
	 * visited
	 * 
	 * @param visitor
	 */
	protected void basicAcceptAfter(IWidgetItem visitor) {

	}

	/**
	 * Perform an operation before the children of this WidgetItem are visited
	 * 
	 * @param visitor
	 */
	protected void basicAcceptBefore(IWidgetItem visitor) {
	}

}
