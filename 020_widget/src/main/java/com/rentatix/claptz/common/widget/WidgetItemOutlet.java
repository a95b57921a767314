package com.rentatix.claptz.common.widget;

public abstract class WidgetItemOutlet {

	/**
	 * Process-wide outlet; replacing it through set affects only later lookups, and it is not
	 * synchronized.
	 */
	private static IWidgetItemOutlet ACTIVE = new StandardWidgetItemOutlet();

	/**
	 * Get the dynamic {@link IWidgetItemOutlet} to interact with.
	 * 
	 * @return The dynamic {@link IWidgetItemOutlet} to interact with.
	 * 
	 */
	public static final IWidgetItemOutlet get() {
		return ACTIVE;
	}

	/**
	 * Set the dynamic default {@link IWidgetItemOutlet} to interact with.
	 * 
	 * @param outlet
	 *            The new default {@link IWidgetItemOutlet} to interact with.
	 */
	public static final void set(IWidgetItemOutlet outlet) {
		WidgetItemOutlet.ACTIVE = outlet;
	}

}
