/*
 * A single choice, pairing a stored value with its display label.
 */
package com.rentatix.claptz.common.preferences.swt;

public interface IListItem {

	public String getValue();
	
	public String getLabel();

}
