package de.obvara.remote.core;

import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCMarshaller;
import de.obvara.tools.ipc.IPCScope;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class for a RemoteContext.
 *
 * A context can be attached and detached to allow for nested contexts.
 *
 */
public abstract class AbstractRemoteContext implements IRemoteContext {
	/**
	 * The session id to be used for the remote communication.
	 */
	public static final String ARG_SESSIONID = "de_obvara_remote_session_id";

	/**
	 * We (as a client) should create a session immediately or only if one ist
	 * really needed.
	 */
	public static final String ARG_SESSIONLAZY = "de_obvara_remote_session_lazy";

	private final ThreadLocal<IIPCScope> threadPreviousScope = new ThreadLocal<IIPCScope>();

	private IIPCScope scope;

	private IPCMarshaller marshaller = new IPCMarshaller();

	private boolean createSession = false;

	private String sessionId;

	private boolean sessionLazy = false;

	private boolean multithreaded = false;

	/**
	 * Used for single threaded clients only
	 */
	private Lock executionLock = new ReentrantLock();

	@Override
	public void attach() {
		// Remembers the thread's current scope so detach can restore it, which lets contexts nest;
		// a second attach without detach would lose the first saved scope.
		threadPreviousScope.set(IPCScope.lookup());
		IPCScope.set(getScope());
	}

	@Override
	public void detach() {
		// Keeps whatever scope is active at detach time, so changes made during the call survive
		// into the next attach.
		setScope(IPCScope.lookup());
		IPCScope.set(threadPreviousScope.get());
		threadPreviousScope.remove();
	}

	@Override
	public void executeBefore(IRemoteCall remoteCall) {
		// Single threaded contexts serialize whole calls; the lock is held from here until
		// executeFinally, across basicExecute.
		if (!isMultithreaded()) {
			executionLock.lock();
		}
		// An explicit "_session" parameter from the caller wins; the context's session id is only
		// added when none was given.
		if (remoteCall.getParameter("_session") == null && getSessionId() != null) {
			remoteCall.addParameter("_session.id", getSessionId());
			if (isSessionLazy()) {
				remoteCall.addParameter("_session.lazy", true);
			}
		}
		// Attach comes after the lock so the swap of the thread's scope happens under it for
		// single threaded contexts.
		attach();
	}

	@Override
	public void executeFinally(IRemoteCall remoteCall) {
		// Detach must precede unlock so the scope is saved and restored before another thread can
		// attach.
		detach();
		if (!isMultithreaded()) {
			executionLock.unlock();
		}
	}

	/**
	 * A context may keep a set of objects/variables in a scope. This is the scope
	 * currently active for the context.
	 *
	 * Contexts may not be reentrant concerning this scope.
	 *
	 * We do not autoconfigure the scope - subclasses must take care
	 *
	 * @return
	 */
	public IIPCScope getScope() {
		return scope;
	}

	/**
	 * The (client) sessionId which should be used for this communication. The
	 * sessionId may be an already created (or restored) session
	 *
	 * @return
	 */
	public String getSessionId() {
		// With createSession on, the first request makes a random UUID and keeps it; without it a
		// null id means no session parameter is sent.
		if (sessionId == null && isCreateSession()) {
			sessionId = UUID.randomUUID().toString();
		}
		return sessionId;
	}

	public boolean isCreateSession() {
		return createSession;
	}

	/**
	 * Whether this context is trustworthy for multithreaded use
	 *
	 * @return
	 */
	public boolean isMultithreaded() {
		return multithreaded;
	}

	public boolean isSessionLazy() {
		return sessionLazy;
	}

	@Override
	public Object marshal(Object value) throws RemoteCallMarshallingException {
		try {
			return marshaller.marshal(value);
		} catch (IOException e) {
			throw new RemoteCallMarshallingException(e);
		} finally {
			// Runs even when marshalling fails, so the context always picks up the scope as it is
			// now.
			setScope(IPCScope.lookup());
		}
	}

	/**
	 * @deprecated use marshal
	 */
	@Deprecated
	public Object marshall(Object value) throws RemoteCallMarshallingException {
		return marshal(value);
	}

	public void setCreateSession(boolean createSession) {
		this.createSession = createSession;
		// Turning session creation on also makes the session lazy; call setSessionLazy afterwards
		// to override.
		setSessionLazy(createSession);
	}

	public void setMultithreaded(boolean multithreaded) {
		this.multithreaded = multithreaded;
	}

	protected void setScope(IIPCScope scope) {
		this.scope = scope;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionLazy(boolean sessionLazy) {
		this.sessionLazy = sessionLazy;
	}

	@Override
	public Object unmarshal(Object value) throws RemoteCallUnmarshallingException {
		try {
			return marshaller.unmarshal(value);
		} catch (IOException e) {
			throw new RemoteCallUnmarshallingException(e);
		} finally {
			setScope(IPCScope.lookup());
		}
	}

	/**
	 * @deprecated use unmarshal
	 */
	@Deprecated
	public Object unmarshall(Object value) throws RemoteCallUnmarshallingException {
		return unmarshal(value);
	}
}
