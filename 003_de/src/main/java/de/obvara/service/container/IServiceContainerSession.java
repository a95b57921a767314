package de.obvara.service.container;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.session.ISession;

/**
 * A session kept by the container registry; it can expire and is disposed when removed.
 */
public interface IServiceContainerSession extends IDisposable,
		IExpirationSupport {

	String getId();

	ISession getSession();

	/**
	 * The isActive flag is an indicator if the session is actually owned by a
	 * request. If a session is not active only the
	 * IServiceContainerSession-API should be used. The underlying ISession
	 * should per se not be used.
	 * 
	 * @return true, if there is an active owner of this session.
	 */
	boolean isActive();

	boolean isDisposed();

	/**
	 * The isActive flag is an indicator if the session is actually owned by a
	 * request. If a session is not active only the
	 * IServiceContainerSession-API should be used. The underlying ISession
	 * should per se not be used.
	 * 
	 */
	void setActive(boolean active);

}
