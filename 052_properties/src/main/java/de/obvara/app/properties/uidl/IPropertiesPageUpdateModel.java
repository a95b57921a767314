/*
 * Marker for the page visitor that writes widget values into models.
 */
package de.obvara.app.properties.uidl;

import de.obvara.uidl.visitor.IUIDLUpdateModel;

public interface IPropertiesPageUpdateModel extends IUIDLUpdateModel {
}
