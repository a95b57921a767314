package de.obvara.tools.remote;

import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCMarshaller;
import de.obvara.tools.ipc.IPCScope;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The client side state of the communication with a remote side: the IPC
 * scope of the objects passed, the session and the protocol particularities
 * of subclasses.
 * <p>
 * Each call runs between {@link #executeBefore} and {@link #executeFinally}:
 * the context's IPC scope is the scope of the thread meanwhile, and a context
 * that is not multithreaded runs one call at a time.
 */
public abstract class RemoteContext {

	private boolean createSession;

	/**
	 * Held from executeBefore to executeFinally when not multithreaded. It is reentrant, so a
	 * nested call on the same thread doesn't block.
	 */
	private final Lock executionLock = new ReentrantLock();

	private final IPCMarshaller marshaller = new IPCMarshaller();

	private boolean multithreaded;

	/**
	 * Kept per thread, so concurrent calls each restore their own previous scope.
	 */
	private final ThreadLocal<IIPCScope> previousScopes = new ThreadLocal<IIPCScope>();

	private IIPCScope scope;

	private String sessionId;

	private boolean sessionLazy;

	protected RemoteContext() {
		super();
	}

	/**
	 * Make the context's scope the scope of the current thread.
	 */
	public void attach() {
		// attach and detach must pair up on the same thread. A second attach before detach
		// overwrites the saved scope.
		previousScopes.set(IPCScope.lookup());
		IPCScope.set(getScope());
	}

	/**
	 * Keep the scope of the current thread and restore the one before
	 * {@link #attach()}.
	 */
	public void detach() {
		// The thread's scope, possibly replaced during the call, becomes the context's scope for
		// the next call.
		setScope(IPCScope.lookup());
		IPCScope.set(previousScopes.get());
		previousScopes.remove();
	}

	/**
	 * Called before each call.
	 */
	public void executeBefore(RemoteCall call) {
		// multithreaded must not change between executeBefore and executeFinally, or the unlock
		// won't match the lock.
		if (!isMultithreaded()) {
			executionLock.lock();
		}
		// Locking comes before attach, so scope swaps of serialized calls don't interleave.
		attach();
	}

	/**
	 * Called after each call, also when it failed.
	 */
	public void executeFinally(RemoteCall call) {
		// Runs in reverse order of executeBefore: the scope is restored before the lock is
		// released.
		detach();
		if (!isMultithreaded()) {
			executionLock.unlock();
		}
	}

	/**
	 * The IPC scope of this context.
	 * 
	 * @return the scope, may be <code>null</code>
	 */
	public IIPCScope getScope() {
		return scope;
	}

	/**
	 * The session id used with the remote side; with session creation on, a
	 * new id is made on first use.
	 * 
	 * @return the session id or <code>null</code>
	 */
	public String getSessionId() {
		// The id is made once and kept; setSessionId(null) lets the next call make a new one.
		if (sessionId == null && isCreateSession()) {
			sessionId = UUID.randomUUID().toString();
		}
		return sessionId;
	}

	public boolean isCreateSession() {
		return createSession;
	}

	/**
	 * <code>true</code> if calls may run concurrently.
	 */
	public boolean isMultithreaded() {
		return multithreaded;
	}

	/**
	 * <code>true</code> if the remote side should create the session only
	 * when it needs one.
	 */
	public boolean isSessionLazy() {
		return sessionLazy;
	}

	/**
	 * Prepare <code>value</code> for sending.
	 */
	public Object marshal(Object value) throws RemoteCallMarshallingException {
		try {
			return marshaller.marshal(value);
		} catch (IOException e) {
			throw new RemoteCallMarshallingException(e);
		}
	}

	/**
	 * Turning session creation on makes the session lazy as well.
	 */
	public void setCreateSession(boolean createSession) {
		this.createSession = createSession;
		// Turning creation off also turns laziness off. Call setSessionLazy afterwards for another
		// combination.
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

	/**
	 * Read <code>value</code> received from the remote side.
	 */
	public Object unmarshal(Object value)
			throws RemoteCallUnmarshallingException {
		try {
			return marshaller.unmarshal(value);
		} catch (IOException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}
}
