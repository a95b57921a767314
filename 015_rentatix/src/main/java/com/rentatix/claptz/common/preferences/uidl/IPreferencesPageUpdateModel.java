/*
 * Marker type for the visitor that copies widget values back into page bindings.
 */
package com.rentatix.claptz.common.preferences.uidl;

import de.obvara.uidl.visitor.IUIDLUpdateModel;

public interface IPreferencesPageUpdateModel extends IUIDLUpdateModel {
}
