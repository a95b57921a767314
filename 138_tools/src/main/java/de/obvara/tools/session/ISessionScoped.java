package de.obvara.tools.session;

import de.obvara.tools.component.IDisposable;

/**
 * An attribute value bound to a session: it is disposed when the session ends.
 */
public interface ISessionScoped extends IDisposable {

}
