/*
 * Marker type for the visitor that turns a page's UIDL tree into widgets.
 */
package com.rentatix.claptz.common.preferences.uidl;

import de.obvara.uidl.visitor.IUIDLRenderer;

public interface IPreferencesPageRenderer extends IUIDLRenderer {
}
