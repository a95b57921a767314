package com.rentatix.claptz.common.settings;

/**
 * The callback to the surrounding pane hosting the settings/properties pages.
 * 
 * 
 */
public interface ISettingsContainer {

	/**
	 * Return codes; NO_SETTINGS matches the -1 that PropertiesTools.showProperties returns when
	 * there are no pages.
	 */
	public static final int OK = 0;

	public static final int CANCEL = 1;

	public static final int NO_SETTINGS = -1;

	/**
	 * Ask <code>this</code> to update the UI for the current page.
	 */
	public void update();

}
