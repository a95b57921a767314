package com.rentatix.application.tool;

/**
 * Central access to the registered IToolOutlet implementation.
 */
public class ToolOutlet {

	/**
	 * Process-wide holder; set replaces the outlet for every later caller, and factories
	 * registered on the previous outlet stay with it.
	 */
	static private IToolOutlet ACTIVE = new StandardToolOutlet();

	public static IToolOutlet get() {
		return ACTIVE;
	}

	public static void set(IToolOutlet outlet) {
		ACTIVE = outlet;
	}
}
