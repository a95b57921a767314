/*
 * Marker type for the visitor that fills page widgets from their bindings.
 */
package com.rentatix.claptz.common.preferences.uidl;

import de.obvara.uidl.visitor.IUIDLUpdateView;

public interface IPreferencesPageUpdateView extends IUIDLUpdateView {
}
