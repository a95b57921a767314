/*
 * Source of the choices offered by a list-type preferences control.
 */
package com.rentatix.claptz.common.preferences.swt;

import java.util.List;

public interface IListItemProvider {
	public List<IListItem> getListItems();
}
