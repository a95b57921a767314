package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.ISettingsPageFactory;

/**
 * Adds type filtering to a page factory: PropertiesTools only uses it when every object in the
 * context is assignable to getObjectClass().
 */
public interface IPropertiesPageFactory<T> extends ISettingsPageFactory<T> {

	/**
	 * @return the target object class this page receives as a target to
	 *         view/edit
	 */
	public Class<T> getObjectClass();

	/**
	 * @return <code>true</code> if this page is able to handle several model
	 *         objects simultaneously. Otherwise <code>false</code> is returned
	 *         and the page will not be displayed for multi edit
	 */
	public boolean isMultiEdit();

}
