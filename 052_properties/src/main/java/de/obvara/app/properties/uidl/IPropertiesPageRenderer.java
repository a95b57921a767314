package de.obvara.app.properties.uidl;

import de.obvara.uidl.visitor.IUIDLRenderer;

/**
 * An <code>IUIDLRenderer</code> that requires a container in order to render
 * the UIDL description into UI components.
 */
public interface IPropertiesPageRenderer extends IUIDLRenderer {

}
