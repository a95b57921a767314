package com.rentatix.claptz.common.properties;

/**
 * The outlet object for properties page factories.
 * 
 */
public class PropertiesPageOutlet {

	/**
	 * Global holder; stays null until PropertiesPageFactoryInstaller.initialize runs, and
	 * PropertiesTools calls get() without a null check.
	 */
	static private IPropertiesPageOutlet ACTIVE;

	/**
	 * 
	 * @return the active outlet implementation
	 * 
	 */
	static public IPropertiesPageOutlet get() {
		return ACTIVE;
	}

	/**
	 * Set the active outlet implementation.
	 * 
	 * @param outlet
	 */
	static public void set(IPropertiesPageOutlet outlet) {
		ACTIVE = outlet;
	}
}
