/*
 * Marker for the page visitor that refreshes widgets from model values.
 */
package de.obvara.app.properties.uidl;

import de.obvara.uidl.visitor.IUIDLUpdateView;

public interface IPropertiesPageUpdateView extends IUIDLUpdateView {
}
